/*
 * Part of the backend stand-in (see BackendServer): videos (/qvod/*), their classes, files, play counts,
 * comments, follows (fans and followed users) and the DYD moods (/ddGame/*), kept in memory.
 * Video files are stored as objects under /video/<name> and served back by GET through Oss.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the /qvod and /ddGame routes from static in-memory collections of videos, follows,
 * comments and moods that share one id counter, so nothing they record outlives the process.
 */
public class VideoApi {

    static final int PAGE_SIZE = 6;

    public static class Video {
        public int vid;
        public int owner;
        public String vcId = "";
        public String vVideo = "";
        public String picPath = "";
        public String vExplain = "";
        public int number;
        public long time;
        public double lat;
        public double lng;
    }

    public static class Follow {
        public int vfid;
        public int fan;
        public int star;
        public long time;
    }

    public static class Comment {
        public int vid;
        public int user;
        public String text = "";
        public long time;
    }

    public static class Mood {
        public int dmid;
        public int user;
        public String text = "";
        public long time;
    }

    public static final Map<String, String> CLASSES = new LinkedHashMap<>();
    public static final Map<Integer, Video> VIDEOS = new ConcurrentHashMap<>();
    public static final List<Follow> FOLLOWS = new CopyOnWriteArrayList<>();
    public static final List<Comment> COMMENTS = new CopyOnWriteArrayList<>();
    public static final List<Mood> MOODS = new CopyOnWriteArrayList<>();
    public static final AtomicInteger NEXT = new AtomicInteger(1);

    static {
        CLASSES.put("1", "搞笑");
        CLASSES.put("2", "音乐");
        CLASSES.put("3", "旅行");
        CLASSES.put("4", "美食");
    }

    public static void register() {
        BackendServer.route("/qvod/findsVideoClassifi.do", r -> {
            r.user();
            JSONArray a = new JSONArray();
            for (Map.Entry<String, String> c : CLASSES.entrySet()) {
                a.put(new JSONObject().put("vcId", c.getKey()).put("vcName", c.getValue()));
            }
            return a;
        });
        BackendServer.route("/qvod/saveVideo.do", VideoApi::saveFile);
        BackendServer.route("/qvod/saveVideoPlaye.do", r -> {
            Store.User u = r.user();
            if (r.str("vVideo").trim().isEmpty()) throw new BackendServer.Refusal("1006");
            if (!CLASSES.containsKey(r.str("vcId"))) throw new BackendServer.Refusal("3009");
            Video v = new Video();
            v.vid = NEXT.getAndIncrement();
            v.owner = u.id;
            v.vcId = r.str("vcId");
            v.vVideo = r.str("vVideo");
            v.picPath = r.str("picPath");
            v.vExplain = r.str("vExplain");
            v.time = System.currentTimeMillis();
            v.lat = r.dbl("latitude");
            v.lng = r.dbl("longitude");
            VIDEOS.put(v.vid, v);
            return json(v);
        });
        BackendServer.route("/qvod/findVideoXM.do", VideoApi::feed);
        BackendServer.route("/qvod/findVideo.do", r -> {
            Store.User u = r.user();
            int owner = r.str("starId").trim().isEmpty() ? u.id : r.num("starId");
            List<Video> list = new ArrayList<>();
            for (Video v : VIDEOS.values()) {
                if (v.owner == owner) list.add(v);
            }
            list.sort(Comparator.comparingLong((Video v) -> -v.time).thenComparingInt(v -> -v.vid));
            return page(list, r.num("page"));
        });
        BackendServer.route("/qvod/saveVideoNumber.do", r -> {
            r.user();
            Video v = video(r);
            synchronized (v) {
                v.number++;
            }
            return null;
        });
        BackendServer.route("/qvod/deleteVideo.do", r -> {
            Store.User u = r.user();
            Video v = video(r);
            if (v.owner != u.id) throw new BackendServer.Refusal("1006");
            VIDEOS.remove(v.vid);
            COMMENTS.removeIf(c -> c.vid == v.vid);
            String file = v.vVideo.replaceFirst("^https?://[^/]+", "");
            if (file.startsWith("/video/")) Oss.OBJECTS.remove(file);
            return null;
        });
        BackendServer.route("/qvod/findVideoFocus.do", r -> follow(r.user().id, star(r).id) == null ? 1 : 0);
        BackendServer.route("/qvod/saveVideoFocus.do", r -> {
            Store.User u = r.user();
            Store.User s = star(r);
            if (s.id == u.id || follow(u.id, s.id) != null) throw new BackendServer.Refusal("1006");
            Follow f = new Follow();
            f.vfid = NEXT.getAndIncrement();
            f.fan = u.id;
            f.star = s.id;
            f.time = System.currentTimeMillis();
            FOLLOWS.add(f);
            return null;
        });
        BackendServer.route("/qvod/deleteVideoFocusById.do", r -> {
            Follow f = follow(r.user().id, star(r).id);
            if (f == null) throw new BackendServer.Refusal("1006");
            FOLLOWS.remove(f);
            return null;
        });
        BackendServer.route("/qvod/findsVideoMyFocus.do", r -> follows(r, true));
        BackendServer.route("/qvod/findsVideoMyStar.do", r -> follows(r, false));
        BackendServer.route("/qvod/saveVideoComment.do", r -> {
            Store.User u = r.user();
            Video v = video(r);
            if (r.str("comment").trim().isEmpty()) throw new BackendServer.Refusal("1006");
            Comment c = new Comment();
            c.vid = v.vid;
            c.user = u.id;
            c.text = r.str("comment");
            c.time = System.currentTimeMillis();
            COMMENTS.add(0, c);
            return null;
        });
        BackendServer.route("/qvod/findVideoComment.do", r -> {
            r.user();
            Video v = video(r);
            List<JSONObject> list = new ArrayList<>();
            for (Comment c : COMMENTS) {
                if (c.vid != v.vid) continue;
                JSONObject o = person(c.user);
                o.put("comment", c.text).put("commentTime", c.time).put("vid", String.valueOf(c.vid));
                list.add(o);
            }
            return slice(list, r.num("page"), 20);
        });
        BackendServer.route("/ddGame/saveDanmaku.do", r -> {
            Store.User u = r.user();
            if (r.str("danmaku").trim().isEmpty()) throw new BackendServer.Refusal("1006");
            Mood m = new Mood();
            m.dmid = NEXT.getAndIncrement();
            m.user = u.id;
            m.text = r.str("danmaku");
            m.time = System.currentTimeMillis();
            MOODS.add(0, m);
            return null;
        });
        BackendServer.route("/ddGame/findDanmaku.do", r -> {
            r.user();
            JSONArray a = new JSONArray();
            for (int i = 0; i < MOODS.size() && i < 50; i++) {
                Mood m = MOODS.get(i);
                Store.User u = BackendServer.STORE.users.get(m.user);
                JSONObject o = person(m.user);
                o.put("danmaku", m.text).put("dmid", String.valueOf(m.dmid)).put("id", m.user)
                        .put("time", m.time).put("sort", i).put("sex", u == null ? "" : u.sex);
                a.put(o);
            }
            return a;
        });
    }

    /** The public feed: num 1 newest, 2 nearest to latitude/longitude, 3 most played, 4 of users I follow. */
    static Object feed(BackendServer.Req r) throws Exception {
        Store.User u = r.user();
        String vcId = r.str("vcId");
        String num = r.str("num");
        List<Video> list = new ArrayList<>();
        for (Video v : VIDEOS.values()) {
            if (!vcId.isEmpty() && !"0".equals(vcId) && !vcId.equals(v.vcId)) continue;
            if ("4".equals(num) && follow(u.id, v.owner) == null) continue;
            list.add(v);
        }
        Comparator<Video> newest = Comparator.comparingLong((Video v) -> -v.time).thenComparingInt(v -> -v.vid);
        if ("2".equals(num)) {
            double lat = r.dbl("latitude");
            double lng = r.dbl("longitude");
            list.sort(Comparator.comparingDouble((Video v) -> distance(lat, lng, v.lat, v.lng)).thenComparing(newest));
        } else if ("3".equals(num)) {
            list.sort(Comparator.comparingInt((Video v) -> -v.number).thenComparing(newest));
        } else {
            list.sort(newest);
        }
        return page(list, r.num("page"));
    }

    /** Stores the multipart "file" part under /video/ and replies with the URL that plays it. */
    static Object saveFile(BackendServer.Req r) throws Exception {
        r.user();
        int boundaryAt = r.contentType.indexOf("boundary=");
        if (boundaryAt < 0) throw new BackendServer.Refusal("1006");
        byte[] delim = ("\r\n--" + r.contentType.substring(boundaryAt + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = head < 0 ? -1 : indexOf(body, delim, head + 4);
        if (end <= head + 4) throw new BackendServer.Refusal("1006");
        byte[] file = new byte[end - head - 4];
        System.arraycopy(body, head + 4, file, 0, file.length);
        String key = "/video/" + NEXT.getAndIncrement() + "_" + System.currentTimeMillis() + ".mp4";
        Oss.OBJECTS.put(key, file);
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1") + key;
    }

    static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static Video video(BackendServer.Req r) throws BackendServer.Refusal {
        String vid = r.str("vid").trim();
        Video v = vid.matches("\\d+") ? VIDEOS.get(Integer.parseInt(vid)) : null;
        if (v == null) throw new BackendServer.Refusal("1006");
        return v;
    }

    static Store.User star(BackendServer.Req r) throws BackendServer.Refusal {
        String id = r.str("starId").trim();
        Store.User s = id.matches("\\d+") ? BackendServer.STORE.users.get(Integer.parseInt(id)) : null;
        if (s == null) throw new BackendServer.Refusal("1007");
        return s;
    }

    static Follow follow(int fan, int star) {
        for (Follow f : FOLLOWS) {
            if (f.fan == fan && f.star == star) return f;
        }
        return null;
    }

    /** My fans (fans=true) or the users I follow, newest first, each with the other user's profile. */
    static Object follows(BackendServer.Req r, boolean fans) throws Exception {
        Store.User u = r.user();
        List<JSONObject> list = new ArrayList<>();
        for (int i = FOLLOWS.size() - 1; i >= 0; i--) {
            Follow f = FOLLOWS.get(i);
            if ((fans ? f.star : f.fan) != u.id) continue;
            int other = fans ? f.fan : f.star;
            JSONObject o = person(other);
            o.put("id", String.valueOf(other)).put("vfid", String.valueOf(f.vfid))
                    .put("focusId", String.valueOf(f.fan)).put("starId", String.valueOf(f.star))
                    .put("focusTime", String.valueOf(f.time));
            list.add(o);
        }
        return slice(list, r.num("page"), 20);
    }

    /** A user's public fields as the lists show them. */
    static JSONObject person(int id) throws Exception {
        Store.User u = BackendServer.STORE.users.get(id);
        JSONObject o = new JSONObject();
        o.put("username", u == null ? "" : u.username).put("nickname", u == null ? "" : u.nickname)
                .put("icon", u == null ? "" : u.icon).put("signature", u == null ? "" : u.signature);
        return o;
    }

    static JSONObject json(Video v) throws Exception {
        int fans = 0;
        for (Follow f : FOLLOWS) {
            if (f.star == v.owner) fans++;
        }
        JSONObject o = person(v.owner);
        o.put("vid", String.valueOf(v.vid)).put("id", String.valueOf(v.owner)).put("vcId", v.vcId)
                .put("vVideo", v.vVideo).put("picPath", v.picPath).put("vExplain", v.vExplain)
                .put("number", v.number).put("focus", fans).put("time", v.time);
        return o;
    }

    static JSONArray page(List<Video> list, int page) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Video v : list) out.add(json(v));
        return slice(out, page, PAGE_SIZE);
    }

    static JSONArray slice(List<JSONObject> list, int page, int size) {
        JSONArray a = new JSONArray();
        for (int i = page * size; i >= 0 && i < list.size() && i < (page + 1) * size; i++) a.put(list.get(i));
        return a;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
