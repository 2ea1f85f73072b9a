package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SphereFitTest {

	@Test
	void pointsOnASphereGiveBackItsCentreAndRadiusAndTooFewAskForMore() {
		double x = 1.0, y = 2.0, z = 0.5, radius = 0.1;
		ArrayList<double[]> points = new ArrayList<>();
		// 600 points spread evenly over the sphere.
		for (int i = 0; i < 600; i++) {
			double zenith = Math.acos(1 - 2 * (i + 0.5) / 600);
			double azimuth = i * 2.4;
			points.add(new double[] {x + radius * Math.sin(zenith) * Math.cos(azimuth),
					y + radius * Math.sin(zenith) * Math.sin(azimuth), z + radius * Math.cos(zenith)});
		}
		double[] fit = Tracker.SphereFit.computeSphereAndResiduals(points.toArray(new double[0][]), false);
		// The centre comes back as azimuth, zenith and distance, then the radius.
		double distance = Math.sqrt(x * x + y * y + z * z);
		assertArrayEquals(new double[] {Math.atan2(y, x), Math.acos(z / distance), distance, radius},
				Arrays.copyOf(fit, 4), 1e-9);
		assertFalse(Tracker.SphereFit.needMoreSphereData(points));
		assertTrue(Tracker.SphereFit.needMoreSphereData(new ArrayList<>(points.subList(0, 10))));
	}
}
