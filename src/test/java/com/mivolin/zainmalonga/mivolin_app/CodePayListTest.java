/*
 * Checks the screen that lists a buyer's unpaid CodePAY codes, reached from the dashboard's
 * pending row or opened directly. Codes are created between a seller and a buyer before the screen
 * opens, so the screen's first load comes from the server. waitFor runs the main looper until the
 * RecyclerView holds the expected number of rows, and only then are the rows read.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.CodePayListActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The buyer's pending CodePAY codes, from the dashboard's pending row. */
public class CodePayListTest extends SignedInTestBase {

    @Test
    public void pendingRowOpensTheBuyersPendingCodes() throws Exception {
        LoginResponse seller = signUp("Boutique Ndoki");
        LoginResponse buyer = signIn("Hawa Acheteuse", 0);
        String code = codePay(seller, buyer, 2500);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View pending = dashboard.findViewById(R.id.llPending);
        // The pending row becomes visible only after the dashboard's data arrives from the server.
        waitFor(() -> pending.getVisibility() == View.VISIBLE);
        pending.performClick();
        // The list screen is built from the intent the click started, as the device would build
        // it.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        CodePayListActivity screen = Robolectric.buildActivity(CodePayListActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);

        assertEquals("CodePAY en cours...", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        View row = row(list, 0);
        assertEquals(code, text(row, R.id.code));
        assertEquals("Boutique Ndoki", text(row, R.id.userName));
        // The amount 2500 is shown grouped as "2,500", and its fee is "25", which is 1% of 2500.
        assertEquals("2,500", text(row, R.id.amount));
        assertEquals("25", text(row, R.id.fee));
        assertEquals("XAF", text(row, R.id.tvCurrency1));
        assertEquals("XAF", text(row, R.id.tvCurrency2));
    }

    @Test
    public void aPaidCodeLeavesTheListOnRefresh() throws Exception {
        LoginResponse seller = signUp("Marché Total");
        LoginResponse buyer = signIn("Iris Acheteuse", 5000);
        String first = codePay(seller, buyer, 1000);
        String second = codePay(seller, buyer, 2000);
        CodePayListActivity screen = Robolectric.buildActivity(CodePayListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // Row 0 holds the second code, so newer codes come first.
        assertEquals(second, text(row(list, 0), R.id.code));

        // The buyer pays the second code by a direct HTTP call, so the open screen learns of it
        // only when it reloads.
        http("GET", SP + "pay-scan-pay-qr/" + second, buyer.getAccess_token(), null);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        waitFor(() -> count(list) == 1);
        assertEquals(first, text(row(list, 0), R.id.code));
    }
}
