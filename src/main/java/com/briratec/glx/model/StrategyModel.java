package com.briratec.glx.model;

import java.io.Serializable;

/**
 * One news item of the 活动, 攻略 and 资讯 lists and of the article search. Times are unix seconds
 * as text; start_time and end_time are empty for items that are not timed events.
 */
public class StrategyModel implements Serializable {

    private String id;
    private String title;
    private String detail_url;
    private String create_time;
    private String start_time;
    private String end_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
