/*
 * Holds one shared Volley image loader that fetches through RefererHttpStack and caches bitmaps in
 * memory; init must run before getLoader.
 */
package com.dravovo.yunvd.application;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import app.net.BitmapLruCache;
import app.net.RefererHttpStack;

public class ImageLoaderHolder {

	private static RequestQueue requestQueue;
	private static ImageLoader loader;

	static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context, new RefererHttpStack());
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// 图片缓存占可用内存的八分之一
		int size = 1024 * 1024 * memClass / 8;
		loader = new ImageLoader(requestQueue, new BitmapLruCache(size));
	}

	public static ImageLoader getLoader() {
		if (loader == null)
			throw new IllegalStateException("ImageLoader not initialized");
		return loader;
	}
}
