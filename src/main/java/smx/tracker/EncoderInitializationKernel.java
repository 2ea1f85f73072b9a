package smx.tracker;

import java.io.PrintWriter;

/**
 * The encoder index kernel used by TrackerCypher's line-jump correction. It finds the index pulse
 * in the samples and returns <code>indexOffset + (ref - centre)</code>, where <code>centre</code>
 * is the encoder reading at the middle of the pulse. The read heads' sin/cos, the command angles,
 * <code>iv</code> and <code>ip</code> are left unused.
 */
public class EncoderInitializationKernel {
	private EncoderInitializationKernel() {
	}

	/**
	 * Returns the index offset to write for one axis from a slow traverse across its index.
	 * The pulse starts at the first sample with the latch at 1 and ends at the last 1 before the
	 * first 0 after it. Its centre is the mean of the readings at those two samples. If no such
	 * pulse is in the samples, <code>indexOffset</code> is returned unchanged.
	 *
	 * @param axis "azimuth" or "zenith", for the log only
	 * @param pw log, or null
	 * @param indexOffset the axis's current index offset
	 * @param ref the reference angle of the index, in radians
	 * @param iv compensation value, not used
	 * @param ip compensation value, not used
	 * @param reading encoder reading per sample, in radians
	 * @param latch index latch per sample, 0 or 1
	 * @return the new index offset
	 */
	public static double EncoderOffsetFromVibratingTraverse(String axis, PrintWriter pw,
			Double indexOffset, Double ref, Double iv, int ip, double[] reading, long[] latch,
			double[] head1Sin, double[] head1Cos, double[] head2Sin, double[] head2Cos,
			double[] head3Sin, double[] head3Cos, double[] commandAngle) {
		int rise = 0;
		while (rise < latch.length && latch[rise] != 1) {
			rise++;
		}
		int fall = rise + 1;
		while (fall < latch.length && latch[fall] != 0) {
			fall++;
		}
		if (fall >= latch.length) {
			if (pw != null) {
				pw.println(axis + ": no index pulse found, offset kept");
			}
			return indexOffset;
		}
		double centre = (reading[rise] + reading[fall - 1]) / 2.0;
		double offset = indexOffset + (ref - centre);
		if (pw != null) {
			pw.println(axis + ": index from sample " + rise + " to " + (fall - 1) + ", centre "
					+ centre + ", offset " + offset);
		}
		return offset;
	}
}
