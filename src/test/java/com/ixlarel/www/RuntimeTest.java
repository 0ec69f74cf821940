/*
 * Robolectric tests that start each activity the runtime hosts and check its page, its keys and
 * its result handling. SDK_Runtime must load the bundled data page, answer the menu key by
 * starting the camera for request 110, and pass the camera's result to listeners registered on the
 * current SDK app. ConnActivity must keep its WebView hidden until the page finishes, and turn one
 * back press into one step back in history. SinaCallbackActivity only has to stay open after
 * setup, which runs create, start and resume.
 */
package com.ixlarel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The activities that the HTML5 runtime hosts: the launcher, the data page and the share callback. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {
    /**
     * The URL that both runtime activities must have loaded last: the data page in the APK assets,
     * under the app's www folder.
     */
    private static final String PAGE = "file:///android_asset/apps/com.ixlarel.www/www/dxs-shuju.html";

    /**
     * Finds the WebView by position rather than by id: it takes the first child of the first view
     * under the content frame. If the layout has another root, or the WebView is not first, a cast
     * throws ClassCastException.
     */
    private static WebView webViewOf(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(0);
    }

    @Test
    public void launchShowsThePageAndTheMenuKeyOpensTheCamera() {
        SDK_Runtime activity = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        assertEquals(PAGE, shadowOf(webViewOf(activity)).getLastLoadedUrl());

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Robolectric removes the start from its list when it hands it out here, so it can be read
        // only once.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(110, camera.requestCode);
        assertEquals(Uri.parse("file:///sdcard/t/1.png"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        final List<Object> results = new ArrayList<>();
        // Listens the way the HTML5 app would. Each result must arrive as an Object[] of request
        // code, result code and data intent, in that order, or the cast below throws.
        SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType pEventType, Object pArgs) {
                for (Object arg : (Object[]) pArgs) {
                    results.add(arg);
                }
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);
        Intent photo = new Intent();
        // Robolectric matches this result to the intent started above and delivers it with that
        // start's request code, 110.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        // 110 is boxed to an Integer here, so the request code must reach the listener as an
        // Integer; a Long 110 would not be equal.
        assertEquals(110, results.get(0));
        assertEquals(Activity.RESULT_OK, results.get(1));
        assertEquals(photo, results.get(2));
    }

    @Test
    public void dataPageShowsOnceLoadedAndBackGoesBackInIt() {
        ConnActivity activity = Robolectric.buildActivity(ConnActivity.class).setup().get();
        WebView webView = webViewOf(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Robolectric's WebView loads nothing, so the finish is fired by hand through the
        // WebViewClient that the activity set.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // a WebView's engine hands its keys to the view's OnKeyListener; Robolectric's WebView has no engine
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Three entries with the last one current, so the view has a page to go back to.
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(PAGE + "#week");
        shadowOf(webView).pushEntryToHistory(PAGE + "#month");
        // one press is a key down and a key up: one page back
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // With no history left, back must not be consumed and goBack must not run again; the count
        // staying at 1 checks this.
        webView.clearHistory();
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void shareCallbackActivityOpens() {
        assertFalse(Robolectric.buildActivity(SinaCallbackActivity.class).setup().get().isFinishing());
    }
}
