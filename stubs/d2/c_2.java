/*
 * Stand-in for OkGo's Request under its R8-renamed name (d2.c_2), as app.net2.RequestCallback2
 * names it.
 */
package d2;

public class c_2<T, R extends c_2> {
}
