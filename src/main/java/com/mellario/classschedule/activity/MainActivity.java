/*
 * Builds its layout in code as one FrameLayout with a fixed id and adds the schedule fragment only
 * on a fresh start; after recreation the fragment manager restores the existing fragment into the
 * same id, so no duplicate is added.
 */
package com.mellario.classschedule.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.mellario.classschedule.R;
import com.mellario.classschedule.fragment.ClassScheduleFragment;

/**
 * The schedule of the current course table, shown by a ClassScheduleFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new ClassScheduleFragment())
                    .commit();
        }
    }
}
