/*
 * Wraps a cling Device so that lists and the selection hold a renderer under one app type.
 */
package lib.dlna.cast.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * A UPnP renderer as the cast screens list it.
 */
public class ClingDevice {
    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
