// Stand-in for the Android support library's LinearLayoutManager (not served here): lays the
// RecyclerView's rows out in a row or a column; all rows are laid out, the first one visible.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
    }

    @Override
    void onAttached(RecyclerView recyclerView) {
        recyclerView.setOrientation(mOrientation);
    }

    public int findFirstVisibleItemPosition() {
        return getChildCount() > 0 ? 0 : RecyclerView.NO_POSITION;
    }
}
