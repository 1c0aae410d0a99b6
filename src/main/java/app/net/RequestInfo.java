/*
 * Immutable snapshot of a Volley request's method, URL, optional headers and UTF-8 body,
 * timestamped when it is created and passed to NetLogger for logging.
 */
package app.net;

import com.android.volley.Request;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class RequestInfo {
   final String method;
   final String url;
   final Map<String, String> headers;
   final String body;
   final long timestamp;

   private RequestInfo(String method, String url, Map<String, String> headers, String body) {
      this.method = method;
      this.url = url;
      this.headers = headers;
      this.body = body;
      this.timestamp = System.currentTimeMillis();
   }

   static RequestInfo fromRequest(Request<?> request) {
      if (request == null) {
         return null;
      }
      Object tag = request.getTag();
      // A RequestInfo already stored as the tag is reused, which keeps its headers and original
      // timestamp.
      if (tag instanceof RequestInfo) {
         return (RequestInfo) tag;
      }
      // Built without headers; only fromRequestWithHeaders records them.
      return new RequestInfo(NetLogger.methodName(request.getMethod()), request.getUrl(), null, readBody(request));
   }

   static RequestInfo fromRequestWithHeaders(Request<?> request, Map<String, String> headers) {
      if (request == null) {
         return null;
      }
      return new RequestInfo(NetLogger.methodName(request.getMethod()), request.getUrl(), headers, readBody(request));
   }

   private static String readBody(Request<?> request) {
      try {
         byte[] body = request.getBody();
         // An absent or empty body, or one whose read throws, is recorded as null.
         if (body == null || body.length == 0) {
            return null;
         }
         return new String(body, StandardCharsets.UTF_8);
      } catch (Exception ignore) {
         return null;
      }
   }
}
