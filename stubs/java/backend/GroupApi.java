/*
 * Part of the backend stand-in (see BackendServer): its endpoints for chat groups, group classes, the
 * group map and applications to join. Like the real backend, it keeps the chat server's group (the
 * Hyphenate stand-in's EMGroupManager) in step when a group or its members change.
 */
package backend;

import static backend.BackendServer.STORE;
import static backend.BackendServer.route;

import backend.BackendServer.Refusal;
import backend.BackendServer.Req;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi {
    /** Every paged list (my groups, members, search) has this many entries a page. */
    public static final int PAGE_SIZE = 10;
    /** The group map shows groups within this distance of the position asked about, nearest first. */
    public static final double MAP_RADIUS_METERS = 50000;
    /** Group classes: entry i has gsid i+1. */
    public static final String[] CLASSES = {"交友", "同城", "兴趣", "运动", "美食", "旅行"};

    /** A chat group of the app's server. */
    public static class Group {
        public int groupId;                 // the app's own group number
        public String hxGroupid = "";       // the chat server's group id
        public String name = "";
        public String desc = "";
        public String icon = "";
        public String gsid = "1";
        public String mapState = "0";       // 0 shown on the group map, 1 hidden
        public String locationDescribe = "";
        public Double longitude;            // null: position unknown
        public Double latitude;
        public String groupTime = "";
        public int owner;
        /** Member user ids, the owner first. */
        public final List<Integer> members = new CopyOnWriteArrayList<>();
    }

    /** An application to join a group, recorded for its owner. */
    public static class Application {
        public int groupId;
        public int applicant;
        public String message = "";
    }

    public static final Map<Integer, Group> GROUPS = new ConcurrentHashMap<>();
    public static final List<Application> APPLICATIONS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextGroupId = new AtomicInteger(100000);

    static void register() {
        route("/group/findGroupSort.do", r -> {
            r.user();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < CLASSES.length; i++) {
                JSONObject o = new JSONObject();
                o.put("sortName", CLASSES[i]);
                o.put("gsid", String.valueOf(i + 1));
                list.add(o);
            }
            return BackendServer.array(list);
        });
        // {idr:"<me>,<id>…", name, desc, locationDescribe, longitude, latitude, mapState}
        route("/group/saveGroup.do", r -> {
            Store.User me = r.user();
            List<Integer> ids = ids(r.str("idr"));
            if (ids.isEmpty() || ids.get(0) != me.id) throw new Refusal("1027");
            if (r.str("name").trim().isEmpty()) throw new Refusal("1016");
            String mapState = r.str("mapState").isEmpty() ? "0" : r.str("mapState");
            if (!mapState.matches("[01]")) throw new Refusal("1044");
            Double lng = r.str("longitude").isEmpty() ? null : r.dbl("longitude");
            Double lat = r.str("latitude").isEmpty() ? null : r.dbl("latitude");
            Group g = createGroup(ids, r.str("name"), r.str("desc"), "1", lng, lat);
            g.mapState = mapState;
            g.locationDescribe = r.str("locationDescribe");
            return null;
        });
        // page: the groups I am in
        route("/group/findGroupAll.do", r -> {
            Store.User me = r.user();
            List<Group> mine = new ArrayList<>();
            for (Group g : sorted()) {
                if (g.members.contains(me.id)) mine.add(g);
            }
            return groupsJson(page(mine, r.num("page")), null);
        });
        // groupId, page: the members, owner first
        route("/group/findGroupUser.do", r -> {
            Store.User me = r.user();
            Group g = group(r.num("groupId"));
            if (!g.members.contains(me.id)) throw new Refusal("1017");
            List<JSONObject> list = new ArrayList<>();
            for (int id : page(new ArrayList<>(g.members), r.num("page"))) {
                Store.User u = STORE.users.get(id);
                if (u == null) continue;
                JSONObject o = UserApi.profile(u);
                o.put("groupNick", "");
                list.add(o);
            }
            return BackendServer.array(list);
        });
        // {groupId, and any of name, desc, gsid, groupIcon}; fields left out stay as they are
        route("/group/updateGroupDesc.do", r -> {
            Store.User me = r.user();
            Group g = ownGroup(me, r.num("groupId"));
            String gsid = r.str("gsid");
            if (has(r, "gsid") && !(gsid.matches("\\d{1,3}") && Integer.parseInt(gsid) >= 1
                    && Integer.parseInt(gsid) <= CLASSES.length)) {
                throw new Refusal("1023");
            }
            if (has(r, "name")) g.name = r.str("name");
            if (has(r, "desc")) g.desc = r.str("desc");
            if (has(r, "gsid")) g.gsid = gsid;
            if (has(r, "groupIcon")) g.icon = r.str("groupIcon");
            return null;
        });
        // groupId, mapState
        route("/group/updateGroupMapState.do", r -> {
            Store.User me = r.user();
            Group g = ownGroup(me, r.num("groupId"));
            if (!r.str("mapState").matches("[01]")) throw new Refusal("1044");
            g.mapState = r.str("mapState");
            return null;
        });
        // groupId, idr: the owner, a member inviting friends or accepting an application adds them
        route("/group/saveGroupUser.do", r -> {
            Store.User me = r.user();
            Group g = group(r.num("groupId"));
            if (!g.members.contains(me.id)) throw new Refusal("1043");
            List<Integer> ids = ids(r.str("idr"));
            if (ids.isEmpty()) throw new Refusal("1027");
            String[] names = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                if (g.members.contains(ids.get(i))) throw new Refusal("1040");
                names[i] = String.valueOf(ids.get(i));
            }
            try {
                chat().addUsersToGroup(g.hxGroupid, names);
            } catch (Exception e) {
                throw new Refusal("1021");
            }
            for (int id : ids) {
                if (!g.members.contains(id)) g.members.add(id);
                dropApplications(g.groupId, id);
            }
            return null;
        });
        // groupId, userId: the owner removes a member
        route("/group/deleteGroupUserByOne.do", r -> {
            Store.User me = r.user();
            Group g = ownGroup(me, r.num("groupId"));
            int userId = r.num("userId");
            if (userId == g.owner) throw new Refusal("1042");
            if (!g.members.contains(userId)) throw new Refusal("1041");
            removeMember(g, userId, "1020");
            return null;
        });
        // groupId: a member leaves
        route("/group/deleteGroupUserOne.do", r -> {
            Store.User me = r.user();
            Group g = group(r.num("groupId"));
            if (me.id == g.owner) throw new Refusal("1042");
            if (!g.members.contains(me.id)) throw new Refusal("1041");
            removeMember(g, me.id, "1025");
            return null;
        });
        // groupId: the owner dissolves the group
        route("/group/deleteGroup.do", r -> {
            Store.User me = r.user();
            Group g = ownGroup(me, r.num("groupId"));
            try {
                chat().destroyGroup(g.hxGroupid);
            } catch (Exception e) {
                throw new Refusal("1019");
            }
            GROUPS.remove(g.groupId);
            for (Application a : APPLICATIONS) {
                if (a.groupId == g.groupId) APPLICATIONS.remove(a);
            }
            return null;
        });
        // {groupName, page}: groups whose name holds the text
        route("/group/findGroupByName.do", r -> {
            r.user();
            String text = r.str("groupName");
            if (text.isEmpty()) throw new Refusal("1006");
            List<Group> found = new ArrayList<>();
            for (Group g : sorted()) {
                if (g.name.contains(text)) found.add(g);
            }
            return groupsJson(page(found, r.num("page")), null);
        });
        // longitude, latitude, gsid ("" = every class): groups shown on the map near that point
        route("/group/findGroupMap.do", r -> {
            r.user();
            if (r.str("longitude").isEmpty() || r.str("latitude").isEmpty()) throw new Refusal("1006");
            double lng = r.dbl("longitude");
            double lat = r.dbl("latitude");
            String gsid = r.str("gsid");
            List<Group> near = new ArrayList<>();
            Map<Group, Double> distance = new java.util.HashMap<>();
            for (Group g : sorted()) {
                if (!"0".equals(g.mapState) || g.longitude == null || g.latitude == null) continue;
                if (!gsid.isEmpty() && !gsid.equals(g.gsid)) continue;
                double d = distance(lat, lng, g.latitude, g.longitude);
                if (d <= MAP_RADIUS_METERS) {
                    near.add(g);
                    distance.put(g, d);
                }
            }
            near.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
            return groupsJson(near, distance);
        });
        // the owner's app records a chat server request to join: {message, hxGroupid, pappleId}
        route("/group/saveGroupPapply.do", r -> {
            Store.User me = r.user();
            Group g = null;
            for (Group x : GROUPS.values()) {
                if (x.hxGroupid.equals(r.str("hxGroupid"))) g = x;
            }
            if (g == null) throw new Refusal("1006");
            if (g.owner != me.id) throw new Refusal("1018");
            int applicant = r.num("pappleId");
            if (!STORE.users.containsKey(applicant)) throw new Refusal("1007");
            if (applicant == g.owner) throw new Refusal("1045");
            if (g.members.contains(applicant)) throw new Refusal("1040");
            dropApplications(g.groupId, applicant);
            Application a = new Application();
            a.groupId = g.groupId;
            a.applicant = applicant;
            a.message = r.str("message");
            APPLICATIONS.add(a);
            return null;
        });
        // the applications to join the groups I own
        route("/group/findGroupPapply.do", r -> {
            Store.User me = r.user();
            List<JSONObject> list = new ArrayList<>();
            for (Application a : APPLICATIONS) {
                Group g = GROUPS.get(a.groupId);
                Store.User u = STORE.users.get(a.applicant);
                if (g == null || u == null || g.owner != me.id) continue;
                JSONObject o = UserApi.profile(u);
                o.put("newFriendId", String.valueOf(u.id));
                o.put("message", a.message);
                o.put("hxGroupId", g.hxGroupid);
                o.put("groupId", String.valueOf(g.groupId));
                o.put("groupName", g.name);
                list.add(o);
            }
            return BackendServer.array(list);
        });
    }

    /**
     * A new group of the users ids (the first is the owner), also made on the chat server. Shares use it
     * too (class "17" is a share's group).
     */
    public static Group createGroup(List<Integer> ids, String name, String desc, String gsid, Double longitude,
                                    Double latitude) throws Refusal {
        String[] members = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) members[i] = String.valueOf(ids.get(i));
        Group g = new Group();
        g.groupId = nextGroupId.incrementAndGet();
        g.name = name;
        g.desc = desc;
        g.gsid = gsid;
        g.longitude = longitude;
        g.latitude = latitude;
        g.owner = ids.get(0);
        g.members.addAll(ids);
        g.groupTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            // the chat group gets its members (who hear of it) only once this server holds the group
            g.hxGroupid = chat().createGroup(members[0], name, new String[0]).getGroupId();
            GROUPS.put(g.groupId, g);
            chat().addUsersToGroup(g.hxGroupid, members);
        } catch (Exception e) {
            GROUPS.remove(g.groupId);
            throw new Refusal("1016");
        }
        return g;
    }

    /** Takes userId out of the group here and on the chat server; the refusal code is used if that fails. */
    public static void removeMember(Group g, int userId, String failure) throws Refusal {
        try {
            chat().removeUserFromGroup(g.hxGroupid, String.valueOf(userId));
        } catch (Exception e) {
            throw new Refusal(failure);
        }
        g.members.remove(Integer.valueOf(userId));
    }

    private static boolean has(Req r, String name) {
        return r.params.containsKey(name) || r.json.has(name);
    }

    private static EMGroupManager chat() {
        return EMClient.getInstance().groupManager();
    }

    /** The user ids of a comma list; 1007 for an unknown user, 1026 for one given twice. */
    private static List<Integer> ids(String idr) throws Refusal {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String s : idr.split(",")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            if (!s.matches("\\d{1,9}") || !STORE.users.containsKey(Integer.parseInt(s))) throw new Refusal("1007");
            if (!ids.add(Integer.parseInt(s))) throw new Refusal("1026");
        }
        return new ArrayList<>(ids);
    }

    private static Group group(int groupId) throws Refusal {
        Group g = GROUPS.get(groupId);
        if (g == null) throw new Refusal("1006");
        return g;
    }

    private static Group ownGroup(Store.User me, int groupId) throws Refusal {
        Group g = group(groupId);
        if (g.owner != me.id) throw new Refusal("1018");
        return g;
    }

    private static List<Group> sorted() {
        List<Group> list = new ArrayList<>(GROUPS.values());
        list.sort((a, b) -> Integer.compare(a.groupId, b.groupId));
        return list;
    }

    /** Page n (from 0); past the end it is empty. */
    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static JSONArray groupsJson(List<Group> groups, Map<Group, Double> distance) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Group g : groups) {
            JSONObject o = new JSONObject();
            o.put("groupId", g.groupId);
            o.put("hxGroupid", g.hxGroupid);
            o.put("groupName", g.name);
            o.put("desc", g.desc);
            o.put("groupIcon", g.icon);
            o.put("gsid", g.gsid);
            o.put("id", g.owner);
            o.put("mapState", g.mapState);
            o.put("groupTime", g.groupTime);
            o.put("longitude", g.longitude == null ? "" : String.valueOf(g.longitude));
            o.put("latitude", g.latitude == null ? "" : String.valueOf(g.latitude));
            o.put("locationDescribe", g.locationDescribe);
            if (distance != null) o.put("distance", String.valueOf(Math.round(distance.get(g))));
            list.add(o);
        }
        return BackendServer.array(list);
    }

    private static void dropApplications(int groupId, int applicant) {
        for (Application a : APPLICATIONS) {
            if (a.groupId == groupId && a.applicant == applicant) APPLICATIONS.remove(a);
        }
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
