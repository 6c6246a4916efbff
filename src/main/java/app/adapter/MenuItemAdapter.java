/*
 * Shows a list of MenuItem rows, each with the item's icon resource and title. Row views are
 * inflated only when no recycled view is passed in. Each new row keeps its icon and title views in
 * a ViewHolder stored in the view's tag, so later calls only rebind data. The adapter reads
 * straight from the list reference given to its constructor, and each row's position is also its
 * id.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;

import java.util.List;

import app.menu.MenuItem;

public class MenuItemAdapter extends BaseAdapter {
    private Activity              activity;
    private List<MenuItem> items;

    public MenuItemAdapter(Activity activity, List<MenuItem> items) {
        this.activity = activity;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies the same item only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_menu, null);
            holder.icon = view.findViewById(R.id.iconImageView);
            holder.title = view.findViewById(R.id.titleTextView);
            view.setTag(holder);
        } else {
            // A recycled view already carries the ViewHolder set when it was first inflated, so
            // the findViewById lookups are skipped here.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        MenuItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
