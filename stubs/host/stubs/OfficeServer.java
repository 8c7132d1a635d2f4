/*
 * Stand-in for the office's web services, which can't be had here: the .asmx services under
 * Service/ and UpdateService/ that runtime.ServiceInfo names. A JDK HttpServer on 127.0.0.1 at an
 * ephemeral port, its state in memory, seeded from stubs/office-data.json. Form-encoded POST in, a
 * JSON array of strings out; a call that needs a signed-in user answers HTTP 500 without a session.
 * The SMS gateway is played by printing each code it would send (and keeping it in smsSent).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

public class OfficeServer {
    private static final String[] LOGIN_USER = {"Id", "RealName", "UserName", "DepartName", "ImsiHd", "UserPwd", "UserTel", "IdentCardCode", "SpellCode"};
    private static final String[] NEWS = {"Id", "Title", "NewsContent", "Author", "CreateTime", "Status"};
    private static final String[] VERSION = {"Id", "OwnerId", "CreateTime", "AppName", "CurrentVersion", "ChangeLog", "AppType", "UpdateTime"};

    /** The server's state: users, menus, news, announcements, mails, salaries and the newest app version. */
    public final JsonObject data;
    /** The SMS gateway's outbox: the last code sent to each phone number. */
    public final Map<String, String> smsSent = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Open sessions: cookie value to user id. */
    public final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> usage = new HashMap<>();
    private final KeyPair keys;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private static class Refused extends Exception {
        final int status;

        Refused(int status) {
            this.status = status;
        }
    }

    public OfficeServer(Path dataFile) throws Exception {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Port 0 lets the OS pick a free port, which baseUrl reads back; with no executor set, the
        // JDK runs each exchange on the server's single dispatcher thread, so requests are handled
        // one at a time and the plain HashMaps are never touched concurrently.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The public half of the key pair made at start, base64 X.509, for the app's presetPubkey. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/UpdateService/Resource/Update/")) {
                body = updateFile(path.split("/"));
            } else {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                body = new Gson().toJson(answer(path, form, exchange)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Refused e) {
            status = e.status;
            body = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        // A length of -1 tells the JDK server that no body follows, which is how refusals and
        // failures go out.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<String> answer(String path, Map<String, String> f, HttpExchange exchange) throws Exception {
        switch (path) {
            case "/Service/AuthService.asmx/UserLogin":
                return login(f, exchange);
            case "/Service/AuthService.asmx/SendAuthSms":
                return List.of(sendSms(f.get("encUserName")));
            case "/Service/AuthService.asmx/RequestSmsAuth":
                return List.of(find("users", u -> is(u, "UserTel", f.get("telCode")) && is(u, "UserName", f.get("validateCode"))) == null
                        ? "0" : sendSms(f.get("telCode")));
            case "/Service/UserService.asmx/SelfRegister": {
                if (find("users", u -> is(u, "UserName", f.get("validateCode")) || is(u, "UserTel", f.get("telCode"))) != null
                        || !smsCodes.remove(f.get("telCode"), f.get("smsCode"))) return List.of("0");
                JsonObject user = new JsonObject();
                user.addProperty("Id", String.valueOf(list("users").size() + 1));
                user.addProperty("UserName", f.get("validateCode"));
                user.addProperty("RealName", f.get("realName"));
                user.addProperty("SpellCode", "");
                user.addProperty("UserTel", f.get("telCode"));
                user.addProperty("UserPwd", f.get("password"));
                user.addProperty("IdentCardCode", f.get("identCode"));
                user.addProperty("DepartName", "");
                user.addProperty("ImsiHd", f.get("deviceId"));
                user.add("Permissions", new JsonArray());
                user.addProperty("Favourites", "");
                data.getAsJsonArray("users").add(user);
                return List.of("1");
            }
            case "/Service/UserService.asmx/SelfRecover": {
                JsonObject user = find("users", u -> is(u, "UserTel", f.get("telCode")) && is(u, "IdentCardCode", f.get("identCode"))
                        && is(u, "UserName", f.get("validateCode")));
                if (user == null || !smsCodes.remove(f.get("telCode"), f.get("smsCode"))) return List.of("0");
                user.addProperty("UserPwd", f.get("password"));
                return List.of("1");
            }
            case "/UpdateService/UpdateService.asmx/GetAppVersionInfo":
                return List.of(pick(data.getAsJsonObject("version"), VERSION));
            case "/UpdateService/UpdateService.asmx/GetAppFileList": {
                JsonObject version = data.getAsJsonObject("version");
                JsonObject file = new JsonObject();
                file.addProperty("Id", 1);
                file.addProperty("FilePath", text(version, "FileName"));
                file.addProperty("FileName", text(version, "FileName"));
                byte[] digest = MessageDigest.getInstance("MD5").digest(text(version, "FileContent").getBytes(StandardCharsets.UTF_8));
                file.addProperty("FileHash", String.format("%032x", new BigInteger(1, digest)));
                file.addProperty("AppVersion", text(version, "CurrentVersion"));
                file.addProperty("AppId", f.get("appId"));
                return List.of(file.toString());
            }
        }
        JsonObject user = signedIn(exchange);
        String uid = text(user, "Id");
        switch (path) {
            case "/Service/UserService.asmx/ChangePassword":
                user.addProperty("UserPwd", f.get("password"));
                return List.of("1");
            case "/Service/UserService.asmx/SearchUserFuzzy":
                return stream("users").filter(u -> text(u, "UserName").contains(f.get("userName")) || text(u, "SpellCode").contains(f.get("spellCode")))
                        .map(u -> {
                            JsonObject found = JsonParser.parseString(pick(u, "Id", "UserName", "SpellCode", "RealName", "UserTel", "ImsiHd")).getAsJsonObject();
                            found.addProperty("Department", text(u, "DepartName"));
                            return found.toString();
                        }).collect(Collectors.toList());
            case "/Service/UserService.asmx/AddUsageCount":
                return List.of(String.valueOf(usage.merge(uid + "/" + f.get("moduleName"), 1, Integer::sum)));
            case "/Service/UserService.asmx/SetFavouriteMenu":
                user.addProperty("Favourites", f.get("menuData"));
                return List.of("1");
            case "/Service/NewsService.asmx/SearchRecentNews": {
                int category = Integer.parseInt(f.get("reqCate"));
                boolean showHidden = "1".equals(f.get("showHidden"));
                return newest("news", n -> text(n, "Title").contains(f.get("newsTitle")) && (category == -1 || is(n, "Category", f.get("reqCate")))
                        && (showHidden || is(n, "Status", "1")), Integer.parseInt(f.get("reqCount")), NEWS);
            }
            case "/Service/NewsService.asmx/GetIndexInfo":
                return newest("news", n -> is(n, "Status", "1") && !text(n, "MainPic").isEmpty(), 5, "Id", "Title", "Author", "MainPic", "CreateTime");
            case "/Service/NewsService.asmx/SetNewsStatus": {
                JsonObject news = find("news", n -> is(n, "Id", f.get("newsId")));
                if (news == null) return List.of("0");
                news.addProperty("Status", Integer.parseInt(f.get("status")));
                return List.of("1");
            }
            case "/Service/NewsService.asmx/GetNewsInfo":
                return newest("news", n -> is(n, "Id", f.get("newsId")), 1, NEWS);
            case "/Service/NewsService.asmx/SearchRecentAnnouncement":
                return newest("announcements", a -> true, Integer.parseInt(f.get("reqCount")), NEWS);
            case "/Service/NewsService.asmx/GetAnnouncementInfo":
                return newest("announcements", a -> is(a, "Id", f.get("infoId")), 1, NEWS);
            case "/Service/MailService.asmx/GetInboxMailList":
                return mails(m -> receivers(m).contains(uid));
            case "/Service/MailService.asmx/GetOutboxMailList":
                return mails(m -> is(m, "SenderId", uid));
            case "/Service/MailService.asmx/GetMailInfo": {
                JsonObject mail = find("mails", m -> is(m, "Id", f.get("id")));
                if (mail == null) return List.of();
                if (!is(mail, "SenderId", uid) && !receivers(mail).contains(uid)) throw new Refused(403);
                // ReadCount is kept as a string and rises by one on every fetch, whether by the
                // sender or by a receiver.
                mail.addProperty("ReadCount", String.valueOf(mail.has("ReadCount") ? mail.get("ReadCount").getAsInt() + 1 : 1));
                return mails(m -> m == mail);
            }
            case "/Service/InfoService.asmx/GetSalaryInfo": {
                String date = f.get("targetDate");
                // Only the first seven characters of targetDate are compared with a salary's
                // Month; a shorter date is used whole.
                String month = date.substring(0, Math.min(7, date.length()));
                return stream("salaries").filter(s -> is(s, "UserId", uid) && is(s, "Month", month))
                        .map(s -> pick(s, "Month", "Item", "Amount")).collect(Collectors.toList());
            }
        }
        throw new Refused(404);
    }

    private List<String> login(Map<String, String> f, HttpExchange exchange) throws Refused {
        String tel = decrypt(f.get("encUserName"));
        String password = decrypt(f.get("encUserPwd"));
        JsonObject user = find("users", u -> is(u, "UserTel", tel) && is(u, "UserPwd", password));
        if (user == null) throw new Refused(401);
        if (f.get("imsi") != null && !f.get("imsi").isEmpty()) user.addProperty("ImsiHd", f.get("imsi"));
        String session = UUID.randomUUID().toString();
        sessions.put(session, text(user, "Id"));
        exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/");
        List<String> answer = new ArrayList<>();
        answer.add(pick(user, LOGIN_USER));
        List<String> permissions = new ArrayList<>();
        user.getAsJsonArray("Permissions").forEach(p -> permissions.add(p.getAsString()));
        answer.add(String.join(",", permissions));
        answer.add(text(user, "Favourites"));
        stream("menus").forEach(m -> answer.add(m.toString()));
        return answer;
    }

    private JsonObject signedIn(HttpExchange exchange) throws Refused {
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals("ASP.NET_SessionId") && sessions.containsKey(kv[1])) {
                    return find("users", u -> is(u, "Id", sessions.get(kv[1])));
                }
            }
        }
        throw new Refused(500);
    }

    private String decrypt(String encrypted) throws Refused {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            StringBuilder text = new StringBuilder();
            // The ciphertext is taken as 256-byte blocks, one per operation of the 2048-bit key;
            // each block is decrypted on its own and the plaintexts are joined in order.
            for (int offset = 0; offset < data.length; offset += 256) {
                text.append(new String(cipher.doFinal(data, offset, Math.min(256, data.length - offset)), StandardCharsets.UTF_8));
            }
            return text.toString();
        } catch (Exception e) {
            throw new Refused(401);
        }
    }

    private String sendSms(String tel) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(tel, code);
        smsSent.put(tel, code);
        System.out.println("[SMS to " + tel + "] 验证码 " + code);
        return "1";
    }

    private byte[] updateFile(String[] parts) throws Refused {
        // /UpdateService/Resource/Update/<appId>/<version>/<file>
        JsonObject version = data.getAsJsonObject("version");
        if (parts.length != 7 || !is(version, "CurrentVersion", parts[5]) || !is(version, "FileName", parts[6])) throw new Refused(404);
        return text(version, "FileContent").getBytes(StandardCharsets.UTF_8);
    }

    private List<String> mails(Predicate<JsonObject> which) {
        return stream("mails").filter(which).map(m -> {
            JsonObject mail = m.deepCopy();
            mail.addProperty("Sender", text(find("users", u -> is(u, "Id", text(m, "SenderId"))), "RealName"));
            mail.addProperty("ReceiverCount", receivers(m).size());
            mail.addProperty("ReadCount", m.has("ReadCount") ? text(m, "ReadCount") : "0");
            return mail.toString();
        }).collect(Collectors.toList());
    }

    private static List<String> receivers(JsonObject mail) {
        return Arrays.asList(text(mail, "ReceiverId").split(","));
    }

    private List<String> newest(String name, Predicate<JsonObject> which, int count, String... keys) {
        return stream(name).filter(which).sorted(Comparator.comparing((JsonObject o) -> text(o, "CreateTime")).reversed())
                .limit(count).map(o -> pick(o, keys)).collect(Collectors.toList());
    }

    private Stream<JsonObject> stream(String name) {
        return list(name).stream();
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) items.add(e.getAsJsonObject());
        return items;
    }

    private JsonObject find(String name, Predicate<JsonObject> which) {
        return stream(name).filter(which).findFirst().orElse(null);
    }

    private static boolean is(JsonObject o, String key, String value) {
        return o.has(key) && text(o, key).equals(value);
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String pick(JsonObject o, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (o.has(key)) picked.add(key, o.get(key));
        }
        return picked.toString();
    }
}
