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

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	public int revision() {
		return revision;
	}

	public int build() {
		return build;
	}

	public String tagName() {
		return tagName;
	}
}
