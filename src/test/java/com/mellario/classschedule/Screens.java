package com.mellario.classschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a phone would: starts a screen, and opens the screens that the app itself starts.
 */
public class Screens {

    public static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** The screen that the app started last, opened as the system would; null when none was started. */
    public static Activity next() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished screen's result back to the screen that started it for a result, parcelled as a phone does. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        Intent result = shadowOf(finished).getResultIntent();
        if (result != null) {
            Parcel p = Parcel.obtain();
            result.writeToParcel(p, 0);
            p.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(p);
            result.setExtrasClassLoader(Screens.class.getClassLoader());
            p.recycle();
        }
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), result);
        idle();
    }

    /** Resets the statics that a new process would have afresh (GlobalConfigure's instance, the stand-in ORM's open
     * database, ButterKnife's click debounce, re-enabled by a posted runnable that a test may leave unrun);
     * Robolectric keeps them between tests. */
    public static void freshProcess() {
        try {
            Field db = org.litepal.LitePal.class.getDeclaredField("sDatabase");
            db.setAccessible(true);
            if (db.get(null) != null) {
                ((android.database.sqlite.SQLiteDatabase) db.get(null)).close();
            }
            db.set(null, null);
            Field instance = GlobalConfigure.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
