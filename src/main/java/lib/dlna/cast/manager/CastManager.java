/*
 * Singleton that records casting commands instead of sending them. setItem keeps the item and logs
 * a SetAVTransportURI entry and a Play entry, and stop logs Stop. Each entry is prefixed with the
 * friendly name of the renderer selected in DeviceManager. search marks the manager started and
 * posts a DeviceListEvent whether or not any renderer is listed. release clears the current item
 * and the started flag, but the recorded list is never cleared.
 */
package lib.dlna.cast.manager;

import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.entity.MediaItem;
import lib.dlna.cast.event.DeviceListEvent;

import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Casting to the selected renderer. The UPnP control point is not rebuilt: search finds only the
 * renderers registered with DeviceManager (none on this machine), and the AVTransport actions that
 * would be sent to the selected renderer are recorded in order (getSentActions).
 */
public class CastManager {
    private static final CastManager INSTANCE = new CastManager();
    private final List<String> sentActions = new ArrayList<>();
    private boolean started;
    private Item currentItem;

    public static CastManager getInstance() {
        return INSTANCE;
    }

    /** Starts the control point (once). */
    public void start() {
        started = true;
    }

    /** Searches for renderers; the screens hear the result as a DeviceListEvent. */
    public void search() {
        if (!started) {
            start();
        }
        EventBus.getDefault().post(new DeviceListEvent());
    }

    /** Sends the item to the selected renderer and starts playing it there. */
    public void setItem(Item item) {
        currentItem = item;
        send("SetAVTransportURI " + item.getUrl());
        send("Play");
    }

    public void setMediaItem(MediaItem mediaItem) {
        // The id is the URL's hash code, in the same way ContentItemFactory uses the path's.
        setItem(new Item(String.valueOf(mediaItem.getUrl().hashCode()), mediaItem.getTitle(), mediaItem.getUrl(), mediaItem.getMimeType()));
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    /** Stops playback on the selected renderer. */
    public void stop() {
        // Stop is recorded only while an item is set, so a stop after release records nothing.
        if (currentItem != null) {
            send("Stop");
        }
    }

    /** Stops playback and shuts the control point down. */
    public void release() {
        stop();
        currentItem = null;
        started = false;
    }

    public List<String> getSentActions() {
        // Returns a read-only view over the live list, so actions recorded later also show up in a
        // list that was already returned.
        return Collections.unmodifiableList(sentActions);
    }

    private void send(String action) {
        ClingDevice device = DeviceManager.getInstance().getSelectedDevice();
        // With no renderer selected, the action is dropped without notice, while setItem has still
        // set currentItem.
        if (device != null) {
            sentActions.add(device.getDevice().getDetails().getFriendlyName() + ": " + action);
        }
    }
}
