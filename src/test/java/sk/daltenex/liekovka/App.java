package sk.daltenex.liekovka;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.daltenex.liekovka.Data.LiekDataSource;
import sk.daltenex.liekovka.Models.CasPodania;
import sk.daltenex.liekovka.Models.Liek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts screens as the phone starts them, hands results back, taps views.
 */
public class App {
    private static final ArrayList<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String s(int id) {
        return context().getString(id);
    }

    /** The launcher activity that the manifest names. */
    public static Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            started.add(controller);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the app asked for last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /** Turns the screen: the phone makes the screen anew from the state it saved. */
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not started");
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void back(Activity child, Activity parent) {
        assertEquals("finished", true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Destroys every screen that a test opened, so that no timer outlives it. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Taps the one view on the screen that shows the given text. */
    public static void clickButton(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        String label = activity.getString(text);
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        tap(found.get(0));
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        idle();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The list's rows as they are laid out on the screen. */
    public static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** The open date picker: the user picks a day and confirms. */
    public static void pickDate(Calendar date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** The open time picker: the user picks a time and confirms. */
    public static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** The open list dialog: the user taps a row. */
    public static void pickFromList(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Now, moved by days. */
    public static Calendar day(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal;
    }

    /** Today at the given hour, moved by days. */
    public static Date at(int days, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** The first of the daily hours still to come. */
    public static Date nextDaily(int... hours) {
        for (int day = 0; ; day++) {
            for (int hour : hours) {
                if (at(day, hour).getTime() > System.currentTimeMillis()) {
                    return at(day, hour);
                }
            }
        }
    }

    /** Saves a medicine through the app's data source; the course runs from yesterday for ten days. */
    public static Liek save(String name, int frequency, Enums.eTypLieku typ, Enums.ePodavanie podavanie, double mnozstvo, int... hours) {
        Liek liek = new Liek();
        liek.setName(name);
        liek.setStart(at(-1, 0));
        liek.setStop(at(9, 0));
        liek.setFrequency(frequency);
        liek.setTypLieku(typ);
        liek.setPodavanie(podavanie);
        liek.setPoznamka("");
        for (int hour : hours) {
            CasPodania cas = new CasPodania();
            cas.setHodina(hour);
            cas.setMnozstvo(mnozstvo);
            liek.addCasPodania(cas);
        }
        LiekDataSource ds = new LiekDataSource(context());
        ds.open();
        Liek saved = ds.createLiek(liek);
        ds.close();
        return saved;
    }
}
