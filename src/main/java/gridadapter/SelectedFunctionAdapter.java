/*
 * Backs a HandyGridView with a list of SubFunctionItem entries, in which an entry whose functionId
 * is "-1" is the placeholder slot. setData replaces the list, addItem and removeItem edit it, and
 * addPlaceholder appends the slot; each one notifies the grid. isFixed, onItemMoved and
 * onDragComplete answer the grid's move listener, and the end of a drag is passed on to the
 * completion callback. getView draws the placeholder as a blank cell. Other items get an icon and
 * a name, plus a remove mark in edit mode and a count badge outside it.
 */
package gridadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CompletionCallback;
import com.jalvonex.supercarstore.fragment.GridItemCallback;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.draggridview.HandyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench's own functions in the customise screen: a drag grid of the chosen functions,
 * ending in an empty placeholder slot (functionId "-1") while there is room (fewer than 27). The placeholder is
 * fixed; the others can be dragged into a new order, and in edit mode carry a remove mark.
 */
public class SelectedFunctionAdapter extends BaseAdapter implements HandyGridView.OnItemMovedListener {
    private static final String PLACEHOLDER_ID = "-1";
    private static final int MAX_FUNCTIONS = 27; // the most the function screen lets the home screen hold

    private final Context context;
    private List<SubFunctionItem> items = new ArrayList<SubFunctionItem>();
    private GridItemCallback gridItemCallback;
    private CompletionCallback completionCallback;

    public SelectedFunctionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SubFunctionItem> items) {
        // A null list becomes an empty one, so later calls never hit null. A given list is kept,
        // not copied, so addItem and the other edits change the caller's list.
        this.items = items != null ? items : new ArrayList<SubFunctionItem>();
        notifyDataSetChanged();
    }

    /** Adds a function before the placeholder, if there is one; the 27th function takes its slot. */
    public void addItem(SubFunctionItem item) {
        // The insert point is the end, or the placeholder's index if the last entry is the
        // placeholder: with [A, B, -1], index 2 gives [A, B, new, -1].
        int index = items.size();
        if (index > 0 && isPlaceholder(items.get(index - 1))) {
            index--;
        }
        items.add(index, item);
        // With 26 functions plus the placeholder, adding one makes 28 entries. The trailing
        // placeholder then goes, leaving 27 functions.
        if (items.size() > MAX_FUNCTIONS && isPlaceholder(items.get(items.size() - 1))) {
            items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void removeItem(SubFunctionItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by functionId and removes only the first match. An unknown id leaves the
            // list unchanged but still notifies.
            if (TextUtils.equals(items.get(i).functionId, item.functionId)) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void addPlaceholder() {
        SubFunctionItem placeholder = new SubFunctionItem();
        placeholder.functionId = PLACEHOLDER_ID;
        items.add(placeholder);
        notifyDataSetChanged();
    }

    public void setGridItemCallback(GridItemCallback gridItemCallback) {
        this.gridItemCallback = gridItemCallback;
    }

    public void setOnGridCompleteListener(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    private static boolean isPlaceholder(SubFunctionItem item) {
        return PLACEHOLDER_ID.equals(item.functionId);
    }

    @Override
    public boolean isFixed(int position) {
        // Positions outside the list count as fixed too, the same as the placeholder.
        return position < 0 || position >= items.size() || isPlaceholder(items.get(position));
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Remove then insert shifts the items in between: moving from 0 to 2 in [A, B, C] gives
        // [B, C, A].
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public void onDragComplete() {
        if (completionCallback != null) {
            completionCallback.complete();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubFunctionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the visibility its last item gave it, so every mark below is set
        // on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.fragment_more_function_subitem, parent, false);
        SubFunctionItem item = items.get(position);
        RemoteImageView icon = (RemoteImageView) view.findViewById(R.id.rimgv_icon);
        TextView name = (TextView) view.findViewById(R.id.tv_function_name);
        View removeMark = view.findViewById(R.id.imgv_choosed);
        View addMark = view.findViewById(R.id.imgv_choose);
        View level = view.findViewById(R.id.iv_more_function_level);
        View redPoint = view.findViewById(R.id.ll_more_function_red_point_num);
        TextView redCount = (TextView) view.findViewById(R.id.tv_more_function_red_point_num);
        // The add mark and the level icon are never shown in this grid.
        addMark.setVisibility(View.GONE);
        level.setVisibility(View.GONE);
        if (isPlaceholder(item)) {
            icon.setVisibility(View.INVISIBLE);
            name.setText("");
            removeMark.setVisibility(View.GONE);
            redPoint.setVisibility(View.GONE);
            return view;
        }
        icon.setVisibility(View.VISIBLE);
        icon.showResource(R.drawable.tips_default_icon);
        icon.loadUrl(item.icon);
        name.setText(item.name);
        removeMark.setVisibility(item.isEdit ? View.VISIBLE : View.GONE);
        // The badge shows only outside edit mode and for a count that is neither empty nor "0":
        // num "3" shows 3, while "0" hides the badge.
        boolean hasCount = !item.isEdit && !TextUtils.isEmpty(item.num) && !"0".equals(item.num);
        redPoint.setVisibility(hasCount ? View.VISIBLE : View.GONE);
        if (hasCount) {
            // Text is set only when the badge shows, so a hidden badge may keep an older count.
            redCount.setText(item.num);
        }
        return view;
    }
}
