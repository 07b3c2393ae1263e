package com.zalvatro.heziskined.application;

import android.app.Application;
import android.graphics.Bitmap;

import com.zalvatro.heziskined.model.SkinVerification;

import java.util.ArrayList;

/**
 * Holds what the screens share while the app runs: the skin being worked on, whether the server
 * allows uploads without another verification, and the daily free and server skin lists.
 */
public class MyApplication extends Application {

    private Bitmap skin;

    private boolean upToDate;

    private ArrayList<SkinVerification> dailyFreeSkins = new ArrayList<>();

    private ArrayList<SkinVerification> serverSkins = new ArrayList<>();

    public Bitmap getSkin() {
        return skin;
    }

    public void setSkin(Bitmap skin) {
        this.skin = skin;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public ArrayList<SkinVerification> getDailyFreeSkins() {
        return dailyFreeSkins;
    }

    public void setDailyFreeSkins(ArrayList<SkinVerification> dailyFreeSkins) {
        this.dailyFreeSkins = dailyFreeSkins;
    }

    public ArrayList<SkinVerification> getServerSkins() {
        return serverSkins;
    }

    public void setServerSkins(ArrayList<SkinVerification> serverSkins) {
        this.serverSkins = serverSkins;
    }
}
