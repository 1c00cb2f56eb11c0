/*
 * Checks the request sign that SignatureBuilder builds from the installed game's manifest GameID,
 * its signing certificate and the AppsFlyer key. signFor writes each of these into Robolectric's
 * package info and the SDK, reloads the config and then builds one sign, so each call signs
 * exactly the settings it has just written.
 */
package app.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureBuilderTest {

    /** The sign for a game whose manifest gives this GameID (AppID app1001, AppKey appkey1001). */
    private String signFor(int gameId) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putInt("GameID", gameId);
        info.signatures = new Signature[]{new Signature("certificate".getBytes())};
        SPGameSdk.GAME_SDK.setAppsFlyerKey("afKey7");
        // Read only after the meta-data, certificate and key are set, because buildSign works from
        // this config; reading it earlier would sign the previous GameID.
        ConfigManager.CONFIG_MANAGER.readConfig(app);
        return new SignatureBuilder().buildSign();
    }

    @Test
    public void theLastDigitOfTheGameIdPicksTheKeyPrefixAndTheKeyIsRotatedBeforeHashing() {
        // md5("p1001" + "2appkey1001100000000000001afKey7" + "ap"): even digit, AppID first
        assertEquals("c1f1871df795eff16bd2da962abecdbc", signFor(1002));
        // md5("03" + "3appkey1001100000000000001afKey7" + "10"): odd digit, GameID first
        assertEquals("16c27147503764c7d7724c8b7488e10b", signFor(1003));
    }
}
