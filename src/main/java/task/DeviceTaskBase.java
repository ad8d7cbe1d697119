package task;

/**
 * Base of the device managers a profile service creates; it holds nothing yet.
 */
public abstract class DeviceTaskBase {
}
