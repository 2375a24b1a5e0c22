/*
 * A themed dialog with OK and cancel buttons that share one click handler. It passes this dialog
 * and the pressed view's id to the listener, which tells the buttons apart by id and closes the
 * dialog itself.
 */
package com.mellario.classschedule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mellario.classschedule.R;

/**
 * Asks whether to delete a course table; the listener gets the button id and dismisses.
 */
public class EditTipeDialog extends Dialog implements View.OnClickListener {

    private OnclickListener mOnclickListener;

    public EditTipeDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_edit_tipe);
        findViewById(R.id.edit_tipe_dialog_ok).setOnClickListener(this);
        findViewById(R.id.edit_tipe_dialog_cancel).setOnClickListener(this);
    }

    public void setmOnclickListener(OnclickListener listener) {
        mOnclickListener = listener;
    }

    @Override
    public void onClick(View v) {
        mOnclickListener.onItmeClick(this, v.getId());
    }

    public interface OnclickListener {
        void onItmeClick(EditTipeDialog dialog, int viewId);
    }
}
