/*
 * Holds eight int constants named after their values, spanning 2131099654 to 2131099673 with
 * 2131099656 to 2131099667 absent; readers get them inlined at compile time.
 */
package app.resources;

public final class ResourceIdsB {


    public static final int resId2131099671 = 2131099671;
    public static final int resId2131099655 = 2131099655;
    public static final int resId2131099669 = 2131099669;
    public static final int resId2131099673 = 2131099673;
    public static final int resId2131099654 = 2131099654;
    public static final int resId2131099670 = 2131099670;
    public static final int resId2131099668 = 2131099668;
    public static final int resId2131099672 = 2131099672;

}
