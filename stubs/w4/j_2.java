/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface under the R8-renamed name the app's
 * code was built against (w4.j_2): what a listener gets back, with the members the app calls on
 * the layout: C(bool) enables pull-down refresh, B(bool) enables pull-up load-more, m() finishes a
 * load-more, r() finishes a refresh.
 */
package w4;

public interface j_2 {

    j_2 C(boolean enableRefresh);

    j_2 B(boolean enableLoadMore);

    j_2 m();

    j_2 r();
}
