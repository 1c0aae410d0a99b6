package com.dravovo.yunvd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.Rc4Cipher;
import com.dravovo.yunvd.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.config.EndpointPrefs;
import app.net.AppHttpStack;
import app.net.ErrorMessages;
import app.net.TextRequest;
import app.session.SessionStore;

/**
 * Account: signs in or registers against the backend, stores the session (SessionStore), the
 * request authorization (PreferenceStore "Authorization", RC4-hex with Constant.APP_KEY) and
 * "login_type" 1 (signed in), then returns. With "extra_open_empower_center" it shows the
 * binding (authorization) part instead, whose server check decides.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_OPEN_EMPOWER_CENTER = "extra_open_empower_center";

    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText empowerCodeEdit;
    private TextView statusText;
    private RequestQueue requestQueue;

    /** A form POST to the backend; the reply body goes to onReply, a refusal to onRefused. */
    static TextRequest postForm(String path, final Map<String, String> form, Response.Listener<String> onReply,
                                Response.ErrorListener onRefused) {
        return new TextRequest(Request.Method.POST, EndpointPrefs.currentEndpoint + path, onReply, onRefused) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        passwordEdit = (EditText) findViewById(R.id.user_password);
        empowerCodeEdit = (EditText) findViewById(R.id.user_empower_code);
        statusText = (TextView) findViewById(R.id.user_status);
        findViewById(R.id.user_login_btn).setOnClickListener(this);
        findViewById(R.id.user_register_btn).setOnClickListener(this);
        findViewById(R.id.user_bind_btn).setOnClickListener(this);
        boolean empower = getIntent().getBooleanExtra(EXTRA_OPEN_EMPOWER_CENTER, false);
        findViewById(R.id.user_login_panel).setVisibility(empower ? View.GONE : View.VISIBLE);
        findViewById(R.id.user_empower_panel).setVisibility(empower ? View.VISIBLE : View.GONE);
        (empower ? empowerCodeEdit : userNameEdit).requestFocus();
        requestQueue = Volley.newRequestQueue(context, new AppHttpStack());
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_bind_btn) {
            bind();
            return;
        }
        String userName = userNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            statusText.setText(R.string.user_name_empty);
            ToastUtils.showToast(context, R.string.user_name_empty, R.drawable.toast_err);
            return;
        }
        Map<String, String> form = new HashMap<>();
        form.put("userName", userName);
        form.put("password", passwordEdit.getText().toString());
        statusText.setText(R.string.user_waiting);
        requestQueue.add(postForm(id == R.id.user_register_btn ? "/api/user/register" : "/api/user/login", form,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        signedIn(body);
                    }
                }, refusal(R.string.user_sign_in_refused)));
    }

    private void signedIn(String body) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONObject session = new JSONObject();
            session.put("userNick", data.getString("userNick"));
            session.put("createtime", data.optString("createtime"));
            session.put("bound", data.optBoolean("bound", false));
            session.put("donateAmounts", data.optJSONArray("donateAmounts"));
            session.put("donateQrUrl", data.optString("donateQrUrl"));
            PreferenceStore.putString(context, "Authorization", Rc4Cipher.rc4EncryptToHex(data.getString("token"), Constant.APP_KEY));
            // 1 = signed in; an activation (2) stays.
            PreferenceStore.putInt(context, "login_type", Math.max(1, PreferenceStore.getInt(context, "login_type", 0)));
            SessionStore.saveSession(preferences, session);
        } catch (Exception e) {
            statusText.setText(R.string.user_sign_in_refused);
            return;
        }
        ToastUtils.showToast(context, R.string.user_signed_in, R.drawable.toast_smile);
        finish();
    }

    private void bind() {
        Map<String, String> form = new HashMap<>();
        form.put("code", empowerCodeEdit.getText().toString().trim());
        form.put("authorization", Rc4Cipher.rc4DecryptHex(PreferenceStore.getString(context, "Authorization", ""), Constant.APP_KEY));
        statusText.setText(R.string.user_waiting);
        requestQueue.add(postForm("/api/user/bind", form, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                JSONObject session = SessionStore.loadSession(preferences);
                try {
                    JSONObject reply = new JSONObject(body);
                    if (session == null || !ErrorMessages.isSuccessResponse(reply)) {
                        statusText.setText(getString(R.string.user_bind_refused) + "：" + ErrorMessages.extractServerMessage(reply));
                        return;
                    }
                    SessionStore.saveSession(preferences, session.put("bound", true));
                } catch (Exception e) {
                    statusText.setText(R.string.user_bind_refused);
                    return;
                }
                finish();
            }
        }, refusal(R.string.user_bind_refused)));
    }

    /** Shows the server's reason for a refusal (or the given text) on the screen and as a toast. */
    private Response.ErrorListener refusal(final int fallback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = ErrorMessages.extractErrorMessage(error);
                statusText.setText(getString(fallback) + (TextUtils.isEmpty(message) ? "" : "：" + message));
                ErrorMessages.showError(context, error);
            }
        };
    }
}
