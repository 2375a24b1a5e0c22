/*
 * Lays out course slots as coloured blocks on a fixed grid and reports taps. setTable fixes the
 * row and column counts. setCourses turns each slot into a TextView whose tag holds its column,
 * start and duration, and onMeasure and onLayout size and place those blocks from that tag. onDraw
 * draws the grid lines behind the blocks. A tap on a block reports its course, and a tap on an
 * empty cell reports that cell's row and column. setTable must run before measuring, since widths
 * are divided by the column count.
 */
package com.mellario.classschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellario.classschedule.R;
import com.mellario.classschedule.bean.AddCourseTimeItem;
import com.mellario.classschedule.bean.Course;
import com.mellario.classschedule.util.ResourceUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The week grid: each stored time slot of the courses is a coloured block in its weekday's column,
 * from its start time (row 0 is 6:00, one row per hour) and as high as its duration.
 */
public class GridFrameLayout extends FrameLayout {
    /**
     * Pixel height of one hour; it shares the grid_row_height dimension with the time column's
     * cells.
     */
    private final int mRowHeight;
    private final Paint mLinePaint = new Paint();
    private int mRows;
    private int mColumns;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Course course);

        void onBlankClick(int startTimeIndex, int weekDayIndex);
    }

    public GridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = getResources().getDimensionPixelSize(R.dimen.grid_row_height);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.grid_line));
        // A ViewGroup skips onDraw by default; without this call the grid lines would not appear.
        setWillNotDraw(false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setTable(int rows, int columns) {
        mRows = rows;
        mColumns = columns;
        requestLayout();
    }

    public void setCourses(List<Course> courses) {
        // Drops the previous blocks, so each call redraws from the given list alone.
        removeAllViews();
        List<String> weekDays = Arrays.asList(getResources().getStringArray(R.array.week_string_array));
        int[] colorIds = ResourceUtil.getColorArrayId(getContext(), R.array.colorPickerArray);
        for (final Course course : courses) {
            for (AddCourseTimeItem slot : course.getTimeItems()) {
                // The column is the weekday's index in week_string_array. Slots on days missing
                // from that array, or at an index of mColumns or beyond, are skipped.
                int column = weekDays.indexOf(slot.getWeekDay());
                if (column < 0 || column >= mColumns) {
                    continue;
                }
                TextView block = new TextView(getContext());
                block.setText(course.getCourseName());
                block.setTextColor(Color.WHITE);
                block.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                block.setPadding(4, 4, 4, 4);
                // The course's markColorIndex picks an entry of colorPickerArray.
                block.setBackgroundColor(ContextCompat.getColor(getContext(), colorIds[course.getMarkColorIndex()]));
                // {column, start minutes, duration minutes}, read by onMeasure and onLayout.
                block.setTag(new int[]{column, slot.getStartTime(), slot.getDuration()});
                // Each block captures its own course, so a tap reports the course whatever slot
                // was tapped.
                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(course);
                        }
                    }
                });
                addView(block);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height always comes from the row count, not from the parent's spec: 12 rows of 120 px
        // give 1440 px.
        setMeasuredDimension(width, mRows * mRowHeight);
        for (int i = 0; i < getChildCount(); i++) {
            // Width is one column, so 700 px over 7 columns gives 100 px. Height scales the
            // duration by the hour height, so 90 minutes at 120 px per hour gives 180 px.
            int[] slot = (int[]) getChildAt(i).getTag();
            // A slot without a duration, as the editor presets it, is one row high.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / mColumns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((slot[2] == 0 ? 60 : slot[2]) * mRowHeight / 60, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] slot = (int[]) child.getTag();
            int left = slot[0] * child.getMeasuredWidth();
            // Row 0 starts at 360 minutes, which is 6:00. A start of 480 with 120 px rows gives a
            // top of (480 - 360) * 120 / 60 = 240, two rows down. Left is the column index times
            // the measured block width.
            int top = (slot[1] - 360) * mRowHeight / 60;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn only at inner boundaries, so 12 rows give 11 horizontal lines and 7
        // columns give 6 vertical ones.
        for (int i = 1; i < mRows; i++) {
            canvas.drawLine(0, i * mRowHeight, getWidth(), i * mRowHeight, mLinePaint);
        }
        for (int i = 1; i < mColumns; i++) {
            canvas.drawLine(i * getWidth() / mColumns, 0, i * getWidth() / mColumns, getHeight(), mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event is what makes the matching up event arrive here. Blocks with
            // click listeners take their own touches, so only taps on empty space get this far.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mOnItemClickListener != null) {
            // Maps the lift point to a cell: y 250 with 120 px rows is row 2, and x 350 on a 700
            // px width with 7 columns is column 3.
            int row = (int) (event.getY() / mRowHeight);
            int column = (int) (event.getX() * mColumns / getWidth());
            // A finger lifted outside the grid is no cell.
            if (row >= 0 && row < mRows && column >= 0 && column < mColumns) {
                mOnItemClickListener.onBlankClick(row, column);
            }
        }
        return super.onTouchEvent(event);
    }
}
