package permission;

/**
 * The stored user under the name that the navigator reads it with; LocalStore holds the members.
 */
public class UserInfoCache extends LocalStore {
}
