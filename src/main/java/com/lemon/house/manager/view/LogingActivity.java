/*
 * Splash screen that fades out the logo and then opens either the guide or the login screen. When
 * the animation ends, the version name stored under "first" in the GUIDE_ACTION preferences is
 * compared with the current version name. A mismatch opens GuideActivity with isshow true, a match
 * opens UserLoginActivity with from true, and the splash finishes in both cases. onCreate also
 * records the screen size in static fields, registers the activity with the application and turns
 * debug mode on.
 */
package com.lemon.house.manager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppConstants;
import com.lemon.house.manager.util.AppUtils;

/**
 * 启动界面
 */
public class LogingActivity extends BaseActivity {

    private Animation my_alpha_action;

    private ImageView loging;
    private void findViews() {
        loging=(ImageView)findViewById(R.id.login);
    }


    /**
     * 渐变
     */
    private void startMyAlphaAction() {
        my_alpha_action = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out);
        my_alpha_action.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only an exact match with the current version name skips the guide.
                if (!getSharedPreferences(AppConstants.GUIDE_ACTION,
                        Context.MODE_PRIVATE).getString("first", "")
                        .equals(AppUtils.getVersionName(LogingActivity.this))) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GuideActivity.class);
                    intent.putExtra("isshow", true);
                    startActivity(intent);
                    LogingActivity.this.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UserLoginActivity.class);
                    intent.putExtra("from",true);
                    startActivity(intent);
                    LogingActivity.this.finish();
                }
            }
        });
        loging.startAnimation(my_alpha_action);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loging);
        findViews();
        startMyAlphaAction();
        // The size is stored while the animation is still running, before onAnimationEnd can start
        // the next screen.
        KyptApplication.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        KyptApplication.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        KyptApplication.getInstance().addActivity(this);
        KyptApplication.debugMode=true;
    }
}
