package eu.calsato.vetmapa.utils;

/**
 * Colour conversions between KML's hex strings and Android int colours.
 */
public class ColorUtils {

    /**
     * Hex without '#': 8 digits aarrggbb, or 6 digits rrggbb taken as opaque. Anything else gives
     * 0, which callers read as no colour.
     */
    public static int stringToColor(String s) {
        if (TextUtils.isNullOrTrimEmpty(s)) {
            return 0;
        }
        String hex = s.trim();
        if (hex.length() == 6) {
            hex = "ff" + hex;
        }
        if (hex.length() != 8) {
            return 0;
        }
        try {
            return (int) Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * KML writes colours as aabbggrr: "7f0000ff" gives "7fff0000". A value that is not 8
     * characters long comes back unchanged.
     */
    public static String ABGRtoARGB(String abgr) {
        if (abgr == null || abgr.length() != 8) {
            return abgr;
        }
        return abgr.substring(0, 2) + abgr.substring(6, 8) + abgr.substring(4, 6) + abgr.substring(2, 4);
    }

    public static int colorToNontransparentColor(int color) {
        return color | 0xff000000;
    }
}
