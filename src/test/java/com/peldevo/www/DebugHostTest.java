package com.peldevo.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldevo.www.http.FTDHttpAgency;
import com.peldevo.www.model.AdEventConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** With FTD debug on in the config, requests go to the test collection host. */
public class DebugHostTest extends SdkTestBase {

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private String sendAndGetHost() throws Exception {
        String name = unique("event");
        PELDEVO.getApi().logCustomEvent(name, "1", null);
        assertEquals(200, await("customevent", "name", name).code);
        List<String> lines = collectorLines(name);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("\tsign ok\t"));
        return lines.get(0).split("\t")[0];
    }

    @Test
    public void ftdDebugSendsToTheTestCollectionHost() throws Exception {
        assertEquals("c.analytics.example", sendAndGetHost());
        // As if the asset said "FTD": {"debug": true}; the SDK builds its sender again at init.
        set(AdEventConfig.getInstance(RuntimeEnvironment.getApplication()).getFTD(), AdEventConfig.FTD.class, "debug", true);
        set(null, FTDHttpAgency.class, "mFTDHttpAgency", null);
        initAgain();
        assertEquals("collectiontest.analytics.example", sendAndGetHost());
    }
}
