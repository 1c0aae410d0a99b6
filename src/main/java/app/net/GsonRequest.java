/*
 * Volley request that parses a response body into an instance of the given class with Gson,
 * logging every response and error through NetLogger. The body is parsed directly when it contains
 * one of three marker words; otherwise it is decrypted first. Requests time out after 30 s and are
 * retried once.
 */
package app.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.Md5Encoder;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.Rc4Cipher;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
   private final Response.Listener<T> listener;
   private final Gson gson;
   private final Class<T> responseClass;

   public GsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
      super(method, url, errorListener);
      this.responseClass = responseClass;
      this.listener = listener;
      this.gson = new Gson();

      this.configureRetry();
   }

   private void configureRetry() {
      try {
         // 30 s timeout, one retry and a backoff multiplier of 1, so the retry also waits 30 s.
         this.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
      } catch (Exception e) {
      }
   }

   @Override
   public void deliverError(VolleyError error) {
      // The error is logged before it is handed to the error listener.
      NetLogger.logError(RequestInfo.fromRequest(this), error);
      super.deliverError(error);
   }

   @Override
   protected void deliverResponse(T response) {
      this.listener.onResponse(response);
   }

   @Override
   public Response<T> parseNetworkResponse(NetworkResponse response) {
      try {
         String json = new String(response.data, "UTF-8");
         NetLogger.logResponse(RequestInfo.fromRequest(this), response, json);
         
         // These are plain substring searches over the whole body, so the word appearing anywhere,
         // even inside a value, selects direct parsing.
         int noticeIndex = json.indexOf("notice");
         int codeIndex = json.indexOf("code");
         int flitterIndex = json.indexOf("flitter");
         
         if(noticeIndex != -1) {
            return Response.success(this.gson.fromJson(json, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
         } else if(codeIndex != -1) {
            return Response.success(this.gson.fromJson(json, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
         } else if(flitterIndex != -1) {
            return Response.success(this.gson.fromJson(json, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
         } else {
            String pd = PreferenceStore.getString(null, Constant.pd, "");
            Rc4Cipher.rc4DecryptHex(pd, Constant.d);
            // The body is treated as Base64 and RC4-decrypted with a key derived by Md5Encoder,
            // and the result is parsed as JSON.
            String jsonDecrypt = Rc4Cipher.rc4DecryptBase64(json, Md5Encoder.encode(Constant.d));
            return Response.success(this.gson.fromJson(jsonDecrypt, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
         }
      } catch (UnsupportedEncodingException e) {
         // Only encoding and Gson syntax failures become ParseError; any other exception leaves
         // this method.
         return Response.error(new ParseError(e));
      } catch (JsonSyntaxException e) {
         return Response.error(new ParseError(e));
      }
   }
}
