/*
 * Singleton whose release empties DeviceManager's list and selection through its package-private
 * clear, which posts no DeviceListEvent.
 */
package lib.dlna.cast.manager;

/**
 * The app's link to the UPnP registry. release() (on app exit) drops the renderers found and the
 * selection.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        DeviceManager.getInstance().clear();
    }
}
