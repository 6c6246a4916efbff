/*
 * Stand-in for SmartRefreshLayout's load-more listener under its R8-renamed name (a5.b_2):
 * c(layout) runs when the user pulls up past the end of the content.
 */
package a5;

import w4.j_2;

public interface b_2 {

    void c(j_2 refreshLayout);
}
