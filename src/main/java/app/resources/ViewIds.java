/*
 * Forty-eight static final int constants named as view identifiers; the class has no methods and
 * no other state. The numeric suffix on each name does not follow the order of the values, so no
 * ordering can be assumed from it.
 */
package app.resources;

/**
 * No two fields share a value, so any value maps back to exactly one name; a new field should keep
 * that. As compile-time constants, the values are copied into reading code, which must be
 * recompiled after any change here.
 */
public final class ViewIds {
    public static final int viewId01 = 2131296332;
    public static final int viewId02 = 2131296325;
    public static final int viewId03 = 2131296329;
    public static final int viewId04 = 2131296338;
    public static final int viewId05 = 2131297008;
    public static final int viewId06 = 2131296324;
    public static final int viewId07 = 2131296481;
    public static final int viewId08 = 2131296602;
    public static final int viewId09 = 2131296344;
    public static final int viewId10 = 2131297089;
    public static final int viewId11 = 2131296946;
    public static final int viewId12 = 2131297072;
    public static final int viewId13 = 2131296965;
    public static final int viewId14 = 2131296947;
    public static final int viewId15 = 2131296555;
    public static final int viewId16 = 2131296948;
    public static final int viewId17 = 2131296651;
    public static final int viewId18 = 2131297024;
    public static final int viewId19 = 2131296729;
    public static final int viewId20 = 2131296486;
    public static final int viewId21 = 2131296346;
    public static final int viewId22 = 2131296530;
    public static final int viewId23 = 2131296646;
    public static final int viewId24 = 2131296942;
    public static final int viewId25 = 2131297073;
    public static final int viewId26 = 2131296487;
    public static final int viewId27 = 2131296943;
    public static final int viewId28 = 2131297082;
    public static final int viewId29 = 2131296480;
    public static final int viewId30 = 2131297042;
    public static final int viewId31 = 2131296963;
    public static final int viewId32 = 2131297083;
    public static final int viewId33 = 2131297085;
    public static final int viewId34 = 2131296765;
    public static final int viewId35 = 2131297016;
    public static final int viewId36 = 2131296442;
    public static final int viewId37 = 2131296330;
    public static final int viewId38 = 2131296813;
    public static final int viewId39 = 2131297041;
    public static final int viewId40 = 2131296326;
    public static final int viewId41 = 2131296950;
    public static final int viewId42 = 2131296960;
    public static final int viewId43 = 2131296336;
    public static final int viewId44 = 2131296961;
    public static final int viewId45 = 2131296339;
    public static final int viewId46 = 2131296941;
    public static final int viewId47 = 2131296474;
    public static final int viewId48 = 2131296475;
}
