/*
 * Tests the SDK's session events by resuming a bare Activity through Robolectric and sending the
 * app to the background with onTrimMemory(TRIM_MEMORY_UI_HIDDEN), then reading the resulting
 * getonlinetime sends from the base class's queue. Each test instance tags the online-time params
 * with its own marker, and awaitLifecycle accepts only sends carrying that marker. Setting the
 * params has to come before the resume or background that should carry them. The last two tests
 * check start-up from manifest meta-data and what happens when a key is missing.
 */
package com.peldevo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;

import com.peldevo.www.application.FTDApplication;
import com.peldevo.www.logical.PELDEVOLogical;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/**
 * Start from the manifest, foreground and background, online-time params. The SDK's
 * lifecycle state lives on across tests, so the first-resume test runs first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest extends SdkTestBase {

    /**
     * JUnit makes a new instance per test method, so each test gets its own marker.
     */
    private final String marker = unique("m");

    private Sent awaitLifecycle(String way) throws Exception {
        Predicate<JSONObject> match = b -> way.equals(b.optString("way"))
                && b.optJSONObject("params") != null && marker.equals(b.optJSONObject("params").optString("marker"));
        // Poll removes every send it reads, so non-matching sends taken while waiting are dropped
        // for good.
        Sent s = poll("getonlinetime", match, 20000);
        assertTrue("no getonlinetime " + way, s != null && s.code == 200);
        return s;
    }

    private void background() {
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    }

    private void pauseThenResume() throws Exception {
        PELDEVO.getApi().setOnlineTimeParams(map("marker", marker));
        background();
        // Waiting for "out" before resuming puts the resume after the recorded pause.
        awaitLifecycle("out");
        // setup() drives the activity through create, start and resume.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void firstResumeSendsInAndBackgroundSendsOutWithInTime() throws Exception {
        PELDEVO.getApi().setOnlineTimeParams(map("marker", marker));
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject in = awaitLifecycle("in").body;
        // The ad id must look like a 36-character UUID of lowercase hex and dashes.
        assertTrue(in.getJSONObject("device").getString("gps_adid").matches("[0-9a-f-]{36}"));
        background();
        JSONObject out = awaitLifecycle("out").body;
        // The out send repeats the in send's intime, and its outtime is not earlier.
        assertEquals(in.getString("intime"), out.getString("intime"));
        assertTrue(out.getLong("outtime") >= out.getLong("intime"));
    }

    @Test
    public void resumeWithin30sOfPauseSendsNoIn() throws Exception {
        pauseThenResume();
        // This waits 2.5 s and fails on any "in" send, whatever its marker.
        assertNotSent("getonlinetime", "way", "in");
    }

    @Test
    public void screenOffSendsOut() throws Exception {
        pauseThenResume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Robolectric's main looper holds the broadcast until idle() runs the queued receivers.
        shadowOf(Looper.getMainLooper()).idle();
        awaitLifecycle("out");
    }

    @Test
    public void onlineTimeParamsMergeMapAndJsonForms() throws Exception {
        PELDEVO.getApi().setOnlineTimeParams(map("marker", "old", "level", "3"));
        ((PELDEVOLogical) PELDEVOLogical.getInstance()).setOnlineTimeParams("{\"marker\":\"" + marker + "\",\"vip\":\"gold\"}");
        background();
        JSONObject params = awaitLifecycle("out").body.getJSONObject("params");
        assertEquals("3", params.getString("level"));
        assertEquals("gold", params.getString("vip"));
    }

    @Test
    public void startsFromManifestMetaData() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FTDApplication);
        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        Sent s = await("customevent", "name", name);
        assertEquals(200, s.code);
        // The appid header carries the manifest's app id.
        assertEquals("pv-sample-app", s.header("appid"));
    }

    @Test
    public void missingMetaDataStartsNothingAndEventsAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the key from the shadow package info makes the restart below see it as missing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("PeldeVo_signWay");
        // Cleared first, so the false checked below comes from the restart and not from an earlier
        // init.
        PELDEVOLogical.isInit = false;
        try {
            FTDApplication.getInstance().ftdOnCreate(app);
            assertFalse(PELDEVOLogical.isInit);
            String name = unique("event");
            PELDEVO.getApi().logCustomEvent(name, "1", null);
            assertNotSent("customevent", "name", name);
        } finally {
            // The flag is static, so it is set back for the tests that follow.
            PELDEVOLogical.isInit = true;
        }
    }
}
