package app.net;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends lu4e28Li1LL.u3007O8_2<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int I1I(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return 〇Ooo(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        ILil(url, bitmap);
    }
}
