/*
 * A Robolectric test opens Fee Receipts as a parent, checks the two payment cards, and taps the
 * receipt button of the fully paid one to start the web view. Each card is flattened by card()
 * into its four fields joined with " | ".
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import org.junit.Test;

public class FeesPaidParentFragmentTest extends PortalTest {

    /**
     * Joins name, total, amount paid and pay date in that order, matching the expected strings
     * below.
     */
    private static String card(View card) {
        return ((TextView) card.findViewById(R.id.name)).getText() + " | " + ((TextView) card.findViewById(R.id.total_amount)).getText()
                + " | " + ((TextView) card.findViewById(R.id.amount_paid)).getText() + " | " + ((TextView) card.findViewById(R.id.pay_date)).getText();
    }

    @Test
    public void paymentsShowAndAPaymentsReceiptOpensInTheWebView() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Fee Receipts");
        RecyclerView payments = main.findViewById(R.id.movieTrailerView);
        // Waits until both payment cards have been laid out as children of the recycler view.
        waitWithClock(() -> payments.getChildCount() == 2);

        View first = payments.findViewHolderForAdapterPosition(0).itemView;
        View second = payments.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Term 1 tuition | 12000 | 12000 | 2024-06-18", card(first));
        assertEquals("Term 2 tuition | 12000 | 4000 | 2024-10-08", card(second));
        // The second payment covers 4000 of a 12000 total, and its receipt button is GONE; the
        // fully paid first card has a receipt to open.
        assertEquals(View.GONE, second.findViewById(R.id.receipt_btn).getVisibility());

        first.findViewById(R.id.receipt_btn).performClick();
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt file under the feereceipts directory of school 12 is opened through the
        // GOOGLE_EMBEDDED_URL prefix.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL + "https://www.school-portal.example/attachments/feereceipts/12/GV-2024-0117.txt",
                receipt.getStringExtra("urlToLoad"));
    }
}
