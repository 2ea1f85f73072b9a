package smx.tracker;

/**
 * A data tag whose item is a double value, boxed as Double.
 */
public class DataTagDouble extends DataTag {
	public DataTagDouble(String name) {
		super(name);
	}
}
