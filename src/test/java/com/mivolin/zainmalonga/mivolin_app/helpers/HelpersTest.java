/*
 * Exercises the helpers: the code formatting and Base64 image decoding of StringFormatUtil, the
 * shift-mode helper on a real BottomNavigationView, the rows and tap listener of AdapterItemId,
 * and the custom toast and snackbar views of SnackBarToastHelper. Views are checked on the
 * activity each test instance builds, except snackbars, which each get a fresh screen. freshScreen
 * stores the new container in the shared anchor field, which checkSnackbar then searches, so it
 * must run before every snackbar call and check.
 */
package com.mivolin.zainmalonga.mivolin_app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.mivolin.zainmalonga.mivolin_app.AppTestBase;
import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ItemId;
import com.mivolin.zainmalonga.mivolin_app.data.utils.StringFormatUtil;
import com.mivolin.zainmalonga.mivolin_app.ui.adapters.AdapterItemId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpersTest extends AppTestBase {

    /**
     * JUnit builds a new instance per test method, so each test gets its own resumed activity to
     * host views and resolve colours.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void codesAreGroupedForDisplayAndWhitespaceIsRemoved() {
        // A space goes before every group, the first one included, and the last group keeps what
        // is left: "ABCDEFG" in threes gives " ABC", " DEF", " G".
        assertEquals(" ABC DEF G", StringFormatUtil.formatCodeForDisplay("ABCDEFG", 3));
        assertEquals(" 1234 5678 9012", StringFormatUtil.formatCodeForDisplay("123456789012", 4));
        // Empty input gives empty output, with no leading space.
        assertEquals("", StringFormatUtil.formatCodeForDisplay("", 4));
        // Tabs and newlines are removed as well as spaces.
        assertEquals("123456789012", StringFormatUtil.removeWhitespacesFromString(" 1234 5678\t9012\n"));
    }

    @Test
    public void aBase64ImageIsDecodedAndBadInputGivesNull() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 12 x 7 PNG, so the decoded size proves the bytes went through a bitmap decoder.
        Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Flag 0 is Base64.DEFAULT, which may break long output into lines, so the decoder must
        // accept line breaks.
        Bitmap image = StringFormatUtil.getBitmapFromBase64EncodedImage(Base64.encodeToString(png.toByteArray(), 0));
        assertEquals(12, image.getWidth());
        assertEquals(7, image.getHeight());

        assertNull(StringFormatUtil.getBitmapFromBase64EncodedImage("abcde")); // five characters: no Base64
    }

    @Test
    public void disablingShiftModeLeavesARealBottomNavigationViewWorking() {
        BottomNavigationView nav = new BottomNavigationView(activity);
        List<String> titles = Arrays.asList("Accueil", "Payer", "Journal", "Réglages");
        for (int i = 0; i < titles.size(); i++) {
            nav.getMenu().add(0, i + 1, i, titles.get(i));
        }
        activity.setContentView(nav);
        // The bottom navigation view's first child is its menu view, which holds one item view per
        // menu entry.
        BottomNavigationMenuView menu = (BottomNavigationMenuView) nav.getChildAt(0);
        // The second item's top padding is taken before the helper runs, so the check below shows
        // the helper left the layout alone.
        int padding = menu.getChildAt(1).getPaddingTop();

        // Material's menu view has no "mShiftingMode" field: logged, nothing changed.
        BottomNavigationViewHelper.disableShiftMode(nav);
        assertEquals(4, menu.getChildCount());
        assertEquals(padding, menu.getChildAt(1).getPaddingTop());
        // With no selection made, the first added item, id 1, is the selected one.
        assertEquals(1, nav.getSelectedItemId());
    }

    @Test
    public void itemIdRowsShowTheirIdAndReportTaps() {
        List<ItemId> tapped = new ArrayList<>();
        // Two rows: position 0 holds id 5 and position 1 holds id 12.
        AdapterItemId adapter = new AdapterItemId(activity, Arrays.asList(itemId(5), itemId(12)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring with zero specs (UNSPECIFIED) and then laying out at 480 x 800 makes the list
        // bind its view holders, so findViewHolderForAdapterPosition has a holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        AdapterItemId.ViewHolder row = (AdapterItemId.ViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("12", row.name.getText().toString());
        row.lyt_parent.performClick(); // no listener yet: nothing happens
        adapter.setOnItemClickListener(tapped::add);
        // Only this tap is recorded, since the listener was set after the first one.
        row.lyt_parent.performClick();
        assertEquals(1, tapped.size());
        // The listener receives the ItemId bound at that position, not just its index.
        assertEquals(12, tapped.get(0).getId());
    }

    @Test
    public void toastsShowTheirMessageIconAndColour() {
        SnackBarToastHelper.toastIconError(activity, "Échec");
        checkToast("Échec", R.drawable.ic_close, R.color.red_600);
        SnackBarToastHelper.toastIconSuccess(activity, "Réussi");
        checkToast("Réussi", R.drawable.ic_done, R.color.green_500);
        SnackBarToastHelper.toastIconInfo(activity, "Info");
        checkToast("Info", R.drawable.ic_error_outline, R.color.blue_500);
    }

    @Test
    public void snackbarsShowTheirMessageIconAndColour() {
        // Java evaluates arguments from left to right, so freshScreen() has replaced anchor before
        // anchor is read as the second argument.
        SnackBarToastHelper.snackBarIconError(freshScreen(), anchor, "Échec");
        checkSnackbar("Échec", R.drawable.ic_close, R.color.red_600);
        SnackBarToastHelper.snackBarIconSuccess(freshScreen(), anchor, "Réussi");
        checkSnackbar("Réussi", R.drawable.ic_done, R.color.green_500);
        SnackBarToastHelper.snackBarIconInfo(freshScreen(), anchor, "Info");
        checkSnackbar("Info", R.drawable.ic_error_outline, R.color.blue_500);
    }

    /**
     * The container of the latest fresh screen; it is set by freshScreen and read by
     * checkSnackbar.
     */
    private FrameLayout anchor;

    private Activity freshScreen() {
        // Each snackbar gets its own activity, so the parent_view found from the root belongs to
        // this snackbar and not to an earlier one.
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        anchor = new FrameLayout(screen);
        screen.setContentView(anchor);
        return screen;
    }

    private void checkToast(String message, int icon, int colour) {
        View view = ShadowToast.getLatestToast().getView();
        checkIconText(view, message, icon);
        assertEquals(activity.getColor(colour),
                ((CardView) view.findViewById(R.id.parent_view)).getCardBackgroundColor().getDefaultColor());
    }

    private void checkSnackbar(String message, int icon, int colour) {
        // The snackbar's view is attached some time after the call, so this waits until
        // parent_view appears under the root.
        waitFor(() -> anchor.getRootView().findViewById(R.id.parent_view) != null);
        View parent = anchor.getRootView().findViewById(R.id.parent_view);
        // The helper's custom layout must sit directly inside Snackbar's own SnackbarLayout.
        assertSame(Snackbar.SnackbarLayout.class, ((ViewGroup) parent.getParent()).getClass());
        checkIconText(parent, message, icon);
        // A snackbar's colour is read from a ColorDrawable background, while a toast's colour is
        // the CardView's card background.
        assertEquals(activity.getColor(colour), ((ColorDrawable) parent.getBackground()).getColor());
    }

    private static void checkIconText(View view, String message, int icon) {
        assertEquals(message, ((TextView) view.findViewById(R.id.message)).getText().toString());
        // Robolectric records the resource id a drawable was loaded from, which identifies the
        // icon.
        assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    private static ItemId itemId(int id) {
        ItemId item = new ItemId();
        item.setId(id);
        return item;
    }
}
