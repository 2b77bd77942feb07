/*
 * Part of the backend stand-in (see BackendServer): its endpoints for users, SMS codes, the session,
 * the profile, friends and the STS token.
 */
package backend;

import static backend.BackendServer.STORE;
import static backend.BackendServer.route;

import backend.BackendServer.Refusal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Registers with BackendServer.route the handlers for accounts, SMS codes, sessions, profiles and
 * friends, all reading and changing the shared in-memory STORE, so nothing they record outlives
 * the process.
 */
class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        route("/user/getValidation.do", r -> {
            String phone = phone(r.str("username"));
            if (STORE.byName(phone) != null) throw new Refusal("1004");
            return sendCode(phone);
        });
        route("/user/regist.do", r -> {
            String phone = phone(r.str("username"));
            if (r.str("password").isEmpty()) throw new Refusal("1006");
            synchronized (STORE) {
                if (STORE.byName(phone) != null) throw new Refusal("1004");
                checkCode(phone, r.str("code"));
                Store.User u = new Store.User();
                u.id = STORE.nextId.incrementAndGet();
                u.username = phone;
                u.password = r.str("password");
                u.sex = "0".equals(r.str("sex")) ? "男" : "1".equals(r.str("sex")) ? "女" : "";
                STORE.users.put(u.id, u);
            }
            return null;
        });
        // POST username/password, or GET with the id/token headers of a saved session
        route("/user/login.do", r -> {
            Store.User u;
            if (r.headers.containsKey("token")) {
                u = r.user();
            } else {
                if (r.str("username").isEmpty()) throw new Refusal("1001");
                u = STORE.byName(r.str("username"));
                if (u == null) throw new Refusal("1007");
                if (!u.password.equals(r.str("password"))) throw new Refusal("1002");
                synchronized (u) {
                    if (u.token == null) u.token = UUID.randomUUID().toString();
                }
            }
            JSONObject o = profile(u);
            o.put("password", u.password);
            o.put("token", u.token);
            return o;
        });
        route("/user/out.do", r -> {
            r.user();
            return null;
        });
        route("/user/getValidationPWD.do", r -> {
            String phone = r.str("username");
            if (STORE.byName(phone) == null) throw new Refusal("1007");
            return sendCode(phone);
        });
        route("/user/updatePassword.do", r -> {
            Store.User u = STORE.byName(r.str("username"));
            if (u == null) throw new Refusal("1007");
            if (r.str("password").isEmpty()) throw new Refusal("1032");
            checkCode(u.username, r.str("code"));
            u.password = r.str("password");
            return null;
        });
        route("/chat/getValidationUser.do", r -> {
            r.user();
            String phone = phone(r.str("newUsername"));
            if (STORE.byName(phone) != null) throw new Refusal("1004");
            return sendCode(phone);
        });
        route("/chat/updateUsername.do", r -> {
            Store.User u = r.user();
            String phone = phone(r.str("newUsername"));
            synchronized (STORE) {
                if (STORE.byName(phone) != null) throw new Refusal("1004");
                checkCode(phone, r.str("code"));
                u.username = phone;
            }
            return null;
        });
        // one of nickname, sex, city, signature
        route("/chat/upUser.do", r -> {
            Store.User u = r.user();
            boolean changed = false;
            if (r.json.has("nickname")) {
                u.nickname = r.str("nickname");
                changed = true;
            }
            if (r.json.has("sex")) {
                u.sex = r.str("sex");
                changed = true;
            }
            if (r.json.has("city")) {
                u.city = r.str("city");
                changed = true;
            }
            if (r.json.has("signature")) {
                u.signature = r.str("signature");
                changed = true;
            }
            if (!changed) throw new Refusal("1006");
            return null;
        });
        route("/userPhoto/saveIcon.do", r -> {
            Store.User u = r.user();
            if (r.str("icon").isEmpty()) throw new Refusal("1014");
            u.icon = r.str("icon");
            return null;
        });
        route("/aly/getStsToken.do", r -> {
            r.user();
            // The key id, secret and token are random text made up here rather than credentials
            // issued by an STS service, so a storage service that checks STS credentials refuses
            // any request signed with them.
            JSONObject o = new JSONObject();
            o.put("AccessKeyId", "STS." + random(16));
            o.put("AccessKeySecret", random(30));
            o.put("SecurityToken", random(60));
            return o;
        });

        // friends: the invited user's app records the request
        route("/chat/saveNewFriend.do", r -> {
            Store.User me = r.user();
            Store.User inviter = STORE.users.get(r.num("newFriendId"));
            if (inviter == null) throw new Refusal("1007");
            if (inviter.id == me.id) throw new Refusal("1038");
            if (STORE.friendsOf(me.id).contains(inviter.id)) throw new Refusal("1030");
            dropRequests(me.id, inviter.id);
            Store.FriendRequest request = new Store.FriendRequest();
            request.to = me.id;
            request.from = inviter.id;
            request.message = r.str("message");
            STORE.friendRequests.add(request);
            return null;
        });
        route("/chat/findNewFriend.do", r -> {
            Store.User me = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (Store.FriendRequest request : STORE.friendRequests) {
                Store.User from = STORE.users.get(request.from);
                if (request.to != me.id || from == null) continue;
                JSONObject o = profile(from);
                o.put("newFriendId", String.valueOf(from.id));
                o.put("message", request.message);
                list.add(o);
            }
            return BackendServer.array(list);
        });
        // both sides call it once the chat server reports the new contact; a second call is no error
        route("/chat/saveFriend.do", r -> {
            Store.User me = r.user();
            Store.User other = STORE.users.get(r.num("newFriendId"));
            if (other == null) throw new Refusal("1007");
            if (other.id == me.id) throw new Refusal("1038");
            STORE.friendsOf(me.id).add(other.id);
            STORE.friendsOf(other.id).add(me.id);
            dropRequests(me.id, other.id);
            return null;
        });
        route("/chat/findFriend.do", r -> {
            r.user();
            String findId = r.str("findId").trim();
            Store.User u = STORE.byName(findId);
            if (u == null && findId.matches("\\d{1,9}")) u = STORE.users.get(Integer.parseInt(findId));
            if (u == null) throw new Refusal("1007");
            return profile(u);
        });
        route("/chat/friendDrop.do", r -> {
            Store.User me = r.user();
            int other = r.num("friendId");
            if (!STORE.friendsOf(me.id).remove(other)) throw new Refusal("1013");
            STORE.friendsOf(other).remove(me.id);
            return null;
        });
        route("/chat/findFriendList.do", r -> {
            Store.User me = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (int id : STORE.friendsOf(me.id)) {
                Store.User friend = STORE.users.get(id);
                if (friend != null) list.add(profile(friend));
            }
            return BackendServer.array(list);
        });
    }

    /** What others may see of a user. */
    static JSONObject profile(Store.User u) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("username", u.username);
        o.put("nickname", u.nickname);
        o.put("sex", u.sex);
        o.put("city", u.city);
        o.put("signature", u.signature);
        o.put("icon", u.icon);
        return o;
    }

    /** An 11-digit phone number, or refusal 1003 (user name not valid). */
    private static String phone(String s) throws Refusal {
        if (!s.matches("\\d{11}")) throw new Refusal("1003");
        return s;
    }

    /** Keeps a new random code for the phone and hands it to the SMS gateway (standard output). */
    private static Object sendCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        STORE.smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return null;
    }

    /** The code last sent to the phone must match; it is used up then. 1033: none sent, 1034: wrong. */
    private static void checkCode(String phone, String code) throws Refusal {
        String sent = STORE.smsCodes.get(phone);
        if (sent == null) throw new Refusal("1033");
        if (!sent.equals(code)) throw new Refusal("1034");
        STORE.smsCodes.remove(phone);
    }

    private static void dropRequests(int a, int b) {
        for (Store.FriendRequest request : STORE.friendRequests) {
            if ((request.to == a && request.from == b) || (request.to == b && request.from == a)) STORE.friendRequests.remove(request);
        }
    }

    private static String random(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
