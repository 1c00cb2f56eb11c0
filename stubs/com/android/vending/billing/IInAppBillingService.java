/*
 * Stand-in for the Play Store's in-app billing (v3) service interface
 * (com.android.vending.billing.IInAppBillingService), which the store publishes as AIDL and no
 * registry serves. Only the calls PayClient makes. A billing service isn't rebuilt here: a binder
 * that is not a local IInAppBillingService (the store's own) is answered by Unpaid, which owns
 * nothing, lists no products and sells nothing. Only a service a test binds itself (a Stub
 * subclass) can hand out a paid purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * This Stub has no onTransact of its own, unlike the generated AIDL one, so a subclass answers
     * callers in its own process only.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Unpaid(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The store's answers for an app that has paid for nothing. */
    class Unpaid implements IInAppBillingService {
        static final int RESULT_OK = 0;
        static final int RESULT_ERROR = 6;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        private final IBinder binder;

        Unpaid(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Every apiVersion and type is reported as supported, whereas the store answers
            // unsupported ones with a non-zero code.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }
}
