/*
 * Runs an interactive loop over the app. run starts the server on ports taken from system
 * properties and opens AdvertisingActivity. It then maps each line from standard input to one
 * AppHost call and prints the top activity as a prompt after every command. screen walks every
 * window's view tree and prints named views, map markers and loaded pages. answer replies to a
 * request for an outside app, and result reports the last finished activity's result. End of input
 * stops the server.
 */
package com.dalrino.benbenuser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalrino.benbenuser.activity.AdvertisingActivity;
import com.dalrino.benbenuser.custom.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * The start command's host: boots the app against the backend stand-in and reads one command a line
 * from standard input (screen, toast, click, type, drag, item, back, launch, drop, unlock, wait,
 * result, answer, driver), as a person would use the phone. Not a test: run by start.sh through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class StartShell {
    private final AppHost host = new AppHost();

    @Test
    public void run() throws Exception {
        // Integer.getInteger falls back to ports 8065 and 8066 when the properties are not set.
        AppHost.server(Integer.getInteger("benben.http.port", 8065), Integer.getInteger("benben.socket.port", 8066));
        host.start(AdvertisingActivity.class);
        System.out.println("started; commands: screen, toast, click <id>, type <id> <text|stars>, drag <id> <rows>, item <id> <n>, back, launch, drop, unlock, wait <ms>, result, answer ok <file>|cancel, driver <action> <k=v>...");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // The limit of 3 keeps spaces inside type's text. A blank line splits to a single
            // empty word, which the "" case ignores.
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "screen":
                        screen();
                        break;
                    case "toast":
                        System.out.println("toast: " + AppHost.toast());
                        break;
                    case "click":
                        host.click(words[1]);
                        break;
                    case "launch":
                        // launch reopens the app from the start page, as a person restarting it
                        // would.
                        host.close();
                        host.start(AdvertisingActivity.class);
                        break;
                    case "drop":
                        host.drop();
                        break;
                    case "unlock":
                        host.unlock();
                        break;
                    case "drag":
                        host.drag(words[1], Integer.parseInt(words[2]));
                        break;
                    case "type":
                        // A type command with no text clears the field by typing an empty string.
                        host.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "item":
                        host.item(words[1], Integer.parseInt(words[2]));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor(Long.parseLong(words[1]));
                        break;
                    case "result":
                        result();
                        break;
                    case "answer":
                        answer(words);
                        break;
                    case "driver":
                        // driver splits the whole line again because it takes any number of
                        // name=value pairs.
                        System.out.println(driver(line.trim().split("\\s+")));
                        break;
                    case "":
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.println("> " + (host.top() == null ? "(no activity)" : host.top().getClass().getSimpleName()));
        }
        // This is reached only when standard input ends.
        AppHost.server().stop();
    }

    private void screen() {
        System.out.println("activity: " + (host.top() == null ? "(none)" : host.top().getClass().getName()));
        for (View root : host.roots()) {
            print(root);
        }
        if (host.outside != null) {
            System.out.println("outside app asked: " + host.outside.intent + " (answer ok <picture file> | answer cancel)");
        }
    }

    private void print(View view) {
        // Hidden views and everything under them are skipped, so only what is on screen is
        // printed.
        if (!view.isShown()) {
            return;
        }
        // Only views with an id are printed, but children of views without an id are still walked
        // below.
        if (view.getId() != View.NO_ID) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    : view instanceof WheelView ? " \"" + ((WheelView) view).getSelectedText() + "\"" : "";
            try {
                // The package prefix is removed so the printed name is the id click takes;
                // framework ids keep their "android:id/" prefix.
                System.out.println("  " + RuntimeEnvironment.getApplication().getResources().getResourceName(view.getId())
                        .replace(RuntimeEnvironment.getApplication().getPackageName() + ":id/", "")
                        + " " + view.getClass().getSimpleName() + text);
            } catch (android.content.res.Resources.NotFoundException e) {
                // A view with an id made in code has no name to click it by.
            }
        }
        if (view instanceof MapView) {
            for (Marker marker : ((MapView) view).getMap().getMapScreenMarkers()) {
                System.out.println("    marker " + marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        }
        if (view instanceof WebView) {
            System.out.println("    page " + org.robolectric.Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** answer ok <picture file> | answer cancel: plays the camera, album or crop app the app asked for. */
    private void answer(String[] words) throws Exception {
        // Nothing to answer unless the app has started an outside activity and is waiting on it.
        if (host.outside == null) {
            System.out.println("no request to an outside app");
            return;
        }
        // Any word other than ok cancels the request.
        if (!"ok".equals(words[1])) {
            host.answer(Activity.RESULT_CANCELED, null);
            return;
        }
        File picture = new File(words[2]);
        // When the request named an output file through EXTRA_OUTPUT, the picture is copied over
        // it. In either case the result's data points at the given file.
        Uri output = host.outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private void result() {
        // finished is null until some activity has finished with a result.
        if (host.finished == null) {
            System.out.println("result: none");
            return;
        }
        Intent data = org.robolectric.Shadows.shadowOf(host.finished).getResultIntent();
        System.out.println("result of " + host.finished.getClass().getSimpleName() + ": "
                + org.robolectric.Shadows.shadowOf(host.finished).getResultCode()
                + (data == null || data.getExtras() == null ? "" : " " + data.getExtras()));
    }

    /** Posts one of the stand-in's driver actions: driver <action> name=value ... */
    private String driver(String[] words) {
        // words[1] is the action and the remaining words are passed on as name=value pairs. The
        // 300 ms wait lets the app react before the prompt prints.
        String answer = AppHost.driver(words[1], Arrays.copyOfRange(words, 2, words.length));
        host.waitFor(300);
        return answer;
    }
}
