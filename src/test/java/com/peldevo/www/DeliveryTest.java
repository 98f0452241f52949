/*
 * Drives the SDK against the collection server and checks what it records: the per-request
 * callback, caching of failed sends and their resend, the sign header, the server clock offset,
 * the service proxy, and form and stream handling. debugMiss and the init arguments are static
 * state shared with later tests, so each test that changes them restores them in finally. Rows and
 * collector lines are matched by unique names, so rows left by other tests do not count.
 */
package com.peldevo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldevo.www.db.FTDDBDataModel;
import com.peldevo.www.db.FTDDBUtil;
import com.peldevo.www.http.FTDHttpAgency;
import com.peldevo.www.http.PELDEVOServiceApi;
import com.peldevo.www.http.base.FTHttpConnection;
import com.peldevo.www.http.base.FTRequest;
import com.peldevo.www.http.base.FTResponse;
import com.peldevo.www.http.base.FTRetrofit;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The HTTP callback, the offline cache, signing and the server clock offset. */
public class DeliveryTest extends SdkTestBase {

    /**
     * Substring match over every cached row, so cachedRows(batch) counts all six rows batch-0 to
     * batch-5, while cachedRows(batch + "-0") counts only the first.
     */
    private static int cachedRows(String text) {
        int n = 0;
        for (FTDDBDataModel row : FTDDBUtil.getInstance().selectData()) {
            if (row.getBody().contains(text)) n++;
        }
        return n;
    }

    /**
     * Sends one custom event with debugMiss set, which the batch test expects to end with code
     * 502; finally clears the flag even when await throws.
     */
    private Sent failedSend(String name) throws Exception {
        FTHttpConnection.debugMiss = true;
        try {
            PELDEVO.getApi().logCustomEvent(name, "1", null);
            return await("customevent", "name", name);
        } finally {
            FTHttpConnection.debugMiss = false;
        }
    }

    /**
     * True once the collector logged the name with datastate 1 and a passing sign check, which
     * marks a cached copy reaching the server.
     */
    private static boolean resent(String name) {
        try {
            for (String line : collectorLines(name)) {
                if (line.contains("\"datastate\":\"1\"") && line.contains("sign ok")) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void httpCallbackGetsCodeRequestAndResponse() throws Exception {
        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        Sent s = await("customevent", "name", name);
        assertEquals(200, s.code);
        // The callback receives both sides of the exchange: the request with its sign header and
        // the response with the server's Date.
        assertTrue(s.request.getHeaders().containsKey("sign"));
        assertTrue(s.response.getHeaders().containsKey("Date"));
    }

    @Test
    public void failedSendsAreCachedAndUpToFiveResentAfterTheNextSuccess() throws Exception {
        String batch = unique("batch");
        for (int i = 0; i < 6; i++) {
            assertEquals(502, failedSend(batch + "-" + i).code);
        }
        assertEquals(6, cachedRows(batch));
        // A cached body is already marked datastate 1 before anything is resent.
        assertTrue(FTDDBUtil.getInstance().selectData().get(0).getBody().contains("\"datastate\":\"1\""));

        PELDEVO.getApi().logCustomEvent(unique("ok"), "1", null);
        // One success flushes the cache: six rows minus five resent leaves one. The test expects
        // batch-0, the first failure, to be the row kept and never resent.
        eventually(() -> cachedRows(batch) == 1);
        assertEquals(1, cachedRows(batch + "-0"));
        for (int i = 1; i < 6; i++) assertTrue(resent(batch + "-" + i));
        assertTrue(!resent(batch + "-0"));
    }

    @Test
    public void cachedAttributionIsDroppedOnceTheChannelWasSent() throws Exception {
        String channel = unique("channel");
        FTHttpConnection.debugMiss = true;
        PELDEVO.getApi().sendAttributeData(channel, new JSONObject().put("try", "first"));
        await("sendagentattribute", "channel", channel);
        FTHttpConnection.debugMiss = false;
        assertEquals(1, cachedRows(channel));

        PELDEVO.getApi().sendAttributeData(channel, new JSONObject().put("try", "second"));
        assertEquals(200, await("sendagentattribute", "channel", channel).code);
        // After the second send for the channel succeeds, the cached first attempt is deleted
        // rather than resent.
        eventually(() -> cachedRows(channel) == 0);
        assertTrue(!resent(channel));
    }

    @Test
    public void signIsTheMd5OfWhatSignWayPicksAndABadSignIsRefused() throws Exception {
        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        Sent s = await("customevent", "name", name);
        // The expected sign is the MD5 of the time header, the app id, the literal 1.0 and the
        // key, joined with no separator.
        assertEquals(MD5Util.toMD5(s.header("time") + "pv-sample-app" + "1.0" + "pv-sample-key-7f2c9e"), s.header("sign"));

        String bad = unique("bad");
        // Re-inits with only the last argument changed; the server then rejects the sign with 401
        // and the event stays cached, and finally restores the normal init.
        PELDEVOLogical.init(RuntimeEnvironment.getApplication(), "pv-sample-app", "pv-sample-key-7f2c9e", "tav");
        try {
            PELDEVO.getApi().logCustomEvent(bad, "1", null);
            assertEquals(401, await("customevent", "name", bad).code);
            assertEquals(1, cachedRows(bad));
        } finally {
            initAgain();
        }
    }

    @Test
    public void serverClockOffsetMovesTimestampsAndIsRestoredAtInit() throws Exception {
        long before = FTDHttpAgency.timeDif;
        // Worked case: with before = 0, the request time T is now in seconds and the response Date
        // is T + 3, so checkTimeDif raises timeDif by 3 and stores it under timeDif.
        long time = System.currentTimeMillis() / 1000 + before;
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, List<String>> requestHeaders = new HashMap<>();
        requestHeaders.put("time", Collections.singletonList(time + ""));
        Map<String, List<String>> responseHeaders = new HashMap<>();
        responseHeaders.put("Date", Collections.singletonList(http.format(new Date((time + 3) * 1000))));
        FTDHttpAgency.checkTimeDif(new FTRequest(requestHeaders, "{}"), new FTResponse(200, responseHeaders, ""));
        assertEquals(before + 3, FTDHttpAgency.timeDif);
        // The 0L default makes getSharedPreference read with getLong, so the stored value comes
        // back as a Long.
        assertEquals(before + 3, PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("timeDif", 0L));

        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        Sent s = await("customevent", "name", name);
        long expected = System.currentTimeMillis() / 1000 + before + 3;
        // The offset shifts both the time header and device.timestamp; the delta of 1 allows a
        // second boundary between the two clock reads.
        assertEquals(expected, Long.parseLong(s.header("time")), 1);
        assertEquals(expected, s.body.getJSONObject("device").getLong("timestamp"), 1);

        long stored = (Long) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("timeDif", 0L);
        // A wrong in-memory value is replaced at init by the stored one.
        FTDHttpAgency.timeDif = 1000;
        initAgain();
        assertEquals(stored, FTDHttpAgency.timeDif);
    }

    @Test
    public void serviceProxyAnswersObjectMethodsWithoutSending() throws Exception {
        Field field = FTDHttpAgency.class.getDeclaredField("mFTRetrofit");
        field.setAccessible(true);
        FTRetrofit agencyRetrofit = (FTRetrofit) field.get(null);
        Object api = agencyRetrofit.creatService(PELDEVOServiceApi.class);
        // The proxy answers toString, equals and hashCode itself: it equals only itself, not a
        // second proxy of the same interface, and poll expects no request reached the server
        // within 2500 ms.
        assertTrue(api.toString() != null && api.equals(api));
        assertFalse(api.equals(agencyRetrofit.creatService(PELDEVOServiceApi.class)));
        assertEquals(api.hashCode(), api.hashCode());
        assertNull(poll("", b -> true, 2500));
    }

    @Test
    public void formBodiesAreLabelledAsFormsAndABrokenReadIsAFailure() throws Exception {
        List<String> types = new ArrayList<>();
        // A map body is sent as a URL-encoded form with a UTF-8 charset.
        FTHttpConnection.getConnection("https://c.analytics.example").request(new HashMap<>(map("level", "3")),
                (code, request, response, tag) -> types.add(request.getHeaders().get("Content-Type").get(0)), null);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", types.get(0));

        // Yields three '{' characters and then fails, so streamToString must throw a
        // RuntimeException instead of returning the partial text.
        InputStream broken = new InputStream() {
            private int left = 3;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return '{';
                throw new IOException("connection reset");
            }
        };
        try {
            FTHttpConnection.getConnection("https://c.analytics.example").streamToString(broken);
            fail("a read that breaks off gave a body");
        } catch (RuntimeException expected) {
        }
    }
}
