// Stand-in for the Play Store purchase screen of the in-app billing service; answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen. It shows nothing and answers at once: cancelled
 * (unpaid), or the purchase a test set on InAppBillingService.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");
        Intent data = new Intent();
        if (sku != null && sku.equals(InAppBillingService.getInstance().getPurchasedSku())) {
            data.putExtra("RESPONSE_CODE", 0);
            // Unlike the Play Store, this stub sets no INAPP_DATA_SIGNATURE extra, and its
            // purchase JSON carries no orderId or purchaseToken.
            data.putExtra("INAPP_PURCHASE_DATA", "{\"packageName\":\"" + getIntent().getStringExtra("packageName")
                    + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                    + ",\"purchaseState\":0}");
            setResult(RESULT_OK, data);
        } else {
            data.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
