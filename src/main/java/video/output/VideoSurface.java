package video.output;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface VideoSurface {
    /**
     * 开始渲染
     */
    void start();

    /**
     * 是否有效
     *
     * @return isValid
     */
    boolean isValid();

    /**
     * 设置Surface大小
     *
     * @param width    width
     * @param height   height
     */
    void setSize(int width, int height);

    /**
     * 设置Surface
     *
     * @param config      surface
     * @param vr          surface holder
     */
    void setSurface(Surface config, SurfaceHolder vr);

    /**
     * 清除
     */
    void clear();

    /**
     * 事件回调
     */
    interface Callback {
        /**
         * The firing surface is passed in, so one callback can serve more than one VideoSurface.
         */
        void onCreated(VideoSurface videoSurface);

        /**
         * Receives the same surface instance that was destroyed, for matching against onCreated.
         */
        void onDestroyed(VideoSurface videoSurface);
    }

    /**
     * 标记接口
     */
    interface Marker {
    }
}
