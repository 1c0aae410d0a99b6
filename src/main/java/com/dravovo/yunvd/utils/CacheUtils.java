package com.dravovo.yunvd.utils;

import android.content.Context;

import java.io.File;

/** Empties the app's cache folders. */
public class CacheUtils {

    public static void clearDataCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
