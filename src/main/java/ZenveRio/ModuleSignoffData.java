package ZenveRio;

/**
 * Fields of a module sign-off record: the "%" header lines of its text, what each means, and
 * which are compulsory in each data category (0 sign-off, 1 final sign-off).
 */
public interface ModuleSignoffData {

    /**
     * keywords, descriptions and each row of compulsoryFields are index for index, 13 entries
     * each.
     */
    String[] keywords = {"%SERIAL NUMBER", "%CATEGORY", "%COMMENT", "%BARREL", "%BARREL REASON",
        "%FAIL REASON", "%IV CATEGORY", "%IV COMMENT", "%ELECTRICAL CATEGORY",
        "%ELECTRICAL COMMENT", "%SCURVE CATEGORY", "%SCURVE COMMENT", "%ELECTRICAL SPEC"};

    String[] descriptions = {"Serial number", "Overall category", "Comment", "Barrel assignment",
        "Reason for the barrel assignment", "Reason for the category", "IV category",
        "IV comment", "Electrical category", "Electrical comment", "S-curve category",
        "S-curve comment", "Electrical specification settings"};

    /**
     * Sign-off needs serial number, category and barrel. Final sign-off also needs the IV,
     * electrical and S-curve categories and the electrical specification.
     */
    boolean[][] compulsoryFields = {
        {true, true, false, true, false, false, false, false, false, false, false, false, false},
        {true, true, false, true, false, false, true, false, true, false, true, false, true}};
}
