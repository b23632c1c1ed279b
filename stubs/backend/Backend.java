// Backend.java: a stand-in for KeepDiving's backend server (the real one can't be had), used by the tests and
// the start. It answers the app's /api/<Name> calls from what the app sent (kept in memory, lost at restart),
// stores uploaded files and serves them back, and loads trips and products from a data file.
//
//   java stubs/backend/Backend.java [dataFile] [workDir]     (from the project root; ports 80 and 443 need root)
//
// dataFile defaults to stubs/backend/catalog.tsv, workDir to target/backend. Listens on 127.0.0.1:80 (HTTP) and
// 127.0.0.1:443 (HTTPS) with a self-signed certificate for every host in stubs/backend/hosts, made by keytool at
// the first start into workDir/server.p12 and trusted by workDir/truststore.jks (JKS, password changeit). Uploads
// go to workDir/uploads/ and are served at /uploads/<n>.<ext>; catalog paths /catalog/<name> are served from
// catalog/ beside the data file. Prints "backend ready" once both ports listen.

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class Backend {
    static final String PASS = "changeit";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH);
    static final SecureRandom RANDOM = new SecureRandom();
    static final Set<String> CALLS = Set.of("UserLogin", "UpdateToken", "ManageCitizen", "GetCitizen", "ManageArticle",
            "GetArticle", "ManageComments", "GetComments", "ManageStory", "GetStory", "ManageUserDocuments",
            "GetUserDocuments", "GetTrip", "ManageBookings", "GetProduct", "ManageCart", "GetCartQty", "GetOrders",
            "GetNotifications");
    static Path uploads, catalogDir;

    // The state; every access holds the Backend.class lock (api() is static synchronized).
    static final Map<String, Integer> counters = new HashMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Post> posts = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final Map<String, Story> stories = new LinkedHashMap<>();
    static final Map<String, Doc> docs = new LinkedHashMap<>();
    static final Map<String, Trip> trips = new LinkedHashMap<>();
    static final Map<String, Product> products = new LinkedHashMap<>();
    static final List<Booking> bookings = new ArrayList<>();
    static final List<Line> cart = new ArrayList<>();
    static final List<Note> notes = new ArrayList<>();

    static class User { String id, name, email, password, mobile = "", address = "", gender = "", dob = "", pic = "", token = "", ios = "", otp; }
    static class Post { String id, userId, desc = "", location = "", added, video = ""; List<String> images = new ArrayList<>(); Set<String> likes = new HashSet<>(); }
    static class Comment { String id, articleId, userId, text, added; }
    static class Story { String id, userId, type, url, added; }
    static class Doc { String id, userId, heading, desc, file, added; }
    static class Trip { String id, title, desc, images, nights, seats, date, price; }
    static class Product { String id, title, desc, images, price; }
    static class Booking { String id, userId, tripId, added; }
    static class Line { String id, userId, productId, added; int qty; }
    static class Note { String id, userId, title, message, added; }
    static class Part { String name, fileName; byte[] data; }

    /** A request's fields (form, multipart text parts and query string) and file parts. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        boolean has(String k) { return fields.containsKey(k); }
        String raw(String k) { return fields.getOrDefault(k, ""); }
        String s(String k) { return raw(k).trim(); }
        List<Part> files(String k) { return files.getOrDefault(k, List.of()); }
    }

    public static void main(String[] args) {
        try {
            Path dataFile = Path.of(args.length > 0 ? args[0] : "stubs/backend/catalog.tsv");
            Path work = Path.of(args.length > 1 ? args[1] : "target/backend");
            uploads = work.resolve("uploads");
            catalogDir = dataFile.toAbsolutePath().getParent().resolve("catalog");
            Files.createDirectories(work);
            if (Files.exists(uploads)) {
                try (var walk = Files.walk(uploads)) {
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(uploads);
            loadCatalog(dataFile);
            SSLContext ssl = certificate(work);
            var pool = Executors.newCachedThreadPool();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : List.of(http, https)) {
                server.createContext("/", Backend::handle);
                server.setExecutor(pool);
                server.start();
            }
            System.out.println("backend ready");
            System.out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    // ---- start: catalog and certificate ----

    static void loadCatalog(Path file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file, UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
            if (c[0].equals("trip") && c.length == 8) {
                Trip t = new Trip();
                t.id = next("trip"); t.title = c[1]; t.desc = c[2]; t.images = c[3].replaceAll("\\s*,\\s*", ",");
                t.nights = c[4]; t.seats = c[5]; t.date = c[6]; t.price = c[7];
                trips.put(t.id, t);
            } else if (c[0].equals("product") && c.length == 5 && c[4].matches("\\d+(\\.\\d+)?")) {
                Product p = new Product();
                p.id = next("product"); p.title = c[1]; p.desc = c[2]; p.images = c[3].replaceAll("\\s*,\\s*", ","); p.price = c[4];
                products.put(p.id, p);
            } else {
                System.err.println(file + ":" + n + ": skipped; not a trip row (8 columns) or a product row (5, numeric price)");
            }
        }
    }

    /**
     * Makes a self-signed certificate for the host names in the hosts file beside this one with keytool, and the truststore that trusts it, unless
     * workDir has them from an earlier start (a JVM that already trusts them keeps reaching a restarted backend).
     */
    static SSLContext certificate(Path work) throws Exception {
        Path p12 = work.resolve("server.p12"), crt = work.resolve("server.crt"), trust = work.resolve("truststore.jks");
        if (!Files.exists(trust)) {
            for (Path p : List.of(p12, crt)) Files.deleteIfExists(p);
            keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend.example", "-ext", "SAN=" + hostNames(),
                    "-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", p12.toString(), "-storetype", "PKCS12",
                    "-storepass", PASS, "-file", crt.toString());
            keytool("-importcert", "-noprompt", "-alias", "backend", "-file", crt.toString(),
                    "-keystore", trust.toString(), "-storetype", "JKS", "-storepass", PASS);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            keys.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** "dns:a,dns:b,..." for each name in stubs/backend/hosts. */
    static String hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/backend/hosts"), UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) names.add("dns:" + line.trim().split("\\s+")[1]);
        }
        return String.join(",", names);
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) {
        try {
            // the raw target: java.net.URI would read "//uploads/x" as a host name
            String target = ex.getRequestURI().isAbsolute() ? ex.getRequestURI().getRawPath() : ex.getRequestURI().toString();
            String path = URI.create(target.replaceAll("[?#].*", "").replaceAll("/{2,}", "/")).getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/")) {
                String name = path.substring(5).replaceAll("/+$", ""), mode = "";
                Map<String, Object> answer;
                try {
                    Req r = parse(ex);
                    mode = r.raw("Mode");
                    answer = api(name, r);
                } catch (BadRequest e) {
                    answer = ans("400", "Bad request: " + e.getMessage(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = ans("500", "Server error: " + e, null);
                }
                System.err.println(name + (mode.isEmpty() ? "" : " " + mode) + " -> " + answer.get("status") + " " + answer.get("status_message"));
                send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(ex, path, method.equals("HEAD"));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                if (ex.getResponseCode() == -1) send(ex, 200, "application/json; charset=utf-8", json(ans("500", "Server error: " + t, null)).getBytes(UTF_8));
            } catch (Throwable ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Serves an uploaded or catalog file, honouring a single "Range: bytes=" range (206) for video streaming. */
    static void serveFile(HttpExchange ex, String path, boolean head) throws IOException {
        Path file = null;
        if (!path.contains("..")) {
            if (path.startsWith("/uploads/")) file = uploads.resolve(path.substring(9));
            else if (path.startsWith("/catalog/")) file = catalogDir.resolve(path.substring(9));
        }
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
            return;
        }
        long length = Files.size(file), start = 0, end = length - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(file.getFileName().toString()));
        h.set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(Objects.toString(ex.getRequestHeaders().getFirst("Range"), "").trim());
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty())) {
            if (range.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(range.group(2)));
            } else {
                start = Long.parseLong(range.group(1));
                if (!range.group(2).isEmpty()) end = Math.min(end, Long.parseLong(range.group(2)));
            }
            if (start >= length || start > end) {
                h.set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        if (head || count <= 0) {
            if (head) h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buffer = new byte[65536];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "bmp" -> "image/bmp";
            case "mp4", "m4v" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            case "webm" -> "video/webm";
            case "mkv" -> "video/x-matroska";
            case "mov" -> "video/quicktime";
            case "pdf" -> "application/pdf";
            case "txt" -> "text/plain; charset=utf-8";
            default -> "application/octet-stream";
        };
    }

    // ---- request parsing ----

    static class BadRequest extends Exception {
        BadRequest(Exception cause) { super(cause.getMessage(), cause); }
    }

    static Req parse(HttpExchange ex) throws BadRequest {
        try {
            return parseBody(ex);
        } catch (IOException | IllegalArgumentException e) {
            throw new BadRequest(e);
        }
    }

    static Req parseBody(HttpExchange ex) throws IOException {
        Req r = new Req();
        String target = ex.getRequestURI().toString();
        if (target.contains("?")) form(r, target.substring(target.indexOf('?') + 1).replaceAll("#.*", ""));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
            if (!b.find()) throw new IOException("multipart body without a boundary");
            multipart(r, body, b.group(1) != null ? b.group(1) : b.group(2));
        } else if (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(body, UTF_8));
        }
        return r;
    }

    static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            r.fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static final Pattern DISPOSITION = Pattern.compile("(?i);\\s*(name|filename)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]*))");

    static void multipart(Req r, byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1), next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
            if (headEnd < 0) throw new IOException("multipart part without a header end");
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new IOException("multipart part without a closing boundary");
            Part part = new Part();
            for (String header : new String(body, pos, headEnd - pos, UTF_8).split("\r\n")) {
                if (!header.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                Matcher m = DISPOSITION.matcher(header);
                while (m.find()) {
                    String v = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3).trim();
                    if (m.group(1).equalsIgnoreCase("name")) part.name = v; else part.fileName = v;
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, end);
            if (part.name != null) {
                if (part.fileName == null) r.fields.put(part.name, new String(part.data, UTF_8));
                else if (!(part.fileName.isEmpty() && part.data.length == 0)) r.files.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
            }
            pos = end + 2;
        }
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                sep = ",";
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> list) {
            sb.append('[');
            String sep = "";
            for (Object e : list) {
                sb.append(sep);
                sep = ",";
                write(sb, e);
            }
            sb.append(']');
        } else {
            string(sb, o == null ? "" : o.toString());
        }
    }

    static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    static Map<String, Object> ans(String status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("status_message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(String message, Object data) {
        return ans("200", message, data);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A list answer: 200 with the items, or the given status and message with an empty data[] when there are none. */
    static Map<String, Object> list(List<?> items, String noneStatus, String noneMessage) {
        return items.isEmpty() ? ans(noneStatus, noneMessage, List.of()) : ok("success", items);
    }

    // ---- the calls ----

    static synchronized Map<String, Object> api(String name, Req r) throws IOException {
        String mode = r.raw("Mode");
        String key = switch (name) {
            case "UpdateToken", "GetCartQty", "GetOrders" -> name;
            default -> name + "/" + mode;
        };
        return switch (key) {
            case "UserLogin/" -> login(r);
            case "UserLogin/CheckExist" -> checkExist(r);
            case "UserLogin/UpdatePassword" -> updatePassword(r);
            case "UpdateToken" -> updateToken(r);
            case "ManageCitizen/AddNew" -> addUser(r);
            case "ManageCitizen/UpdateByID" -> updateUser(r);
            case "GetCitizen/UserAll" -> getUsers(r);
            case "ManageArticle/AddNew" -> addPost(r);
            case "ManageArticle/UpdateByID" -> updatePost(r);
            case "ManageArticle/UpVote" -> upVote(r);
            case "ManageArticle/DeleteByID" -> deletePost(r);
            case "GetArticle/UserFeed" -> feed(r);
            case "ManageComments/AddNew" -> addComment(r);
            case "GetComments/ByArticle" -> getComments(r);
            case "ManageStory/AddStory" -> addStory(r);
            case "ManageStory/DeleteByID" -> deleteStory(r);
            case "GetStory/UserStory" -> userStory(r);
            case "GetStory/AllStory" -> allStories();
            case "ManageUserDocuments/AddNew" -> addDoc(r);
            case "ManageUserDocuments/DeleteByID" -> deleteDoc(r);
            case "GetUserDocuments/UserAll" -> getDocs(r);
            case "GetTrip/AllTrips" -> list(trips.values().stream().map(Backend::tripJson).toList(), "404", "No trips found");
            case "ManageBookings/AddNew" -> book(r);
            case "GetProduct/UserFeed" -> list(products.values().stream().map(Backend::productJson).toList(), "404", "No products found");
            case "ManageCart/Add" -> addToCart(r);
            case "GetCartQty" -> cartQty(r);
            case "GetOrders" -> orders(r);
            case "GetNotifications/UserAll" -> notifications(r);
            default -> CALLS.contains(name) ? ans("404", "Unknown Mode '" + mode + "' for " + name, null)
                    : ans("404", "Unknown call " + name, null);
        };
    }

    static String next(String kind) {
        return String.valueOf(counters.merge(kind, 1, Integer::sum));
    }

    static String now() {
        return ZonedDateTime.now().format(DATE);
    }

    static User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Keeps an uploaded file under workDir/uploads/ and returns the path it is served at. */
    static String store(Part part) throws IOException {
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!ext.matches("[a-z0-9]{1,8}")) ext = "bin";
        String name = next("file") + "." + ext;
        Files.write(uploads.resolve(name), part.data);
        return "/uploads/" + name;
    }

    static void notify(String userId, String title, String message) {
        Note n = new Note();
        n.id = next("note"); n.userId = userId; n.title = title; n.message = message; n.added = now();
        notes.add(n);
    }

    // users

    static Map<String, Object> userJson(User u) {
        return obj("ID", u.id, "Name", u.name, "Email", u.email, "Mobile", u.mobile, "Address", u.address,
                "Gender", u.gender, "DOB", u.dob, "ProfilePic", u.pic);
    }

    static Map<String, Object> login(Req r) {
        User u = userByEmail(r.s("Email"));
        if (u == null) return ans("404", "Email not registered", null);
        if (!u.password.equals(r.raw("Password"))) return ans("401", "Incorrect password", null);
        return ok("Login successful", userJson(u));
    }

    static Map<String, Object> checkExist(Req r) {
        User u = userByEmail(r.s("Email"));
        if (u == null) return ans("404", "Email not found", null);
        u.otp = String.format("%04d", RANDOM.nextInt(10000));
        return ok("A code has been sent to your email", obj("Email", u.email, "OTP", u.otp));
    }

    static Map<String, Object> updatePassword(Req r) {
        User u = userByEmail(r.s("Email"));
        if (u == null) return ans("404", "Email not found", null);
        if (r.raw("Password").isEmpty()) return ans("400", "Password is required", null);
        u.password = r.raw("Password");
        u.otp = null;
        return ok("Password updated", userJson(u));
    }

    static Map<String, Object> updateToken(Req r) {
        User u = users.get(r.s("UserID"));
        if (u == null) return ans("404", "User not found", null);
        u.token = r.s("Token");
        u.ios = r.s("IsIOS");
        return ok("Token updated", obj("UserID", u.id));
    }

    static Map<String, Object> addUser(Req r) {
        if (r.s("Name").isEmpty() || r.s("Email").isEmpty() || r.raw("Password").isEmpty()) return ans("400", "Name, Email and Password are required", null);
        if (userByEmail(r.s("Email")) != null) return ans("409", "Email already exists", null);
        User u = new User();
        u.id = next("user"); u.name = r.s("Name"); u.email = r.s("Email"); u.password = r.raw("Password");
        users.put(u.id, u);
        return ok("Registered successfully, please sign in", userJson(u));
    }

    static Map<String, Object> updateUser(Req r) throws IOException {
        User u = users.get(r.s("ID"));
        if (u == null) return ans("404", "User not found", null);
        if (r.has("Name") && r.s("Name").isEmpty()) return ans("400", "Name is required", null);
        if (r.has("Email")) {
            User other = userByEmail(r.s("Email"));
            if (r.s("Email").isEmpty()) return ans("400", "Email is required", null);
            if (other != null && other != u) return ans("409", "Email already exists", null);
            u.email = r.s("Email");
        }
        if (r.has("Name")) u.name = r.s("Name");
        if (r.has("Address")) u.address = r.s("Address");
        if (r.has("Gender")) u.gender = r.s("Gender");
        if (r.has("Mobile")) u.mobile = r.s("Mobile");
        if (r.has("DOB")) u.dob = r.s("DOB");
        if (!r.files("ProfilePic").isEmpty()) u.pic = store(r.files("ProfilePic").get(0));
        return ok("Profile updated", userJson(u));
    }

    static Map<String, Object> getUsers(Req r) {
        if (!r.s("ID").isEmpty()) {
            User u = users.get(r.s("ID"));
            return u == null ? ans("404", "User not found", List.of()) : ok("success", List.of(userJson(u)));
        }
        return list(users.values().stream().map(Backend::userJson).toList(), "404", "No users found");
    }

    // posts, likes, comments

    static Map<String, Object> postJson(Post p, String viewer) {
        User author = users.get(p.userId);
        long count = comments.stream().filter(c -> c.articleId.equals(p.id)).count();
        return obj("ID", p.id, "UserID", p.userId, "Name", author == null ? "" : author.name, "Pic", author == null ? "" : author.pic,
                "Description", p.desc, "AddedOn", p.added, "Location", p.location, "UpVote", String.valueOf(p.likes.size()),
                "IsLike", p.likes.contains(viewer) ? "1" : "0", "Comments", String.valueOf(count),
                "ImagesStr", p.images.isEmpty() ? "" : p.images.get(0), "VideosStr", p.video);
    }

    /** Replaces the post's media with what was sent: image files (ImagesStr) or else a video file (VideosStr). */
    static void media(Post p, Req r) throws IOException {
        if (!r.files("ImagesStr").isEmpty()) {
            p.images = new ArrayList<>();
            for (Part f : r.files("ImagesStr")) p.images.add(store(f));
            p.video = "";
        } else if (!r.files("VideosStr").isEmpty()) {
            p.video = store(r.files("VideosStr").get(0));
            p.images = new ArrayList<>();
        }
    }

    static Map<String, Object> addPost(Req r) throws IOException {
        User u = users.get(r.s("UserID"));
        if (u == null) return ans("404", "User not found", null);
        Post p = new Post();
        p.id = next("post"); p.userId = u.id; p.desc = r.s("Description"); p.location = r.s("Location"); p.added = now();
        media(p, r);
        posts.put(p.id, p);
        return ok("Post added successfully", obj("Obj", postJson(p, u.id)));
    }

    static Map<String, Object> updatePost(Req r) throws IOException {
        Post p = posts.get(r.s("ID"));
        if (p == null) return ans("404", "Post not found", null);
        if (!p.userId.equals(r.s("UserID"))) return ans("403", "You can only edit your own post", null);
        if (r.has("Description")) p.desc = r.s("Description");
        if (r.has("Location")) p.location = r.s("Location");
        media(p, r);
        return ok("Post updated successfully", obj("Obj", postJson(p, p.userId)));
    }

    static Map<String, Object> upVote(Req r) {
        Post p = posts.get(r.s("ID"));
        User u = users.get(r.s("UserID"));
        if (p == null) return ans("404", "Post not found", null);
        if (u == null) return ans("404", "User not found", null);
        boolean liked = !p.likes.remove(u.id);
        if (liked) {
            p.likes.add(u.id);
            if (!u.id.equals(p.userId)) notify(p.userId, "New like", u.name + " liked your post");
        }
        return ok(liked ? "Liked" : "Like removed", obj("ID", p.id, "UpVote", String.valueOf(p.likes.size()), "IsLike", liked ? "1" : "0"));
    }

    static Map<String, Object> deletePost(Req r) {
        Post p = posts.get(r.s("ID"));
        if (p == null) return ans("404", "Post not found", null);
        if (!p.userId.equals(r.s("UserID"))) return ans("403", "You can only delete your own post", null);
        posts.remove(p.id);
        comments.removeIf(c -> c.articleId.equals(p.id));
        return ok("success", obj("ID", p.id));
    }

    static Map<String, Object> feed(Req r) {
        int page;
        try {
            page = r.s("PageNo").isEmpty() ? 1 : Integer.parseInt(r.s("PageNo"));
        } catch (NumberFormatException e) {
            return ans("400", "PageNo must be a number", List.of());
        }
        List<Post> all = new ArrayList<>(posts.values());
        Collections.reverse(all);
        int from = (Math.max(page, 1) - 1) * 10;
        if (from >= all.size()) return ans("404", all.isEmpty() ? "No posts yet" : "No more posts", List.of());
        return ok("success", all.subList(from, Math.min(from + 10, all.size())).stream().map(p -> postJson(p, r.s("UserID"))).toList());
    }

    static Map<String, Object> commentJson(Comment c) {
        User u = users.get(c.userId);
        return obj("ID", c.id, "ArticleID", c.articleId, "UserID", c.userId, "Name", u == null ? "" : u.name,
                "ProfilePic", u == null ? "" : u.pic, "Comment", c.text, "AddedOn", c.added);
    }

    static Map<String, Object> addComment(Req r) {
        Post p = posts.get(r.s("ArticleID"));
        User u = users.get(r.s("UserID"));
        if (p == null) return ans("404", "Post not found", null);
        if (u == null) return ans("404", "User not found", null);
        if (r.s("Comment").isEmpty()) return ans("400", "Comment is empty", null);
        Comment c = new Comment();
        c.id = next("comment"); c.articleId = p.id; c.userId = u.id; c.text = r.s("Comment"); c.added = now();
        comments.add(c);
        if (!u.id.equals(p.userId)) notify(p.userId, "New comment", u.name + " commented on your post: " + c.text);
        return ok("Comment added", commentJson(c));
    }

    static Map<String, Object> getComments(Req r) {
        if (!posts.containsKey(r.s("ArticleID"))) return ans("404", "Post not found", List.of());
        return list(comments.stream().filter(c -> c.articleId.equals(r.s("ArticleID"))).map(Backend::commentJson).toList(), "404", "No comments yet");
    }

    // stories

    static Map<String, Object> storyEntry(String userId, List<Story> items) {
        User u = users.get(userId);
        return obj("UserID", userId, "Name", u == null ? "" : u.name, "ProfilePic", u == null ? "" : u.pic,
                "content", items.stream().map(s -> obj("id", s.id, "type", s.type, "url", s.url, "AddedOn", s.added)).toList());
    }

    static Map<String, Object> addStory(Req r) throws IOException {
        User u = users.get(r.s("UserID"));
        if (u == null) return ans("404", "User not found", null);
        if (r.files("ImagesStr").isEmpty() && r.files("VideosStr").isEmpty()) return ans("400", "Please select image or video", null);
        List<Story> added = new ArrayList<>();
        for (String kind : List.of("ImagesStr", "VideosStr")) {
            for (Part f : r.files(kind)) {
                Story s = new Story();
                s.id = next("story"); s.userId = u.id; s.type = kind.equals("ImagesStr") ? "image" : "video"; s.url = store(f); s.added = now();
                stories.put(s.id, s);
                added.add(s);
            }
        }
        return ok("Story added successfully", storyEntry(u.id, added));
    }

    static Map<String, Object> deleteStory(Req r) {
        Story s = stories.get(r.s("ID"));
        if (s == null) return ans("404", "Story not found", null);
        if (!s.userId.equals(r.s("UserID"))) return ans("403", "You can only delete your own story", null);
        stories.remove(s.id);
        return ok("Story deleted", obj("ID", s.id));
    }

    static Map<String, Object> userStory(Req r) {
        List<Story> mine = stories.values().stream().filter(s -> s.userId.equals(r.s("UserID"))).toList();
        return mine.isEmpty() ? ans("404", "No stories", List.of()) : ok("success", List.of(storyEntry(r.s("UserID"), mine)));
    }

    static Map<String, Object> allStories() {
        Map<String, List<Story>> byUser = new LinkedHashMap<>();
        List<Story> newestFirst = new ArrayList<>(stories.values());
        Collections.reverse(newestFirst);
        for (Story s : newestFirst) byUser.computeIfAbsent(s.userId, k -> new ArrayList<>()).add(0, s);
        return list(byUser.entrySet().stream().map(e -> storyEntry(e.getKey(), e.getValue())).toList(), "404", "No stories");
    }

    // documents

    static Map<String, Object> docJson(Doc d) {
        return obj("ID", d.id, "UserID", d.userId, "Heading", d.heading, "Description", d.desc, "FileUrl", d.file, "AddedOn", d.added);
    }

    static Map<String, Object> addDoc(Req r) throws IOException {
        User u = users.get(r.s("UserID"));
        if (u == null) return ans("404", "User not found", null);
        if (r.s("Heading").isEmpty()) return ans("400", "Heading is required", null);
        if (r.files("FileUrl").isEmpty()) return ans("400", "Please choose a file", null);
        Doc d = new Doc();
        d.id = next("doc"); d.userId = u.id; d.heading = r.s("Heading"); d.desc = r.s("Description");
        d.file = store(r.files("FileUrl").get(0)); d.added = now();
        docs.put(d.id, d);
        return ok("Document uploaded successfully", obj("Obj", docJson(d)));
    }

    static Map<String, Object> deleteDoc(Req r) {
        Doc d = docs.get(r.s("ID"));
        if (d == null) return ans("404", "Document not found", null);
        if (!d.userId.equals(r.s("UserID"))) return ans("403", "You can only delete your own document", null);
        docs.remove(d.id);
        return ok("Document deleted", obj("ID", d.id));
    }

    static Map<String, Object> getDocs(Req r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Doc d : docs.values()) if (d.userId.equals(r.s("UserID"))) mine.add(0, docJson(d));
        return list(mine, "404", "No documents");
    }

    // trips, bookings, products, cart, notifications

    static Map<String, Object> tripJson(Trip t) {
        return obj("ID", t.id, "Title", t.title, "Description", t.desc, "ImagesStr", t.images,
                "PrimaryImage", t.images.split(",")[0], "Nights", t.nights, "Seats", t.seats, "TripDate", t.date, "TripPrice", t.price);
    }

    static Map<String, Object> book(Req r) {
        Trip t = trips.get(r.s("TripID"));
        User u = users.get(r.s("UserID"));
        if (t == null) return ans("404", "Trip not found", null);
        if (u == null) return ans("404", "User not found", null);
        Booking b = new Booking();
        b.id = next("booking"); b.userId = u.id; b.tripId = t.id; b.added = now();
        bookings.add(b);
        notify(u.id, "Trip booked", "You booked " + t.title + " (" + t.date + ", " + t.nights + " nights)");
        return ok("Your trip is booked", obj("ID", b.id, "TripID", t.id, "UserID", u.id, "AddedOn", b.added));
    }

    static Map<String, Object> productJson(Product p) {
        return obj("ID", p.id, "Title", p.title, "Description", p.desc, "ImagesStr", p.images, "Price", p.price);
    }

    static Map<String, Object> addToCart(Req r) {
        User u = users.get(r.s("UserID"));
        Product p = products.get(r.s("ProductID"));
        if (u == null) return ans("404", "User not found", null);
        if (p == null) return ans("404", "Product not found", null);
        Line line = cart.stream().filter(l -> l.userId.equals(u.id) && l.productId.equals(p.id)).findFirst().orElse(null);
        if (line == null) {
            line = new Line();
            line.id = next("line"); line.userId = u.id; line.productId = p.id; line.added = now();
            cart.add(line);
        }
        line.qty++;
        return ok("Item added to cart", obj("ID", line.id, "ProductID", p.id, "Qty", String.valueOf(line.qty)));
    }

    static Map<String, Object> cartQty(Req r) {
        String total = String.valueOf(cart.stream().filter(l -> l.userId.equals(r.s("UserID"))).mapToInt(l -> l.qty).sum());
        Map<String, Object> m = ok("success", obj("TotalQty", total));
        m.put("TotalQty", total);
        return m;
    }

    static Map<String, Object> orders(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Line l : cart) {
            if (!l.userId.equals(r.s("UserID"))) continue;
            Product p = products.get(l.productId);
            out.add(obj("ID", l.id, "AddedOn", l.added, "GrandTotal", new BigDecimal(p.price).multiply(BigDecimal.valueOf(l.qty)).toPlainString(),
                    "ItemsImage", p.images.split(",")[0], "ItemsName", p.title, "TotalItems", String.valueOf(l.qty),
                    "ProductID", p.id, "Price", p.price));
        }
        return list(out, "404", "Empty cart");
    }

    static Map<String, Object> notifications(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Note n : notes) if (n.userId.equals(r.s("UserID"))) out.add(0, obj("ID", n.id, "Title", n.title, "Message", n.message, "AddedOn", n.added));
        return list(out, "404", "No notifications");
    }
}
