/*
 * Holds four fixed pastel colors and derives two title-gradient colors from the current look and
 * feel. initColors stores those two colors in UIManager under the two key constants. It reads the
 * look and feel's colors, so it should run after the look and feel is installed.
 */
package de.pelravan.globals;

import java.awt.Color;

import javax.swing.UIManager;

/*
 * This class extends the Java Look&Feel with new Colors
 */
public class BTColors 
{
	public static final Color COLOR_RED = new Color(255, 148, 148);
	public static final Color COLOR_GREEN = new Color(148, 255, 148);
	public static final Color COLOR_YELLOW = new Color(255, 255, 148);
	public static final Color COLOR_GRAY = new Color(192, 192, 192);

	public static final String TITLE_GRADIENT_COLOR1_KEY = "titleGradientColor1";
	public static final String TITLE_GRADIENT_COLOR2_KEY = "titleGradientColor2";

	public static void initColors()
	{
		System.out.println("SETTING COLORS");
        Color c = UIManager.getColor("control");
        Color base = UIManager.getColor( BTColors.usingNimbus() ? "nimbusBase" : "activeCaption" );
        if ( base == null ) base = c;
        
        float[] hsb = Color.RGBtoHSB( base.getRed(), base.getGreen(),base.getBlue(), null);

        // Only the base hue is kept; saturation and brightness are fixed, giving light tints. A
        // hue of 0.005 minus 0.013 is -0.008, which getHSBColor wraps to near 1.0.
        UIManager.put(BTColors.TITLE_GRADIENT_COLOR1_KEY, Color.getHSBColor( hsb[0]-0.013f,  0.15f, 0.85f ));
        UIManager.put(BTColors.TITLE_GRADIENT_COLOR2_KEY, Color.getHSBColor( hsb[0]-0.005f, 0.24f, 0.80f ));
	}
	
	/*
	 * Check if the current Look & Feel is using NIMBUS
	 */
	public static boolean usingNimbus()
	{
		return UIManager.getLookAndFeel().getName().equals("Nimbus");
	}
}
