package app.resources;

/**
 * 布局文件ID
 *
 */
public final class LayoutIds {
    /**
     * loadingLayout
     */
    public static final int loadingLayout = 2131493033;
}
