/*
 * Shows every stored course table in a grid. The user can open one as the current table, add a new
 * one, or delete tables in an edit mode. Tables are read from LitePal each time the grid is built:
 * once in onCreate, and again in onResume after any pause, so changes made in other screens show
 * up on return. The toolbar delete button toggles the adapter's editing flag. Item taps either
 * check the item's box while editing, or store the table's id and type in preferences and open
 * MainActivity. Checking a box asks for confirmation before the adapter deletes the item.
 */
package com.mellario.classschedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.lafonapps.adadapter.AdListener;
import com.lafonapps.common.AdManager;
import com.lafonapps.common.CommonConfig;
import com.mellario.classschedule.R;
import com.mellario.classschedule.adapter.CourseEditAdapter;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.dialog.EditTipeDialog;
import com.mellario.classschedule.util.SharePreferenceUtil;
import com.mellario.classschedule.util.ViewSizeUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CourseEditActivity  extends AppCompatActivity {
    private static final String TAG = CourseEditActivity.class.getSimpleName();

    private RecyclerView courseRecyclerView;
    private CourseEditAdapter adapter;
    /**
     * Set on every pause and cleared after the rebuild in onResume; it is false on the first
     * resume, so the build in onCreate is not repeated.
     */
    private boolean isUpData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_course_editer);
        initView();
        // The banner container depends on ViewSizeUtil.isShuPing(), the same check that picks the
        // grid's column count.
        AdManager.getInstance().showAd(CommonConfig.sharedCommonConfig.bannerAdName, this,
                findViewById(ViewSizeUtil.isShuPing()? R.id.cousese_edit_banner_view_container: R.id.cousese_edit_top_banner_view_container),
                "xiaomi".equalsIgnoreCase("googlePlay")? 1 : 9, new AdListener() {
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

    /**
     * The caller picks the request code; this screen answers with RESULT_OK when closed through
     * the toolbar back or system back.
     */
    public static void launchActivity(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, CourseEditActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * 监听点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_course_top_back:
                    // Gives the same result as the system back path in onBackPressed.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case R.id.edit_course_top_deleat:
                    // Flips edit mode: upAlldate receives the opposite of the current state.
                    boolean isEditing = adapter.isEditing();
                    //切换编辑状态
                    adapter.upAlldate(!isEditing);
                    break;
            }
        }


    };
    @Override
    protected void onResume() {
        super.onResume();
        if (isUpData){
            initRecyclerView();
            isUpData=false;
        }
    }

    private void initView() {
        initRecyclerView();
        findViewById(R.id.edit_course_top_back).setOnClickListener(clickListener);
        findViewById(R.id.edit_course_top_deleat).setOnClickListener(clickListener);
    }
    public void initRecyclerView() {
        // The false argument asks LitePal for a non-eager query, so the tables load without their
        // associated records.
        List<CourseTable> courseTableList = DataSupport.findAll(CourseTable.class,false);
        //适配屏幕（如果为竖屏则是2列，如果为横屏则是3列）
        int spanCount = ViewSizeUtil.isShuPing() ? 2 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(CourseEditActivity.this, spanCount);
        courseRecyclerView = findViewById(R.id.edit_course_recyclerView);
        courseRecyclerView.setLayoutManager(gridLayoutManager);
        // A new adapter replaces any previous one, so state kept by the old adapter, such as edit
        // mode, does not carry over a rebuild.
        adapter = new CourseEditAdapter(courseTableList, this);
        courseRecyclerView.setAdapter(adapter);

        adapter.setSelectedListener(new CourseEditAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelect(int position, CourseTable courseTable, CheckBox checkBox) {
                //处于编辑状态
                if (adapter.isEditing()) {
                    // While editing, a tap only checks the item's box.
                    checkBox.setChecked(true);
                } else {
                    // The chosen table is handed to MainActivity through preferences rather than
                    // through the intent.
                    SharePreferenceUtil.putInt("COURSE_TABLE_ID" ,courseTable.getCourseTableId());
                    SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT" ,courseTable.getTableType());
                    startActivityForResult(new Intent(CourseEditActivity.this,MainActivity.class),RESULT_OK);
                }
            }

            @Override
            public void onClickaddNew() {
                // On return, the pause and resume cycle rebuilds the grid, so a newly added table
                // appears.
                AddNewActivity.launchActivity(CourseEditActivity.this);
            }
        });
        adapter.setDeleteListener(new CourseEditAdapter.OnItemSelectedDeleteListener() {

            @Override
            public void onItemSelected(int position, CheckBox buttonView, boolean isChecked, List<CourseTable> tableList) {
                // Unchecking does nothing; only a newly checked box starts the confirmation.
                if (isChecked){
                    EditTipeDialog  tipeDialog = new EditTipeDialog(CourseEditActivity.this, R.style.dialogTransparent);
                    tipeDialog.setmOnclickListener(new EditTipeDialog.OnclickListener() {
                        @Override
                        public void onItmeClick(EditTipeDialog dialog, int viewId) {
                            switch (viewId){
                                case R.id.edit_tipe_dialog_cancel:
                                    // Cancel unchecks the box so it again matches the item that
                                    // was not deleted.
                                    buttonView.setChecked(false);
                                    dialog.dismiss();
                                    break;
                                case R.id.edit_tipe_dialog_ok:
                                    // Deletion goes through the adapter, using the position
                                    // captured when the box was checked.
                                    adapter.upDeleat(position);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    tipeDialog.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // setResult must come before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the grid for a reload, because the next resume may follow edits made in another
        // screen.
        isUpData=true;
    }
}
