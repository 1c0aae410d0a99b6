/*
 * Runs an embedded HTTP server whose "/upload.action" handler is given this class's Handler, and
 * reacts to two message kinds on it. A message with what 1001 carries an APK path: it starts
 * installation on a worker thread and shows a start toast. postInstallResult later posts a 1002
 * message that shows a result toast, then sends a JSON result through the UploadHandler created in
 * startServer and clears UploadHandler.waitingResult. startServer must have run before a result
 * arrives, or the reply is lost.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravovo.yunvd.R;

import net.sunniwell.android.httpserver.HttpServer;

import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallServer {

    private Context context;
    private HttpServer httpServer;
    private UploadHandler uploadHandler;
    public String apkPackageName = null;

    public InstallServer(Context context) {
        this.context = context;
    }

    /**
     * Created with the no-arg Handler constructor, so it binds to the Looper of the thread that
     * constructs this InstallServer, and every message is handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: // 安装上传的APK
                    String apkPath = (String) msg.obj;
                    // Installation runs on its own thread, so the label lookups and the start
                    // toast below go ahead without waiting for it.
                    installInBackground(apkPath);
                    apkPackageName = ToastUtils.getApkPackageName(context, apkPath);
                    String apkLabel = ToastUtils.getApkLabel(context, apkPath);
                    showInstallToast(1001, apkLabel, true);
                    break;

                case 1002: // 安装结果
                    // arg1 为 1 表示安装成功
                    boolean installSuccess = false;
                    // Only an arg1 of 1 counts as success; any other value, such as 0 or -1, is a
                    // failure.
                    if(msg.arg1 == 1){
                        installSuccess = true;
                    }else{
                        installSuccess = false;
                    }
                    String packageName = (String) msg.obj;
                    String appLabel = ToastUtils.getAppLabel(context, packageName);
                    showInstallToast(1002, appLabel, installSuccess);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(installSuccess){
                            jsonObject.put("installation", true);
                        }else {
                            jsonObject.put("installation", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try{
                        // If startServer never ran, uploadHandler is null and the exception is
                        // swallowed, so waitingResult stays set.
                        uploadHandler.sendResult(jsonObject.toString());
                        UploadHandler.waitingResult = false;
                    }catch (Exception e){
                    }
                    break;
            }
        }
    };

    private void showInstallToast(int toastTag, String appLabel, boolean installSuccess){
        switch (toastTag){
            case 1001: // 开始安装
                ToastUtils.showToast(context, appLabel + "开始安装!", R.drawable.toast_smile);
                break;
            case 1002: // 安装结果
                if(!installSuccess){ // 安装失败
                    ToastUtils.showToast(context, appLabel + "安装失败!", R.drawable.toast_err);
                }else{
                    ToastUtils.showToast(context, appLabel + "安装成功!", R.drawable.toast_smile);
                }
                break;
        }
    }

    private void installInBackground(final String apkPath){
        new Thread(){
            @Override
            public void run() {
                super.run();
                new ApkInstaller(context).install(apkPath);
            }
        }.start();
    }

    /**
     * A state of 1 reports success. The message is handled after 1000 ms on the handler's thread,
     * where packageName is used to look up the label shown.
     */
    public void postInstallResult(int state, String packageName){
        Message message = handler.obtainMessage();
        message.arg1 = state;
        message.obj = packageName;
        message.what = 1002;
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Registers the upload handler at "/upload.action" and FallbackHandler for every other path,
     * then starts listening; any exception during setup is dropped, leaving httpServer possibly
     * unstarted.
     */
    public void startServer(int port) {
        try {
            // 创建http server对象
            httpServer = new HttpServer(port);
            // 获取处理器
            HttpRequestHandlerRegistry registry = httpServer.getHttpRequestHandlerRegistry();
            uploadHandler= new UploadHandler(handler, context);
            // 添加自定义处理器
            registry.register("/upload.action",uploadHandler );
            // 添加默认处理器
            registry.register("*", new FallbackHandler(context));
            // 开启server
            httpServer.start();
        } catch(Exception e) {
        }
    }

    /**
     * Does nothing if startServer never created the server.
     */
    public void stopServer(){
        if (httpServer != null) httpServer.stop();
    }

}
