/*
 * Holds int constants that other code passes wherever a layout value is expected; the class has no
 * methods or state, and each field is a public static final literal fixed at compile time.
 */
package app.resources;

/**
 * Named int layout values; list order and name numbers don't follow value order, so never pick a
 * constant by position.
 */
public final class LayoutIds {
    /**
     * Swapping two values compiles without error but changes what every caller gets, since all
     * share type int.
     */
    public static final int layoutId01 = 2130968587;
    /**
     * No value in this class repeats, so each name maps to exactly one number; check a new value
     * against every entry before adding it.
     */
    public static final int layoutId02 = 2130968581;
    public static final int layoutId03 = 2130968585;
    public static final int layoutId04 = 2130968590;
    public static final int layoutId05 = 2130969074;
    /**
     * This is the smallest value here, 2130968580, and layoutId26 is the largest, 2130969150, a
     * span of 570, so the 42 entries leave most numbers in that range unused.
     */
    public static final int layoutId06 = 2130968580;
    public static final int layoutId07 = 2130968630;
    public static final int layoutId08 = 2130968703;
    public static final int layoutId09 = 2130968606;
    public static final int layoutId10 = 2130968831;
    public static final int layoutId11 = 2130969030;
    public static final int layoutId12 = 2130968919;
    public static final int layoutId13 = 2130968701;
    public static final int layoutId14 = 2130968920;
    public static final int layoutId15 = 2130968705;
    public static final int layoutId16 = 2130969116;
    public static final int layoutId17 = 2130968706;
    public static final int layoutId18 = 2130968661;
    public static final int layoutId19 = 2130968609;
    public static final int layoutId20 = 2130968687;
    public static final int layoutId21 = 2130968704;
    public static final int layoutId22 = 2130968776;
    public static final int layoutId23 = 2130968686;
    public static final int layoutId24 = 2130968781;
    public static final int layoutId25 = 2130968617;
    public static final int layoutId26 = 2130969150;
    public static final int layoutId27 = 2130969029;
    public static final int layoutId28 = 2130968708;
    public static final int layoutId29 = 2130969094;
    public static final int layoutId30 = 2130968610;
    public static final int layoutId31 = 2130968586;
    public static final int layoutId32 = 2130968710;
    public static final int layoutId33 = 2130969149;
    public static final int layoutId34 = 2130968583;
    public static final int layoutId35 = 2130968985;
    public static final int layoutId36 = 2130969010;
    public static final int layoutId37 = 2130968588;
    /**
     * Neighbours in value can sit apart in the list: layoutId36 is 2130969010 and this is
     * 2130969011, while layoutId37 between them is far lower.
     */
    public static final int layoutId38 = 2130969011;
    public static final int layoutId39 = 2130968602;
    public static final int layoutId40 = 2130968756;
    public static final int layoutId41 = 2130968615;
    /**
     * This and layoutId41 are consecutive values, 2130968615 and 2130968616, so a slip of one in
     * either literal yields the other's value and still compiles.
     */
    public static final int layoutId42 = 2130968616;
}
