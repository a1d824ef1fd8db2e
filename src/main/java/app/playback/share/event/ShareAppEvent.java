package app.playback.share.event;

/**
 * EventBus payload asking the player screen to share the app.
 */
public class ShareAppEvent {
}
