/*
 * Public-field holder for a request's type, URL, string parameter map and Android Context.
 */
package com.dravovo.yunvd.vod.domain;

import android.content.Context;

import java.util.HashMap;

public class RequestVo {
       public String type;
       public String requestUrl;
       public HashMap<String,String> requestDataMap;
       public Context context;
}
