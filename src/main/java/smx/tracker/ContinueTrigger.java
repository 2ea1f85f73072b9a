package smx.tracker;

/**
 * Decides when each further observation of a measurement is taken. Triggers of the same class
 * are equal; a subclass with parameters also compares them.
 */
public abstract class ContinueTrigger {
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
