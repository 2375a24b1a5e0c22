/*
 * Stand-in for the ad SDK's base screen (ads are not rebuilt): an AppCompatActivity that asks its
 * subclass for the ad slots and shows no ad in them.
 */
package com.lafonapps.common;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract ViewGroup getBannerView();

    public abstract ViewGroup getFloatView();

    public abstract ViewGroup getNativeLView();

    public abstract ViewGroup getNativeMView();

    public abstract ViewGroup getNativeSView();

    public abstract ViewGroup getVedioView();

    public abstract ViewGroup getInterstitalView();

    public abstract String[] getAdType();

    public void showBannerAd() {
    }

    public void showNativeLAd() {
    }

    public void onAdClick(int adType) {
    }
}
