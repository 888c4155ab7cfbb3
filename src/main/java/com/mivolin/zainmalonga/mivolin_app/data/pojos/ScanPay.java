/*
 * Holds one ScanPAY code with its parties, amounts and currency, and has no logic beyond a getter
 * and setter per field. The two constants are the only type values the class itself names.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * A ScanPAY code, read by Gson and matched by field name. type holds TYPE_SCAN_TO_PAY or
 * TYPE_SCAN_TO_RECEIVE (compared ignoring case). The buyer or seller fields stay empty until the
 * other party has settled the code.
 */
public class ScanPay {
    /**
     * Lower-case forms of the two type values. setType does not check its argument, so a type
     * matching neither is kept as it came.
     */
    public static final String TYPE_SCAN_TO_PAY = "scan_to_pay";
    public static final String TYPE_SCAN_TO_RECEIVE = "scan_to_receive";

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getPay_code() {
        return pay_code;
    }
    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }
    public String getPay_uuid() {
        return pay_uuid;
    }
    public void setPay_uuid(String pay_uuid) {
        this.pay_uuid = pay_uuid;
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
    public String getCurrency_code() {
        return currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
    public String getBuyer_name() {
        return buyer_name;
    }
    public void setBuyer_name(String buyer_name) {
        this.buyer_name = buyer_name;
    }
    public String getBuyer_phone() {
        return buyer_phone;
    }
    public void setBuyer_phone(String buyer_phone) {
        this.buyer_phone = buyer_phone;
    }
    public String getSeller_name() {
        return seller_name;
    }
    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }
    public String getSeller_phone() {
        return seller_phone;
    }
    public void setSeller_phone(String seller_phone) {
        this.seller_phone = seller_phone;
    }

    private String type;
    private String pay_code;
    private String pay_uuid;
    /**
     * amount and fee are kept apart, and a missing key leaves either at 0.
     */
    private double amount;
    private double fee;
    private String currency_code;
    /**
     * A party's fields stay null when their keys are absent from the JSON, or hold whatever empty
     * value the server sends.
     */
    private String buyer_name;
    private String buyer_phone;
    private String seller_name;
    private String seller_phone;
}
