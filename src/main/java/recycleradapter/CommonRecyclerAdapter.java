/*
 * A base RecyclerView adapter: a subclass fills each row in convert and may override createHolder
 * to supply its own holder type. onCreateViewHolder inflates layoutIds[viewType], so with several
 * layouts the subclass must make getItemViewType return indices into that array. Clicks and long
 * clicks on any row go to a single ItemClickListener together with the row's current adapter
 * position. The add and clear methods edit the shared list in place and then redraw everything.
 */
package recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import recyclerholder.ItemViewHolder;

/**
 * RecyclerView adapter over a list: each row is inflated from the layout of its view type (the
 * index into the layout ids, 0 with one layout) and bound by convert. The caller's list is kept,
 * not copied.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected final Context context;
    protected List<T> dataList;
    private final int[] layoutIds;
    private ItemClickListener<T> itemClickListener;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this(context, new int[]{layoutId}, data);
    }

    public CommonRecyclerAdapter(Context context, int[] layoutIds, List<T> data) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.dataList = data;
    }

    public abstract void convert(ItemViewHolder holder, T item);

    protected ItemViewHolder createHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType outside the layoutIds array throws ArrayIndexOutOfBoundsException.
        return createHolder(LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        convert(holder, getItem(position));
        // The listeners are reset on every bind, each one replacing the last. The position is read
        // when the click happens rather than when the row was bound, so it stays right after list
        // edits. NO_POSITION, for a row that is being removed, is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick((ViewGroup) v.getParent(), v, getItem(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // This returns false when there is no listener or no position, so the long press
                // is not consumed.
                return itemClickListener != null && pos != RecyclerView.NO_POSITION
                        && itemClickListener.onItemLongClick((ViewGroup) v.getParent(), v, getItem(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but getItem, clearItems and addItems throw on it.
        return dataList == null ? 0 : dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public List<T> getData() {
        return dataList;
    }

    public int getDataCount() {
        return getItemCount();
    }

    public void setData(List<T> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    public void clearItems() {
        // clear and addAll need a modifiable list; an immutable one throws
        // UnsupportedOperationException.
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Same as setOnItemClickListener; there is only one listener slot.
     */
    public void setItemClickListener(ItemClickListener<T> listener) {
        setOnItemClickListener(listener);
    }
}
