package com.mivolin.zainmalonga.mivolin_app.data.pojos;

/**
 * A currency the user can pick, read by Gson and matched by field name.
 */
public class Currency {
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

    private long id;
    private String name;
}
