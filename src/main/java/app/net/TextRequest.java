/*
 * Volley string request that decodes the body as UTF-8 and logs responses and errors through
 * NetLogger. It uses the same 30 s timeout with one retry as GsonRequest.
 */
package app.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class TextRequest extends StringRequest {
    public TextRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        configureRetry();
    }

    public TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        configureRetry();
    }

    private void configureRetry() {
        try {
            // 30 s timeout, one retry, backoff multiplier 1.
            this.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        } catch (Exception e) {
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The error is logged before it reaches the error listener.
        NetLogger.logError(RequestInfo.fromRequest(this), error);
        super.deliverError(error);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always UTF-8; any charset in the Content-Type header is not consulted.
            String text = new String(response.data, "UTF-8");
            NetLogger.logResponse(RequestInfo.fromRequest(this), response, text);
            // Cache metadata still comes from the response headers.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
