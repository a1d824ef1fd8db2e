/*
 * Builds a filled GradientDrawable in which -1 means "not set": shape -1 gives a rectangle, radius
 * -1 skips corner rounding, and a stroke is drawn only when stroke is not -1 and color1 is
 * non-empty. Because opaque white parses to -1, a white color1 also yields no stroke.
 */
package app.util2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtil {

	public static GradientDrawable createGradientDrawable(int stroke
			, int radius, int shape,String color1, String color2) {
		int color3 = -1;
		if(color1!= null && !color1.equals("")){
			color3 = Color.parseColor(color1);
		}

		// color2 is required, since Color.parseColor throws IllegalArgumentException for a string
		// it cannot parse.
		int color22 = Color.parseColor(color2);
		GradientDrawable fillShape = new GradientDrawable();
		fillShape.setColor(color22);
		if (-1 == shape){
			fillShape.setShape(GradientDrawable.RECTANGLE);
		}else {
			fillShape.setShape(shape);
		}
		if (-1 != radius){
			fillShape.setCornerRadius(radius);
		}
		if (-1 != stroke && ((-1) != color3 )){
			fillShape.setStroke(stroke, color3);

		}
		return fillShape;
	} 
}
