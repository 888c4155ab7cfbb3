/*
 * Holds the signed-in user's id, contact details and currency code with no logic: each field has a
 * plain getter and setter.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * The signed-in user, read by Gson (field names are the JSON keys) and stored by
 * SharedPrefService.
 */
public class UserInfo {
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getCurrency_code() {
        return currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    /**
     * Private field names double as JSON keys; an absent id key leaves id at 0, and absent text
     * keys leave null.
     */
    private long id;
    private String name;
    private String phone;
    private String email;
    private String currency_code;
}
