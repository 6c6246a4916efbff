/*
 * Stand-in for Glide's Transition under its R8-renamed name (n1.b_2); this loader runs no
 * transitions and hands targets null.
 */
package n1;

public interface b_2<R> {
}
