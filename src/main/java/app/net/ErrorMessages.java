/*
 * Turns Volley failures and JSON server replies into short user-facing messages.
 * extractErrorMessage decodes the error body, lets parseErrorBody pull a message out of JSON or
 * keep plain text, then falls back to the error's own message and finally to a fixed text picked
 * by error type. extractServerMessage and isSuccessResponse read the same loose reply shapes,
 * where the message and status may sit under several keys. All members are static and keep no
 * state.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorMessages {

    public static void showError(Context context, VolleyError volleyError) {
        if (context == null) {
            return;
        }
        // The current toast is cancelled first so the new error replaces it instead of queueing
        // behind it.
        ToastUtils.cancelToast();
        String message = extractErrorMessage(volleyError);
        ToastUtils.showToast(context, message, R.drawable.toast_err);
    }

    public static String extractErrorMessage(VolleyError volleyError) {
        String body = null;
        // A missing error, response or body leaves body null, and parseErrorBody then returns an
        // empty string.
        if (volleyError != null && volleyError.networkResponse != null
                && volleyError.networkResponse.data != null) {
            try {
                body = new String(volleyError.networkResponse.data, Charset.forName("UTF-8"));
            } catch (Exception e) {
                // Only reached if the UTF-8 decode throws; the bytes are then decoded with the
                // platform default charset.
                body = new String(volleyError.networkResponse.data);
            }
        }

        // A body of {"msg":"bad token"} yields "bad token", and a plain-text body "Not Found" is
        // returned as is. A body of {} yields an empty string, so the error's own message or the
        // type-based text is used instead.
        String serverMessage = parseErrorBody(body);
        if (TextUtils.isEmpty(serverMessage) && volleyError != null && volleyError.getMessage() != null) {
            serverMessage = volleyError.getMessage();
        }
        if (TextUtils.isEmpty(serverMessage)) {
            serverMessage = fallbackErrorMessage(volleyError);
        }
        return serverMessage;
    }

    public static boolean isSuccessResponse(JSONObject response) {
        if (response == null) {
            return false;
        }
        if (response.has("success")) {
            if (response.optBoolean("success", false)) {
                return true;
            }
            // A success value of 1 counts as success even though optBoolean read it as false.
            return response.optInt("success", 0) == 1;
        }
        if (response.has("code")) {
            int code = response.optInt("code", -1);
            // Only 0, 200 and 201 count as success, so {"code":404} fails.
            return code == 200 || code == 0 || code == 201;
        }
        // A reply with neither a success nor a code key is treated as a success.
        return true;
    }

    /**
     * Keys are tried in the order message, msg, error, detail, then message and msg inside a
     * nested data object. The first non-empty value wins and is trimmed, and the result is never
     * null.
     */
    public static String extractServerMessage(JSONObject response) {
        if (response == null) {
            return "";
        }
        String msg = response.optString("message", "");
        if (TextUtils.isEmpty(msg)) {
            msg = response.optString("msg", "");
        }
        if (TextUtils.isEmpty(msg)) {
            msg = response.optString("error", "");
        }
        if (TextUtils.isEmpty(msg)) {
            msg = response.optString("detail", "");
        }

        JSONObject data = response.optJSONObject("data");
        if (TextUtils.isEmpty(msg) && data != null) {
            msg = data.optString("message", "");
            if (TextUtils.isEmpty(msg)) {
                msg = data.optString("msg", "");
            }
        }
        return msg != null ? msg.trim() : "";
    }

    public static String parseErrorBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        String trimmed = body.trim();
        // Text that does not start with a brace or bracket is taken as the message itself.
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            return trimmed;
        }
        try {
            JSONObject json = new JSONObject(trimmed);
            return extractServerMessage(json);
        } catch (JSONException ignored) {
        }
        // Text that fails to parse as an object, such as an array "[1,2]", is returned trimmed as
        // the message.
        return trimmed;
    }

    /**
     * A null error matches none of these checks and gets the generic failure text.
     */
    private static String fallbackErrorMessage(VolleyError volleyError) {
        if (volleyError instanceof com.android.volley.TimeoutError) {
            return "请求超时";
        }
        if (volleyError instanceof com.android.volley.NetworkError) {
            return "网络异常，请检查网络";
        }
        if (volleyError instanceof com.android.volley.AuthFailureError) {
            return "认证失败";
        }
        if (volleyError instanceof com.android.volley.ServerError) {
            return "服务器错误";
        }
        return "请求失败";
    }
}
