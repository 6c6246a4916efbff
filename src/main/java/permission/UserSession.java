package permission;

/**
 * The session store under the name that screens read it with; LocalStore holds the members.
 */
public class UserSession extends LocalStore {
}
