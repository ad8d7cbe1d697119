/*
 * Abstract alias of the callback stub; subclasses still supply onDeviceUpdated.
 */
package callbacks;

public abstract class DeviceUpdateCallbackBase extends DeviceUpdateCallback.DeviceUpdateCallbackStub {
}
