// Stand-in for Cling's DeviceDetails (org.fourthline.cling, not served by Maven Central): the name
// a UPnP device gives itself.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
