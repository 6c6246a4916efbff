/*
 * A generic centered list dialog for DialogListItem values. The constructor loads the layout and
 * turns off closing by touching outside. setItems binds a list that shows each item's getDesc
 * text, and a tap passes the tapped item to the listener. The dialog does not close itself on
 * selection, so the listener decides what happens next.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.DialogListItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleListDialog<T extends DialogListItem> extends Dialog {

    private OnItemSelectListener<T> listener;
    private WindowManager.LayoutParams layoutParams;

    public SimpleListDialog(Context context) {
        super(context, R.style.dialog_fullscreen);

        setContentView(R.layout.dialog_list);
        setCanceledOnTouchOutside(false);

        layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.alpha = 1.0f;
    }

    /**
     * Call this after construction; each call replaces the adapter and the click handler. The
     * click handler reads from the list passed here, so that list must keep the order it was bound
     * with.
     */
    public void setItems(final ArrayList<T> items) {
        ListView listView = (ListView) findViewById(R.id.lv_content);
        ItemAdapter adapter = new ItemAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing, and the selection is not remembered.
                if (listener != null) {
                    listener.onItemSelected(items.get(position));
                }
            }
        });
    }

    public void setListener(OnItemSelectListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Overloads Dialog.setTitle with a String parameter, so calls that pass a String write into
     * the layout's title view instead of the window title.
     */
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(title);
    }

    public interface OnItemSelectListener<T extends DialogListItem> {
        void onItemSelected(T data);
    }

    private class ItemAdapter extends BaseAdapter {
        private List<T> items;

        public ItemAdapter(List<T> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                // Inflating against parent without attaching keeps the row layout's own size
                // parameters.
                convertView = getLayoutInflater().inflate(R.layout.list_item, parent, false);
                holder = new ItemViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            DialogListItem data = items.get(position);
            // A null entry is shown as an empty row instead of failing, and the text is always set
            // because rows are recycled.
            if (data != null) {
                holder.textView.setText(data.getDesc());
            } else {
                holder.textView.setText("");
            }
            return convertView;
        }

        private class ItemViewHolder {
            TextView textView;
        }
    }
}
