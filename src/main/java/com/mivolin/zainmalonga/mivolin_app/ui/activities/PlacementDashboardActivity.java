/*
 * Shows the user's placement and dividend balances, the currency and a list of placements, and
 * lets the user open the journal, make a placement, withdraw dividends or cancel a placement. Each
 * user action goes to the view model, and the result comes back through one of four LiveData
 * observers registered in onCreate. A successful placement, withdrawal or cancellation triggers a
 * full dashboard reload. Errors from the dashboard load show as a snackbar, and errors from the
 * other actions show as a failure dialog. The amount dialogs and the loading dialog are held in
 * fields so that the observers can close them when a result arrives.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserInfo;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserPlacement;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.PlacementDashboardPageDataResponse;
import com.mivolin.zainmalonga.mivolin_app.data.view_models.ActivityPlacementDashboardVM;
import com.mivolin.zainmalonga.mivolin_app.helpers.SnackBarToastHelper;
import com.mivolin.zainmalonga.mivolin_app.ui.adapters.AdapterUserPlacement;
import com.mivolin.zainmalonga.mivolin_app.ui.widgets.RecyclerViewProgressEmptySupport;
import com.mivolin.zainmalonga.mivolin_app.utils.DialogUtils;
import com.mivolin.zainmalonga.mivolin_app.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, so one onClick serves the four views that initComponent
 * registers.
 */
public class PlacementDashboardActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "com.mivolin.zainmalonga.mivolin_app.ui.activities.PlacementDashboardActivity";

    View bgLayout;
    TextView tvUserPhone;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvTotalPlacements, tvTotalDividends, tvCurrency1, tvCurrency2;
    ImageButton btnInvest;
    View viewDividendsLatest;
    View viewNewPlacement, viewWithdrawDividends;

    ActivityPlacementDashboardVM vm;

    UserInfo userInfo;
    RecyclerViewProgressEmptySupport recyclerView;

    /**
     * Shared by reference with the adapter, so hydrateComponent refills this same list in place
     * and then notifies the adapter.
     */
    List<UserPlacement> items = new ArrayList<>();
    AdapterUserPlacement mAdapter;
    /**
     * Each showLoading call replaces this reference, so stopLoading dismisses only the most
     * recently shown loading dialog.
     */
    AlertDialog progressDialog;
    /**
     * Kept as fields so that the placementMade and dividendsWithdrawn observers can close the
     * matching dialog once the request succeeds.
     */
    Dialog newPlacementDialog;
    Dialog dividendsWithdrawDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placement_dashboard);
        vm = new ViewModelProvider(this).get(ActivityPlacementDashboardVM.class);
        // Any result, success or failure, stops the pull-to-refresh spinner first, so a failed
        // load never leaves it spinning.
        vm.dashboardPageDataResponse.observe(this, wrapper->{
            showSwipeProgress(false);
            if (!wrapper.hasException()){
                this.hydrateComponent(wrapper.getApiData());
            }else{
                SnackBarToastHelper.snackBarIconError(this, bgLayout, wrapper.getApiException().getMessage());
            }
        });
        // On success the amount dialog is closed and the dashboard reloaded so the new balances
        // appear. On failure the dialog stays open, so the user can correct the amount and submit
        // again.
        vm.placementMade.observe(this, wrapper->{
            stopLoading();
            if (!wrapper.hasException()){
                if (newPlacementDialog != null && newPlacementDialog.isShowing()){
                    newPlacementDialog.dismiss();
                }
                this.loadDashboardData();
            }else{
                DialogUtils.showFailureDialog(this, wrapper.getApiException().getMessage(), false);
            }
        });
        vm.dividendsWithdrawn.observe(this, wrapper->{
            stopLoading();
            if (!wrapper.hasException()){
                if (dividendsWithdrawDialog != null && dividendsWithdrawDialog.isShowing()){
                    dividendsWithdrawDialog.dismiss();
                }
                this.loadDashboardData();
            }else{
                DialogUtils.showFailureDialog(this, wrapper.getApiException().getMessage(), false);
            }
        });
        // No dialog needs closing here, because the confirmation dialog already dismissed itself
        // when confirm was tapped.
        vm.placementCancelled.observe(this, wrapper->{
            stopLoading();
            if (!wrapper.hasException()){
                this.loadDashboardData();
            }else{
                DialogUtils.showFailureDialog(this, wrapper.getApiException().getMessage(), false);
            }
        });
        // Read before initComponent because the adapter constructor needs the user's currency
        // code.
        userInfo = vm.getUserInfo();
        initToolbar();
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a name or phone changed elsewhere appears when the user
        // returns to this screen.
        userInfo = vm.getUserInfo();
        tvUserPhone.setText(String.format("%s %s", userInfo.getName(), userInfo.getPhone()));
        this.loadDashboardData();
        // While the fresh request runs, the balances are filled at once from the view model's
        // stored dashboard summary. The dashboardPageDataResponse observer overwrites them when
        // the response arrives.
        AppDashboardPageDataResponse data = vm.getDashboardData();
        this.hydrateComponent(new PlacementDashboardPageDataResponse(data.getCurrency_code(), data.getPlacement_balance(), data.getDividend_balance()));
    }

    @Override
    protected void onPause() {
        super.onPause(); }

    @Override
    protected void onStop() { super.onStop(); }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Ids without a matching case fall through and nothing happens.
        switch (v.getId()){
            case R.id.viewDividendsLatest -> startActivity(new Intent(PlacementDashboardActivity.this, PlacementAccountJournalListActivity.class));
            // The list-header view and the invest button both open the same amount dialog.
            case R.id.viewNewPlacement, R.id.btnInvest -> showPlacementAmountDialog();
            case R.id.viewWithdrawDividends-> showDividendsAmountDialog();
        }
    }

    private void initToolbar() {
        Tools.setSystemBarColor(this, R.color.orange_800);
    }

    private void initComponent() {
        bgLayout =  findViewById(R.id.bgLayout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reissues the same request that onResume and the action observers use.
        swipeRefreshLayout.setOnRefreshListener(()-> loadDashboardData());

        tvUserPhone = findViewById(R.id.tvUserPhone);
        tvTotalPlacements= findViewById(R.id.tvTotalPlacements);
        tvTotalDividends= findViewById(R.id.tvTotalDividends);
        tvCurrency1= findViewById(R.id.tvCurrency1);
        tvCurrency2= findViewById(R.id.tvCurrency2);
        btnInvest = findViewById(R.id.btnInvest);
        viewDividendsLatest = findViewById(R.id.viewDividendsLatest);
        viewNewPlacement = findViewById(R.id.viewNewPlacement);
        viewWithdrawDividends = findViewById(R.id.viewWithdrawDividends);
        btnInvest.setOnClickListener(this);
        viewDividendsLatest.setOnClickListener(this);
        viewNewPlacement.setOnClickListener(this);
        viewWithdrawDividends.setOnClickListener(this);
        // init adapter
        mAdapter = new AdapterUserPlacement(this, items, userInfo.getCurrency_code());
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.empty_list));
        recyclerView.setProgressView(findViewById(R.id.progressBar));
        recyclerView.setAdapter(mAdapter);
        // Tapping a placement starts the two-step cancellation at attempt 0.
        mAdapter.setOnItemClickListener(obj->{
            this.showPlacementCancellationDialog(obj, 0);
        });
    }

    /**
     * Hiding is applied at once; showing is posted to the view's message queue and runs after the
     * current pass.
     */
    private void showSwipeProgress(boolean show) {
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
            return;
        }
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
    }

    /**
     * NumberFormat uses the default locale's grouping, so 1500000 becomes "1,500,000" in an
     * English locale. The same currency code labels both totals. The list is replaced as a whole
     * rather than merged.
     */
    private void hydrateComponent(PlacementDashboardPageDataResponse response) {
        tvTotalPlacements.setText(NumberFormat.getInstance().format(response.getPlacement_balance()));
        tvTotalDividends.setText(NumberFormat.getInstance().format(response.getDividend_balance()));
        tvCurrency1.setText(response.getCurrency_code());
        tvCurrency2.setText(response.getCurrency_code());
        this.items.clear();
        this.items.addAll(response.getPlacement_list());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it; only stopLoading, called
     * from the result observers, closes it.
     */
    public void showLoading() {
        progressDialog = ProgressDialog.show(PlacementDashboardActivity.this, "Chargement en cours...", "Veuillez patienter svp.", true, false);
    }

    public void stopLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The spinner is turned on before the request, and the result arrives through the
     * dashboardPageDataResponse observer, which turns it off.
     */
    private void loadDashboardData(){
        showSwipeProgress(true);
        vm.getPlacementDashboardPageData();
    }

    // Placement making
    private void showPlacementAmountDialog() {
        // A new dialog is built on every tap, and the field then points to the newest one.
        newPlacementDialog = new Dialog(PlacementDashboardActivity.this);
        newPlacementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        newPlacementDialog.setContentView(R.layout.dialog_placement_amount);
        newPlacementDialog.setCancelable(true);
        // The copied attributes get full-width and wrap-content sizes. They are applied only after
        // show(), at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(newPlacementDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = newPlacementDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = newPlacementDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = newPlacementDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = newPlacementDialog.findViewById(R.id.tilAmount);
        final EditText etAmount = newPlacementDialog.findViewById(R.id.etAmount);
        etAmount.requestFocus();
        tvCurrency.setText(userInfo.getCurrency_code());
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });
        // Shows a grouped preview of the amount as it is typed. It parses with Integer.valueOf, so
        // "2500" previews as "2,500". Text such as "", "12.5" or "abc" throws, which shows "0" and
        // puts an error mark on the field.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                }catch (Exception e){
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The end icon resets the field to "0" and returns focus to it.
        tilAmount.setEndIconOnClickListener((v)->{
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        // The amount is accepted only if it is non-empty, parses as a double and is greater than
        // zero. For example, "0" and "abc" set an error, while "250.5" sends 250.5. On acceptance
        // the keyboard is hidden, loading is shown and the request is sent, and the dialog stays
        // open until the placementMade observer closes it.
        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();
            if(!amountString.isEmpty()){
                try{
                    double amount = Double.parseDouble(amountString);
                    if(amount > 0){
                        tilAmount.setError(null);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }
                        showLoading();
                        vm.makeNewUserPlacement(amount);
                    }else{
                        tilAmount.setError("Saisie invalide!");
                    }

                }catch (Exception e){
                    tilAmount.setError("Saisie invalide!");
                }

            }else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = newPlacementDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            newPlacementDialog.dismiss();
        });
        newPlacementDialog.show();
        // Setting the layout params after show() is what makes the dialog stretch to the full
        // screen width.
        newPlacementDialog.getWindow().setAttributes(lp);
    }

    // Dividends withdraw
    private void showDividendsAmountDialog() {
        // Built the same way as the placement dialog, with the same preview and validation rules.
        // Here the submit calls withdrawPlacementDividends, and success is handled by the
        // dividendsWithdrawn observer.
        dividendsWithdrawDialog = new Dialog(PlacementDashboardActivity.this);
        dividendsWithdrawDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dividendsWithdrawDialog.setContentView(R.layout.dialog_dividends_amount);
        dividendsWithdrawDialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dividendsWithdrawDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        AppCompatButton btnSubmit = dividendsWithdrawDialog.findViewById(R.id.bt_submit);
        TextView tvAmount = dividendsWithdrawDialog.findViewById(R.id.tvAmount);
        TextView tvCurrency = dividendsWithdrawDialog.findViewById(R.id.tvCurrency);
        TextInputLayout tilAmount = dividendsWithdrawDialog.findViewById(R.id.tilAmount);
        final EditText etAmount = dividendsWithdrawDialog.findViewById(R.id.etAmount);
        etAmount.requestFocus();
        tvCurrency.setText(userInfo.getCurrency_code());
        tvAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmount.requestFocus();
            }
        });
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    tvAmount.setText(NumberFormat.getInstance().format(Integer.valueOf(s.toString())));
                    etAmount.setError(null);
                }catch (Exception e){
                    tvAmount.setText("0");
                    etAmount.setError("Saisie invalide");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tilAmount.setEndIconOnClickListener((v)->{
            etAmount.setText("0");
            etAmount.requestFocus();
        });

        btnSubmit.setOnClickListener(view -> {
            String amountString = etAmount.getText().toString().trim();
            if(!amountString.isEmpty()){
                try{
                    double amount = Double.parseDouble(amountString);
                    if(amount > 0){
                        tilAmount.setError(null);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
                        }
                        showLoading();
                        // The amount goes to the view model as a double, exactly as parsed, and
                        // this dialog is closed only on success.
                        vm.withdrawPlacementDividends(amount);
                    }else{
                        tilAmount.setError("Saisie invalide!");
                    }

                }catch (Exception e){
                    tilAmount.setError("Saisie invalide!");
                }

            }else {
                tilAmount.setError("Saisie invalide!");
            }
        });

        ImageButton btnClose = dividendsWithdrawDialog.findViewById(R.id.bt_close);
        btnClose.setOnClickListener(view -> {
            dividendsWithdrawDialog.dismiss();
        });
        dividendsWithdrawDialog.show();
        dividendsWithdrawDialog.getWindow().setAttributes(lp);
    }
    
    /**
     * attempt counts the confirmations already given, starting at 0 from the list click. Each step
     * builds a fresh dialog.
     */
    private void showPlacementCancellationDialog(UserPlacement placement, int attempt){
        // The current device time is shown, not a time stored on the placement.
        Date date = new Date();
        Dialog dialog = new Dialog(PlacementDashboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_placement_canacellation_confirmation);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back or an outside tap does not close it; the user must tap cancel or
        // confirm.
        dialog.setCancelable(false);

        TextView tvRef = dialog.findViewById(R.id.Ref);
        TextView tvDate = dialog.findViewById(R.id.date);
        TextView tvTime = dialog.findViewById(R.id.time);
        TextView tvMessage = dialog.findViewById(R.id.message);
        FloatingActionButton cancel = dialog.findViewById(R.id.cancel);
        FloatingActionButton confirm = dialog.findViewById(R.id.confirm);


        tvRef.setText(placement.getCode());
        tvDate.setText(DateFormat.getDateInstance().format(date));
        tvTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
        // At attempt 0 the full explanation is shown, and from attempt 1 on a short "accept again"
        // prompt.
        if (attempt < 1){
            tvMessage.setText("Êtes-vous sûr de vouloir annuler ce placement? Si vous acceptez, le montant du placement vous sera transféré sur votre solde principal et vous ne percevrez plus de dividendes au titre de ce placement");
        }else{
            tvMessage.setText("Veuillez accepter une deuxième fois pour confirmer l'annulation.");
        }
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Cancellation requires a second confirmation
        confirm.setOnClickListener(v -> {
            // Trace: confirming at attempt 0 reopens the dialog with attempt 1, and confirming at
            // attempt 1 shows loading and sends the cancellation by placement id. Cancel at either
            // step drops the request.
            dialog.dismiss();
            if (attempt >= 1){
                showLoading();
                vm.cancelUserPlacement(placement.getId());
            }else{
                this.showPlacementCancellationDialog(placement, attempt+1);
            }

        });

        dialog.show();
        // Keeps the soft keyboard hidden while the confirmation dialog is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
