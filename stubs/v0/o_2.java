/*
 * Stand-in for Glide's GlideException under its R8-renamed name (v0.o_2): why a load failed.
 */
package v0;

public class o_2 extends Exception {

    public o_2(String message) {
        super(message);
    }

    public o_2(String message, Throwable cause) {
        super(message, cause);
    }
}
