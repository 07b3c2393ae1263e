/*
 * Pairs the shared Settings with the day's DailyFreeSkin list. There are no setters, and both
 * fields stay null until something fills them.
 */
package com.zalvatro.heziskined.result;

import com.zalvatro.heziskined.model.DailyFreeSkin;

import java.util.List;

/**
 * The daily free skins answer.
 */
public class DailyFreeSkinResult {

    private Settings settings;

    private List<DailyFreeSkin> data;

    public Settings getSettings() {
        return settings;
    }

    public List<DailyFreeSkin> getData() {
        return data;
    }
}
