/*
 * Displays PlacementAccountJournal entries as rows inflated from the
 * adapter_placement_account_journal layout. OriginalViewHolder caches each row's child views when
 * onCreateViewHolder inflates it, and onBindViewHolder writes the amount, date, type name and
 * currency for the entry at a position. Each row shows either its credit or its debit amount, and
 * a matching marker view signals which. The entry list and currency label come from the
 * constructor and are shared by all rows, while tapped entries go to the listener set through
 * setOnItemClickListener.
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
import com.mivolin.zainmalonga.mivolin_app.data.pojos.PlacementAccountJournal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterPlacementAccountJournal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read when a row is tapped, so it must be set before the user can tap a row, not necessarily
     * before binding.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the caller's list rather than a copy; changes to it reach the rows once the adapter is
     * notified.
     */
    private List<PlacementAccountJournal> items = new ArrayList<>();
    private Context ctx;
    /**
     * Currency text placed in every row's tvCurrency view.
     */
    private String currency;

    public interface OnItemClickListener {
        void onItemClicked(PlacementAccountJournal obj);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterPlacementAccountJournal(Context context, List<PlacementAccountJournal> items, String _currency) {
        this.ctx = context;
        this.currency = _currency;
        this.items = items;
    }

    /**
     * Caches each row's child views once, when the row is inflated, for reuse on every later bind.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lyt_parent;
        public View isCredit;
        public View isDebit;
        public TextView amount;
        public TextView tvDate;
        public TextView type;
        public TextView tvCurrency;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            isCredit = v.findViewById(R.id.isCredit);
            isDebit = v.findViewById(R.id.isDebit);
            amount = v.findViewById(R.id.amount);
            tvDate = v.findViewById(R.id.tvDate);
            type = v.findViewById(R.id.type);
            tvCurrency = v.findViewById(R.id.tvCurrency);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_placement_account_journal, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final PlacementAccountJournal p = items.get(position);
            // The click listener captures this binding's entry, so a recycled row reports the
            // entry it currently shows.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClicked(p);
                }
            });
            // Credit wins whenever it is above zero; otherwise the debit is shown, e.g. credit 0
            // and debit 1500 shows 1,500 in a US locale with the debit marker visible.
            if (p.getCredit() > 0){
                view.amount.setText(NumberFormat.getInstance().format(p.getCredit()));
                // Each branch sets both markers, since a recycled row may still carry the opposite
                // visibility from its previous entry.
                view.isDebit.setVisibility(View.GONE);
                view.isCredit.setVisibility(View.VISIBLE);
            } else {
                view.amount.setText(NumberFormat.getInstance().format(p.getDebit()));
                view.isDebit.setVisibility(View.VISIBLE);
                view.isCredit.setVisibility(View.GONE);
            }
            view.tvDate.setText(p.getDate());
            view.type.setText(p.getType_name());
            view.tvCurrency.setText(this.currency);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
