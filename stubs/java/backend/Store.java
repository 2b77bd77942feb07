/*
 * Part of the backend stand-in (see BackendServer): the users it keeps in memory.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    /** A user of the app's server. */
    public static class User {
        public int id;
        public String username = "";   // the phone number
        public String password = "";   // as the app sends it (already hashed)
        public String token;           // kept across logins
        public String nickname = "";
        public String sex = "";
        public String city = "";
        public String icon = "";
        public String signature = "";
    }

    public final Map<Integer, User> users = new ConcurrentHashMap<>();
    public final AtomicInteger nextId = new AtomicInteger(10000);

    /** A friend request recorded for the invited user (to) from the inviter (from). */
    public static class FriendRequest {
        public int to;
        public int from;
        public String message = "";
    }

    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Each user's friends by id; a friendship is stored on both sides. */
    public final Map<Integer, java.util.Set<Integer>> friends = new ConcurrentHashMap<>();
    public final java.util.List<FriendRequest> friendRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The friend ids of a user (a live set). */
    public java.util.Set<Integer> friendsOf(int id) {
        return friends.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
    }

    /** The user with this phone number, or null. */
    public User byName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }
}
