/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.EMGroupChangeListener), written from this project's
 * callers (DemoHelper); not the vendor's code. Group events the chat server delivers to the logged-in user;
 * exactly the methods the app overrides.
 */
package com.hyphenate;

import java.util.List;

public interface EMGroupChangeListener {
    void onInvitationDeclined(String groupId, String invitee, String reason);

    /** the current user was added to groupId by inviter and joined it on his own (auto-accept) */
    void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);

    void onInvitationAccepted(String groupId, String invitee, String reason);

    /** groupId, of which the current user was a member, was destroyed */
    void onGroupDestroyed(String groupId, String groupName);

    /** the current user was removed from groupId */
    void onUserRemoved(String groupId, String groupName);

    /** applicant asks to join groupId, which the current user owns */
    void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason);

    void onOwnerChanged(String groupId, String newOwner, String oldOwner);

    void onMuteListAdded(String groupId, List<String> mutes, long muteExpire);

    void onAdminAdded(String groupId, String administrator);

    void onMuteListRemoved(String groupId, List<String> mutes);

    /** the owner accepted the current user's request to join groupId */
    void onRequestToJoinAccepted(String groupId, String groupName, String accepter);

    void onAdminRemoved(String groupId, String administrator);

    void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason);
}
