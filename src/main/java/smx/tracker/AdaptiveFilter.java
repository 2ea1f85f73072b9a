package smx.tracker;

/**
 * An adaptive filter with the given sdm value (sent as filter=adaptive, sdm= and statusmask=65535).
 */
public class AdaptiveFilter extends Filter {
	private final double sdm;

	public AdaptiveFilter(double sdm) {
		this.sdm = sdm;
	}

	public double getSdm() {
		return sdm;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Double.compare(((AdaptiveFilter) o).sdm, sdm) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(sdm);
	}
}
