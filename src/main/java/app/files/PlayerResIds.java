/*
 * Holds two int constants that the compiler inlines wherever they are referenced.
 */
package app.files;

public final class PlayerResIds {
	
	public static final int layoutId = 2131492944;
	public static final int viewId = 2131493177;

}
