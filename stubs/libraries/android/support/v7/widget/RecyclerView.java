// Stand-in for the Android support library's RecyclerView (not served here): a LinearLayout that
// holds one row view per adapter item (all rows laid out, no recycling), rebinds them when the
// adapter's data changes and tells its scroll listeners about scrollBy().
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;

    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private Adapter<?> mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
            layout.onAttached(this);
        }
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        mHolders.clear();
        removeAllViews();
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        rebind();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /** Scrolls the rows and reports (dx, dy) to the scroll listeners. */
    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        // Listeners get the requested x and y even when the content cannot move that far, unlike
        // the support library, which reports the distance actually scrolled.
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, x, y);
        }
    }

    /** Scrolls so that the row at that position starts the list (at once, no animation). */
    public void smoothScrollToPosition(int position) {
        View row = position >= 0 && position < getChildCount() ? getChildAt(position) : null;
        if (row == null) {
            return;
        }
        if (getOrientation() == HORIZONTAL) {
            scrollBy(row.getLeft() - getScrollX(), 0);
        } else {
            scrollBy(0, row.getTop() - getScrollY());
        }
    }

    int getItemCountForLayout() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    /** Makes the rows match the adapter: keeps a row whose view type still fits, binds every row. */
    void rebind() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        // Every item gets a holder and a bind call, rows off screen included, whereas the support
        // library creates and binds only the rows that fit on screen.
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
            boolean fresh = holder == null || holder.mItemViewType != type;
            if (fresh) {
                if (holder != null) {
                    holder.mPosition = NO_POSITION;
                    removeView(holder.itemView);
                }
                holder = mAdapter.createViewHolder(this, type);
            }
            holder.mPosition = position;
            mAdapter.bindViewHolder(holder, position);
            if (fresh) {
                if (position < mHolders.size()) {
                    mHolders.set(position, holder);
                } else {
                    mHolders.add(holder);
                }
                addView(holder.itemView, position);
            }
        }
        while (mHolders.size() > count) {
            ViewHolder gone = mHolders.remove(mHolders.size() - 1);
            gone.mPosition = NO_POSITION;
            removeView(gone.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Rebinds every row of the RecyclerView showing this adapter. */
        public final void notifyDataSetChanged() {
            // Rows are rebound at once inside this call, unlike the support library, which only
            // marks them and binds them on the next layout pass.
            if (mRecyclerView != null) {
                mRecyclerView.rebind();
            }
        }

        final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        @SuppressWarnings("unchecked")
        final void bindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        void onAttached(RecyclerView recyclerView) {
        }

        /** Rows laid out: all of them. */
        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public int getItemCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getItemCountForLayout();
        }
    }
}
