/*
 * Parses an episode response string into a play URL and its platform, cookie and ratio. A URL
 * field that splits into one address is played directly. Several candidates instead start a
 * background probe thread that picks one of them. An empty URL, an empty split or any exception
 * while parsing ends in an error toast on the activity.
 */
package com.dravovo.yunvd.vod;

import com.android.volley.Response;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class EpisodeResponseListener implements Response.Listener<String>
{
    final VideoPlayerActivity activity;
    
    EpisodeResponseListener(final VideoPlayerActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onResponse(final String response) {
        try {
            final JSONObject json = new JSONObject(response);
            JSONObject episode = null;
            // The episode object is looked up in this order: responseData.episode, then
            // responseData.data, then responseData itself if it carries url, platform or cookie,
            // then top-level data, and finally the whole response object.
            final JSONObject respData = json.optJSONObject("responseData");
            if (respData != null) {
                episode = respData.optJSONObject("episode");
                if (episode == null) {
                    episode = respData.optJSONObject("data");
                }
                if (episode == null && (respData.has("url") || respData.has("platform") || respData.has("cookie"))) {
                    episode = respData;
                }
            }
            if (episode == null) {
                final JSONObject data = json.optJSONObject("data");
                episode = ((data != null) ? data : json);
            }
            // optString with a "" default turns a missing key into an empty string rather than an
            // error. So the length check below also catches a response that has no url at all.
            final String playUrl = episode.optString("url", "");
            final String platform = episode.optString("platform", "");
            final String cookie = episode.optString("cookie", "");
            final String ratio = episode.optString("ratio", "");
            if (playUrl == null || playUrl.length() == 0) {
                ToastUtils.showToast(this.activity, "播放地址为空", R.drawable.toast_err);
                return;
            }
            final ArrayList urls = VideoPlayerActivity.splitEpisodeUrls(playUrl);
            if (urls.isEmpty()) {
                ToastUtils.showToast(this.activity, "播放地址为空", R.drawable.toast_err);
                return;
            }
            if (urls.size() == 1) {
                this.activity.playEpisode(episode, (String) urls.get(0), platform, cookie, ratio);
            }
            else {
                // Cached episode info for the same platform and cookie, when found, is serialized
                // and parsed into request headers for the probe. Without a cache entry the empty
                // string is parsed instead.
                final JSONObject info = this.activity.findCachedEpisodeInfo(platform, cookie);
                String infoJson = "";
                if (info != null) {
                    infoJson = info.toString();
                }
                final HashMap headers = this.activity.parseHeaders(infoJson);
                new Thread(new EpisodeUrlProbeTask(this, urls, headers, episode, platform, cookie, ratio), "episode-url-probe").start();
            }
        }
        catch (Exception ex) {
            ToastUtils.showToast(this.activity, "解析剧集失败", R.drawable.toast_err);
        }
    }
}
