package app.resources;

/**
 * 主题ID
 *
 */
public final class StyleIds {
    /**
     * loadingTheme
     */
    public static final int loadingTheme = 2131886865;
}
