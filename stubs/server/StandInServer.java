// Stand-in for the app's account/file server (api.example, api.vendor.example, api.headset-service.example) and the
// Ximalaya open API (api.ximalaya.com), which cannot be reached here. One process: HTTPS on 127.0.0.1:443, HTTP on
// 127.0.0.1:80, routed by Host. It keeps users, codes, tokens and files; SMS and image codes, which it cannot send or
// a test cannot read off a picture, go to target/server/server.log, as do behaviour records. Run by start.sh.
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.util.*;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class StandInServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static final Path DIR = Path.of("target/server"), FILES = DIR.resolve("files");
    static final String XMLY = "http://api.ximalaya.com";
    static final int SECS = 3;
    static PrintWriter log;

    static class User {
        String userId, mobile, userName, userFullname, gender, faceImg, registerTime, status = "1", source = "app";
        transient String password;
        transient int fails;
        transient long lockedUntil;
    }

    static class Album {
        int id, cid, tracks;
        long plays;
        String title, unit;
    }

    static class Res {
        int status; String type; byte[] body;
        Res(int s, String t, byte[] b) { status = s; type = t; body = b; }
    }

    static final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, String> images = new HashMap<>(), sms = new HashMap<>();
    static final Map<String, Long> xtokens = new HashMap<>();
    static final Map<Integer, Album> albums = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(FILES);
        log = new PrintWriter(new FileWriter(DIR.resolve("server.log").toFile(), UTF_8), true);
        for (JsonElement e : JsonParser.parseString(Files.readString(Path.of("stubs/server/xmly.json")))
                .getAsJsonObject().getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            int cid = c.get("id").getAsInt(), n = 0, more = c.has("more") ? c.get("more").getAsInt() : 0;
            List<Object[]> list = new ArrayList<>();
            for (JsonElement a : c.getAsJsonArray("albums")) {
                JsonArray x = a.getAsJsonArray();
                list.add(new Object[]{x.get(0).getAsString(), x.get(1).getAsInt(), x.get(2).getAsLong()});
            }
            for (int i = 1; i <= more; i++)
                list.add(new Object[]{c.get("name").getAsString() + "精选 第" + i + "辑", 3, 1000L * (more - i + 1)});
            for (Object[] o : list) {
                Album a = new Album();
                a.id = cid * 1000 + ++n; a.cid = cid; a.title = (String) o[0]; a.tracks = (Integer) o[1];
                a.plays = (Long) o[2]; a.unit = c.get("unit").getAsString();
                albums.put(a.id, a);
            }
        }
        KeyStore ks = KeyStore.getInstance(DIR.resolve("server.jks").toFile(), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0))) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        log("LISTENING 443 80");
    }

    static synchronized void log(String s) { log.println(s); }

    static void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = x.getRequestURI().getPath(), ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), p);
        byte[] body = x.getRequestBody().readAllBytes(), file = null;
        if (ct.startsWith("multipart/")) file = multipart(body, ct);
        else form(new String(body, UTF_8), p);
        Res r;
        try {
            synchronized (StandInServer.class) { r = host.equals("api.ximalaya.com") ? xmly(path, p) : app(path, p, file); }
        } catch (NumberFormatException e) {
            r = xerr(400, 400, "invalid parameter");
        }
        log("HTTP " + x.getRequestMethod() + " " + host + path + " " + r.status);
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length);
        x.getResponseBody().write(r.body);
        x.close();
    }

    static Res app(String path, Map<String, String> p, byte[] file) throws IOException {
        User u = tokens.get(p.get("token"));
        long now = System.currentTimeMillis();
        switch (path) {
            case "/api/user/login": {
                u = users.get(p.get("phone"));
                if (u == null) return fail("该手机号未注册");
                if (u.lockedUntil > now) return fail(lockMsg(u.lockedUntil - now));
                if (!u.password.equals(p.get("password"))) {
                    if (++u.fails < 3) return fail("用户名或密码错误");
                    u.fails = 0;
                    u.lockedUntil = now + 60000;
                    return fail(lockMsg(60000));
                }
                u.fails = 0;
                return ok("登录成功", withToken(u));
            }
            case "/appserver/api/sms/getImageCode": {
                String id = hex(8), code = "";
                for (int i = 0; i < 4; i++) code += "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(RND.nextInt(32));
                images.put(id, code);
                log("IMAGECODE " + id + " " + code);
                return ok("ok", m("id", id, "code", Base64.getEncoder().encodeToString(png(code, 120, 44, true))));
            }
            case "/appserver/api/sms/sendVerifyCodeWithImage": {
                String mob = p.get("mobile"), usage = p.get("usage"), img = images.get(p.get("imageId"));
                if (mob == null || !mob.matches("1\\d{10}")) return fail("手机号格式错误");
                if (img == null || !img.equalsIgnoreCase(p.get("imageCode"))) return fail("图形验证码错误");
                if ("register".equals(usage)) {
                    if (users.containsKey(mob)) return fail("该手机号已注册");
                } else if ("forgetPwd".equals(usage)) {
                    if (!users.containsKey(mob)) return fail("该手机号未注册");
                } else return fail("参数错误");
                images.remove(p.get("imageId"));
                String code = String.format("%06d", RND.nextInt(1000000));
                sms.put(mob + " " + usage, code);
                log("SMS " + mob + " " + usage + " " + code);
                return ok("验证码已发送", null);
            }
            case "/appserver/api/user/create": {
                String mob = p.get("mobile");
                if (users.containsKey(mob)) return fail("该手机号已注册");
                if (!smsOk(mob, "register", p.get("authcode"))) return fail("验证码错误");
                if (!pwOk(p.get("password"))) return fail("密码格式错误");
                sms.remove(mob + " register");
                u = new User();
                u.userId = String.valueOf(10001 + users.size());
                u.mobile = mob;
                u.userName = p.getOrDefault("userName", mob);
                u.password = p.get("password");
                u.registerTime = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                users.put(mob, u);
                return ok("注册成功", withToken(u));
            }
            case "/api/user/findPassword": {
                String mob = p.get("phone");
                u = users.get(mob);
                if (u == null) return fail("该手机号未注册");
                if (!smsOk(mob, "forgetPwd", p.get("authCode"))) return fail("验证码错误");
                if (!pwOk(p.get("password"))) return fail("密码格式错误");
                sms.remove(mob + " forgetPwd");
                u.password = p.get("password");
                u.fails = 0;
                u.lockedUntil = 0;
                return ok("密码重置成功", null);
            }
            case "/appserver/api/behavior/upload": {
                JsonElement d;
                try {
                    d = JsonParser.parseString(String.valueOf(p.get("data")));
                } catch (JsonParseException e) {
                    d = null;
                }
                if (d == null || !d.isJsonObject()) return fail("数据格式错误");
                Files.writeString(DIR.resolve("behavior.jsonl"), G.toJson(m("token", p.get("token"), "time", p.get("time"), "data", d)) + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                log("BEHAVIOR " + p.get("token") + " " + G.toJson(d));
                return ok("ok", null);
            }
            case "/filecloud/fileup/up": {
                if (u == null || file == null) return json(200, List.of(m("result", u == null ? "token expired" : "no file", "sucFlag", false, "ver", "1")));
                String h = hex(16);
                Files.write(FILES.resolve(h), file);
                return json(200, List.of(m("result", h, "sucFlag", true, "ver", "1")));
            }
            case "/filecloud/filedown/down": {
                if (u == null) return json(401, m("success", false, "code", 401, "msg", "token expired"));
                Path f = stored(p.get("dsshandle"));
                if (f == null) return json(404, m("success", false, "code", 404, "msg", "文件不存在"));
                byte[] b = Files.readAllBytes(f);
                String t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
                return new Res(200, t == null ? "application/octet-stream" : t, b);
            }
        }
        if (u == null) return fail("token expired");
        switch (path) {
            case "/appserver/api/user/logout":
                tokens.remove(p.get("token"));
                return ok("注销成功", null);
            case "/appserver/api/user/update": {
                String face = p.get("faceImg"), g = p.get("gender");
                if (face != null && stored(face) == null) return fail("头像文件不存在");
                if (g != null && !g.matches("[mw]")) return fail("性别格式错误");
                if (face != null) u.faceImg = face;
                if (g != null) u.gender = g;
                return ok("修改成功", null);
            }
            case "/api/user/updateUserName": {
                String n = p.get("userName");
                if (!u.password.equals(p.get("password"))) return fail("密码错误");
                if (n == null || n.trim().isEmpty()) return fail("用户名不能为空");
                u.userName = n;
                return ok("修改成功", null);
            }
            case "/api/user/updatePasswordBytoken":
                if (!u.password.equals(p.get("password"))) return fail("原密码错误");
                if (!pwOk(p.get("newPassword"))) return fail("密码格式错误");
                u.password = p.get("newPassword");
                return ok("修改成功", null);
        }
        return json(404, m("success", false, "code", 404, "msg", "not found"));
    }

    static Res xmly(String path, Map<String, String> p) throws IOException {
        if (path.equals("/oauth2/secure_access_token")) {
            // Any client_id gets a token here; no signature or secret is checked, unlike the
            // Ximalaya open API, which requires one.
            if (!"client_credentials".equals(p.get("grant_type")) || p.get("client_id") == null)
                return xerr(400, 101, "invalid client or grant_type");
            String t = hex(16);
            xtokens.put(t, System.currentTimeMillis() + 7200000L);
            return json(200, m("access_token", t, "expires_in", 7200));
        }
        String[] seg = path.split("[/.]");
        if (seg.length == 4 && (seg[1].equals("audio") || seg[1].equals("cover"))) {
            int id = Integer.parseInt(seg[2]);
            // Unlike Ximalaya ids, these are derived: album n of category c is c*1000+n and its
            // track k is album*1000+k, so track 3001002 finds album 3001 by dividing by 1000 and
            // plays a 220+2*40 = 300 Hz tone.
            Album a = albums.get(seg[1].equals("cover") ? id : id / 1000);
            if (a == null || seg[1].equals("audio") && (id % 1000 < 1 || id % 1000 > a.tracks)) return xerr(404, 404, "not found");
            return seg[1].equals("cover") ? new Res(200, "image/png", png(String.valueOf(id), 200, 200, false))
                    : new Res(200, "audio/wav", wav(220 + id % 1000 * 40));
        }
        Long exp = xtokens.get(p.get("access_token"));
        if (exp == null || exp < System.currentTimeMillis()) return xerr(401, 206, "access_token is invalid or expired");
        if (path.equals("/v2/albums/list")) {
            int cid = Integer.parseInt(p.get("category_id"));
            List<Album> l = new ArrayList<>();
            for (Album a : albums.values()) if (cid == 0 || a.cid == cid) l.add(a);
            l.sort(Comparator.comparingLong((Album a) -> a.plays).reversed());
            List<Object> out = new ArrayList<>();
            for (Album a : l) out.add(m("id", a.id, "album_title", a.title, "cover_url_large", cover(a), "play_count", a.plays));
            return json(200, page(m(), out, p, "albums"));
        }
        if (path.equals("/albums/browse")) {
            Album a = albums.get(Integer.parseInt(p.get("album_id")));
            if (a == null) return xerr(404, 404, "album not found");
            List<Object> out = new ArrayList<>();
            for (int n = 1; n <= a.tracks; n++) {
                int id = a.id * 1000 + n;
                // The play_url_64_m4a field here leads to a generated WAV tone on this server, not
                // to an m4a recording as in the real API.
                out.add(m("id", id, "track_title", a.title + " 第" + n + a.unit, "play_url_64_m4a", XMLY + "/audio/" + id + ".wav",
                        "cover_url_large", cover(a)));
            }
            return json(200, page(m("album_title", a.title), out, p, "tracks"));
        }
        return xerr(404, 404, "not found");
    }

    static String cover(Album a) { return XMLY + "/cover/" + a.id + ".png"; }

    /**
     * Unlike the Ximalaya API, no total_page or total_count is returned, so a client sees the end
     * only as a short or empty list: with a count of 20 over 45 albums, page 3 holds 5 and page 4
     * none.
     */
    static Map<String, Object> page(Map<String, Object> m, List<Object> all, Map<String, String> p, String key) {
        int page = Integer.parseInt(p.getOrDefault("page", "1")), count = Integer.parseInt(p.getOrDefault("count", "20"));
        if (page < 1 || count < 1) throw new NumberFormatException();
        int from = (int) Math.min(all.size(), (long) (page - 1) * count);
        m.put(key, all.subList(from, Math.min(all.size(), from + count)));
        return m;
    }

    static String lockMsg(long ms) { return "登录失败次数过多，请" + (ms + 999) / 1000 + "秒后再试"; }

    static boolean smsOk(String mob, String usage, String code) { return code != null && code.equals(sms.get(mob + " " + usage)); }

    static boolean pwOk(String s) {
        return s != null && s.length() >= 6 && s.length() <= 16 && (s.matches(".*[A-Za-z].*") ? 1 : 0)
                + (s.matches(".*\\d.*") ? 1 : 0) + (s.matches(".*[^A-Za-z0-9].*") ? 1 : 0) >= 2;
    }

    static Path stored(String h) { return h != null && h.matches("[0-9a-f]{32}") && Files.exists(FILES.resolve(h)) ? FILES.resolve(h) : null; }

    static JsonObject withToken(User u) {
        String t = hex(16);
        tokens.put(t, u);
        JsonObject o = G.toJsonTree(u).getAsJsonObject();
        o.addProperty("token", t);
        return o;
    }

    static Res ok(String msg, Object data) { return json(200, m("success", true, "code", 0, "msg", msg, "data", data)); }

    static Res fail(String msg) { return json(200, m("success", false, "code", 1, "msg", msg)); }

    static Res xerr(int status, int no, String desc) { return json(status, m("error_no", no, "error_code", "" + no, "error_desc", desc)); }

    static Res json(int status, Object o) { return new Res(status, "application/json;charset=utf-8", G.toJson(o).getBytes(UTF_8)); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String hex(int n) {
        byte[] b = new byte[n];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static void form(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    // Parts are cut on the byte level (ISO-8859-1 keeps every byte); the part "file" is returned.
    static byte[] multipart(byte[] body, String ct) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0 && part.substring(0, h).matches("(?s).*[; ]name=\"file\".*")) return part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
        }
        return null;
    }

    static byte[] png(String text, int w, int h, boolean noise) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(noise ? new Color(235, 240, 245) : Color.getHSBColor(text.hashCode() % 360 / 360f, 0.5f, 0.7f));
        g.fillRect(0, 0, w, h);
        for (int i = 0; noise && i < 6; i++) {
            g.setColor(new Color(RND.nextInt(0xA0A0A0)));
            g.drawLine(RND.nextInt(w), RND.nextInt(h), RND.nextInt(w), RND.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, noise ? h * 2 / 3 : w / 5));
        int cw = w / (text.length() + 1);
        for (int i = 0; i < text.length(); i++) {
            g.setColor(noise ? new Color(RND.nextInt(0x808080)) : Color.WHITE);
            g.drawString(text.substring(i, i + 1), cw / 2 + i * cw + (noise ? RND.nextInt(5) : 0), h / 2 + g.getFontMetrics().getAscent() / 3);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // SECS seconds of an 8 kHz 8-bit mono sine tone as a WAV file.
    static byte[] wav(int hz) {
        int n = 8000 * SECS;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return b.array();
    }
}
