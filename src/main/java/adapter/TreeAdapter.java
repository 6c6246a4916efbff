/*
 * Renders each row of the base tree list as a horizontal layout holding an expand icon and the
 * node's name. getItemView reuses a recycled LinearLayout or builds one with newRow, then fills it
 * with bindRow; subclasses can extend both, because newRow fixes each child's position and bindRow
 * reads them back by index.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tree.TreeNode;

/**
 * tree.TreeAdapter with rows of an expand icon (for nodes with children) and the node's name.
 */
public class TreeAdapter extends tree.TreeAdapter {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public TreeAdapter(ListView listView, Context context, List<? extends TreeNode> items, int rootLevel, int expandedIndex, int collapsedIndex) {
        // The wildcard list is cast to a raw List so a list of any TreeNode subtype can be handed
        // to the superclass constructor.
        super(listView, context, (List) items, rootLevel, expandedIndex, collapsedIndex);
    }

    @Override
    public View getItemView(TreeNode node, int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, so it must always be rebound.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        bindRow(row, node);
        return row;
    }

    /**
     * Children sit at fixed indexes, icon at 0 and name at 1; a subclass adding views must append
     * them after these.
     */
    protected LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // Minimum height is four times the 12dp padding, so 48dp; at density 2 that is 24px
        // padding and 96px height.
        row.setMinimumHeight(padding * 4);
        row.addView(new ImageView(context));
        TextView name = new TextView(context);
        name.setPadding(padding, 0, padding, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    /** The icon shows expanded or collapsed, or nothing on a leaf; the name follows. */
    protected void bindRow(LinearLayout row, TreeNode node) {
        ImageView icon = (ImageView) row.getChildAt(0);
        int iconRes = node.isChecked() ? node.expandedIndex : node.collapsedIndex;
        if (node.isLeaf() || iconRes <= 0) {
            // INVISIBLE rather than GONE keeps the icon's space, so names line up for leaves and
            // for nodes whose icon resource is not positive.
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }
        ((TextView) row.getChildAt(1)).setText(node.getName());
    }
}
