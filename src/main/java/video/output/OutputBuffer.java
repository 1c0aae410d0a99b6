/*
 * Base type for output buffers, holding a public index and a protected rendering speed; subclasses
 * supply everything else.
 */
package video.output;

public abstract class OutputBuffer {
    /**
     * The buffer index.
     */
    public int index;

    /**
     * The speed for rendering this buffer.
     */
    protected float speed;

    /**
     * Holder type for one OutputBuffer subclass; it declares no members.
     */
    public interface Holder<T extends OutputBuffer> {
    }
}
