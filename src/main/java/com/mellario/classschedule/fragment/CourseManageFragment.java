/*
 * Shows every stored course table as a grid of cards and lets the user open one or select several
 * for deletion. The host HomeActivity drives edit mode through the two listener interfaces. The
 * adapter reports checkbox changes into delete_list, and the confirm dialog's sure button deletes
 * those positions in descending order before the grid is rebuilt from the database. On first
 * creation it also starts MainActivity or AddNewActivity depending on saved flags and whether any
 * table exists. The grid is reloaded after each pause and resume.
 */
package com.mellario.classschedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mellario.classschedule.GlobalConfigure;
import com.mellario.classschedule.R;
import com.mellario.classschedule.activity.AddNewActivity;
import com.mellario.classschedule.activity.HomeActivity;
import com.mellario.classschedule.activity.MainActivity;
import com.mellario.classschedule.adapter.CourseEditAdapter;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.dialog.DeleteHintDialog;
import com.mellario.classschedule.event.ChangeTitleEvent;
import com.mellario.classschedule.event.DeleteClassEvent;
import com.mellario.classschedule.event.GoneHIntEvent;
import com.mellario.classschedule.util.ResourceUtil;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.SharedPreferencesUtils;
import com.mellario.classschedule.util.ViewSizeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class CourseManageFragment extends Fragment implements HomeActivity.OnDeleteClassListener, HomeActivity.OnCancelDeleteClassListener, DeleteHintDialog.onSelectSrueButton {
    @BindView(R.id.rv_edit_course)
    RecyclerView rvEditCourse;
    @BindView(R.id.fb_delete)
    FancyButton fbDelete;
    Unbinder unbinder;
    private View view;
    private CourseEditAdapter adapter;
    /**
     * Adapter positions of the cards whose checkbox is currently checked, kept without duplicates.
     */
    private List<Integer> delete_list = new ArrayList<>();
    /**
     * Scratch copy of delete_list in descending order, filled and emptied within a single
     * confirmed deletion.
     */
    private List<Integer> delete_list_array = new ArrayList<>();
    /**
     * Set by onPause so the next onResume reloads the grid; it starts false because
     * onActivityCreated already builds the first grid.
     */
    private boolean isUpData;
    private DeleteHintDialog deleteHintDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only posts when the page becomes visible, so the shared title bar shows this page's
        // title and the delete icon.
        if (isVisibleToUser) {
            ChangeTitleEvent changeTitleEvent = new ChangeTitleEvent();
            changeTitleEvent.setTitle(ResourceUtil.getString(R.string.course_table));
            changeTitleEvent.setIsGone(true);
            changeTitleEvent.setIcon(R.drawable.nav_icon_delete);
            EventBus.getDefault().post(changeTitleEvent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_manage, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        initRecyclerView();
        // Registers this fragment with the host, so the host's delete and cancel actions arrive at
        // deleteClass and cancelDeleteClass.
        HomeActivity.getHomeActivity().setDeleteClassListener(this);
        HomeActivity.getHomeActivity().setCancelDeleteClassListener(this);
        initFast();
    }

    private void initFast() {
        GlobalConfigure.getInstance();
        List<CourseTable> courseTables = DataSupport.findAll(CourseTable.class, false);
        // "isOne" acts as a one-shot flag: when set, the hint-hiding event is posted once and the
        // flag is written back as false.
        if ((boolean) SharedPreferencesUtils.get(getActivity(), "isOne", false)) {
            EventBus.getDefault().post(new GoneHIntEvent());
            SharedPreferencesUtils.put(getActivity(), "isOne", false);
        }
        // MainActivity opens when the "first_use" preference is true or at least one course table
        // is stored; only a fresh state with no tables goes to AddNewActivity.
        if (SharePreferenceUtil.getBoolean("first_use") || courseTables.size() != 0) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            startActivity(new Intent(getActivity(), AddNewActivity.class));
        }
    }

    @OnClick(R.id.fb_delete)
    public void onViewClicked() {
        // Nothing selected: show a prompt instead of the confirm dialog; the dialog's sure button
        // then runs onClickSrueButton.
        if (delete_list.size() == 0) {
            Toast.makeText(getActivity(), ResourceUtil.getString(R.string.choice_to_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        deleteHintDialog = new DeleteHintDialog(getActivity(), ResourceUtil.getString(R.string.after_the_deletion));
        deleteHintDialog.setOnSelectSrueButtonListener(this);
        deleteHintDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUpData) {
            initRecyclerView();
            isUpData = false;
        }
    }

    private void initRecyclerView() {
        List<CourseTable> courseTableList = DataSupport.findAll(CourseTable.class, false);
        // The column count depends on ViewSizeUtil.isShuPing(): 2 columns when it is true, 3
        // otherwise.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), ViewSizeUtil.isShuPing() ? 2 : 3);
        rvEditCourse.setLayoutManager(gridLayoutManager);
        adapter = new CourseEditAdapter(courseTableList, getActivity());
        rvEditCourse.setAdapter(adapter);
        adapter.setSelectedListener(new CourseEditAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelect(int position, CourseTable courseTable, CheckBox checkBox) {
                // In edit mode a tap only checks the card's box; outside edit mode it saves the
                // table's id and type as the current table, then opens MainActivity.
                if (adapter.isEditing()) {
                    checkBox.setChecked(true);
                } else {
                    SharePreferenceUtil.putInt("COURSE_TABLE_ID", courseTable.getCourseTableId());
                    SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT", courseTable.getTableType());
                    // A negative request code means Android delivers no result back to this
                    // fragment.
                    startActivityForResult(new Intent(getActivity(), MainActivity.class), -1);
                }
            }

            @Override
            public void onClickaddNew() {
                AddNewActivity.launchActivity(getActivity());
            }
        });
        adapter.setDeleteListener(new CourseEditAdapter.OnItemSelectedDeleteListener() {
            @Override
            public void onItemSelected(int position, CheckBox buttonView, boolean isChecked, List<CourseTable> tableList) {
                // Any checkbox change shows the delete button; it is hidden again in deleteClass,
                // cancelDeleteClass and after a confirmed deletion.
                fbDelete.setVisibility(View.VISIBLE);
                // A position stays listed only while its box is checked: it is removed first,
                // and added again for a checked event.
                if (delete_list.contains(position)) {
                    for (int i = 0; i < delete_list.size(); i++) {
                        if (delete_list.get(i) == position) {
                            delete_list.remove(i);
                        }
                    }
                }
                if (isChecked) {
                    delete_list.add(position);
                }
            }
        });
    }

    @Override
    public void deleteClass() {
        // Toggles edit mode each time the host's delete action fires.
        adapter.upAlldate(!adapter.isEditing());
        if (!adapter.isEditing()) {
            fbDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickSrueButton() {
        // Sorting then copying backwards feeds adapter.upDeleat from the highest position down,
        // e.g. checked [3, 1, 4] becomes [1, 3, 4] and is deleted as 4, 3, 1.
        if (delete_list.size() == 0) {
            Toast.makeText(getActivity(), ResourceUtil.getString(R.string.choice_to_delete), Toast.LENGTH_SHORT).show();
        } else {
            Collections.sort(delete_list);
            for (int i = delete_list.size() - 1; i >= 0; i--) {
                delete_list_array.add(delete_list.get(i));
            }
            for (int i = 0; i < delete_list_array.size(); i++) {
                adapter.upDeleat(delete_list_array.get(i));
            }
            fbDelete.setVisibility(View.GONE);
            // Leaves edit mode, then both lists are emptied because their positions refer to the
            // old list, and the grid is rebuilt from the database.
            adapter.upAlldate(!adapter.isEditing());
            delete_list.clear();
            delete_list_array.clear();
            initRecyclerView();
            EventBus.getDefault().post(new DeleteClassEvent());
            deleteHintDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the grid stale so it is reloaded when the fragment resumes.
        isUpData = true;
    }

    /**
     * Acts only in edit mode: drops the selection and posts the same DeleteClassEvent as a
     * completed deletion.
     */
    @Override
    public void cancelDeleteClass() {
        if (adapter.isEditing()) {
            adapter.upAlldate(false);
            delete_list.clear();
            fbDelete.setVisibility(View.GONE);
            EventBus.getDefault().post(new DeleteClassEvent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        unbinder.unbind();
    }
}
