/*
 * Gives every subclass one toolbar layout and one content area. onCreate inflates activity_base,
 * looks up the container and the toolbar views, and makes the back arrow finish the activity. The
 * fields stay null until onCreate has run, so content added to container and any call to the
 * setters below must come after super.onCreate.
 */
package com.lanlerel.lifeshare.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerel.lifeshare.R;

/**
 * Base of the app's screens: a toolbar (title, back arrow, notification icon)
 * and a container into which each screen inflates its own content.
 */
public class BaseActivity extends AppCompatActivity {

    public FrameLayout container;
    private TextView tvTitle;
    private ImageView imgBack, imgNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        container = (FrameLayout) findViewById(R.id.baseContainer);
        tvTitle = (TextView) findViewById(R.id.tvBaseTitle);
        imgBack = (ImageView) findViewById(R.id.imgBaseBack);
        imgNotification = (ImageView) findViewById(R.id.imgBaseNotification);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    public void showBackArrow(boolean show) {
        imgBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is inverted: true hides the icon and false shows it, while in showBackArrow true
     * shows.
     */
    public void hideNotificationBar(boolean hide) {
        imgNotification.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
