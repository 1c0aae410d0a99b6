package video.output;

public abstract class Buffer2 {
    /**
     * The buffer index.
     */
    public int index;

    /**
     * The speed for rendering this buffer.
     */
    protected float speed;

    /**
     * Holder type for one Buffer2 subclass; it declares no members.
     */
    public interface Holder<T extends Buffer2> {
    }
}
