/*
 * Plain holder for an entry's name, URL and integer size, all as public fields.
 */
package app.model.api;

public class Item2 {
    public String name;
    public String url;
    public int size;
}
