/*
 * Holds public int constants, each named after its own value, all between 2131230720 and
 * 2131230797 with no value repeated in this class. Each is a static final int set from a literal,
 * so Java treats it as a constant variable and copies the number into every class that reads it at
 * compile time; a changed value reaches callers only once they are recompiled.
 */
package app.resources;

/**
 * Declared final so no subclass can add or hide fields; with only static fields, an instance would
 * carry no state.
 */
public final class ResourceIdsA {

    /**
     * The name is built from the value, so editing one without the other leaves a name that reads
     * as a different number than it holds.
     */
    public static final int resId2131230728 = 2131230728;

    public static final int resId2131230722 = 2131230722;

    public static final int resId2131230724 = 2131230724;


    /**
     * Fields are not kept in numeric order: the smallest, 2131230720, sits in this block after
     * 2131230790, so a new constant needs no particular place.
     */
    public static final int resId2131230730 = 2131230730;
    public static final int resId2131230790 = 2131230790;
    public static final int resId2131230720 = 2131230720;
    public static final int resId2131230746 = 2131230746;
    public static final int resId2131230757 = 2131230757;
    public static final int resId2131230736 = 2131230736;

    public static final int resId2131230781 = 2131230781;
    public static final int resId2131230795 = 2131230795;
    public static final int resId2131230789 = 2131230789;
    public static final int resId2131230782 = 2131230782;
    public static final int resId2131230751 = 2131230751;
    public static final int resId2131230783 = 2131230783;

    public static final int resId2131230769 = 2131230769;
    public static final int resId2131230792 = 2131230792;
    public static final int resId2131230770 = 2131230770;
    public static final int resId2131230747 = 2131230747;
    public static final int resId2131230737 = 2131230737;
    public static final int resId2131230750 = 2131230750;
    public static final int resId2131230768 = 2131230768;
    public static final int resId2131230779 = 2131230779;




    public static final int resId2131230796 = 2131230796;


    public static final int resId2131230749 = 2131230749;

    public static final int resId2131230780 = 2131230780;
    public static final int resId2131230797 = 2131230797;

    public static final int resId2131230744 = 2131230744;
    public static final int resId2131230794 = 2131230794;
    public static final int resId2131230787 = 2131230787;

    public static final int resId2131230771 = 2131230771;
    public static final int resId2131230791 = 2131230791;
    public static final int resId2131230739 = 2131230739;
    public static final int resId2131230727 = 2131230727;
    public static final int resId2131230772 = 2131230772;
    public static final int resId2131230793 = 2131230793;
    public static final int resId2131230723 = 2131230723;
    public static final int resId2131230784 = 2131230784;
    public static final int resId2131230785 = 2131230785;
    public static final int resId2131230729 = 2131230729;
    public static final int resId2131230786 = 2131230786;
    public static final int resId2131230735 = 2131230735;

    public static final int resId2131230778 = 2131230778;


    public static final int resId2131230740 = 2131230740;

    public static final int resId2131230741 = 2131230741;



}
