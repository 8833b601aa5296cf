/*
 * Gives activities two shared helpers: debug logging under the "appdebug" tag and short toasts
 * shown with the application context.
 */
package com.quanonia.baomoingaynay.base;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    public void showLog(String message) {
        Log.d("appdebug", message);
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
