/*
 * Declares an empty final class with no fields or methods.
 */
package app.belrivex;

public final class Placeholder {
}
