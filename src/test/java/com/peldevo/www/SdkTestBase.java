/*
 * Base for the SDK tests: before each test it registers an HTTP callback that parses every request
 * body as JSON and queues a Sent record, and its helpers read that queue with a deadline. await
 * requires a matching send within 20 s, assertNotSent requires none within 2.5 s, and eventually
 * retries a condition for about 20 s. The rest read the collector's log, build string maps and
 * make per-test values.
 */
package com.peldevo.www;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldevo.www.http.base.FTRequest;
import com.peldevo.www.http.base.FTResponse;
import com.peldevo.www.logical.PELDEVOLogical;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Robolectric creates FTDApplication from the manifest before each test; every send that the SDK
 * reports to its HTTP callback lands in a queue that the tests read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * One send as reported to the callback: status code, request, response and the request body
     * parsed as JSON.
     */
    public static class Sent {
        public int code;
        public FTRequest request;
        public FTResponse response;
        public JSONObject body;

        String header(String name) {
            // Returns the first value listed under the header name.
            return request.getHeaders().get(name).get(0);
        }
    }

    /**
     * A fresh queue per test instance; the blocking queue lets the callback add while a test
     * blocks in poll.
     */
    protected final BlockingQueue<Sent> sent = new LinkedBlockingQueue<>();

    @Before
    public void listen() {
        PELDEVO.getApi().setHttpCallback((code, request, response, tag) -> {
            Sent s = new Sent();
            s.code = code;
            s.request = request;
            s.response = response;
            try {
                // A body that is not a JSON object makes the callback throw, and that send is
                // never queued.
                s.body = new JSONObject(request.getBody());
                sent.add(s);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Starts the SDK again with the manifest's sample values, as FTDApplication does. */
    protected static void initAgain() {
        PELDEVOLogical.init(RuntimeEnvironment.getApplication(), "pv-sample-app", "pv-sample-key-7f2c9e", "tavs");
    }

    /** The next send of this action whose body matches, or null when none comes within the time. */
    protected Sent poll(String action, Predicate<JSONObject> match, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The time left is recomputed after each read, so with 20000 ms and a non-matching send
        // after 5000 ms the next read waits about 15000 ms.
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Sent s = sent.poll(left, TimeUnit.MILLISECONDS);
            // Sends of other actions, or that fail the predicate, are consumed and discarded.
            if (s != null && action.equals(s.body.optString("action")) && match.test(s.body)) {
                return s;
            }
        }
        return null;
    }

    protected Sent await(String action, String key, String value) throws Exception {
        // A null key accepts any send of the action; with a key, value must not be null.
        Sent s = poll(action, b -> key == null || value.equals(b.optString(key)), 20000);
        assertNotNull("no " + action + " with " + key + "=" + value, s);
        return s;
    }

    protected void assertNotSent(String action, String key, String value) throws Exception {
        // When nothing matches, this blocks for the full 2500 ms.
        assertNull(poll(action, b -> value.equals(b.optString(key)), 2500));
    }

    protected static void eventually(BooleanSupplier condition) throws Exception {
        // Up to 100 checks 200 ms apart, about 20 s, before the final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(200);
        assertTrue(condition.getAsBoolean());
    }

    /** Lines of the stand-in collection server's log that contain text. */
    protected static List<String> collectorLines(String text) throws Exception {
        // The collector.log system property must be set, or Paths.get throws.
        Path log = Paths.get(System.getProperty("collector.log"));
        List<String> lines = new ArrayList<>();
        // A missing log file gives an empty list.
        if (Files.exists(log)) {
            for (String line : Files.readAllLines(log)) {
                if (line.contains(text)) lines.add(line);
            }
        }
        return lines;
    }

    protected static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are key, value pairs: map("a","1","b","2") gives {a=1, b=2}; a repeated key
        // keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    protected static String unique(String prefix) {
        // The nanoTime suffix keeps values from different tests apart.
        return prefix + "-" + System.nanoTime();
    }
}
