/*
 * Checks that the SDK configures and feeds the real Adjust and AppsFlyer libraries. For Adjust,
 * recordAdjust installs a proxy activity handler that logs each call's method name and first
 * argument, clears Adjust's default instance and restarts the SDK; adjust(name) then reads the
 * arguments back in call order. For AppsFlyer, the tests read its properties, the conversion
 * listener from a private static field, and the "appsflyer-data" preferences where it keeps the
 * last event's name and value. The attribution test feeds both listeners and checks the sends and
 * the host listener's calls.
 */
package com.peldevo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.OnAttributionChangedListener;
import com.peldevo.www.thirdad.FTAttributionChangedHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The real Adjust and AppsFlyer SDKs, reached by reflection. */
public class ThirdPartyTest extends SdkTestBase {

    /**
     * Entries are {method name, first argument or null}; adjust() locks the list while iterating,
     * as Collections.synchronizedList requires.
     */
    private final List<Object[]> adjustCalls = Collections.synchronizedList(new ArrayList<>());

    /** Adjust's own activity handler seam records what Adjust is handed; the SDK is started again. */
    private void recordAdjust() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IActivityHandler.class}, (proxy, method, args) -> {
                    adjustCalls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    // Boolean methods get false, because a null return from a proxy for a
                    // primitive return type throws NullPointerException.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // Clearing the static instance keeps the next init from reusing an instance made before
        // the recording handler was set.
        staticField(Adjust.class, "defaultInstance").set(null, null);
        // The restart has to come after both steps so that Adjust's init reaches the proxy.
        initAgain();
    }

    private List<Object> adjust(String method) {
        List<Object> args = new ArrayList<>();
        synchronized (adjustCalls) {
            for (Object[] call : adjustCalls) if (call[0].equals(method)) args.add(call[1]);
        }
        return args;
    }

    private static Field staticField(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks up fields the runtime class declares itself, not inherited ones; staticField works
        // for instance fields too.
        return staticField(owner.getClass(), name).get(owner);
    }

    /**
     * The conversion listener that AppsFlyer 4.8.13 holds in its static field U+02CF U+0971; plain
     * reflection on AppsFlyerLib needs the Install Referrer library, which Maven Central lacks.
     */
    private static Object appsFlyerListener() throws Throwable {
        Class<?> lib = Class.forName("com.appsflyer.AppsFlyerLib");
        // privateLookupIn gives access to the private static field, and the getter takes no
        // receiver, so invoke() has no arguments.
        return MethodHandles.privateLookupIn(lib, MethodHandles.lookup()).findStaticGetter(lib, "\u02cf\u0971",
                Class.forName("com.appsflyer.AppsFlyerConversionListener")).invoke();
    }

    @Test
    public void adjustGetsConfigEventsAndLifecycle() throws Exception {
        recordAdjust();
        // Adjust's init received the config as its first argument.
        AdjustConfig config = (AdjustConfig) adjust("init").get(0);
        assertEquals("a1b2c3d4e5f6", field(config, "appToken"));
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, field(config, "environment"));
        assertEquals("VERBOSE", field(AdjustFactory.getLogger(), "logLevel").toString());
        // The attribution listener is a dynamic proxy whose handler is the SDK's
        // FTAttributionChangedHandler.
        assertTrue(Proxy.getInvocationHandler(field(config, "onAttributionChangedListener")) instanceof FTAttributionChangedHandler);

        PELDEVO.getApi().logEventLogin("google", "u1", "s1", 1L, 2L, null);
        PELDEVO.getApi().logEventRegist("google", "u1", null);
        PELDEVO.getApi().logEventPurchase("google", "gems", "Gems", 499, 3500, "CNY", null);
        List<Object> events = adjust("trackEvent");
        // Login, regist and purchase each reach trackEvent once, in call order.
        assertEquals(3, events.size());
        assertEquals("lg01ab", field(events.get(0), "eventToken"));
        assertEquals("rg02cd", field(events.get(1), "eventToken"));
        assertEquals("rv03ef", field(events.get(2), "eventToken"));
        // The 499 passed to logEventPurchase reaches Adjust as 4.99, and in USD although CNY was
        // passed.
        assertEquals(4.99, (Double) field(events.get(2), "revenue"), 0.0001);
        assertEquals("USD", field(events.get(2), "currency"));

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Robolectric.buildActivity(Activity.class).setup();
        // One background and one resume give exactly one onPause and one onResume.
        assertEquals(1, adjust("onPause").size());
        assertEquals(1, adjust("onResume").size());
    }

    @Test
    public void appsFlyerIsStartedWithTheDevKeyAndConversionProxy() throws Throwable {
        Class<?> properties = Class.forName("com.appsflyer.AppsFlyerProperties");
        Object instance = properties.getMethod("getInstance").invoke(null);
        assertEquals("SampleDevKey0123456789", properties.getMethod("getString", String.class)
                .invoke(instance, properties.getField("AF_KEY").get(null)));
        assertTrue(Proxy.getInvocationHandler(appsFlyerListener()) instanceof FTAttributionChangedHandler);
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences af = RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", 0);
        PELDEVO.getApi().logEventLogin("google", "u1", "s1", 1L, 2L, null);
        // AppsFlyer records events off the test thread, so each check waits for the named event.
        appsFlyerEvent(af, "af_login");
        PELDEVO.getApi().logEventRegist("google", "u1", null);
        appsFlyerEvent(af, "regist");
        PELDEVO.getApi().logEventPurchase("google", "gems", "Gems", 499, 3500, "CNY", null);
        JSONObject purchase = new JSONObject(appsFlyerEvent(af, "af_purchase"));
        assertEquals(4.99, purchase.getDouble("af_revenue"), 0.0001);
        assertEquals("USD", purchase.getString("af_currency"));
        assertEquals("gems", purchase.getString("af_content_id"));
    }

    /** The value of AppsFlyer's last tracked event, once it is the named one. */
    private static String appsFlyerEvent(SharedPreferences af, String name) throws Exception {
        // Up to 100 checks 100 ms apart, about 10 s.
        for (int i = 0; i < 100 && !name.equals(af.getString("prev_event_name", "")); i++) Thread.sleep(100);
        assertEquals(name, af.getString("prev_event_name", ""));
        return af.getString("prev_event_value", "");
    }

    @Test
    public void attributionFromBothSdksIsSentAndHandedToTheHost() throws Throwable {
        recordAdjust();
        List<String[]> heard = Collections.synchronizedList(new ArrayList<>());
        PELDEVO.getApi().setOnAttributeListener((channel, json) -> heard.add(new String[]{channel, json}));

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.trackerName = "sample-tracker";
        OnAttributionChangedListener adjustProxy = (OnAttributionChangedListener)
                field(adjust("init").get(0), "onAttributionChangedListener");
        // Calling the proxy directly, as Adjust would on an attribution change.
        adjustProxy.onAttributionChanged(attribution);
        JSONObject adjustSent = await("sendagentattribute", "channel", "adjust").body.getJSONObject("attributiondata");
        assertEquals("Organic", adjustSent.getJSONObject("attribution").getString("network"));

        Object afProxy = appsFlyerListener();
        // equals and toString on the proxy go through its handler and must answer without
        // throwing.
        assertTrue(afProxy.equals(afProxy) && afProxy.toString() != null);
        afProxy.getClass().getMethod("onInstallConversionDataLoaded", java.util.Map.class)
                .invoke(afProxy, Collections.singletonMap("media_source", "fb"));
        JSONObject afSent = await("sendagentattribute", "channel", "appsflyer").body.getJSONObject("attributiondata");
        assertEquals("fb", afSent.getJSONObject("attribution").getString("media_source"));

        // The host hears Adjust first and AppsFlyer second, in the order the proxies were fed, and
        // gets the same attribution JSON that was sent.
        assertEquals(2, heard.size());
        assertEquals("adjust", heard.get(0)[0]);
        assertEquals(adjustSent.toString(), new JSONObject(heard.get(0)[1]).toString());
        assertEquals("appsflyer", heard.get(1)[0]);
    }

    @Test
    public void installReferrerReachesBothReceivers() throws Exception {
        String referrer = unique("utm_source=peldevo");
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        // Each library stores the referrer in its own preferences: AppsFlyer as "referrer", Adjust
        // inside "raw_referrers".
        eventually(() -> referrer.equals(app.getSharedPreferences("appsflyer-data", 0).getString("referrer", "")));
        eventually(() -> app.getSharedPreferences("adjust_preferences", 0).getString("raw_referrers", "").contains(referrer));
    }
}
