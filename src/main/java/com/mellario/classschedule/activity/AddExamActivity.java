/*
 * Lets the user create or edit one exam (name, place text, colour swatch, date and time) and hands
 * it back to the calling activity. initData takes an Exam from the EXAM_DATA extra or builds a new
 * one stamped with the current time. setupView then fills the inputs and builds the colour row
 * from that state. The date dialog chains into the time dialog, and only the time dialog's confirm
 * writes the formatted text onto the date button. On Done, sendResultToExamActivity checks the
 * name and that text, copies the inputs into mExam and returns it under NEW_EXAM_DATA with
 * RESULT_OK; the screen also hides the keyboard on taps outside the focused field and supplies ad
 * containers to BaseActivity.
 */
package com.mellario.classschedule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.adadapter.AdListener;
import com.lafonapps.common.AdManager;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.CommonConfig;
import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.bean.Time;
import com.mellario.classschedule.dialog.MyDatePickerDialog;
import com.mellario.classschedule.dialog.MyTimePickerDialog;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.TimeUtil;
import com.mellario.classschedule.util.ViewSizeUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.Locale;

public class AddExamActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddExamActivity";

    /**
     * Date and time being edited; the picker callbacks write into it, and it is stored on mExam on
     * Done. It stays null when an incoming exam has no time, and then the pickers change nothing
     * and the button text stays empty.
     */
    private Time mTime;
    private Button mChooseDateButton;
    private Exam mExam;
    private EditText mNameEditText;
    private EditText mCommentEditText;
    /**
     * Currently highlighted swatch, or null before any swatch is chosen; its tag holds the swatch
     * index.
     */
    private ImageButton mSelectedImageButton;
    private LinearLayout bannerAdContainer;
    private LinearLayout kaoshiFloatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam);
        // initData must run before setupView, because setupView and initColorPicker read mExam and
        // its time.
        initData();
        setupView();
        showNativeLAd();
        if ("xiaomi".equalsIgnoreCase("googlePlay")) {
            AdManager.getInstance().showAd(CommonConfig.sharedCommonConfig.bannerAdName, this, getBannerView(), 1, new AdListener() {
                @Override
                public void onTimeOut(int i) {
                    Log.d(TAG, "onTimeOut: banner");
                }

                @Override
                public void onLoaded(int i) {
                    Log.d(TAG, "onLoaded: banner");
                }

                @Override
                public void onLoadFailed(int i) {
                    Log.d(TAG, "onLoadFailed: banner");
                }

                @Override
                public void onCloseClick(int i) {
                    Log.d(TAG, "onCloseClick: banner");
                }

                @Override
                public void onDismiss(int i) {
                    Log.d(TAG, "onDismiss: banner");
                }

                @Override
                public void onAdClick(int i) {
                    Log.d(TAG, "onAdClick: banner");
                }

                @Override
                public void onAdExposure(int i) {
                    Log.d(TAG, "onAdExposure: banner");
                }

            });
        } else {
            showBannerAd();
        }
    }

    @Override
    public ViewGroup getBannerView() {
        // Looked up on the first request and cached for later calls.
        if (bannerAdContainer == null)
            bannerAdContainer = findViewById(R.id.add_course_top_banner_view_container);
        return bannerAdContainer;
    }

    @Override
    public ViewGroup getFloatView() {
        // This screen gives no container for the float, medium, small, video or interstitial
        // slots.
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        if (kaoshiFloatView == null)
            kaoshiFloatView = findViewById(R.id.kaoshiFloatView);
        return kaoshiFloatView;
    }

    @Override
    public ViewGroup getNativeMView() {
        return null;
    }

    @Override
    public ViewGroup getNativeSView() {
        return null;
    }

    @Override
    public ViewGroup getVedioView() {
        return null;
    }

    @Override
    public ViewGroup getInterstitalView() {
        return null;
    }

    @Override
    public String[] getAdType() {
        // No ad types are requested here.
        return new String[0];
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // An incoming exam is edited as received; otherwise a new one is created with the current
        // time as its default.
        Exam exam = getIntent().getParcelableExtra("EXAM_DATA");
        if (exam != null) {
            mExam = exam;
            // If the incoming exam carries no time, mTime is left null.
            if (mExam.getTime() != null) {
                mTime = mExam.getTime();
            }
        } else {
            mExam = new Exam();
            mTime = Time.getCurrentTime();
            mExam.setTime(mTime);
        }
    }

    private void setupView() {

        initColorPicker();

        TextView textView = findViewById(R.id.add_exam_title);
        textView.setText(getResources().getString(R.string.add_exam));

        ImageButton mBackButton = findViewById(R.id.classes_back_image_button);
        mBackButton.setOnClickListener(this);

        TextView mDone = findViewById(R.id.toolbar_done_text_view);
        mDone.setOnClickListener(this);

        mChooseDateButton = findViewById(R.id.add_exam_chosse_time_button);
        mChooseDateButton.setOnClickListener(this);
        // Shows the starting time text; for an exam without a time this is empty, which later
        // blocks Done.
        mChooseDateButton.setText(getDateAndTimeString(mExam.getTime()));

        mNameEditText = findViewById(R.id.add_exam_name_eidt_view);
        // A null or empty name or place leaves the field untouched.
        if (!TextUtils.isEmpty(mExam.getName())) {
            mNameEditText.setText(mExam.getName());
        }

        mCommentEditText = findViewById(R.id.add_exam_comment_edit_view);
        if (!TextUtils.isEmpty(mExam.getPlace())) {
            mCommentEditText.setText(mExam.getPlace());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back, done and date buttons; swatch clicks have their own listeners from
        // initColorPicker.
        switch (v.getId()) {
            case R.id.classes_back_image_button:
                finish();
                setResult(RESULT_CANCELED);
                break;
            case R.id.toolbar_done_text_view:
                sendResultToExamActivity();
                break;
            case R.id.add_exam_chosse_time_button:
                showDatePickerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示日期选择对话框
     */
    private void showDatePickerDialog() {
        // Confirming the date copies year, month and day into mTime and then opens the time
        // dialog; the neutral button skips straight to the time dialog and leaves the date
        // unchanged.
        new MyDatePickerDialog(this, mTime).OnPositive(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (mTime != null) {
                    mTime.setYear(year);
                    mTime.setMonth(monthOfYear);
                    mTime.setDay(dayOfMonth);

                    showTimePickerDialog();
                }
            }
        }).OnNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showTimePickerDialog();
            }
        }).show();
    }

    /**
     * 显示时间选择对话框
     */
    private void showTimePickerDialog() {
        // Only this confirm callback refreshes the button text, so a date confirmed without a
        // following time confirm is held in mTime but not yet shown.
        new MyTimePickerDialog(this, mTime).onPositive(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mTime != null) {
                    mTime.setHour(hourOfDay);
                    mTime.setMinute(minute);
                }
                Log.d(TAG, "onTimeChanged: " + hourOfDay + " minute:" + minute);

                mChooseDateButton.setText(getDateAndTimeString(mTime));
            }
        }).show();
    }

    /**
     * 格式化日期、星期和时间
     */
    public String getDateAndTimeString(Time time) {
        // Builds "year-month-day weekday HH:mm"; the date parts are not padded while hour and
        // minute are, so hour 9 and minute 5 give 09:05. A null time gives an empty string.
        String result;
        if (time == null) {
            result = "";
        } else {
            String date = time.getYear() + "-" + time.getMonth() + "-" + time.getDay() + " ";
            // TimeUtil.getWeek receives the date text with its trailing space, and its result is
            // followed by another space.
            String week = TimeUtil.getWeek(date) + " ";

            String clock = String.format(Locale.getDefault(), "%02d:%02d", time.getHour(), time.getMinute());
            result = date + week + clock;
        }
        return result;
    }

    /**
     * 发送结果到考试界面
     */
    private void sendResultToExamActivity() {
        // Checks run in order: empty name first, then empty date text. Each failure shows a
        // one-button dialog and keeps the screen open. The place text may be empty.
        String name = mNameEditText.getText().toString();
        String comment = mCommentEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            new MaterialDialog.Builder(this)
                    .content(getString(R.string.exam_name_cannot_be_null))
                    .positiveText(getResources().getString(android.R.string.ok))
                    .show();
        } else if (TextUtils.isEmpty(mChooseDateButton.getText())) {
            // The button text is empty only when mTime has been null from the start, because
            // getDateAndTimeString returns an empty string just for a null time.
            new MaterialDialog.Builder(this)
                    .content(getString(R.string.exam_time_cannot_be_null))
                    .positiveText(getResources().getString(android.R.string.ok))
                    .show();
        } else {
            mExam.setName(name);
            mExam.setPlace(comment);
            // colorId is the swatch index stored in the button tag, not a color value. For
            // example, the third swatch saves 2. With no swatch selected the stored colorId stays.
            if (mSelectedImageButton != null) {
                mExam.setColorId((int) mSelectedImageButton.getTag());
            }
            mExam.setTime(mTime);
            // The returned exam always arrives with its selection flag cleared.
            mExam.setSelected(false);

            Intent intent = new Intent();
            intent.putExtra(NEW_EXAM_DATA, mExam);
            setResult(RESULT_OK, intent);
            // setResult comes before finish so the caller receives the intent.
            finish();
        }
    }

    /**
     * Result extra key for the edited exam; incoming data uses the EXAM_DATA key instead.
     */
    public static final String NEW_EXAM_DATA = "NEW_EXAM_DATA";

    /**
     * 初始化颜色
     */
    private void initColorPicker() {
        LinearLayout mColorPickerContainer = findViewById(R.id.color_pick_container);
        // One swatch is built for each entry in colorPickerArray. Each button's tag is its index,
        // and that index is what gets saved as colorId.
        int[] colorArray = ResourceUtil.getColorArrayId(this, R.array.colorPickerArray);
        for (int i = 0; i < colorArray.length; i++) {
            final int bgColor = ContextCompat.getColor(this, colorArray[i]);
            ImageButton imageButton = new ImageButton(this);
            imageButton.setBackgroundColor(bgColor);
            imageButton.setScaleType(ImageView.ScaleType.CENTER);
            imageButton.setTag(i);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous highlight so that at most one swatch shows the overlay
                    // drawable.
                    if (mSelectedImageButton != null) {
                        mSelectedImageButton.setSelected(false);
                        mSelectedImageButton.setImageDrawable(null);
                    }
                    if (v instanceof ImageButton) {
                        //修改颜色
                        mSelectedImageButton = (ImageButton) v;
                        mSelectedImageButton.setSelected(true);
                        mSelectedImageButton.setImageDrawable(ContextCompat.getDrawable(AddExamActivity.this, R.drawable.four_icon_del_sel));
                    }
                }
            });

            // 18dp is used as the swatch height. Width 0 with weight 1 splits the row equally
            // among all swatches.
            //设置权重布局
            LinearLayout.LayoutParams linearLayoutParams =
                    new LinearLayout.LayoutParams(0, ViewSizeUtil.dp2px(this, 18));
            linearLayoutParams.weight = 1;

            //获取到之前选中的颜色
            int currentColor = 0;
            // mExam is already set by initData, so the swatch matching its colorId starts
            // highlighted; with 5 swatches and colorId 2, the third one is chosen.
            if (mExam != null) {
                currentColor = mExam.getColorId();
            }
            if (i == currentColor) {
                imageButton.setSelected(true);
                mSelectedImageButton = imageButton;
                // performClick runs the listener attached above. That listener clears the
                // highlight on mSelectedImageButton, which is this same button, then reselects it
                // and adds the overlay drawable. The listener must be attached before this call.
                imageButton.performClick();
            }

            // Every swatch except the last gets an 11dp right margin, so gaps appear only between
            // swatches.
            if (i != (colorArray.length - 1)) {
                int margin = ViewSizeUtil.dp2px(this, 11);
                //设置间隔
                linearLayoutParams.setMargins(0, 0, margin, 0);
            }

            mColorPickerContainer.addView(imageButton, linearLayoutParams);
        }
    }

    /**
     * 点击输入框以外区域时隐藏虚拟键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is always passed on to super, so the touched view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // Focus is cleared as well, so no field stays focused once the keyboard closes.
                v.clearFocus();
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否应该隐藏输入法
     *
     * @param v     当前视图
     * @param event 触摸事件
     * @return true 应该隐藏 false无需隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // With no focused view, or focus on something other than an EditText, the keyboard is
        // never hidden.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds test is strict. With an EditText at left 40 and top 200, 300 wide and 50
            // tall, a touch counts as inside only for 40 < x < 340 and 200 < y < 250, so x = 40
            // counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏输入法
     *
     * @param token token
     */
    private void hideSoftInput(IBinder token) {
        // A view with no window token is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAdClick(int adType) {
        super.onAdClick(adType);
        // After BaseActivity handles the click, a fixed event label is recorded through TCAgent.
        TCAgent.onEvent(this, "考试界面-推啊信息流广告");
    }
}
