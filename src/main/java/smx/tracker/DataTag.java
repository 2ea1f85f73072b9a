package smx.tracker;

/**
 * Names one item of the tracker's data, such as "target.state". The subclass gives the type of
 * its value, which travels boxed: DataTagUnsigned8 as Short, DataTagUnsigned16 as Integer,
 * DataTagUnsigned32 as Long and DataTagDouble as Double.
 */
public abstract class DataTag {
	private final String name;

	protected DataTag(String name) {
		this.name = name;
	}

	/**
	 * Returns the name exactly as given.
	 */
	public String getName() {
		return name;
	}
}
