package gdpr;

/**
 * The privacy-policy server's answer for this user, as last fetched.
 */
public abstract class GdprPermission {
    /**
     * Null until a response has been stored.
     */
    public static String response;
}
