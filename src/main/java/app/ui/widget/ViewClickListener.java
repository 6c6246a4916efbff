/*
 * Callback invoked with the view that was clicked.
 */
package app.ui.widget;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(View view);
}
