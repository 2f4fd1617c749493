/*
 * Checks the tool API's locale and disk queries under Robolectric, without the SDK base class.
 * language() sets the JVM-wide default locale and reads the language code back, so the test
 * restores the earlier default in finally to keep later tests unaffected.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.valrevik.zhijianshanhai.AndroidToolAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolApiTest {

    private static String language(String languageTag) {
        Locale.setDefault(Locale.forLanguageTag(languageTag));
        return AndroidToolAPI.GetSystemLanguage();
    }

    @Test
    public void languageAndCountryFollowTheLocale() {
        Locale before = Locale.getDefault();
        try {
            // Chinese goes by script before region: zh-Hant-CN gives "tw" despite its CN region,
            // zh-CN and zh-TW go by region, and any other language gives "en".
            assertEquals("cn", language("zh-Hans"));
            assertEquals("tw", language("zh-Hant-CN"));
            assertEquals("cn", language("zh-CN"));
            assertEquals("tw", language("zh-TW"));
            assertEquals("en", language("ja-JP"));
            // The country comes from the last default locale set, ja-JP.
            assertEquals("JP", AndroidToolAPI.GetSystemCountry());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void freeDiskSpaceIsTheDataDirectorysAvailableBytes() {
        // Registers 1000 total, 300 free and 200 available blocks; with the shadow's 4096-byte
        // block size the API must return the available count, 200 × 4096 = 819200 bytes, not the
        // free one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        assertEquals(200L * 4096, AndroidToolAPI.GetFreeDiskSpace());
    }
}
