/*
 * Opens NimUIKit chat sessions from an activity. Every person-to-person method ends in
 * startP2PSession with the account id, and both team methods end in startTeamSession with the team
 * id.
 */
package chat;

import android.app.Activity;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens a chat session with a contact (an account id) or a team (a team id).
 */
public class ChatSessionLauncher {

    public static void startP2PChat(Activity activity, String contactId) {
        NimUIKit.startP2PSession(activity, contactId);
    }

    public static void startTeamChat(Activity activity, String teamId) {
        NimUIKit.startTeamSession(activity, teamId);
    }

    /**
     * These alias methods all open a person-to-person session, never a team one.
     */
    public static void startChat(Activity activity, String contactId) {
        startP2PChat(activity, contactId);
    }

    public static void startSession(Activity activity, String contactId) {
        startP2PChat(activity, contactId);
    }

    public static void launch(Activity activity, String contactId) {
        startP2PChat(activity, contactId);
    }

    public static void openP2pSession(Activity activity, String contactId) {
        startP2PChat(activity, contactId);
    }

    public static void openTeamSession(Activity activity, String teamId) {
        startTeamChat(activity, teamId);
    }
}
