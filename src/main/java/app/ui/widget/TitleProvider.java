/*
 * Supplies a single string label through getLabel.
 */
package app.ui.widget;

public interface TitleProvider {
    String getLabel();
}
