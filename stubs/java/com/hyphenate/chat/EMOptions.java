/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMOptions), written from this project's callers;
 * not the vendor's code. Read by EMClient.init (auto-login) and by the managers when an event arrives.
 */
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;
    private boolean autoAcceptGroupInvitation = true;
    private boolean autoLogin = true;

    /** true: a friend request is accepted at once instead of reaching onContactInvited */
    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    /** true: being added to a group reaches onAutoAcceptInvitationFromGroup */
    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public boolean getAutoAcceptGroupInvitation() {
        return autoAcceptGroupInvitation;
    }

    /** true: EMClient.init restores the last logged-in user */
    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
