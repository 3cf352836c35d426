package com.zallaro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m88.sdk.Activity.LaunchActivity;
import com.melleria.base.utils.ResUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The example: plays the Unity engine's part with Robolectric as the Android host. It launches
 * LaunchActivity, follows it to AppActivity, and runs the script named by -Dscript one line at
 * a time:
 *   Method arg | arg              calls that public method of AppActivity, as Unity does
 *   com.x.Class.Method arg | arg  calls a public static method (a Context parameter gets the activity)
 *   click view_id_name            taps that view in the dialog or activity in front
 *   wait ms                       lets the main looper and the HTTP answers run
 * It prints each UnitySendMessage as it comes and, after each line, what is in front.
 * Run: mvn -q test -Dtest=UnityHost -Dscript=example/sample.script
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final Deque<ActivityController<? extends Activity>> ACTIVITIES = new ArrayDeque<>();
    private static int mPrinted;
    private static boolean mPrinting;

    @Test
    public void script() throws Exception {
        mPrinting = true;
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            run(line.trim());
            waitFor(300);
            System.out.println("  front: " + front().getClass().getSimpleName() + (dialog() == null ? "" : ", dialog: " + text(dialog().getWindow().getDecorView())));
        }
    }

    /** Starts the app from its launcher activity and follows it to the Unity activity. */
    public static Activity launch() {
        ACTIVITIES.clear();
        UnityPlayer.messages.clear();
        mPrinted = 0;
        ACTIVITIES.push(Robolectric.buildActivity(LaunchActivity.class).setup());
        follow();
        return front();
    }

    /** The activity in front, after starting those that were asked for. */
    public static Activity front() {
        follow();
        while (ACTIVITIES.size() > 1 && ACTIVITIES.peek().get().isFinishing()) {
            ACTIVITIES.pop().pause().stop().destroy();
        }
        return ACTIVITIES.peek().get();
    }

    /** The dialog in front, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void run(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            waitFor(Long.parseLong(rest.trim()));
        } else if (parts[0].equals("click")) {
            click(rest.trim());
        } else {
            String[] args = rest.isEmpty() ? new String[0] : rest.split(" \\| ", -1);
            int dot = parts[0].lastIndexOf('.');
            Class<?> owner = dot < 0 ? front().getClass() : Class.forName(parts[0].substring(0, dot));
            String name = parts[0].substring(dot + 1);
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    Object[] values = java.util.Arrays.copyOf(args, args.length, Object[].class);
                    for (int i = 0; i < values.length; i++) {
                        if (method.getParameterTypes()[i].isInstance(front())) {
                            values[i] = front();
                        }
                    }
                    Object result = method.invoke(dot < 0 ? front() : null, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("  returned: " + result);
                    }
                    break;
                }
            }
        }
        follow();
    }

    /** Taps the view with that id name (the app's, else the platform's) in the dialog or activity in front. */
    public static void click(String idName) {
        int id = ResUtil.getResId(front(), "id", idName);
        if (id == 0) {
            id = front().getResources().getIdentifier(idName, "id", "android");
        }
        View view = dialog() == null ? null : dialog().getWindow().getDecorView().findViewById(id);
        if (view == null) {
            view = front().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs the main looper for ms of its clock, letting worker threads answer meanwhile. */
    public static void waitFor(long ms) {
        for (long waited = 0; waited < ms; waited += 100) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - waited)));
            follow();
        }
    }

    /** Waits up to ms of real time until the condition holds, running what the main looper has due. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
        return true;
    }

    /** The last message Unity got on that callback, or null. */
    public static String message(String method) {
        String found = null;
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals(method)) {
                found = message[2];
            }
        }
        return found;
    }

    /** Every text shown under the view. */
    public static String text(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void follow() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            try {
                Class<?> clazz = Class.forName(intent.getComponent().getClassName());
                ACTIVITIES.push(Robolectric.buildActivity(clazz.asSubclass(Activity.class), intent).setup());
            } catch (Exception e) {
                System.out.println("  started outside the app: " + intent);
            }
        }
        while (mPrinting && mPrinted < UnityPlayer.messages.size()) {
            String[] message = UnityPlayer.messages.get(mPrinted++);
            System.out.println("  UnitySendMessage(" + message[0] + ", " + message[1] + ", " + message[2] + ")");
        }
    }

}
