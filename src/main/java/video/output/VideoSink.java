package video.output;

/**
 * Sink for buffers of type T; T must be an OutputBuffer subclass.
 */
public interface VideoSink<T extends OutputBuffer> {

    /**
     * 是否有可渲染的输出
     *
     * @return true if there is output, false otherwise
     */
    public boolean hasPendingOutput();

    /**
     * 释放输出
     */
    public void release();

    /**
     * 是否可接收新的输入
     *
     * @return true if a new input from the consumer will be able to proceed, false otherwise
     */
    public boolean canAcceptInput();


}
