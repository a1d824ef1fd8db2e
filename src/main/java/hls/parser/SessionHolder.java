/*
 * Process-wide static slot holding any object as the current session.
 */
package hls.parser;

/**
 * The HLS playback session in progress, if any. Nothing in the tree sets it.
 */
public class SessionHolder {
    public static Object current;
}
