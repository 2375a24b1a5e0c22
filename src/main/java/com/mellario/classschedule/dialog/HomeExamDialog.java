/*
 * Shows an exam's name, place and time, or a new-exam prompt, with cancel and OK buttons. OK
 * launches AddExamActivity through HomeCourseDialog.ResultFragment, so the context must be a
 * FragmentActivity, and the exam is attached only when there is one. An OK result gives the
 * listener the returned exam and a flag saying whether it is new, and that flag depends only on
 * whether this dialog was opened without an exam.
 */
package com.mellario.classschedule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.activity.AddExamActivity;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.bean.Time;

import java.util.Locale;

/**
 * An exam of the schedule (null for a new one). OK opens AddExamActivity; a saved result goes to
 * the listener and closes this dialog.
 */
public class HomeExamDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final Exam mExam;
    private OnclickListener mOnclickListener;

    public HomeExamDialog(Context context, int style, Exam exam) {
        super(context, style);
        mContext = context;
        mExam = exam;
        setContentView(R.layout.dialog_home_detail);
        String details;
        if (exam == null) {
            details = context.getString(R.string.dialog_new_exam);
        } else {
            StringBuilder sb = new StringBuilder(exam.getName());
            if (!TextUtils.isEmpty(exam.getPlace())) {
                sb.append('\n').append(exam.getPlace());
            }
            Time t = exam.getTime();
            if (t != null) {
                // The month prints as stored, 1 to 12, and the hour and minute are zero-padded:
                // month 3, day 2, 9:05 prints as y-3-2 09:05, where y is the year.
                sb.append('\n').append(String.format(Locale.getDefault(), "%d-%d-%d %02d:%02d",
                        t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute()));
            }
            details = sb.toString();
        }
        ((TextView) findViewById(R.id.dialog_detail_title)).setText(R.string.add_exam);
        ((TextView) findViewById(R.id.dialog_detail_text)).setText(details);
        findViewById(R.id.dialog_course_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_course_ok).setOnClickListener(this);
    }

    public void setmOnclickListener(OnclickListener listener) {
        mOnclickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_course_cancel) {
            // Cancel is only forwarded; closing the dialog is left to the listener.
            mOnclickListener.onItmeClick(this, R.id.dialog_course_cancel);
            return;
        }
        Intent intent = new Intent(mContext, AddExamActivity.class);
        if (mExam != null) {
            intent.putExtra("EXAM_DATA", mExam);
        }
        HomeCourseDialog.ResultFragment.start(mContext, intent, new HomeCourseDialog.ResultFragment.Callback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    // isNewExam comes from this dialog's own input, not from the result: it is
                    // true exactly when mExam was null.
                    mOnclickListener.onItmeOkClick(HomeExamDialog.this,
                            data.getParcelableExtra(AddExamActivity.NEW_EXAM_DATA), mExam == null);
                    // The caller does not dismiss after a result, so this dialog closes itself.
                    dismiss();
                }
            }
        });
    }

    public interface OnclickListener {
        void onItmeClick(HomeExamDialog dialog, int viewId);

        void onItmeOkClick(HomeExamDialog dialog, Exam exam, boolean isNewExam);
    }
}
