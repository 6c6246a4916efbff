/*
 * List adapter that shows the name and address of each map search result and marks one selected
 * row with a check icon. The selection is just an index that starts at 0. Callers move it with
 * setSelectedIndex and reset it with clearSelection, and getSelectedItem reads the list at that
 * index. Row views are reused through a holder stored in each view's tag.
 */
package app.ui.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    private List<PoiInfo> poiList;

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if(poiList == null){
            return 0;
        }
        return poiList.size();
    }

    @Override
    public Object getItem(int i) {
        // Requires a non-null list and a position within its range.
        return poiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row rather than the entry when the
        // list changes.
        return i;
    }

    private int selectedIndex;
    private Context context;

    public PoiAdapter(Context context, List<PoiInfo> poiList) {
        this.poiList = poiList;
        this.context = context;
        selectedIndex = 0;
    }

    /**
     * Returns the first entry when nothing was chosen, since the index defaults to 0; throws on an
     * empty or null list.
     */
    public PoiInfo getSelectedItem(){
        return poiList.get(selectedIndex);
    }

    public void clearSelection(){
        // Resetting to 0 points at the first entry rather than at no selection.
        selectedIndex = 0;
    }

    /**
     * No bounds check and no redraw happen here; the check icon only moves once rows are drawn
     * again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        PoiViewHolder holder = null;
        if(itemView == null){
            holder = new PoiViewHolder();
            // The row is inflated without a parent, so its root layout params from the XML are not
            // applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_poi_item, null, false);
            holder.setNameView((TextView) itemView.findViewById(R.id.item_name_view));
            holder.setAddressView((TextView) itemView.findViewById(R.id.item_address_view));
            holder.setIconView((ImageView) itemView.findViewById(R.id.item_icon_view));
            // The holder goes into the tag so a recycled view can skip the findViewById lookups.
            itemView.setTag(holder);
        }else{
            holder = (PoiViewHolder) itemView.getTag();
        }
        // This guard keeps a recycled view untouched when the list is null or empty.
        if(poiList != null && poiList.size() > 0){
            PoiInfo poiInfo = poiList.get(i);
            holder.getAddressView().setText(poiInfo.address);
            holder.getNameView().setText(poiInfo.name);
            if(selectedIndex == i){
                holder.getIconView().setImageResource(R.drawable.ic_check_black_24dp);
            }else{
                // The icon must be cleared because a recycled row may still show the check from
                // its previous position.
                holder.getIconView().setImageDrawable(null);
            }
        }
        return itemView;
    }

    private class PoiViewHolder{
        private TextView nameView;
        private TextView addressView;
        private ImageView iconView;

        public ImageView getIconView() {
            return iconView;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public TextView getAddressView() {
            return addressView;
        }

        public void setAddressView(TextView addressView) {
            this.addressView = addressView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }
}
