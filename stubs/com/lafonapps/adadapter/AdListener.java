/* Stand-in for the ad SDK's listener (ads are not rebuilt): the callbacks the app implements. */
package com.lafonapps.adadapter;

public interface AdListener {
    void onTimeOut(int type);

    void onLoaded(int type);

    void onLoadFailed(int type);

    void onCloseClick(int type);

    void onDismiss(int type);

    void onAdClick(int type);

    void onAdExposure(int type);
}
