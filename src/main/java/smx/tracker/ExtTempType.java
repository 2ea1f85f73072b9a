package smx.tracker;

/**
 * The kind of an external temperature sensor: AirExtTemp, MaterialExtTemp or NullExtTemp (none).
 */
public interface ExtTempType {
}
