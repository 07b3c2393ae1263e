package com.zalvatro.heziskined.result;

import com.zalvatro.heziskined.model.SkinVerification;

import java.util.List;

/**
 * The verification answer: the settings and the server's skins, newest first.
 */
public class VerificationResult {

    private Settings settings;

    private List<SkinVerification> data;

    public Settings getSettings() {
        return settings;
    }

    public List<SkinVerification> getData() {
        return data;
    }
}
