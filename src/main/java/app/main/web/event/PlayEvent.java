/*
 * Immutable pair of a file and a title, both fixed at construction. Neither is checked for null,
 * so receivers get exactly what the sender passed.
 */
package app.main.web.event;

import java.io.File;

/**
 * EventBus payload: a rewritten playlist file that the sniffing browser offers to play.
 */
public class PlayEvent {
    private final File video;
    private final String title;

    public PlayEvent(File video, String title) {
        this.video = video;
        this.title = title;
    }

    public File getVideo() {
        return video;
    }

    public String getTitle() {
        return title;
    }
}
