/*
 * Stand-in for Glide's DataSource under the renamed package of the in-tree copy of Glide's engine
 * (app/engine): where fetched data came from.
 */
package core;

public enum DataSource {
    DATA_DISK_CACHE
}
