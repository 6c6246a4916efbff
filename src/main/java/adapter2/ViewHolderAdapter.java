/*
 * Generic BaseAdapter over a list, which reuses rows through ViewHolder and leaves binding to the
 * subclass's convert. getView obtains or recovers a holder for the single layoutId, passes it the
 * item and position, and returns its row. addItems and clearItems change the list and then
 * refresh.
 */
package adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
* 描述：
* help like BaseAdapter
*/
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    private List<T> items;
    private final int layoutId;
    private Context context;
    private LayoutInflater inflater;

    public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    /*获取 holder*/
    private ViewHolder getHolder(int position, View contentView, ViewGroup parent) {
        return ViewHolder.obtain(context, contentView, parent, layoutId, position);
    }

    /**
     * Changes the constructor's list in place, so the caller's reference sees the change; the
     * refresh is sent even when there is no list.
     */
    public void addItems(List<T> list) {
        if (this.items != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(position, convertView, parent);
        // convert runs for new and recycled rows alike, so it must set every view it uses.
        convert(holder, getItem(position), position);
        return holder.getItemView();
    }

    /*在这里初始化数据*/
    public abstract void convert(ViewHolder holder, T item, int position);

}
