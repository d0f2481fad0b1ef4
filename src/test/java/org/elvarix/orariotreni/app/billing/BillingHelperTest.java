/*
 * Exercises BillingHelper against whichever InAppBillingService is installed as the store. The
 * default service reports no purchases and ends each purchase flow as cancelled. PaidStore reports
 * a PRO purchase signed with an RSA key pair made in the test. Purchase callbacks reach the test
 * through the results list, and owned products through the listener that owned() installs.
 * tearDown installs a fresh default service, so a PaidStore does not leak into later tests. Data
 * signed with the key the helper was built from counts as owned, while altered data or a different
 * key gives VERIFICATION_FAILED.
 */
package org.elvarix.orariotreni.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import app.common.util.helpers.Analytics;
import com.android.vending.billing.InAppBillingService;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchases count only when the store signed them; the stand-in store sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    /**
     * The same string is both listed and signed, so any change to it after signing must break
     * verification.
     */
    private static final String PRO = "{\"productId\":\"pro_standard\",\"purchaseState\":0}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> results = new ArrayList<>();
    /**
     * Each purchase callback appends two entries, result then product, so the n-th callback (from
     * 0) fills indexes 2n and 2n+1 of results.
     */
    private final PurchaseListener purchase = (result, product) -> { results.add(result); results.add(product); };

    @After
    public void tearDown() {
        // install replaces a shared service, so without this a PaidStore installed by one test
        // would still answer in the next.
        InAppBillingService.install(new InAppBillingService());
    }

    /** A test's store in which the user has paid, signing with the test's own key. */
    private static class PaidStore extends InAppBillingService {
        final KeyPair keys;

        PaidStore() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            // Every PaidStore has its own key pair, so only a helper built with that store's
            // publicKey() can verify its signatures.
            keys = generator.generateKeyPair();
        }

        String sign(String data) throws Exception {
            // Signs the UTF-8 bytes with SHA1withRSA and encodes the result as one-line Base64,
            // the same form publicKey() uses for the key.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        }

        String publicKey() {
            return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Builds on the base service's answer, relying on it already holding both string
            // lists. The data and its signature are appended so they stay paired by position.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
            try {
                answer.getStringArrayList(INAPP_PURCHASE_DATA_LIST).add(PRO);
                answer.getStringArrayList(INAPP_DATA_SIGNATURE_LIST).add(sign(PRO));
            } catch (Exception e) {
                // Signing failures are wrapped as unchecked, because the overridden method
                // declares no checked exceptions.
                throw new IllegalStateException(e);
            }
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, 0);
            // The buy intent is a PendingIntent carrying the sku as an extra. The helper starts it
            // for a result, which is why the test can read back its request code from the shadow
            // activity.
            answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.PAY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /**
     * Installs a listener that asserts an OK result and collects the reported products. Callers
     * read the list right after this returns, so the helper is expected to call back while the
     * listener is being set.
     */
    private static List<String> owned(BillingHelper helper) {
        List<String> owned = new ArrayList<>();
        helper.setListener((result, products) -> {
            assertEquals(BillingHelper.OK, result);
            owned.addAll(products);
        });
        return owned;
    }

    @Test
    public void theStandInStoreOwnsNothingAndEndsEveryPurchaseUnpaid() {
        BillingHelper helper = new BillingHelper(activity, Analytics.getBillingKey());
        helper.setSetupListener(result -> results.add(result));
        // The setup listener is expected to report OK as soon as it is set.
        assertEquals(BillingHelper.OK, results.remove(0));
        assertTrue(owned(helper).isEmpty());
        // The launch returns true because the flow starts, but the default store completes it as
        // USER_CANCELED with a null product.
        assertTrue(helper.launchPurchase(activity, "pro_standard", "inapp", 10001, purchase, ""));
        assertEquals(Arrays.asList(BillingHelper.USER_CANCELED, null), results);
        helper.dispose();
        // Once disposed, the helper refuses to launch and returns false.
        assertFalse(helper.launchPurchase(activity, "pro_standard", "inapp", 10001, purchase, ""));
    }

    @Test
    public void aPaidPurchaseCountsOnlyWithTheStoresSignature() throws Exception {
        PaidStore store = new PaidStore();
        InAppBillingService.install(store);
        BillingHelper helper = new BillingHelper(activity, store.publicKey());
        assertEquals(List.of("pro_standard"), owned(helper));

        assertTrue(helper.launchPurchase(activity, "pro_standard", "inapp", 10001, purchase, ""));
        // The request code passed to launchPurchase is the one used to start the store's intent
        // sender.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A result with a different request code is not handled and leaves results empty.
        assertFalse(helper.handleResult(10002, Activity.RESULT_OK, new Intent()));
        Intent paid = new Intent().putExtra(InAppBillingService.INAPP_PURCHASE_DATA, PRO)
                .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, store.sign(PRO));
        // Data and signature arrive as intent extras. With this store's key they verify, and the
        // listener gets OK and "pro_standard".
        assertTrue(helper.handleResult(10001, Activity.RESULT_OK, paid));
        assertEquals(List.of(BillingHelper.OK, "pro_standard"), results);

        // altered data, or the app's own key (none set in the build): not verified, not owned
        results.clear();
        helper.launchPurchase(activity, "pro_standard", "inapp", 10001, purchase, "");
        // Here the data is changed after signing ("standard" becomes "donation"), so it no longer
        // matches the signature. This first callback after the clear writes its result at index 0.
        helper.handleResult(10001, Activity.RESULT_OK, new Intent(paid).putExtra(InAppBillingService.INAPP_PURCHASE_DATA, PRO.replace("standard", "donation")));
        BillingHelper unkeyed = new BillingHelper(activity, Analytics.getBillingKey());
        // With a key other than the store's, the store's listed purchase does not count as owned
        // either.
        assertTrue(owned(unkeyed).isEmpty());
        unkeyed.launchPurchase(activity, "pro_standard", "inapp", 10001, purchase, "");
        // Data that was not altered but is checked against the wrong key also fails. This second
        // callback's result lands at index 2, after the null product at index 1.
        unkeyed.handleResult(10001, Activity.RESULT_OK, paid);
        assertEquals(BillingHelper.VERIFICATION_FAILED, results.get(0));
        assertEquals(BillingHelper.VERIFICATION_FAILED, results.get(2));
    }
}
