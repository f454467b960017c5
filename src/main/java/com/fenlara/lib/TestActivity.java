/*
 * Shows the test layout and opens the update alert dialog every time the activity starts.
 */
package com.fenlara.lib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlara.lib.dialogs.UpdateAlertDialog;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpdateAlertDialog.show(this);
    }
}
