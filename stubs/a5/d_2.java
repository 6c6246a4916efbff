/*
 * Stand-in for SmartRefreshLayout's refresh listener under its R8-renamed name (a5.d_2):
 * b(layout) runs when the user pulls down at the top of the content.
 */
package a5;

import w4.j_2;

public interface d_2 {

    void b(j_2 refreshLayout);
}
