/*
 * Stand-in for the AMap 2D internal overlay type that the in-tree copy of AMap's internals
 * (app/map/MapDelegate) names as app.map.overlay.Marker; only the type is named there.
 */
package app.map.overlay;

public class Marker {
}
