/*
 * Builds AppCompat alert dialogs from optional texts. buildDialogBuilder applies only the
 * non-empty parts, buildDialog creates the dialog from it, and buildWarningDialog fixes the title
 * to the warning string resource.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlara.m2acore.R;

public class M2AAlertDialogHelper {

    public static AlertDialog buildDialog(@NonNull Context context, @Nullable  String title, String message, @Nullable  String positiveString
        , @Nullable String negativeString, @Nullable DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = buildDialogBuilder(context, title,
                message, positiveString, negativeString, listener);


        return builder.create();
    }

    /**
     * A null or empty title or message is left unset. A button is added only when its text is
     * non-empty and a listener is given, so with a null listener the dialog has no buttons. One
     * listener serves both buttons and tells them apart by its which argument, BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public static AlertDialog.Builder buildDialogBuilder(@NonNull Context context, @Nullable String title,
                                                         @Nullable String message, @Nullable String positiveString,
                                                         @Nullable String negativeString, @Nullable DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = getBuilder(context);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (!TextUtils.isEmpty(positiveString) && listener != null)
            builder.setPositiveButton(positiveString, listener);
        if (!TextUtils.isEmpty(negativeString) && listener != null)
            builder.setNegativeButton(negativeString, listener);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);


        return builder;
    }


    @NonNull
    public static AlertDialog.Builder getBuilder(@NonNull Context context) {
        return new AlertDialog.Builder(context);
    }

    @NonNull
    public static AlertDialog.Builder getBuilder(@NonNull Context context, int style) {
        return new AlertDialog.Builder(context, style);
    }

    /**
     * The dialog is only created, not shown; the caller must call show().
     */
    public static AlertDialog buildWarningDialog(@NonNull Activity activity, String message, @Nullable String positiveString, @Nullable String negativeString, @Nullable DialogInterface.OnClickListener listener) {

        return buildDialog(activity, activity.getString(R.string.warning)
                , message, positiveString, negativeString, listener);
    }
}
