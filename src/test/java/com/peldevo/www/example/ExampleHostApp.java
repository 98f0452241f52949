package com.peldevo.www.example;

import android.app.Activity;
import android.content.ComponentCallbacks2;

import com.peldevo.www.PELDEVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A short example host app: Robolectric creates FTDApplication from the manifest, an activity
 * resumes, the host logs a login and goes to the background, and prints what its HTTP callback
 * receives. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        CountDownLatch sent = new CountDownLatch(3);
        PELDEVO.getApi().setHttpCallback((code, request, response, tag) -> {
            System.out.println("code " + code + "\n  request  " + request + "\n  response " + response);
            sent.countDown();
        });
        Robolectric.buildActivity(Activity.class).setup();

        Map<String, String> params = new HashMap<>();
        params.put("level", "12");
        PELDEVO.getApi().logEventLogin("google", "player-42", "password", 1700000000L, 1700000600L, params);

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        sent.await(30, TimeUnit.SECONDS);
    }
}
