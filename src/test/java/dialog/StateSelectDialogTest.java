/*
 * Opens the state selection dialog over two states and builds the second row from the list
 * adapter. It taps that row and confirm twice. The first pass should hand back that state itself,
 * and the second pass, after the repeat tap takes the tick off, should hand back null.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The state picker hands back the ticked row on confirm, and null once the tick is taken off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateSelectDialogTest {

    @Test
    public void confirmHandsBackTheTickedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<State> states = new ArrayList<State>();
        states.add(new State("1", "男"));
        states.add(new State("2", "女"));
        final List<State> picked = new ArrayList<State>();
        StateSelectDialog dialog = new StateSelectDialog(activity, states, new StateSelectListener() {
            @Override
            public void onSelected(State state) {
                picked.add(state);
            }
        });
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.lv_content);
        // The row is built directly from the adapter with getView, so the same row view is tapped
        // both times.
        View row = list.getAdapter().getView(1, null, list);
        View confirm = dialog.findViewById(R.id.tv_confirm);

        // The click is sent to rl_root inside the row, the view the test treats as the row's tap
        // target.
        row.findViewById(R.id.rl_root).performClick();
        confirm.performClick();
        row.findViewById(R.id.rl_root).performClick();
        confirm.performClick();

        assertEquals(2, picked.size());
        // assertSame checks that the listener gets the very object from the list, not an equal
        // copy.
        assertSame(states.get(1), picked.get(0));
        assertNull(picked.get(1));
    }
}
