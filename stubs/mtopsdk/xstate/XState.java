// Stand-in for the mtop SDK's shared session state (sid and user id of the signed-in user).
package mtopsdk.xstate;

public class XState {
    private static volatile String sid;
    private static volatile String userId;

    public static String getUserId() {
        return userId;
    }

    public static void setSessionInfo(String sid, String userId) {
        XState.sid = sid;
        XState.userId = userId;
    }
}
