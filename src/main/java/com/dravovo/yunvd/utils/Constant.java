/*
 * Holds settings as public static fields, and a long run of them is filled while the class
 * initializes by passing one Rf method reference per field to safeRf. Initialization follows
 * textual order. ALI_LOADER first copies Loader.loadFailed into nativeLoadFailed. Then each field
 * from Di to yx, and RECAPPS, asks safeRf for its value. Last, the static block joins chosen
 * fields into b, combined, c, d, cfb and vg through newBuilder, appendSegment and buildString
 * helpers. Reordering declarations can change which values are already set when a later one reads
 * them.
 */
package com.dravovo.yunvd.utils;

import ali.Loader;

public class Constant {
    /**
     * These are compile-time constants, so javac inlines their values into calling classes;
     * changing one means recompiling those callers as well.
     */
    public static final String AK = "";
    public static final String SK = "";
    public static final String APP_KEY = "";
    public static final String APP_CODE = "";
    public static final String TVSTATIONS = "";
    /**
     * Unlike the constants above, these two hold non-empty text equal to their own identifiers.
     */
    public static final String TVLIVE = "TVLIVE";
    public static final String TVLIVE_DIY = "TVLIVE_DIY";
    public static final String WEPOWER_URL = "";


    /**
     * The three TYPE_ values are the distinct ints 0, 1 and 2; any new one needs an unused number
     * so comparisons stay unambiguous.
     */
    public static final int TYPE_ZJ = 0;
    public static final int TYPE_SC = 1;
    public static final int TYPE_LS = 2;
    /**
     * Mutable and starting at 1800000; because it is not final, callers read it at run time and
     * any assignment is seen by every later reader.
     */
    public static int g = 1800000;
    /**
     * h and to are never assigned in this class and stay null until other code sets them; b,
     * combined, c, d, cfb and vg are assigned by the static block below.
     */
    public static String h;
    public static String b;
    public static String combined;
    public static String c;
    public static String d;
    public static String cfb;
    public static String vg;
    public static String to;

    private static final String EMPTY = "";
    /**
     * Constructing this instance copies Loader.loadFailed into nativeLoadFailed, so it must stay
     * above every safeRf field for the flag to be set before the first lookup.
     */
    private static final NativeLoader ALI_LOADER = new NativeLoader();
    /**
     * Has no initializer, so it keeps the value ALI_LOADER wrote just above; adding "= false"
     * would run after the loader and erase that result.
     */
    private static boolean nativeLoadFailed;

    /**
     * Matches any no-argument method returning a String, which is how each Rf reference below
     * reaches safeRf.
     */
    @FunctionalInterface
    private interface StringSupplier {
        String get();
    }

    // Returns the native string, or an empty one once the native library could not be linked.
    private static String safeRf(StringSupplier supplier) {
        // After the first link failure, every later field skips the call and gets the empty
        // string, so the remaining initializers yield empty values instead of throwing.
        if (nativeLoadFailed) {
            return EMPTY;
        }
        // Only UnsatisfiedLinkError is caught; any other error or exception from the supplier
        // escapes and fails class initialization, and a null result is passed back as null.
        try {
            return supplier.get();
        } catch (UnsatisfiedLinkError error) {
            // Latches the flag so the remaining fields take the early return above; nothing in
            // this class sets it back to false.
            nativeLoadFailed = true;
            return EMPTY;
        }
    }

    // Takes over whether the native library failed to load.
    private static class NativeLoader {
        NativeLoader() {
            try {
                // Reading this field initializes Loader first, and an UnsatisfiedLinkError raised
                // during that step is caught below and counted as a failed load.
                nativeLoadFailed = Loader.loadFailed;
            } catch (UnsatisfiedLinkError error) {
                nativeLoadFailed = true;
            }
        }
    }

    /**
     * Each field here is filled by exactly one safeRf call in declaration order, so a link failure
     * at one field leaves it and every field after it empty, while earlier ones keep their values.
     */
    public static String Di = safeRf(Rf::bP);
    public static String Fg = safeRf(Rf::ab);
    public static String Fi = safeRf(Rf::aB);
    public static String Ge = safeRf(Rf::aJ);
    public static String Hs = safeRf(Rf::aj);
    public static String Hu = safeRf(Rf::ak);
    public static String JE = safeRf(Rf::e);
    public static String Jv = safeRf(Rf::aa);
    public static String LS = safeRf(Rf::z);
    public static String M = safeRf(Rf::aW);
    public static String MR = safeRf(Rf::ac);
    public static String MU = safeRf(Rf::Y);
    public static String Me = safeRf(Rf::ao);
    public static String Nr = safeRf(Rf::P);
    public static String O = safeRf(Rf::bq);
    public static String S = safeRf(Rf::bj);
    public static String WM = safeRf(Rf::N);
    public static String Y = safeRf(Rf::ba);
    public static String YK = safeRf(Rf::an);
    public static String aF = safeRf(Rf::Z);
    public static String ac = safeRf(Rf::at);
    public static String al = safeRf(Rf::aM);
    public static String ao = safeRf(Rf::bk);
    public static String bg = safeRf(Rf::aQ);
    public static String bs = safeRf(Rf::aO);
    public static String bw = safeRf(Rf::ae);
    public static String cfbf = safeRf(Rf::bR);
    public static String cfbg = safeRf(Rf::bW);
    public static String cfbs = safeRf(Rf::bT);
    public static String ci = safeRf(Rf::aT);
    public static String cz = safeRf(Rf::R);
    public static String df = safeRf(Rf::aV);
    public static String dj = safeRf(Rf::al);
    public static String dp = safeRf(Rf::bo);
    public static String e = safeRf(Rf::bp);
    public static String eg = safeRf(Rf::S);
    public static String ek = safeRf(Rf::aZ);
    public static String ev = safeRf(Rf::aR);
    public static String f = safeRf(Rf::aK);
    public static String fb = safeRf(Rf::c);
    public static String fh = safeRf(Rf::bd);
    public static String fn = safeRf(Rf::M);
    public static String fq = safeRf(Rf::au);
    public static String ft = safeRf(Rf::aq);
    public static String fw = safeRf(Rf::I);
    public static String fy = safeRf(Rf::L);
    public static String gD = safeRf(Rf::d);
    public static String gag = safeRf(Rf::bb);
    public static String gid = safeRf(Rf::u);
    public static String gida = safeRf(Rf::br);
    public static String gj = safeRf(Rf::bf);
    public static String gq = safeRf(Rf::ar);
    public static String gt = safeRf(Rf::h);
    public static String guda = safeRf(Rf::o);
    public static String gw = safeRf(Rf::aD);
    public static String hd = safeRf(Rf::X);
    public static String hi = safeRf(Rf::aN);
    public static String hm = safeRf(Rf::bi);
    public static String hw = safeRf(Rf::am);
    public static String hym = safeRf(Rf::aI);
    public static String id = safeRf(Rf::r);
    public static String im = safeRf(Rf::C);
    public static String j = safeRf(Rf::bw);
    public static String jd = safeRf(Rf::n);
    public static String jda = safeRf(Rf::k);
    public static String jn = safeRf(Rf::bm);
    public static String jw = safeRf(Rf::ap);
    public static String k = safeRf(Rf::bV);
    public static String kF = safeRf(Rf::H);
    public static String kV = safeRf(Rf::av);
    public static String kc = safeRf(Rf::bU);
    public static String kd = safeRf(Rf::ax);
    public static String ke = safeRf(Rf::E);
    public static String kg = safeRf(Rf::A);
    public static String kw = safeRf(Rf::aL);
    public static String l = safeRf(Rf::bS);
    public static String ldb = safeRf(Rf::p);
    public static String lf = safeRf(Rf::aA);
    public static String m = safeRf(Rf::aS);
    public static String mJ = safeRf(Rf::ai);
    public static String mT = safeRf(Rf::f);
    public static String mg = safeRf(Rf::T);
    public static String mr = safeRf(Rf::ad);
    public static String mt = safeRf(Rf::ah);
    public static String nF = safeRf(Rf::W);
    public static String nR = safeRf(Rf::aw);
    public static String o = safeRf(Rf::bl);
    public static String od = safeRf(Rf::F);
    public static String of = safeRf(Rf::G);
    public static String oftn = safeRf(Rf::aH);
    public static String oge = safeRf(Rf::l);
    public static String ogsv = safeRf(Rf::aF);
    public static String ogy = safeRf(Rf::j);
    public static String oh = safeRf(Rf::af);
    public static String oi = safeRf(Rf::w);
    public static String ot = safeRf(Rf::Q);
    public static String otcb = safeRf(Rf::bc);
    public static String pd = safeRf(Rf::D);
    public static String r = safeRf(Rf::be);
    public static String rq = safeRf(Rf::bn);
    public static String rw = safeRf(Rf::aY);
    public static String s = safeRf(Rf::bQ);
    public static String sb = safeRf(Rf::K);
    public static String sd = safeRf(Rf::U);
    public static String sr = safeRf(Rf::aP);
    public static String t = safeRf(Rf::cd);
    public static String tb = safeRf(Rf::ay);
    public static String th = safeRf(Rf::x);
    public static String u = safeRf(Rf::bg);
    public static String ud = safeRf(Rf::J);
    public static String ue = safeRf(Rf::ag);
    public static String ufe = safeRf(Rf::i);
    public static String um = safeRf(Rf::az);
    public static String un = safeRf(Rf::O);
    public static String user = safeRf(Rf::s);
    public static String uv = safeRf(Rf::as);
    public static String v = safeRf(Rf::cj);
    public static String vgs = safeRf(Rf::g);
    public static String vtk = safeRf(Rf::aG);
    public static String vu = safeRf(Rf::aC);
    public static String vy = safeRf(Rf::m);
    public static String vys = safeRf(Rf::aX);
    public static String w = safeRf(Rf::aU);
    public static String wj = safeRf(Rf::V);
    public static String y = safeRf(Rf::bh);
    public static String yk = safeRf(Rf::B);
    public static String ykf = safeRf(Rf::y);
    public static String ykfa = safeRf(Rf::t);
    public static String yl = safeRf(Rf::bX);
    public static String yms = safeRf(Rf::v);
    public static String yv = safeRf(Rf::aE);
    public static String yx = safeRf(Rf::q);

    /**
     * HEARD_URL and UPLOAD_URL copy RECAPPS once at load time; since none of the three is final,
     * reassigning RECAPPS later does not change the other two.
     */
    public static String RECAPPS = safeRf(Rf::b);
    public static String HEARD_URL = RECAPPS;

    public static String UPLOAD_URL = HEARD_URL;

    static {

        // This block runs after every field initializer above, so all inputs are already set; b is
        // jn followed by ao, e.g. jn "ab" and ao "cd" give b "abcd".
        StringBuilder appendable_1 = newBuilderD();
        appendSegmentL(appendable_1, jn);
        appendSegmentM(appendable_1, ao);
        b = buildStringD(appendable_1);

        // combined joins eight fields in a fixed order (df, bg, fh, ci, gj, ek, al, hm), and it is
        // empty only if every one of them is empty.
        StringBuilder appendable_2 = newBuilderE();
        appendSegmentN(appendable_2, df);
        appendSegmentO(appendable_2, bg);
        appendSegmentA(appendable_2, fh);
        appendSegmentB(appendable_2, ci);
        appendSegmentC(appendable_2, gj);
        appendSegmentD(appendable_2, ek);
        appendSegmentE(appendable_2, al);
        appendSegmentF(appendable_2, hm);
        combined = buildStringA(appendable_2);

        // c is dp followed by rq, e.g. "x" and "y" give "xy".
        StringBuilder appendable_3 = newBuilderA();
        appendSegmentG(appendable_3, dp);
        appendSegmentH(appendable_3, rq);
        c = buildStringB(appendable_3);

        // d has to be built after b and c because it concatenates them: b "abcd" and c "xy" give
        // "abcdxy". Moving this group earlier would read null, which StringBuilder appends as the
        // text null.
        StringBuilder appendable_4 = newBuilderB();
        appendSegmentI(appendable_4, b);
        appendSegmentJ(appendable_4, c);
        d = buildStringC(appendable_4);

        // cfb is cfbs, then cfbf, then cfbg, an order that differs from the order in which those
        // three fields are declared.
        StringBuilder appendable_5 = newBuilderC();
        appendSegmentK(appendable_5, cfbs);
        appendSegmentP(appendable_5, cfbf);
        appendSegmentQ(appendable_5, cfbg);
        cfb = buildStringE(appendable_5);

        // vg is yl, then kc, then Di; reordering these calls changes vg.
        StringBuilder appendable_6 = newBuilderF();
        appendSegmentR(appendable_6, yl);
        appendSegmentS(appendable_6, kc);
        appendSegmentT(appendable_6, Di);
        vg = buildStringF(appendable_6);
    }

    /**
     * Each appendSegment helper appends its segment to the given builder and returns that same
     * builder, so calls could be chained; a null builder throws NullPointerException.
     */
    public static StringBuilder appendSegmentA(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentB(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentC(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentD(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentE(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentF(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    /**
     * Each buildString helper returns a new String snapshot, so later appends to the same builder
     * do not alter the value already stored in a field.
     */
    public static String buildStringA(StringBuilder appendable) {
        return appendable.toString();
    }

    /**
     * Each newBuilder helper returns a fresh empty builder, which keeps the groups in the static
     * block from sharing text.
     */
    public static StringBuilder newBuilderA() {
        return new StringBuilder();
    }

    public static StringBuilder appendSegmentG(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentH(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static String buildStringB(StringBuilder appendable) {
        return appendable.toString();
    }

    public static StringBuilder newBuilderB() {
        return new StringBuilder();
    }

    /**
     * In the static block, appendSegmentI and appendSegmentJ only feed the d group, receiving b
     * and then c.
     */
    public static StringBuilder appendSegmentI(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentJ(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static String buildStringC(StringBuilder appendable) {
        return appendable.toString();
    }

    public static StringBuilder newBuilderC() {
        return new StringBuilder();
    }

    /**
     * Supplies the first part of cfb, which is cfbs.
     */
    public static StringBuilder appendSegmentK(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder newBuilderD() {
        return new StringBuilder();
    }

    public static StringBuilder appendSegmentL(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentM(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    /**
     * Produces b, which d reads afterwards, so b has to be finished before the d group starts.
     */
    public static String buildStringD(StringBuilder appendable) {
        return appendable.toString();
    }

    public static StringBuilder newBuilderE() {
        return new StringBuilder();
    }

    public static StringBuilder appendSegmentN(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentO(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentP(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentQ(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static String buildStringE(StringBuilder appendable) {
        return appendable.toString();
    }

    public static StringBuilder newBuilderF() {
        return new StringBuilder();
    }

    /**
     * appendSegmentR, S and T are used only for vg, in that order.
     */
    public static StringBuilder appendSegmentR(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentS(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    public static StringBuilder appendSegmentT(StringBuilder appendable, String segment) {

        appendable.append(segment);
        return appendable;
    }

    /**
     * The final helper; it produces vg, which is the last field this class assigns during
     * initialization.
     */
    public static String buildStringF(StringBuilder appendable) {
        return appendable.toString();
    }

}
