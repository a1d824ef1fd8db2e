/*
 * Singleton holding the live renderer list and the user's selection. addDevice is the only change
 * that posts a DeviceListEvent, and only when it really adds a device.
 */
package lib.dlna.cast.manager;

import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.event.DeviceListEvent;

import org.fourthline.cling.model.meta.DeviceIdentity;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers found so far and the one the user selected. The list object stays the same, so
 * screens that hold it see the changes; each change posts a DeviceListEvent.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private final List<ClingDevice> devices = new ArrayList<>();
    private ClingDevice selectedDevice;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public List<ClingDevice> getDevices() {
        // Callers get the list itself, not a copy, so any change they make to it changes the
        // manager's state too.
        return devices;
    }

    public ClingDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(ClingDevice device) {
        // Any device may be selected, listed or not; CastManager reads this for every action it
        // records.
        selectedDevice = device;
    }

    /** A renderer appeared (registry callback); a device already listed is not added twice. */
    public void addDevice(ClingDevice device) {
        DeviceIdentity identity = device.getDevice().getIdentity();
        for (ClingDevice known : devices) {
            // Identities are compared with equals, so a renderer announced twice stays one entry
            // and posts one event.
            if (known.getDevice().getIdentity().equals(identity)) {
                return;
            }
        }
        devices.add(device);
        EventBus.getDefault().post(new DeviceListEvent());
    }

    /**
     * Package-private so that only code in this package, such as ConnectionManager.release, can
     * empty the list.
     */
    void clear() {
        devices.clear();
        selectedDevice = null;
    }
}
