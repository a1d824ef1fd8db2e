/*
 * Holds two public string lists, keys and values; nothing here keeps their lengths in step.
 */
package app.model.api;

import java.util.List;

public class KeyValueLists {
    public List<String> keys;
    public List<String> values;
}
