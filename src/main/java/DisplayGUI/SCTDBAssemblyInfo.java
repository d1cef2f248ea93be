package DisplayGUI;

/**
 * A barrel module's mounting place in its assembly, as the database's ASSM_ITEMS.posn column
 * holds it: the index row*12 + column + 1, where column 0..11 stands for positions -6..-1, 1..6
 * (the same columns ConfigurationInterface draws). The index is also what the .jassm upload
 * file names.
 */
public class SCTDBAssemblyInfo {

    private int row;
    private int pos;

    public SCTDBAssemblyInfo(int row, int pos) {
        this.row = row;
        this.pos = pos;
    }

    /** @param posn the ASSM_ITEMS.posn value, e.g. "14" for row 1, position -5 */
    public SCTDBAssemblyInfo(String posn) {
        int i = Integer.parseInt(posn.trim()) - 1;
        row = i / 12;
        int column = i % 12;
        // Position 0 never comes out: column 5 gives -1 and column 6 gives 1. For example, posn
        // "14" gives i 13, row 1, column 1 and position -5.
        pos = column < 6 ? column - 6 : column - 5;
    }

    public int getRow() { return row; }

    public int getPos() { return pos; }

    public int getIndex() {
        // This is the inverse of the string constructor, and it holds only for pos -6..-1 or 1..6.
        int column = pos < 0 ? pos + 6 : pos + 5;
        return row * 12 + column + 1;
    }
}
