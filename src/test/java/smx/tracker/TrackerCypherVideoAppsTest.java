/*
 * Checks the TrackerCypher driver's video and gesture support and its handling of device
 * applications against one DeviceStandIn shared by the class. The video test seeds a frame and the
 * capability tags before connecting. It then expects the frame count at the listener and the same
 * bytes back from readVideoData. The applications test seeds the capability file's [APPS] section
 * and expects both names to be listed, while no application starts.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.DeviceStandIn;

/**
 * Video, gestures and applications of the network driver TrackerCypher against the device
 * stand-in. Run under a display (xvfb-run -a).
 */
@Timeout(60)
class TrackerCypherVideoAppsTest {
	private static DeviceStandIn device;

	@BeforeAll
	static void startDevice() throws Exception {
		device = DeviceStandIn.start();
	}

	@AfterAll
	static void stopDevice() throws Exception {
		device.stop();
	}

	@Test
	void streamsVideoFramesToItsListenersAndSwitchesGestures() throws Exception {
		byte[] frame = "frame 1".getBytes();
		device.frames.add(frame);
		// Set before connecting in place of the default serial type 2; the capability assertions
		// below are made with this value.
		device.set("system.serial_type.value", 3, 0x0C);
		device.set("target_camera.gesture_mode", 3, 0);
		Tracker tracker = Simulators.connected("TrackerCypher");
		assertTrue(tracker.videoCapable());
		assertTrue(tracker.gesturesCapable());
		tracker.changeGestureState(true);
		assertTrue(tracker.gestureRecognitionOn());
		BlockingQueue<Integer> counts = new LinkedBlockingQueue<>();
		tracker.addVideoDataListener(counts::add);
		tracker.startVideo(new VideoCfg(10, 640, 480, 0));
		// The listener receives a frame count; one frame is queued and resent every 10 ms, so each
		// video record holds one frame.
		assertEquals(1, counts.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(frame, tracker.readVideoData()[0].data());
		tracker.stopVideo();
		tracker.disconnect();
	}

	@Test
	void listsTheDeviceApplicationsAndFailsToStartOnesNotHere() throws Exception {
		device.files.put("\\signatur\\capability.dat", ("[APPS]\r\n"
				+ "CompIT, smx.tracker.appskeystone.compit.CompIT, \"CompIT.jar\"\r\n"
				+ "MeasurePad, smx.tracker.apps4xxx.measurepad.MeasurePad, \"MeasurePad.jar\"\r\n").getBytes());
		Tracker tracker = Simulators.connected("TrackerCypher");
		assertArrayEquals(new String[] {"CompIT", "MeasurePad"}, tracker.availableApplications());
		// MeasurePad is listed but no MeasurePad.jar is stored on the device, so starting it fails
		// with the Cannot_Find_App_In_Firmware_Or_Local message.
		ApplicationFailedException e = assertThrows(ApplicationFailedException.class,
				() -> tracker.startApplicationFrame("MeasurePad", ""));
		assertEquals(Tracker.res.getString("Cannot_Find_App_In_Firmware_Or_Local"), e.getMessage());
		// The no-UI compensation runs first load CompIT to ask whether it can run them.
		assertThrows(UnsupportedFeatureException.class, tracker::runNoUIQuickCompensation);
		assertThrows(UnsupportedFeatureException.class, tracker::runNoUIAAC);
		// With nothing started, the result is null, not an empty array.
		assertNull(tracker.startedApplications());
		tracker.disconnect();
	}
}
