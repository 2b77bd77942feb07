/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMGroupManager), written from this project's
 * callers; not the vendor's code. Keeps the chat server's groups in memory. The app applies to join; the
 * app's backend (or a test) creates groups, adds and removes members and destroys groups, as the real
 * backend does through the chat server; a change that concerns the logged-in user reaches the listeners.
 */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.adapter.EMAGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {
    /** Group ids are long numbers, as the app tells a group id from a user id by its length (> 8). */
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 100);

    private final Map<String, EMGroup> groups = new HashMap<>();
    final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    /** Groups are kept in memory, so there is nothing to load. */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** The logged-in user asks the group's owner to be let in. */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        requestToJoin(groupId, EMClient.getInstance().requireUser(), reason);
    }

    /** Server side: applicant asks to join groupId; its owner, if logged in, hears onRequestToJoinReceived. */
    public void receiveJoinRequest(String groupId, String applicant, String reason) throws HyphenateException {
        requestToJoin(groupId, applicant, reason);
    }

    private void requestToJoin(String groupId, String applicant, String reason) throws HyphenateException {
        EMGroup group = existing(groupId);
        synchronized (group) {
            if (group.members.contains(applicant)) {
                throw new HyphenateException("already in group " + groupId);
            }
            group.joinRequests.put(applicant, reason);
        }
        if (group.owner.equals(EMClient.getInstance().getCurrentUser())) {
            for (EMGroupChangeListener listener : listeners) {
                listener.onRequestToJoinReceived(groupId, group.groupName, applicant, reason);
            }
        }
    }

    /**
     * Server side: a new group of owner with the given members (the owner among them, as the server makes
     * the group on his behalf); its id is returned by getGroupId(). The members are added as by
     * addUsersToGroup, so a logged-in member, the owner too, hears of it.
     */
    public EMGroup createGroup(String owner, String groupName, String[] members) {
        EMGroup group = new EMGroup(new EMAGroup());
        group.groupId = String.valueOf(ids.incrementAndGet());
        group.groupName = groupName;
        group.owner = owner;
        synchronized (this) {
            groups.put(group.groupId, group);
        }
        addMembers(group, members);
        return group;
    }

    /**
     * Server side: the owner adds members (this is also how a request to join is accepted). A logged-in
     * user added hears onRequestToJoinAccepted if he had asked, else onAutoAcceptInvitationFromGroup.
     */
    public void addUsersToGroup(String groupId, String[] members) throws HyphenateException {
        addMembers(existing(groupId), members);
    }

    private void addMembers(EMGroup group, String[] members) {
        String me = EMClient.getInstance().getCurrentUser();
        boolean meAdded = false;
        boolean meAsked = false;
        synchronized (group) {
            for (String member : members) {
                if (group.members.add(member) && member.equals(me)) {
                    meAdded = true;
                    meAsked = group.joinRequests.containsKey(me);
                }
                group.joinRequests.remove(member);
            }
        }
        if (!meAdded) {
            return;
        }
        for (EMGroupChangeListener listener : listeners) {
            if (meAsked) {
                listener.onRequestToJoinAccepted(group.groupId, group.groupName, group.owner);
            } else if (EMClient.getInstance().getOptions().getAutoAcceptGroupInvitation()) {
                listener.onAutoAcceptInvitationFromGroup(group.groupId, group.owner, "");
            }
        }
    }

    /** Server side: username is taken out of the group; if that is the logged-in user he hears onUserRemoved. */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup group = existing(groupId);
        synchronized (group) {
            group.members.remove(username);
        }
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            for (EMGroupChangeListener listener : listeners) {
                listener.onUserRemoved(groupId, group.groupName);
            }
        }
    }

    /** The logged-in user leaves the group; its owner can only destroy it. */
    public void leaveGroup(String groupId) throws HyphenateException {
        String me = EMClient.getInstance().requireUser();
        EMGroup group = existing(groupId);
        if (me.equals(group.owner)) {
            throw new HyphenateException("the owner cannot leave group " + groupId);
        }
        synchronized (group) {
            group.members.remove(me);
        }
    }

    /** Server side: the group is gone; a logged-in member other than the owner hears onGroupDestroyed. */
    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup group = existing(groupId);
        synchronized (this) {
            groups.remove(groupId);
        }
        String me = EMClient.getInstance().getCurrentUser();
        if (me != null && !me.equals(group.owner) && group.getMembers().contains(me)) {
            for (EMGroupChangeListener listener : listeners) {
                listener.onGroupDestroyed(groupId, group.groupName);
            }
        }
    }

    private EMGroup existing(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("group " + groupId + " does not exist");
        }
        return group;
    }
}
