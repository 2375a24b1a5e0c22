/*
 * Edits the start and end data for each class period of the current table and saves it. The data
 * is a JSON list of int arrays stored under the ten_class_times_list preference. Each row pairs
 * one entry with a period label from a resource array chosen by the current table type. Tapping a
 * row opens SelectTimeDialog, and a ReviseClassTimesEvent carrying a position and a new array
 * replaces that entry on the main thread. The save button writes the whole list back, posts
 * UpDataHomeTimeEvent and closes; the back button closes without writing anything.
 */
package com.mellario.classschedule.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellario.classschedule.GlobalConfigure;
import com.mellario.classschedule.R;
import com.mellario.classschedule.adapter.ChangeClassTimeAdapter;
import com.mellario.classschedule.dialog.SelectTimeDialog;
import com.mellario.classschedule.event.ReviseClassTimesEvent;
import com.mellario.classschedule.event.UpDataHomeTimeEvent;
import com.mellario.classschedule.util.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeClassTimeActivity extends Activity implements ChangeClassTimeAdapter.OnItemClickListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_clean_all)
    TextView tvCleanAll;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.fb_album_selection)
    FancyButton fbAlbumSelection;
    @BindView(R.id.rl_times)
    RecyclerView rlTimes;
    private String[] hourArray;
    private String[] weekArray;
    private ChangeClassTimeAdapter changeClassTimeAdapter;
    /**
     * One int array per row, indexed by the same position as hourArray; both the adapter and the
     * event handler work on this list.
     */
    private List<int[]> classData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this activity for its whole
        // lifetime.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_change_class_time);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // classData and hourArray must be ready before initRecyclerView hands them to the adapter.
        initClassTimes();
        initData();
        initRecyclerView();
    }

    private void initClassTimes() {
        String class_times = (String) SharedPreferencesUtils.get(this, "ten_class_times_list", "");
        // The anonymous TypeToken subclass keeps the generic List<int[]> type, so Gson builds int
        // arrays rather than generic lists.
        Type listType = new TypeToken<List<int[]>>() {
        }.getType();
        classData = new Gson().fromJson(class_times, listType);
    }

    private void initData() {
        // Table types 0, 1 and 2 choose different label arrays; any other value leaves both arrays
        // null.
        if (GlobalConfigure.getInstance().getCurrentTableType() == 0) {
            hourArray = getResources().getStringArray(R.array.time_array2);
            weekArray = getResources().getStringArray(R.array.week_array3);
        } else if (GlobalConfigure.getInstance().getCurrentTableType() == 1) {
            hourArray = getResources().getStringArray(R.array.time_array1);
            weekArray = getResources().getStringArray(R.array.week_array);
        } else if (GlobalConfigure.getInstance().getCurrentTableType() == 2) {
            hourArray = getResources().getStringArray(R.array.time_array);
            weekArray = getResources().getStringArray(R.array.week_array);
        }
    }

    private void initRecyclerView() {
        rlTimes.setLayoutManager(new LinearLayoutManager(this));
        changeClassTimeAdapter = new ChangeClassTimeAdapter(this, hourArray, classData);
        rlTimes.setAdapter(changeClassTimeAdapter);
        // Row taps come back to onItemClick.
        changeClassTimeAdapter.setSelectOrientationListener(this);
    }


    @OnClick({R.id.iv_back, R.id.fb_album_selection, R.id.tv_clean_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fb_album_selection:
                // Serialises the whole list, including entries not changed in this session, over
                // the previous stored value.
                String class_times = new Gson().toJson(classData);
                SharedPreferencesUtils.put(this, "ten_class_times_list", class_times);
                EventBus.getDefault().post(new UpDataHomeTimeEvent());
                finish();
                break;
            case R.id.tv_clean_all:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Passes the row's label, its current array and its position; that position is what lets
        // reviseClassTimesEvent write back to the right entry.
        new SelectTimeDialog(this, hourArray[position], classData.get(position), position).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reviseClassTimesEvent(ReviseClassTimesEvent event) {
        int[] ints = event.getInts();
        int position = event.getPosition();
        // Replaces the whole array at that position, then refreshes only that row.
        classData.set(position, ints);
        changeClassTimeAdapter.updateList(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
