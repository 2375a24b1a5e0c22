/*
 * Robolectric tests of the splash screen's two exits, opening the screens that the app starts, in
 * turn, through Screens. Skipping the countdown leads to the home screen, which on a fresh install
 * goes on to AddNewActivity. Tapping the picture opens BaseWebViewActivity for a result. When that
 * page closes, its result goes back to the splash, which leads to the home screen and then
 * MainActivity, showing the stored table.
 */
package com.mellario.classschedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellario.classschedule.activity.AddNewActivity;
import com.mellario.classschedule.activity.BaseWebViewActivity;
import com.mellario.classschedule.activity.HomeActivity;
import com.mellario.classschedule.activity.MainActivity;
import com.mellario.classschedule.activity.TuiASplashActivity;
import com.mellario.classschedule.bean.CourseTable;
import com.mellario.classschedule.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mehdi.sakout.fancybuttons.FancyButton;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Clears statics left by earlier tests, so each test starts as a new install would.
        Screens.freshProcess();
    }

    /** Job 5: the button counts down and skips at once; on a fresh install the home leads on to AddNewActivity. */
    @Test
    public void countdownSkipsToHomeThenAddNew() {
        TuiASplashActivity splash = Screens.start(TuiASplashActivity.class);
        FancyButton button = splash.findViewById(R.id.fbt_count_down_time);
        assertEquals("5 Skip", button.getText().toString());
        // Two seconds of clock time take the counter from 5 to 3.
        SystemClock.sleep(2000);
        Screens.idle();
        assertEquals("3 Skip", button.getText().toString());
        button.performClick();
        assertTrue(splash.isFinishing());
        // The clock moves past the rest of the countdown. Screens.next() idles, then opens the
        // screens in the order they were started: the home screen, and then the screen the home
        // screen started.
        SystemClock.sleep(6000);
        assertTrue(Screens.next() instanceof HomeActivity);
        assertTrue(Screens.next() instanceof AddNewActivity);
        // No further screen follows, even after the countdown's time has run out.
        assertNull(Screens.next());
    }

    /** Job 5: the picture opens the web page with its title; closing it goes on to the home, which opens the stored table. */
    @Test
    public void pictureOpensWebPageThenHomeOpensStoredTable() {
        CourseTable table = new CourseTable("Autumn term", 2, false);
        table.save();
        SharePreferenceUtil.putInt("COURSE_TABLE_ID", table.getCourseTableId());
        TuiASplashActivity splash = Screens.start(TuiASplashActivity.class);
        splash.findViewById(R.id.iv_splash).performClick();
        SystemClock.sleep(6000);
        Activity page = Screens.next();
        assertTrue(page instanceof BaseWebViewActivity);
        // The splash started the page for a result; the request is kept so the result can be
        // handed back.
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("领取福利", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertNotNull(url);
        // The page loads exactly the URL passed in its webUrl extra.
        assertEquals(page.getIntent().getStringExtra("webUrl"), url);
        page.findViewById(R.id.web_back).performClick();
        assertTrue(page.isFinishing());
        Screens.returnResult(splash, request, page);
        assertTrue(Screens.next() instanceof HomeActivity);
        Activity main = Screens.next();
        assertTrue(main instanceof MainActivity);
        // Lets the main screen finish its posted work before its texts are read.
        Screens.idle();
        assertTrue(Screens.texts(main).contains("Autumn term"));
    }
}
