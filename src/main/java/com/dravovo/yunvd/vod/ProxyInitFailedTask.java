/*
 * Handles a failed proxy setup on the UI thread. It resets the activity's proxy state and shows an
 * error toast, but only while the failing request is still the active one.
 */
package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

class ProxyInitFailedTask implements Runnable
{
    final ProxyCreateTask createTask;
    
    ProxyInitFailedTask(final ProxyCreateTask createTask) {
        super();
        this.createTask = createTask;
    }
    
    @Override
    public void run() {
        if (this.createTask.requestId != this.createTask.activity.activeRequestId) {
            return;
        }
        this.createTask.activity.resetProxyState();
        ToastUtils.showToast(this.createTask.activity, "播放代理初始化失败", R.drawable.toast_err);
    }
}
