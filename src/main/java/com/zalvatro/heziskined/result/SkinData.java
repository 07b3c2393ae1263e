package com.zalvatro.heziskined.result;

/**
 * A player found by name: the uuid its skin is fetched by.
 */
public class SkinData {

    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
