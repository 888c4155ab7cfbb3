/*
 * Sync response holding the app name and the user info. Gson fills both fields by their JSON key
 * names. Missing keys stay null.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;

public class AppDataSyncResponse {
    public String getApp_name() {
        return app_name;
    }
    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
    public UserInfo getUser_info() {
        return user_info;
    }
    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    private String app_name;
    private UserInfo user_info;
}
