/*
 * Stand-in for the AMap 2D internal type that the in-tree copy of AMap's internals
 * (app/map/MapDelegate) names as app.map.core.CameraUpdate; only the type is named there.
 */
package app.map.core;

public class CameraUpdate {
}
