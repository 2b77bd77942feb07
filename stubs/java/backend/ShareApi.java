/*
 * Part of the backend stand-in (see BackendServer): the life-share endpoints (/share/*). A share (shId) is
 * published by one user; a join plan (spid) is another user's "I want to go"; an application (said) links a
 * plan to a share. States of a share and of a plan: 0 issued, 1 sharing, 2 finished.
 */
package backend;

import static backend.BackendServer.STORE;
import static backend.BackendServer.route;

import backend.BackendServer.Endpoint;
import backend.BackendServer.Refusal;
import backend.BackendServer.Req;

import com.hyphenate.chat.EMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareApi {
    static final int PAGE_SIZE = 10;
    /** Shares on the map: within this many km of the position sent. */
    static final double MAP_RADIUS_KM = 20;

    public static class Share {
        public int shId, owner, all, now, state;
        public String title = "", category = "", city = "", address = "", longitude = "", latitude = "", perMoney = "";
        public String spare1 = "", spare2 = "", remarks = "";
        /** The share's chat group (GroupApi), made when the first members join; 0 before. */
        public int groupId;
        public String[] img = {"", "", "", "", "", "", "", "", ""};
        public long shareTime, releaseTime;
    }

    public static class Plan {
        public int spid, owner, ssid, now, money, state;
        public String title = "", city = "", address = "", longitude = "", latitude = "", remarks = "", spare2 = "";
        public long shareTime, releaseTime;
        /** Deleted by its owner after its share finished: kept for the share's members list only. */
        public boolean deleted;
    }

    /** An application: state 0 waiting for the share's owner, 1 member of the share. */
    public static class Apply {
        public int said, spid, shId, state;
    }

    /** Guards the maps below; readers outside the endpoints take it too. */
    public static final Object LOCK = new Object();
    public static final Map<Integer, Share> SHARES = new LinkedHashMap<>();
    public static final Map<Integer, Plan> PLANS = new LinkedHashMap<>();
    public static final Map<Integer, Apply> APPLIES = new LinkedHashMap<>();
    static int nextShare = 100, nextPlan = 300, nextApply = 500;

    static void register() {
        on("/share/saveShare.do", r -> {
            Store.User u = r.user();
            Share s = new Share();
            s.title = r.str("title");
            s.category = r.str("category");
            if (!"1".equals(s.category) && !"2".equals(s.category)) throw new Refusal("3009");
            s.now = count(r, "nownumberpeople", "3004");
            s.all = count(r, "allnumberpeople", "3005");
            if (s.now > s.all) throw new Refusal("3018");
            s.perMoney = r.str("permoney").trim();
            count(r, "permoney", "3007");
            s.shareTime = time(r, "sharetime");
            s.longitude = coordinate(r, "longitude");
            s.latitude = coordinate(r, "latitude");
            s.city = r.str("city");
            s.address = r.str("address");
            s.remarks = r.str("remarks");
            s.spare1 = r.str("spare1");
            s.spare2 = r.str("spare2");
            for (int i = 0; i < 9; i++) s.img[i] = r.str("img" + (i + 1));
            s.owner = u.id;
            s.releaseTime = System.currentTimeMillis();
            s.shId = ++nextShare;
            SHARES.put(s.shId, s);
            return null;
        });
        on("/share/saveSharePlan.do", r -> {
            Store.User u = r.user();
            Plan p = new Plan();
            p.title = r.str("title");
            p.ssid = r.num("ssid");
            if (p.ssid != 1 && p.ssid != 2) throw new Refusal("3009");
            p.now = count(r, "nowNumberPeople", "3004");
            p.money = count(r, "predictperMoney", "3006");
            p.shareTime = time(r, "shareTime");
            p.longitude = coordinate(r, "longitude");
            p.latitude = coordinate(r, "latitude");
            p.city = r.str("city");
            p.address = r.str("address");
            p.remarks = r.str("remarks");
            p.spare2 = r.str("spare2");
            p.owner = u.id;
            p.releaseTime = System.currentTimeMillis();
            p.spid = ++nextPlan;
            PLANS.put(p.spid, p);
            return null;
        });
        // the browse lists: {page, category, num 0 all / 1 followed / 2 distance / 3 time / 4 title, sharetime, spare1 city}
        on("/share/findShareAll.do", r -> {
            Store.User u = r.user();
            String category = r.str("category");
            int num = r.num("num");
            String title = r.str("title").trim();
            String day = r.str("sharetime");
            String city = cityName(r.str("spare1"));
            double lon = dbl(r.str("longitude")), lat = dbl(r.str("latitude"));
            List<Share> list = shares(s -> s.state < 2 && s.category.equals(category)
                    && (day.isEmpty() || sameDay(s.shareTime, day))
                    && (city.isEmpty() || cityName(s.city).equals(city))
                    && (num != 1 || follows(u.id, s.owner))
                    && (num != 4 || s.title.contains(title)));
            if (num == 2) {
                list.sort(Comparator.comparingDouble(s -> km(lon, lat, s.longitude, s.latitude)));
            } else if (num == 3) {
                list.sort(Comparator.comparingLong(s -> s.shareTime));
            }
            return shareArray(page(list, r.num("page")));
        });
        on("/share/findMyShare.do", r -> {
            Store.User u = r.user();
            int state = r.num("state");
            return shareArray(all(shares(s -> s.owner == u.id && s.state == state), r));
        });
        // state 0: my plans not in a share; 1 and 2: the shares my plans are members of
        on("/share/findMySharePlanList.do", r -> {
            Store.User u = r.user();
            int state = r.num("state");
            if (state == 0) {
                JSONArray a = new JSONArray();
                for (Plan p : all(plans(p -> p.owner == u.id && p.state == 0 && !p.deleted), r)) a.put(planJson(p));
                return a;
            }
            List<Share> list = new ArrayList<>();
            for (Apply a : APPLIES.values()) {
                Plan p = PLANS.get(a.spid);
                Share s = SHARES.get(a.shId);
                if (a.state == 1 && p != null && s != null && p.owner == u.id && !p.deleted && s.state == state
                        && !list.contains(s)) {
                    list.add(s);
                }
            }
            return shareArray(all(list, r));
        });
        on("/share/findShareApply.do", r -> claimers(r, 0));
        on("/share/findMyShareingUser.do", r -> claimers(r, 1));
        on("/share/findMyShareApply.do", r -> {
            r.user();
            int spid = r.num("spid");
            List<Share> list = new ArrayList<>();
            for (Apply a : APPLIES.values()) {
                if (a.spid == spid && SHARES.containsKey(a.shId)) list.add(SHARES.get(a.shId));
            }
            return shareArray(all(list, r));
        });
        // plans that fit a share: same class, not in a share, not the owner's; num 1 nearest time, 2 nearest place, 3 budget
        on("/share/findPlanByShare.do", r -> {
            Store.User u = r.user();
            Share s = SHARES.get(r.num("shid"));
            if (s == null) throw new Refusal("3014");
            List<Plan> list = plans(p -> p.state == 0 && !p.deleted && p.owner != s.owner && String.valueOf(p.ssid).equals(s.category));
            String num = r.str("num");
            if ("2".equals(num)) {
                list.sort(Comparator.comparingDouble(p -> km(dbl(s.longitude), dbl(s.latitude), p.longitude, p.latitude)));
            } else if ("3".equals(num)) {
                list.sort(Comparator.comparingInt((Plan p) -> p.money).reversed());
            } else {
                list.sort(Comparator.comparingLong(p -> Math.abs(p.shareTime - s.shareTime)));
            }
            JSONArray a = new JSONArray();
            for (Plan p : page(list, r.num("page"))) {
                Apply none = new Apply();
                none.spid = p.spid;
                none.shId = s.shId;
                a.put(claimerJson(none));
            }
            return a;
        });
        // shares that fit a plan: same class, open, not the plan owner's; nearest first
        on("/share/findShareByPlan.do", r -> {
            r.user();
            Plan p = PLANS.get(r.num("spid"));
            if (p == null) throw new Refusal("3015");
            List<Share> list = shares(s -> s.state < 2 && s.owner != p.owner && s.category.equals(String.valueOf(p.ssid)));
            list.sort(Comparator.comparingDouble(s -> km(dbl(p.longitude), dbl(p.latitude), s.longitude, s.latitude)));
            return shareArray(page(list, r.num("page")));
        });
        on("/share/findGroupMap.do", r -> {
            r.user();
            double lon = dbl(r.str("longitude")), lat = dbl(r.str("latitude"));
            List<Share> list = shares(s -> s.state < 2 && km(lon, lat, s.longitude, s.latitude) <= MAP_RADIUS_KM);
            list.sort(Comparator.comparingDouble(s -> km(lon, lat, s.longitude, s.latitude)));
            return shareArray(list);
        });
        on("/share/findShareGroupByShid.do", r -> {
            r.user();
            Share s = SHARES.get(r.num("shid"));
            if (s == null) throw new Refusal("3014");
            GroupApi.Group g = GroupApi.GROUPS.get(s.groupId);
            if (g == null) throw new Refusal("3020");
            return new JSONObject().put("hxGroupid", g.hxGroupid);
        });
        on("/share/saveShareApply.do", r -> {
            Store.User u = r.user();
            Plan p = PLANS.get(r.num("spid"));
            Share s = SHARES.get(r.num("shid"));
            if (p == null || p.deleted || p.owner != u.id) throw new Refusal("3013");
            if (s == null || s.state == 2) throw new Refusal("3014");
            if (s.owner == u.id) throw new Refusal("3027");
            if (p.state != 0) throw new Refusal("3022");
            for (Apply a : APPLIES.values()) {
                if (a.spid == p.spid && a.shId == s.shId) throw new Refusal("3028");
            }
            Apply a = new Apply();
            a.said = ++nextApply;
            a.spid = p.spid;
            a.shId = s.shId;
            APPLIES.put(a.said, a);
            return null;
        });
        // the owner accepts applications (saids "7,9"): the share moves to sharing
        on("/share/updateShareState.do", r -> {
            Share s = ownShare(r);
            List<Apply> accepted = new ArrayList<>();
            for (int said : ids(r.str("saids"))) {
                Apply a = APPLIES.get(said);
                if (a == null || a.shId != s.shId || a.state != 0) throw new Refusal("3015");
                accepted.add(a);
            }
            join(s, accepted);
            return null;
        });
        // the owner picks plans directly (spids "3,5")
        on("/share/updateShareStateBySpid.do", r -> {
            Share s = ownShare(r);
            List<Apply> accepted = new ArrayList<>();
            for (int spid : ids(r.str("spids"))) {
                Plan p = PLANS.get(spid);
                if (p == null || p.deleted) throw new Refusal("3015");
                if (p.owner == s.owner) throw new Refusal("3027");
                Apply a = null;
                for (Apply x : APPLIES.values()) {
                    if (x.spid == spid && x.shId == s.shId) a = x;
                }
                if (a == null) {
                    a = new Apply();
                    a.spid = spid;
                    a.shId = s.shId;
                }
                if (a.state == 1) throw new Refusal("3016");
                accepted.add(a);
            }
            join(s, accepted);
            return null;
        });
        on("/share/updateCompleteShareing.do", r -> {
            Share s = ownShare(r);
            if (s.state == 0) throw new Refusal("3020");
            if (System.currentTimeMillis() < s.shareTime) throw new Refusal("3021");
            s.state = 2;
            for (Apply a : members(s)) PLANS.get(a.spid).state = 2;
            return null;
        });
        on("/share/deleteShareByShId.do", r -> {
            Share s = ownShare(r);
            for (Apply a : new ArrayList<>(APPLIES.values())) {
                if (a.shId != s.shId) continue;
                APPLIES.remove(a.said);
                Plan p = PLANS.get(a.spid);
                if (a.state == 1 && s.state < 2 && p != null) p.state = 0;
            }
            GroupApi.Group g = GroupApi.GROUPS.remove(s.groupId);
            if (g != null) {
                try {
                    EMClient.getInstance().groupManager().destroyGroup(g.hxGroupid);
                } catch (Exception ignored) {
                }
            }
            SHARES.remove(s.shId);
            return null;
        });
        on("/share/deleteSharePlanBySpid.do", r -> {
            Store.User u = r.user();
            Plan p = PLANS.get(r.num("spid"));
            if (p == null || p.deleted) throw new Refusal("3015");
            if (p.owner != u.id) throw new Refusal("3013");
            if (p.state != 0) throw new Refusal("3025");
            APPLIES.values().removeIf(a -> a.spid == p.spid);
            PLANS.remove(p.spid);
            return null;
        });
        // the owner removes a member (its plan spid) from a sharing share
        on("/share/deleteShareingUser.do", r -> {
            Share s = ownShare(r);
            int spid = r.num("spid");
            Apply member = null;
            for (Apply a : members(s)) {
                if (a.spid == spid) member = a;
            }
            if (member == null) throw new Refusal("3024");
            if (s.state != 1) throw new Refusal("3026");
            leave(s, member);
            return null;
        });
        // a member leaves a sharing share
        on("/share/deleteShareingUserBySaid.do", r -> {
            Store.User u = r.user();
            Apply a = APPLIES.get(r.num("said"));
            Share s = a == null ? null : SHARES.get(a.shId);
            if (a == null || a.state != 1 || s == null || s.state != 1) throw new Refusal("3026");
            if (PLANS.get(a.spid).owner != u.id) throw new Refusal("3013");
            leave(s, a);
            return null;
        });
        // a member deletes the record of a finished share
        on("/share/deleteSharePlanBySaid.do", r -> {
            Store.User u = r.user();
            Apply a = APPLIES.get(r.num("said"));
            Share s = a == null ? null : SHARES.get(a.shId);
            if (a == null || a.state != 1 || s == null) throw new Refusal("3015");
            Plan p = PLANS.get(a.spid);
            if (p.owner != u.id) throw new Refusal("3013");
            if (s.state != 2) throw new Refusal("3032");
            p.deleted = true;
            return null;
        });
    }

    /** Routes an endpoint that runs under the one lock of this part of the store. */
    private static void on(String path, Endpoint e) {
        route(path, r -> {
            synchronized (LOCK) {
                return e.handle(r);
            }
        });
    }

    /** The share named by "shid", which the caller must own (3014 missing, 3011 not the owner). */
    private static Share ownShare(Req r) throws Refusal {
        Store.User u = r.user();
        Share s = SHARES.get(r.num("shid"));
        if (s == null) throw new Refusal("3014");
        if (s.owner != u.id) throw new Refusal("3011");
        return s;
    }

    /** Makes the applications members: the share moves to sharing and its group gains their owners. */
    private static void join(Share s, List<Apply> accepted) throws Refusal {
        if (s.state == 2) throw new Refusal("3012");
        if (accepted.isEmpty()) throw new Refusal("3017");
        Set<Integer> spids = new HashSet<>();
        int people = s.now;
        for (Apply a : accepted) {
            if (!spids.add(a.spid)) throw new Refusal("3019");
            Plan p = PLANS.get(a.spid);
            if (p.state != 0) throw new Refusal("3022");
            people += p.now;
        }
        if (people > s.all) throw new Refusal("3018");
        List<Integer> users = new ArrayList<>();
        for (Apply a : accepted) {
            int user = PLANS.get(a.spid).owner;
            if (!users.contains(user)) users.add(user);
        }
        joinGroup(s, users);
        for (Apply a : accepted) {
            Plan p = PLANS.get(a.spid);
            if (a.said == 0) {
                a.said = ++nextApply;
                APPLIES.put(a.said, a);
            }
            a.state = 1;
            p.state = 1;
            APPLIES.values().removeIf(x -> x.spid == p.spid && x.state == 0);
        }
        s.now = people;
        s.state = 1;
    }

    /** The share's group gains the users (made with the owner first when it has none), here and on the chat server. */
    private static void joinGroup(Share s, List<Integer> users) throws Refusal {
        GroupApi.Group g = GroupApi.GROUPS.get(s.groupId);
        if (g == null) {
            List<Integer> ids = new ArrayList<>();
            ids.add(s.owner);
            for (int u : users) if (u != s.owner) ids.add(u);
            g = GroupApi.createGroup(ids, s.title, "共享：" + s.title, "17", null, null);
            g.mapState = "1";
            s.groupId = g.groupId;
            return;
        }
        List<String> names = new ArrayList<>();
        for (int u : users) if (!g.members.contains(u)) names.add(String.valueOf(u));
        if (names.isEmpty()) return;
        try {
            EMClient.getInstance().groupManager().addUsersToGroup(g.hxGroupid, names.toArray(new String[0]));
        } catch (Exception e) {
            throw new Refusal("3012");
        }
        for (String n : names) g.members.add(Integer.valueOf(n));
    }

    /** A member's application ends: its plan is free again and the share has fewer people. */
    private static void leave(Share s, Apply a) throws Refusal {
        Plan p = PLANS.get(a.spid);
        GroupApi.Group g = GroupApi.GROUPS.get(s.groupId);
        boolean another = false;
        for (Apply m : members(s)) another |= m != a && PLANS.get(m.spid).owner == p.owner;
        if (g != null && !another && p.owner != s.owner && g.members.contains(p.owner)) {
            GroupApi.removeMember(g, p.owner, "3012");
        }
        APPLIES.remove(a.said);
        p.state = 0;
        s.now = Math.max(0, s.now - p.now);
    }

    private static List<Apply> members(Share s) {
        List<Apply> list = new ArrayList<>();
        for (Apply a : APPLIES.values()) {
            if (a.shId == s.shId && a.state == 1) list.add(a);
        }
        return list;
    }

    /** Applications (state 0) or members (state 1) of share "shid" as claimer records. */
    private static JSONArray claimers(Req r, int state) throws Exception {
        r.user();
        int shid = r.num("shid");
        List<Apply> list = new ArrayList<>();
        for (Apply a : APPLIES.values()) {
            if (a.shId == shid && a.state == state) list.add(a);
        }
        JSONArray out = new JSONArray();
        for (Apply a : all(list, r)) out.put(claimerJson(a));
        return out;
    }

    /** Whether fan follows star (the follows of the video part). */
    static boolean follows(int fan, int star) {
        return VideoApi.follow(fan, star) != null;
    }

    // ---- records as JsonUtil reads them ----

    public static JSONObject shareJson(Share s) throws Exception {
        JSONObject o = new JSONObject();
        o.put("shId", s.shId);
        o.put("id", String.valueOf(s.owner));
        o.put("title", s.title);
        o.put("category", s.category);
        o.put("state", String.valueOf(s.state));
        o.put("allNumberPeople", String.valueOf(s.all));
        o.put("nowNumberPeople", String.valueOf(s.now));
        o.put("callNumberPeople", Math.max(0, s.all - s.now));
        o.put("perMoney", s.perMoney);
        o.put("shareTime", s.shareTime);
        o.put("releaseTime", s.releaseTime);
        o.put("province", "");
        o.put("city", s.city);
        o.put("county", "");
        o.put("address", s.address);
        o.put("longitude", s.longitude);
        o.put("latitude", s.latitude);
        o.put("spare1", s.spare1);
        o.put("spare2", s.spare2);
        for (int i = 0; i < 9; i++) o.put("img" + (i + 1), s.img[i]);
        o.put("remarks", s.remarks);
        person(o, s.owner);
        return o;
    }

    static JSONObject planJson(Plan p) throws Exception {
        JSONObject o = new JSONObject();
        o.put("spid", p.spid);
        o.put("ssid", p.ssid);
        o.put("id", p.owner);
        o.put("title", p.title);
        o.put("nowNumberPeople", p.now);
        o.put("predictperMoney", p.money);
        o.put("shareTime", p.shareTime);
        o.put("releaseTime", p.releaseTime);
        o.put("state", String.valueOf(p.state));
        o.put("province", "");
        o.put("city", p.city);
        o.put("county", "");
        o.put("address", p.address);
        o.put("longitude", p.longitude);
        o.put("latitude", p.latitude);
        o.put("remarks", p.remarks);
        return o;
    }

    /** An application with its plan's fields and the plan owner's person fields. */
    static JSONObject claimerJson(Apply a) throws Exception {
        Plan p = PLANS.get(a.spid);
        JSONObject o = planJson(p);
        o.remove("ssid");
        o.put("category", p.ssid);
        o.put("state", a.state);
        o.put("said", a.said);
        o.put("shId", a.shId);
        person(o, p.owner);
        return o;
    }

    private static void person(JSONObject o, int userId) throws Exception {
        Store.User u = STORE.users.get(userId);
        o.put("nickname", u == null ? "" : u.nickname);
        o.put("username", u == null ? "" : u.username);
        o.put("sex", u == null ? "" : u.sex);
        o.put("icon", u == null ? "" : u.icon);
    }

    private static JSONArray shareArray(List<Share> list) throws Exception {
        JSONArray a = new JSONArray();
        for (Share s : list) a.put(shareJson(s));
        return a;
    }

    // ---- helpers ----

    /** Stored shares that pass the test, newest first. */
    private static List<Share> shares(Predicate<Share> test) {
        List<Share> list = new ArrayList<>();
        for (Share s : SHARES.values()) {
            if (test.test(s)) list.add(0, s);
        }
        return list;
    }

    /** Stored plans that pass the test, newest first. */
    private static List<Plan> plans(Predicate<Plan> test) {
        List<Plan> list = new ArrayList<>();
        for (Plan p : PLANS.values()) {
            if (test.test(p)) list.add(0, p);
        }
        return list;
    }

    /** A page of PAGE_SIZE items (0-based); past the end it is empty. */
    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    /** The "my" lists are read as page 0 only: page 0 holds them whole, later pages are empty. */
    private static <T> List<T> all(List<T> list, Req r) {
        return r.num("page") == 0 ? list : new ArrayList<>();
    }

    /** A whole non-negative number field; empty or not a number is refused with the code. */
    private static int count(Req r, String name, String code) throws Refusal {
        String s = r.str(name).trim();
        try {
            double d = Double.parseDouble(s);
            if (d < 0) throw new Refusal(code);
            return (int) d;
        } catch (NumberFormatException e) {
            throw new Refusal(code);
        }
    }

    private static long time(Req r, String name) throws Refusal {
        try {
            long t = Long.parseLong(r.str(name).trim());
            if (t > 0) return t;
        } catch (NumberFormatException ignored) {
        }
        throw new Refusal("3010");
    }

    private static String coordinate(Req r, String name) throws Refusal {
        String s = r.str(name).trim();
        try {
            Double.parseDouble(s);
            return s;
        } catch (NumberFormatException e) {
            throw new Refusal("3008");
        }
    }

    /** Comma-separated ids, each once (3017 none, 3019 repeated). */
    private static List<Integer> ids(String text) throws Refusal {
        List<Integer> list = new ArrayList<>();
        for (String s : text.split(",")) {
            if (s.trim().isEmpty()) continue;
            int id;
            try {
                id = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw new Refusal("3015");
            }
            if (list.contains(id)) throw new Refusal("3019");
            list.add(id);
        }
        if (list.isEmpty()) throw new Refusal("3017");
        return list;
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in km between a position and a stored one. */
    static double km(double lon1, double lat1, String lon2, String lat2) {
        double la1 = Math.toRadians(lat1), la2 = Math.toRadians(dbl(lat2));
        double dLat = la2 - la1, dLon = Math.toRadians(dbl(lon2) - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Whether the time falls on the day "yyyy-M-dd" (local time). */
    private static boolean sameDay(long time, String day) {
        try {
            Calendar a = Calendar.getInstance();
            a.setTime(new SimpleDateFormat("yyyy-M-d").parse(day));
            Calendar b = Calendar.getInstance();
            b.setTimeInMillis(time);
            return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            return false;
        }
    }

    /** A city name without its trailing 市, so 深圳 and 深圳市 match. */
    private static String cityName(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}
