package com.jalvonex.supercarstore.view.tableview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import adapter.MaintenanceGroupAdapter;

/**
 * A table whose first column stays in place while the other columns scroll sideways; the whole
 * table scrolls up and down. c fills it from the adapter, b scrolls a column into view.
 */
public class ScrollablePanel extends ScrollView {
    private final LinearLayout content;
    private final HorizontalScrollView columns;
    private TableLayout fixed;
    private TableLayout grid;

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        columns = new HorizontalScrollView(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds the table from the adapter: column 0 fixed, the rest in the sideways scroll. */
    public void c(Activity activity, MaintenanceGroupAdapter adapter) {
        content.removeAllViews();
        columns.removeAllViews();
        fixed = new TableLayout(activity);
        grid = new TableLayout(activity);
        for (int row = 0; row < adapter.getRowCount(); row++) {
            TableRow fixedRow = new TableRow(activity);
            fixedRow.addView(adapter.getCellView(row, 0));
            fixed.addView(fixedRow);
            TableRow gridRow = new TableRow(activity);
            for (int column = 1; column < adapter.getColumnCount(); column++) {
                gridRow.addView(adapter.getCellView(row, column));
            }
            grid.addView(gridRow);
        }
        content.addView(fixed, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        columns.addView(grid);
        content.addView(columns, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Each row is as tall as the taller of its two halves.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fixed.getChildCount() && i < grid.getChildCount(); i++) {
                    int height = Math.max(fixed.getChildAt(i).getHeight(), grid.getChildAt(i).getHeight());
                    fixed.getChildAt(i).setMinimumHeight(height);
                    grid.getChildAt(i).setMinimumHeight(height);
                }
            }
        });
    }

    /** Scrolls so that the given mileage column (0 = the first) starts at the left edge. */
    public void b(int column) {
        if (grid == null || grid.getChildCount() == 0) {
            return;
        }
        TableRow header = (TableRow) grid.getChildAt(0);
        if (column >= 0 && column < header.getChildCount()) {
            View cell = header.getChildAt(column);
            columns.smoothScrollTo(cell.getLeft(), 0);
        }
    }
}
