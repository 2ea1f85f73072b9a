package smx.tracker;

/**
 * One packet of the video stream: its time, its raw bytes, the same bytes as ISO-8859-1
 * characters, its type (VIDEO_TYPE for an image, TARGET_TYPE for target data), and its length
 * and timestamp as sent.
 */
public class VideoData {
	public static final int VIDEO_TYPE = 0;
	public static final int TARGET_TYPE = 1;

	private final double time;
	private final byte[] data;
	private final char[] chars;
	private final int type;
	private final Long length;
	private final Long timestamp;

	public VideoData(double time, byte[] data, char[] chars, int type, Long length, Long timestamp) {
		this.time = time;
		this.data = data;
		this.chars = chars;
		this.type = type;
		this.length = length;
		this.timestamp = timestamp;
	}

	public byte[] data() {
		return data;
	}
}
