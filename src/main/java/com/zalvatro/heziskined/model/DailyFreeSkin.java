package com.zalvatro.heziskined.model;

/**
 * A skin the server gives away today.
 */
public class DailyFreeSkin {

    private long id;

    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
