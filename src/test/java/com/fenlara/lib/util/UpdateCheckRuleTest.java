/*
 * Checks UpdateCheckTask's decision by passing summary JSON straight to onPostExecute, without any
 * fetch. An anonymous subclass records which callback fired. The android.latestBuild value is
 * compared with the installed versionCode: one above it is an update, while equal, lower or
 * missing is none.
 */
package com.fenlara.lib.util;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The update rule: only a latest build above the installed versionCode is an update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckRuleTest {

    @Test
    public void onlyAHigherBuildIsAnUpdate() throws Exception {
        int installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;

        assertEquals("update", check("{\"android\":{\"latestBuild\":" + (installed + 1) + "}}"));
        assertEquals("none", check("{\"android\":{\"latestBuild\":" + installed + "}}"));
        assertEquals("none", check("{\"android\":{\"latestBuild\":" + (installed - 1) + "}}"));
        // an unreachable summary gives an empty object
        assertEquals("none", check("{}"));
    }

    /**
     * The one-element array lets the anonymous subclass write its result; it stays null if neither
     * callback runs.
     */
    private static String check(String summary) throws Exception {
        String[] outcome = {null};
        UpdateCheckTask<Context> task = new UpdateCheckTask<Context>(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onNoUpdate() {
                outcome[0] = "none";
            }

            @Override
            protected void onUpdate() {
                outcome[0] = "update";
            }
        };
        task.onPostExecute(new JSONObject(summary));
        return outcome[0];
    }
}
