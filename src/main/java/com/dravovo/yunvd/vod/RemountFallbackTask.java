package com.dravovo.yunvd.vod;

/**
 * Used when ProxyRemountTask threw. It makes the same playFallback call as the failure path in
 * ProxyRemountResultTask.
 */
class RemountFallbackTask implements Runnable
{
    final ProxyRemountTask this$0;
    
    RemountFallbackTask(final ProxyRemountTask this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        this.this$0.activity.playFallback(this.this$0.index, this.this$0.rebuildProxy, this.this$0.seekSec, this.this$0.resumeSec, this.this$0.activity.fallbackSeekTarget(this.this$0.index));
    }
}
