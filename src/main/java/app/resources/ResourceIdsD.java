/*
 * Holds four int constants named after their values, inlined into reading classes.
 */
package app.resources;

public final class ResourceIdsD {

    public static final int resId2131820811 = 2131820811;

    public static final int resId2131820824 = 2131820824;

    public static final int resId2131820548 = 2131820548;

    public static final int resId2131820823 = 2131820823;

}
