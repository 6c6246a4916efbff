/*
 * Narrows StateListDialog to plain State items. It hands the dialog a new copy of the given list,
 * so later edits to the caller's list don't reach the dialog, and the list must not be null.
 */
package dialog;

import android.app.Activity;

import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * StateListDialog over plain States.
 */
public class StateSelectDialog extends StateListDialog<State> {

    public StateSelectDialog(Activity activity, List<State> states, StateSelectListener listener) {
        super(activity, new ArrayList<State>(states), listener);
    }

    public void setHeader(String title) {
        setTitle(title);
    }
}
