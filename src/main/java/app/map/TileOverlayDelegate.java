/*
 * Declares a tile overlay that reports its visibility and alpha and can be removed.
 */
package app.map;

public interface TileOverlayDelegate {
    boolean isVisible();

    float getAlpha();

    void remove();
}
