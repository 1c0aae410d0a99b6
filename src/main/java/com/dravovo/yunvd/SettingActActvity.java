/*
 * Sends the code typed by the user as form field "code" to /api/user/activate and reports the
 * outcome in a status line. Requests go through the queue made in onCreate, which onDestroy stops.
 * Only a parsed reply marked successful stores the activated state and closes the screen, and
 * every other outcome leaves the screen open with a reason.
 */
package com.dravovo.yunvd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.net.AppHttpStack;
import app.net.ErrorMessages;

/**
 * Activation: sends the activation code to the backend; only an accepted code sets PreferenceStore
 * "login_type" to 2 (activated), which opens the network settings.
 */
public class SettingActActvity extends BaseActivity {
    private EditText codeEdit;
    private TextView statusText;
    /**
     * Created in onCreate with AppHttpStack and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_act);
        codeEdit = (EditText) findViewById(R.id.act_code);
        statusText = (TextView) findViewById(R.id.act_status);
        requestQueue = Volley.newRequestQueue(context, new AppHttpStack());
        findViewById(R.id.act_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });
        codeEdit.requestFocus();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void activate() {
        // Trimmed first, so a code of only spaces counts as empty and no request is sent.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            statusText.setText(R.string.act_code_empty);
            ToastUtils.showToast(context, R.string.act_code_empty, R.drawable.toast_err);
            return;
        }
        Map<String, String> form = new HashMap<>();
        form.put("code", code);
        // The waiting text stays until the reply or error handler replaces it.
        statusText.setText(R.string.user_waiting);
        // The request is built by UserActivity.postForm from the path, the form and the two
        // listeners below.
        requestQueue.add(UserActivity.postForm("/api/user/activate", form, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject reply = new JSONObject(body);
                    // The reply parsed but the server marked it unsuccessful, so its own message
                    // follows act_refused and nothing is stored.
                    if (!ErrorMessages.isSuccessResponse(reply)) {
                        statusText.setText(getString(R.string.act_refused) + "：" + ErrorMessages.extractServerMessage(reply));
                        return;
                    }
                } catch (Exception e) {
                    statusText.setText(R.string.act_refused);
                    return;
                }
                // Reached only after a parsed success reply. This is the one place that sets
                // login_type to 2.
                PreferenceStore.putInt(context, "login_type", 2);
                ToastUtils.showToast(context, R.string.act_done, R.drawable.toast_smile);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure. The status line gets the extracted message, and the
                // shared error display runs as well.
                statusText.setText(getString(R.string.act_refused) + "：" + ErrorMessages.extractErrorMessage(error));
                ErrorMessages.showError(context, error);
            }
        }));
    }
}
