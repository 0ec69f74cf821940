/*
 * Starts the app inside Robolectric as a launcher would. main runs the one test through JUnitCore
 * and turns a failure into exit code 1. launch looks up the package's launch intent, builds that
 * activity through the full setup lifecycle, and drains the main looper. It then prints the tree
 * of visible views. TextViews show their text, and WebViews show their last URL plus the body text
 * of that asset page.
 */
package com.ixlarel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric is the Android host here. Like a phone's launcher it starts
 * the manifest's MAIN/LAUNCHER activity, lets its pages load, and prints what the screen shows.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Prints the first failure's trace and exits with 1 at once; exit code 0 means the launch
        // passed.
        for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The MAIN/LAUNCHER intent from the manifest; without one this is null and the next line
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible, so the view tree exists when
        // printing starts.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs everything posted to the main thread, for example page loads, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launched " + launcher.getName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) throws Exception {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            line += ": " + ((TextView) view).getText();
        }
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            // Robolectric's WebView renders nothing, so the client's onPageFinished is called by
            // hand with the last URL to let the app react as it would after a real load.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            line += ": " + url + "\n" + indent + "  page text: " + pageText(webView.getContext(), url);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** What a browser shows of a page in the assets: its body's text. */
    private static String pageText(Context context, String url) throws Exception {
        InputStream in = context.getAssets().open(url.substring("file:///android_asset/".length()));
        // The \A delimiter makes the whole stream a single token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Drops everything up to <body> and from </body> on (DOTALL lets .* cross lines), then
        // turns tags into spaces and collapses whitespace: <body><p>Hi</p> <b>there</b></body>
        // becomes "Hi there".
        return html.replaceAll("(?s).*<body>|</body>.*", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }
}
