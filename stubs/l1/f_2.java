/*
 * Stand-in for Glide's RequestOptions under its R8-renamed name (l1.f_2): W(resId) sets the
 * placeholder, which the request also shows when loading fails.
 */
package l1;

public class f_2 {

    private int placeholderId;

    public f_2 W(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public int placeholderId() {
        return placeholderId;
    }
}
