package smx.tracker;

/**
 * A driver version: major, minor, revision and build numbers and a tag name ("Beta", "Alpha",
 * "xDevelopment" or "vRelease").
 */
public class VersionInfo {
	private final int major;
	private final int minor;
	private final int revision;
	private final int build;
	private final String tagName;

	public VersionInfo(int major, int minor, int revision, int build, String tagName) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
		this.tagName = tagName;
	}
}
