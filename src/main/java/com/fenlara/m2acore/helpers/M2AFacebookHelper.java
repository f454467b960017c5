package com.fenlara.m2acore.helpers;

import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 *
 * <h1>Implement ur Facebook functionality here</h1>
 * Callback for the Facebook Login.
 *
 */
public class M2AFacebookHelper implements FacebookCallback<LoginResult> {




    /**
     * Has no effect when called. Login results reach the empty callbacks below.
     */
    public static void inizializeFacebook(Context

            context) {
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
