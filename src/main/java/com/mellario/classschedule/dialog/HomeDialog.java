/*
 * The menu dialog has four entries: course tables, exams, settings and share. All four share one
 * click handler, which passes the tapped view's id to the listener and only then dismisses, so the
 * listener runs while the dialog is still showing.
 */
package com.mellario.classschedule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mellario.classschedule.R;

/**
 * The schedule's menu: course tables, exams, settings and share. It closes after a choice.
 */
public class HomeDialog extends Dialog implements View.OnClickListener {

    private OnclickListener mOnclickListener;

    public HomeDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_home);
        for (int id : new int[]{R.id.dialog_course, R.id.dialog_exam, R.id.dialog_set, R.id.dialog_share}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setmOnclickListener(OnclickListener listener) {
        mOnclickListener = listener;
    }

    @Override
    public void onClick(View v) {
        mOnclickListener.onItmeClick(this, v.getId());
        dismiss();
    }

    public interface OnclickListener {
        void onItmeClick(HomeDialog dialog, int viewId);
    }
}
