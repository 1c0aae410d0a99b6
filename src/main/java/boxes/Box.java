/*
 * Declares an empty generic class with one type parameter, D.
 */
package boxes;

public class Box<D> {
}
