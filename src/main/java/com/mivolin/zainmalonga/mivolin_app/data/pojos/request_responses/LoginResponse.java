/*
 * Login response with the app name, PIN code, access token and user info. Gson reads each from the
 * JSON key of the same name.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;

public class LoginResponse {

    public String getApp_name() {
        return app_name;
    }
    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
    public String getPin_code() {
        return pin_code;
    }
    public void setPin_code(String pin_code) {
        this.pin_code = pin_code;
    }
    public String getAccess_token() {
        return access_token;
    }
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
    public UserInfo getUser_info() {
        return user_info;
    }
    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    private String app_name;
    private String pin_code;
    private String access_token;
    /**
     * A missing key leaves this null, so callers must check it before reading the user id.
     */
    private UserInfo user_info;
}
