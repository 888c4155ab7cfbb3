/*
 * Renders CodePay records as read-only rows inflated from the adapter_code_pay layout.
 * onCreateViewHolder inflates a row and keeps its text views in OriginalViewHolder.
 * onBindViewHolder copies the pay code, date, seller name, amount and fee of the entry at that
 * position into them. One currency code given to the constructor labels both the amount and the
 * fee of every row, and no click handler is attached to rows, so setOnItemClickListener only
 * stores its argument.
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
import com.mivolin.zainmalonga.mivolin_app.data.pojos.CodePay;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterCodePay extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Keeps the caller's list by reference; its size is the row count and each position indexes
     * straight into it.
     */
    private List<CodePay> items = new ArrayList<>();
    private Context ctx;
    /**
     * Shared by every row and shown twice per row, beside the amount and beside the fee.
     */
    private String currencyCode;

    public interface OnItemClickListener {

    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterCodePay(Context context, List<CodePay> items, String _currencyCode) {
        this.ctx = context;
        this.currencyCode = _currencyCode;
        this.items = items;
    }

    /**
     * Holds one row's views so that binding a recycled row only resets their text.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lyt_parent;
        public TextView code;
        public TextView date;
        public TextView userName;
        public TextView amount;
        public TextView tvCurrency1;
        public TextView fee;
        public TextView tvCurrency2;

        public OriginalViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            code = v.findViewById(R.id.code);
            date = v.findViewById(R.id.date);
            userName = v.findViewById(R.id.userName);
            amount = v.findViewById(R.id.amount);
            tvCurrency1 = v.findViewById(R.id.tvCurrency1);
            fee = v.findViewById(R.id.fee);
            tvCurrency2 = v.findViewById(R.id.tvCurrency2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_code_pay, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            final CodePay p = items.get(position);

            view.code.setText(p.getPay_code());
            view.date.setText(p.getDate());
            view.userName.setText(p.getSeller_name());
            // NumberFormat.getInstance follows the device's default locale, so 12500.5 can read
            // 12,500.5 in one locale and 12 500,5 in another.
            view.amount.setText(NumberFormat.getInstance().format(p.getAmount()));
            // Both currency labels are set on every bind, so a recycled row never keeps text from
            // an earlier binding.
            view.tvCurrency1.setText(this.currencyCode);
            view.fee.setText(NumberFormat.getInstance().format(p.getFee()));
            view.tvCurrency2.setText(this.currencyCode);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
