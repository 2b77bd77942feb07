/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMGroup), written from this project's callers;
 * not the vendor's code. A chat group on the chat server: id, name, owner, members (owner included) and
 * the requests to join that wait for the owner. Serializable, so that the app's subclass can be put in an Intent.
 */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMAGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroup implements Serializable {
    String groupId;
    String groupName;
    String owner;
    final Set<String> members = new LinkedHashSet<>();
    /** applicant -> reason */
    final Map<String, String> joinRequests = new LinkedHashMap<>();

    public EMGroup(EMAGroup group) {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** The requests to join that the owner has not answered: applicant -> reason. */
    public synchronized Map<String, String> getJoinRequests() {
        return new LinkedHashMap<>(joinRequests);
    }
}
