/*
 * Shows a launch screen with a randomly picked image and a six-second countdown button, then opens
 * HomeActivity and closes itself. Three routes lead there: the timer finishing, a tap on the
 * countdown button, or a return from the web page that opens when the image is tapped. Each route
 * first checks the "first_use" preference and whether any course table is stored, and may set the
 * "isOne" flag. One shared timer is stopped through cancelCountDownTimer, which nulls it so that
 * repeated calls do nothing.
 */
package com.mellario.classschedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellario.classschedule.GlobalConfigure;
import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.SharedPreferencesUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import org.litepal.crud.DataSupport;

public class TuiASplashActivity extends Activity implements View.OnClickListener {

    //倒计时
    private CountDownTimer mTimer;
    private ImageView ivSplash;
    private FancyButton fbtCountDownTime;
    /**
     * Loaded once in initView; only its size is read, to tell whether any course table is stored
     * yet.
     */
    private List<CourseTable> courseTables;
    /**
     * Holds 0 to 4, drawn in initSplashImage to pick one of five images.
     */
    private int splashIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuia_splash);
        // initView must run first because it assigns ivSplash and fbtCountDownTime, which the
        // image loader and the timer's onTick use.
        initView();
        initSplashImage();
        initCountDownTimer();
    }

    public void initView() {
        GlobalConfigure.getInstance();
        courseTables = DataSupport.findAll(CourseTable.class, false);
        ivSplash = findViewById(R.id.iv_splash);
        fbtCountDownTime = findViewById(R.id.fbt_count_down_time);
        if (Locale.getDefault().getLanguage().equals("zh") || !"huawei".equalsIgnoreCase("xiaomi")) {
            ivSplash.setOnClickListener(this);
        }
        fbtCountDownTime.setOnClickListener(this);
    }


    private void initSplashImage() {
        if (Locale.getDefault().getLanguage().equals("zh") || !"huawei".equalsIgnoreCase("xiaomi")) {
            // nextInt(5) yields 0 to 4, which is one value for each case below.
            splashIndex = new Random().nextInt(5);
            switch (splashIndex) {
                case 0:
                    Glide.with(this).load(R.drawable.splash_a).into(ivSplash);
                    break;
                case 1:
                    Glide.with(this).load(R.drawable.splash_b).into(ivSplash);
                    break;
                case 2:
                    Glide.with(this).load(R.drawable.splash_c).into(ivSplash);
                    break;
                case 3:
                    Glide.with(this).load(R.drawable.splash_d).into(ivSplash);
                    break;
                case 4:
                    Glide.with(this).load(R.drawable.splash_e).into(ivSplash);
                    break;


            }
        } else {
            Glide.with(this).load(R.drawable.launch_image).into(ivSplash);
        }


    }

    private void initCountDownTimer() {
        // Counts down 6000 ms and ticks about once a second; onTick gets the remaining
        // milliseconds.
        mTimer = new CountDownTimer(6 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once finish() has been called, the label is no longer updated.
                if (!isFinishing()) {
                    // Integer division truncates, so 5990 ms remaining shows as 5 and 999 ms shows
                    // as 0.
                    int remainTime = (int) (millisUntilFinished / 1000);
                    fbtCountDownTime.setText(remainTime + " " + getResources().getString(R.string
                            .skip));
                }
            }

            @Override
            public void onFinish() {
                // Same first-use check as in jumpHomeActivity, so the two must be kept in step.
                if (!SharePreferenceUtil.getBoolean("first_use") && courseTables.size() == 0) {
                    SharedPreferencesUtils.put(TuiASplashActivity.this, "isOne", true);
                }
                startActivity(new Intent(TuiASplashActivity.this, HomeActivity.class));
                finish();
            }
        };
        mTimer.start();
    }

    //Listener of view
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash:
                TCAgent.onEvent(this, "欢迎界面-开屏广告");
                // Stopping the timer here keeps onFinish from opening HomeActivity while the web
                // page is open.
                cancelCountDownTimer();
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("webUrl", "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID");
                intent.putExtra("title", "领取福利");
                // Request code 1 is the value onActivityResult matches to go on to HomeActivity.
                startActivityForResult(intent, 1);
                break;
            case R.id.fbt_count_down_time:
                TCAgent.onEvent(this, "欢迎界面-倒计时按钮");
                jumpHomeActivity();

                break;
            default:
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code leads home, including a plain back press on the web page.
        if (requestCode == 1) {
            jumpHomeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the screen closes before the countdown ends, this stops onFinish from starting
        // HomeActivity later.
        cancelCountDownTimer();
    }

    //jump to HomeActivity
    public void jumpHomeActivity() {
        // Cancelling first keeps a pending onFinish from starting a second HomeActivity.
        cancelCountDownTimer();
        if (!SharePreferenceUtil.getBoolean("first_use") && courseTables.size() == 0) {
            SharedPreferencesUtils.put(this, "isOne", true);
        }

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    //cancel the countDownTimer
    public void cancelCountDownTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Nulling makes later calls from onClick, jumpHomeActivity or onDestroy do nothing.
            mTimer = null;
        }
    }


}
