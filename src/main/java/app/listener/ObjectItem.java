package app.listener;

/**
 * A list position that holds an object, as ItemListener receives it beside the empty slots.
 */
public class ObjectItem {
}
