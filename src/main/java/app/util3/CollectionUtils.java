package app.util3;

/**
 * The list checks under the name that the sales screens use; ListUtils holds the members.
 */
public class CollectionUtils extends ListUtils {
}
