/*
 * Placement dashboard data: currency, placement and dividend balances, and a list of placements,
 * each filled by Gson from the matching JSON key.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserPlacement;

import java.util.ArrayList;
import java.util.List;

public class PlacementDashboardPageDataResponse {

    /**
     * With a no-argument constructor present, Gson calls it, so the field initializer below runs
     * before the JSON is applied.
     */
    public PlacementDashboardPageDataResponse() {
    }

    /**
     * Leaves placement_list as its initial empty list.
     */
    public PlacementDashboardPageDataResponse(String currency_code, double placement_balance, double dividend_balance) {
        this.currency_code = currency_code;
        this.placement_balance = placement_balance;
        this.dividend_balance = dividend_balance;
    }

    public String getCurrency_code() {
        return currency_code;
    }
    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }
    public double getPlacement_balance() {
        return placement_balance;
    }
    public void setPlacement_balance(double placement_balance) {
        this.placement_balance = placement_balance;
    }
    public double getDividend_balance() {
        return dividend_balance;
    }
    public void setDividend_balance(double dividend_balance) {
        this.dividend_balance = dividend_balance;
    }
    public List<UserPlacement> getPlacement_list() {
        return placement_list;
    }
    public void setPlacement_list(List<UserPlacement> placement_list) {
        this.placement_list = placement_list;
    }

    private String currency_code;
    private double placement_balance;
    private double dividend_balance;
    /**
     * Starts empty, so a response without this key still gives an empty list. An explicit JSON
     * null still sets it to null. Unlike the other fields, it is package-private.
     */
    List<UserPlacement> placement_list = new ArrayList<>();
}
