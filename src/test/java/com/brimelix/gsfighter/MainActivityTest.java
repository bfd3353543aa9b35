/*
 * Robolectric tests that launch the app as the launcher would, find its WebView and pretend the
 * bundled index page has just loaded. Each test then drives the activity through the page's
 * GSAndroid bridge, key and motion dispatch, lifecycle calls, dialogs and picker results. It
 * checks what reached the page through the scripts the Recorder shadow captured. Recorder.calls is
 * static and shared, so start() clears it before each launch. Helpers such as pad() read only the
 * newest recorded script, so the order of calls in a test decides what they see.
 */
package com.brimelix.gsfighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Recorder here makes every WebView built in these tests record its scripts and timer
 * calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Recorder.class)
public class MainActivityTest {
    static final String ORIGIN = "https://appassets.androidplatform.net";

    /** Keeps every script the page is sent, and the WebView's timer calls, in order. */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * This list is static, so it outlives one test and must be cleared before each launch.
         * Entries keep call order, which the pause test relies on.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Records the script and then hands it to ShadowWebView, so the base shadow's own handling
         * still runs.
         */
        @Implementation protected void evaluateJavascript(String script, ValueCallback<String> callback) { calls.add(script); super.evaluateJavascript(script, callback); }
        /**
         * The timer calls are stored under fixed names rather than passed on, so a test can see
         * where they fall among the scripts.
         */
        @Implementation protected void pauseTimers() { calls.add("pauseTimers"); }
        @Implementation protected void resumeTimers() { calls.add("resumeTimers"); }
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to, as the launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // Limiting the intent to the app's own package keeps resolution from matching another
        // package's launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() drives the activity through create, start and resume. asSubclass throws if the
        // resolved class is not an Activity.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }
    static WebView webView(Activity a) {
        // Expects the content view's first child to be a container whose first child is the
        // WebView. The fullscreen test adds its video view into that same container.
        return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }
    /**
     * A minimal request: always main frame, no redirect or gesture, and no headers. Only the URL
     * and method vary.
     */
    static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    ActivityController<? extends Activity> controller;
    MainActivity activity;
    WebView web;
    WebViewClient client;
    WebChromeClient chrome;

    /**
     * Clearing before the launch leaves only this test's scripts in the list. No real page loads
     * under Robolectric, so the page start and finish at the asset origin are reported by hand.
     * The vibrate test shows that the bridge checks the page it was last told about.
     */
    @Before public void start() throws Exception {
        Recorder.calls.clear();
        controller = launch();
        activity = (MainActivity) controller.get();
        web = webView(activity);
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
        client.onPageStarted(web, ORIGIN + "/index.html", null);
        client.onPageFinished(web, ORIGIN + "/index.html");
    }
    /** Calls the GSAndroid bridge the way the page's script does. */
    Object call(String name, Object... args) throws Exception {
        // getMethods lists only public methods, but the bridge's class itself may not be public.
        // setAccessible lets invoke reach it anyway. The first method with a matching name wins,
        // whatever its parameter types.
        Object bridge = shadowOf(web).getJavascriptInterface("GSAndroid");
        for (Method m : bridge.getClass().getMethods()) if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(bridge, args); }
        throw new NoSuchMethodException(name);
    }
    /**
     * Runs tasks posted to the main looper, such as dialogs and work the activity posts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Throws if nothing was recorded, so a test calls this only after something has been sent.
     */
    String last() { return Recorder.calls.get(Recorder.calls.size() - 1); }
    /** The pad in the given slot, from the last update sent to the page. */
    JSONObject pad(int slot) throws Exception {
        String s = last();
        // Only a pads update can be parsed here. The message names the script that was actually
        // last.
        assertTrue(s, s.startsWith("window.GSAndroidPads?.update("));
        // Takes the text from the first '(' to the last ')'. For
        // "window.GSAndroidPads?.update([{...}])" that is the JSON array "[{...}]".
        JSONArray a = new JSONArray(s.substring(s.indexOf('(') + 1, s.lastIndexOf(')')));
        // Returns null when the last update has no pad in that slot, which is how a removed pad is
        // checked.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("index") == slot) return a.getJSONObject(i);
        return null;
    }
    /**
     * Buttons are indexed by number. The tests read 0 as A, 1 as B, 7 as the right trigger and 14
     * as D-pad left, as in the standard gamepad layout.
     */
    static JSONObject button(JSONObject pad, int b) throws Exception { return pad.getJSONArray("buttons").getJSONObject(b); }
    InputDevice gamepad(int id) {
        int source = InputDevice.SOURCE_JOYSTICK;
        // Only the X and Y axes get motion ranges, from -1 to 1 with a flat of 0.03.
        InputDevice d = new InputDevice.Builder().setId(id).setName("Pad " + id).setSources(InputDevice.SOURCE_GAMEPAD | source)
                .addMotionRange(MotionEvent.AXIS_X, source, -1, 1, .03f, 0, 0).addMotionRange(MotionEvent.AXIS_Y, source, -1, 1, .03f, 0, 0).build();
        // The device is added to the shadow InputManager, and onInputDeviceAdded is called
        // directly because no system callback fires here.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(d);
        activity.onInputDeviceAdded(id);
        return d;
    }
    /**
     * Carries the device id and gamepad source so the activity can route the key to that device's
     * slot.
     */
    static KeyEvent key(int device, int action, int code) { return new KeyEvent(0, 0, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD); }
    void back() {
        // Both down and up are sent, as a real back press would be.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
    /** Opens the menu from the page and picks an item. */
    void choose(int item) throws Exception {
        // Idling lets the dialog that the menu call posts be shown before the latest dialog is
        // fetched.
        call("menu"); idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
    String toast() throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, idling each time so posted work can
        // run. Returns null if no toast appears in time.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) { Thread.sleep(10); idle(); }
        return ShadowToast.getTextOfLatestToast();
    }
    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next picker
     * started, or null.
     */
    Intent picker() { idle(); return shadowOf(activity).getNextStartedActivity(); }

    @Test public void launchLoadsTheFighterSelectPage() throws Exception {
        assertEquals(ORIGIN + "/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("GSAndroid"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" GSFighterAndroid/1.0"));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The bundled index page is served through the client's intercept as text/html.
        assertEquals("text/html", client.shouldInterceptRequest(web, request(ORIGIN + "/index.html", "GET")).getMimeType());
    }

    @Test public void onlyBundledPagesAreServed() throws Exception {
        // HEAD is served as well as GET.
        WebResourceResponse page = client.shouldInterceptRequest(web, request(ORIGIN + "/runner.html", "HEAD"));
        assertEquals("text/html", page.getMimeType());
        assertEquals("nosniff", page.getResponseHeaders().get("X-Content-Type-Options"));
        assertTrue(page.getResponseHeaders().get("Content-Security-Policy").startsWith("default-src 'self'"));
        assertEquals(404, client.shouldInterceptRequest(web, request(ORIGIN + "/missing.html", "GET")).getStatusCode());
        assertEquals(403, client.shouldInterceptRequest(web, request("https://example.com/index.html", "GET")).getStatusCode());
        assertEquals(405, client.shouldInterceptRequest(web, request(ORIGIN + "/index.html", "POST")).getStatusCode());
        // Null hands a data: URL back to the WebView's own loading. Navigating off the origin is
        // overridden, while bundled pages load normally.
        assertNull(client.shouldInterceptRequest(web, request("data:text/plain,hi", "GET")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/", "GET")));
        assertFalse(client.shouldOverrideUrlLoading(web, request(ORIGIN + "/workshop.html", "GET")));
    }

    @Test public void controllerInputReachesThePage() throws Exception {
        InputDevice pad = gamepad(7);
        // A handled gamepad key returns true and immediately sends an update with the button
        // pressed.
        assertTrue(activity.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertTrue(button(pad(0), 0).getBoolean("pressed"));
        activity.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(button(pad(0), 0).getBoolean("pressed"));

        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.setAxisValue(MotionEvent.AXIS_X, .5f); c.setAxisValue(MotionEvent.AXIS_Y, .05f);
        c.setAxisValue(MotionEvent.AXIS_HAT_X, -1); c.setAxisValue(MotionEvent.AXIS_RTRIGGER, .7f);
        // A joystick move from device 7 with X at 0.5, Y at 0.05, hat X at -1 and right trigger at
        // 0.7.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Setting the device makes getDevice() return the pad, together with its motion ranges.
        shadowOf(move).setDevice(pad);
        assertTrue(activity.dispatchGenericMotionEvent(move));
        JSONObject state = pad(0);
        // Y at 0.05 comes out as 0, and the axes array holds four values.
        assertEquals("[0.5,0,0,0]", state.getJSONArray("axes").toString());
        assertTrue(button(state, 14).getBoolean("pressed"));
        assertEquals(.7, button(state, 7).getDouble("value"), 1e-6);

        // A keyboard key from no gamepad is not consumed. requestPads resends the state after the
        // list is cleared.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        Recorder.calls.clear();
        call("requestPads"); idle();
        assertNotNull(pad(0));
    }

    @Test public void controllersTakeTheLowestFreeSlot() throws Exception {
        // Pad 7 takes slot 0 and pad 8 slot 1. Removing 7 frees slot 0, so pad 9 takes it rather
        // than slot 2.
        gamepad(7); gamepad(8);
        assertEquals("GS Android \u00b7 Pad 8", pad(1).getString("id"));
        activity.onInputDeviceRemoved(7);
        assertNull(pad(0));
        gamepad(9);
        assertEquals("GS Android \u00b7 Pad 9", pad(0).getString("id"));
    }

    @Test public void menuShowsItemsAndRunsThem() throws Exception {
        // Back sends the pause script and opens the menu. Items are picked by their place in the
        // list shown.
        back();
        assertEquals("window.GSAndroidLifecycle?.pause();", last());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GS Fighter", shadowOf(menu).getTitle());
        assertEquals("[Resume, Fighter select, Parallax Run, Sprite Workshop, Sound Workshop, Controller setup, Exit]", Arrays.toString(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(2);
        assertEquals(ORIGIN + "/runner.html", shadowOf(web).getLastLoadedUrl());
        choose(0);
        assertEquals("window.GSAndroidLifecycle?.resume();", last());
        choose(5);
        assertEquals("window.Jerm747Controls?.openHelp('pad');", last());
        choose(6);
        assertTrue(activity.isFinishing());
    }

    @Test public void pauseSendsPauseAndZeroedPads() throws Exception {
        gamepad(7);
        // B is held when the pause comes. The order is the pause script, a pads update with B
        // released, then pauseTimers.
        activity.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        Recorder.calls.clear();
        controller.pause();
        assertEquals("window.GSAndroidLifecycle?.pause();", Recorder.calls.get(0));
        assertEquals("pauseTimers", last());
        Recorder.calls.remove("pauseTimers");
        assertFalse(button(pad(0), 1).getBoolean("pressed"));
        controller.resume();
        assertEquals("resumeTimers", last());
    }

    @Test public void vibrateIsClampedAndOnlyForTheAssetOrigin() throws Exception {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A 500 ms request is clamped to 150 ms, and 0 cancels. Once the page is at another
        // origin, vibrate does nothing.
        call("vibrate", 500);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        call("vibrate", 0);
        assertTrue(shadowOf(vibrator).isCancelled());
        client.onPageStarted(web, "https://example.com/", null);
        call("vibrate", 100);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test public void exportSavesTheStagedFileToTheChosenDocument() throws Exception {
        String id = (String) call("beginExport", "my file?.json", "application/json");
        // Only one export may be pending. A second begin returns an empty id.
        assertEquals("", call("beginExport", "other.json", "application/json"));
        assertTrue((Boolean) call("appendExport", id, Base64.encodeToString("{\"hi\":1}".getBytes(), Base64.NO_WRAP)));
        call("finishExport", id);
        Intent pick = picker();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        // The space and the '?' in the name become underscores, so "my file?.json" becomes
        // "my_file_.json".
        assertEquals("my_file_.json", pick.getStringExtra(Intent.EXTRA_TITLE));
        File out = new File(activity.getFilesDir(), "out.json");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        assertEquals("Saved my_file_.json", toast());
        assertEquals("{\"hi\":1}", Files.readString(out.toPath()));
    }

    @Test public void cancelledOrLeftExportDeletesTheStagedFile() throws Exception {
        String id = (String) call("beginExport", "save.bin", "application/octet-stream");
        call("finishExport", id);
        shadowOf(activity).receiveResult(picker(), Activity.RESULT_CANCELED, null);
        assertEquals("Export cancelled.", toast());
        // Cancelling deletes the staged export- file in the cache.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("export-")).length);
        call("beginExport", "left.bin", "application/octet-stream");
        // Starting a new page deletes a pending staged file and frees the slot, so the next begin
        // gets an id.
        client.onPageStarted(web, ORIGIN + "/runner.html", null);
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("export-")).length);
        assertNotEquals("", call("beginExport", "next.bin", "application/octet-stream"));
    }

    @Test public void importHandsPickedFilesToThePage() throws Exception {
        List<Uri[]> got = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            // One accept string holding two types: it is split at the comma, and ".json" becomes
            // application/json.
            public String[] getAcceptTypes() { return new String[]{"image/png, .json"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(chrome.onShowFileChooser(web, got::add, params));
        Intent pick = picker();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertArrayEquals(new String[]{"image/png", "application/json"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri a = Uri.parse("content://docs/a"), b = Uri.parse("content://docs/b");
        // Two picked documents arrive as ClipData and reach the callback as one array. A cancelled
        // pick delivers null.
        ClipData clip = ClipData.newRawUri("", a); clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent(); picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        chrome.onShowFileChooser(web, got::add, params);
        shadowOf(activity).receiveResult(picker(), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{a, b}, got.get(0));
        assertNull(got.get(1));
    }

    @Test public void fullscreenViewReplacesThePageUntilBack() {
        View video = new View(activity);
        boolean[] hidden = {false};
        // The custom view joins the WebView's container and the WebView is hidden.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, web.getVisibility());
        assertSame(web.getParent(), video.getParent());
        // Back closes the custom view, runs its callback and shows the page again, without opening
        // the menu.
        back();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(video.getParent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
