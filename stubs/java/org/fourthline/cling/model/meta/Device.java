// Stand-in for Cling's Device (org.fourthline.cling, not served by Maven Central): a UPnP device as
// the cast screens show it: its identity and details. No device is rebuilt: nothing on this machine
// creates one unless a renderer is registered with lib.dlna.cast.manager.DeviceManager.
package org.fourthline.cling.model.meta;

public class Device {
    private final DeviceIdentity identity;
    private final DeviceDetails details;

    public Device(DeviceIdentity identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
