package dialog;

import android.app.Activity;

import com.jalvonex.supercarstore.model.State;

import java.util.List;

/**
 * The state picker under the name some screens use.
 */
public class OptionPickerDialog extends StateSelectDialog {

    public OptionPickerDialog(Activity activity, List<State> states, OptionPickerListener listener) {
        super(activity, states, listener);
    }

    public void setPickerTitle(String title) {
        setTitle(title);
    }
}
