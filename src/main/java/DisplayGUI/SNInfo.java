package DisplayGUI;

/**
 * Mapping information of one module, kept as text in numbered slots (ConfigurationInterface):
 * 0 power-supply label, 1 PS crate, 2 PS channel, 3 ROD crate, 4 ROD id, 5 ROD position (channel),
 * 6 partition, 7 PS key, 8 ROD slot. An unset slot reads "-1".
 */
public class SNInfo {
    /**
     * Indices 0..8 only; any other index throws ArrayIndexOutOfBoundsException.
     */
    private final String[] slots = new String[9];

    public void set(int index, String value) {
        slots[index] = value;
    }

    public String get(int index) {
        // A slot set to null also reads "-1".
        return slots[index] == null ? "-1" : slots[index];
    }
}
