/*
 * Passes every request to AppHttpStack after adding a fixed Referer header when the URL looks like
 * an image and the caller did not set one. The caller's header map is copied rather than modified.
 */
package app.net;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 这里给图片 URL 补 Referer。
 */
public class RefererHttpStack extends AppHttpStack {

    private boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        // Uses the same extension check as NetLogger.isImageUrl, except that ".ico" is not
        // included here.
        return lower.contains(".jpg")
                || lower.contains(".jpeg")
                || lower.contains(".png")
                || lower.contains(".webp")
                || lower.contains(".gif")
                || lower.contains(".bmp");
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers) {
        Map<String, String> newHeaders = new HashMap<>();
        if (headers != null) {
            newHeaders.putAll(headers);
        }
        String url = request != null ? request.getUrl() : null;
        // containsKey is case-sensitive, so a caller's header spelled "referer" does not stop this
        // one from being added.
        if (isImageUrl(url) && !newHeaders.containsKey("Referer")) {
            newHeaders.put("Referer", "https://search.douban.com");
        }
        return super.performRequest(request, newHeaders);
    }
}
