/*
 * Carries one pay code record parsed from a response body and has no logic: each of its five
 * fields has a plain getter and setter.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * A pay code waiting to be settled, read by Gson and matched by field name.
 */
public class CodePay {
    public String getPay_code() {
        return pay_code;
    }
    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getSeller_name() {
        return seller_name;
    }
    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }
    public double getAmount() {
        return amount;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public double getFee() {
        return fee;
    }
    public void setFee(double fee) {
        this.fee = fee;
    }

    private String pay_code;
    private String date;
    private String seller_name;
    /**
     * A key missing from the JSON leaves amount or fee at 0.
     */
    private double amount;
    private double fee;
}
