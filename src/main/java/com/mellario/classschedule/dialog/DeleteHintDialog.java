/*
 * Wraps a MaterialDialog that shows the given message with Delete and Cancel buttons. Auto-dismiss
 * is off, so pressing Delete only calls the registered listener and the dialog stays up until the
 * caller calls dismiss. Cancel closes the dialog itself. The listener is read when Delete is
 * pressed, so it should be set before then.
 */
package com.mellario.classschedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.R;

/**
 * Confirms a deletion. The confirm button only calls the listener, which dismisses; cancel dismisses.
 */
public class DeleteHintDialog {

    private final MaterialDialog mDialog;
    private onSelectSrueButton mListener;

    public DeleteHintDialog(Context context, String message) {
        mDialog = new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.delete)
                .negativeText(android.R.string.cancel)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mListener.onClickSrueButton();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    public void setOnSelectSrueButtonListener(onSelectSrueButton listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public interface onSelectSrueButton {
        void onClickSrueButton();
    }
}
