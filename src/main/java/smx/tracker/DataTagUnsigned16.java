package smx.tracker;

/**
 * A data tag whose item is an unsigned 16-bit value, boxed as Integer.
 */
public class DataTagUnsigned16 extends DataTag {
	public DataTagUnsigned16(String name) {
		super(name);
	}
}
