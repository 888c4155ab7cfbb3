/*
 * Quotation for a transfer to a phone number: sender amount, fees and currency, the receiver's
 * name, phone, amount and currency, and a total as sent by the server.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

public class SendToPhoneQuotationResponse {

    /**
     * Each accessor only reads or writes its field. No value is derived or checked, so a negative
     * or zero amount passes through unchanged.
     */
    public double getSender_amount() {
        return sender_amount;
    }
    public void setSender_amount(double sender_amount) {
        this.sender_amount = sender_amount;
    }
    public String getSender_currency() {
        return sender_currency;
    }
    public void setSender_currency(String sender_currency) {
        this.sender_currency = sender_currency;
    }
    public double getSender_fees() {
        return sender_fees;
    }
    public void setSender_fees(double sender_fees) {
        this.sender_fees = sender_fees;
    }
    public String getReceiver_name() {
        return receiver_name;
    }
    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }
    public String getReceiver_phone() {
        return receiver_phone;
    }
    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }
    public double getReceiver_amount() {
        return receiver_amount;
    }
    public void setReceiver_amount(double receiver_amount) {
        this.receiver_amount = receiver_amount;
    }
    public String getReceiver_currency() {
        return receiver_currency;
    }
    public void setReceiver_currency(String receiver_currency) {
        this.receiver_currency = receiver_currency;
    }
    public double getTotal_amount() {
        return total_amount;
    }
    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    /**
     * These names are the JSON keys. This class has the same shape as
     * SendToMivoLinQuotationResponse, but the two are separate, so a change to one does not reach
     * the other.
     */
    private double sender_amount;
    private String sender_currency;
    private double sender_fees;
    /**
     * Null when the server leaves this key out, for example when no name is known for the number.
     */
    private String receiver_name;
    private String receiver_phone;
    /**
     * Reads as 0.0 when the key is missing, which cannot be told apart from a real zero amount.
     */
    private double receiver_amount;
    private String receiver_currency;
    /**
     * Stored as sent. The class never checks it against the sender amount and fees.
     */
    private double total_amount;
}
