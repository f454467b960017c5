/*
 * Report tab settings read from JSON: a "default" flag kept as a string and an "email" value. The
 * nested Builder passes this class to the generic TabStyleBean builder, so results come back typed
 * as ReportStyleBean.
 */
package com.fenlara.lib.data;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.m2acore.helpers.M2ALog;

public class ReportStyleBean extends TabStyleBean {

    @SerializedName("default")
    public String isDefault = "true";

    @SerializedName("email")
    public String email;

    public boolean isDefaultCase() {
        // parseBoolean is true only for "true" in any letter case. For example, "TRUE" gives true,
        // while "yes" or null give false.
        boolean res;
        try { res = Boolean.parseBoolean(isDefault); } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
            res = true;
        }
        return res;
    }

    public static class Builder extends TabStyleBean.Builder {

        public ReportStyleBean buildFromExtraOption(@NonNull String json) throws JsonSyntaxException {
            return buildFromExtraOption(ReportStyleBean.class, json);
        }

        public ReportStyleBean buildFromIntent (@NonNull Intent intent) throws JsonSyntaxException {
            return buildFromIntent(ReportStyleBean.class, intent);
        }

    }

    private static final String TAG = ReportStyleBean.class.getName();

}
