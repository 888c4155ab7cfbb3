package com.mivolin.zainmalonga.mivolin_app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that drives two sibling views from its adapter. The progress view shows until the
 * adapter first reports a data change (or already has items when set), since that is when the
 * list has been loaded. After that, or at once when no progress view is set, the empty view
 * shows whenever the adapter has no items. The list itself stays visible, so a surrounding
 * SwipeRefreshLayout keeps working.
 */
public class RecyclerViewProgressEmptySupport extends RecyclerView {

    private View emptyView;
    private View progressView;
    private boolean loaded;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            loaded = true;
            updateViews();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            loaded = true;
            updateViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loaded = true;
            updateViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            loaded = true;
            updateViews();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            loaded = true;
            updateViews();
        }
    };

    public RecyclerViewProgressEmptySupport(@NonNull Context context) {
        super(context);
    }

    public RecyclerViewProgressEmptySupport(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewProgressEmptySupport(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        loaded = adapter != null && adapter.getItemCount() > 0;
        updateViews();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateViews();
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
        updateViews();
    }

    private void updateViews() {
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // Without a progress view there is no loading state to show, so the empty view shows at
        // once.
        boolean loading = progressView != null && !loaded;

        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(!loading && empty ? View.VISIBLE : View.GONE);
        }
    }
}
