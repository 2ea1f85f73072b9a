package smx.tracker;

/**
 * An adaptive filter that sends its own status mask in place of 65535.
 */
public class AdaptiveFilterInternal extends AdaptiveFilter {
	private final int statusMask;

	public AdaptiveFilterInternal(double sdm, int statusMask) {
		super(sdm);
		this.statusMask = statusMask;
	}

	public int getStatusMask() {
		return statusMask;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && ((AdaptiveFilterInternal) o).statusMask == statusMask;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + statusMask;
	}
}
