/*
 * Static, non-final strings that start empty and are replaced at runtime, so readers see whatever
 * was last assigned. MODE_ONE is a plain int equal to 1.
 */
package app.source.model;

/**
 * Parse and search endpoints. ConfigStore.applyConfig sets the parse prefixes from the remote config;
 * the search url, a format taking the url-encoded keyword, is empty until set, and while it is empty
 * the search fails as its caller handles.
 */
public class ApiConstants {
    public static String OKJX_PARSE_URL = "";
    public static String YUELIANG_PARSE_URL = "";
    public static String IQIYI_SEARCH_URL = "";
    public static int MODE_ONE = 1;
}
