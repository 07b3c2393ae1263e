package com.zalvatro.heziskined.model;

/**
 * The account the server gives this device at sign-in; an empty id means not signed in yet.
 */
public class User {

    private String id = "";

    public String getId() {
        return id == null ? "" : id;
    }
}
