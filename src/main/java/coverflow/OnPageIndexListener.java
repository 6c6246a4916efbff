/*
 * Receives the zero-based index of the page that a BillNavigator pager has just selected.
 */
package coverflow;

public interface OnPageIndexListener {
    void onPageSelected(int position);
}
