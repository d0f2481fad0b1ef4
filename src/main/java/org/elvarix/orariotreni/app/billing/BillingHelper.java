package org.elvarix.orariotreni.app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing (Play Billing API 3) over the store's billing service: whether billing works,
 * which products the user owns, and purchases. Every purchase the service reports must carry the
 * store's signature, checked with the store's public key given at construction; a purchase that
 * fails the check is neither owned nor bought.
 */
public class BillingHelper {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int REMOTE_ERROR = -1001;
    public static final int BAD_RESPONSE = -1002;
    public static final int VERIFICATION_FAILED = -1003;

    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;

    /** Told whether billing can be used (OK) or why not. */
    public interface SetupListener {
        void onSetupFinished(int result);
    }

    private final String packageName;
    private final String publicKey;
    private InAppBillingService service;
    private final int setupResult;

    /** The purchase under way: its request code and listener. */
    private int purchaseRequest = -1;
    private PurchaseListener purchaseListener;

    /** Binds to the billing service and checks that it sells in-app products. */
    public BillingHelper(Activity activity, String base64PublicKey) {
        Context context = activity.getApplicationContext();
        packageName = context.getPackageName();
        publicKey = base64PublicKey;
        service = InAppBillingService.bind(context);
        setupResult = service == null ? BILLING_UNAVAILABLE : service.isBillingSupported(API_VERSION, packageName, "inapp");
    }

    /** Tells the listener at once how the setup went. */
    public void setSetupListener(SetupListener listener) {
        listener.onSetupFinished(setupResult);
    }

    /** Tells the listener at once which products the user owns. */
    public void setListener(UpdateListener listener) {
        List<String> owned = new ArrayList<>();
        if (service == null || setupResult != OK) {
            listener.onPurchasesUpdated(setupResult != OK ? setupResult : BILLING_UNAVAILABLE, owned);
            return;
        }
        Bundle answer = service.getPurchases(API_VERSION, packageName, "inapp", null);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
        ArrayList<String> data = answer.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = answer.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (response == OK && (data == null || signatures == null || data.size() != signatures.size())) {
            response = BAD_RESPONSE;
        }
        if (response == OK) {
            for (int i = 0; i < data.size(); i++) {
                String product = verifiedProduct(data.get(i), signatures.get(i));
                if (product != null) {
                    owned.add(product);
                }
            }
        }
        listener.onPurchasesUpdated(response, owned);
    }

    /**
     * Starts the purchase of a product; its end reaches the listener, through handleResult when
     * the store shows its payment screen. False when billing is not set up or another purchase
     * is under way.
     */
    public boolean launchPurchase(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener, String payload) {
        if (service == null || setupResult != OK || purchaseListener != null) {
            return false;
        }
        Bundle answer = service.getBuyIntent(API_VERSION, packageName, sku, itemType, payload);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, BAD_RESPONSE);
        PendingIntent buyIntent = answer.getParcelable(InAppBillingService.BUY_INTENT);
        if (response != OK || buyIntent == null) {
            listener.onPurchaseFinished(response != OK ? response : BAD_RESPONSE, null);
            return true;
        }
        purchaseRequest = requestCode;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG, "payment screen not started", e);
            finishPurchase(REMOTE_ERROR, null);
        }
        return true;
    }

    /**
     * Takes the result of the store's payment screen; false when it is the result of another
     * request.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequest) {
            return false;
        }
        if (data == null) {
            finishPurchase(BAD_RESPONSE, null);
            return true;
        }
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, OK);
        if (resultCode != Activity.RESULT_OK || response != OK) {
            finishPurchase(response != OK ? response : USER_CANCELED, null);
            return true;
        }
        String purchase = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        if (purchase == null || signature == null) {
            finishPurchase(BAD_RESPONSE, null);
            return true;
        }
        String product = verifiedProduct(purchase, signature);
        finishPurchase(product != null ? OK : VERIFICATION_FAILED, product);
        return true;
    }

    /** Lets the service go; the helper can no longer be used. */
    public void dispose() {
        service = null;
        purchaseListener = null;
    }

    private void finishPurchase(int result, String product) {
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        purchaseRequest = -1;
        listener.onPurchaseFinished(result, product);
    }

    /** The product of a purchase that is paid and signed by the store, else null. */
    private String verifiedProduct(String purchaseData, String signature) {
        if (!verify(purchaseData, signature)) {
            Log.w(TAG, "purchase signature does not verify");
            return null;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            return purchase.optInt("purchaseState", 0) == 0 ? purchase.optString("productId", null) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The store signs the purchase data with SHA1withRSA; its public key checks it. */
    private boolean verify(String purchaseData, String signature) {
        if (publicKey == null || publicKey.isEmpty()) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
