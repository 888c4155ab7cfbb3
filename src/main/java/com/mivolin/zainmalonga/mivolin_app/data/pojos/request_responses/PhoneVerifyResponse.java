package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

/**
 * This is a response body read by Gson, matched by field name: the verified user's name and
 * phone, passed on to the OTP screen.
 */
public class PhoneVerifyResponse {
    public String getFull_name() {
        return full_name;
    }
    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String full_name;
    private String phone;
}
