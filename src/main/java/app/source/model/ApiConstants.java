package app.source.model;

/**
 * Parse and search endpoints. The parse prefixes are set from the remote config (ConfigStore.applyConfig);
 * the search url is a format taking the url-encoded keyword.
 */
public class ApiConstants {
    public static String OKJX_PARSE_URL = "";
    public static String YUELIANG_PARSE_URL = "";
    public static String IQIYI_SEARCH_URL = "";
    public static int MODE_ONE = 1;
}
