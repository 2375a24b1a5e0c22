/*
 * Shows a form for creating or editing a course: a name, a comment, a colour picked from a row of
 * generated buttons, and a list of weekday and time rows. The intent extras may carry an existing
 * course, and they carry a slot index and a weekday index that seed the default time rows. Rows
 * are edited in AddCourseDialog, which writes back into the same item objects and refreshes the
 * adapter. The done action returns a fresh Course holding the form values, and the delete button
 * returns only the original course. Both end with RESULT_OK, so the caller tells them apart by
 * which extras are present.
 */
package com.mellario.classschedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.adadapter.AdListener;
import com.lafonapps.common.AdManager;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.CommonConfig;
import com.mellario.classschedule.R;
import com.mellario.classschedule.adapter.ScheduleListAdapter;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.SimpleListItem;
import com.mellario.classschedule.dialog.AddCourseDialog;
import com.mellario.classschedule.util.LogUtil;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.ViewSizeUtil;

import java.util.ArrayList;

public class AddCourseActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AddCourseActivity";

    /**
     * Filled lazily by getBannerView and cached, so the layout lookup happens once.
     */
    private LinearLayout bannerAdView;

    private EditText mCourseNameEditText;
    private EditText mCouseCommentEditText;
    private LinearLayout mColorPickerContainer;
    private ListView mCourseListView;
    private ImageButton mAddCourseImageButton;
    private ScheduleListAdapter mAdapter;
    /**
     * The colour button that now shows the selection icon; its tag is the colour's position in the
     * picker, and that tag becomes the course's mark colour index on save.
     */
    private ImageButton mSelectedImageButton;
    /**
     * The course being edited, or null when a new one is being added; this decides whether the
     * delete button shows and whether OLD_COURSE is returned.
     */
    private Course mCourse;

    /**
     * A zero-based slot index; each step adds 60 to a default row's start value, which begins at
     * 360 for index 0.
     */
    private int mStartTimeIndex;
    private int mWeekdayIndex;

    /**
     * Result extra keys: NEW_COURSE holds the rebuilt course on save, and OLD_COURSE holds the
     * course that was opened.
     */
    public static final String NEW_COURSE = "NEW_COURSE";
    public static final String OLD_COURSE = "OLD_COURSE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);
        mStartTimeIndex = 0;
        mWeekdayIndex = 0;
        // Course and indices must be read before setupView, because the prefilled text, delete
        // button visibility, colour selection and default row all depend on them.
        mCourse = getIntent().getParcelableExtra("EXTRA_COURSE_DATA");
        mStartTimeIndex = getIntent().getIntExtra("EXTRA_START_TIME_INDEX_DATA", 0);
        mWeekdayIndex = getIntent().getIntExtra("EXTRA_WEEK_DAY_INDEX_DATA", 0);
        setupView();
        if("xiaomi".equalsIgnoreCase("googlePlay")){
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
        }else {
            showBannerAd();
        }
    }


    @Override
    public ViewGroup getBannerView() {
        // The container is found once and reused on later calls.
        if(bannerAdView==null){

            bannerAdView = findViewById(R.id.add_course_top_banner_view_container);
        }
        return bannerAdView;
    }

    @Override
    public ViewGroup getFloatView() {
        return null;
    }

    @Override
    public ViewGroup getNativeLView() {
        return null;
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
        return new String[0];
    }

    private void setupView(){
        ImageButton mBack = findViewById(R.id.classes_back_image_button);
        mBack.setOnClickListener(this);
        TextView doneTextView = findViewById(R.id.toolbar_done_text_view);
        doneTextView.setOnClickListener(this);
        mCourseNameEditText = findViewById(R.id.add_course_name_eidt_view);
        mCouseCommentEditText = findViewById(R.id.add_course_comment_edit_view);
        // Text is prefilled only for fields with a non-empty value, so a new course leaves the
        // layout's defaults in place.
        if(mCourse != null){
            if(!TextUtils.isEmpty(mCourse.getCourseName())){
                mCourseNameEditText.setText(mCourse.getCourseName());
            }
            if(!TextUtils.isEmpty(mCourse.getComment())){
                mCouseCommentEditText.setText(mCourse.getComment());
            }
        }
        mAddCourseImageButton = findViewById(R.id.add_course_image_button);
        mAddCourseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] weekdayArray = getResources().getStringArray(R.array.week_string_array);
                // Each press appends a default row for the launch weekday and slot: for example,
                // weekday index 1 and slot index 2 give that day's name, a start of 2 * 60 + 360 =
                // 480, and duration 0. An index past the end of the weekday array throws
                // ArrayIndexOutOfBoundsException.
                AddCourseTimeItem item = new AddCourseTimeItem(weekdayArray[mWeekdayIndex] , mStartTimeIndex * 60 + 6 * 60, 0, R.drawable.second_icon_time);
                mAdapter.addItem(item);
            }
        });
        Button deleteButton = findViewById(R.id.add_course_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCourse();
            }
        });
        // Deleting only makes sense for a course that already exists, so the button is hidden when
        // adding.
        deleteButton.setVisibility(mCourse == null ? View.GONE : View.VISIBLE);

        initColorPicker();
        initScheduleList();
    }

    private void initScheduleList(){
        mCourseListView = findViewById(R.id.course_list_view);
        ArrayList<SimpleListItem> arrayList = new ArrayList<>();
        // When editing, the course's existing rows are reused as they are, so later edits change
        // those same objects; otherwise one default row is built in the same way as the add button
        // builds it.
        if(mCourse != null && mCourse.getTimeItems() != null && mCourse.getTimeItems().size() > 0){
            // update course
            for(AddCourseTimeItem addCourseTimeItem:mCourse.getTimeItems() ){
                arrayList.add(addCourseTimeItem);
            }
        }else{
            // add new course in first time
            String[] weekdayArray = getResources().getStringArray(R.array.week_string_array);
            AddCourseTimeItem item = new AddCourseTimeItem(weekdayArray[mWeekdayIndex] , mStartTimeIndex * 60 + 6 * 60, 0, R.drawable.second_icon_time);
            arrayList.add(item);
        }

        mAdapter = new ScheduleListAdapter(arrayList);
        mCourseListView.setAdapter(mAdapter);
        mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCustomDatePicker(position);
            }
        });

    }

    /**
     * Opens the edit dialog for one row; a row that is not an AddCourseTimeItem is passed as null,
     * and updateItem then ignores the confirm.
     */
    public void showCustomDatePicker(final int position){
        AddCourseTimeItem item = null;
        if(mAdapter.getItem(position) instanceof  AddCourseTimeItem){
            item = (AddCourseTimeItem)mAdapter.getItem(position);
        }
        final AddCourseTimeItem finalItem = item;
        new AddCourseDialog(this, item, false)
        .onPositive(new AddCourseDialog.OnSelectedItemChangeListener() {
            @Override
            public void OnSelectedItemsChange(String weekDay, int currTime, int duration, String duringDisplayTime) {
                updateItem(weekDay, currTime, duration, finalItem);
            }
        })
        .OnDeleteButtonClick(new AddCourseDialog.OnDeleteButtonListener() {
            @Override
            public void onDeleteClick() {
                LogUtil.d(TAG, "onClick: ");
                // Removal goes by the position captured when the dialog opened, not by the item
                // object.
                mAdapter.removeItem(position);
            }
        })
        .show();
    }

    /**
     * The item is changed in place, and notifyDataSetChanged redraws the list; the adapter keeps
     * the same object, so nothing is swapped.
     */
    private void updateItem(String weekDay, int currTime, int duration, AddCourseTimeItem item) {

        if(item != null){
            Log.d(TAG, "updateItem: weekDay: " + weekDay + " currTime: " + currTime +" duration" + duration);
            item.setStartTime(currTime);
            item.setDuration(duration);
            item.setWeekDay(weekDay);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initColorPicker(){
        mColorPickerContainer = findViewById(R.id.color_pick_container);

        // One button is built per colour, and the button's tag is its index in this array.
        int[] colorArray = ResourceUtil.getColorArrayId(this, R.array.colorPickerArray);


        for(int i=0; i<colorArray.length; i++){

            int colorId = colorArray[i];
            int bgColor = ContextCompat.getColor(this, colorId);
            ImageButton imageButton = new ImageButton(this);
            imageButton.setBackgroundColor(bgColor);
            imageButton.setScaleType(ImageView.ScaleType.CENTER);
            imageButton.setTag(i);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection stays single: the old button loses its selected state and icon
                    // before the tapped one gains them.
                    if(mSelectedImageButton!=null){
                        mSelectedImageButton.setSelected(false);
                        mSelectedImageButton.setImageDrawable(null);
                    }
                    if(v instanceof ImageButton){
                        ImageButton ib =(ImageButton)v;
                        mSelectedImageButton = ib;
                        mSelectedImageButton.setSelected(true);
                        mSelectedImageButton.setImageDrawable(ContextCompat.getDrawable(AddCourseActivity.this, R.drawable.four_icon_del_sel));
                    }
                }
            });

            // layout_weight=1  will made all button  widen
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewSizeUtil.dp2px(this,18));
            params.weight=1;
            // The colour starts at the course's saved mark index, or at the first colour for a new
            // course.
            int initIndex = 0;
            if(mCourse != null){
                initIndex = mCourse.getMarkColorIndex();
            }
            if(i == initIndex){
                imageButton.setSelected(true);
                // mSelectedImageButton is set to this button before performClick, so the listener
                // first clears this same button and then selects it again with the icon. The net
                // result is one selected button, and it happens before the button is added to the
                // layout.
                mSelectedImageButton = imageButton;
                imageButton.performClick();
            }
            // Every button except the last gets an 11dp right margin, so the gaps sit only between
            // buttons.
            if(i != colorArray.length-1){
                // if this is the last button , not need margin to right
                params.setMargins(0,0,ViewSizeUtil.dp2px(this,11),0);
            }
            mColorPickerContainer.addView(imageButton, params);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.classes_back_image_button:
                finish();
                break;
            case R.id.toolbar_done_text_view:
                // Done always builds a new Course rather than changing mCourse, so the caller gets
                // both the new state and the untouched original.
                modifyCourse(new Course());
                break;
        }
    }

    private void deleteCourse(){
        // A null course skips validation and NEW_COURSE, so the result carries only OLD_COURSE;
        // the caller reads this as a deletion.
        modifyCourse(null);
    }

    private void modifyCourse(Course course){
        Intent intent = new Intent();
        if(course != null){
            // Checks run in order: an empty name, then an empty row list. Each shows a dialog and
            // returns without setting a result, so the screen stays open.
            if (TextUtils.isEmpty(mCourseNameEditText.getText())) {

                new MaterialDialog.Builder(AddCourseActivity.this)
                        .content(getString(R.string.course_name_cannot_be_null))
                        .positiveText(getResources().getString(R.string.i_know))
                        .show();
                return;
            }
            if (mAdapter.getArrayList() == null || mAdapter.getArrayList().size() == 0){

                new MaterialDialog.Builder(AddCourseActivity.this)
                    .content(getString(R.string.course_time_cannot_be_null))
                    .positiveText(getResources().getString(R.string.i_know))
                    .show();
                return;
            }
            // Only AddCourseTimeItem rows are copied, so other SimpleListItem types in the adapter
            // are dropped. They go into the course's own list, which is what it parcels.
            course.getOldTimeItems().clear();
            for(SimpleListItem item: mAdapter.getArrayList()){
                if(item instanceof AddCourseTimeItem){
                    course.getOldTimeItems().add((AddCourseTimeItem) item);
                }
            }

            String courseName = mCourseNameEditText.getText().toString();
            String comment = mCouseCommentEditText.getText().toString();
            course.setCourseName(courseName);
            course.setComment(comment);
            // The colour index comes from the selected button's tag, which initColorPicker set to
            // the button's position.
            course.setMarkColorIndex((int) (mSelectedImageButton.getTag()));
            intent.putExtra(NEW_COURSE, course);
        }

        // The original course is added whenever one was opened, on save and on delete alike.
        if(mCourse != null){
            intent.putExtra(OLD_COURSE, mCourse);
        }
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked, and the event is always passed on to super, so
        // the tapped view still gets the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // Focus is cleared before the keyboard is hidden, so the field stops being the
                // input target.
                v.clearFocus();
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击的区域是否EditText
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        // The result is false unless the focused view is an EditText. The field's window position
        // is compared with the event's x and y, and the comparisons are strict, so a touch exactly
        // on an edge counts as outside and hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    /**
     *  隐藏软键盘
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has no token, and in that case nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
