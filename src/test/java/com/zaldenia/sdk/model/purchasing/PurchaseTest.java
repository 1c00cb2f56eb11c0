/*
 * Runs the SDK's purchase flow against the GameHost's server, whose pay state and channel each
 * test sets before start. A purchase begins either from the game's purchasing call in buy() or
 * from the host platform's pay message in hostPay(), and each listener callback's name goes into
 * told, which the tests compare as ordered lists. The nested Store is bound as the billing
 * service: it records the payload the SDK buys with, and its pay() hands a signed purchase back to
 * the purchasing screen. Its owned list and consume answer decide which paid purchases stay
 * unconfirmed, and OrderStore is read directly to see which orders the SDK still keeps.
 */
package com.zaldenia.sdk.model.purchasing;

import static com.baoz.gptw.GameHost.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.IInAppBillingService;
import com.baoz.gptw.GameHost;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.model.listener.IPurchasingListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.lang.reflect.Proxy;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.payment.ui.OrderStore;
import app.sdk.util.SpPrefs;
import app.payment.ui.PaymentWebFragment;

/** The game's purchase, from the game's call through the SDK's payment screens to the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Made in startAndLogin so the server can be set up before start, and stopped after each test.
     */
    private GameHost host;
    /**
     * Listener calls append here while waitFor polls its size from the test, so the list is
     * synchronized.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());

    @After
    public void stop() {
        host.stop();
    }

    /** The game starts against the stand-in server, set up by the test, and the user plays as a guest. */
    private void startAndLogin(int payState, String payChannel) throws Exception {
        host = new GameHost();
        // The host is created bare, without starting it, so the server's pay state and channel are
        // in place before start(true) runs.
        host.server.setPayState(payState);
        host.server.setPayChannel(payChannel);
        host.start(true).loginAsGuest();
    }

    /** The game buys goods with its own listener and the SDK's payment screen opens. */
    private ActivityController<PurchasingActivity> buy(String goods) {
        PurchasingParam p = new PurchasingParam();
        p.setGoods_id(goods);
        p.setGoods_name("Goods " + goods);
        p.setAmount("0.99");
        // nanoTime keeps each game order id distinct across the several buys in one test.
        p.setGame_order_id("G" + System.nanoTime());
        // before marks the listener's count, so a result that comes without any screen can be told
        // apart.
        int before = told.size();
        SPGameSdk.GAME_SDK.purchasing(host.game(), p, new IPurchasingListener() {
            public void success() { told.add("success"); }
            public void fail() { told.add("fail"); }
            public void makeUpsuccess() { told.add("makeUpsuccess"); }
            public void makeUpFail() { told.add("makeUpFail"); }
        });
        // Ends when the purchase screen starts or the listener has already heard something; when a
        // purchase fails that early, no screen opens and null is returned.
        assertTrue(host.waitFor(() -> host.started(PurchasingActivity.class) || told.size() > before, WAIT));
        return told.size() > before ? null : host.open(PurchasingActivity.class);
    }

    private void waitTold(int count) {
        // At least count callbacks; the caller checks the exact list.
        assertTrue(host.waitFor(() -> told.size() >= count, WAIT));
    }

    private int lastOrderState() {
        // The newest pnotify order's state shows which way of paying the SDK took.
        List<JsonObject> orders = host.server.received("pnotify/pnotify");
        return orders.get(orders.size() - 1).get("state").getAsInt();
    }

    @Test
    public void googleInAppBillingPurchaseIsPaidCheckedAndConsumed() throws Exception {
        // Pay state 3 on channel "2" takes the billing-service path, as the receipt check below
        // shows.
        startAndLogin(3, "2");
        // Store.bind comes before buy, so the SDK's bind to the billing service finds this store.
        Store store = Store.bind(host);
        ActivityController<PurchasingActivity> screen = buy("1");
        store.pay(screen.get(), host);
        waitTold(1);
        JsonObject receipt = host.server.received("pnotify/check-google-play-receipt").get(0);
        // The receipt pairs the SDK's order id, which it sent to the store as the payload, with
        // the store's order id GPA.1 from pay().
        assertEquals(store.payload, receipt.get("sdk_order_id").getAsString());
        assertEquals("GPA.1", receipt.get("flow_order_id").getAsString());
        // A confirmed purchase is consumed at the store and leaves nothing kept in OrderStore.
        assertTrue(store.owned.isEmpty());
        assertEquals(0, new OrderStore().getOrderDetails().size());
        assertEquals(Arrays.asList("success"), told);
    }

    /** The game's platform layer pays through the channel (GameActivity's pay call); the SDK's listener is watched. */
    private ActivityController<PurchasingActivity> hostPay(String order) {
        // Goods 1, name Gold and 99, which the order carries as amount 0.99, plus a JSON extension
        // that reaches the order as it is.
        host.call("pay:1:Gold:99:{\"PlatformID\":\"1\",\"OrderID\":\"" + order + "\"}");
        IPurchasingListener game = SPGameSdk.GAME_SDK.iPurchasingListener;
        // The SDK's listener is wrapped so that each callback's name is recorded in told and then
        // forwarded to the listener it replaced.
        SPGameSdk.GAME_SDK.iPurchasingListener = (IPurchasingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPurchasingListener.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return method.invoke(game, args);
                });
        assertTrue(host.waitFor(() -> host.started(PurchasingActivity.class), WAIT));
        return host.open(PurchasingActivity.class);
    }

    @Test
    public void theHostsPayCallOrdersWithItsValuesAndTellsTheGameOnce() throws Exception {
        startAndLogin(3, "2");
        Store store = Store.bind(host);
        host.call("pay:1:Gold:99:{\"PlatformID\":\"1\",\"OrderID\":\"O7\"}"); // before the game named its account
        // A pay call made before the account message is refused at once with code -1.
        assertTrue(host.messages().contains("onPayCancel({\"code\":-1})"));
        // Message 20 gives the account name and the times; after it, the same pay call is taken.
        host.call("message:20:{\"accountname\":\"acc\",\"authtime\":1,\"createtime\":\"2\"}");
        ActivityController<PurchasingActivity> screen = hostPay("O7");
        store.pay(screen.get(), host);
        waitTold(1);
        JsonObject order = host.server.received("pnotify/pnotify").get(0);
        assertEquals("1", order.get("goods_id").getAsString());
        assertEquals("O7", order.get("game_order_id").getAsString());
        assertEquals("0.99", order.get("amount").getAsString());
        // The extension arrives as the exact JSON text from the pay message.
        assertEquals("{\"PlatformID\":\"1\",\"OrderID\":\"O7\"}", order.get("extension").getAsString());
        assertEquals(3, lastOrderState());

        // Clearing payload lets the wait below see the buy intent of the second order.
        store.payload = null;
        screen = hostPay("O8"); // the user cancels in the store
        assertTrue(host.waitFor(() -> store.payload != null, WAIT));
        // The cancelled store result is handed to the screen by hand.
        screen.get().onActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        waitTold(2);
        assertEquals(Arrays.asList("success", "fail"), told);
        // The host's messages show the early refusal, the success of O7 and the cancel of O8, in
        // that order.
        assertEquals(Arrays.asList("onPayCancel({\"code\":-1})", "onPaySuccess({\"OrderID\":\"O7\"})", "onPayCancel({\"code\":-1})"),
                host.messages().stream().filter(m -> m.startsWith("onPay")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void googleInAppBillingCancelledOrUnreachableTellsFail() throws Exception {
        startAndLogin(3, "2");
        buy("1"); // no store on this device
        waitTold(1);
        // Only now is the store bound, so the second buy reaches it.
        Store store = Store.bind(host);
        ActivityController<PurchasingActivity> screen = buy("1");
        assertTrue(host.waitFor(() -> store.payload != null, WAIT));
        Intent cancelled = new Intent().putExtra("RESPONSE_CODE", 1);
        screen.get().onActivityResult(10001, Activity.RESULT_CANCELED, cancelled);
        waitTold(2);
        assertEquals(Arrays.asList("fail", "fail"), told);
        // A cancel finishes the screen, and no receipt is sent.
        assertTrue(screen.get().isFinishing());
        assertTrue(host.server.received("pnotify/check-google-play-receipt").isEmpty());
    }

    @Test
    public void webPaymentEndsThroughThePageBridge() throws Exception {
        // Pay state 2 on channel "1" opens the payment web page, as webPage checks.
        startAndLogin(2, "1");
        for (boolean paid : new boolean[]{true, false}) {
            ActivityController<PurchasingActivity> screen = buy("2");
            WebView page = webPage(screen);
            String url = shadowOf(page).getLastLoadedUrl();
            // The order id is everything after "order=" in the loaded URL.
            String order = url.substring(url.indexOf("order=") + 6);
            if (paid) {
                // For the paid pass, the server marks the order paid before the page's bridge
                // reports success.
                assertTrue(host.server.setWebOrderPaid(order));
            }
            // The page's JavaScript interface named payutil is the payment fragment; calling it
            // acts as the page would.
            PaymentWebFragment bridge = (PaymentWebFragment) shadowOf(page).getJavascriptInterface("payutil");
            if (paid) {
                bridge.onSuccess(order);
            } else {
                bridge.onFail("cancel");
            }
            assertTrue(screen.get().isFinishing());
        }
        ActivityController<PurchasingActivity> screen = buy("2"); // the user leaves the page unpaid
        webPage(screen);
        screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(screen.get().isFinishing()); // a volume key leaves the page open
        // Still only the two results from the loop: the volume key told the listener nothing.
        assertEquals(2, told.size());
        // The back control closes the unpaid page and tells fail once.
        screen.get().findViewById(R.id.fl_back).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals(Arrays.asList("success", "fail", "fail"), told);
    }

    @Test
    public void webPaymentEndsThroughTheReturnToTheApp() throws Exception {
        startAndLogin(7, "1"); // a state other than Google's or the chooser's pays on the web
        for (String message : new String[]{"success", "fail"}) {
            ActivityController<PurchasingActivity> screen = buy("2");
            WebView page = webPage(screen);
            // The provider's page sends the user back to the game.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "com.zaldenia.sdk://pay?message=" + message);
            // The redirect starts an intent that must resolve to PurchasingActivity, and
            // delivering it as a new intent ends the purchase with the message's result.
            Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PurchasingActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(back, 0).activityInfo.name);
            screen.newIntent(back);
            assertTrue(screen.get().isFinishing());
        }
        // The last order's state is 2, the web way.
        assertEquals(2, lastOrderState());
        assertEquals(Arrays.asList("success", "fail"), told);
    }

    @Test
    public void theChooserRoutesToTheChosenWayAndClosingItTellsFailOnce() throws Exception {
        startAndLogin(4, "1");
        // Each pair is a chooser button and the order state expected for it; the pnotify count
        // after each is that state minus one, so 1 after the first pass and 2 after the second.
        int[][] choices = {{R.id.open_other, 2}, {R.id.open_gp, 3}};
        for (int[] choice : choices) {
            ActivityController<PurchasingActivity> screen = buy("1");
            chooser(screen).getDialog().findViewById(choice[0]).performClick();
            assertTrue(host.waitFor(() -> host.server.received("pnotify/pnotify").size() == choice[1] - 1, WAIT));
            assertEquals(choice[1], lastOrderState());
        }
        waitTold(1); // Play Billing can't reach the store here
        ActivityController<PurchasingActivity> screen = buy("1");
        // Closing the chooser sends no order and tells fail.
        chooser(screen).getDialog().findViewById(R.id.purchasing_close).performClick();
        waitTold(2);
        assertTrue(screen.get().isFinishing());
        assertEquals(2, host.server.received("pnotify/pnotify").size());
        assertEquals(Arrays.asList("fail", "fail"), told);
    }

    @Test
    public void aFailedStateOrOrderRequestTellsFail() throws Exception {
        startAndLogin(2, "1");
        buy(""); // the server refuses an order without goods
        waitTold(1);
        // With the server stopped, the order request fails, which also tells fail.
        host.server.stop();
        buy("1");
        waitTold(2);
        assertEquals(Arrays.asList("fail", "fail"), told);
    }

    @Test
    public void aPaidPurchaseNotConfirmedIsSentAgainAtTheNextPurchaseOnRestartAndAfterLogin() throws Exception {
        startAndLogin(3, "2");
        Store store = Store.bind(host);
        store.consumeAnswer = 6; // the store fails to consume: the purchase stays unconfirmed
        store.pay(buy("1").get(), host);
        waitTold(1);
        assertEquals(Arrays.asList("fail"), told);
        // The paid but unconsumed purchase is kept in OrderStore, and its receipt is not yet sent.
        assertEquals(1, new OrderStore().getOrderDetails().size());
        assertTrue(host.server.received("pnotify/check-google-play-receipt").isEmpty());

        host.server.setPayState(2); // the next purchase, on the web, sends it first
        buy("2");
        waitTold(2);
        // The kept order is sent before the new web purchase and reported as makeUpsuccess.
        assertEquals(Arrays.asList("fail", "makeUpsuccess"), told);
        assertEquals(0, new OrderStore().getOrderDetails().size());
        assertEquals(1, host.server.received("pnotify/check-google-play-receipt").size());

        store.consumeAnswer = 0; // the game comes back: the store's owned purchase is consumed and confirmed
        // stop then restart reaches the SDK; with consumption now allowed, the owned purchase is
        // consumed and its receipt sent, the second one in all.
        host.call("stop");
        host.call("restart");
        assertTrue(host.waitFor(() -> store.owned.isEmpty() && new OrderStore().getOrderDetails().size() == 0
                && host.server.received("pnotify/check-google-play-receipt").size() == 2 && host.callbacks().size() == 2, WAIT));
        // These two go to the game's own listener in host.callbacks, not to the told list.
        assertEquals(Arrays.asList("successInit", "paySuccess"), host.callbacks()); // the game's own listener

        host.server.setPayState(3);
        store.consumeAnswer = 6;
        store.payload = null;
        // A new billing purchase while consumption fails again is kept too, and is the third fail.
        store.pay(buy("1").get(), host);
        waitTold(3);
        assertEquals(1, new OrderStore().getOrderDetails().size());
        store.consumeAnswer = 0;
        int toldBefore = host.callbacks().size();
        host.loginAsGuest();
        // The kept order is sent again, and the store's owned purchase is consumed and confirmed.
        assertTrue(host.waitFor(() -> host.server.received("pnotify/check-google-play-receipt").size() == 4
                && new OrderStore().getOrderDetails().size() == 0 && store.owned.isEmpty(), WAIT));
        // The third receipt sent carries GPA.2, the store's second paid purchase.
        assertEquals("GPA.2", host.server.received("pnotify/check-google-play-receipt").get(2).get("flow_order_id").getAsString());
        assertTrue(host.callbacks().subList(toldBefore, host.callbacks().size()).contains("paySuccess"));
        assertEquals(Arrays.asList("fail", "makeUpsuccess", "fail"), told);
    }

    @Test
    public void keptOrdersAreSentForTheirUserWithinADayThenRemoved() throws Exception {
        startAndLogin(2, "1");
        String me = SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // One order of this user from 25 hours ago, one of another uid from now, and one of this
        // user from now.
        String orders = "{\"jsonOrder\":[" + order("GPA.old", me, now - 25 * 3600_000L) + "," + order("GPA.other", "someone", now)
                + "," + order("GPA.mine", me, now) + "]}";
        SpPrefs.getInstance().putValue("gp_file", "sdk_detail", orders, RuntimeEnvironment.getApplication());
        buy("1");
        // After buy, only the other user's order is left: the old one is dropped unsent, and this
        // user's current one is sent.
        assertTrue(host.waitFor(() -> new OrderStore().getOrderDetails().size() == 1, WAIT));
        List<JsonObject> sent = host.server.received("pnotify/check-google-play-receipt");
        assertEquals(1, sent.size());
        assertEquals("GPA.mine", sent.get(0).get("flow_order_id").getAsString());
        assertEquals("GPA.other", new OrderStore().getOrderDetails().get(0).getAsJsonObject().get("flow_order_id").getAsString());
    }

    private static String order(String flow, String uid, long time) {
        // Builds one kept order as JSON in the form OrderStore reads, with its uid and its time in
        // milliseconds.
        return "{\"flow_order_id\":\"" + flow + "\",\"sdk_order_id\":\"SO1\",\"token\":\"t\",\"product_id\":\"1\",\"orderTime\":"
                + time + ",\"uid\":\"" + uid + "\"}";
    }

    private WebView webPage(ActivityController<PurchasingActivity> screen) {
        // The screen's web fragment and its WebView must both exist before the loaded URL can be
        // read.
        assertTrue(host.waitFor(() -> screen.get().thirdPartyFragment != null
                && screen.get().thirdPartyFragment.webView != null, WAIT));
        WebView page = screen.get().thirdPartyFragment.webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.url() + "pay/web?order="));
        return page;
    }

    private DialogFragment chooser(ActivityController<PurchasingActivity> screen) {
        // Waits for the chooser dialog fragment to be added under its tag.
        assertTrue(host.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("purchasingDialog") != null, WAIT));
        return (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("purchasingDialog");
    }

    /**
     * The test's own store billing service: it sells what it is asked for and, when the test pays,
     * owns a purchase signed with the test's key, whose public key the game server hands out.
     */
    static class Store extends IInAppBillingService.Stub {
        /**
         * An RSA pair made for each store: the public half goes to the server, and the private
         * half signs purchases.
         */
        final KeyPair keys;
        final List<String[]> owned = Collections.synchronizedList(new ArrayList<>());
        /**
         * Developer payload from the last getBuyIntent; tests poll it to know the SDK has asked to
         * buy, and clear it to wait for the next buy.
         */
        volatile String payload;
        /**
         * What consumePurchase returns; only 0 removes the owned purchase.
         */
        volatile int consumeAnswer;
        /**
         * Counts paid purchases to number order ids and tokens: GPA.1 with token1, then GPA.2 with
         * token2.
         */
        int orders;

        Store() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }

        static Store bind(GameHost host) throws Exception {
            Store store = new Store();
            // The server hands out the store's public key as Base64 without line breaks, and
            // Robolectric answers a bind to this component with this store.
            host.server.setGooglePublicKey(Base64.encodeToString(store.keys.getPublic().getEncoded(), Base64.NO_WRAP));
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "BillingService"), store);
            return store;
        }

        /** The user pays in the store's screen; the store answers the SDK's screen. */
        void pay(Activity screen, GameHost host) throws Exception {
            // Waits until the SDK has asked for a buy intent, since the payload has to be in the
            // purchase.
            assertTrue(host.waitFor(() -> payload != null, WAIT));
            JsonObject purchase = new JsonObject();
            purchase.addProperty("orderId", "GPA." + ++orders);
            purchase.addProperty("packageName", screen.getPackageName());
            purchase.addProperty("productId", "1");
            purchase.addProperty("purchaseState", 0);
            purchase.addProperty("developerPayload", payload);
            purchase.addProperty("purchaseToken", "token" + orders);
            // The signature covers the exact JSON text put in the result, signed with SHA1withRSA.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(purchase.toString().getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            // owned holds the data, the signature and the token, so getPurchases can report the
            // purchase and consumePurchase can find it by token.
            owned.add(new String[]{purchase.toString(), signature, "token" + orders});
            Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", signature);
            ((PurchasingActivity) screen).onActivityResult(10001, Activity.RESULT_OK, result);
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Always 0, so billing is reported as supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                // Each requested sku gets a detail with the given type and a fixed price of $0.99.
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$0.99\"}");
            }
            Bundle answer = new Bundle();
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Records the payload; the buy intent in the answer is a PendingIntent that the test
            // never fires.
            payload = developerPayload;
            Bundle answer = new Bundle();
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            // Only inapp purchases are reported; any other type gets empty lists.
            if (type.equals("inapp")) {
                // The list is locked while it is walked, as a synchronized list requires for
                // iteration.
                synchronized (owned) {
                    for (String[] p : owned) {
                        data.add(p[0]);
                        signatures.add(p[1]);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // A nonzero answer keeps the purchase owned, so the SDK sees it again as unconsumed.
            if (consumeAnswer == 0) {
                owned.removeIf(p -> p[2].equals(token));
            }
            return consumeAnswer;
        }
    }
}
