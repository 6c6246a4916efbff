/*
 * Builds the search box in code, with no layout around it. Registers a text-change listener and a
 * clear listener that both append to one event list. Then it types text and taps the clear button,
 * so the list's order shows which callbacks fired and in what sequence.
 */
package com.jalvonex.supercarstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The search box hands each text change to the listener, under any of its three names, and its clear button empties the box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClearEditTextForSearchTest {

    @Test
    public void typingReachesTheListenerAndClearEmptiesTheBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing null attributes builds the box from code alone; the activity only supplies the
        // context.
        ClearEditTextForSearch box = new ClearEditTextForSearch(activity, null);
        final List<String> events = new ArrayList<String>();
        box.setOnSearchTextChangedListener(new ClearEditTextForSearch.OnSearchTextChangedListener() {
            @Override
            public void onSearchTextChanged(Editable s) {
                events.add("text:" + s);
            }
        });
        box.setOnClearListener(new ClearEditTextForSearch.OnClearListener() {
            @Override
            public void onClear() {
                events.add("clear");
            }
        });

        box.getEditText().setText("粤B");
        // The clear button is found by position, as the third child of the box, so reordering the
        // box's children breaks this lookup.
        View clearButton = ((ViewGroup) box).getChildAt(2);
        assertEquals(View.VISIBLE, clearButton.getVisibility());
        clearButton.performClick();

        // Setting the text adds one text event, and the clear tap must add only the clear event; a
        // text event for the emptied box would make this fail.
        assertEquals("the clear listener alone hears the ×", "[text:粤B, clear]", events.toString());
        assertTrue(box.getSearchText().isEmpty());
        assertEquals(View.GONE, clearButton.getVisibility());
    }
}
