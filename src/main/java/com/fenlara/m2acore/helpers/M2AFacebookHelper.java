package com.fenlara.m2acore.helpers;

import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

/**
 *
 * <h1>Implement ur Facebook functionality here</h1>
 * Callback for the Facebook Login.
 *
 */
public class M2AFacebookHelper implements FacebookCallback<LoginResult> {




    /**
     * Initialises the Facebook SDK (application id from the manifest meta-data) unless its init
     * provider already did. Login results reach the empty callbacks below.
     */
    public static void inizializeFacebook(Context

            context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }


    @Override
    public void onSuccess(LoginResult loginResult) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }
}
