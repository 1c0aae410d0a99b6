/*
 * Describes one filter group as Gson reads it. addFilterGroup shows name as the header and lists
 * values with the first checked, and a clicked value is stored under key.
 */
package com.dravovo.yunvd.vod.domain;

import java.io.Serializable;
import java.util.List;

/** One filter group of a VodFilter: its label, the request parameter it sets and its values. */
public class VodFilterInfo implements Serializable {
    private String name;
    private String key;
    private List<String> values;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }
}
