/*
 * Shows a refreshable list of account journal entries for the signed-in user, either the latest
 * ones or those for one chosen day. onCreate registers an observer on the view model's
 * journalList, reads the session, builds the toolbar and list, then calls loadItems. loadItems
 * only starts the spinner and sends a request to the view model; the observer later stops the
 * spinner and either refills the shared items list or shows an error snackbar. The timestamp field
 * decides which request is made: it comes from the launching intent and is replaced when a day is
 * picked in the toolbar's date dialog. Tapping an entry opens a bottom sheet with its type name,
 * date and narration.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.AccountJournal;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityAccountJournalListVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.ui.adapters.AdapterAccountJournal;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountJournalListActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = AccountJournalListActivity.class.getCanonicalName();
    /**
     * Intent extra holding a time in milliseconds; when it is absent it reads as 0, which makes
     * loadItems ask for the latest entries.
     */
    public static final String ARG_TIME_STAMP = "timestamp";

    AlertDialog progressDialog;
    View bgLayout;

    ImageButton viewSearchBarLeft;
    ImageButton viewSearchBarRight;
    EditText etSearch;
    Handler mHandlerSearchView;
    /**
     * Last text typed in the search field; the delayed keyboard check reads this field, so it
     * always sees the most recent input.
     */
    String mNewSearchQuery;

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    /**
     * Backing list given to the adapter at construction; refreshList clears and refills this same
     * object.
     */
    List<AccountJournal> items = new ArrayList<>();
    AdapterAccountJournal mAdapter;

    BottomSheetDialog mBottomSheetDialog;
    BottomSheetBehavior mBehavior;
    View bottomSheet;

    /**
     * Selected day in milliseconds, or 0 or less for the latest entries; loadItems reads it on
     * every load, so a swipe, a resume and a date pick all reuse the last chosen day.
     */
    long timestamp;

    /**
     * Entry last tapped in the list, set just before its bottom sheet is shown.
     */
    AccountJournal selectedItem;

    UserInfo userInfo;

    // Pour le côté reliure entre le model et la vue
    ActivityAccountJournalListVM vm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_journal_list);

        // Récupérer le view model
        vm = new ViewModelProvider(this).get(ActivityAccountJournalListVM.class);

        // Observer la liste des mouvements
        vm.journalList.observe(this, apiDataWrapper -> {

            // -> // Arrêter le chargement
            showSwipeProgress(false);

            // -> // Vérifier si la requête était correcte
            if (!apiDataWrapper.hasException()) {

                // -> // Actualiser la liste
                refreshList(apiDataWrapper.getApiData());

            } else {

                // -> // Une erreur  s'est produite
                SnackBarToastHelper.snackBarIconError(this, bgLayout, apiDataWrapper.getApiException().getMessage());
            }
        });

        // Main-thread handler used to debounce the search field; it is created before
        // initComponent attaches the watcher that posts to it.
        mHandlerSearchView = new Handler();

        timestamp = getIntent().getLongExtra(ARG_TIME_STAMP, 0);

        // -> // Récupérer la session
        userInfo = vm.getUserInfo();

        // -> // Instancier les composants
        initToolbar();
        // Both init calls dereference userInfo: the toolbar subtitle uses its name and the adapter
        // uses its currency code. That is why the session is read first.
        initComponent();

        // -> // Charger liste mouvements des compts
        loadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // -> // Actualiser la session
        userInfo = vm.getUserInfo();

        // Each return to the foreground reloads with the current timestamp; on first launch this
        // follows the load already started in onCreate.
        loadItems();
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
    }

    // ======== INIT ========= //
    private void initToolbar() {

        Tools.setSystemBarColor(this, R.color.colorPrimaryDark);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setElevation(7);
            toolbar.setTitle("Mouvements récents");
            toolbar.setSubtitle(userInfo.getName());

            toolbar.inflateMenu(R.menu.menu_calendar);
            // The calendar item opens the date picker; the listener returns false for every item,
            // so the click is not reported as consumed.
            toolbar.setOnMenuItemClickListener(menuItem -> {

                if (menuItem.getItemId() == R.id.action_date) {
                    showDatePickerDialog();
                }

                return false;
            });
        }
    }

    private void initComponent() {

        bgLayout = findViewById(R.id.bgLayout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh repeats loadItems with the current timestamp; the spinner it shows is
        // cleared by the journalList observer.
        swipeRefreshLayout.setOnRefreshListener(this::loadItems);

        viewSearchBarLeft = findViewById(R.id.viewSearchBarLeft);
        viewSearchBarRight = findViewById(R.id.viewSearchBarRight);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // -> // Récupérer la nouvelle chaine saisie
                mNewSearchQuery = s.toString();

                // -> // Attendre 1s après le changement pour fermer le clavier
                mHandlerSearchView.removeCallbacksAndMessages(null);
                // Clearing pending callbacks before posting restarts the one-second wait on every
                // keystroke, so only the check after the last change runs. Example: with 20
                // characters typed the keyboard hides 1000 ms after the last key, with 5 it stays
                // open, and an empty or all-space field also hides it.
                mHandlerSearchView.postDelayed(() -> {

                    if (mNewSearchQuery.trim().isEmpty()) {
                        hideKeyboard();
                    } else if (mNewSearchQuery.length() >= 16) {
                        hideKeyboard();
                    }

                }, 1000);

            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter receives the items list and the session's currency code, both taken at
        // creation.
        mAdapter = new AdapterAccountJournal(this, items, userInfo.getCurrency_code());
        recyclerView.setAdapter(mAdapter);

        // A tapped entry is remembered in selectedItem and shown in a modal bottom sheet.
        mAdapter.setOnItemClickListener(item -> {

            selectedItem = item;

            showBottomSheetDialog(selectedItem);
        });

        bottomSheet = findViewById(R.id.bottomSheet);
        // Behavior of the sheet embedded in the layout; showBottomSheetDialog collapses it before
        // opening the separate modal sheet.
        mBehavior = BottomSheetBehavior.from(bottomSheet);

    }

    // ======== UI ========= //
    private void showBottomSheetDialog(AccountJournal item) {
        // Collapses the layout's own sheet if it is expanded, then builds a new modal sheet from a
        // freshly inflated view for the given entry.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.menu_adapter_account_journal, null);

        TextView tvName = view.findViewById(R.id.name);
        TextView tvDate = view.findViewById(R.id.date);
        TextView tvNarration = view.findViewById(R.id.narration);
        ImageButton btClose = view.findViewById(R.id.bt_close);

        tvName.setText(item.getType_name());
        tvDate.setText(item.getDate());
        tvNarration.setText(item.getNarration());

        // The close button dismisses through the field, which holds the dialog created just below
        // by the time the button can be tapped.
        btClose.setOnClickListener(v -> mBottomSheetDialog.dismiss());

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // Sets a translucent status flag on the dialog window; the next line clears the background
        // of the sheet's container, so only the inflated layout draws one.
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the field once the sheet closes, so it only refers to a sheet that is
                // open.
                mBottomSheetDialog = null;
            }
        });

    }

    /**
     * Hiding applies at once. Showing is posted to the view's message queue, so it runs after the
     * current main-thread work, such as onCreate before the first layout.
     */
    private void showSwipeProgress(final boolean show) {
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
        } else {
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
        }
    }

    public void showLoading() {

        // Indeterminate and not cancelable, so the dialog stays until stopLoading dismisses it.
        progressDialog = ProgressDialog.show(this, "Chargement en cours...",
                "Veuillez patienter svp.", true, false);
    }

    public void stopLoading() {
        // Null until showLoading has run once.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {

        // The guards let this run before the views exist or when the input service is unavailable.
        if (etSearch != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        }
    }

    // ======== PROCESSUS ========= //
    private void refreshList(List<AccountJournal> list) {
        // Replaces the contents in place, then asks the adapter to rebind every row; an empty list
        // leaves the screen with no rows.
        items.clear();
        items.addAll(list);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the spinner and picks the request by timestamp. A positive value, from the intent or
     * the date picker, loads that day; 0 or a negative value loads the latest entries. Results
     * arrive through the journalList observer, not as a return value.
     */
    private void loadItems() {

        // -> // Animer le chargement
        showSwipeProgress(true);

        // -> // Vérifier la date
        if (timestamp > 0) {
            vm.getAccountJournalListOnDate(timestamp);

        } else {
            vm.getAccountJournalListLatest();
        }

    }

    /**
     * Opens a date picker that starts on today and allows no later day.
     */
    private void showDatePickerDialog() {

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, month, day) -> {

            // Only year, month and day are replaced, so the time of day stays at the current clock
            // time; the picker's month is passed as given to Calendar.MONTH.
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            // -> // Modifier la date
            timestamp = myCalendar.getTimeInMillis();
            // The new day becomes the filter for this load and every later one.
            loadItems();

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Today, taken from the same Calendar used for the initial selection, is the latest day
        // that can be picked.
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.show(getFragmentManager(), "showDatePickerDialog");

    }
}
