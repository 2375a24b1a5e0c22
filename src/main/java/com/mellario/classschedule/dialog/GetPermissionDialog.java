/*
 * Shows a notice that notifications are blocked, with one button labelled by the settings menu
 * title. Auto-dismiss is off, so that button only calls the listener and the dialog stays up until
 * dismiss is called. There is no cancel or negative button.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;

/**
 * Says notifications are blocked; its Settings button calls the listener, which dismisses.
 */
public class GetPermissionDialog {

    private final MaterialDialog mDialog;
    private onSelectSettingButton mListener;

    public GetPermissionDialog(Context context) {
        mDialog = new MaterialDialog.Builder(context)
                .content(R.string.dialog_notification_blocked)
                .positiveText(R.string.menu_setting_title)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The listener is read when the button is pressed, so it must be set
                        // before then.
                        mListener.onClickSettingButton();
                    }
                })
                .build();
    }

    public void setOnSelectSettingButtonListener(onSelectSettingButton listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public interface onSelectSettingButton {
        void onClickSettingButton();
    }
}
