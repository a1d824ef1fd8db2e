/*
 * Process-wide static slots for a playlist's base URL and its segment list, read and written
 * directly with no synchronisation.
 */
package hls.parser;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

import java.util.List;

/**
 * Base url and segments of the HLS media playlist being played. Nothing in the tree sets it.
 */
public class PlaylistHolder {
    public static String baseUrl;
    public static List<HlsMediaPlaylist.Segment> segments;
}
