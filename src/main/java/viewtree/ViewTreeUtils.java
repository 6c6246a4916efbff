package viewtree;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-ups in a view tree.
 */
public class ViewTreeUtils {

    /**
     * Every view under root, root included, whose tag equals one of the given tags.
     */
    public static List<View> findViewsWithTags(View root, String... tags) {
        List<View> found = new ArrayList<View>();
        collect(root, tags, found);
        return found;
    }

    private static void collect(View view, String[] tags, List<View> found) {
        Object tag = view.getTag();
        for (String t : tags) {
            if (t.equals(tag)) {
                found.add(view);
                break;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), tags, found);
            }
        }
    }
}
