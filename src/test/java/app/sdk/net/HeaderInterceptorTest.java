/*
 * Sends a real HTTP request through an OkHttpClient carrying HeaderInterceptor to a local game
 * server. It checks that a body with no media type arrives intact. Once the server stops, the same
 * call must fail with ConnectException itself, not a wrapped exception.
 */
package app.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.standin.StandInGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    @Test
    public void aBodyWithoutMediaTypeGoesOutAndANetworkFailureKeepsItsCause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric packages have no signature by default, so one is set before any code reads
        // the app's signing certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("certificate".getBytes())};
        ConfigManager.CONFIG_MANAGER.readConfig(app); // the appId and gameId headers
        // Port 0 lets the system choose a free port, and url gives the matching base address.
        StandInGameServer server = new StandInGameServer(0).start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        Request request = new Request.Builder().url(server.url() + "user/event-report")
                .post(RequestBody.create(null, "{\"event_name\":\"probe\"}")).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // The server parsed the JSON body, so the body arrived unchanged.
        assertEquals("probe", server.received("user/event-report").get(0).get("event_name").getAsString());
        server.stop();
        // With the server stopped, the connection is refused, and the exception thrown is a
        // ConnectException.
        assertThrows(ConnectException.class, () -> client.newCall(request).execute());
    }
}
