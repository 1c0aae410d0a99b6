/*
 * Holds int constants named after their values, all but one between 2131492864 and 2131492891 and
 * listed in no numeric order. As static final ints set from literals they are compile-time
 * constants, so classes that read them keep their own copy of each number until recompiled.
 */
package app.resources;

public final class ResourceIdsC {

    public static final int resId2131492871 = 2131492871;

    public static final int resId2131492866 = 2131492866;



    public static final int resId2131492869 = 2131492869;


    public static final int resId2131492876 = 2131492876;

    public static final int resId2131492864 = 2131492864;

    public static final int resId2131492885 = 2131492885;

    public static final int resId2131492891 = 2131492891;

    public static final int resId2131492878 = 2131492878;

    public static final int resId2131492889 = 2131492889;

    public static final int resId2131492886 = 2131492886;

    public static final int resId2131492879 = 2131492879;

    public static final int resId2131492888 = 2131492888;

    /**
     * This value, 2131493002, lies 111 above the next highest in the class, 2131492891, well
     * outside the range the other fields share.
     */
    public static final int resId2131493002 = 2131493002;

    public static final int resId2131492887 = 2131492887;

    public static final int resId2131492883 = 2131492883;

    public static final int resId2131492880 = 2131492880;

    public static final int resId2131492870 = 2131492870;

    public static final int resId2131492867 = 2131492867;

    public static final int resId2131492875 = 2131492875;
    public static final int resId2131492877 = 2131492877;
    public static final int resId2131492881 = 2131492881;
    public static final int resId2131492882 = 2131492882;

}
