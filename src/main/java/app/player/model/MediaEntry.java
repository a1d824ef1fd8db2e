/*
 * A mutable holder pairing a name with a URL, with no validation.
 */
package app.player.model;

public class MediaEntry {
	public String name;
	public String url;

	public MediaEntry(String name, String url) {
		this.name = name;
		this.url = url;
	}

}
