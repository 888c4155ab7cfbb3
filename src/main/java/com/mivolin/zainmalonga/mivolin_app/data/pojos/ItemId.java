package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * A list item known only by its id (AdapterItemId).
 */
public class ItemId {
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    private int id;
}
