// Stand-in for the cloud storage SDK's user: a session token is taken as given (no server) and the user becomes
// the current one, kept in memory until logOut. Set nextOutcome to "fail" to make the next createWithSessionToken throw.
package cn.leancloud;

public class LCUser extends LCObject {

    public static volatile String nextOutcome;
    private static LCUser currentUser;

    public static synchronized LCUser getCurrentUser() {
        return currentUser;
    }

    public static synchronized void logOut() {
        currentUser = null;
    }

    public static synchronized <T extends LCUser> T createWithSessionToken(Class<T> clazz, String userId,
            String sessionToken) throws LCException {
        String outcome = nextOutcome;
        nextOutcome = null;
        if ("fail".equals(outcome) || userId == null || sessionToken == null || sessionToken.length() == 0) {
            throw new LCException("Could not find user with this session token");
        }
        T user;
        try {
            user = clazz.newInstance();
        } catch (Exception e) {
            throw new LCException(e.toString());
        }
        user.objectId = userId;
        currentUser = user;
        return user;
    }
}
