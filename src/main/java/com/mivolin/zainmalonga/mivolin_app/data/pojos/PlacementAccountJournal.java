/*
 * Carries one journal line of a placement account and has no logic: each of its five fields has a
 * plain getter and setter. It shares no base type with AccountJournal, so a change to one is not
 * carried to the other.
 */
package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * One placement account journal entry, read by Gson and matched by field name. Same shape as
 * AccountJournal, kept separate.
 */
public class PlacementAccountJournal {
    public double getCredit() {
        return credit;
    }
    public void setCredit(double credit) {
        this.credit = credit;
    }
    public double getDebit() {
        return debit;
    }
    public void setDebit(double debit) {
        this.debit = debit;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getType_name() {
        return type_name;
    }
    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
    public String getNarration() {
        return narration;
    }
    public void setNarration(String narration) {
        this.narration = narration;
    }

    /**
     * An absent credit or debit key leaves that field at 0.
     */
    private double credit;
    private double debit;
    private String date;
    private String type_name;
    private String narration;
}
