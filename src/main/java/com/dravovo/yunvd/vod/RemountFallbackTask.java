/*
 * Runs on the UI thread when remount preparation throws. It goes straight to playFallback with the
 * remount task's parameters and the activity's fallback seek target for its index.
 */
package com.dravovo.yunvd.vod;

class RemountFallbackTask implements Runnable
{
    final ProxyRemountTask remountTask;
    
    RemountFallbackTask(final ProxyRemountTask remountTask) {
        super();
        this.remountTask = remountTask;
    }
    
    @Override
    public void run() {
        this.remountTask.activity.playFallback(this.remountTask.index, this.remountTask.rebuildProxy, this.remountTask.seekSec, this.remountTask.resumeSec, this.remountTask.activity.fallbackSeekTarget(this.remountTask.index));
    }
}
