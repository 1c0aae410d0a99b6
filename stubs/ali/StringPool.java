// Stand-in for the native string pool: the native library does not exist here, so get() is declared
// native and never linked; a call throws UnsatisfiedLinkError as the missing library would.
package ali;

public class StringPool {
    public static native Object get(int index);
}
