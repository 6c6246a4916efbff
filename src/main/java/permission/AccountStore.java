package permission;

/**
 * The signed-in account under the name that the chat screens read it with; LocalStore holds the
 * members.
 */
public class AccountStore extends LocalStore {
}
