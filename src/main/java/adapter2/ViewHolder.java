/*
 * Inflates a list row once, stores itself in the row's tag and caches child views by id, so repeat
 * bindings skip findViewById. ViewHolderAdapter gets instances through obtain.
 */
package adapter2;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
* 描述：
* help to get item layout
*/
public class ViewHolder {
    private View itemView;
    private SparseArray<View> views;

    /**
     * Tagging the row with this holder is what lets obtain recover it when the row is reused.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        views = new SparseArray<View>();
        itemView.setTag(this);
    }

    /*获取 holder*/
    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        // A non-null convertView must carry a holder that this class tagged; its layout is reused
        // as is, without inflating layoutRes.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutRes, position);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // The child is looked up only on a cache miss, and the result is stored under its id.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /** The name most row bindings call; the same cached lookup as findView. */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }
}
