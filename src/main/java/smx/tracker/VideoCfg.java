package smx.tracker;

import java.util.Objects;

/**
 * A video configuration: frame rate, image width and height, and the camera in use. Two
 * configurations are equal when all four values are.
 */
public class VideoCfg {
	private final int frameRate;
	private final int imageWidth;
	private final int imageHeight;
	private final int cameraInUse;

	public VideoCfg(int frameRate, int imageWidth, int imageHeight, int cameraInUse) {
		this.frameRate = frameRate;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.cameraInUse = cameraInUse;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getCameraInUse() {
		return cameraInUse;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoCfg)) {
			return false;
		}
		VideoCfg c = (VideoCfg) o;
		return frameRate == c.frameRate && imageWidth == c.imageWidth
				&& imageHeight == c.imageHeight && cameraInUse == c.cameraInUse;
	}

	@Override
	public int hashCode() {
		return Objects.hash(frameRate, imageWidth, imageHeight, cameraInUse);
	}
}
