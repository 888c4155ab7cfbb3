/*
 * Shows the signed-in user's CodePay entries in a refreshable list. onCreate registers an observer
 * on the view model's codePayList, reads the session, builds the toolbar and list, then calls
 * loadItems, which starts the spinner and asks the view model for the list. The observer stops the
 * spinner and either refills the shared items list or shows an error snackbar. The toolbar refresh
 * item, a swipe and each resume all go through loadItems.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.CodePay;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityCodePayListVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.ui.adapters.AdapterCodePay;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class CodePayListActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = CodePayListActivity.class.getCanonicalName();

    AlertDialog progressDialog;
    View bgLayout;

    ImageButton viewSearchBarLeft;
    ImageButton viewSearchBarRight;
    EditText etSearch;
    Handler mHandlerSearchView;
    /**
     * Last text typed in the search field, read by the delayed keyboard check so it always sees
     * the newest input.
     */
    String mNewSearchQuery;

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; refreshList changes it in place.
     */
    List<CodePay> items = new ArrayList<>();
    AdapterCodePay mAdapter;

    BottomSheetDialog mBottomSheetDialog;
    BottomSheetBehavior mBehavior;
    View bottomSheet;

    /**
     * Session data, read before the init calls because the toolbar subtitle uses its name and the
     * adapter uses its currency code.
     */
    UserInfo userInfo;

    // Pour le côté reliure entre le model et la vue
    ActivityCodePayListVM vm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_pay_list);

        // Récupérer le view model
        vm = new ViewModelProvider(this).get(ActivityCodePayListVM.class);

        // Observer la liste des CodePay
        vm.codePayList.observe(this, apiDataWrapper -> {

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

        // Main-thread handler for the search debounce, created before initComponent adds the
        // watcher that posts to it.
        mHandlerSearchView = new Handler();

        // -> // Récupérer la session
        userInfo = vm.getUserInfo();

        // -> // Instancier les composants
        initToolbar();
        initComponent();

        // -> // Charger liste des CodePay
        loadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // -> // Actualiser la session
        userInfo = vm.getUserInfo();

        // Reloads on every return to the foreground; on first launch this comes right after the
        // load started in onCreate.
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
            toolbar.setTitle("CodePAY en cours...");
            toolbar.setSubtitle(userInfo.getName());

            toolbar.inflateMenu(R.menu.menu_refresh);
            // The refresh item triggers loadItems; returning false leaves the click unconsumed.
            toolbar.setOnMenuItemClickListener(menuItem -> {

                if (menuItem.getItemId() == R.id.action_refresh) {
                    loadItems();
                }

                return false;
            });
        }
    }

    private void initComponent() {

        bgLayout = findViewById(R.id.bgLayout);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same load as the menu item, and the observer ends the spinner.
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
                // Pending checks are removed first, so only the check 1000 ms after the last
                // keystroke runs. An empty or all-space query hides the keyboard, as does a query
                // of 16 or more characters, such as 18; a 4-character query leaves it open.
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
        // Built with the items list and the currency code read at creation.
        mAdapter = new AdapterCodePay(this, items, userInfo.getCurrency_code());
        recyclerView.setAdapter(mAdapter);

        bottomSheet = findViewById(R.id.bottomSheet);
        mBehavior = BottomSheetBehavior.from(bottomSheet);

    }

    // ======== UI ========= //
    private void showSwipeProgress(final boolean show) {
        // Hiding is immediate. Showing is posted to the layout's message queue and runs after the
        // current main-thread work, including when it is called from onCreate.
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
        } else {
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
        }
    }

    public void showLoading() {

        // Not cancelable, so the dialog stays until stopLoading dismisses it.
        progressDialog = ProgressDialog.show(this, "Chargement en cours...",
                "Veuillez patienter svp.", true, false);
    }

    public void stopLoading() {
        // Null until showLoading has run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {

        // The guards let this be called before initComponent or when the input service is
        // unavailable.
        if (etSearch != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        }
    }

    // ======== PROCESSUS ========= //
    private void refreshList(List<CodePay> list) {
        // Clears and refills the adapter's list in place, then rebinds all rows; an empty result
        // leaves no rows.
        items.clear();
        items.addAll(list);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * The result is not returned; it arrives through the codePayList observer, which also stops
     * the spinner started here.
     */
    private void loadItems() {

        // -> // Animer le chargement
        showSwipeProgress(true);

        vm.getCodePayList();
    }

}
