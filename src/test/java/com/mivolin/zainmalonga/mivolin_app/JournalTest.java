/*
 * Drives the account and placement journal screens under Robolectric. Each test seeds transactions
 * over HTTP with a signed-in token, builds the screen either directly or from the intent a
 * dashboard tile starts, and waits for the RecyclerView to fill. It then checks row text, the
 * credit and debit marks, the details dialog and the date filter. The private helpers search a
 * view tree for text, turn a row's date into a Calendar, drive the toolbar date picker, and check
 * that a row shows exactly one mark. Rows are read by position, so the tests expect the entry made
 * last to be listed first.
 */
package com.mivolin.zainmalonga.mivolin_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.zainmalonga.mivolin_app.ui.activities.AccountJournalListActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.DashboardActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.PlacementAccountJournalListActivity;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.PlacementDashboardActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The account and placement journals. */
public class JournalTest extends SignedInTestBase {

    @Test
    public void balanceTileOpensTheJournalWithCreditAndDebitMarksAndDetails() throws Exception {
        // The amount given to signIn shows up below as the 10,000 credit row. The token authorises
        // the direct send, so the journal also has a debit to list.
        String token = signIn("Awa Journal", 10000).getAccess_token();
        http("POST", SP + "send-to-phone", token, "phone=066000001&amount=1000");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.viewBalance).performClick();
        // Under Robolectric a tile click only records the started intent. The journal is built
        // from that intent so it gets whatever the dashboard put in it.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        AccountJournalListActivity journal = Robolectric.buildActivity(AccountJournalListActivity.class, next).setup().get();
        RecyclerView list = journal.findViewById(R.id.recyclerView);
        // Loading is asynchronous, so the test polls until both the credit and the send are listed
        // before it reads any row.
        waitFor(() -> count(list) == 2);

        // Index 0 holds the send that was made after sign-in, so the list runs newest first.
        View debit = row(list, 0);
        assertEquals("Envoi vers mobile", text(debit, R.id.type));
        // A 1,000 send is recorded as a 1,010 debit, 10 more than the amount sent. Amounts use a
        // comma as the thousands separator.
        assertEquals("1,010", text(debit, R.id.amount));
        assertEquals("XAF", text(debit, R.id.tvCurrency));
        assertMark(debit, false);
        View credit = row(list, 1);
        assertEquals("10,000", text(credit, R.id.amount));
        assertMark(credit, true);

        // Clicking the row's parent layout opens a details dialog, and ShadowDialog returns the
        // most recently shown one.
        debit.findViewById(R.id.lyt_parent).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Envoi vers mobile", text(sheet.getWindow().getDecorView(), R.id.name));
        // The dialog must repeat the row's exact date string, and its narration must name the
        // phone the money went to.
        assertEquals(text(debit, R.id.tvDate), text(sheet.getWindow().getDecorView(), R.id.date));
        assertTrue(text(sheet.getWindow().getDecorView(), R.id.narration).contains("066000001"));
    }

    @Test
    public void theDatePickerListsOnlyThePickedDay() throws Exception {
        // The only entry is the 500 credit, listed as a mobile top-up, as the last assertion
        // checks.
        signIn("Bola Journal", 500);
        AccountJournalListActivity journal = Robolectric.buildActivity(AccountJournalListActivity.class).setup().get();
        RecyclerView list = journal.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 1);
        // The filter day is taken from the row itself, so the test follows whatever day the server
        // stamped.
        Calendar day = dayOf(text(row(list, 0), R.id.tvDate));

        // The day before holds no entries, so an empty list proves the filter is actually applied.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(journal, day);
        waitFor(() -> count(list) == 0);
        // Adding one day restores the original date, which must bring the single entry back.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(journal, day);
        waitFor(() -> count(list) == 1);
        assertEquals("Recharge mobile", text(row(list, 0), R.id.type));
    }

    @Test
    public void placementsScreenOpensThePlacementJournal() throws Exception {
        String token = signIn("Chloe Journal", 3000).getAccess_token();
        // Makes a 3,000 placement and reads its numeric id from the JSON reply. Cancelling it then
        // gives the placement journal one credit and one debit.
        String id = String.valueOf(((Number) json(http("GET", SP + "make-new-user-placement/3000", token, null)).get("id")).longValue());
        http("GET", SP + "cancel-user-placement/" + id, token, null);

        PlacementDashboardActivity placements = Robolectric.buildActivity(PlacementDashboardActivity.class).setup().get();
        // The latest-dividends tile is the way into the placement journal.
        placements.findViewById(R.id.viewDividendsLatest).performClick();
        Intent next = shadowOf(placements).getNextStartedActivity();
        PlacementAccountJournalListActivity journal = Robolectric.buildActivity(PlacementAccountJournalListActivity.class, next).setup().get();
        RecyclerView list = journal.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);

        // The cancellation came last, so it is row 0 and is marked as a debit. The placement is
        // the 3,000 credit.
        View cancel = row(list, 0);
        assertEquals("Annulation placement", text(cancel, R.id.type));
        assertMark(cancel, false);
        View placement = row(list, 1);
        assertEquals("3,000", text(placement, R.id.amount));
        assertMark(placement, true);

        placement.findViewById(R.id.lyt_parent).performClick();
        // The narration carries the placement's code, which starts with PL as on the placement
        // list.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.narration).startsWith("Nouveau placement PL"));

        // Both entries carry the same day, so picking it must bring back both rows and not just
        // one.
        Calendar day = dayOf(text(placement, R.id.tvDate));
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(journal, day);
        waitFor(() -> count(list) == 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(journal, day);
        waitFor(() -> count(list) == 2);
    }

    @Test
    public void anEndedSessionGetsTheServersMessage() throws Exception {
        String token = signIn("Jojo Journal", 0).getAccess_token();
        // Logging out on the server invalidates the token the app still holds.
        http("GET", "auth/logout", token, null);
        AccountJournalListActivity journal = Robolectric.buildActivity(AccountJournalListActivity.class).setup().get();
        View screen = journal.findViewById(R.id.bgLayout);
        // The message can sit in any TextView under the background layout, so shows walks the
        // whole tree.
        waitFor(() -> shows(screen, "Session invalide ou expirée, veuillez vous reconnecter!"));
    }

    /**
     * Depth-first search that returns true at the first TextView whose whole text equals message.
     * A view that is not a ViewGroup fails the loop condition at once, so leaves end the
     * recursion.
     */
    private static boolean shows(View view, String message) {
        if (view instanceof TextView && message.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), message)) {
                return true;
            }
        }
        return false;
    }

    private static Calendar dayOf(String date) throws Exception {
        Calendar day = Calendar.getInstance();
        // The single d parses both one- and two-digit days. Text that does not fit throws
        // ParseException and fails the test. The date is read in the default time zone.
        day.setTime(new SimpleDateFormat("yyyy-MM-d HH:mm:ss").parse(date));
        return day;
    }

    /** Opens the toolbar's date picker and sets the day on it as its OK button would. */
    private static void pick(Activity activity, Calendar day) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the date menu item's handler as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_date, 0);
        // The picker is shown through a fragment transaction. Running pending transactions makes
        // it findable by its tag straight away.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("showDatePickerDialog");
        // Calendar.MONTH is zero-based, like the month the picker passes to its listener.
        picker.getOnDateSetListener().onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        // Completes the dismiss so the next pick finds a newly shown picker rather than this one.
        activity.getFragmentManager().executePendingTransactions();
    }

    /** The row shows the credit mark alone, or the debit mark alone. */
    private static void assertMark(View row, boolean credit) {
        // Both views are checked, so a row showing both marks or neither fails.
        assertEquals(credit ? View.VISIBLE : View.GONE, row.findViewById(R.id.isCredit).getVisibility());
        assertEquals(credit ? View.GONE : View.VISIBLE, row.findViewById(R.id.isDebit).getVisibility());
    }
}
