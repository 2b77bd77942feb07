/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.EMContactListener), written from this project's
 * callers (DemoHelper); not the vendor's code. Contact events the chat server delivers to the logged-in user.
 */
package com.hyphenate;

public interface EMContactListener {
    /** username became a contact of the current user */
    void onContactAdded(String username);

    /** username removed the current user from the contacts */
    void onContactDeleted(String username);

    /** username asks the current user to be friends */
    void onContactInvited(String username, String reason);

    /** username accepted the current user's friend request */
    void onFriendRequestAccepted(String username);

    /** username declined the current user's friend request */
    void onFriendRequestDeclined(String username);
}
