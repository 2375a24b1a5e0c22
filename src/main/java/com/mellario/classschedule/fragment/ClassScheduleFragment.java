/*
 * Hosts a three-tab schedule screen in one container: a course grid, an exam list and a settings
 * page, switched by swapping the child fragment shown in the center frame. A home dialog opened
 * from the grid picks a tab, starts course editing, or starts sharing a snapshot of the grid.
 * Sharing first checks the external-storage permission, then renders an image, shows a share menu
 * and deletes the image when the user cancels or returns after sharing. Course and exam dialogs
 * send their edits back to the grid and exam fragments, and a new course is saved into the current
 * course table or into a newly created default one.
 */
package com.mellario.classschedule.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mellario.classschedule.GlobalConfigure;
import com.mellario.classschedule.R;
import com.mellario.classschedule.activity.AddNewActivity;
import com.mellario.classschedule.activity.CourseEditActivity;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.dialog.HomeCourseDialog;
import com.mellario.classschedule.dialog.HomeDialog;
import com.mellario.classschedule.dialog.HomeExamDialog;
import com.mellario.classschedule.dialog.ShareDialog;
import com.mellario.classschedule.event.ChangeTitleEvent;
import com.mellario.classschedule.util.LogUtil;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.ShareUtil;
import com.mellario.classschedule.util.ViewSizeUtil;
import com.mellario.classschedule.view.GridFrameLayout;
import com.mellario.classschedule.view.ShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * Passes itself as a View.OnClickListener to the grid, exam and settings fragments; onClick reacts
 * to two back-button ids by returning to the grid tab.
 */
public class ClassScheduleFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.center)
    FrameLayout center;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.banner_view_container)
    LinearLayout bannerViewContainer;
    @BindView(R.id.separate)
    View separate;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound views such as fab are only
     * usable between those two calls.
     */
    Unbinder unbinder;
    private View view;
    private FragmentManager mFragmentManager;
    /**
     * The fragment last placed in the center frame; onTabItemSelected compares against it so that
     * selecting the tab already shown does not replace it.
     */
    private Fragment mCurrentFragment;
    /**
     * Indexed by tab: 0 grid, 1 exams, 2 settings; currentFragmentIndex and the home dialog's
     * choices use the same numbering.
     */
    private Fragment[] mFragments;
    private int currentFragmentIndex = 0;
    private GridFragment mGridFragment;
    private ExamFragment mExamFragment;
    /**
     * Position of the exam last tapped in the list; the exam dialog's OK handler uses it to find
     * the entry to update, so it has to be set before an existing exam's dialog opens.
     */
    private int mUpdateItemPosition;
    private static final int REQUEST_ADD_NEW_EXAM_ACTIVITY_CODE = 1002;
    private static final int REQUEST_UPDATE_EXAM_ACTIVITY_CODE = 1003;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 1004;
    private static final int REQUEST_ADD_NEW_COURSE_ACTIVITY_CODE = 1005;
    /**
     * Progress dialog shown while the share image is generated; both result callbacks dismiss it.
     */
    private MaterialDialog mDialog;
    /**
     * Together with mFilePath, marks an image handed to a share target: onResume deletes that file
     * once when this flag is set.
     */
    private boolean isNeededToDeletePhoto = false;
    private String mFilePath;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ChangeTitleEvent event = new ChangeTitleEvent();
            event.setTitle(ResourceUtil.getString(R.string.course_table));
            event.setIsGone(false);
            event.setIcon(0);
            EventBus.getDefault().post(event);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_main, container, false);
        // Binding happens here, before initView runs in onActivityCreated, so fab and the other
        // bound fields exist when setupFragment touches them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the tabs and shows the one at currentFragmentIndex, which starts at 0, the grid.
        initView();
    }

    private void initView() {
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 分享后回到此页面时删除已分享的图片
        if (isNeededToDeletePhoto) {
            // The flag is cleared before the deletion so the file is removed only on the first
            // resume after sharing.
            isNeededToDeletePhoto = false;
            if (!TextUtils.isEmpty(mFilePath)) {
                deletePhotoFile(mFilePath);
            }
        }
    }

    @OnClick(R.id.fab)
    public void onViewClicked() {
        // Passing null asks the exam dialog for a blank entry; its OK handler then chooses between
        // add and update by isNewExam.
        showExamDialog(null);
    }

    private void setupFragment() {
        // Uses the host activity's fragment manager, so each tab is placed into R.id.center
        // through the activity.
        mFragmentManager = getActivity().getSupportFragmentManager();
        mGridFragment = createGridFragment();
        mExamFragment = createExamFragment();
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.setTopItemSelectedListener(this);

        // The array order fixes the tab indexes; on first setup currentFragmentIndex is 0, so the
        // grid is shown.
        mFragments = new Fragment[]{mGridFragment, mExamFragment, settingFragment};
        onTabItemSelected(currentFragmentIndex);
    }

    private ExamFragment createExamFragment() {
        ExamFragment fragment = new ExamFragment();
        fragment.setOnItemClickListener(new ExamFragment.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is stored before the dialog opens; a later OK on this exam reads
                // the same position to update the list entry.
                mUpdateItemPosition = position;
                if (mExamFragment != null) {
                    List<Exam> list = mExamFragment.getExamList();
                    showExamDialog(list.get(position));
                }
            }
        });
        fragment.setOnEditModeChange(new ExamFragment.OnEditModeChange() {
            @Override
            public void onEditModeChange(boolean isEditMode) {
                // In edit mode the button becomes INVISIBLE, keeping its layout space, and turns
                // VISIBLE again when editing ends.
                fab.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
            }
        });
        fragment.setOnTopItemSelected(this);
        return fragment;
    }

    private GridFragment createGridFragment() {
        // With no current course table the setup activity is launched, yet a grid is still built
        // below, from an empty course list.
        if (GlobalConfigure.getInstance().getCourseTable() == null) {
            AddNewActivity.launchActivity(getActivity());
        }

        List<Course> courses = new ArrayList<>();
        GridFragment fragment = new GridFragment();
        if (GlobalConfigure.getInstance().getCourseTable() != null) {
            courses = GlobalConfigure.getInstance().getCourseTable().getCourseItems();
        }
        fragment.updateData(courses);
        fragment.setOnAddButtonClickListener(new GridFragment.onAddButtonClickListener() {
            @Override
            public void onTopButtonClick() {
                // The grid's top button opens the home dialog with the tab, course, share and
                // settings choices.
                showDialog();
            }
        });

        fragment.setOnItemClickListener(new GridFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(Course course) {
                LogUtil.d("OverScrollDecor", "onItemClick: " + course.getCourseName());
                // Tapping a course passes zeros for the time and weekday indexes; tapping an empty
                // cell passes a null course with that cell's indexes, e.g. startTimeIndex 2 and
                // weekDayIndex 3.
                showCourseDialog(course, 0, 0);
            }

            @Override
            public void onBlankClick(int startTimeIndex, int weekDayIndex) {
                showCourseDialog(null, startTimeIndex, weekDayIndex);
                LogUtil.d("OverScrollDecor", "onBlankClick: X" + startTimeIndex + "\n" +
                        "weekDayIndex: " + weekDayIndex);
            }
        });

        fragment.setOnTopItemSelected(this);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Both back ids return to tab 0 only when another tab is showing; the visibility test runs
        // after the index is already 0, so the button ends up GONE.
        switch (v.getId()) {
            case R.id.exam_back_button:
                if (currentFragmentIndex != 0) {
                    currentFragmentIndex = 0;
                    fab.setVisibility(currentFragmentIndex == 1 ? View.VISIBLE : View.GONE);
                    // When ViewSizeUtil.isShuPing() is true the button is also shifted up by 200
                    // pixels.
                    if (ViewSizeUtil.isShuPing()) {
                        fab.setTranslationY(-200);
                    }
                    // refreshFragment swaps in a new grid directly, without going through
                    // onTabItemSelected.
                    refreshFragment();
                }
                break;
            case R.id.set_back_button:
                if (currentFragmentIndex != 0) {
                    currentFragmentIndex = 0;
                    fab.setVisibility(currentFragmentIndex == 1 ? View.VISIBLE : View.GONE);
                    refreshFragment();
                }
                break;
        }

    }

    private void refreshFragment() {
        // Builds a fresh grid from the current course table rather than reusing the existing
        // instance. mGridFragment and the grid tab then point at the displayed grid.
        mGridFragment = createGridFragment();
        mFragments[0] = mGridFragment;
        replaceFragment(mGridFragment);
    }

    private void replaceFragment(Fragment f) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.center, f);
        // commitAllowingStateLoss lets the swap go through even when it is called after the
        // activity has saved its state, as can happen from dialog callbacks; such a change may be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = f;
    }

    private void showDialog() {
        HomeDialog homeDialog = new HomeDialog(getActivity(), R.style.dialogTransparent);
        homeDialog.setmOnclickListener(new HomeDialog.OnclickListener() {
            @Override
            public void onItmeClick(HomeDialog dialog, int viewId) {
                // Each tab case switches only when that tab is not already current; dialog_course
                // on the grid tab opens the course editor instead. From settings (index 2), the
                // first course pick returns to the grid and a second pick opens the editor.
                switch (viewId) {
                    case R.id.dialog_course:
                        CourseTable courseTable = GlobalConfigure.getInstance().getCourseTable();
                        if (mGridFragment != null && courseTable != null) {
                            // The grid is snapshotted to a cache file named after the table id.
                            // The path is stored on the table.
                            String path = mGridFragment.saveToCache("" + courseTable.getCourseTableId());
                            courseTable.setCacheFilePath(path);
                            courseTable.save();
                        }
                        if (currentFragmentIndex != 0) {
                            currentFragmentIndex = 0;
                            onTabItemSelected(currentFragmentIndex);
                        } else {
                            // 添加新课程
                            CourseEditActivity.launchActivity(getActivity(), REQUEST_ADD_NEW_COURSE_ACTIVITY_CODE);
                        }

                        break;
                    case R.id.dialog_exam:
                        if (currentFragmentIndex != 1) {
                            currentFragmentIndex = 1;
                            onTabItemSelected(currentFragmentIndex);
                        }
                        break;
                    case R.id.dialog_set:
                        if (currentFragmentIndex != 2) {
                            currentFragmentIndex = 2;
                            onTabItemSelected(currentFragmentIndex);
                        }
                        break;
                    case R.id.dialog_share:
                        // Sharing always passes through the permission check first.
                        requestWriteExternalStoragePermission();
                        break;
                }
            }
        });
        homeDialog.show();
    }

    //请求外部存储的权限
    private void requestWriteExternalStoragePermission() {
        // When permission is missing, only the request is sent. Sharing starts once it is
        // granted, in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
        } else {
            shareClassSchedule();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Sharing proceeds only for this request code with a first result of granted; a denial or
        // an empty result array, as from a cancelled request, does nothing.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareClassSchedule();
        }
    }

    private void shareClassSchedule() {
        if (mGridFragment != null) {
            // progress(true, 0) makes the dialog an indeterminate spinner with no maximum.
            mDialog = new MaterialDialog.Builder(getActivity())
                    .content(ResourceUtil.getString(R.string.generating_picture))
                    .progress(true, 0).show();
            mGridFragment.share(new ShareView.OnResult() {
                @Override
                public void onSuccess(final String filePath) {
                    mDialog.dismiss();
                    // The follow-up UI work is posted with runOnUiThread, which runs it at once
                    // when the callback is already on the UI thread and queues it otherwise.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShareMenu(filePath);
                        }
                    });
                }

                @Override
                public void onFail(String s) {
                    mDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), ResourceUtil.getString(R.string.create_image_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    private void showShareMenu(final String filePath) {
        // Kept in a field so onResume can delete the file after a share target returns.
        mFilePath = filePath;
        // Decodes the whole image file for the dialog's preview; a missing or unreadable file
        // yields a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setImage(bitmap).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Each of the three outcomes rebuilds the grid through refreshFragment.
                refreshFragment();
                Log.d("OverScrollDecor", "onPositive: 分享");
                ShareUtil.shareFile(getActivity(), filePath);
                // Deletion is left to onResume because the share target still needs the file while
                // it is open.
                isNeededToDeletePhoto = true;
            }
        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                refreshFragment();
                LogUtil.d("OverScrollDecor", "onSelection: 保存图片到本地相册中");
                Toast.makeText(getActivity(), ResourceUtil.getString(R.string.save_success) + filePath, Toast.LENGTH_SHORT).show();
                // Saving keeps the file at filePath, which the toast shows, and cancels any
                // pending deletion.
                isNeededToDeletePhoto = false;
            }
        }).onCancel(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("OverScrollDecor", "onCancel: 取消了");
                // Cancelling deletes the image at once, without waiting for onResume.
                deletePhotoFile(filePath);
                refreshFragment();
            }
        }).show();
    }

    private boolean deletePhotoFile(String filePath) {
        boolean deleted = false;
        // Returns true only when the path is non-empty, the file exists and File.delete succeeds;
        // otherwise it returns false.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    private void showCourseDialog(final Course course, int startTimeIndex, int weekDayIndex) {
        // A null course opens the dialog for an empty cell, and the two indexes say which cell the
        // new course belongs to.
        final HomeCourseDialog courseDialog = new HomeCourseDialog(getActivity(), R.style.dialogTransparent, course);
        courseDialog.setmStartTimeIndex(startTimeIndex);
        courseDialog.setmWeekdayIndex(weekDayIndex);
        courseDialog.setmOnclickListener(new HomeCourseDialog.OnclickListener() {
            @Override
            public void onItmeClick(HomeCourseDialog dialog, int viewId) {
                switch (viewId) {
                    case R.id.dialog_course_cancel:
                        dialog.dismiss();
                        break;
                }
            }

            @Override
            public void onItmeOkClick(HomeCourseDialog homeCourseDialog, Course olderCourse, Course newCourse) {
                homeCourseDialog.dismiss();
                // An edit is done as remove-then-add: the older course leaves the grid and the new
                // one is added, so when both are set the entry is replaced.
                if (olderCourse != null) {
                    mGridFragment.removeCourse(olderCourse);
                }
                if (newCourse != null) {
                    // The false argument makes LitePal load the tables without eagerly loading
                    // their associated rows.
                    List<CourseTable> courseTables = DataSupport.findAll(CourseTable.class, false);
                    // With no table stored yet, or none current, a default table is created. It is
                    // saved first so its id can be read and stored under "COURSE_TABLE_ID". It is
                    // saved again after the course is added so the new item is persisted with it.
                    if (courseTables.size() == 0 || GlobalConfigure.getInstance().getCourseTable() == null) {
                        CourseTable ct = new CourseTable(ResourceUtil.getString(R.string.default_curriculum),
                                GlobalConfigure.getInstance().getCurrentTableType(), false);
                        ct.save();
                        SharePreferenceUtil.putInt("COURSE_TABLE_ID", ct.getCourseTableId());
                        ct.getCourseItems().add(newCourse);
                        ct.save();
                        mGridFragment.addCourse(newCourse);
                    } else {
                        // Otherwise the course goes into GlobalConfigure's current table.
                        GlobalConfigure.getInstance().getCourseTable().getCourseItems().add(newCourse);
                        GlobalConfigure.getInstance().getCourseTable().save();
                        mGridFragment.addCourse(newCourse);
                    }
                }
            }

            @Override
            public void onItmeDeleatClick(HomeCourseDialog homeCourseDialog, Course olderCourse) {
                homeCourseDialog.dismiss();
                // Deleting only calls mGridFragment.removeCourse; no course table is saved here.
                if (olderCourse != null) {
                    mGridFragment.removeCourse(olderCourse);
                }
            }
        });

        courseDialog.show();

    }

    private void showExamDialog(final Exam exam) {
        final HomeExamDialog examDialog = new HomeExamDialog(getActivity(), R.style.dialogTransparent, exam);
        examDialog.setmOnclickListener(new HomeExamDialog.OnclickListener() {

            @Override
            public void onItmeClick(HomeExamDialog dialog, int viewId) {
                switch (viewId) {
                    case R.id.dialog_course_cancel:
                        dialog.dismiss();
                        break;

                }
            }

            @Override
            public void onItmeOkClick(HomeExamDialog dialog, Exam exam, boolean isNewExam) {
                if (isNewExam) {
                    // A new exam goes straight to the exam fragment; an existing one is looked up
                    // by mUpdateItemPosition, the position stored when its row was tapped.
                    mExamFragment.addExam(exam);
                } else {
                    Exam e = mExamFragment.getExamList().get(mUpdateItemPosition);
                    e.update(exam);
                    // The already-notified flag is reset before saving, so the edited exam is
                    // stored as not yet noticed.
                    e.setAlreadyNotice(false);
                    e.save();
                    // Refreshes the list row at the same position that was edited.
                    mExamFragment.updateList(mUpdateItemPosition);
                }
            }
        });
        examDialog.show();
    }

    private void onTabItemSelected(int index) {
        // Guards calls made before setupFragment has built the tabs.
        if (mFragments == null) {
            return;
        }
        // index has to be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        Fragment f = mFragments[index];
        //只有在考试界面显示添加按钮
        fab.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        // The button's visibility is set before this check, so it is updated even when the same
        // tab is chosen again.
        if (mCurrentFragment == f) {
            Log.d("OverScrollDecor", "onTabItemSelected: 选择的是同一个fragment,不需要进行额外的切换操作");
            return;
        }
        if (f != null) {
            replaceFragment(f);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }


}
