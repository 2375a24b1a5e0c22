/*
 * Checks the typed name, stores a new CourseTable row, then records its id and type in the
 * preferences GlobalConfigure reads the current table from. It then hands over to MainActivity and
 * closes itself, so back does not return to the form. A blank name stops with a toast and saves
 * nothing.
 */
package com.mellario.classschedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;

/**
 * Creates a course table from a name and a table type, makes it the current one and opens it.
 */
public class AddNewActivity extends AppCompatActivity {
    private EditText mNameEditText;
    private RadioGroup mTypeGroup;

    public static void launchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AddNewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        mNameEditText = findViewById(R.id.add_new_name);
        mTypeGroup = findViewById(R.id.add_new_type);
        findViewById(R.id.add_new_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.add_new_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTable();
            }
        });
    }

    private void createTable() {
        String name = mNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.table_name_cannot_be_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // The three radio buttons are the group's only children, in type order 0, 1, 2.
        int type = mTypeGroup.indexOfChild(findViewById(mTypeGroup.getCheckedRadioButtonId()));
        CourseTable table = new CourseTable(name, type, false);
        // Saved first, so the table has its database id before that id is stored below.
        table.save();
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", table.getCourseTableId());
        SharePreferenceUtil.putInt("COURSE_TABLE_CURRENT", type);
        SharePreferenceUtil.putBoolean("first_use", true);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after startActivity leaves MainActivity on top with this form off the back
        // stack.
        finish();
    }
}
