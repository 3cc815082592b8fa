// Backend stand-in: one small HTTP server (com.sun.net.httpserver) for every host the app calls
// (api.example, news.example, news-app.example, app-api.example, startup.example, push.example, media.example,
// ad.example, sdk.example, img.example). It is reached through the JVM proxy setting
// http.proxyHost=127.0.0.1 / http.proxyPort=<port> and reads the target host and path from the request line.
// Every reply is computed from the request, the seed data (backend-seed.json) and the state kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class BackendServer {
    private final HttpServer server;
    private final JsonObject seed;
    private final JsonArray users;
    private final Set<String> collections = new HashSet<>();
    private final Map<String, List<JsonObject>> addedComments = new HashMap<>();
    private final Map<String, Deque<JsonObject>> pushQueues = new LinkedHashMap<>();
    private final List<Map<String, String>> adClicks = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private BackendServer() throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = seed.getAsJsonArray("users").deepCopy();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server with fresh state and points the JVM's HTTP proxy setting at it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The ad clicks reported so far, each with its parameters. */
    public synchronized List<Map<String, String>> adClicks() {
        return new ArrayList<>(adClicks);
    }

    /** The device tokens registered for push. */
    public synchronized Set<String> pushTokens() {
        return new HashSet<>(pushQueues.keySet());
    }

    /**
     * Publishes count new entries at the end of a seed list, copies of its last entry: "events",
     * "replies/501" for a live's replies, "articles/g1" for an account's, "news/2121" for a channel's
     * news, "reports/u1" for a user's.
     */
    public synchronized void publish(String path, int count) {
        String[] p = path.split("/");
        JsonElement root = seed.get(p[0]);
        JsonArray list = root.isJsonObject() ? root.getAsJsonObject().getAsJsonArray(p[1]) : root.getAsJsonArray();
        JsonObject last = null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (p.length == 1 || root.isJsonObject() || p[1].equals(str(o, "user_id"))
                    || has(o, "channels", p[1]) && !o.has("group")) {
                last = o;
            }
        }
        for (int i = 0; i < count; i++) {
            list.add(last.deepCopy());
        }
    }

    /** host + path + query of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            Map<String, String> q = params(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                requests.add(host + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            }
            if ("img.example".equals(host)) {
                reply(ex, 200, "image/png", png(uri.getPath()));
                return;
            }
            JsonElement json;
            synchronized (this) {
                json = api(uri.getPath(), q);
            }
            if (json != null) {
                reply(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (uri.getPath().endsWith(".ashx") || uri.getPath().startsWith("/feed")) {
                reply(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "text/html; charset=utf-8", page(host, uri.getPath(), q).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement api(String path, Map<String, String> q) {
        switch (path) {
            case "/api/a/start.ashx": {
                JsonObject o = new JsonObject();
                o.addProperty("ad", seed.getAsJsonObject("start").toString());
                return o;
            }
            case "/api/a/category.ashx":
                return ok(0, seed.getAsJsonArray("channels"));
            case "/api/a/posts.ashx":
                return ok("0", page(groups(item -> has(item, "channels", q.get("category"))), q));
            case "/api/a/posts_zt.ashx":
                return ok("0", page(groups(item -> has(item, "topics", q.get("topicid"))), q));
            case "/api/a/posts_tuji.ashx": {
                JsonArray pictures = seed.getAsJsonObject("atlases").getAsJsonArray(q.get("category"));
                return pictures == null ? error(1, "图集不存在") : ok(0, pictures);
            }
            case "/api/epaper/posts.ashx":
                return ok("0", page(singleGroups(seed.getAsJsonArray("epaper")), q));
            case "/api/a/hd.ashx":
                return ok("0", page(singleGroups(seed.getAsJsonArray("events")), q));
            case "/api/a/baoliao.ashx": {
                JsonArray reports = new JsonArray();
                for (JsonElement r : seed.getAsJsonArray("reports")) {
                    if (q.get("user_id") == null || q.get("user_id").equals(str(r, "user_id"))) {
                        reports.add(r);
                    }
                }
                return ok(0, page(reports, q));
            }
            case "/api/zhibo/zhibolist.ashx":
                return ok("0", page(seed.getAsJsonArray("lives"), q));
            case "/api/zhibo/phone/reply.ashx":
                return ok(0, page(orEmpty(seed.getAsJsonObject("replies").getAsJsonArray(q.get("category"))), q));
            case "/api/dy/wx_con.ashx":
                return ok(0, page(orEmpty(seed.getAsJsonObject("articles").getAsJsonArray(q.get("gzhid"))), q));
            case "/api/a/login.ashx":
                return login(q);
            case "/api/a/user_collection.ashx": {
                if (user(q.get("user_id")) == null || empty(q.get("inf_id"))) {
                    return error(1, "用户或内容不存在");
                }
                String key = q.get("user_id") + "|" + q.get("inf_id");
                boolean added = collections.add(key);
                if (!added) {
                    collections.remove(key);
                }
                return ok(0, new Gson().toJsonTree(added ? 1 : 0));
            }
            case "/api/a/comments.ashx":
                return comments(q);
            case "/1/b.ashx":
                return push(q);
            case "/api/adclick":
                adClicks.add(new LinkedHashMap<>(q));
                return ok(0, new Gson().toJsonTree(adClicks.size()));
            case "/feed":
                return ok(0, page(orEmpty(seed.getAsJsonObject("feeds").getAsJsonArray(q.get("version"))), q));
            default:
                return null;
        }
    }

    private JsonElement login(Map<String, String> q) {
        String action = String.valueOf(q.get("action"));
        switch (action) {
            case "login": {
                for (JsonElement u : users) {
                    if (str(u, "user_email").equals(q.get("user_email"))) {
                        return str(u, "user_pass").equals(q.get("user_pass")) ? ok(0, publicUser(u)) : error(2, "密码错误");
                    }
                }
                return error(1, "用户不存在");
            }
            case "register": {
                if (empty(q.get("user_email")) || empty(q.get("user_pass"))) {
                    return error(1, "邮箱和密码不能为空");
                }
                for (JsonElement u : users) {
                    if (str(u, "user_email").equals(q.get("user_email"))) {
                        return error(2, "该邮箱已注册");
                    }
                }
                JsonObject u = newUser();
                u.addProperty("user_email", q.get("user_email"));
                u.addProperty("user_pass", q.get("user_pass"));
                u.addProperty("nickname", q.get("user_email"));
                return ok(0, publicUser(u));
            }
            case "wxlogin":
            case "wblogin":
            case "qqlogin": {
                if (empty(q.get("openid")) || empty(q.get("accesstoken"))) {
                    return error(1, "授权信息不完整");
                }
                String openid = action + ":" + q.get("openid");
                for (JsonElement u : users) {
                    if (openid.equals(str(u, "openid"))) {
                        return ok(0, publicUser(u));
                    }
                }
                JsonObject u = newUser();
                u.addProperty("openid", openid);
                u.addProperty("nickname", q.get("nickname"));
                u.addProperty("user_head", q.get("user_head"));
                return ok(0, publicUser(u));
            }
            default:
                return error(9, "未知操作");
        }
    }

    private JsonObject newUser() {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", "u" + (users.size() + 1));
        users.add(u);
        return u;
    }

    private JsonElement comments(Map<String, String> q) {
        String post = q.get("post_id");
        if ("add".equals(q.get("action"))) {
            JsonElement u = user(q.get("user_id"));
            if (u == null || empty(post) || empty(q.get("comment_content")) || q.get("comment_content").trim().isEmpty()) {
                return error(1, "评论失败");
            }
            JsonObject c = new JsonObject();
            c.addProperty("user_id", str(u, "user_id"));
            c.addProperty("comment_content", q.get("comment_content"));
            c.addProperty("comment_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            addedComments.computeIfAbsent(post, k -> new ArrayList<>()).add(0, c);
            return ok(0, new Gson().toJsonTree(addedComments.get(post).size()));
        }
        JsonArray all = new JsonArray();
        for (JsonObject c : addedComments.getOrDefault(post, List.of())) {
            all.add(c);
        }
        all.addAll(orEmpty(seed.getAsJsonObject("comments").getAsJsonArray(post)));
        JsonArray out = new JsonArray();
        for (JsonElement c : page(all, q)) {
            JsonObject row = c.getAsJsonObject().deepCopy();
            JsonElement u = user(str(c, "user_id"));
            row.addProperty("comment_author", u == null ? "" : str(u, "nickname"));
            row.addProperty("user_head", u == null ? "" : str(u, "user_head"));
            out.add(row);
        }
        return ok(0, out);
    }

    private JsonElement push(Map<String, String> q) {
        JsonObject o = new JsonObject();
        String token = q.get("token");
        boolean known = token != null && pushQueues.containsKey(token);
        String problem = empty(token) ? "设备标识不能为空" : !token.matches("[0-9A-Za-z_-]{6,64}") ? "设备标识无效"
                : "getmsg".equals(q.get("action")) && !known ? "设备未注册" : null;
        if (problem != null) {
            o.addProperty("HasError", true);
            o.addProperty("ErrorMessage", problem);
            return o;
        }
        o.addProperty("HasError", false);
        o.addProperty("ErrorMessage", "");
        if ("regdevice".equals(q.get("action"))) {
            if (!known) {
                Deque<JsonObject> queue = new ArrayDeque<>();
                for (JsonElement m : seed.getAsJsonArray("messages")) {
                    queue.add(m.getAsJsonObject());
                }
                pushQueues.put(token, queue);
            }
        } else if ("getmsg".equals(q.get("action"))) {
            JsonArray data = new JsonArray();
            Deque<JsonObject> queue = pushQueues.get(token);
            while (!queue.isEmpty()) {
                data.add(queue.poll());
            }
            o.add("data", data);
        }
        return o;
    }

    /** The groups of a news list: the banner group, one group per news item, the ad group after the third. */
    private JsonArray groups(Predicate<JsonObject> filter) {
        JsonArray hd = new JsonArray();
        JsonArray ad = new JsonArray();
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            if (!filter.test(item)) {
                continue;
            }
            String group = item.has("group") ? item.get("group").getAsString() : "news";
            if ("hd".equals(group)) {
                hd.add(newsItem(item));
            } else if ("ad".equals(group)) {
                ad.add(newsItem(item));
            } else {
                news.add(item);
            }
        }
        JsonArray groups = new JsonArray();
        if (hd.size() > 0) {
            groups.add(group("hd", hd));
        }
        for (int i = 0; i < news.size(); i++) {
            if (i == 3 && ad.size() > 0) {
                groups.add(group("ad", ad));
            }
            JsonArray one = new JsonArray();
            one.add(newsItem(news.get(i)));
            groups.add(group("news", one));
        }
        return groups;
    }

    private JsonArray singleGroups(JsonArray items) {
        JsonArray groups = new JsonArray();
        for (JsonElement item : items) {
            JsonArray one = new JsonArray();
            one.add(newsItem(item.getAsJsonObject()));
            groups.add(group("news", one));
        }
        return groups;
    }

    private static JsonObject group(String type, JsonArray list) {
        JsonObject g = new JsonObject();
        g.addProperty("type", type);
        g.add("list", list);
        return g;
    }

    /** A news item as the app reads it: the seed's fields, its page and share links, comments on by default. */
    private static JsonObject newsItem(JsonObject seedItem) {
        JsonObject n = seedItem.deepCopy();
        n.remove("channels");
        n.remove("topics");
        n.remove("group");
        String id = str(n, "id");
        if (!n.has("link")) {
            n.addProperty("link", "http://news.example/api/detail.aspx?id=" + id + "&db=songyuan");
        }
        n.addProperty("share_url", "http://media.example/m/detail.aspx?id=" + id + "&db=songyuan");
        if (!n.has("iscomment")) {
            n.addProperty("iscomment", true);
        }
        return n;
    }

    private static JsonArray page(JsonArray all, Map<String, String> q) {
        int per = q.containsKey("per") ? Integer.parseInt(q.get("per")) : 20;
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonElement user(String userId) {
        for (JsonElement u : users) {
            if (str(u, "user_id").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject publicUser(JsonElement u) {
        JsonObject o = u.getAsJsonObject().deepCopy();
        o.remove("user_pass");
        o.remove("openid");
        return o;
    }

    private static JsonObject ok(Object error, JsonElement data) {
        JsonObject o = new JsonObject();
        if (error instanceof String) {
            o.addProperty("error", (String) error);
        } else {
            o.addProperty("error", (Integer) error);
        }
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("data", message);
        return o;
    }

    private static boolean has(JsonObject item, String list, String value) {
        return value != null && item.has(list) && item.getAsJsonArray(list).contains(new Gson().toJsonTree(value));
    }

    private static JsonArray orEmpty(JsonArray a) {
        return a == null ? new JsonArray() : a;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** An article or service page: the news item's title when the id names one, else the path. */
    private String page(String host, String path, Map<String, String> q) {
        String title = host + path;
        String id = q.containsKey("id") ? q.get("id") : q.get("i");
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (str(e, "id").equals(id)) {
                title = str(e, "title");
            }
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A small solid placeholder picture whose colour follows the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
