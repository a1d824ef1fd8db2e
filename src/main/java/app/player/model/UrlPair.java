/*
 * A name and URL pair with public fields that are assigned as given.
 */
package app.player.model;

public class UrlPair {
	public String name;
	public String url;

	public UrlPair(String name, String url) {
		this.name = name;
		this.url = url;
	}

}
