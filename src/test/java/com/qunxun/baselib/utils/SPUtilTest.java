package com.qunxun.baselib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qunxun.baselib.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store of the consent flag and the other settings: a value comes back with the type of the default asked with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SPUtilTest {

    @Test
    public void valuesComeBackTypedAndMissingKeysGiveTheDefault() {
        SPUtil.put("agreed", true);
        SPUtil.put("mode", 2);
        SPUtil.put("url", "http://127.0.0.1/");

        assertEquals(true, SPUtil.get("agreed", false));
        assertEquals(2, SPUtil.get("mode", 0));
        assertEquals("http://127.0.0.1/", SPUtil.getString("url", ""));
        assertEquals(-1, SPUtil.get("missing", -1));
        assertEquals(Boolean.TRUE, SPUtil.get("missing", Boolean.TRUE));
    }
}
