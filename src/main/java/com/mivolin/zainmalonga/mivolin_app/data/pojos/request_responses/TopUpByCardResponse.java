package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

/**
 * This is a response body read by Gson, matched by field name: the payment page to open.
 */
public class TopUpByCardResponse {
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    private String url;
}
