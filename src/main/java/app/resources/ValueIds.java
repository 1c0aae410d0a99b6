/*
 * One static final int constant named as a value identifier, inlined wherever it is read.
 */
package app.resources;

public final class ValueIds {
    public static final int valueId01 = 2131034112;
}
