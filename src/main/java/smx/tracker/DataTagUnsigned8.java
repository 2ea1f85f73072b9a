package smx.tracker;

/**
 * A data tag whose item is an unsigned 8-bit value, boxed as Short.
 */
public class DataTagUnsigned8 extends DataTag {
	public DataTagUnsigned8(String name) {
		super(name);
	}
}
