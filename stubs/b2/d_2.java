/*
 * Stand-in for OkGo's Response under its R8-renamed name (b2.d_2), as app.net2.RequestCallback2
 * names it.
 */
package b2;

public class d_2<T> {
}
