package com.dravovo.yunvd.vod;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

/**
 * Reports a failed proxy start for the current request only. A stale failure must not reset the
 * state of a newer request.
 */
class ProxyInitFailedTask implements Runnable
{
    final ProxyCreateTask this$0;
    
    ProxyInitFailedTask(final ProxyCreateTask this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        if (this.this$0.requestId != this.this$0.this$0.activeRequestId) {
            return;
        }
        this.this$0.this$0.resetProxyState();
        ToastUtils.showToast(this.this$0.this$0, "播放代理初始化失败", R.drawable.toast_err);
    }
}
