package recyclerholder;

import android.view.View;

/**
 * The row holder of RecyclerAdapter.
 */
public class RecyclerViewHolder extends ItemViewHolder {
    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
