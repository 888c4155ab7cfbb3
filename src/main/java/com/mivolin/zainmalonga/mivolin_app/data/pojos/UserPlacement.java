/*
 * Holds one placement with its code, date, owner, amount, daily interest and days left, and has no
 * logic: each of the eight fields has a plain getter and setter.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * A placement of the user, read by Gson and matched by field name. days_to_expiry above 0 means
 * the placement cannot be withdrawn yet.
 */
public class UserPlacement {
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getUser_phone() {
        return user_phone;
    }
    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
    public double getAmount() {
        return amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public double getDaily_interest_amount() {
        return daily_interest_amount;
    }
    public void setDaily_interest_amount(double daily_interest_amount) {
        this.daily_interest_amount = daily_interest_amount;
    }
    public int getDays_to_expiry() {
        return days_to_expiry;
    }
    public void setDays_to_expiry(int days_to_expiry) {
        this.days_to_expiry = days_to_expiry;
    }

    private long id;
    private String code;
    private String date;
    private String user_name;
    private String user_phone;
    private double amount;
    private double daily_interest_amount;
    /**
     * days_to_expiry is an int, so a fractional value in the JSON fails parsing. A missing key
     * leaves it at 0, just as amount and daily_interest_amount are left at 0.0.
     */
    private int days_to_expiry;
}
