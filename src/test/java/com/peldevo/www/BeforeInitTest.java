package com.peldevo.www;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.peldevo.www.logical.PELDEVOLogical;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A host whose Application is not FTDApplication, calling the SDK before it has started it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeforeInitTest {

    @Test
    public void lifecycleAndOnlineTimeParamsBeforeInitAreDropped() {
        PELDEVO.getApi().onResume();
        PELDEVO.getApi().onPause();
        PELDEVO.getApi().setOnlineTimeParams(Collections.singletonMap("level", "3"));
        assertFalse(PELDEVOLogical.isInit);
    }
}
