// Stand-in for the native string library's loader: the library does not exist here, so the load is
// always reported as failed and Constant falls back to "" through its own safeRf path.
package ali;

public class Loader {
    public static boolean loadFailed = true;
}
