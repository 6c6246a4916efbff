/*
 * Stand-in for Glide's DataSource under its R8-renamed name (s0.a_2): where a loaded picture came
 * from.
 */
package s0;

public enum a_2 {
    LOCAL,
    REMOTE
}
