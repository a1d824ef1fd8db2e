package lib.dlna.cast.event;

/**
 * Posted on the EventBus when the list of renderers in DeviceManager has changed.
 */
public class DeviceListEvent {
}
