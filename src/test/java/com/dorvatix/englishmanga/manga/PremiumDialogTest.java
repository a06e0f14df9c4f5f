/*
 * Checks that tapping buy under Robolectric answers unpaid: the failure text becomes visible,
 * is_premium stays 0 and the dialog stays open. Then nothanks finishes it.
 */
package com.dorvatix.englishmanga.manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.activity.PremiumDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

    @Test
    public void buyAnswersUnpaidAndNoThanksCloses() {
        // setupActivity runs the activity through create, start and resume, so the click listeners
        // are set.
        PremiumDialog dialog = Robolectric.setupActivity(PremiumDialog.class);
        dialog.findViewById(R.id.buy).performClick();
        TextView status = dialog.findViewById(R.id.tv);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(dialog.getString(R.string.purchase_failed), status.getText().toString());
        assertEquals(0, dialog.getSharedPreferences("userData", 0).getInt("is_premium", 0));
        // An unpaid answer must not finish the screen.
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.nothanks).performClick();
        assertTrue(dialog.isFinishing());
    }
}
