/*
 * Stand-in for the app's book backend and its subscription (billing) API, which can't be had here.
 * Written from the app's callers (RequestAccessUtils users, SpApi, JokerShow): it answers by the
 * last part of the path, whatever host the URL names, from books.json and what the clients did
 * before, all kept in memory. The subscription calls answer unpaid; no SMS is sent. Each book's
 * imgUrl is /cover/<id>.png on the host the app asked, a placeholder PNG of one solid colour per book.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

public class BookServer {

    static class Chapter {
        int id, index, price;
        Book book;
        String title, text;
    }

    static class Book {
        int id, classId, status, reads, sales;
        String title, author, tags, summary, updated, className;
        List<Chapter> chapters = new ArrayList<>();
        List<JSONObject> comments = new ArrayList<>(); // 最新的在前
    }

    static class User {
        int id, coins, spent;
        String phone, password, openid, name, imgUrl = "";
        List<Integer> shelf = new ArrayList<>();           // 书 id，最近的在前
        Map<Integer, Integer> lastRead = new HashMap<>();   // 书 id -> 最后读的章节 id
        Set<Integer> bought = new HashSet<>();
        Chapter last;
        LocalDate signDay;
    }

    private static final String NO_HISTORY = "没有阅读记录，返回推荐小说";

    private final HttpServer server;
    private final JSONArray categories = new JSONArray();
    private final JSONArray banners;
    private final JSONArray sections;
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Chapter> chapters = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private String host; // the Host of the request being answered, for imgUrl

    private BookServer(int port) throws IOException {
        JSONObject data;
        try (InputStream in = BookServer.class.getResourceAsStream("books.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Map<Integer, String> classNames = new HashMap<>();
        for (Object o : data.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            classNames.put(c.getIntValue("id"), c.getString("name"));
            categories.add(obj("id", c.getIntValue("id"), "name", c.getString("name")));
        }
        banners = data.getJSONArray("banners");
        sections = data.getJSONArray("sections");
        int chapterId = 1000;
        for (Object o : data.getJSONArray("books")) {
            JSONObject j = (JSONObject) o;
            Book b = new Book();
            b.id = j.getIntValue("id");
            b.classId = j.getIntValue("cls");
            b.className = classNames.get(b.classId);
            b.status = j.getIntValue("status");
            b.reads = j.getIntValue("reads");
            b.title = j.getString("title");
            b.author = j.getString("author");
            b.tags = j.getString("tags");
            b.summary = j.getString("summary");
            b.updated = j.getString("updated");
            int vip = j.getIntValue("vip");
            JSONArray cs = j.getJSONArray("chapters");
            for (int i = 0; i < cs.size(); i++) {
                Chapter c = new Chapter();
                c.id = ++chapterId;
                c.index = i + 1;
                c.book = b;
                c.title = cs.getJSONArray(i).getString(0);
                c.text = cs.getJSONArray(i).getString(1);
                c.price = vip > 0 && c.index >= vip ? j.getIntValue("price") : 0;
                b.chapters.add(c);
                chapters.put(c.id, c);
            }
            books.put(b.id, b);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = a free one). */
    public static BookServer start(int port) throws IOException {
        BookServer s = new BookServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The only way coins are added: a test's own call. */
    public synchronized void addCoins(int userId, int coins) {
        User u = users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        u.coins += coins;
    }

    public static void main(String[] args) throws IOException {
        BookServer s = start(Integer.parseInt(args[0]));
        System.out.println("BookServer listening on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/cover/")) {
            cover(ex, path);
            return;
        }
        Object reply;
        String text;
        synchronized (this) {
            host = ex.getRequestHeaders().getFirst("Host");
            reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
            text = reply == null ? "{\"message\":\"not found\"}" : JSON.toJSONString(reply);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A book's cover: one solid colour per book, hues spread over the books. */
    private void cover(HttpExchange ex, String path) throws IOException {
        Book b = books.get(Integer.parseInt("0" + path.replaceAll("\\D", "")));
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((b.id - 1f) / books.size(), 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private String imgUrl(int bookId) {
        return "http://" + host + "/cover/" + bookId + ".png";
    }

    /** Query or form fields, URL-decoded UTF-8, keys lower-cased (the app spells userid/userId both ways). */
    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private Object answer(String name, Map<String, String> p) {
        User u = users.get(num(p, "userid", 0));
        Book b = books.get(num(p, "novelid", num(p, "bookid", 0)));
        switch (name) {
            case "CateCalss":
                return categories;
            case "CateSelect": {
                int classId = num(p, "classid", 0), status = num(p, "status", 0), attribute = num(p, "attribute", -1);
                List<Book> list = new ArrayList<>();
                for (Book x : books.values()) {
                    if ((classId == 0 || x.classId == classId)
                            && (status != 1 || x.status == 0) && (status != 2 || x.status == 1)
                            && (attribute != 0 || !paid(x)) && (attribute != 1 || paid(x))) list.add(x);
                }
                if (num(p, "sort", 0) == 1) sortDesc(list, x -> x.reads);
                else list.sort(Comparator.comparing((Book x) -> x.updated).reversed());
                return bookList(page(list, p));
            }
            case "ReadCount": {
                int by = num(p, "classid", 0);
                List<Book> list = ranked(by == 1 ? x -> x.sales : by == 2 ? this::shelfCount : x -> x.reads);
                return bookList(list.subList(0, Math.min(10, list.size())));
            }
            case "GetNovelInfo": {
                String key = p.getOrDefault("keyvalue", "").trim();
                List<Book> list = new ArrayList<>();
                for (Book x : books.values()) {
                    if (!key.isEmpty() && (x.title.contains(key) || x.author.contains(key) || x.tags.contains(key))) list.add(x);
                }
                return bookList(page(list, p));
            }
            case "MyNovel": {
                if (u == null || u.shelf.isEmpty()) {
                    return obj("code", "1", "message", NO_HISTORY, "bayList", history(ranked(x -> x.reads), null));
                }
                List<Book> shelf = new ArrayList<>();
                for (int id : u.shelf) shelf.add(books.get(id));
                return history(page(shelf, p), u);
            }
            case "HomePage": {
                JSONArray bannerList = new JSONArray(), recorcList = new JSONArray(), rCountrList = new JSONArray();
                for (Object o : banners) {
                    JSONObject j = (JSONObject) o;
                    bannerList.add(obj("id", j.getIntValue("book"), "title", j.getString("title"), "imgUrl", imgUrl(j.getIntValue("book"))));
                }
                for (Object o : sections) {
                    JSONObject s = (JSONObject) o;
                    recorcList.add(obj("id", s.getIntValue("id"), "rtype", s.getIntValue("rtype"), "name", s.getString("name")));
                    for (Object id : s.getJSONArray("books")) {
                        Book x = books.get((Integer) id);
                        rCountrList.add(obj("classid", s.getIntValue("id"), "name", s.getString("name"), "tp", 0, "id", x.id,
                                "title", x.title, "imgUrl", imgUrl(x.id), "author", x.author, "summary", x.summary));
                    }
                }
                return obj("bannerList", bannerList, "recorcList", recorcList, "rCountrList", rCountrList);
            }
            case "BookDetail": {
                if (b == null) return fail("1", "书籍不存在");
                b.reads++;
                JSONObject novel = book(b);
                novel.put("isRank", u != null && u.shelf.contains(b.id) ? "yes" : "no");
                List<Book> likes = ranked(x -> x.reads);
                likes.remove(b);
                likes.sort(Comparator.comparingInt((Book x) -> x.classId == b.classId ? 0 : 1)); // 同类在前
                JSONArray novelList = new JSONArray();
                for (Chapter c : b.chapters.subList(0, Math.min(5, b.chapters.size()))) novelList.add(chapter(c));
                return obj("novel", novel, "likeList", bookList(likes), "commentList", b.comments,
                        "novelList", novelList, "maxEntity", chapter(b.chapters.get(b.chapters.size() - 1)));
            }
            case "GetIndexOrderBy": {
                JSONArray list = new JSONArray();
                if (b == null) return obj("list", list);
                if (!p.containsKey("pagesize")) {
                    for (Chapter c : b.chapters) list.add(chapter(c));
                    return obj("list", list);
                }
                List<Chapter> order = new ArrayList<>(b.chapters);
                if ("0".equals(p.get("orderby"))) Collections.reverse(order);
                List<Chapter> page = page(order, p);
                if (!page.isEmpty()) list.add(chapter(b.chapters.get(b.chapters.size() - 1)));
                for (Chapter c : page) list.add(chapter(c));
                return obj("list", list);
            }
            case "CurrentChapter": {
                Chapter c = chapters.get(num(p, "chapterid", 0));
                if (c == null || c.book != b) return obj("code", 2, "message", "章节不存在");
                if (u != null) {
                    toFront(u, b);
                    u.lastRead.put(b.id, c.id);
                    u.last = c;
                }
                if (c.price == 0 || u != null && u.bought.contains(c.id)) {
                    return obj("code", 0, "message", "", "id", c.id, "title", c.title, "count", c.text);
                }
                return obj("code", 1, "message", "本章为VIP章节，购买后阅读", "Red", obj("Id", c.id, "topId", c.id,
                        "ChapterPrice", c.price, "UCoin", u == null ? 0 : u.coins, "count", c.text.substring(0, Math.min(80, c.text.length())) + "……"));
            }
            case "Mysign": {
                if (u == null) return fail("1", "用户不存在");
                List<Book> byReads = ranked(x -> x.reads);
                Chapter c = u.last != null ? u.last : byReads.get(0).chapters.get(0);
                JSONObject sign = obj("title", (u.last != null ? "" : "推荐阅读：") + c.book.title + " " + c.title,
                        "novelid", c.book.id, "chapterid", c.id, "status", LocalDate.now().equals(u.signDay) ? 1 : 0);
                List<Book> bestsellers = ranked(x -> x.sales);
                return obj("signlist", sign, "recommenlist", bookList(byReads), "bayList", bookList(bestsellers.subList(0, 3)));
            }
            case "Sign":
                if (u == null) return fail("1", "请先登录");
                if (LocalDate.now().equals(u.signDay)) return fail("1", "今天已经签到过了");
                u.signDay = LocalDate.now();
                return ok("签到成功");
            case "AddComment": {
                String text = p.getOrDefault("commcontent", "").trim();
                if (u == null || b == null || text.isEmpty()) return fail("1", "评论失败");
                b.comments.add(0, obj("name", u.name, "content", text));
                return ok("评论成功");
            }
            case "AddUserBook":
                if (u == null || b == null) return fail("1", "请先登录");
                toFront(u, b);
                return ok("已加入书架");
            case "ReadList": {
                Chapter c = chapters.get(num(p, "chapterid", num(p, "typeid", 0)));
                if (u == null || c == null) return fail("2", "用户或章节不存在");
                if (c.price > 0 && !u.bought.contains(c.id)) {
                    if (u.coins < c.price) return fail("1", "阅币不足，请充值");
                    u.coins -= c.price;
                    u.spent += c.price;
                    u.bought.add(c.id);
                    c.book.sales++;
                }
                JSONObject r = ok("购买成功");
                r.put("currentId", c.id);
                return r;
            }
            case "Mine": {
                if (u == null) return fail("1", "用户不存在");
                JSONObject r = ok("");
                r.putAll(obj("userId", u.id, "username", u.name, "title", u.spent >= 500 ? "钻石书友" : u.spent >= 100 ? "黄金书友" : "普通书友",
                        "coin", u.coins, "imgurl", u.imgUrl));
                return r;
            }
            case "Phlogin": {
                User found = find(x -> p.getOrDefault("phone", "").equals(x.phone));
                if (found == null) return fail("1", "该手机号尚未注册");
                if (!found.password.equals(p.get("phpasswoord"))) return fail("1", "密码错误");
                return withUser(ok("登录成功"), found);
            }
            case "PhRegister": {
                String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("password", "");
                if (mobile.isEmpty() || password.isEmpty()) return fail("1", "手机号和密码不能为空");
                if (!password.equals(p.get("confirmpassword"))) return fail("1", "两次输入的密码不一致");
                if (find(x -> mobile.equals(x.phone)) != null) return fail("1", "该手机号已注册");
                User nu = newUser(mobile);
                nu.phone = mobile;
                nu.password = password;
                return withUser(ok("注册成功"), nu);
            }
            case "GetCode": {
                String mobile = p.getOrDefault("mobile", "");
                if (mobile.isEmpty()) return fail("1", "手机号不能为空");
                smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000))); // 短信网关不可用：只记录，不发送
                return ok("验证码已发送");
            }
            case "Register": {
                String openid = p.getOrDefault("openid", "");
                if (openid.isEmpty()) return fail("1", "缺少openid");
                User found = find(x -> openid.equals(x.openid));
                if (found == null) {
                    found = newUser(p.getOrDefault("nickname", "书友"));
                    found.openid = openid;
                    found.imgUrl = p.getOrDefault("imgurl", "");
                }
                return withUser(ok("登录成功"), found);
            }
            // 包月订购是计费服务：替身一律按未订购、未付费回答
            case "getOrderCAP.wckj":
                return obj("resultCode", "10060", "resultMsg", "未订购");
            case "orderCAP.wckj":
                return obj("resultCode", "10001", "resultMsg", "订购服务暂不可用，未扣费");
            case "unsubscribeCAP.wckj":
                return obj("resultCode", "10001", "resultMsg", "未订购，无需退订");
            default:
                return null;
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(String message) {
        return obj("code", "0", "message", message);
    }

    private static JSONObject fail(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static JSONObject withUser(JSONObject r, User u) {
        r.put("userId", u.id);
        return r;
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** pageIndex is the offset of the first item, pageSize the count; without them, everything. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int from = Math.max(0, Math.min(num(p, "pageindex", 0), list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, num(p, "pagesize", list.size()))));
    }

    private static boolean paid(Book b) {
        for (Chapter c : b.chapters) if (c.price > 0) return true;
        return false;
    }

    private static void sortDesc(List<Book> list, ToIntFunction<Book> key) {
        list.sort(Comparator.comparingInt(key).reversed());
    }

    private List<Book> ranked(ToIntFunction<Book> key) {
        List<Book> list = new ArrayList<>(books.values());
        sortDesc(list, key);
        return list;
    }

    private int shelfCount(Book b) {
        int n = 0;
        for (User u : users.values()) if (u.shelf.contains(b.id)) n++;
        return n;
    }

    private User find(java.util.function.Predicate<User> test) {
        for (User u : users.values()) if (test.test(u)) return u;
        return null;
    }

    private User newUser(String name) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private static void toFront(User u, Book b) {
        u.shelf.remove((Integer) b.id);
        u.shelf.add(0, b.id);
    }

    private JSONObject book(Book b) {
        int words = 0;
        for (Chapter c : b.chapters) words += c.text.length();
        return obj("id", b.id, "title", b.title, "author", b.author, "imgUrl", imgUrl(b.id), "summary", b.summary, "className", b.className,
                "updateStatus", b.status, "readCount", b.reads, "words", words, "tags", b.tags);
    }

    private JSONArray bookList(List<Book> list) {
        JSONArray a = new JSONArray();
        for (Book b : list) a.add(book(b));
        return a;
    }

    /** Shelf rows: the book and the chapter to open (the last one read, else the first). */
    private JSONArray history(List<Book> list, User u) {
        JSONArray a = new JSONArray();
        for (Book b : list) {
            JSONObject o = book(b);
            o.put("chapterid", u != null && u.lastRead.containsKey(b.id) ? u.lastRead.get(b.id) : b.chapters.get(0).id);
            a.add(o);
        }
        return a;
    }

    private static JSONObject chapter(Chapter c) {
        return obj("Index", c.index, "Id", c.id, "chapterid", c.id, "novelid", c.book.id, "bookId", c.book.id,
                "title", c.title, "isfree", c.price == 0);
    }
}
