/*
 * Tracks whether the adapter has items by keeping one AdapterDataObserver registered on whichever
 * adapter is current, and runs checkIfEmpty from that observer, from setAdapter and from
 * setEmptyView. checkIfEmpty is the only place where the empty view's visibility changes, and it
 * reads the adapter's count each time, so no count is cached.
 */
package ro.tormerel.android.tvseriescollector.Classes.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view while its adapter has no items and hides it (GONE)
 * otherwise. The list itself is never hidden. setEmptyView and setAdapter may be called in either
 * order, and the adapter's notify calls keep the empty view in step.
 */
public class EmptyRecyclerView extends RecyclerView {
    @Nullable
    private View emptyView;

    /**
     * The observer is held in one final field so the same instance that was registered can later
     * be unregistered. Range changes and moves keep the item count, so they are not overridden.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The observer moves from the old adapter to the new one, so screens that set a new adapter
     * on every resume don't leave observers behind.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is read before super.setAdapter, which would otherwise return the new
        // adapter.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // The check runs after registering, because the adapter just set may already hold items or
        // may be null.
        checkIfEmpty();
    }

    /**
     * The view's visibility is set at once from the current adapter. Null leaves the last empty
     * view as it is and stops updating it.
     */
    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * No adapter counts as empty.
     */
    private void checkIfEmpty() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            // Example: an adapter whose getItemCount is 0 shows the view; after
            // notifyItemRangeInserted(0, 3) the count is 3 and the view becomes GONE.
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
