/*
 * Shows a list of account journal entries loaded through a view model, either for one chosen day
 * or the latest ones. onCreate registers the journalList observer before any request is made,
 * reads the timestamp extra, fetches the user info that the toolbar and adapter need, builds the
 * views and then loads. Each result replaces the contents of the shared items list that the
 * adapter displays, and tapping a row opens a bottom sheet with that entry's details. The toolbar
 * calendar action overwrites timestamp and reloads, so later swipe or resume reloads keep the
 * picked day.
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
import com.mivolin.zainmalonga.mivolin_app.data.pojos.PlacementAccountJournal;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.PlacementActivityAccountJournalListVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.ui.adapters.AdapterPlacementAccountJournal;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlacementAccountJournalListActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = PlacementAccountJournalListActivity.class.getCanonicalName();

    /**
     * Intent extra holding epoch milliseconds; when it is absent or 0, the latest entries are
     * loaded instead of a given day.
     */
    public static final String ARG_TIME_STAMP = "timestamp";

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    AlertDialog progressDialog;
    View bgLayout;

    ImageButton viewSearchBarLeft;
    ImageButton viewSearchBarRight;
    EditText etSearch;

    /**
     * The adapter is given this same list instance, so refreshList changes it in place rather than
     * assigning a new list.
     */
    List<PlacementAccountJournal> items = new ArrayList<>();
    AdapterPlacementAccountJournal mAdapter;
    Handler mHandlerSearchView;
    /**
     * Latest search text, read later by the delayed runnable rather than captured when the text
     * changes.
     */
    String mNewSearchQuery;

    View bottomSheet;
    BottomSheetBehavior mBehavior;
    BottomSheetDialog mBottomSheetDialog;
    PlacementAccountJournal selectedItem;

    UserInfo userInfo;
    /**
     * Values greater than 0 select loading by day; it is set from the intent and again by the date
     * picker.
     */
    long timestamp;

    PlacementActivityAccountJournalListVM vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placement_account_journal_list);

        // Init Observers
        vm = new ViewModelProvider(PlacementAccountJournalListActivity.this).get(PlacementActivityAccountJournalListVM.class);

        // The spinner is stopped on both success and error; on error the list keeps its previous
        // rows and only a snackbar with the exception message is shown.
        vm.journalList.observe(PlacementAccountJournalListActivity.this, wrapper -> {
            showSwipeProgress(false);
            if(!wrapper.hasException()) {
                refreshList(wrapper.getApiData());
            } else {
                SnackBarToastHelper.snackBarIconError(PlacementAccountJournalListActivity.this, bgLayout, wrapper.getApiException().getMessage());
            }
        });

        mHandlerSearchView = new Handler();

        // get intent extras if any
        timestamp = getIntent().getLongExtra(ARG_TIME_STAMP, 0);

        // Must be set before initToolbar and initComponent, which read the user's name and
        // currency code from it.
        userInfo = vm.getUserInfo();

        // Init Components
        initToolbar();
        initComponent();

        loadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the field is refreshed here; the toolbar subtitle and the adapter's currency code
        // keep the values set in onCreate.
        userInfo = vm.getUserInfo();

        // onResume also runs right after onCreate on a first start, so at launch loadItems is
        // called twice.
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

    private void initToolbar() {
        Tools.setSystemBarColor(this, R.color.colorPrimaryDark);
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setElevation(7.0f);

            toolbar.setTitle("Mouvements récents");
            toolbar.setSubtitle(userInfo.getName());

            toolbar.inflateMenu(R.menu.menu_calendar);

            toolbar.setOnMenuItemClickListener(item -> {
                if(item.getItemId() == R.id.action_date) {
                    showDatePickerDialog();
                }

                // Returning false reports the menu click as not consumed.
                return false;
            });
        }
    }

    private void initComponent() {
        bgLayout = findViewById(R.id.bgLayout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A swipe reloads using whatever timestamp is current, including one picked in the
        // calendar.
        swipeRefreshLayout.setOnRefreshListener(this::loadItems);

        viewSearchBarLeft = findViewById(R.id.viewSearchBarLeft);
        viewSearchBarRight = findViewById(R.id.viewSearchBarRight);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mNewSearchQuery = editable.toString();

                // Debounce: any pending runnable is dropped, so only the last edit within 1000 ms
                // acts. For example, typing 16 or more characters quickly hides the keyboard one
                // second after the last key, 5 characters leave it open, and clearing the field
                // also hides it.
                mHandlerSearchView.removeCallbacksAndMessages(null);
                mHandlerSearchView.postDelayed(() -> {
                    if (mNewSearchQuery.trim().isEmpty()) {
                        hideKeyboard();
                    } else if (mNewSearchQuery.length() >= 16) {
                        // Code executed after the time-out
                        hideKeyboard();
                    }
                }, 1000 /*Delay*/);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // init mAdapter
        mAdapter = new AdapterPlacementAccountJournal(this, items, userInfo.getCurrency_code());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(item -> {
            selectedItem = item;

            showBottomSheetDialog(item);
        });

        // bottomSheet
        bottomSheet = findViewById(R.id.bottomSheet);
        mBehavior = BottomSheetBehavior.from(bottomSheet);
    }

    private void showBottomSheetDialog(PlacementAccountJournal item) {
        // Collapses the inline sheet so it does not stay expanded behind the dialog.
        if(mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        View view = getLayoutInflater().inflate(R.layout.menu_adapter_placement_account_journal, null);

        TextView name = view.findViewById(R.id.name);
        TextView date = view.findViewById(R.id.date);
        TextView narration = view.findViewById(R.id.narration);
        ImageButton bt_close = view.findViewById(R.id.bt_close);

        name.setText(item.getType_name());
        date.setText(item.getDate());
        narration.setText(item.getNarration());

        // The lambda reads the field when clicked, which by then points at the dialog built just
        // below.
        bt_close.setOnClickListener(v -> mBottomSheetDialog.dismiss());

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the reference so a dismissed dialog is not kept by the activity.
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Stopping is applied immediately; starting is posted to the view's message queue, so a call
     * from onCreate runs after the current setup work has finished.
     */
    private void showSwipeProgress(boolean progress) {
        if(!progress) {
            swipeRefreshLayout.setRefreshing(progress);
            return;
        }

        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(progress));
    }

    public void showLoading() {
        // Indeterminate and not cancelable by the user, so it stays until stopLoading; only the
        // last dialog shown is kept.
        progressDialog = ProgressDialog.show(this, "Chargement en cours...", "Veuillez patienter svp.", true, false);
    }

    public void stopLoading() {
        // Guards against a call made before showLoading has created a dialog.
        if(progressDialog != null) progressDialog.dismiss();
    }

    private void hideKeyboard() {
        if (etSearch != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Clears before adding so the rows match exactly the latest result; the list passed in must
     * not be null.
     */
    private void refreshList(List<PlacementAccountJournal> list) {
        items.clear();
        items.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private void loadItems() {
        showSwipeProgress(true);

        // A day is requested only when timestamp is positive; the result arrives through the
        // journalList observer.
        if(timestamp > 0) vm.getAccountJournalListOnDate(timestamp);
        else vm.getAccountJournalListLatest();
    }

    private void showDatePickerDialog() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
            (view, year, monthOfYear, dayOfMonth) -> {
                // Starts from the current instant, so the picked date keeps the present time of
                // day, e.g. picking 3 March at 14:05 gives the milliseconds for 3 March 14:05 in
                // local time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is set as is.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                timestamp = calendar.getTimeInMillis();

                loadItems();
            },
            now.get(Calendar.YEAR), // Initial year selection
            now.get(Calendar.MONTH), // Initial month selection
            now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );

        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Limits the picker to today or earlier.
        dpd.setMaxDate(now);

        dpd.show(getFragmentManager(), "showDatePickerDialog");
    }
}
