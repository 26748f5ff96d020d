/*
 * Plain holder for four string values of a network reply, filled through setters and read through
 * getters; FloatService stores adv_url and bbs_url in preferences and uses head_message and
 * head_url as a notification's title and link.
 */
package com.selritra.bean;

public class Result {
    private String bbs_url;
    private String adv_url;
    private String head_message;
    private String head_url;

    public String getBbs_url() {
        return bbs_url;
    }

    public void setBbs_url(String bbs_url) {
        this.bbs_url = bbs_url;
    }

    public String getAdv_url() {
        return adv_url;
    }

    public void setAdv_url(String adv_url) {
        this.adv_url = adv_url;
    }




    public String getHead_message() {
        return head_message;
    }

    public void setHead_message(String head_message) {
        this.head_message = head_message;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }
}
