package com.zalvatro.heziskined.result;

import com.zalvatro.heziskined.model.User;

import java.util.List;

/**
 * The sign-in answer: the settings and the device's user.
 */
public class SignInResult {

    private Settings settings;

    private List<User> data;

    public Settings getSettings() {
        return settings;
    }

    public List<User> getData() {
        return data;
    }
}
