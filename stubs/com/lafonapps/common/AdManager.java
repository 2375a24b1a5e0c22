/* Stand-in for the ad SDK's manager (ads are not rebuilt): it shows no ad and says the ad failed to load. */
package com.lafonapps.common;

import android.app.Activity;
import android.view.ViewGroup;

import com.lafonapps.adadapter.AdListener;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void showAd(String adName, Activity activity, ViewGroup container, int type, AdListener listener) {
        listener.onLoadFailed(type);
    }
}
