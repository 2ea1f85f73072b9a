package smx.tracker;

/**
 * Starts a measurement. Triggers of the same class are equal; a subclass with parameters also
 * compares them.
 */
public abstract class StartTrigger {
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
