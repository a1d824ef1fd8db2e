/*
 * Three int constants that the compiler inlines wherever they are referenced.
 */
package app.remote.api;

public final class MenuResIds {
	
	public static final int idFirst = 2131230890;
	public static final int idSecond = 2131230891;
	public static final int idThird = 2131230893;

}
