package recycleradapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Clicks on the rows of a CommonRecyclerAdapter: the list, the row, its item and position.
 */
public interface ItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T data, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T data, int position);
}
