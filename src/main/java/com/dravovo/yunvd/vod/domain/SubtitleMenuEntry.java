/*
 * Public-field subtitle menu item; kind defaults to 0, which equals KIND_NONE, while streamIndex
 * and subtitleOrdinal start at -1 until set.
 */
package com.dravovo.yunvd.vod.domain;

/** 字幕菜单中一项：无字幕 / 内置 / 外挂 URL。 */
public class SubtitleMenuEntry {
    public static final int KIND_NONE = 0;
    public static final int KIND_EXTERNAL = 1;
    public static final int KIND_EMBEDDED = 2;

    public int kind;
    public String title;
    public String badge;
    public String externalUrl;
    /** -1 表示非内置字幕 */
    public int streamIndex = -1;
    /**
     * 在字幕流中的序号（0 起）。
     * -1 表示无法对齐。
     */
    public int subtitleOrdinal = -1;
}
