/*
 * Callback with separate methods for empty positions and for ObjectItem positions.
 */
package app.listener;

import coverflow.BillNavigator;

public interface ItemListener {
    void visitEmpty(BillNavigator navigator, int position);
    void visitObject(ObjectItem item, int position);
}
