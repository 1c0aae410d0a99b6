package com.dravovo.yunvd.utils;

import android.content.Context;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Any other path of the push-install server: the upload page (assets/upload.html). */
public class FallbackHandler implements HttpRequestHandler {
    private final Context context;

    public FallbackHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open("upload.html")) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                page.write(buf, 0, n);
            }
        }
        response.setEntity(new ByteArrayEntity(page.toByteArray(), ContentType.create("text/html", "UTF-8")));
    }
}
