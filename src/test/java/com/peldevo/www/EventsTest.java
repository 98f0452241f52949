/*
 * Sends each public event through PELDEVO.getApi() and checks the endpoint name and JSON fields
 * the collection server received. Each test marks its event with a unique value so await can pick
 * that one request out by endpoint and field; poll with a predicate is used where the unique value
 * sits inside params. It also covers tag storage, pairing of ad clicks with displays,
 * once-per-channel attribution, the PELDEVOLogical overloads that take params as JSON text, and
 * the printed output of a class named test.
 */
package com.peldevo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.peldevo.www.logical.PELDEVOLogical;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/** Each event, also through the string overloads, reaches the collection server under its field names. */
public class EventsTest extends SdkTestBase {

    @Test
    public void loginIsSentAsTracklogin() throws Exception {
        String user = unique("user");
        // Arguments map to channel, name, way, intime and outtime in that order, and the epoch
        // seconds arrive as strings.
        PELDEVO.getApi().logEventLogin("google", user, "server-3", 1700000000L, 1700000600L, map("vip", "1"));
        JSONObject body = await("tracklogin", "name", user).body;
        assertEquals("google", body.getString("channel"));
        assertEquals("server-3", body.getString("way"));
        assertEquals("1700000000", body.getString("intime"));
        assertEquals("1700000600", body.getString("outtime"));
        assertEquals("1", body.getJSONObject("params").getString("vip"));
    }

    @Test
    public void registIsSentAsTrackregist() throws Exception {
        String user = unique("user");
        PELDEVO.getApi().logEventRegist("facebook", user, map("src", "ad"));
        JSONObject body = await("trackregist", "name", user).body;
        assertEquals("facebook", body.getString("channel"));
        assertEquals("ad", body.getJSONObject("params").getString("src"));
    }

    @Test
    public void purchaseIsSentAsTrackrevenue() throws Exception {
        String order = unique("order");
        // The order id comes back under channel, so await matches on it; 499 arrives as usdprice
        // and 3500 as price, both integers.
        PELDEVO.getApi().logEventPurchase(order, "gems", "Gem pack", 499, 3500, "CNY", map("shop", "main"));
        JSONObject body = await("trackrevenue", "channel", order).body;
        assertEquals("gems", body.getString("itemid"));
        assertEquals("Gem pack", body.getString("itemname"));
        assertEquals(499, body.getInt("usdprice"));
        assertEquals(3500, body.getInt("price"));
        assertEquals("CNY", body.getString("currency"));
    }

    @Test
    public void completedTutorialIsSentAsTracktutorial() throws Exception {
        String step = unique("step");
        PELDEVO.getApi().logEventCompletedTutorial(true, map("step", step));
        // Tutorial has no unique top-level field, so poll checks params.step against the unique
        // value, waiting up to 20000 ms.
        JSONObject body = poll("tracktutorial", b -> step.equals(b.optJSONObject("params").optString("step")), 20000).body;
        assertTrue(body.getBoolean("issuccess"));
    }

    @Test
    public void customEventIsSentWithParamsSortedAndCutToTen() throws Exception {
        String name = unique("event");
        Map<String, String> params = new HashMap<>();
        // Worked case: i from 0 to 11 gives keys kl, kk, down to ka, twelve in all. Sorted by key
        // and cut to ten, ka through kj are sent and kk and kl are dropped.
        for (int i = 0; i < 12; i++) params.put("k" + (char) ('l' - i), "v" + i);
        PELDEVO.getApi().logCustomEvent(name, "42", params);
        JSONObject body = await("customevent", "name", name).body;
        assertEquals("42", body.getString("id"));
        JSONObject sentParams = body.getJSONObject("params");
        assertEquals(10, sentParams.length());
        assertTrue(sentParams.has("ka") && sentParams.has("kj"));
        assertTrue(!sentParams.has("kk") && !sentParams.has("kl"));
    }

    @Test
    public void commonParamsOverwriteSameNamedFields() throws Exception {
        String name = unique("event");
        // A params entry named device stays inside params, while the top-level device object still
        // carries the common fields, here sdkver 2.1.0.
        PELDEVO.getApi().logCustomEvent(name, "1", map("device", "mine"));
        JSONObject body = await("customevent", "name", name).body;
        assertEquals("mine", body.getJSONObject("params").getString("device"));
        assertEquals("2.1.0", body.getJSONObject("device").getString("sdkver"));
    }

    @Test
    public void tagsAreStoredOnceTrimmedAndSentWithLaterRequests() throws Exception {
        String tag = unique("tag");
        // The padded and the bare copy trim to the same tag and the blank entry is dropped, so the
        // tag is stored once.
        PELDEVO.getApi().setTags(" " + tag + " ", "   ", tag);
        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        String tags = await("customevent", "name", name).body.getJSONObject("device").getString("tags");
        // split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces; a
        // length of 2 means exactly one occurrence.
        assertEquals(1, tags.split(tag, -1).length - 1);
        // The tags go out as list text, so the tag follows the opening bracket or a comma and
        // space.
        assertTrue(tags.contains(", " + tag) || tags.contains("[" + tag));
        assertTrue(!tags.contains("   ") && !tags.contains(", ,"));
    }

    @Test
    public void adClickCarriesTheMatchingDisplayTime() throws Exception {
        String unit = unique("unit");
        PELDEVO.getApi().adDisplayEvent("imp", "RV", "admob", unit, "reward", map("slot", "1"));
        JSONObject display = await("adimpression", "ad_channel", unit).body;
        assertEquals("admob", display.getString("ad_campaign"));
        PELDEVO.getApi().adClickEvent("imp", "RV", "admob", unit, "reward", null);
        JSONObject click = await("adclick", "ad_channel", unit).body;
        // The click reports the display's device timestamp for the same unit as
        // impression_timestamp, within one second.
        assertEquals(display.getJSONObject("device").getLong("timestamp"), click.getLong("impression_timestamp"), 1);
    }

    @Test
    public void adClickWithoutDisplaySendsZero() throws Exception {
        String unit = unique("unit");
        PELDEVO.getApi().adClickEvent("clk", "Banner", "admob", unit, "tap", null);
        // With no earlier display for the unit, impression_timestamp is sent as the string 0.
        assertEquals("0", await("adclick", "ad_channel", unit).body.getString("impression_timestamp"));
    }

    @Test
    public void levelInAndDoneAreSent() throws Exception {
        String level = unique("level");
        PELDEVO.getApi().trackLevelIn(level, "story", 1700000000L, 95L, map("hard", "1"));
        JSONObject in = await("tracklevelin", "level", level).body;
        assertEquals("story", in.getString("way"));
        // The fourth argument, 95, arrives as outtime.
        assertEquals("95", in.getString("outtime"));
        PELDEVO.getApi().trackLevelDone(false, level, null);
        assertEquals(false, await("trackleveldone", "level", level).body.getBoolean("issuccess"));
    }

    @Test
    public void propPurchaseAndUseAreSent() throws Exception {
        String prop = unique("prop");
        PELDEVO.getApi().trackPropPurchase(prop, "Sword", 2, "coin", "Gold", 150, null);
        JSONObject purchase = await("trackpurchase", "propid", prop).body;
        // Counts and coin cost arrive as strings: 2 and 150.
        assertEquals("2", purchase.getString("propnum"));
        assertEquals("150", purchase.getString("costcoin"));
        assertEquals("Gold", purchase.getString("coinname"));
        PELDEVO.getApi().trackPropUse(prop, "Sword", 1, null);
        assertEquals("1", await("trackpropuse", "propid", prop).body.getString("propnum"));
    }

    @Test
    public void loadingIsSentAsTrackloading() throws Exception {
        String screen = unique("screen");
        PELDEVO.getApi().trackEventLoading(true, map("screen", screen));
        Sent s = poll("trackloading", b -> screen.equals(b.optJSONObject("params").optString("screen")), 20000);
        assertTrue(s.body.getBoolean("issuccess"));
    }

    @Test
    public void attributeDataIsSentOncePerChannel() throws Exception {
        String channel = unique("channel");
        PELDEVO.getApi().sendAttributeData(channel, new JSONObject().put("campaign", "spring"));
        Sent s = await("sendagentattribute", "channel", channel);
        assertEquals("spring", s.body.getJSONObject("attributiondata").getString("campaign"));
        PELDEVO.getApi().sendAttributeData(channel, new JSONObject().put("campaign", "summer"));
        // A second attribution for a channel already sent is not sent, whatever its data.
        assertNotSent("sendagentattribute", "channel", channel);
    }

    @Test
    public void stringOverloadsParseJsonAndSetUnityVersion() throws Exception {
        // The JSON-text overloads are on PELDEVOLogical, so the api is cast; setUnitySDKVer is
        // static and appears as device.unitysdkver.
        PELDEVOLogical api = (PELDEVOLogical) PELDEVOLogical.getInstance();
        PELDEVOLogical.setUnitySDKVer("unity-1.4");
        String user = unique("user");
        api.logEventRegist("unity", user, "{\"from\":\"menu\"}");
        JSONObject body = await("trackregist", "name", user).body;
        assertEquals("menu", body.getJSONObject("params").getString("from"));
        assertEquals("unity-1.4", body.getJSONObject("device").getString("unitysdkver"));
    }

    @Test
    public void badJsonSendsEmptyParamsButNoAdEvents() throws Exception {
        PELDEVOLogical api = (PELDEVOLogical) PELDEVOLogical.getInstance();
        String user = unique("user");
        // Text that does not parse still sends the login with empty params, while the ad events
        // send nothing, both for bad text and for the array [1,2].
        api.logEventLogin("unity", user, "w", 1L, 2L, "{not json");
        assertEquals(0, await("tracklogin", "name", user).body.getJSONObject("params").length());
        String unit = unique("unit");
        api.adDisplayEvent("imp", "RV", "admob", unit, "reward", "{not json");
        api.adClickEvent("imp", "RV", "admob", unit, "reward", "[1,2]");
        assertNotSent("adimpression", "ad_channel", unit);
        assertNotSent("adclick", "ad_channel", unit);
    }

    @Test
    public void testMainKeepsTheFirstFiveKeys() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The class named test is loaded by reflection and its main run with System.out
            // swapped for a buffer; finally restores the real stream.
            Class.forName("test").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        // The second printed map is the first without its last entry w=eee, five of its six keys;
        // the third line must differ from the first.
        assertEquals("{c=dggfd, d=fff, f=sss, s=www, sd=ddd, w=eee}", lines[0]);
        assertEquals("{c=dggfd, d=fff, f=sss, s=www, sd=ddd}", lines[1]);
        assertNotEquals(lines[0], lines[2]);
    }
}
