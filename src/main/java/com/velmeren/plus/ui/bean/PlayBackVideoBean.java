/*
 * Holds one recorded stream entry from a list of records: an md_type string, an integer
 * media_type, and the recordpath used to play it, each exposed through a plain getter and setter.
 */
package com.velmeren.plus.ui.bean;

public class PlayBackVideoBean {

    /**
     * 记录文件流信息
     * [{
     * "md_type": "6",//类型
     * "media_type": 1,//类型
     * "recordpath": 播放路径
     * }]
     */
    private String md_type;
    private int media_type;
    private String recordpath;

    public String getMd_type() {
        return md_type;
    }

    public void setMd_type(String md_type) {
        this.md_type = md_type;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public String getRecordpath() {
        return recordpath;
    }

    public void setRecordpath(String recordpath) {
        this.recordpath = recordpath;
    }
}
