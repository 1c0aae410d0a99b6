/*
 * Holds one fixed integer identifier as a compile-time constant.
 */
package app.resources;

public final class ValueRes {
   public static final int valueId = 2130968734;
}
