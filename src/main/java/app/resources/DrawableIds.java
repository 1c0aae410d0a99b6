/*
 * Fifteen static final int constants named as drawable identifiers, with no methods. As
 * compile-time constants, their values are copied into any code that reads them, so a changed
 * value takes effect there only after that code is recompiled.
 */
package app.resources;

public final class DrawableIds {
    public static final int drawableId01 = 2131165226;
    public static final int drawableId02 = 2131165194;
    public static final int drawableId03 = 2131165207;
    public static final int drawableId04 = 2131165239;
    public static final int drawableId05 = 2131165193;
    public static final int drawableId06 = 2131165244;
    public static final int drawableId07 = 2131165245;
    public static final int drawableId08 = 2131166597;
    public static final int drawableId09 = 2131166593;
    public static final int drawableId10 = 2131165225;
    public static final int drawableId11 = 2131165206;
    public static final int drawableId12 = 2131165238;
    public static final int drawableId13 = 2131165243;
    public static final int drawableId14 = 2131166594;
    public static final int drawableId15 = 2131166596;
}
