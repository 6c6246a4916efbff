/*
 * EditText that keeps its own list of text watchers alongside the platform's registration. Adding
 * records the watcher and then passes it on. Removing drops the first matching entry, if there is
 * one, and always forwards the call.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MyEditText extends EditText {

    private List<TextWatcher> textWatchers;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created on the first add, so it stays null until then.
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }

        // Adding the same watcher twice records it twice.
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            // indexOf matches by equals, and only that first occurrence is removed.
            final int i = textWatchers.indexOf(watcher);

            if (i >= 0) {
                textWatchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }
}
