/*
 * Packs and unpacks 32-bit ARGB colour ints, with alpha in the top byte and blue in the bottom,
 * using fixed masks and their complements. Getters mask a channel and shift it down to 0–255.
 * Setters shift a value up, mask it, and OR it over the colour with that channel cleared. Blenders
 * average two colours channel by channel. The gray helpers weight the three channels into one
 * brightness value and compare it to fixed thresholds.
 */
package com.cydario.lecturerecordings;

// This is a collection of tools related to colors and the transformations they can undergo.

public class ColorTools
{

    // MASKS

    public static final int WhiteNoAlpha    = 0x00FFFFFF;
    public static final int WhiteFullAlpha  = 0xFFFFFFFF;
    public static final int BlackNoAlpha    = 0x00000000;
    public static final int BlackFullAlpha  = 0xFF000000;

    private static final int ComponentAlpha           = 0xFF000000;
    private static final int ComponentRed             = 0x00FF0000;
    private static final int ComponentGreen           = 0x0000FF00;
    private static final int ComponentBlue            = 0x000000FF;
    private static final int ComponentRGB             = 0x00FFFFFF;

    /**
     * Each complement clears exactly one channel and keeps the rest, which lets the setters drop
     * the old value before ORing in the new one.
     */
    private static final int ComponentAlphaComplement = 0x00FFFFFF; // 0xFFFFFFFF - 0xFF000000
    private static final int ComponentRedComplement   = 0xFF00FFFF; // 0xFFFFFFFF - 0x00FF0000
    private static final int ComponentGreenComplement = 0xFFFF00FF; // 0xFFFFFFFF - 0x0000FF00
    private static final int ComponentBlueComplement  = 0xFFFFFF00; // 0xFFFFFFFF - 0x000000FF
    private static final int ComponentRGBComplement   = 0xFF000000; // 0xFFFFFFFF - 0x00FFFFFF

    /**
     * Alpha byte 0x80, that is 128 of 255.
     */
    private static final int ComponentAlphaHalf       = 0x80000000;

    /**
     * Seven opaque entries whose first and last are equal, so a sweep across the array ends where
     * it began.
     */
    public  static final int[] SweepHueFullAlpha = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };


    // GETTERS

    public static int getAlpha(int color) { return (color & ComponentAlpha) >>> 24; }
    public static int getRed  (int color) { return (color & ComponentRed)   >>> 16; }
    public static int getGreen(int color) { return (color & ComponentGreen) >>>  8; }
    public static int getBlue (int color) { return  color & ComponentBlue; }
    public static int getRGB  (int color) { return  color & ComponentRGB; }

    /**
     * Inverts each channel as 255 minus its value and drops alpha. For example, 0xFF336699 gives
     * 0x00CC9966.
     */
    public static int getComplementaryRGB(int color) {
        int r = getRed(color);
        int g = getGreen(color);
        int b = getBlue(color);
        int cr = 0xFF - r;
        int cg = 0xFF - g;
        int cb = 0xFF - b;
        return (cr << 16) | (cg << 8) | cb;
    }


    // SETTERS

    public static int setAlpha(int color, int alpha) { return (alpha << 24) & ComponentAlpha | color & ComponentRGB; }
    public static int setRed(int color, int red)     { return (red   << 16) & ComponentRed   | color & ComponentRedComplement; }
    public static int setGreen(int color, int green) { return (green << 8)  & ComponentGreen | color & ComponentGreenComplement; }
    public static int setBlue(int color, int blue)   { return (blue)        & ComponentBlue  | color & ComponentBlueComplement; }
    public static int setRGB(int color, int rgb)     { return (rgb)         & ComponentRGB   | color & ComponentRGBComplement; }

    public static int setNoAlpha(int color)     { return color & ComponentRGB; }
    public static int setHalfAlpha(int color)   { return color & ComponentRGB | ComponentAlphaHalf; }
    public static int setFullAlpha(int color)   { return color & ComponentRGB | ComponentAlpha; }

    /**
     * Keeps the colour's alpha and replaces its RGB with the inverse.
     */
    public static int setComplementaryRGB(int color) {
        return color & ComponentRGBComplement | getComplementaryRGB(color);
    }

    /**
     * Takes alpha from color but the inverted RGB from rgb, so the two arguments may differ.
     */
    public static int setComplementaryRGB(int color, int rgb) {
        return color & ComponentRGBComplement | getComplementaryRGB(rgb);
    }


    // BLENDERS

    public static int blendRGBNoAlpha(int color1, int color2) {
        // Channels are averaged in place without shifting down. The largest red sum, 0x1FE0000,
        // still fits an int.
        int r = ((color1 & ComponentRed  ) + (color2 & ComponentRed  )) / 2;
        int g = ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2;
        int b = ((color1 & ComponentBlue ) + (color2 & ComponentBlue )) / 2;
        // The second mask clears bits that halving pushes into the next channel. Red 0x01 plus
        // 0x00 sums to 0x010000, and half of that is 0x008000, which lands in green and is dropped
        // here, so odd sums round down.
        return (r & ComponentRed) | (g & ComponentGreen) | (b & ComponentBlue);
    }

    public static int blendRGBHalfAlpha(int color1, int color2) {
        int r = ((color1 & ComponentRed  ) + (color2 & ComponentRed  )) / 2;
        int g = ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2;
        int b = ((color1 & ComponentBlue ) + (color2 & ComponentBlue )) / 2;
        return (r & ComponentRed) | (g & ComponentGreen) | (b & ComponentBlue) | ComponentAlphaHalf;
    }

    public static int blendRGBFullAlpha(int color1, int color2) {
        int r = ((color1 & ComponentRed  ) + (color2 & ComponentRed  )) / 2;
        int g = ((color1 & ComponentGreen) + (color2 & ComponentGreen)) / 2;
        int b = ((color1 & ComponentBlue ) + (color2 & ComponentBlue )) / 2;
        return (r & ComponentRed) | (g & ComponentGreen) | (b & ComponentBlue) | ComponentAlpha;
    }


    // GRAYSCALE

    public static int getGray(int color) {
        // The weights 299, 587 and 114 sum to 1000, so the result stays in 0–255: white gives 255
        // and black gives 0.
        return (getRed(color) * 299 + getGreen(color) * 587 + getBlue(color) * 114) / 1000;
    }

    public static boolean isColorDark(int color)     { return getGray(color) < 128; }
    /**
     * 51 is a fifth of 255, so a colour counts as very dark when its gray value falls in the
     * lowest fifth of the range.
     */
    public static boolean isColorVeryDark(int color) { return getGray(color) < 51;  }

}
