// Stands in for the app's server: a small in-memory HTTP server (JDK com.sun.net.httpserver) that answers
// every path of fw/serverapi, the S3 object uploads of AWSManager and the geocoding calls.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final Handlers[] areas = {new UserApi(store), new DogApi(store), new PlaceApi(store)};
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public void start() { http.start(); }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every request received so far, as "METHOD path params". */
    public List<String> requests() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    /** Adds an email user; returns its id. */
    public long addUser(String email, String password, String firstName, String lastName) {
        synchronized (store) {
            Store.User u = store.add(store.users, new Store.User());
            u.email = email; u.password = password; u.firstName = firstName; u.lastName = lastName;
            return u.id;
        }
    }

    /** Adds a user who signed up with Facebook under that id; returns its id. */
    public long addFacebookUser(String facebookId, String firstName, String lastName) {
        synchronized (store) {
            Store.User u = store.users.get(addUser(null, null, firstName, lastName));
            u.facebookId = facebookId; u.loginType = 0;
            return u.id;
        }
    }

    /** A new in-app token for the user, as login would hand out. */
    public String tokenOf(long userId) {
        synchronized (store) { return UserApi.newToken(store, userId); }
    }

    public long addDog(long ownerId, String name, long breedId, boolean isMale) {
        synchronized (store) {
            Store.Dog d = store.add(store.dogs, new Store.Dog());
            d.name = name; d.breedId = breedId; d.isMale = isMale;
            d.owners.add(ownerId);
            return d.id;
        }
    }

    /** A gallery picture posted by the dog's first owner, its image stored as S3 keeps uploads; returns its id. */
    public long addPicture(long dogId, String title) throws IOException {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        synchronized (store) {
            Store.Post p = store.add(store.posts, new Store.Post(Store.Post.GALLERY));
            p.dogId = dogId; p.userId = store.dogs.get(dogId).owners.get(0); p.title = title;
            String path = "/woof-client-bucket/GalleryImage/seed" + p.id + ".jpg";
            p.picture = "http://127.0.0.1:" + getPort() + path;
            store.objects.put(path, jpeg.toByteArray());
            store.objectTypes.put(path, "image/jpeg");
            return p.id;
        }
    }

    public long addComment(long postId, long userId, String text) {
        synchronized (store) {
            Store.Comment c = store.add(store.comments, new Store.Comment());
            c.postId = postId; c.userId = userId; c.text = text;
            return c.id;
        }
    }

    public void addLike(long postId, long userId) {
        synchronized (store) { store.posts.get(postId).likes.add(userId); }
    }

    public long addPark(String name, double lat, double lng) {
        synchronized (store) {
            Store.Park p = store.add(store.parks, new Store.Park());
            p.name = name; p.lat = lat; p.lng = lng;
            return p.id;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            log.add(method + " " + path + " " + (method.equals("POST") ? new String(body, StandardCharsets.UTF_8)
                    : Objects.toString(ex.getRequestURI().getRawQuery(), "")));
            if (method.equals("GET") && path.matches("/[^/]+/picture")) {
                // A Facebook user's Graph picture (FacebookUtils): a small black square.
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
                send(ex, 200, "image/png", png.toByteArray());
                return;
            }
            if (method.equals("PUT")) {
                synchronized (store) {
                    store.objects.put(path, body);
                    store.objectTypes.put(path, ctype == null ? "application/octet-stream" : ctype);
                }
                exactHeader(ex.getResponseHeaders(), "ETag", "\"" + md5(body) + "\"");
                send(ex, 200, null, new byte[0]);
                return;
            }
            byte[] object;
            synchronized (store) {
                object = method.equals("GET") ? store.objects.get(path) : null;
                type = object == null ? type : store.objectTypes.get(path);
            }
            if (object != null) {
                send(ex, 200, type, object);
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if (method.equals("POST")) params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Object answer;
            synchronized (store) {
                Req r = new Req(method, path, params, ex.getRequestHeaders().getFirst("Authorization"), store);
                answer = null;
                for (int i = 0; answer == null && i < areas.length; i++) answer = areas[i].handle(r);
                if (answer == null) throw new ApiError(404, "No such endpoint: " + method + " " + path);
            }
            if (answer instanceof Created) {
                status = 201;
                answer = ((Created) answer).body;
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = e.status;
            out = Store.obj("error", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            status = 400;
            out = Store.obj("error", "Not a number: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Store.obj("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        if (type != null) ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The S3 client reads "ETag" case-sensitively, and Headers.add would send "Etag": put it in the map as is. */
    @SuppressWarnings("unchecked")
    private static void exactHeader(Headers h, String name, String value) throws Exception {
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Field f = unsafe.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object u = f.get(null);
        long offset = (Long) unsafe.getMethod("objectFieldOffset", Field.class).invoke(u, Headers.class.getDeclaredField("map"));
        ((Map<String, List<String>>) unsafe.getMethod("getObject", Object.class, long.class).invoke(u, h, offset)).put(name, List.of(value));
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stub server listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    /** An answer with HTTP 201. */
    static final class Created {
        final Object body;
        Created(Object body) { this.body = body; }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One area of endpoints; answers null when the request is not one of its paths. */
    abstract static class Handlers {
        final Store s;
        Handlers(Store s) { this.s = s; }
        abstract Object handle(Req r);

        static JSONArray list(Collection<?> items) {
            JSONArray a = new JSONArray();
            for (Object o : items) a.put(o);
            return a;
        }

        static <T> T found(T o, String what) {
            if (o == null) throw new ApiError(404, what + " not found");
            return o;
        }
    }

    /** A parsed request: method, path segments (users/me resolved), parameters and the signed-in user. */
    static final class Req {
        final String method;
        final String[] segs;
        final Map<String, String> p;
        final Store.User user;
        private final long[] ids = new long[4];

        Req(String method, String path, Map<String, String> params, String auth, Store store) {
            this.method = method;
            this.p = params;
            Long uid = auth != null && auth.startsWith("Token ") ? store.tokens.get(auth.substring(6).trim()) : null;
            user = store.user(uid);
            List<String> l = new ArrayList<>();
            for (String seg : path.split("/")) if (!seg.isEmpty()) l.add(URLDecoder.decode(seg, StandardCharsets.UTF_8));
            if (l.size() > 1 && l.get(0).equals("users") && l.get(1).equals("me")) l.set(1, String.valueOf(me().id));
            segs = l.toArray(new String[0]);
        }

        /** Matches "METHOD a/#/b/*": '#' takes a number, read back with id(i); '*' takes any segment. */
        boolean is(String m, String pattern) {
            String[] pat = pattern.split("/");
            if (!m.equals(method) || pat.length != segs.length) return false;
            int n = 0;
            for (int i = 0; i < pat.length; i++) {
                if (pat[i].equals("#")) {
                    if (!segs[i].matches("\\d+")) return false;
                    ids[n++] = Long.parseLong(segs[i]);
                } else if (!pat[i].equals("*") && !pat[i].equals(segs[i])) return false;
            }
            return true;
        }

        long id(int i) { return ids[i]; }

        Store.User me() {
            if (user == null) throw new ApiError(401, "Please sign in");
            return user;
        }

        String text(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String k) {
            String v = text(k);
            if (v == null) throw new ApiError(400, k + " is required");
            return v;
        }

        Long num(String k) {
            String v = text(k);
            return v == null ? null : Long.valueOf(v.contains(".") ? v.substring(0, v.indexOf('.')) : v);
        }

        Integer integer(String k) {
            Long v = num(k);
            return v == null ? null : v.intValue();
        }

        Double dbl(String k) {
            String v = text(k);
            return v == null ? null : Double.valueOf(v);
        }

        Boolean bool(String k) {
            String v = text(k);
            return v == null ? null : v.equals("true") || v.equals("1");
        }

        Date date(String k) {
            String v = text(k);
            if (v == null) return null;
            if (v.matches("\\d{9,}")) return new Date(Long.parseLong(v));
            for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
                SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                ParsePosition pos = new ParsePosition(0);
                Date d = df.parse(v, pos);
                if (d != null && pos.getIndex() == v.length()) return d;
            }
            throw new ApiError(400, k + " is not a date: " + v);
        }
    }
}
