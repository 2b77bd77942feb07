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

    /** The user with this phone number, or null. */
    public User byName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }
}
