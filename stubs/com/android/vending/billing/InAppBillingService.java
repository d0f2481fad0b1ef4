package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stands in for Google Play's in-app billing service (IInAppBillingService, API 3), which the app
 * binds to on a device with the Play Store and which cannot be had here. There is no store behind
 * this one: it sells nothing, so the user owns no product and every purchase ends unpaid
 * (RESPONSE_CODE 1, as when the user leaves the store's payment screen). Answers are Bundles
 * with the keys of the real service.
 */
public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static InAppBillingService service = new InAppBillingService();

    /** The service the app is bound to. */
    public static InAppBillingService bind(Context context) {
        return service;
    }

    /** Puts another service in place of this one (a test's store). */
    public static void install(InAppBillingService other) {
        service = other;
    }

    /** API 3 of "inapp" and "subs" products is supported. */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean known = "inapp".equals(type) || "subs".equals(type);
        return apiVersion >= 3 && known ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The products of the type that the user bought: none. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>());
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return answer;
    }

    /** A purchase: nothing can be paid here, so it ends unpaid without a payment screen. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, isBillingSupported(apiVersion, packageName, type) == RESULT_OK ? RESULT_USER_CANCELED : RESULT_BILLING_UNAVAILABLE);
        return answer;
    }
}
