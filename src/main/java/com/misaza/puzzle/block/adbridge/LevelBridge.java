/*
 * Static helpers the Unity side calls to get level data: getLevelData reads stored level content
 * through LevelInfoLoader, isReplaceLevel checks a level number against the "level_replace"
 * schedule in the activity's config JSON, and isTestLevel inspects a saved version id. The two
 * request methods fetch level ranges or level config on a BackgroundTask. Every method except
 * isReplaceLevel gets its context from MyApplication.instance, so that instance has to exist
 * before they are called.
 */
package com.misaza.puzzle.block.adbridge;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.puzzle.block.MyApplication;
import com.misaza.puzzle.block.UnityPlayerActivity;

import app.util.PrefsUtils;

import model.LevelData;

import api.LevelInfoLoader;

import common.BackgroundTask;

import org.json.JSONObject;

public class LevelBridge {

    private static Context getContext() {
        return MyApplication.instance.getApplicationContext();
    }

    /**
     * When the loader finds no LevelData, an empty string is returned instead of null.
     */
    public static String getLevelData(int levelId) {
        LevelData data = new LevelInfoLoader(getContext()).loadLevel(String.valueOf(levelId));
        if (data  != null) {
            return data.getContent();
        }
        return "";
    }

    public static boolean isReplaceLevel(int level) {
        try {
            JSONObject allConfig = new JSONObject(UnityPlayerActivity.sPlayerActivity.mConfigString);
            JSONObject replaceObj = allConfig.optJSONObject("level_replace");
            if (replaceObj == null) return false;
            int enable = replaceObj.optInt("enable");
            int startLevel = replaceObj.optInt("start_level", 0);
            int interval = replaceObj.optInt("interval", 0);
            int remainder = replaceObj.optInt("remainder", 0);
            // Example with start_level 10, interval 5 and remainder 0: level 15 passes (15 % 5 ==
            // 0), level 12 fails (remainder 2), and level 5 fails because it is below 10.
            // Rejecting interval <= 0 also keeps the modulo from dividing by zero.
            if (enable <= 0 || interval <= 0 || level < startLevel || level % interval != remainder) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTestLevel() {
        String versionId = PrefsUtils.getString2(getContext(), "lvl_version_id");
        if (TextUtils.isEmpty(versionId)) {
            return false;
        }
        versionId = versionId.toLowerCase();
        // The check ignores case, so "T12" is lowercased to "t12" and counts as a test version.
        return versionId.contains("t");
    }

    public static String getLevelInfo(int levelId, int mode, int hardCount) {

        return "";
    }

    /**
     * The bounds go to the loader as decimal strings, and the LevelData it returns is not passed
     * back to the caller.
     */
    public static void requestLevelData(int begin, int end) {
        new BackgroundTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... params) {
                LevelInfoLoader loader = new LevelInfoLoader(getContext());
                return loader.requestLevels(String.valueOf(begin), String.valueOf(end));
            }
        }.execute();
    }

    public static void reqLevelCf() {
        // Reads the level saved under notif_cur_level, with 0 as the default. The block start
        // computed next maps 450 to 401 and 200 to 1. It maps 0 to 1, because Java truncates -1 /
        // 200 to 0.
        int currentLevel = MyApplication.instance.getPrefs().getInt("notif_cur_level", 0);
        // first level of the 200-level block containing the current level
        final int firstLevel = (currentLevel - 1)/200*200 + 1;
        new BackgroundTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... params) {
                LevelInfoLoader loader = new LevelInfoLoader(getContext());
                return loader.requestLevelConfig(String.valueOf(firstLevel));
            }

            @Override
            protected void onPostExecute(LevelData levelData) {
                super.onPostExecute(levelData);
            }
        }.execute();
    }
}
