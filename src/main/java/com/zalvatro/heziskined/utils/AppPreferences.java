/*
 * Persists boolean flags, counters and a User object in one private SharedPreferences file named
 * "Minecraft". Each setter calls openEditor to get a fresh editor in the shared editor field, puts
 * exactly one key and commits it synchronously, so the value is written before the setter returns.
 * Each getter reads straight from the preferences object and supplies its own default when the key
 * has never been written. The User is stored as a Gson JSON string and rebuilt on read.
 */
package com.zalvatro.heziskined.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvatro.heziskined.model.User;

public class AppPreferences {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor ;
    Gson gson = new Gson();


    /**
     * The preferences handle is fetched once here. Every instance opens the same file, so values
     * written through one instance are read by any other.
     */
    public AppPreferences(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("Minecraft", Context.MODE_PRIVATE);
    }

    /**
     * Reassigns the shared editor field on every call. Setters must call it before putting values
     * so they never reuse an editor that was already committed.
     */
    public void openEditor(){
        editor = preferences.edit();
    }

    public void setAdFreeVersion(boolean isAdFree){
        openEditor();
        editor.putBoolean("ISADFreeVersion", isAdFree);
        // commit writes synchronously and returns whether it succeeded; the result is ignored
        // here.
        editor.commit();
    }

    public boolean isAdFreeVersion(){
        return preferences.getBoolean("ISADFreeVersion", false);
    }

    public void setSkinFreeVersion(boolean isSkinFree){
        openEditor();
        editor.putBoolean("ISSkinFreeVersion", isSkinFree);
        editor.commit();
    }

    public boolean isSkinFreeVersion(){
        return preferences.getBoolean("ISSkinFreeVersion", false);
    }

    public void setUser(User user){
        openEditor();
        String json = gson.toJson(user);
        editor.putString("User", json);
        editor.commit();
    }

    /**
     * If no user was ever saved, or the stored JSON deserializes to null, a new default User is
     * returned instead, so this method never returns null.
     */
    public User getUser(){
        User user = new User();
        String json = preferences.getString("User", "");
        user = gson.fromJson(json, User.class);
        if (user == null){
            user = new User();
        }
        return user;
    }

    public void setRatingGiven(boolean isRatingGiven){
        openEditor();
        editor.putBoolean("IsRatingGiven", isRatingGiven);
        editor.commit();
    }

    public boolean isRatingGiven(){
        return preferences.getBoolean("IsRatingGiven", false);
    }

    public void setOpenCount(long count){
        openEditor();
        editor.putLong("OpenCount", count);
        editor.commit();
    }

    /**
     * Defaults to 1, not 0, when no count has been saved.
     */
    public long getOpenCount(){
        return preferences.getLong("OpenCount", 1);
    }

    public void setAdsCount(long count){
        openEditor();
        editor.putLong("AdsCount", count);
        editor.commit();
    }

    public long getAdsCount(){
        // Both ad counters default to 40 until a value is stored.
        return preferences.getLong("AdsCount", 40);
    }

    public void setAdsCountForSlider(long count){
        openEditor();
        editor.putLong("AdsCountForSlider", count);
        editor.commit();
    }

    public long getAdsCountForSlider(){
        return preferences.getLong("AdsCountForSlider", 40);
    }

    public void setFirstTimeHintEditor(boolean isFirstTimeHint){
        openEditor();
        editor.putBoolean("ISFirstTimeHintEditor", isFirstTimeHint);
        editor.commit();
    }

    /**
     * Both hint flags read true until they are explicitly set to false.
     */
    public boolean isFirstTimeHintEditor(){
        return preferences.getBoolean("ISFirstTimeHintEditor", true);
    }

    public void setFirstTimeHintPager(boolean isFirstTimeHint){
        openEditor();
        editor.putBoolean("ISFirstTimeHintPager", isFirstTimeHint);
        editor.commit();
    }

    public boolean isFirstTimeHintPager(){
        return preferences.getBoolean("ISFirstTimeHintPager", true);
    }

    public void setLastCount(long count){
        openEditor();
        editor.putLong("LastCount", count);
        editor.commit();
    }

    public long getLastCount(){
        return preferences.getLong("LastCount", 940);
    }

    public void setTotalSkins(long count){
        openEditor();
        editor.putLong("TotalSkins", count);
        editor.commit();
    }

    public long getTotalSkins(){
        return preferences.getLong("TotalSkins", 963);
    }

    public void setUpdateCatch(long count){
        openEditor();
        editor.putLong("UpdateCatch", count);
        editor.commit();
    }

    public long getUpdateCatch(){
        return preferences.getLong("UpdateCatch", 1);
    }

    public void setTokenVersionCode(int value){
        openEditor();
        editor.putInt("TokenVersionCode", value);
        editor.commit();
    }

    public int getTokenVersionCode(){
        return preferences.getInt("TokenVersionCode", 21);
    }
}
