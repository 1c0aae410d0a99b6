// Stand-in for libVLC's IMedia interface (the real library needs its native engine): only the video
// track description that VlcMediaPlayer reads its picture size from.
package org.videolan.libvlc.interfaces;

public interface IMedia {
    /**
     * This VideoTrack has only these four fields, while libVLC's VideoTrack extends IMedia.Track
     * and also has frame-rate, orientation and projection fields.
     */
    class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;

        public VideoTrack(int width, int height, int sarNum, int sarDen) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
        }
    }
}
