package com.mellario.classschedule;

import android.app.Activity;
import android.os.SystemClock;

import com.mellario.classschedule.activity.TuiASplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher screen, lets the splash run out, and prints each screen it reaches.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = Screens.start(TuiASplashActivity.class);
        print(screen);
        SystemClock.sleep(Duration.ofSeconds(6).toMillis());
        while ((screen = Screens.next()) != null) {
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", Screens.texts(screen)));
    }
}
