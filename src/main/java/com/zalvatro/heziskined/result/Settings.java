/*
 * Holds the status and counters that each answer carries; it has only getters.
 */
package com.zalvatro.heziskined.result;

/**
 * The settings object every server answer carries.
 */
public class Settings {

    /**
     * Defaults to false, so an answer without this field reads as a failure.
     */
    private boolean success;

    private long adscount;

    private long adscountforslider;

    private long updatecatch;

    /**
     * Null when the answer gives no message.
     */
    private String errormessage;

    public boolean getSuccess() {
        return success;
    }

    public long getAdscount() {
        return adscount;
    }

    public long getAdscountforslider() {
        return adscountforslider;
    }

    public long getUpdatecatch() {
        return updatecatch;
    }

    public String getErrormessage() {
        return errormessage;
    }
}
