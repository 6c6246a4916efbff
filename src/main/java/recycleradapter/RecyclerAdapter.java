/*
 * Makes every row a RecyclerViewHolder and routes the base convert through a typed convert to
 * bindItem, which does nothing by default, so a subclass overrides either one. Its extra edits
 * change the shared list in place and then redraw the whole list with notifyDataSetChanged.
 */
package recycleradapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import recyclerholder.ItemViewHolder;
import recyclerholder.RecyclerViewHolder;

/**
 * CommonRecyclerAdapter whose rows are RecyclerViewHolders, bound by convert or bindItem, with
 * the list edits its screens use.
 */
public class RecyclerAdapter<T> extends CommonRecyclerAdapter<T> {

    public RecyclerAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    public RecyclerAdapter(Context context, int[] layoutIds, List<T> data) {
        super(context, layoutIds, data);
    }

    @Override
    protected ItemViewHolder createHolder(View itemView) {
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public final void convert(ItemViewHolder holder, T item) {
        // The cast holds only while createHolder builds RecyclerViewHolders; a subclass overriding
        // it to return a plain ItemViewHolder would make this throw ClassCastException.
        convert((RecyclerViewHolder) holder, item);
    }

    public void convert(RecyclerViewHolder holder, T item) {
        bindItem(holder, item);
    }

    public void bindItem(RecyclerViewHolder holder, T item) {
    }

    public List<T> getItems() {
        return dataList;
    }

    public void addData(List<T> items) {
        addItems(items);
    }

    public void addAll(int position, List<? extends T> items) {
        dataList.addAll(position, items);
        notifyDataSetChanged();
    }

    public void addPlusItem(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes the first element equal to item by equals. If there is none, the list is only
        // redrawn.
        dataList.remove(item);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // An int argument resolves to List.remove(int), so this removes by index; an index out of
        // range throws IndexOutOfBoundsException.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public int getPosition(ItemViewHolder holder) {
        // Returns NO_POSITION (-1) for a holder that is not bound to a row.
        return holder.getAdapterPosition();
    }
}
