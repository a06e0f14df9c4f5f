/*
 * Runs the premium offer: "buy" asks Billing.purchase for the "premium" product. Its listener
 * closes the screen when paid, or shows the purchase_failed text when not and leaves the screen
 * open so the user can try again or leave. "nothanks" just closes it.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;

import standin.Billing;

/**
 * Offers premium. The purchase goes to the app store's billing service.
 */
public class PremiumDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        final TextView tv = findViewById(R.id.tv);
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Billing.purchase("premium", new Billing.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        // A paid result only finishes the screen; nothing here stores a premium
                        // flag.
                        if (paid) {
                            finish();
                        } else {
                            tv.setText(R.string.purchase_failed);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        findViewById(R.id.nothanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
