package adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tree.TreeNode;

/**
 * A tree whose rows carry a check box. Ticking a node ticks its whole subtree and its ancestors;
 * clearing it clears the subtree and each ancestor left with no ticked child. Locked nodes can't
 * be changed. The listener hears of every change made in the list.
 */
public class TreeListAdapter extends TreeAdapter {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private final OnSelectionChangedListener listener;

    public TreeListAdapter(ListView listView, Context context, List<? extends TreeNode> items, int rootLevel, int expandedIndex, int collapsedIndex) {
        this(listView, context, items, rootLevel, expandedIndex, collapsedIndex, null);
    }

    public TreeListAdapter(ListView listView, Context context, List<? extends TreeNode> items, int rootLevel, int expandedIndex, int collapsedIndex, OnSelectionChangedListener listener) {
        super(listView, context, items, rootLevel, expandedIndex, collapsedIndex);
        this.listener = listener;
    }

    /** All the nodes, typed as the caller's list. */
    @SuppressWarnings("rawtypes")
    @Override
    public List getAllNodes() {
        return super.getAllNodes();
    }

    /** The ticked nodes by id, in tree order. */
    public Map<String, TreeNode> getSelectedNodes() {
        Map<String, TreeNode> selected = new LinkedHashMap<String, TreeNode>();
        for (TreeNode node : allNodes) {
            if (node.isSelected()) {
                selected.put(node.getId(), node);
            }
        }
        return selected;
    }

    /** Ticks exactly the nodes whose ids the map holds. */
    public void setSelectedNodes(Map<String, TreeNode> selected) {
        for (TreeNode node : allNodes) {
            node.setSelected(selected != null && selected.containsKey(node.getId()));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedNodes(null);
    }

    @Override
    protected LinearLayout newRow() {
        LinearLayout row = super.newRow();
        CheckBox box = new CheckBox(context);
        box.setFocusable(false); // a focusable box would keep the list from hearing a tap on its row (which opens the node)
        row.addView(box);
        return row;
    }

    @Override
    protected void bindRow(LinearLayout row, final TreeNode node) {
        super.bindRow(row, node);
        CheckBox box = (CheckBox) row.getChildAt(2);
        box.setChecked(node.isSelected());
        box.setEnabled(!node.isLocked());
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNodeSelected(node, !node.isSelected());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }
}
