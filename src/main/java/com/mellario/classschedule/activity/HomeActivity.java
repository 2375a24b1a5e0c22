/*
 * Hosts two pager pages and a shared title bar that the pages drive through EventBus:
 * ChangeTitleEvent sets the title and icon, GoneHIntEvent hides the hint and DeleteClassEvent
 * clears the delete flag. Delete mode itself belongs to the course page, reached through the two
 * listeners it registers, and both must be set before the icon or back key is used. isDeleting
 * tracks the mode here, so the icon and back key know whether to start or end it. A static field
 * gives other classes the running instance.
 */
package com.mellario.classschedule.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.event.ChangeTitleEvent;
import com.mellario.classschedule.event.DeleteClassEvent;
import com.mellario.classschedule.event.GoneHIntEvent;
import com.mellario.classschedule.fragment.CourseManageFragment;
import com.mellario.classschedule.fragment.SettingTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen after the splash: a title bar and two pages, the course tables and the settings.
 * The title bar icon switches the course tables' delete mode on and off.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Cleared in onDestroy only while it still points at this instance, so an older activity's
     * destroy does not wipe a newer one's reference.
     */
    private static HomeActivity sHomeActivity;

    private TextView mTitle;
    private ImageView mIcon;
    private TextView mHint;
    private ViewPager mViewPager;
    /**
     * Set here when delete mode starts and cleared only by a DeleteClassEvent, not by the cancel
     * call itself.
     */
    private boolean isDeleting;
    private OnDeleteClassListener deleteClassListener;
    private OnCancelDeleteClassListener cancelDeleteClassListener;

    public interface OnDeleteClassListener {
        void deleteClass();
    }

    public interface OnCancelDeleteClassListener {
        void cancelDeleteClass();
    }

    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    public void setDeleteClassListener(OnDeleteClassListener listener) {
        deleteClassListener = listener;
    }

    public void setCancelDeleteClassListener(OnCancelDeleteClassListener listener) {
        cancelDeleteClassListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHomeActivity = this;
        setContentView(R.layout.activity_home);
        mTitle = findViewById(R.id.home_title);
        mIcon = findViewById(R.id.home_icon);
        mHint = findViewById(R.id.home_hint);
        mViewPager = findViewById(R.id.home_view_pager);
        // Registered before the pages exist: they post their titles as they become visible.
        EventBus.getDefault().register(this);

        // Built once per activity and handed out by position: 0 is the course tables and 1 the
        // settings, matching the tab clicks below.
        final Fragment[] pages = {new CourseManageFragment(), new SettingTabFragment()};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.home_tab_course:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.home_tab_setting:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.home_icon:
                        if (isDeleting) {
                            // The page ends delete mode and answers with a DeleteClassEvent.
                            cancelDeleteClassListener.cancelDeleteClass();
                        } else {
                            deleteClassListener.deleteClass();
                            isDeleting = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.home_tab_course).setOnClickListener(listener);
        findViewById(R.id.home_tab_setting).setOnClickListener(listener);
        mIcon.setOnClickListener(listener);
    }

    // Delivered after the running layout pass: a page posts its title while the ViewPager measures it.
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onChangeTitle(ChangeTitleEvent event) {
        mTitle.setText(event.getTitle());
        // An icon of 0 means the page has no action, and the icon is taken out of the layout.
        if (event.getIcon() != 0) {
            mIcon.setImageResource(event.getIcon());
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteClass(DeleteClassEvent event) {
        // Only this event ends delete mode here, so until a cancelling page posts it, back and the
        // icon keep calling cancel.
        isDeleting = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoneHint(GoneHIntEvent event) {
        mHint.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In delete mode, back cancels it instead of leaving the screen.
        if (isDeleting) {
            cancelDeleteClassListener.cancelDeleteClass();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed activity receives no more events.
        EventBus.getDefault().unregister(this);
        if (sHomeActivity == this) {
            sHomeActivity = null;
        }
    }
}
