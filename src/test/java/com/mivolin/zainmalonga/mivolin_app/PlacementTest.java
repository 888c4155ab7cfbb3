/*
 * Drives the placement dashboard under Robolectric. Each test signs in with a starting wallet, may
 * create placements through the server API, builds the screen and acts through its amount and
 * confirmation dialogs. It then checks the list, the totals and the wallet balance. submit opens
 * an amount dialog from a given tile, types an amount and presses submit; message reads the text
 * of the latest dialog. balance reads the server's dashboard, so it shows what the server booked
 * and not only what the screen displays.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.PlacementDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Placements, from the dashboard's invest tile. */
public class PlacementTest extends SignedInTestBase {

    @Test
    public void investTileMakesANewPlacement() throws Exception {
        String token = signIn("Dede Placement", 10000).getAccess_token();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The invest tile only starts an intent, and the placement screen is built from that
        // intent.
        dashboard.findViewById(R.id.viewInvest).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        PlacementDashboardActivity screen = Robolectric.buildActivity(PlacementDashboardActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // With no placements the empty view shows. Waiting for it ensures the first load has
        // finished before a placement is submitted.
        waitFor(() -> screen.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE);

        Dialog dialog = submit(screen, R.id.viewNewPlacement, "4000");
        waitFor(() -> count(list) == 1);
        // A successful placement closes its amount dialog.
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_list).getVisibility());
        assertEquals("4,000", text(screen.getWindow().getDecorView(), R.id.tvTotalPlacements));
        assertEquals("XAF", text(screen.getWindow().getDecorView(), R.id.tvCurrency1));
        View placement = row(list, 0);
        assertTrue(text(placement, R.id.code).startsWith("PL"));
        assertEquals("4,000", text(placement, R.id.amount));
        // 4,000 earns 4 a day, one thousandth of the amount. The "-30 Jours" suffix and the
        // cannot-withdraw mark show the term is still running.
        assertEquals("4", text(placement, R.id.daily));
        assertEquals("XAF/Jour (-30 Jours)", text(placement, R.id.tvCurrency2));
        assertEquals(View.VISIBLE, placement.findViewById(R.id.cannotWithdraw).getVisibility());
        assertEquals(View.GONE, placement.findViewById(R.id.canWithdraw).getVisibility());
        // 10,000 - 4,000 = 6,000 stays in the wallet.
        assertEquals(6000.0, balance(token), 0.001);
    }

    @Test
    public void amountsAreCheckedBeforeSendingAndRefusalsAreShown() throws Exception {
        String token = signIn("Eli Placement", 100).getAccess_token();
        PlacementDashboardActivity screen = Robolectric.buildActivity(PlacementDashboardActivity.class).setup().get();
        // Empty, zero, negative and non-numeric amounts are each refused inside the dialog with
        // the same field error.
        for (String bad : new String[] {"", "0", "-5", "abc"}) {
            Dialog dialog = submit(screen, R.id.viewNewPlacement, bad);
            assertEquals("Saisie invalide!", ((TextInputLayout) dialog.findViewById(R.id.tilAmount)).getError());
            // Each refused dialog is dismissed so that the next submit picks up its own new
            // dialog.
            dialog.dismiss();
        }
        Dialog withdraw = submit(screen, R.id.viewWithdrawDividends, "0");
        assertEquals("Saisie invalide!", ((TextInputLayout) withdraw.findViewById(R.id.tilAmount)).getError());
        withdraw.dismiss();
        // The balance is still 100, so none of the refused amounts reached the server.
        assertEquals(100.0, balance(token), 0.001);

        // 500 is a valid amount but exceeds the 100 balance. The server's refusal appears as an
        // AlertDialog while the amount dialog stays open.
        Dialog placement = submit(screen, R.id.viewNewPlacement, "500");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Solde insuffisant pour ce placement!", message());
        assertTrue(placement.isShowing());

        // No placement exists, so even 1 of dividends is refused.
        submit(screen, R.id.viewWithdrawDividends, "1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Solde de dividendes insuffisant!", message());
    }

    @Test
    public void dividendsAccrueAndAreWithdrawnWhenTheTermEnds() throws Exception {
        String token = signIn("Fifi Placement", 10000).getAccess_token();
        // Placing all 10,000 empties the wallet, so the later balance of 120 is exactly the
        // withdrawn dividends.
        http("GET", SP + "make-new-user-placement/10000", token, null);
        // Moves the server's clock 30 days to end the term. At 10 a day on 10,000, this gives the
        // 300 of dividends waited for below.
        server.advanceDays(30);
        PlacementDashboardActivity screen = Robolectric.buildActivity(PlacementDashboardActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        View root = screen.getWindow().getDecorView();
        // The list and the dividend total can arrive separately, so the test waits for both.
        waitFor(() -> count(list) == 1 && text(root, R.id.tvTotalDividends).equals("300"));
        View placement = row(list, 0);
        // Once the term has ended, the countdown suffix is gone and the can-withdraw mark shows.
        assertEquals("XAF/Jour", text(placement, R.id.tvCurrency2));
        assertEquals(View.VISIBLE, placement.findViewById(R.id.canWithdraw).getVisibility());
        assertEquals(View.GONE, placement.findViewById(R.id.cannotWithdraw).getVisibility());

        Dialog dialog = submit(screen, R.id.viewWithdrawDividends, "120");
        // 300 - 120 = 180 remain.
        waitFor(() -> text(root, R.id.tvTotalDividends).equals("180"));
        assertFalse(dialog.isShowing());
        assertEquals(120.0, balance(token), 0.001);
    }

    @Test
    public void cancellingAPlacementTakesTwoConfirmations() throws Exception {
        String token = signIn("Gigi Placement", 3000).getAccess_token();
        // Placing the whole 3,000 leaves the wallet at 0 until the cancellation goes through.
        http("GET", SP + "make-new-user-placement/3000", token, null);
        PlacementDashboardActivity screen = Robolectric.buildActivity(PlacementDashboardActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> count(list) == 1);

        row(list, 0).findViewById(R.id.lyt_parent).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // The first confirmation names the placement by the same code the row shows.
        assertEquals(text(row(list, 0), R.id.code), text(first.getWindow().getDecorView(), R.id.Ref));
        assertTrue(text(first.getWindow().getDecorView(), R.id.message).startsWith("Êtes-vous sûr"));
        // Declining closes the dialog and leaves the placement in place, so it can be clicked
        // again.
        first.findViewById(R.id.cancel).performClick();
        assertFalse(first.isShowing());

        row(list, 0).findViewById(R.id.lyt_parent).performClick();
        // Accepting once opens a second confirmation instead of cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("Veuillez accepter une deuxième fois pour confirmer l'annulation.",
                text(second.getWindow().getDecorView(), R.id.message));
        // The balance is still 0, so one confirmation sends nothing to the server.
        assertEquals(0.0, balance(token), 0.001);

        second.findViewById(R.id.confirm).performClick();
        waitFor(() -> count(list) == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_list).getVisibility());
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.tvTotalPlacements));
        // The full 3,000 comes back to the wallet.
        assertEquals(3000.0, balance(token), 0.001);
    }

    /** Opens the amount dialog from this view, types the amount and presses its submit button. */
    private static Dialog submit(PlacementDashboardActivity screen, int opener, String amount) {
        screen.findViewById(opener).performClick();
        // The latest dialog is the one this click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        dialog.findViewById(R.id.bt_submit).performClick();
        return dialog;
    }

    private static String message() {
        // android.R.id.message holds an AlertDialog's message text.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The signed-in user's wallet balance, as the server's dashboard gives it. */
    private static double balance(String token) throws Exception {
        return ((Number) json(http("GET", SP + "dashboard", token, null)).get("balance")).doubleValue();
    }
}
