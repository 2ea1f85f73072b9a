package smx.tracker;

/**
 * A data tag whose item is an unsigned 32-bit value, boxed as Long.
 */
public class DataTagUnsigned32 extends DataTag {
	public DataTagUnsigned32(String name) {
		super(name);
	}
}
