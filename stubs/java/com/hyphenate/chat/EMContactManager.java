/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMContactManager), written from this project's
 * callers; not the vendor's code. Keeps the chat server's contacts (both ways) and pending friend requests
 * in memory. The receive... methods are the server delivering another user's act to the logged-in user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    /** user -> his contacts */
    private final Map<String, Set<String>> contacts = new HashMap<>();
    /** invitee -> (inviter -> reason) */
    private final Map<String, Map<String, String>> invitations = new HashMap<>();
    private volatile EMContactListener listener;

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** The logged-in user asks username to be friends; the request waits with username. */
    public void addContact(String username, String reason) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        if (username == null || username.isEmpty() || username.equals(me)) {
            throw new HyphenateException("cannot add " + username + " as a contact");
        }
        synchronized (this) {
            invitationsTo(username).put(me, reason);
        }
    }

    /** The logged-in user accepts username's request: both become contacts and onContactAdded follows. */
    public void acceptInvitation(String username) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        synchronized (this) {
            invitationsTo(me).remove(username);
            link(me, username, true);
        }
        EMContactListener l = listener;
        if (l != null) {
            l.onContactAdded(username);
        }
    }

    /** The logged-in user removes username from the contacts (both ways). */
    public void deleteContact(String username) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        synchronized (this) {
            link(me, username, false);
        }
    }

    /** No one is ever put on the blacklist, so it is empty. */
    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }

    /** The logged-in user's contacts. */
    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(contactsOf(EMClient.getInstance().requireUser()));
    }

    /** Server side: the friend requests waiting with invitee, inviter -> reason. */
    public synchronized Map<String, String> getInvitations(String invitee) {
        return new LinkedHashMap<>(invitationsTo(invitee));
    }

    /**
     * Server side: inviter asks the logged-in user to be friends. He hears onContactInvited, or with
     * EMOptions' acceptInvitationAlways the two become contacts at once and he hears onContactAdded.
     */
    public void receiveInvitation(String inviter, String reason) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        boolean always = EMClient.getInstance().getOptions().getAcceptInvitationAlways();
        synchronized (this) {
            if (always) {
                link(me, inviter, true);
            } else {
                invitationsTo(me).put(inviter, reason);
            }
        }
        EMContactListener l = listener;
        if (l != null) {
            if (always) {
                l.onContactAdded(inviter);
            } else {
                l.onContactInvited(inviter, reason);
            }
        }
    }

    /** Server side: invitee accepted the logged-in user's request; both become contacts. */
    public void receiveAccepted(String invitee) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        synchronized (this) {
            invitationsTo(invitee).remove(me);
            link(me, invitee, true);
        }
        EMContactListener l = listener;
        if (l != null) {
            l.onFriendRequestAccepted(invitee);
        }
    }

    /** Server side: username removed the logged-in user from his contacts. */
    public void receiveDeleted(String username) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        synchronized (this) {
            link(me, username, false);
        }
        EMContactListener l = listener;
        if (l != null) {
            l.onContactDeleted(username);
        }
    }

    private void link(String a, String b, boolean linked) {
        if (linked) {
            contactsOf(a).add(b);
            contactsOf(b).add(a);
        } else {
            contactsOf(a).remove(b);
            contactsOf(b).remove(a);
        }
    }

    private Set<String> contactsOf(String user) {
        Set<String> set = contacts.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            contacts.put(user, set);
        }
        return set;
    }

    private Map<String, String> invitationsTo(String user) {
        Map<String, String> map = invitations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            invitations.put(user, map);
        }
        return map;
    }
}
