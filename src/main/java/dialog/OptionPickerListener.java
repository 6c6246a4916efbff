package dialog;

import com.jalvonex.supercarstore.model.State;

/**
 * StateSelectListener whose picked State also reaches onOptionSelected.
 */
public interface OptionPickerListener extends StateSelectListener {
    @Override
    default void onSelected(State state) {
        onOptionSelected(state);
    }

    default void onOptionSelected(State state) {
    }
}
