/*
 * Volley HTTP stack that tags each non-image request with a RequestInfo built from redacted
 * headers before HurlStack performs it.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * HurlStack whose performRequest declares no checked exception, so subclasses can override it
 * plainly; Volley's dispatcher turns the rethrown failure into a VolleyError.
 */
public class AppHttpStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers) {
        String url = request != null ? request.getUrl() : null;
        // Image URLs keep their existing tag; other requests get a RequestInfo made from the
        // request and the redacted headers, set before the request runs.
        if (request != null && !NetLogger.isImageUrl(url)) {
            request.setTag(RequestInfo.fromRequestWithHeaders(request, NetLogger.redactHeaders(headers)));
        }
        try {
            return super.performRequest(request, headers);
        } catch (IOException e) {
            // Checked failures leave wrapped in RuntimeException, with the original as cause.
            throw new RuntimeException(e);
        } catch (AuthFailureError e) {
            throw new RuntimeException(e);
        }
    }
}
