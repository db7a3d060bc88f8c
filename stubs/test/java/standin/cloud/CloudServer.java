/*
 * Stand-in for the maker's cloud server (and its Europe dealer portal and America vendor OAuth
 * server), which cannot be had. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
 * serving the paths of the app's Retrofit interfaces MyApi, MyApi2, MyApi4Panex and MyApiInet,
 * with real state kept in memory. The app is pointed at it by the system property
 * miimonitor.cloud = url(). The raw HttpURLConnection calls of MyCloudService have no caller and
 * are not served.
 *
 * Staff folder (what the maker's staff would have put on the server), given to start(); every file
 * is optional, UTF-8, blank lines and lines starting with # are skipped:
 *   dealers.txt        country,dealer,id,password        (dealer accounts, both dealer logins)
 *   users.txt          loginId,password,serial,yyyyMMdd  (owner accounts made without the app's
 *                      registration; a repeated loginId adds a mower; serial may be empty)
 *   notifications.txt  who|yyyy/MM/dd HH:mm:ss|title|content   (who = loginId, EndUserID or *)
 *   links.txt          name|url                           (help links, for every user)
 *   firmware.txt       ModelName,Target,Major,Minor,Build,FileName,LanguagePack
 *                      with firmware/FileName.mot (plain S-record text; its mtime is the RegiDate)
 *                      and optionally firmware/FileName.xml
 */
package standin.cloud;

import com.google.gson.Gson;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.cloud.oauth.GsonInetAccessToken;
import com.ralvivia.miimonitor.cloud.oauth.GsonInetDealerInfo;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which parses it, and then route, which answers it from the
 * in-memory maps and lists below. The set-up methods and the request path lock the same monitor,
 * so a test can add accounts or read uploads while the server runs.
 */
public final class CloudServer {

    /** Format of upload times, notification times and firmware RegiDate. */
    public static final String DATETIME = "yyyy/MM/dd HH:mm:ss";

    /**
     * Holds one owner account. Only loginId, password, endUserId, regiDatetime and robos are
     * filled by addUser; the other fields stay null until api/user/register or api/user/update
     * sets them. loginId is also this account's key in users, so changing it means re-keying that
     * map, as api/user/update does.
     */
    public static final class User {
        public String loginId, password, endUserId, town, country, generation, state, abbreviations,
                zipCode, regiDatetime, phoneNumber, timeZone, deviceToken, eula;
        /** serial → purchase date yyyyMMdd, in the order added. */
        public final Map<String, String> robos = new LinkedHashMap<>();
    }

    /**
     * Each login path matches these fields differently: portal/login joins country-dealer-id,
     * api/dealer/login checks dealer and id (plus country and password when a password is sent),
     * and oauth/authorize checks dealer, id and password.
     */
    public static final class Dealer {
        public final String country, dealer, id, password;

        Dealer(String country, String dealer, String id, String password) {
            this.country = country; this.dealer = dealer; this.id = id; this.password = password;
        }
    }

    /**
     * Holds one upload, kept in files under serial/kind/name, so a second upload with the same
     * three values replaces the first; data is the raw request body.
     */
    public static final class StoredFile {
        public String serial, kind, name, datetime, username;
        public byte[] data;
    }

    /** A trouble report (MyApi.registerNotice) as received, with the login id of the sender. */
    public static final class Notice {
        public String username, datetime, problemType, deviceSerial, endUserId, flagReproduction,
                memo, fileKind, fileName;
    }

    /**
     * who is matched at read time against the caller's loginId or endUserId, or "*" for everyone.
     * id is the running deliveryid. datetime is kept as text and compared only by its digits.
     */
    private static final class Notification {
        String who, id, datetime, title, content;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>(); // by loginId
    private final List<Dealer> dealers = new ArrayList<>();
    /**
     * Each one-time token is consumed by the first api/user/register that presents it.
     */
    private final List<String> oneTimeTokens = new ArrayList<>();
    /**
     * Tokens never expire, and each login adds a new one while the older ones stay valid. Owner
     * and dealer tokens share this one map, so auth may return either type.
     */
    private final Map<String, Object> tokens = new HashMap<>(); // token → User or Dealer
    /**
     * Codes are single-use because oauth/token removes them; access tokens are only read, so they
     * can be reused.
     */
    private final Map<String, Dealer> oauthCodes = new HashMap<>(), oauthTokens = new HashMap<>();
    /**
     * Insertion order is kept, so api/robofile/list lists files in upload order; re-uploading the
     * same key keeps the key's first position.
     */
    private final Map<String, StoredFile> files = new LinkedHashMap<>(); // serial/kind/name
    private final List<Notice> notices = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<MyGson.ReproSoftInfo> firmware = new ArrayList<>();
    /**
     * Keys carry the extension, e.g. firmware named "F1" is stored as "F1.mot" and, if present,
     * "F1.xml".
     */
    private final Map<String, byte[]> firmwareFiles = new HashMap<>(); // FileName.mot / .xml
    private final List<MyGson.UrlMyInfo> links = new ArrayList<>();
    /**
     * Both counters start at 1, so the first account gets EU000001 and the first notification gets
     * deliveryid "1".
     */
    private int nextUser = 1, nextNotification = 1;

    private HttpServer http;
    private ExecutorService executor;

    private CloudServer() {
    }

    /** Starts on a free port of 127.0.0.1, loaded from the staff folder (null = empty). */
    public static CloudServer start(File staffFolder) throws IOException {
        CloudServer s = new CloudServer();
        // The folder is loaded before the socket opens, so the very first request already sees its
        // data.
        if (staffFolder != null) s.load(staffFolder);
        // Port 0 lets the OS pick a free port, read back by url(); binding to the loopback address
        // keeps the server off other interfaces.
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        // Daemon threads stop the pool from keeping the JVM alive when a test ends without calling
        // stop().
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    /**
     * "http://127.0.0.1:PORT", without a trailing slash: Retrofit resolves its relative paths
     * against it, and the raw URL_SERVER + "/api/..." form stays single-slashed.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // Passing 0 closes at once without waiting for open exchanges; shutdownNow then interrupts
        // the worker threads.
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- staff folder and direct set-up for tests ----

    private void load(File dir) throws IOException {
        // An IOException from any file (a wrong field count or a missing .mot) aborts start, so no
        // server is created from a partly read folder.
        for (String[] f : lines(new File(dir, "dealers.txt"), ",", 4)) addDealer(f[0], f[1], f[2], f[3]);
        for (String[] f : lines(new File(dir, "users.txt"), ",", 4)) addUser(f[0], f[1], f[2], f[3]);
        for (String[] f : lines(new File(dir, "notifications.txt"), "\\|", 4)) addNotification(f[0], f[1], f[2], f[3]);
        for (String[] f : lines(new File(dir, "links.txt"), "\\|", 2)) addLink(f[0], f[1]);
        for (String[] f : lines(new File(dir, "firmware.txt"), ",", 7)) {
            // Both paths come from the FileName field: the .mot file is required, the .xml file is
            // optional.
            File mot = new File(dir, "firmware/" + f[5] + ".mot"), xml = new File(dir, "firmware/" + f[5] + ".xml");
            if (!mot.isFile()) throw new IOException("missing " + mot);
            addFirmware(f[0], f[1], f[2], f[3], f[4], f[5], f[6], Files.readAllBytes(mot.toPath()),
                    new Date(mot.lastModified()));
            if (xml.isFile()) firmwareFiles.put(f[5] + ".xml", Files.readAllBytes(xml.toPath()));
        }
    }

    /**
     * Returns the lines split into exactly n fields. A missing file gives an empty list. Because
     * split is given the limit n, the last field keeps any further separators: with "\\|" and n =
     * 4, "a|b|c|d|e" gives the content "d|e". A line with fewer than n fields throws.
     */
    private static List<String[]> lines(File file, String sep, int n) throws IOException {
        List<String[]> out = new ArrayList<>();
        if (!file.isFile()) return out;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // The check uses the trimmed line, so indented comment lines and whitespace-only lines
            // are also skipped.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split(sep, n);
            if (f.length != n) throw new IOException(file + ": expected " + n + " fields: " + line);
            for (int i = 0; i < n; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    public synchronized void addDealer(String country, String dealer, String id, String password) {
        dealers.add(new Dealer(country, dealer, id, password));
    }

    /** Creates the owner account if new, and adds the mower when serial is not empty. */
    public synchronized User addUser(String loginId, String password, String serial, String purchaseDate) {
        // For a loginId that already exists, the password and other fields passed here are
        // ignored; only the mower is added.
        User u = users.get(loginId);
        if (u == null) {
            u = new User();
            u.loginId = loginId;
            u.password = password;
            // Six zero-padded digits: counter 12 gives "EU000012".
            u.endUserId = String.format("EU%06d", nextUser++);
            u.regiDatetime = now();
            users.put(loginId, u);
        }
        // Re-adding a serial replaces its purchase date but keeps its original place in the
        // LinkedHashMap order.
        if (serial != null && !serial.isEmpty()) u.robos.put(serial, purchaseDate);
        return u;
    }

    /** who = loginId, EndUserID or "*"; datetime yyyy/MM/dd HH:mm:ss. Returns the deliveryid. */
    public synchronized String addNotification(String who, String datetime, String title, String content) {
        Notification n = new Notification();
        n.who = who; n.datetime = datetime; n.title = title; n.content = content;
        // The id comes from a counter rather than the list size, so ids stay unique and
        // increasing.
        n.id = String.valueOf(nextNotification++);
        notifications.add(n);
        return n.id;
    }

    public synchronized void addLink(String name, String url) {
        MyGson.UrlMyInfo l = new MyGson.UrlMyInfo();
        l.urlName = name;
        l.url = url;
        // The id is the 1-based position in the list, so the first link is "1"; links are never
        // removed, so these ids stay unique.
        l.urlId = String.valueOf(links.size() + 1);
        links.add(l);
    }

    /** mot = the plain firmware text; it is served XOR-encoded as the app decodes it. */
    public synchronized void addFirmware(String modelName, String target, String major, String minor, String build,
                                         String fileName, String languagePack, byte[] mot, Date regiDate) {
        MyGson.ReproSoftInfo r = new MyGson.ReproSoftInfo();
        r.ModelName = modelName; r.Target = target; r.Major = major; r.Minor = minor; r.Build = build;
        r.FileName = fileName; r.LanguagePack = languagePack;
        // A null regiDate stamps the current time.
        r.RegiDate = new SimpleDateFormat(DATETIME).format(regiDate == null ? new Date() : regiDate);
        // An entry with the same FileName is replaced and moved to the end of the list. The .mot
        // bytes are overwritten, while an earlier .xml for that name stays.
        firmware.removeIf(e -> e.FileName.equals(fileName));
        firmware.add(r);
        firmwareFiles.put(fileName + ".mot", mot);
    }

    public synchronized User user(String loginId) {
        return users.get(loginId);
    }

    public synchronized List<Notice> notices() {
        // Returns a copy, so the caller can iterate without holding the lock; the Notice objects
        // themselves are the stored ones.
        return new ArrayList<>(notices);
    }

    /** Stored file (bytes as uploaded) or null; kind as sent by the app ("0" = settings). */
    public synchronized StoredFile file(String serial, String kind, String name) {
        // Uses the same key format as POST api/robofile stores; a null part becomes the text
        // "null" in the key, which gives null here.
        return files.get(serial + "/" + kind + "/" + name);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    // ---- HTTP ----

    private static final class Reply extends Exception {
        final int code;
        final String body;

        Reply(int code, String body) {
            // Turning off the suppression list and the writable stack trace keeps these
            // control-flow exceptions cheap.
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            // From the raw text: URI would read "//api/x" (URL_SERVER + "/" + ...) as host "api".
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            // The path is decoded first, then runs of slashes are collapsed and one leading and
            // one trailing slash are stripped: "//api//robos/" becomes "api/robos".
            String path = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replaceAll("/+", "/").replaceAll("^/|/$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            // Form fields are added after the query parameters, so a form field overrides a query
            // parameter with the same name.
            Map<String, String> q = parse(target.length > 1 ? target[1] : null, false);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parse(new String(body, StandardCharsets.UTF_8), true));
            }
            Object r;
            // route runs under the instance lock, so requests change the state one at a time and
            // never interleave with the synchronized set-up methods. Serialising and writing the
            // reply happen after the lock is released.
            synchronized (this) {
                r = route(ex.getRequestMethod() + " " + path, q, body, ex);
            }
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = "application/octet-stream";
            } else if (r instanceof String && !((String) r).startsWith("\"")) {
                out = ((String) r).getBytes(StandardCharsets.UTF_8);
                type = (((String) r).startsWith("<html>") ? "text/html" : "text/plain") + "; charset=utf-8";
            } else {
                // A String that already starts with '"' is a JSON string made by route and is sent
                // as it is; any other object is serialised with Gson.
                out = (r instanceof String ? (String) r : gson.toJson(r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply e) {
            code = e.code;
            out = e.body.getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        // Only oauth/authorize produces 302. The redirect target travels in the Reply body and is
        // sent as the Location header with no response body.
        if (code == 302) {
            ex.getResponseHeaders().set("Location", new String(out, StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // In HttpServer a length of -1 means no body, while 0 would mean chunked, so an empty
        // answer must be sent as -1.
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers: a JSON-able object, a String starting with '"' (JSON string), other String (text), byte[]. */
    private Object route(String call, Map<String, String> q, byte[] body, HttpExchange ex) throws Reply {
        // The key is the method, a space and the normalised path, e.g. "GET api/robos"; any other
        // combination falls through to 404.
        switch (call) {
            case "POST api/login": {
                User u = users.get(q.get("LoginId"));
                if (u == null || !u.password.equals(q.get("Password"))) throw new Reply(401, "bad id or password");
                // Each successful login stores a fresh token for the user; the EndUserID goes back
                // with it.
                return new MyGson.UserToken(u.endUserId, newToken(u));
            }
            case "POST portal/login": // username is country-dealer-id
                for (Dealer d : dealers) {
                    if ((d.country + "-" + d.dealer + "-" + d.id).equals(q.get("username")) && d.password.equals(q.get("password"))) {
                        // The result is sent as plain text because it does not start with a quote.
                        return "Success";
                    }
                }
                throw new Reply(401, "Failure");
            case "POST api/dealer/login": // the America login sends no country and password (it follows the OAuth login)
                for (Dealer d : dealers) {
                    // With a Password parameter present, CountryCode and Password must also match;
                    // without one, DealerCode and LoginId alone are enough.
                    if (d.dealer.equals(q.get("DealerCode")) && d.id.equals(q.get("LoginId")) && (q.get("Password") == null
                            || d.country.equals(q.get("CountryCode")) && d.password.equals(q.get("Password")))) {
                        // gson.toJson quotes the token, so handle sends it as a JSON string rather
                        // than plain text.
                        return gson.toJson(newToken(d));
                    }
                }
                throw new Reply(401, "bad dealer account");
            case "GET api/user/register/token": {
                // Returns a random UUID without dashes (32 hex characters), sent as plain text.
                String t = UUID.randomUUID().toString().replace("-", "");
                oneTimeTokens.add(t);
                return t;
            }
            case "POST api/user/register": {
                // The token is removed before the checks below, so a request that then fails with
                // 400 or 409 has still used it up.
                if (!oneTimeTokens.remove(q.get("OneTimeToken"))) throw new Reply(401, "bad one-time token");
                String id = q.get("LoginId"), pw = q.get("Password");
                if (empty(id) || empty(pw)) throw new Reply(400, "LoginId and Password needed");
                if (users.containsKey(id)) throw new Reply(409, "LoginId taken");
                // An empty or absent SerialNumber creates the account without a mower.
                User u = addUser(id, pw, q.get("SerialNumber"), q.get("PurchaseDate"));
                u.town = q.get("Town");
                u.country = q.get("Country");
                u.generation = q.get("Generation");
                // A client-sent RegiDatetime replaces the server's registration time only when it
                // is not empty.
                if (!empty(q.get("RegiDatetime"))) u.regiDatetime = q.get("RegiDatetime");
                MyGson.RegisterResult r = new MyGson.RegisterResult();
                r.EndUserID = u.endUserId;
                return r;
            }
            case "POST api/owner/register": {
                // asUser answers a dealer token with 403, so only owners can add mowers here.
                User u = asUser(q);
                // EndUserID is optional; when it is sent, it must be the caller's own.
                if (!empty(q.get("EndUserID")) && !q.get("EndUserID").equals(u.endUserId)) throw new Reply(403, "not your EndUserID");
                if (empty(q.get("SerialNumber"))) throw new Reply(400, "SerialNumber needed");
                // Registering a serial the caller already has replaces its purchase date.
                u.robos.put(q.get("SerialNumber"), q.get("PurchaseDate"));
                return "OK";
            }
            case "GET api/robos": {
                // An owner sees only their own mowers; a dealer sees every user's mowers.
                Object who = auth(q);
                List<MyGson.RoboInfo> list = new ArrayList<>();
                String serial = filter(q.get("SerialNumber")), endUser = filter(q.get("EndUserID"));
                String from = filter(q.get("BeginPurchaseDate")), to = filter(q.get("EndPurchaseDate"));
                for (User u : users.values()) {
                    // && binds tighter than ||, so a user is skipped when the caller is a
                    // different owner, or when an EndUserID filter names someone else.
                    if (who instanceof User && who != u || endUser != null && !endUser.equals(u.endUserId)) continue;
                    for (Map.Entry<String, String> e : u.robos.entrySet()) {
                        // Dates are compared as yyyyMMdd text, whose order matches date order. A
                        // mower without a date counts as "", which sorts before every
                        // BeginPurchaseDate, so it is left out whenever that filter is set.
                        String date = e.getValue() == null ? "" : e.getValue();
                        if (serial != null && !serial.equals(e.getKey())
                                || from != null && date.compareTo(from) < 0 || to != null && date.compareTo(to) > 0) continue;
                        MyGson.RoboInfo r = new MyGson.RoboInfo();
                        r.SerialNumber = e.getKey();
                        r.SalesDate = e.getValue();
                        list.add(r);
                    }
                }
                return list;
            }
            case "POST api/notice": {
                Object who = auth(q);
                Notice n = new Notice();
                n.username = name(who);
                n.datetime = q.get("Datetime"); n.problemType = q.get("ProblemType"); n.deviceSerial = q.get("DeviceSerial");
                n.endUserId = q.get("EndUserID"); n.flagReproduction = q.get("FlagReproduction"); n.memo = q.get("Memo");
                n.fileKind = q.get("FileKind"); n.fileName = q.get("FileName");
                notices.add(n);
                System.out.println("(cloud) trouble report: " + n.problemType + " / " + n.memo + " / " + n.fileName);
                return "";
            }
            case "GET api/notifications": {
                Object who = auth(q);
                // Only the digits are compared, as text. An 8-digit To sorts below every 14-digit
                // time that begins with it, so that day's notifications fall outside the range. An
                // absent From or To gives "" and sets no bound.
                String from = digits(q.get("From")), to = digits(q.get("To"));
                List<MyGson.Notification> list = new ArrayList<>();
                for (Notification n : notifications) {
                    // A dealer caller is not a User, so a dealer gets only the "*" notifications.
                    boolean mine = n.who.equals("*") || who instanceof User
                            && (n.who.equals(((User) who).loginId) || n.who.equals(((User) who).endUserId));
                    String at = digits(n.datetime);
                    if (!mine || !from.isEmpty() && at.compareTo(from) < 0 || !to.isEmpty() && at.compareTo(to) > 0) continue;
                    list.add(new MyGson.Notification(n.title, n.content, n.datetime, n.id, n.datetime));
                }
                return list;
            }
            case "POST api/robofile": {
                Object who = auth(q);
                StoredFile f = new StoredFile();
                f.serial = q.get("DeviceSerial"); f.kind = q.get("FileKind"); f.name = q.get("FileName");
                if (empty(f.serial) || empty(f.kind) || empty(f.name)) throw new Reply(400, "DeviceSerial, FileKind and FileName needed");
                // The whole raw request body is stored as the file content. The time is the
                // server's, and username is the owner's loginId or the dealer's id.
                f.data = body;
                f.datetime = now();
                f.username = name(who);
                files.put(f.serial + "/" + f.kind + "/" + f.name, f);
                return "";
            }
            case "GET api/robofile/list": { // the settings files (kind 0) of the mower
                auth(q);
                MyGson.FileInfos infos = new MyGson.FileInfos();
                for (StoredFile f : files.values()) {
                    // Only exact serial matches of kind "0" are listed; a missing DeviceSerial
                    // matches no file.
                    if (!f.serial.equals(q.get("DeviceSerial")) || !f.kind.equals("0")) continue;
                    MyGson.FileInfo i = new MyGson.FileInfo();
                    i.name = f.name; i.datetime = f.datetime; i.username = f.username;
                    infos.item.add(i);
                }
                return infos;
            }
            case "GET api/robofile": {
                auth(q);
                // A missing parameter makes the key contain "null", so the answer is 404.
                StoredFile f = file(q.get("DeviceSerial"), q.get("FileKind"), q.get("FileName"));
                if (f == null) throw new Reply(404, "no such file");
                return f.data;
            }
            case "GET api/reprosoft/list": {
                auth(q);
                List<MyGson.ReproSoftInfo> list = new ArrayList<>();
                for (MyGson.ReproSoftInfo r : firmware) {
                    // An absent or "null" filter matches every entry; Minor and Build are never
                    // filtered.
                    if (match(q.get("ModelName"), r.ModelName) && match(q.get("Target"), r.Target)
                            && match(q.get("Major"), r.Major) && match(q.get("LanguagePack"), r.LanguagePack)) list.add(r);
                }
                return list;
            }
            case "GET api/reprosoft/mot":
            case "GET api/reprosoft/xml": {
                auth(q);
                // The extension comes from the call name: "GET api/reprosoft/mot" reads FileName +
                // ".mot".
                byte[] data = firmwareFiles.get(q.get("FileName") + (call.endsWith("mot") ? ".mot" : ".xml"));
                if (data == null) throw new Reply(404, "no such firmware file");
                // The bytes are kept plain and encoded again on every request.
                return UtilXorEncrypt.endecrypt(data);
            }
            case "GET api/user": { // the owner of the mower, else the caller
                Object who = auth(q);
                User owner = null;
                // Without a break, the last user in insertion order who holds the serial wins.
                for (User u : users.values()) if (u.robos.containsKey(q.get("DeviceSerial"))) owner = u;
                // An owner asking about someone else's mower gets their own record, with
                // purchaseDate looked up in their own robos (null if the serial is not theirs). A
                // dealer gets the mower's owner or an empty list.
                if (who instanceof User && owner != who) owner = (User) who;
                List<MyGson.UserInformation> list = new ArrayList<>();
                if (owner != null) {
                    MyGson.UserInformation i = new MyGson.UserInformation();
                    i.loginId = owner.loginId; i.endUserID = owner.endUserId; i.country = owner.country; i.gen = owner.generation;
                    i.town = owner.town; i.state = owner.state; i.stateAbbr = owner.abbreviations; i.zipCode = owner.zipCode;
                    i.regiDatetime = owner.regiDatetime; i.purchaseDate = owner.robos.get(q.get("DeviceSerial"));
                    list.add(i);
                }
                return list;
            }
            case "POST api/user/update": { // fields left out of the request stay as they are
                User u = asUser(q);
                if (!empty(q.get("EndUserID")) && !q.get("EndUserID").equals(u.endUserId)) throw new Reply(403, "not your EndUserID");
                String id = q.get("EmailAddress"); // the login id is the e-mail address
                if (!empty(id) && !id.equals(u.loginId)) {
                    // Changing the login id re-keys the users map; an id already held by another
                    // account gives 409 and changes nothing.
                    if (users.containsKey(id)) throw new Reply(409, "LoginId taken");
                    users.remove(u.loginId);
                    u.loginId = id;
                    users.put(id, u);
                }
                // containsKey separates an absent field, which is kept, from one sent empty, which
                // is set to "".
                if (q.containsKey("City")) u.town = q.get("City");
                if (q.containsKey("Country")) u.country = q.get("Country");
                if (q.containsKey("Generation")) u.generation = q.get("Generation");
                if (q.containsKey("EULA")) u.eula = q.get("EULA");
                if (q.containsKey("PhoneNumber")) u.phoneNumber = q.get("PhoneNumber");
                if (q.containsKey("TimeZone")) u.timeZone = q.get("TimeZone");
                if (q.containsKey("DeviceToken")) u.deviceToken = q.get("DeviceToken");
                return "";
            }
            case "GET api/urls":
                auth(q);
                // The stored list itself is returned and is serialised in handle.
                return links;
            case "GET oauth/authorize": // the vendor's login page of the America dealer login
                // The page has no action attribute, so it posts back to this same path, sending
                // dealer, id, password and the escaped redirect_uri as form fields.
                return "<html><body><form method=\"post\">"
                        + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(q.get("redirect_uri")) + "\">"
                        + "Dealer <input name=\"dealer\"> ID <input name=\"id\"> Password <input name=\"password\" type=\"password\">"
                        + "<input type=\"submit\"></form></body></html>";
            case "POST oauth/authorize": {
                String redirect = q.get("redirect_uri");
                for (Dealer d : dealers) {
                    if (d.dealer.equals(q.get("dealer")) && d.id.equals(q.get("id")) && d.password.equals(q.get("password"))) {
                        String code = UUID.randomUUID().toString().replace("-", "");
                        oauthCodes.put(code, d);
                        throw new Reply(302, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                    }
                }
                // A failed login is redirected in the same way, carrying error=access_denied
                // instead of a code.
                throw new Reply(302, redirect + (redirect.contains("?") ? "&" : "?") + "error=access_denied");
            }
            case "POST oauth/token": { // body <AccessTokenRequest><Code>…</Code>…
                // remove makes the code single-use: a second exchange of the same code gets 401.
                Dealer d = oauthCodes.remove(xml(body, "Code"));
                if (d == null) throw new Reply(401, "bad code");
                GsonInetAccessToken t = new GsonInetAccessToken();
                t.accessToken = UUID.randomUUID().toString().replace("-", "");
                oauthTokens.put(t.accessToken, d);
                return t;
            }
            case "POST oauth/dealerinfo": { // body <DealerInfoRequest><AccessToken>…
                // get rather than remove, so the same access token can ask for dealer info
                // repeatedly.
                Dealer d = oauthTokens.get(xml(body, "AccessToken"));
                if (d == null) throw new Reply(401, "bad access token");
                GsonInetDealerInfo i = new GsonInetDealerInfo();
                i.dealerNumber = d.dealer;
                i.loginId = d.id;
                return i;
            }
            default:
                throw new Reply(404, "no such call: " + call);
        }
    }

    private String newToken(Object who) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, who);
        return t;
    }

    private Object auth(Map<String, String> q) throws Reply {
        // A request without Token looks up null, which is not a key here, so it gets 401.
        Object who = tokens.get(q.get("Token"));
        if (who == null) throw new Reply(401, "bad token");
        return who;
    }

    private User asUser(Map<String, String> q) throws Reply {
        Object who = auth(q);
        if (!(who instanceof User)) throw new Reply(403, "owner accounts only");
        return (User) who;
    }

    private static String name(Object who) {
        // A dealer is named only by its id, not by its country or dealer code.
        return who instanceof User ? ((User) who).loginId : ((Dealer) who).id;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The app sends the text "null" (or nothing) for no filter. */
    private static String filter(String s) {
        return empty(s) || s.equals("null") ? null : s;
    }

    private static boolean match(String filter, String value) {
        // Absent, empty or "null" matches anything; any other filter must equal the value exactly.
        return filter(filter) == null || filter.equals(value);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String now() {
        return new SimpleDateFormat(DATETIME).format(new Date());
    }

    private static String html(String s) {
        // '&' is replaced first so the entities added afterwards are not escaped a second time;
        // this is enough for the double-quoted value attribute it fills.
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String xml(byte[] body, String element) {
        Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(new String(body, StandardCharsets.UTF_8));
        // Only the first element is read, and its text must contain no '<', else the result is
        // null. &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    /** Query ('+' kept: OkHttp leaves it unencoded in queries) or form ('+' = space) parameters. */
    private static Map<String, String> parse(String s, boolean form) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value; for a repeated key the last
            // one wins.
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            // Turning '+' into %2B before decoding keeps it literal in queries: query "a=1+2"
            // gives "1+2", while the form body "a=1+2" gives "1 2".
            if (!form) { k = k.replace("+", "%2B"); v = v.replace("+", "%2B"); }
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
