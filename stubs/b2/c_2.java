/*
 * Stand-in for OkGo's Progress under its R8-renamed name (b2.c_2), as app.net2.RequestCallback2
 * names it.
 */
package b2;

public class c_2 {
}
