/*
 * Shows a short toast through ToastUtils with the application context and checks that Robolectric
 * recorded its text.
 */
package app.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void aToastFromTheApplicationContextIsShown() {
        // Clears the static toast an earlier test may have left, so showShort has to make a new
        // one.
        ToastUtils.toast = null;
        ToastUtils.showShort(RuntimeEnvironment.getApplication(), "Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
