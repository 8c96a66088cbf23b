/*
 * Stand-in for the app's HTTP server, which can't be had: a small working replacement on the JDK's
 * HTTP server, written from the client code. It keeps users, tokens, answers,
 * favourites, notes, papers and feedback in memory, seeded from stubs/seed.json, and computes
 * every reply from that state and the request.
 */
package com.up91.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private final File mDir;
    private final JsonObject mSeed;
    private HttpServer mHttp;

    private final Map<Integer, JsonObject> mUsers = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, Token> mTokens = new HashMap<String, Token>();
    private final Map<Integer, Set<Integer>> mJoined = new HashMap<Integer, Set<Integer>>();
    /** Joins waiting for the organ's audit. */
    private final Map<Integer, Set<Integer>> mPending = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, JsonObject> mCourses = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> mCatalogs = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> mQuestions = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> mPapers = new LinkedHashMap<Integer, JsonObject>();
    /** user -> question -> latest answer */
    private final Map<Integer, Map<Integer, Rec>> mAnswers = new HashMap<Integer, Map<Integer, Rec>>();
    private final Map<Integer, Set<Integer>> mFavorites = new HashMap<Integer, Set<Integer>>();
    /** user -> question -> note */
    private final Map<Integer, Map<Integer, JsonObject>> mNotes = new HashMap<Integer, Map<Integer, JsonObject>>();
    private final Set<String> mDiggs = new HashSet<String>();
    /** user -> paper -> attempt */
    private final Map<Integer, Map<Integer, Attempt>> mAttempts = new HashMap<Integer, Map<Integer, Attempt>>();
    /** paper -> user -> last committed result */
    private final Map<Integer, Map<Integer, Result>> mResults = new HashMap<Integer, Map<Integer, Result>>();
    private final List<String[]> mFeedback = new ArrayList<String[]>();
    private int mNextUserId = 1000;
    private int mNextNoteId = 1;

    private static class Token {
        int userId;
        long renewedAt;
    }

    private static class Rec {
        String[] subs;
        boolean[] subRight;
        boolean right;
        int cost;
    }

    private static class Attempt {
        int status = 1;
        Map<Integer, Rec> answers = new LinkedHashMap<Integer, Rec>();
    }

    private static class Result {
        float score;
        int cost;
        Map<Integer, Rec> answers;
    }

    private static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public StubServer(File dir) throws IOException {
        mDir = dir;
        mSeed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        load();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs"));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort());
    }

    public synchronized void start(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** How long a token lives after it was issued or renewed: the setting stub.tokenTtl, in ms. */
    private static long tokenTtl() {
        return Long.getLong("stub.tokenTtl", 60 * 60 * 1000L);
    }

    /** The latest app version; the setting stub.versionCode overrides its code. */
    private JsonObject version() {
        JsonObject v = mSeed.getAsJsonObject("version").deepCopy();
        Integer code = Integer.getInteger("stub.versionCode");
        if (code != null) {
            v.addProperty("Code", code);
        }
        return v;
    }

    // ============================================================== seed

    private void load() {
        for (JsonElement e : mSeed.getAsJsonArray("courses")) {
            mCourses.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            int id = u.get("UserId").getAsInt();
            mUsers.put(id, u);
            Set<Integer> joined = new HashSet<Integer>();
            for (JsonElement c : u.getAsJsonArray("Courses")) {
                joined.add(c.getAsInt());
            }
            mJoined.put(id, joined);
            Set<Integer> pending = new HashSet<Integer>();
            if (u.has("Pending")) {
                for (JsonElement c : u.getAsJsonArray("Pending")) {
                    pending.add(c.getAsInt());
                }
            }
            mPending.put(id, pending);
        }
        for (JsonElement e : mSeed.getAsJsonArray("catalogs")) {
            mCatalogs.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("questions")) {
            mQuestions.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("papers")) {
            mPapers.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : mSeed.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            saveAnswer(a.get("User").getAsInt(), a.get("QuestionId").getAsInt(),
                    strings(a.getAsJsonArray("Answers")), a.get("CostSeconds").getAsInt());
        }
        for (JsonElement e : mSeed.getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            favorites(f.get("User").getAsInt()).add(f.get("QuestionId").getAsInt());
        }
        for (JsonElement e : mSeed.getAsJsonArray("notes")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject note = saveNote(n.get("User").getAsInt(), n.get("QuestionId").getAsInt(),
                    n.get("Content").getAsString(), n.get("CreateTime").getAsLong());
            note.addProperty("DiggCount", n.has("DiggCount") ? n.get("DiggCount").getAsInt() : 0);
        }
        for (JsonElement e : mSeed.getAsJsonArray("diggs")) {
            JsonObject d = e.getAsJsonObject();
            mDiggs.add(d.get("User").getAsInt() + ":" + d.get("NoteUser").getAsInt() + ":" + d.get("QuestionId").getAsInt());
        }
        for (JsonElement e : mSeed.getAsJsonArray("paperAttempts")) {
            JsonObject a = e.getAsJsonObject();
            int user = a.get("User").getAsInt();
            int paper = a.get("PaperId").getAsInt();
            beginPaper(user, paper);
            savePaperAnswers(user, paper, a.getAsJsonArray("Answers"));
            if (a.get("Commit").getAsBoolean()) {
                commitPaper(user, paper);
            }
        }
    }

    private static String[] strings(JsonArray array) {
        String[] out = new String[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsString();
        }
        return out;
    }

    // ============================================================== HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/static/")) {
                File f = new File(mDir, path.substring(1));
                if (f.isFile() && f.getCanonicalPath().startsWith(new File(mDir, "static").getCanonicalPath())) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, List<String>> params = params(ex);
            if (path.equals("/recommend") || path.equals("/community")) {
                String html;
                synchronized (this) {
                    html = path.equals("/recommend") ? recommendPage() : communityPage(params);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/api/v1/pic/get")) {
                byte[] body;
                synchronized (this) {
                    body = pictures(params.get("picUrls"));
                }
                send(ex, 200, "application/octet-stream", body);
                return;
            }
            JsonObject env = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) {
                    data = route(path, params);
                }
                env.addProperty("Code", 0);
                env.add("Data", data == null ? JsonNull.INSTANCE : data);
            } catch (Reply r) {
                env.addProperty("Code", r.code);
                env.add("Data", JsonNull.INSTANCE);
                env.addProperty("Message", r.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
        parse(ex.getRequestURI().getRawQuery(), out);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        parse(buf.toString("UTF-8"), out);
        return out;
    }

    private static void parse(String query, Map<String, List<String>> out) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
    }

    private static String param(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static int intParam(Map<String, List<String>> p, String key, int def) {
        String v = param(p, key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    private static List<Integer> ints(Map<String, List<String>> p, String key) {
        List<Integer> out = new ArrayList<Integer>();
        List<String> values = p.get(key);
        if (values != null) {
            for (String v : values) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(Integer.parseInt(part.trim()));
                    }
                }
            }
        }
        return out;
    }

    // ============================================================== routing

    private JsonElement route(String path, Map<String, List<String>> p) {
        if (!path.startsWith("/api/")) {
            throw new Reply(404, "接口不存在");
        }
        String rest = path.substring("/api".length());
        if (rest.equals("/oauth2/access_token")) {
            return accessToken(p);
        }
        if (rest.equals("/oauth2/renewal")) {
            return renewal(p);
        }
        if (!rest.startsWith("/v1/")) {
            throw new Reply(404, "接口不存在");
        }
        String[] seg = rest.substring("/v1/".length()).split("/");
        String cmd = String.join("/", seg);
        switch (cmd) {
            case "user/me": {
                JsonObject u = mUsers.get(requireUser(p));
                JsonObject out = new JsonObject();
                out.addProperty("UserId", u.get("UserId").getAsInt());
                out.addProperty("UserName", u.get("UserName").getAsString());
                out.addProperty("NickName", u.get("NickName").getAsString());
                return out;
            }
            case "user/register":
                return register(p);
            case "course/list":
                return courses(ints(p, "courseIds"));
            case "course/hasjoined":
                return joinStatus(requireUser(p), intParam(p, "courseIds", 0), false);
            case "course/join":
                return joinStatus(requireUser(p), intParam(p, "courseIds", 0), true);
            case "coursepackage/get":
                return coursePackage(intParam(p, "coursePackageId", 0));
            case "mobile/checkUpdate":
                return version();
            default:
                break;
        }
        int courseId;
        try {
            courseId = Integer.parseInt(seg[0]);
        } catch (NumberFormatException e) {
            throw new Reply(404, "接口不存在");
        }
        if (!mCourses.containsKey(courseId)) {
            throw new Reply(1004, "课程不存在");
        }
        String sub = cmd.substring(seg[0].length() + 1);
        switch (sub) {
            case "course/module/list":
                return moduleTypes(courseId);
            case "usercatalog/list":
                return catalogList(optionalUser(p), intParam(p, "bankId", 0), intParam(p, "catalogId", 0));
            case "usercatalog/questiontype/list":
                return catalogStat(optionalUser(p), intParam(p, "bankId", 0), intParam(p, "catalogId", 0));
            case "usercatalog/question/list":
                return questionIdsByScope(requireUser(p), intParam(p, "bankId", 0), intParam(p, "catalogId", 0),
                        intParam(p, "resultMode", 0), intParam(p, "count", -1));
            case "question/list":
                return questions(ints(p, "questionIds"));
            case "answer/save":
                return answerSave(requireUser(p), p);
            case "answer/list":
                return answerList(requireUser(p), ints(p, "questionIds"));
            case "mark/result":
                return favorResult(requireUser(p), ints(p, "questionIds"));
            case "mark/save": {
                int q = intParam(p, "questionId", 0);
                boolean known = mQuestions.containsKey(q);
                if (known) {
                    favorites(requireUser(p)).add(q);
                }
                return result(known ? 1 : 0);
            }
            case "mark/remove":
                favorites(requireUser(p)).removeAll(ints(p, "questionIds"));
                return result(1);
            case "mark/catalogstat/list":
                return favorStat(requireUser(p));
            case "mark/list":
                return favorIds(requireUser(p), intParam(p, "catalogId", 0), intParam(p, "count", -1));
            case "feedback/save": {
                String content = param(p, "content");
                if (content == null || content.trim().isEmpty()) {
                    return result(0);
                }
                String contact = param(p, "contact");
                mFeedback.add(new String[] {String.valueOf(optionalUser(p)), content, contact == null ? "" : contact});
                return result(1);
            }
            case "note/save": {
                String content = param(p, "content");
                if (content == null || content.trim().isEmpty() || content.length() > 200) {
                    return result(0);
                }
                saveNote(requireUser(p), intParam(p, "questionId", 0), content, System.currentTimeMillis());
                return result(1);
            }
            case "note/list":
                return myNotes(requireUser(p), p);
            case "note/other/list":
                return otherNotes(requireUser(p), intParam(p, "questionId", 0), intParam(p, "count", -1));
            case "note/digg":
                return digg(requireUser(p), intParam(p, "questionId", 0), intParam(p, "noteUserId", 0));
            case "paper/list":
                return paperList(optionalUser(p), intParam(p, "areaId", 0), intParam(p, "year", 0), intParam(p, "bankId", 0),
                        intParam(p, "pageIndex", 0), intParam(p, "pageSize", 10));
            case "paper/simulate": {
                JsonArray out = new JsonArray();
                requireUser(p);
                for (int id : ints(p, "paperIds")) {
                    out.add(paper(id));
                }
                return out;
            }
            case "paper/save":
                return paperSave(requireUser(p), p);
            case "paper/useranswer":
                return paperUserAnswer(requireUser(p), ints(p, "paperIds"));
            case "paper/statistics": {
                int user = requireUser(p);
                JsonArray out = new JsonArray();
                for (int id : ints(p, "paperIds")) {
                    out.add(paperStatistics(user, id));
                }
                return out;
            }
            case "paper/rank":
                requireUser(p);
                return ranking(intParam(p, "paperId", 0));
            default:
                throw new Reply(404, "接口不存在");
        }
    }

    private static JsonObject result(int value) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", value);
        return o;
    }

    // ============================================================== users and tokens

    private JsonElement accessToken(Map<String, List<String>> p) {
        String name = param(p, "username");
        String password = param(p, "password");
        for (JsonObject u : mUsers.values()) {
            if (u.get("UserName").getAsString().equals(name) && u.get("Password").getAsString().equals(password)) {
                Token t = new Token();
                t.userId = u.get("UserId").getAsInt();
                t.renewedAt = System.currentTimeMillis();
                String token = UUID.randomUUID().toString().replace("-", "");
                mTokens.put(token, t);
                JsonObject out = new JsonObject();
                out.addProperty("access_token", token);
                out.addProperty("expires_in", tokenTtl() / 1000);
                return out;
            }
        }
        throw new Reply(1001, "用户名或密码错误");
    }

    private JsonElement renewal(Map<String, List<String>> p) {
        Token t = mTokens.get(param(p, "accessToken"));
        JsonObject out = new JsonObject();
        if (t != null) {
            t.renewedAt = System.currentTimeMillis();
        }
        out.addProperty("Result", t != null);
        return out;
    }

    private int requireUser(Map<String, List<String>> p) {
        String token = param(p, "accessToken");
        if (token == null || token.isEmpty()) {
            throw new Reply(10002, "请先登录");
        }
        Token t = mTokens.get(token);
        if (t == null || System.currentTimeMillis() - t.renewedAt > tokenTtl()) {
            throw new Reply(10000, "登录已过期");
        }
        return t.userId;
    }

    /** The user of a valid token, or 0 for a guest; a read open to guests never answers 10000. */
    private int optionalUser(Map<String, List<String>> p) {
        Token t = mTokens.get(param(p, "accessToken"));
        return t == null || System.currentTimeMillis() - t.renewedAt > tokenTtl() ? 0 : t.userId;
    }

    private JsonElement register(Map<String, List<String>> p) {
        String name = param(p, "userName");
        String password = param(p, "password");
        String nick = param(p, "nickName");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            throw new Reply(1002, "用户名和密码不能为空");
        }
        String sign = param(p, "signName");
        if (sign == null || !sign.equalsIgnoreCase(md5(name + password + param(p, "platCode")))) {
            throw new Reply(1003, "签名错误");
        }
        for (JsonObject u : mUsers.values()) {
            if (u.get("UserName").getAsString().equals(name)) {
                throw new Reply(1005, "用户名已存在");
            }
        }
        JsonObject u = new JsonObject();
        int id = ++mNextUserId;
        u.addProperty("UserId", id);
        u.addProperty("UserName", name);
        u.addProperty("Password", password);
        u.addProperty("NickName", nick == null ? name : nick);
        mUsers.put(id, u);
        mJoined.put(id, new HashSet<Integer>());
        mPending.put(id, new HashSet<Integer>());
        JsonObject out = new JsonObject();
        out.addProperty("UserId", id);
        out.addProperty("UserName", name);
        out.addProperty("NickName", u.get("NickName").getAsString());
        return out;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ============================================================== courses

    private JsonElement courses(List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            if (mCourses.containsKey(id)) {
                out.add(mCourses.get(id));
            }
        }
        return out;
    }

    private JsonElement joinStatus(int user, int courseId, boolean join) {
        JsonObject course = mCourses.get(courseId);
        int status;
        if (course == null) {
            status = 1;
        } else if (mJoined.get(user).contains(courseId)) {
            status = 3;
        } else if (!join) {
            status = 1;
        } else if (course.get("NeedAudit").getAsBoolean() || mPending.get(user).contains(courseId)) {
            mPending.get(user).add(courseId);
            status = 2;
        } else {
            mJoined.get(user).add(courseId);
            status = 3;
        }
        JsonObject o = new JsonObject();
        o.addProperty("JoinStatus", status);
        o.addProperty("CourseId", courseId);
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    private JsonElement coursePackage(int id) {
        for (JsonElement e : mSeed.getAsJsonArray("packages")) {
            JsonObject pkg = e.getAsJsonObject();
            if (pkg.get("id").getAsInt() == id) {
                JsonObject out = pkg.deepCopy();
                JsonArray courses = new JsonArray();
                for (JsonElement c : pkg.getAsJsonArray("Courses")) {
                    courses.add(mCourses.get(c.getAsInt()));
                }
                out.add("Courses", courses);
                return out;
            }
        }
        throw new Reply(1006, "课程包不存在");
    }

    private JsonElement moduleTypes(int courseId) {
        JsonElement types = mSeed.getAsJsonObject("modules").get(String.valueOf(courseId));
        if (types == null) {
            throw new Reply(1007, "该课程没有题库");
        }
        return types;
    }

    // ============================================================== catalogs and answers

    private List<Integer> children(int bank, int parent) {
        List<Integer> out = new ArrayList<Integer>();
        for (JsonObject c : mCatalogs.values()) {
            if (c.get("Bank").getAsInt() == bank && c.get("Parent").getAsInt() == parent) {
                out.add(c.get("Id").getAsInt());
            }
        }
        return out;
    }

    /** Questions attached to the catalog's subtree; catalog 0 is the whole bank. */
    private List<Integer> subtreeQuestions(int bank, int catalog) {
        Set<Integer> nodes = new HashSet<Integer>();
        List<Integer> todo = new ArrayList<Integer>();
        if (catalog != 0) {
            nodes.add(catalog);
        }
        todo.addAll(children(bank, catalog));
        while (!todo.isEmpty()) {
            int c = todo.remove(0);
            nodes.add(c);
            todo.addAll(children(bank, c));
        }
        List<Integer> out = new ArrayList<Integer>();
        for (JsonObject q : mQuestions.values()) {
            if (nodes.contains(q.get("Catalog").getAsInt())) {
                out.add(q.get("Id").getAsInt());
            }
        }
        return out;
    }

    private Map<Integer, Rec> answers(int user) {
        return mAnswers.computeIfAbsent(user, k -> new HashMap<Integer, Rec>());
    }

    private boolean isObjective(int questionId) {
        int type = mQuestions.get(questionId).get("BaseQuestionType").getAsInt();
        return type != 20 && type != 25;
    }

    private JsonObject counts(int user, int bank, int catalog) {
        int tc = 0, dc = 0, oc = 0, doc = 0, docc = 0, dscc = 0;
        Map<Integer, Rec> done = answers(user);
        for (int q : subtreeQuestions(bank, catalog)) {
            boolean objective = isObjective(q);
            Rec r = done.get(q);
            tc++;
            oc += objective ? 1 : 0;
            if (r != null) {
                dc++;
                doc += objective ? 1 : 0;
                docc += objective && r.right ? 1 : 0;
                dscc += !objective && r.right ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        if (catalog != 0) {
            o.addProperty("Title", mCatalogs.get(catalog).get("Title").getAsString());
        }
        o.addProperty("TC", tc);
        o.addProperty("DC", dc);
        o.addProperty("OC", oc);
        o.addProperty("DOC", doc);
        o.addProperty("DOCC", docc);
        o.addProperty("DSCC", dscc);
        return o;
    }

    private JsonElement catalogList(int user, int bank, int parent) {
        JsonArray out = new JsonArray();
        for (int c : children(bank, parent)) {
            JsonObject o = counts(user, bank, c);
            o.addProperty("Id", c);
            o.addProperty("HasChildren", !children(bank, c).isEmpty());
            out.add(o);
        }
        return out;
    }

    /** A node's own figures, without HasChildren, so its self row starts a quiz on the whole node. */
    private JsonElement catalogStat(int user, int bank, int catalog) {
        if (catalog != 0 && !mCatalogs.containsKey(catalog)) {
            throw new Reply(1008, "目录不存在");
        }
        return counts(user, bank, catalog);
    }

    private JsonElement questionIdsByScope(int user, int bank, int catalog, int mode, int count) {
        Map<Integer, Rec> done = answers(user);
        JsonArray ids = new JsonArray();
        for (int q : subtreeQuestions(bank, catalog)) {
            Rec r = done.get(q);
            boolean keep;
            switch (mode) {
                case 1:
                    keep = r == null;
                    break;
                case 2:
                    keep = r != null;
                    break;
                case 3:
                    keep = r != null && r.right;
                    break;
                case 4:
                    keep = r != null && !r.right;
                    break;
                default:
                    keep = true;
                    break;
            }
            if (keep && (count < 0 || ids.size() < count)) {
                ids.add(q);
            }
        }
        JsonObject out = new JsonObject();
        out.add("QuestionIds", ids);
        return out;
    }

    private JsonElement questions(List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject q = mQuestions.get(id);
            if (q != null) {
                JsonObject copy = q.deepCopy();
                copy.remove("Catalog");
                out.add(copy);
            }
        }
        return out;
    }

    private static boolean judgeSub(JsonObject sub, String answer) {
        String expected = sub.get("Answer").getAsString();
        switch (sub.get("BaseQuestionType").getAsInt()) {
            case 10:
                return !answer.isEmpty() && !expected.isEmpty() && answer.charAt(0) == expected.charAt(0);
            case 15:
            case 18:
                return letters(answer).equals(letters(expected));
            case 20:
            case 25:
                return "1".equals(answer);
            default:
                return expected.equals(answer);
        }
    }

    private static Set<Character> letters(String s) {
        Set<Character> out = new TreeSet<Character>();
        for (char c : s.toCharArray()) {
            out.add(c);
        }
        return out;
    }

    private Rec judge(int questionId, String[] subs, int cost) {
        JsonObject q = mQuestions.get(questionId);
        if (q == null) {
            throw new Reply(1009, "题目不存在");
        }
        JsonArray subQuizzes = q.getAsJsonArray("SubQuestions");
        if (subs.length != subQuizzes.size()) {
            throw new Reply(1010, "答案数量与题目不符");
        }
        Rec r = new Rec();
        r.subs = subs;
        r.subRight = new boolean[subs.length];
        r.right = true;
        r.cost = cost;
        for (int i = 0; i < subs.length; i++) {
            r.subRight[i] = judgeSub(subQuizzes.get(i).getAsJsonObject(), subs[i]);
            r.right &= r.subRight[i];
        }
        return r;
    }

    private Rec saveAnswer(int user, int questionId, String[] subs, int cost) {
        Rec r = judge(questionId, subs, cost);
        answers(user).put(questionId, r);
        return r;
    }

    private JsonElement answerSave(int user, Map<String, List<String>> p) {
        List<String> subs = p.get("answers");
        Rec r = saveAnswer(user, intParam(p, "questionId", 0),
                subs == null ? new String[0] : subs.toArray(new String[0]), intParam(p, "costSeconds", 0));
        JsonArray res = new JsonArray();
        for (boolean b : r.subRight) {
            res.add(b ? 1 : 0);
        }
        JsonObject out = new JsonObject();
        out.add("Result", res);
        return out;
    }

    private static JsonObject raw(int questionId, Rec r) {
        JsonObject o = new JsonObject();
        o.addProperty("QuestionId", questionId);
        o.addProperty("CostSeconds", r.cost);
        o.addProperty("Result", r.right ? 1 : 0);
        JsonArray subs = new JsonArray();
        for (String s : r.subs) {
            JsonObject a = new JsonObject();
            a.addProperty("Answer", s);
            subs.add(a);
        }
        o.add("Answers", subs);
        return o;
    }

    private JsonElement answerList(int user, List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            Rec r = answers(user).get(id);
            if (r != null) {
                out.add(raw(id, r));
            }
        }
        return out;
    }

    // ============================================================== favourites

    private Set<Integer> favorites(int user) {
        return mFavorites.computeIfAbsent(user, k -> new TreeSet<Integer>());
    }

    private JsonElement favorResult(int user, List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("QuestionId", id);
            o.addProperty("Result", favorites(user).contains(id) ? 1 : -1);
            out.add(o);
        }
        return out;
    }

    private int rootOf(int catalog) {
        JsonObject c = mCatalogs.get(catalog);
        while (c.get("Parent").getAsInt() != 0) {
            c = mCatalogs.get(c.get("Parent").getAsInt());
        }
        return c.get("Id").getAsInt();
    }

    private JsonElement favorStat(int user) {
        Map<Integer, Integer> perRoot = new LinkedHashMap<Integer, Integer>();
        for (int q : favorites(user)) {
            int root = rootOf(mQuestions.get(q).get("Catalog").getAsInt());
            perRoot.merge(root, 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Integer> e : perRoot.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("CatalogId", e.getKey());
            o.addProperty("CatalogTitle", mCatalogs.get(e.getKey()).get("Title").getAsString());
            o.addProperty("TotalCount", e.getValue());
            out.add(o);
        }
        return out;
    }

    private JsonElement favorIds(int user, int catalog, int count) {
        JsonArray ids = new JsonArray();
        for (int q : favorites(user)) {
            int c = mQuestions.get(q).get("Catalog").getAsInt();
            boolean under = false;
            for (JsonObject node = mCatalogs.get(c); node != null; node = mCatalogs.get(node.get("Parent").getAsInt())) {
                under |= node.get("Id").getAsInt() == catalog;
            }
            if (under && (count < 0 || ids.size() < count)) {
                ids.add(q);
            }
        }
        JsonObject out = new JsonObject();
        out.add("QuestionIds", ids);
        return out;
    }

    // ============================================================== notes

    private JsonObject saveNote(int user, int questionId, String content, long time) {
        if (!mQuestions.containsKey(questionId)) {
            throw new Reply(1009, "题目不存在");
        }
        Map<Integer, JsonObject> mine = mNotes.computeIfAbsent(user, k -> new LinkedHashMap<Integer, JsonObject>());
        JsonObject note = mine.get(questionId);
        if (note == null) {
            note = new JsonObject();
            note.addProperty("Id", mNextNoteId++);
            note.addProperty("UserId", user);
            note.addProperty("QuestionId", questionId);
            note.addProperty("NickName", mUsers.get(user).get("NickName").getAsString());
            note.addProperty("DiggCount", 0);
            mine.put(questionId, note);
        }
        note.addProperty("Content", content);
        note.addProperty("CreateTime", "/Date(" + time + "+0800)/");
        return note;
    }

    private static long timeOf(JsonObject note) {
        String s = note.get("CreateTime").getAsString();
        return Long.parseLong(s.substring(s.indexOf('(') + 1, s.indexOf('+')));
    }

    private JsonElement myNotes(int user, Map<String, List<String>> p) {
        List<JsonObject> mine = new ArrayList<JsonObject>(mNotes.getOrDefault(user, Collections.emptyMap()).values());
        JsonArray out = new JsonArray();
        if (p.containsKey("questionId")) {
            int q = intParam(p, "questionId", 0);
            for (JsonObject n : mine) {
                if (n.get("QuestionId").getAsInt() == q) {
                    out.add(n);
                }
            }
            return out;
        }
        mine.sort((a, b) -> Long.compare(timeOf(b), timeOf(a)));
        int size = intParam(p, "pageSize", 10);
        int from = intParam(p, "pageIndex", 0) * size;
        for (int i = from; i < mine.size() && i < from + size; i++) {
            out.add(mine.get(i));
        }
        return out;
    }

    private JsonElement otherNotes(int user, int questionId, int count) {
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, Map<Integer, JsonObject>> e : mNotes.entrySet()) {
            JsonObject n = e.getValue().get(questionId);
            if (e.getKey() != user && n != null) {
                others.add(n);
            }
        }
        others.sort((a, b) -> a.get("DiggCount").getAsInt() != b.get("DiggCount").getAsInt()
                ? b.get("DiggCount").getAsInt() - a.get("DiggCount").getAsInt() : Long.compare(timeOf(b), timeOf(a)));
        JsonArray out = new JsonArray();
        for (JsonObject n : others) {
            if (count < 0 || out.size() < count) {
                out.add(n);
            }
        }
        return out;
    }

    private JsonElement digg(int user, int questionId, int noteUser) {
        JsonObject note = mNotes.getOrDefault(noteUser, Collections.emptyMap()).get(questionId);
        if (note == null) {
            return result(1);
        }
        if (!mDiggs.add(user + ":" + noteUser + ":" + questionId)) {
            return result(2);
        }
        note.addProperty("DiggCount", note.get("DiggCount").getAsInt() + 1);
        return result(3);
    }

    // ============================================================== papers

    private JsonObject paper(int id) {
        JsonObject p = mPapers.get(id);
        if (p == null) {
            throw new Reply(1011, "试卷不存在");
        }
        JsonObject out = p.deepCopy();
        int count = 0, subCount = 0;
        float total = 0;
        for (JsonElement e : out.getAsJsonArray("PaperPart")) {
            JsonObject part = e.getAsJsonObject();
            int partSubs = 0;
            for (JsonElement q : part.getAsJsonArray("QuestionIds")) {
                partSubs += mQuestions.get(q.getAsInt()).getAsJsonArray("SubQuestions").size();
            }
            part.addProperty("QuestionCount", part.getAsJsonArray("QuestionIds").size());
            part.addProperty("SubQuestionCount", partSubs);
            count += part.getAsJsonArray("QuestionIds").size();
            subCount += partSubs;
            total += part.get("TotalScore").getAsFloat();
        }
        out.addProperty("QuestionCount", count);
        out.addProperty("SubQuestionCount", subCount);
        out.addProperty("TotalScore", total);
        return out;
    }

    /** question id -> its score in the paper: a part's score shared by its questions. */
    private Map<Integer, Float> scores(int paperId) {
        Map<Integer, Float> out = new LinkedHashMap<Integer, Float>();
        for (JsonElement e : mPapers.get(paperId).getAsJsonArray("PaperPart")) {
            JsonObject part = e.getAsJsonObject();
            JsonArray ids = part.getAsJsonArray("QuestionIds");
            for (JsonElement q : ids) {
                out.merge(q.getAsInt(), part.get("TotalScore").getAsFloat() / ids.size(), Float::sum);
            }
        }
        return out;
    }

    private int status(int user, int paperId) {
        Attempt a = mAttempts.getOrDefault(user, Collections.emptyMap()).get(paperId);
        return a == null ? 0 : a.status;
    }

    private JsonElement paperList(int user, int area, int year, int bank, int pageIndex, int pageSize) {
        List<Integer> matching = new ArrayList<Integer>();
        for (JsonObject p : mPapers.values()) {
            boolean areaOk = area == 0;
            for (JsonElement a : p.getAsJsonArray("AreaIds")) {
                areaOk |= a.getAsInt() == area;
            }
            if (areaOk && (year == 0 || p.get("Year").getAsInt() == year) && (bank == 0 || p.get("BankId").getAsInt() == bank)) {
                matching.add(p.get("Id").getAsInt());
            }
        }
        JsonArray items = new JsonArray();
        JsonArray statuses = new JsonArray();
        for (int i = pageIndex * pageSize; i < matching.size() && i < (pageIndex + 1) * pageSize; i++) {
            int id = matching.get(i);
            items.add(paper(id));
            JsonObject s = new JsonObject();
            s.addProperty("PaperId", id);
            s.addProperty("Status", status(user, id));
            statuses.add(s);
        }
        JsonObject out = new JsonObject();
        out.addProperty("TotalCount", matching.size());
        out.add("Items", items);
        out.add("UserStatus", statuses);
        return out;
    }

    private void beginPaper(int user, int paperId) {
        paper(paperId);
        mAttempts.computeIfAbsent(user, k -> new HashMap<Integer, Attempt>()).put(paperId, new Attempt());
    }

    private void savePaperAnswers(int user, int paperId, JsonArray items) {
        Map<Integer, Float> scores = scores(paperId);
        Attempt a = mAttempts.computeIfAbsent(user, k -> new HashMap<Integer, Attempt>()).get(paperId);
        if (a == null || a.status == 2) {
            beginPaper(user, paperId);
            a = mAttempts.get(user).get(paperId);
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int q = item.get("q").getAsInt();
            if (!scores.containsKey(q)) {
                throw new Reply(1012, "题目不属于该试卷");
            }
            Rec r = saveAnswer(user, q, strings(item.getAsJsonArray("a")), item.has("c") ? item.get("c").getAsInt() : 0);
            a.answers.put(q, r);
        }
    }

    private JsonObject commitPaper(int user, int paperId) {
        Attempt a = mAttempts.computeIfAbsent(user, k -> new HashMap<Integer, Attempt>()).get(paperId);
        if (a == null) {
            beginPaper(user, paperId);
            a = mAttempts.get(user).get(paperId);
        }
        a.status = 2;
        Map<Integer, Float> scores = scores(paperId);
        Result result = new Result();
        result.answers = a.answers;
        for (Map.Entry<Integer, Rec> e : a.answers.entrySet()) {
            result.score += e.getValue().right ? scores.get(e.getKey()) : 0;
            result.cost += e.getValue().cost;
        }
        mResults.computeIfAbsent(paperId, k -> new HashMap<Integer, Result>()).put(user, result);
        return paperStatistics(user, paperId);
    }

    private JsonElement paperSave(int user, Map<String, List<String>> p) {
        int paperId = intParam(p, "paperId", 0);
        paper(paperId);
        if ("true".equals(param(p, "isCommit"))) {
            return commitPaper(user, paperId);
        }
        if ("true".equals(param(p, "isBegin"))) {
            beginPaper(user, paperId);
            return new JsonPrimitive(true);
        }
        String json = param(p, "userAnswers");
        savePaperAnswers(user, paperId, json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray());
        return new JsonPrimitive(true);
    }

    private JsonElement paperUserAnswer(int user, List<Integer> paperIds) {
        JsonArray out = new JsonArray();
        for (int paperId : paperIds) {
            Attempt a = mAttempts.getOrDefault(user, Collections.emptyMap()).get(paperId);
            if (a == null) {
                // No record of this paper for the user: no row.
                continue;
            }
            JsonArray row = new JsonArray();
            for (Map.Entry<Integer, Rec> e : a.answers.entrySet()) {
                row.add(e.getValue().right ? e.getKey() : -e.getKey());
            }
            out.add(row);
        }
        return out;
    }

    private List<Map.Entry<Integer, Result>> ranked(int paperId) {
        List<Map.Entry<Integer, Result>> list = new ArrayList<Map.Entry<Integer, Result>>(
                mResults.getOrDefault(paperId, Collections.emptyMap()).entrySet());
        list.sort((a, b) -> a.getValue().score != b.getValue().score
                ? Float.compare(b.getValue().score, a.getValue().score) : a.getValue().cost - b.getValue().cost);
        return list;
    }

    private JsonObject paperStatistics(int user, int paperId) {
        paper(paperId);
        Map<Integer, Float> scores = scores(paperId);
        List<Map.Entry<Integer, Result>> ranked = ranked(paperId);
        Result mine = null;
        int position = 0;
        float scoreSum = 0;
        int costSum = 0;
        for (int i = 0; i < ranked.size(); i++) {
            scoreSum += ranked.get(i).getValue().score;
            costSum += ranked.get(i).getValue().cost;
            if (ranked.get(i).getKey() == user) {
                mine = ranked.get(i).getValue();
                position = i + 1;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("PaperId", paperId);
        out.addProperty("JoinedCount", ranked.size());
        out.addProperty("AvgScore", ranked.isEmpty() ? 0 : scoreSum / ranked.size());
        out.addProperty("AvgCostSeconds", ranked.isEmpty() ? 0 : costSum / ranked.size());
        out.addProperty("UserPosition", position);
        out.addProperty("UserScore", mine == null ? 0 : mine.score);
        out.addProperty("UserCostSeconds", mine == null ? 0 : mine.cost);
        // One entry per catalog the paper's questions fall into.
        Map<Integer, List<Integer>> byCatalog = new LinkedHashMap<Integer, List<Integer>>();
        for (int q : scores.keySet()) {
            byCatalog.computeIfAbsent(mQuestions.get(q).get("Catalog").getAsInt(), k -> new ArrayList<Integer>()).add(q);
        }
        JsonArray stats = new JsonArray();
        for (Map.Entry<Integer, List<Integer>> c : byCatalog.entrySet()) {
            float total = 0, userScore = 0, allScore = 0;
            int subCount = 0, userSubs = 0, userCorrect = 0, allCorrect = 0;
            for (int q : c.getValue()) {
                total += scores.get(q);
                subCount += mQuestions.get(q).getAsJsonArray("SubQuestions").size();
                for (Map.Entry<Integer, Result> r : ranked) {
                    Rec rec = r.getValue().answers.get(q);
                    boolean right = rec != null && rec.right;
                    allScore += right ? scores.get(q) : 0;
                    allCorrect += right ? 1 : 0;
                    if (r.getValue() == mine && rec != null) {
                        userSubs += rec.subs.length;
                        userScore += right ? scores.get(q) : 0;
                        userCorrect += right ? 1 : 0;
                    }
                }
            }
            int n = c.getValue().size();
            JsonObject s = new JsonObject();
            s.addProperty("CatalogId", c.getKey());
            s.addProperty("CatalogTitle", mCatalogs.get(c.getKey()).get("Title").getAsString());
            s.addProperty("UserAnswerScore", userScore);
            s.addProperty("TotalAnswerScore", allScore);
            s.addProperty("TotalSubQuestionCount", subCount);
            s.addProperty("UserSubAnswerCount", userSubs);
            s.addProperty("UserCorrectCount", userCorrect);
            s.addProperty("TotalScore", total);
            s.addProperty("TotalCorrectCount", allCorrect);
            s.addProperty("UserScoreRate", total == 0 ? 0 : userScore / total);
            s.addProperty("UserCorrectRate", (float) userCorrect / n);
            s.addProperty("AverageScoreRate", ranked.isEmpty() || total == 0 ? 0 : allScore / total / ranked.size());
            s.addProperty("AverageCorrectRate", ranked.isEmpty() ? 0 : (float) allCorrect / n / ranked.size());
            stats.add(s);
        }
        out.add("CatalogStats", stats);
        return out;
    }

    private JsonElement ranking(int paperId) {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Result> r : ranked(paperId)) {
            JsonObject o = new JsonObject();
            o.addProperty("NickName", mUsers.get(r.getKey()).get("NickName").getAsString());
            o.addProperty("CostSeconds", r.getValue().cost);
            o.addProperty("Score", r.getValue().score);
            out.add(o);
        }
        return out;
    }

    // ============================================================== images and pages

    /** The binary image reply: a count byte, then per image a little-endian length and name, a length and the bytes. */
    private byte[] pictures(List<String> urls) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<byte[][]> found = new ArrayList<byte[][]>();
        Set<String> seen = new HashSet<String>();
        for (String url : urls == null ? Collections.<String>emptyList() : urls) {
            int at = url.indexOf("/static/img/");
            File f = at < 0 ? null : new File(mDir, url.substring(at + 1));
            if (f != null && f.isFile() && seen.add(url)) {
                found.add(new byte[][] {url.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(f.toPath())});
            }
        }
        out.write(found.size());
        for (byte[][] img : found) {
            writeInt(out, img[0].length);
            out.write(img[0]);
            writeInt(out, img[1].length);
            out.write(img[1]);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private String recommendPage() {
        StringBuilder sb = new StringBuilder("<html><body><h1>推荐课程</h1><ul>");
        for (JsonObject c : mCourses.values()) {
            sb.append("<li>").append(c.get("Title").getAsString()).append("：").append(c.get("Description").getAsString()).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    private String communityPage(Map<String, List<String>> p) {
        String[] keys = {"pc", "qt", "account", "app", "c", "s", "sv", "i", "v"};
        StringBuilder signed = new StringBuilder();
        for (String k : keys) {
            signed.append(param(p, k));
        }
        signed.append(mSeed.get("pageCommonKey").getAsString());
        boolean ok = md5(signed.toString()).equals(param(p, "keycode"));
        return ok ? "<html><body><h1>交流社区</h1><p>欢迎，" + param(p, "account") + "</p></body></html>"
                : "<html><body><h1>校验失败</h1></body></html>";
    }
}
