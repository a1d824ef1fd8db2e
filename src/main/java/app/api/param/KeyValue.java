/*
 * Pairs two strings for one EventBus post; the constructor fills both public fields.
 */
package app.api.param;

/**
 * EventBus payload: a key (url) and a value (title).
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
