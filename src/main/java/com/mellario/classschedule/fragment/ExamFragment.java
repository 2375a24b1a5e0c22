/*
 * Lists stored exams in a vertical RecyclerView and runs a delete mode from the fragment's own
 * action-bar views. Exams load from the database in onCreate and go to ExamAdapter when the view
 * is created. Selection changes from the adapter are mirrored in selectedExamItems.
 * changeToEditMode swaps the delete icon for the done text, and leaving edit mode clears every
 * selection. The done text opens a confirm dialog that removes the selected exams. Item clicks,
 * edit-mode changes and the back button are forwarded to listeners the host sets, and a banner ad
 * is shown in one of two containers.
 */
package com.mellario.classschedule.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.adadapter.AdListener;
import com.lafonapps.common.AdManager;
import com.lafonapps.common.CommonConfig;
import com.mellario.classschedule.R;
import com.mellario.classschedule.adapter.ExamAdapter;
import com.mellario.classschedule.bean.Exam;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.ViewSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ExamFragment.class.getName();
    private RecyclerView mRecyclerView;
    //ActionBar 上的部分
    private ImageView mBackButton;//返回按钮
    private TextView mTitleTextView;
    private ImageView mDeleteButton;
    private TextView mDoneTextView;

    private ExamAdapter mExamAdapter;

    private List<Exam> examList = new ArrayList<>();
    /**
     * Exams currently marked selected, kept in step with each exam's selected flag by the adapter
     * callback below.
     */
    private List<Exam> selectedExamItems = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    private OnEditModeChange onEditModeChange;
    private View.OnClickListener topItemSelectedListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEditModeChange(OnEditModeChange onEditModeChange) {
        this.onEditModeChange = onEditModeChange;
    }

    public void setOnTopItemSelected(View.OnClickListener onTopItemSelectedListener) {
        topItemSelectedListener = onTopItemSelectedListener;
    }

    /**
     * Needs onCreateView to have run first, since the adapter and RecyclerView are created there;
     * scrolls to the adapter's last item so the new exam is visible.
     */
    public void addExam(Exam exam) {
        mExamAdapter.addExam(exam);
        mRecyclerView.scrollToPosition(mExamAdapter.getExamList().size() - 1);
    }

    public void updateList(int updateItemPosition) {
        mExamAdapter.updateList(updateItemPosition);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        //从数据库获取数据
        examList = Exam.findAll(Exam.class, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam, container, false);
        setupRecyclerView(v);
        setupOtherView(v);
        return v;
    }

    private void setupRecyclerView(View v) {
        mRecyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mExamAdapter = new ExamAdapter(examList);
        mExamAdapter.setOnItemClickListener(new ExamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick: " + position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }

            @Override
            public void onItemSelected(View view, Exam exam, int position) {
                // Adds on select and removes on deselect, with a contains check so an exam is
                // never listed twice.
                if (exam.isSelected()) {
                    if (!selectedExamItems.contains(exam)) {
                        selectedExamItems.add(exam);
                    }
                } else {
                    if (selectedExamItems.contains(exam)) {
                        selectedExamItems.remove(exam);
                    }
                }
                Log.d(TAG, "onItemSelected: 选中的个数为: " + selectedExamItems.size());
            }
        });
        mRecyclerView.setAdapter(mExamAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //对应Activity ActionBar 上的View的初始化
    public void setupOtherView(View view) {
        mBackButton = view.findViewById(R.id.exam_back_button);
        mBackButton.setOnClickListener(this);
        mTitleTextView = view.findViewById(R.id.exam_title);
        mDeleteButton = view.findViewById(R.id.exam_delete_image_button);
        mDeleteButton.setOnClickListener(this);
        mDoneTextView = view.findViewById(R.id.exam_delete);
        mDoneTextView.setOnClickListener(this);
        // The container depends on ViewSizeUtil.isShuPing(): exam_banner_view_container when it is
        // true, exam_top_banner_view_container otherwise; the listener below only logs each ad
        // callback.
        AdManager.getInstance().showAd(CommonConfig.sharedCommonConfig.bannerAdName, getActivity(), view.findViewById(ViewSizeUtil.isShuPing() ? R.id.exam_banner_view_container : R.id.exam_top_banner_view_container),
                "xiaomi".equalsIgnoreCase("googlePlay") ? 1 : 9, new AdListener() {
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

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exam_back_button://返回
                Log.d(TAG, "onClick: 返回");
                // Leaves edit mode, which also clears the selection, before the host's listener
                // handles the back click.
                changeToEditMode(false);
                if (topItemSelectedListener != null) {
                    topItemSelectedListener.onClick(v);
                }
                break;
            case R.id.exam_delete_image_button://删除
                Log.d(TAG, "onClick: 删除");
                changeToEditMode(true);
                break;
            case R.id.exam_delete://删除按钮
                Log.d(TAG, "onClick: 删除按钮");
                // With no exams or nothing selected, the done text just ends edit mode and no
                // dialog is shown.
                if (mExamAdapter.getExamList().size() <= 0 || selectedExamItems.size() <= 0) {
                    changeToEditMode(false);
                    break;
                }
                //弹出Dialog
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        new MaterialDialog.Builder(getContext())
                .content(ResourceUtil.getString(R.string.sure_to_delete))
                .positiveText(ResourceUtil.getString(R.string.delete))
                .positiveColor(ResourceUtil.getColor(R.color.delete_color))
                .negativeText(ResourceUtil.getString(android.R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deleting must come before changeToEditMode(false), because leaving edit
                        // mode empties selectedExamItems and nothing would be removed.
                        deleteSelectedItems();
                        changeToEditMode(false);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling also ends edit mode, so the selection is cleared and not kept
                        // for a later delete.
                        changeToEditMode(false);
                    }
                })
                .show();
    }

    private void deSelectedItem() {
        // Resets each exam's own flag before emptying the list, so no exam stays marked selected
        // once the list is empty.
        for (Exam exam : selectedExamItems) {
            exam.setSelected(false);
        }
        selectedExamItems.clear();
    }

    private void deleteSelectedItems() {
        if (selectedExamItems.size() != 0) {
            mExamAdapter.removeItems(selectedExamItems);
        }
    }

    private void changeToEditMode(boolean isEditMode) {
        // The host hears of the mode change first; then the selection is cleared if edit mode
        // ends, and the adapter and action-bar views are switched.
        if (onEditModeChange != null) {
            onEditModeChange.onEditModeChange(isEditMode);
        }
        if (!isEditMode) {
            deSelectedItem();
        }
        mExamAdapter.setEditMode(isEditMode);
        // Edit mode shows only the done text; normal mode shows only the delete icon.
        mDeleteButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        mDoneTextView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnEditModeChange {
        void onEditModeChange(boolean isEditMode);
    }

    public List<Exam> getExamList() {
        // Returns the list loaded in onCreate.
        return this.examList;
    }
}
