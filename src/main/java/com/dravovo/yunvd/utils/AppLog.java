/*
 * Gates Android Log calls on a global static level: each method writes only when level is strictly
 * greater than its own threshold, so at the default level of 0 nothing is written.
 */
package com.dravovo.yunvd.utils;

import android.util.Log;

public class AppLog {
    public static int level = 0;
    public static int levelError = 1;
    public static int levelWarn = 2;
    public static int levelDebug = 4;
    public static int levelVerbose = 5;

    public static void error(String tag, String msg){
        if(level>levelError){
            Log.e(tag, msg);
        }
    }

    /**
     * Writes nothing, whatever the level.
     */
    public static void info(String tag, String msg){
    }

    public static void debug(String tag, String msg){
        if(level>levelDebug){
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg){
        if(level>levelVerbose){
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg){
        if(level>levelWarn){
            Log.w(tag, msg);
        }
    }
}
