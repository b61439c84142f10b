package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote services the app talks to (passport, Tieba web and client APIs, the
 * notice files, the date page, and the Umeng update, config and feedback services), which can't be
 * reached from here. One server on 127.0.0.1:80, and on 443 over TLS, answers for all of them by the
 * request's Host header; stubs/hosts points their names here. The passport takes the login form
 * over TLS only, with the key and certificate of the JVM's javax.net.ssl.keyStore (the build makes
 * target/tls.p12, which the tests also trust). Users, passwords, followed bars, the online config
 * and the newest version come from stubs/data.txt; logins, captchas and today's signs live in
 * memory.
 */
public class StubServer {
    private static final int[] LADDER = {1, 5, 15, 30, 50, 100, 200, 500, 1000, 2000, 3000, 6000, 10000,
            18000, 30000, 60000, 100000, 300000};
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final HttpsServer secure;
    private final File folder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<Bar>> bars = new HashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private String newestVersion = "1";
    private String updateLog = "";
    private final Set<String> needCaptcha = new HashSet<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, String> tbsOfLogin = new HashMap<>();
    /**
     * Nothing clears this map or any bar's signedToday, so one sign day lasts as long as the
     * server runs. Tieba itself starts a new sign day every day, whereas here a bar can be signed
     * again only after a restart.
     */
    private final Map<String, Integer> signsToday = new HashMap<>();
    /** Feedback texts received, oldest first. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    /** The vcodestr of the last login page served. */
    public volatile String lastVcodestr;

    private static class Bar {
        String name;
        String fid;
        String title;
        int experience;
        boolean signedToday;
        int rank;
        int streak;
        int total;
    }

    public StubServer(File folder) throws IOException, GeneralSecurityException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "data.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            if (f[0].equals("user")) {
                passwords.put(f[1], f[2]);
                bars.put(f[1], new ArrayList<Bar>());
            } else if (f[0].equals("bar")) {
                Bar bar = new Bar();
                bar.name = f[2];
                bar.fid = f[3];
                bar.title = f[4];
                bar.experience = Integer.parseInt(f[5]);
                bars.get(f[1]).add(bar);
            } else if (f[0].equals("config")) {
                config.put(f[1], f.length > 2 ? line.trim().split("\\s+", 3)[2] : "");
            } else if (f[0].equals("version")) {
                newestVersion = f[1];
                updateLog = line.trim().split("\\s+", 3)[2];
            }
        }
        HttpHandler handler = exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", handler);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        secure.createContext("/", handler);
    }

    public StubServer start() {
        server.start();
        secure.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
    }

    /** The code drawn on the captcha of this vcodestr, as a person would read it off the picture. */
    public synchronized String captchaCode(String vcodestr) {
        return captchas.get(vcodestr);
    }

    public static void main(String[] args) throws Exception {
        new StubServer(new File(args.length > 0 ? args[0] : "stubs")).start();
        System.out.println("stand-in server on 127.0.0.1:80 and 443");
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parse(query);
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String bduss = form.containsKey("BDUSS") ? form.get("BDUSS") : find(cookies, "BDUSS=([^;\\s]+)");
        String user = bduss == null ? null : logins.get(bduss);

        if (host.equals("wappass.baidu.com") && path.equals("/passport/") && !(exchange instanceof HttpsExchange)) {
            exchange.getResponseHeaders().set("Location", "https://wappass.baidu.com/passport/");
            reply(exchange, 301, "text/plain", new byte[0]);
        } else if (host.equals("wappass.baidu.com") && path.equals("/passport/")) {
            passport(exchange, form);
        } else if (host.equals("wappass.baidu.com") && path.equals("/cgi-bin/genimage")) {
            String code = captchas.get(query);
            if (code == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, 200, "image/jpeg", picture(code));
            }
        } else if (host.equals("www.baidu.com")) {
            html(exchange, "<html><body>baidu</body></html>");
        } else if (host.equals("files.example") && path.equals("/message.json")) {
            reply(exchange, 200, "application/json", Files.readAllBytes(new File(folder, "message.json").toPath()));
        } else if (host.equals("files.example") && path.equals("/message.txt")) {
            String json = new String(Files.readAllBytes(new File(folder, "message.json").toPath()), StandardCharsets.UTF_8);
            reply(exchange, 200, "text/plain", find(json, "\"message\"\\s*:\\s*\"([^\"]*)\"").getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("umeng.example")) {
            umeng(exchange, path, form);
        } else if (host.equals("tieba.baidu.com") && path.equals("/f/user/json_userinfo")) {
            json(exchange, user == null ? "{\"no\":0,\"error\":\"\",\"data\":[]}"
                    : "{\"no\":0,\"error\":\"\",\"data\":{\"user_name_show\":" + quote(user) + "}}");
        } else if (user == null) {
            json(exchange, "{\"no\":1,\"error\":\"not logged in\"}");
        } else if (host.equals("tieba.baidu.com") && path.equals("/dc/common/tbs")) {
            json(exchange, "{\"tbs\":" + quote(tbsOfLogin.get(bduss)) + ",\"is_login\":1}");
        } else if (host.equals("tieba.baidu.com") && path.equals("/f/like/mylike")) {
            myLike(exchange, user, Integer.parseInt(form.getOrDefault("pn", "1")));
        } else if (host.equals("tieba.baidu.com") && path.equals("/sign/info")) {
            Bar bar = bar(user, "kw", form.get("kw"));
            json(exchange, bar == null ? "{\"no\":340001,\"error\":\"no such bar\"}"
                    : "{\"no\":0,\"data\":{\"user_info\":{\"is_sign_in\":" + (bar.signedToday ? 1 : 0)
                    + ",\"user_sign_rank\":" + bar.rank + ",\"cont_sign_num\":" + bar.streak
                    + ",\"cout_total_sing_num\":" + bar.total + "}}}");
        } else if (host.equals("tieba.baidu.com") && path.equals("/sign/add")) {
            Bar bar = bar(user, "kw", form.get("kw"));
            if (!tbsOfLogin.get(bduss).equals(form.get("tbs"))) {
                json(exchange, "{\"no\":1102,\"error\":\"wrong tbs\"}");
            } else if (bar == null) {
                json(exchange, "{\"no\":340001,\"error\":\"no such bar\"}");
            } else if (bar.signedToday) {
                json(exchange, "{\"no\":1101,\"error\":\"already signed today\"}");
            } else {
                int bonus = sign(bar);
                json(exchange, "{\"no\":0,\"error\":\"\",\"data\":{\"uinfo\":{\"user_sign_rank\":" + bar.rank
                        + ",\"cont_sign_num\":" + bar.streak + ",\"cout_total_sing_num\":" + bar.total
                        + "},\"sign_bonus_point\":" + bonus + "}}");
            }
        } else if (host.equals("c.tieba.baidu.com") && path.equals("/c/c/forum/msign")) {
            clientSign(exchange, user, bduss, form);
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void passport(HttpExchange exchange, Map<String, String> form) throws IOException {
        String name = form.get("username");
        String password = passwords.get(name);
        boolean right = password != null && password.equals(form.get("password"));
        String code = captchas.remove(form.get("vcodestr"));
        if (right && (!needCaptcha.contains(name) || (code != null && code.equalsIgnoreCase(form.get("verifycode"))))) {
            needCaptcha.remove(name);
            String bduss = token(64);
            logins.put(bduss, name);
            tbsOfLogin.put(bduss, token(26));
            exchange.getResponseHeaders().add("Set-Cookie", "BDUSS=" + bduss + "; domain=.baidu.com; path=/");
            html(exchange, "<html><body>登录成功</body></html>");
            return;
        }
        if (password != null && !right) {
            needCaptcha.add(name);
        }
        String vcodestr = token(32);
        captchas.put(vcodestr, token(4));
        lastVcodestr = vcodestr;
        StringBuilder page = new StringBuilder("<html><body><form action=\"/passport/\" method=\"post\">");
        for (String hidden : new String[] {"isphone", "tpl", "ssid", "from", "uid", "pu", "tn", "bdcm", "type", "bd_page_type"}) {
            page.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"")
                    .append(hidden.equals("isphone") ? "0" : hidden.equals("tpl") ? "tb" : "1").append("\"/>");
        }
        page.append("<input type=\"hidden\" name=\"vcodestr\" value=\"").append(vcodestr).append("\"/>")
                .append("<img src=\"http://wappass.baidu.com/cgi-bin/genimage?").append(vcodestr).append("\"/>")
                .append("<input name=\"verifycode\"/></form></body></html>");
        html(exchange, page.toString());
    }

    private void myLike(HttpExchange exchange, String user, int page) throws IOException {
        List<Bar> all = bars.get(user);
        StringBuilder html = new StringBuilder("<html><body><table>");
        for (int i = (page - 1) * 20; i >= 0 && i < all.size() && i < page * 20; i++) {
            Bar bar = all.get(i);
            html.append("<tr><td><a href=\"/f?kw=").append(URLEncoder.encode(bar.name, "UTF-8")).append("\" title=\"")
                    .append(bar.name).append("\">").append(bar.name).append("</a></td><td><a class=\"cur_exp\">")
                    .append(bar.experience).append("</a></td><td><div class=\"like_badge_lv\">").append(level(bar.experience))
                    .append("</div><div class=\"like_badge_title\">").append(bar.title).append("</div></td><td><span balvid=\"")
                    .append(bar.fid).append("\"></span></td></tr>");
        }
        html(exchange, html.append("</table></body></html>").toString());
    }

    private void clientSign(HttpExchange exchange, String user, String bduss, Map<String, String> form) throws Exception {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("sign")) {
                signed.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        String[] fids = form.getOrDefault("forum_ids", "").split(",");
        if (!md5(signed + "tiebaclient!!!").equalsIgnoreCase(form.get("sign"))) {
            json(exchange, "{\"error_code\":\"1\",\"error_msg\":\"bad sign\"}");
            return;
        }
        if (!tbsOfLogin.get(bduss).equals(form.get("tbs")) || fids.length > 50) {
            json(exchange, "{\"error_code\":\"2\",\"error_msg\":\"bad request\"}");
            return;
        }
        StringBuilder info = new StringBuilder();
        for (String fid : fids) {
            Bar bar = bar(user, "fid", fid);
            if (bar == null) {
                continue;
            }
            int bonus = bar.signedToday ? 0 : sign(bar);
            info.append(info.length() == 0 ? "" : ",").append("{\"forum_id\":").append(quote(bar.fid))
                    .append(",\"signed\":1,\"sign_bonus_point\":").append(bonus).append(",\"user_sign_rank\":")
                    .append(bar.rank).append(",\"cont_sign_num\":").append(bar.streak).append('}');
        }
        json(exchange, "{\"error_code\":\"0\",\"info\":[" + info + "]}");
    }

    private void umeng(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.equals("/update")) {
            json(exchange, "{\"version_code\":" + newestVersion + ",\"update_log\":" + quote(updateLog) + "}");
        } else if (path.equals("/config")) {
            StringBuilder json = new StringBuilder();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                json.append(json.length() == 0 ? "{" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
            }
            json(exchange, json.length() == 0 ? "{}" : json + "}");
        } else if (path.equals("/feedback") && form.containsKey("content")) {
            feedback.add(form.get("content"));
            json(exchange, "{\"ok\":1}");
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Signs the bar for today: rank in the bar, streak and total grow; the bonus grows with the streak. */
    private int sign(Bar bar) {
        int rank = signsToday.merge(bar.fid, 1, Integer::sum);
        bar.signedToday = true;
        bar.rank = rank;
        bar.streak++;
        bar.total++;
        int bonus = Math.min(3 + bar.streak, 8);
        bar.experience += bonus;
        return bonus;
    }

    private static int level(int experience) {
        int level = 1;
        while (level < LADDER.length - 1 && experience >= LADDER[level]) {
            level++;
        }
        return level;
    }

    private Bar bar(String user, String by, String value) {
        for (Bar bar : bars.get(user)) {
            if ((by.equals("kw") ? bar.name : bar.fid).equals(value)) {
                return bar;
            }
        }
        return null;
    }

    private String token(int length) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return token.toString();
    }

    /**
     * The code is drawn as plain upright black text on white, with no noise or distortion, unlike
     * the captchas Baidu serves.
     */
    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && encoded.contains("=")) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String find(String text, String pattern) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
