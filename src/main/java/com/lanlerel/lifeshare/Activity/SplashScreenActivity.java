/*
 * Launch screen that waits three seconds, then opens the login screen when no user id is stored,
 * or the dashboard otherwise.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

public class SplashScreenActivity extends Activity {
    /**
     * Delay in milliseconds before routing.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        doDefaults();
        // Runs right away, apart from the delayed routing.
        CommonUtils.generateFacebookHashKey(this);
    }

    private void doDefaults() {
        setUpSplashActivity();
    }

    private void setUpSplashActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("userid","value"+StorageUtils.getInstance(SplashScreenActivity.this).getUserId());
                // The stored id is read when the timer fires, not at create; TextUtils.isEmpty
                // treats null and "" alike as no session.
                if (TextUtils.isEmpty(StorageUtils.getInstance(SplashScreenActivity.this).getUserId())) {
                    CommonUtils.startNewActivity(SplashScreenActivity.this, LoginActivity.class, true);
                } else {
                    CommonUtils.startNewActivity(SplashScreenActivity.this, DashboardActivity.class, true);
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Clearing pending callbacks stops the delayed navigation if the screen is destroyed
        // before the three seconds pass.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
