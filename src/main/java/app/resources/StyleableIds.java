/*
 * Holds fixed integer arrays and small index constants for reading positions within them. Some
 * constants share a value: indexFirst and indexZero are both 0, and indexOne and indexSecond are
 * both 1. indexSixth (5) and indexSeventh (6) fit only the arrays with at least six or seven
 * entries, so septenaryAttrs, with two entries, accepts only 0 and 1.
 */
package app.resources;

public final class StyleableIds {
    public static final int indexFifth = 4;
    public static final int indexFirst = 0;
    public static final int indexFourth = 3;
    public static final int indexOne = 1;
    public static final int indexSecond = 1;
    public static final int indexSeventh = 6;
    public static final int indexSixth = 5;
    public static final int indexThird = 2;
    public static final int indexZero = 0;
    public static final int[] primaryAttrs = new int[]{16843173, 16843551, 16844359, 2130968619, 2130968842};
    public static final int[] quaternaryAttrs = new int[]{2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813};
    public static final int[] quinaryAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968805, 2130968814, 2130968815, 2130968816, 2130969168};
    public static final int[] secondaryAttrs = new int[]{2130968841, 2130969084};
    public static final int[] senaryAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] septenaryAttrs = new int[]{16843173, 16844052};
    public static final int[] tertiaryAttrs = new int[]{16842931, 2130968847, 2130968848, 2130968849, 2130968896, 2130968906, 2130968907};
}
