package lib.dlna.cast.event;

/**
 * Posted on the EventBus to ask the device screen to search for renderers again.
 */
public class RefreshEvent {
}
