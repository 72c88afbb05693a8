/**
 * Optional mapper for SequenceTable: while enabled, each table read is replaced by remap's result.
 */
public abstract class TableMap {
    public boolean enabled;

    public abstract int[] remap(int[] table);
}
