package dialog;

import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;

/**
 * StateListDialog's listener for a list of plain States. The picked State (null when none is
 * ticked) comes to onStateSelected, which hands it to onSelected unless overridden.
 */
public interface StateSelectListener extends StateListDialog.OnStateSelectListener<State> {
    @Override
    default void onStateSelected(State state) {
        onSelected(state);
    }

    default void onSelected(State state) {
    }
}
