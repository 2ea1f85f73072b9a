package smx.tracker;

/**
 * Filters the samples of each observation. Filters of the same class are equal; a subclass with
 * parameters also compares them.
 */
public abstract class Filter {
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
