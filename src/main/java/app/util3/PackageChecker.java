package app.util3;

/**
 * The install checks under the name that the payment screens use; AppInstallUtils holds the
 * members.
 */
public class PackageChecker extends AppInstallUtils {
}
