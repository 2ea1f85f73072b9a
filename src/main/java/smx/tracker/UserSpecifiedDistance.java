package smx.tracker;

/**
 * The user distance mode of the tracker (sent as dist_mode user).
 */
public class UserSpecifiedDistance implements DistanceMode {
}
