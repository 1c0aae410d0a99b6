/*
 * Fifteen static final int constants named as style identifiers, with no methods. Their values are
 * inlined into code that reads them, so a change needs that code rebuilt. The values do not follow
 * the order of the name suffixes.
 */
package app.resources;

public final class StyleIds {
    public static final int styleId01 = 2131755138;
    public static final int styleId02 = 2131755133;
    public static final int styleId03 = 2131755136;
    public static final int styleId04 = 2131755140;
    public static final int styleId05 = 2131755130;
    public static final int styleId06 = 2131755142;
    public static final int styleId07 = 2131755143;
    public static final int styleId08 = 2131755150;
    public static final int styleId09 = 2131755144;
    public static final int styleId10 = 2131755137;
    public static final int styleId11 = 2131755135;
    public static final int styleId12 = 2131755139;
    public static final int styleId13 = 2131755141;
    public static final int styleId14 = 2131755145;
    public static final int styleId15 = 2131755146;
}
