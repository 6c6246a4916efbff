/*
 * Checks LocationHelper's one-shot locate against the baidu.location system property. With
 * latitude, longitude and radius set, it reports one fix carrying them together with the nearest
 * place's province, city, district and address; with nothing set it still reports exactly one fix,
 * holding no position.
 */
package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's one-shot locate (LocationHelper) reports the position this machine is set to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationHelperConfiguredPositionTest {
    /**
     * Filled by the listener; JUnit makes a new instance for each test, so each test starts with
     * an empty list.
     */
    private final List<BDLocation> fixes = new ArrayList<>();

    @After
    public void clearSetting() {
        // System properties last for the whole JVM, so the setting is cleared after each test.
        System.clearProperty("baidu.location");
    }

    @Test
    public void reportsTheConfiguredPositionWithTheNearestPlacesAddressOnce() {
        // Comma-separated latitude, longitude and radius, matched one by one by the asserts below.
        System.setProperty("baidu.location", "23.1380,113.3300,25");
        locate();
        assertEquals(1, fixes.size());
        BDLocation fix = fixes.get(0);
        assertEquals(23.1380, fix.getLatitude(), 1e-9);
        assertEquals(113.3300, fix.getLongitude(), 1e-9);
        assertEquals(25f, fix.getRadius(), 0f);
        assertEquals("广东省", fix.getProvince());
        assertEquals("广州市", fix.getCity());
        assertEquals("天河区", fix.getDistrict());
        assertEquals("天河路208号", fix.getAddrStr());
    }

    @Test
    public void withNoSettingTheFixHasNoPosition() {
        locate();
        assertEquals(1, fixes.size());
        // A latitude left at Double.MIN_VALUE and a null city mark a fix with no position.
        assertEquals(Double.MIN_VALUE, fixes.get(0).getLatitude(), 0);
        assertNull(fixes.get(0).getCity());
    }

    private void locate() {
        LocationHelper.start(RuntimeEnvironment.getApplication(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                fixes.add(location);
            }
        });
        // The first idle delivers the fix posted to the main looper; the 30 s advance after it
        // gives any repeat fix the chance to show up as a second entry.
        shadowOf(Looper.getMainLooper()).idle();
        // One-shot: the client is stopped after the first fix, so no later fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
    }
}
