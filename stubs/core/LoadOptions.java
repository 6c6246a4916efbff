/*
 * Stand-in for Glide's Options under the renamed package of the in-tree copy of Glide's engine
 * (app/engine): the options of one load, handed on to encoders.
 */
package core;

public final class LoadOptions {
}
