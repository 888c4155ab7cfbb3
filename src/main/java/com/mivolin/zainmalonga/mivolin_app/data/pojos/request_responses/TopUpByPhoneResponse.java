package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

/**
 * This is a response body read by Gson, matched by field name: either a USSD code to dial or a
 * message to show.
 */
public class TopUpByPhoneResponse {
    public String getUssd() {
        return ussd;
    }
    public void setUssd(String ussd) {
        this.ussd = ussd;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    private String ussd;
    private String message;
}
