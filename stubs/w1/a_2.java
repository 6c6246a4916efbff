/*
 * Stand-in for OkGo's Callback under its R8-renamed name (w1.a_2), the super-interface of the
 * in-tree app.net2.RequestCallback2, which declares the callback's methods itself.
 */
package w1;

public interface a_2<T> {
}
