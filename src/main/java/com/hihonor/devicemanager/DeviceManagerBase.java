package com.hihonor.devicemanager;

import task.DeviceTaskBase;

/**
 * Base class for device managers.
 */
public abstract class DeviceManagerBase extends DeviceTaskBase {
    
}
