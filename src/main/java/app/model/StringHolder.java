/*
 * Immutable holder of one string, set in the constructor and read back unchanged.
 */
package app.model;

/**
 * EventBus payload carrying the search keyword.
 */
public class StringHolder {
    private final String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
