/*
 * Process-wide static slot for one header map, each name mapped to its values.
 */
package hls.parser;

import java.util.List;
import java.util.Map;

/**
 * Request headers of the HLS playlist being played. Nothing in the tree sets it.
 */
public class HeaderHolder {
    public static Map<String, List<String>> headers;
}
