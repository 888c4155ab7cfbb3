/*
 * Shows UserPlacement records as rows inflated from the adapter_user_placement layout, with a
 * code, date, user phone and name, amount and daily interest. OriginalViewHolder caches the row's
 * views at inflation, and onBindViewHolder fills them for the entry at a position. Days to expiry
 * decide which withdrawal marker is shown and how the daily-interest currency label reads. A
 * single currency code from the constructor labels both money figures, and a row tap passes its
 * UserPlacement to the listener set through setOnItemClickListener.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.UserPlacement;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterUserPlacement extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Held by reference from the constructor, so the row count tracks the caller's list.
     */
    private List<UserPlacement> items = new ArrayList<>();
    private Context ctx;
    /**
     * Currency code shared by every row, used alone beside the amount and inside the per-day label
     * beside the daily interest.
     */
    private String currencyCode;

    public interface OnItemClickListener {
        void onItemClicked(UserPlacement obj);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterUserPlacement(Context context, List<UserPlacement> items, String _currencyCode) {
        this.ctx = context;
        this.currencyCode = _currencyCode;
        this.items = items;
    }

    /**
     * Holds one row's views, including the two withdrawal markers that onBindViewHolder switches
     * between.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lyt_parent;
        public TextView code;
        public TextView date;
        public TextView userPhone;
        public TextView userName;
        public TextView amount;
        public TextView tvCurrency1;
        public TextView daily;
        public TextView tvCurrency2;
        public View cannotWithdraw;
        public View canWithdraw;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            code = v.findViewById(R.id.code);
            date = v.findViewById(R.id.date);
            userPhone = v.findViewById(R.id.userPhone);
            userName = v.findViewById(R.id.userName);
            amount = v.findViewById(R.id.amount);
            tvCurrency1 = v.findViewById(R.id.tvCurrency1);
            daily = v.findViewById(R.id.daily);
            tvCurrency2 = v.findViewById(R.id.tvCurrency2);
            cannotWithdraw = v.findViewById(R.id.cannotWithdraw);
            canWithdraw = v.findViewById(R.id.canWithdraw);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_placement, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final UserPlacement p = items.get(position);
            // The listener is looked up when the row is tapped, so the one that is current at tap
            // time receives the entry captured here.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClicked(p);
                }
            });
            view.code.setText(p.getCode());
            view.date.setText(p.getDate());
            view.userPhone.setText(p.getUser_phone());
            view.userName.setText(p.getUser_name());
            view.amount.setText(NumberFormat.getInstance().format(p.getAmount()));
            view.tvCurrency1.setText(this.currencyCode);
            // Daily interest is formatted in the device's default locale, as the amount is on the
            // line before.
            view.daily.setText(NumberFormat.getInstance().format(p.getDaily_interest_amount()));
            // A positive days_to_expiry marks the placement as not yet withdrawable; zero or
            // negative days shows the can-withdraw marker and a plain per-day label.
            if(p.getDays_to_expiry() > 0){
                // With currency code EUR and 12 days left, the label reads "EUR/Jour (-12 Jours)";
                // the day count goes through NumberFormat, so 1200 days appears as 1,200 in a US
                // locale.
                view.tvCurrency2.setText(String.format("%s/Jour (-%s Jours)", this.currencyCode, NumberFormat.getInstance().format(p.getDays_to_expiry())));
                // Both markers are set in each branch because a recycled row may still show the
                // marker from its previous entry.
                view.canWithdraw.setVisibility(View.GONE);
                view.cannotWithdraw.setVisibility(View.VISIBLE);
            } else {
                // Without days remaining, only the currency code and "/Jour" are shown, e.g.
                // "EUR/Jour".
                view.tvCurrency2.setText(String.format("%s/Jour", this.currencyCode));
                view.canWithdraw.setVisibility(View.VISIBLE);
                view.cannotWithdraw.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
