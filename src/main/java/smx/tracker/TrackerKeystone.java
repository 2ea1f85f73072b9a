package smx.tracker;

/**
 * The tracker model that Tracker identifies by reading the tag target.corrected.distance.value.
 * The driver of this model is not part of this code: the class only gives Tracker's instanceof
 * check a type, and it cannot be created, so a Tracker built on this model ends in
 * ClassLoadException.
 */
public class TrackerKeystone
{
	private TrackerKeystone()
	{
	}
}
