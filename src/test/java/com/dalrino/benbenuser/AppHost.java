/*
 * Every action helper (click, type, drag, item, back, answer) ends in waitFor. waitFor advances
 * the main looper in 20 ms slices and calls pump after each slice, turning intents that
 * Robolectric only records into real activity and service controllers. start keeps a stack of
 * controllers, and its last entry is the screen that view, roots and the gesture helpers search.
 * start calls server before building any activity, so the system properties are set before app
 * code runs. The backend lasts for the JVM, while close tears down only screens, services and
 * pending requests.
 */
package com.dalrino.benbenuser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrino.benbenuser.netty.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app in Robolectric as a phone would: one backend stand-in per JVM, an activity stack that
 * launches what the app starts and hands results back, services that the app starts, and the
 * looper run in step with real time. Used by the start shell and by the tests.
 */
public class AppHost {
    /**
     * One per JVM and never stopped here; the first call to server fixes its ports.
     */
    private static BackendServer server;

    /**
     * Controllers in launch order. The last entry is the screen on top, and every entry below it
     * was paused and stopped when it was covered.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each launched activity was started with, read when that activity finishes
     * to route its result to the one beneath. A plain startActivity arrives with -1.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Keyed by class name, so a second start of the same service reuses the created instance and
     * only gets another startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The activity pump closed most recently; close does not reset it.
     */
    public Activity finished;
    /** The latest request to an app outside (an intent with no component), until answer() replies. */
    public ShadowActivity.IntentForResult outside;

    /** Starts the backend stand-in once and points the app's settings at it. */
    public static synchronized BackendServer server(int httpPort, int socketPort) {
        // Synchronized and null-checked so that only the first caller starts the backend; port
        // arguments from later calls are ignored.
        if (server == null) {
            server = BackendServer.start(httpPort, socketPort);
            System.setProperty("benben.domain", "http://127.0.0.1:" + server.httpPort() + "/app");
            System.setProperty("benben.socket.host", "127.0.0.1");
            System.setProperty("benben.socket.port", String.valueOf(server.socketPort()));
        }
        return server;
    }

    public static BackendServer server() {
        // Called by start and by driver, so whichever runs first starts the backend.
        return server(0, 0);
    }

    public <T extends Activity> T start(Class<T> activity, Intent intent) {
        server();
        // The MediaScanner provider is registered under the media authority whenever the stack is
        // empty, before the first screen is built.
        if (stack.isEmpty()) {
            Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        }
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        // The old top is paused and stopped before the new one is set up, so it is already stopped
        // when pump later restarts it from below a finishing activity.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        controller.setup();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public Activity top() {
        // Null before the first start and after close; roots checks for that.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the background work for about ms milliseconds. */
    public void waitFor(long ms) {
        // Time only moves in 20 ms slices, so ms is rounded up: 100 runs 5 slices, 30 runs 2 (40
        // ms), and 0 runs none.
        long step = 20;
        for (long done = 0; done < ms; done += step) {
            try {
                // The real sleep lets background threads and the backend make progress while the
                // looper's clock moves by the same amount.
                Thread.sleep(step);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            pump();
        }
        // A last idle and pump handle work that the final slice posted.
        shadowOf(Looper.getMainLooper()).idle();
        pump();
    }

    /** Waits until the condition holds, at most ms milliseconds; tells whether it held. */
    public boolean waitUntil(long ms, java.util.function.BooleanSupplier condition) {
        // The condition is checked before every 50 ms wait, so a condition that already holds
        // costs nothing. With ms 3000 there are at most 60 waits, and the final check gives the
        // answer.
        for (long done = 0; done < ms && !condition.getAsBoolean(); done += 50) {
            waitFor(50);
        }
        return condition.getAsBoolean();
    }

    /** Launches started activities and services, closes finished activities and hands back results. */
    private void pump() {
        // With no activity there is no shadow to read started activities from, so queued service
        // starts wait for the first start.
        if (stack.isEmpty()) {
            return;
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        // Drains every service start recorded since the last pump. A controller is created once
        // per class, and each start calls startCommand with flags and id 0.
        while ((service = app.getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            if (!services.containsKey(name)) {
                ServiceController<? extends Service> controller = Robolectric.buildService(load(name), service).create();
                services.put(name, controller);
            }
            services.get(name).startCommand(0, 0);
        }
        // A stop for a service that was never built here is dropped.
        while ((service = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        ShadowActivity.IntentForResult next;
        // top() changes as soon as start pushes the new screen, so the loop goes on to read that
        // screen's own queued starts and follows chains of launches within one pump.
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            // An intent without a component is for another app. It is only recorded, and a later
            // one replaces an unanswered earlier one.
            if (next.intent.getComponent() == null) {
                outside = next;
                continue;
            }
            Activity started = start(load(next.intent.getComponent().getClassName()), next.intent);
            requestCodes.put(started, next.requestCode);
        }
        // Walks from the top down, so removing index i does not shift the entries still to visit;
        // activities that finish together are all closed in one pump.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                continue;
            }
            // Only the top was still resumed; the entries below were stopped when covered and need
            // only destroy.
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> closed = stack.remove(i);
            finished = closed.get();
            if (wasTop) {
                closed.pause().stop();
            }
            closed.destroy();
            Integer requestCode = requestCodes.remove(finished);
            // When a covered activity finishes, nothing is restarted, because the top stays as it
            // was.
            if (wasTop && !stack.isEmpty()) {
                // Android's order: onRestart and onStart, then onActivityResult, then onResume.
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                // A negative code, which a plain start gives, means no result is delivered.
                // Otherwise the result code and intent are those the finished activity set.
                if (requestCode != null && requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                below.resume();
            }
        }
    }

    /**
     * The phone's media scanner as far as the system asks it: handing the camera a file Uri has the
     * file scanned (below API 30), and the scanned file keeps its file Uri here.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Any path arriving as arg comes back as a file Uri under EXTRA_STREAM; the method
            // name is not checked.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Nothing is stored: queries, type and insert return null, and delete and update
            // report 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> load(String name) {
        try {
            // The cast is not checked against the caller's type parameter, and a missing class
            // becomes an unchecked RuntimeException.
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The windows a person sees, the top-most last: the activity, its dialog fragments, a plain dialog. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return roots;
        }
        roots.add(top.getWindow().getDecorView());
        if (top instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) top).getSupportFragmentManager(), roots);
        }
        // Robolectric's latest dialog may be one that a DialogFragment already added, so it is
        // skipped when its window is already listed. Older plain dialogs are never looked at.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private void addDialogs(FragmentManager manager, List<View> roots) {
        if (manager.getFragments() == null) {
            return;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            // Only showing dialogs count, so a dismissed DialogFragment that is still in the
            // manager adds nothing.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            // Child managers are visited depth-first, so a nested fragment's dialog comes after
            // its parent's and counts as higher.
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    /** The shown view with that id name, looked for from the top-most window down. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String idName) {
        // getIdentifier returns 0 for an unknown name, and the search then finds nothing unless a
        // shown view has id 0.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = roots();
        // Scanning the roots from last to first makes a dialog's view win over a view with the
        // same id in the activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), id);
            if (found != null) {
                return (V) found;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        // isShown is false when this view or any of its ancestors is not visible, so hidden
        // subtrees are never entered.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first, the order in which later ones draw over earlier
            // ones, and the first match ends the search.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String idName) {
        View view = view(idName);
        if (view == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        view.performClick();
        // The 100 ms let the click's posted work run and let pump open or close screens before the
        // next step.
        waitFor(100);
    }

    /** Types the text into a field; on a RatingBar, touches the text's number of stars. */
    public void type(String idName, String text) {
        View view = view(idName);
        if (view instanceof RatingBar) {
            RatingBar bar = (RatingBar) view;
            // Measures the width between the paddings and splits it into getNumStars equal stars.
            // With width 500, no padding, 5 stars and text "3", x is 500 * 2.5 / 5 = 250, the
            // middle of the third star.
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            touch(bar, bar.getPaddingLeft() + width * (Integer.parseInt(text) - 0.5f) / bar.getNumStars(),
                    bar.getHeight() / 2f, 0);
        } else {
            ((TextView) view).setText(text);
        }
        // Any other view gets setText directly, with no key events; the 20 ms wait runs whatever
        // the change posted.
        waitFor(20);
    }

    /** Drags the view as a finger does, up by rows rows of a WheelView (five rows shown), down if negative. */
    public void drag(String idName, int rows) {
        View view = view(idName);
        // The finger starts at the view's centre and moves a fifth of its height per row. Height
        // 500 with rows 2 gives dy = -200, two rows up; rows -1 gives +100, one row down.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, -rows * view.getHeight() / 5f);
        waitFor(100);
    }

    /** A finger down at x, y, moved down by dy, and lifted. */
    private static void touch(View view, float x, float y, float dy) {
        // All three events share one down time, with the move at 100 ms and the up at 200 ms. With
        // dy 0 the move is left out, so it is a tap.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    public void item(String idName, int position) {
        View view = view(idName);
        if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            // A fixed layout, 1080 wide and at most 1920 high, creates the view holders so a row
            // can be clicked. A position outside the laid-out rows has no holder, and the call
            // fails.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            // Any other view must be an AdapterView. A new row view is built from the adapter, and
            // a ListView's positions include its header and footer rows.
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(list.getAdapter().getView(position, null, list), position,
                    list.getAdapter().getItemId(position));
        }
        waitFor(100);
    }

    /** Replies to the outside request as that app would, to the top activity. */
    public void answer(int resultCode, Intent data) {
        // Needs a pending outside request. The request is cleared before delivery, and the result
        // goes to whichever activity is on top now.
        int requestCode = outside.requestCode;
        outside = null;
        shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
        waitFor(100);
    }

    /** On the login screen: asks the stand-in for a code, types it in and logs in. */
    public void logIn(String phone) {
        type("et_phone", phone);
        click("btn_code");
        // The answers of the two waits are not checked here, so a failed login shows only in the
        // caller's later steps.
        waitUntil(3000, () -> server.smsCode(phone) != null);
        type("et_code", server.smsCode(phone));
        click("btn_login");
        waitUntil(3000, () -> !(top() instanceof com.dalrino.benbenuser.activity.LoginActivity));
    }

    public void back() {
        Activity top = top();
        // A full press, down then up, as a hardware key sends it; the wait lets pump close the
        // activity if it finished.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(100);
    }

    /** The phone loses its network: the app's socket to the push server closes, and the app is told nothing else. */
    public void drop() {
        // Blocks until the channel is closed. The app's static connection must already exist, so
        // the service holding it has to be running.
        CoreService.mConnection.getChannel().close().syncUninterruptibly();
        waitFor(100);
    }

    /**
     * The screen is unlocked: the running tasks hold the app's own task while an activity of it is
     * open, none once it is closed, and USER_PRESENT is broadcast.
     */
    public void unlock() {
        // An empty list stands for no open task; otherwise a single task runs from the bottom
        // activity to the top one.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(tasks);
        // A phone makes a manifest receiver anew for each broadcast; Robolectric keeps the first.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)) {
                wrapper.context.unregisterReceiver(wrapper.broadcastReceiver);
                // A fresh instance, made with the receiver class's no-argument constructor, takes
                // over the old one's filter.
                try {
                    wrapper.context.registerReceiver(wrapper.broadcastReceiver.getClass().newInstance(), wrapper.intentFilter);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(300);
    }

    /** Closes every activity and service, as a test's end or the shell's exit does. */
    public void close() {
        // Only the top is still resumed; the rest were stopped when covered, so each one just gets
        // destroy, top first.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        // The finished field and the backend are left as they are.
        services.clear();
        requestCodes.clear();
        outside = null;
    }

    /**
     * Posts one of the stand-in's driver actions (what a driver's app would send) with its
     * name=value fields; the stand-in's answer.
     */
    public static String driver(String action, String... nameValues) {
        try {
            StringBuilder form = new StringBuilder("action=" + URLEncoder.encode(action, "UTF-8"));
            for (String nameValue : nameValues) {
                // Splits at the first '=' only: "note=a=b" sends note with the value a=b, and a
                // bare "flag" sends flag with an empty value.
                String[] pair = nameValue.split("=", 2);
                form.append('&').append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.length > 1 ? pair[1] : "", "UTF-8"));
            }
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server().httpPort()
                    + "/driver").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which surfaces as UncheckedIOException,
            // just as a failed connection does.
            return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String toast() {
        // Robolectric's record of the last toast shown in this test, not necessarily what is on
        // screen now.
        return ShadowToast.getTextOfLatestToast();
    }
}
