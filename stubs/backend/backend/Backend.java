// Backend stand-in for the app's servers (not the product's code): one HTTPS server on 127.0.0.1:443 answering the
// login calls (here), the portfolio calls (Portfolio) and the store page, all computed from the data file (Store).
// Settings (system properties): backend.data (default stubs/backend/data.json), backend.outbox (default
// target/backend-outbox.txt), backend.keystore (default stubs/backend/backend.p12). Keystore and truststore
// (password "changeit") were made in stubs/backend with:
//   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 9999 -dname CN=backend-stand-in
//     -ext SAN=dns:mobile.api.example,dns:mobile.accounts.example,dns:mobile.portfolio.example,dns:mobile.portal.example,
//     dns:portal.example,dns:api.example,dns:api.wealthapp.example,dns:mobile.example,dns:auth.service.example,
//     dns:login.example,dns:auth.example,dns:wealth.portal.example,dns:issuance.service.example,dns:issuance.example,
//     dns:client.example,dns:client.portal.example,dns:play.google.com,dns:localhost,ip:127.0.0.1
//     -keystore backend.p12 -storetype PKCS12 -storepass changeit          (the SAN list is one argument, no spaces)
//   keytool -exportcert -alias backend -keystore backend.p12 -storepass changeit -rfc -file backend.pem
//   keytool -importcert -noprompt -alias backend -file backend.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: server, routing, login with one-time codes, sessions and the store page.
 */
public class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String PASSWORD = "changeit";
    private static final long OTP_MILLIS = 5 * 60 * 1000;
    private static Backend sRunning;
    private final ServerSocket mServer;
    final Store mStore;
    private final Portfolio mPortfolio;
    private final SecureRandom mRandom = new SecureRandom();
    /** Logins in progress by their ARCOTSID cookie. */
    private final Map<String, Login> mLogins = new ConcurrentHashMap<>();
    /** SMSession token -> login id. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();

    /** One login in progress: the challenge, then the step-up state and the code sent. */
    private static class Login {
        String user, challenge, transactionId, pss, deviceId, code;
        long codeTime;
        int tries;
    }

    private Backend(ServerSocket server) throws IOException {
        mStore = new Store(System.getProperty("backend.data", "stubs/backend/data.json"));
        mPortfolio = new Portfolio(mStore);
        mServer = server;
    }

    /**
     * Starts the server on 127.0.0.1:443, or returns the running one. If the port is taken (a stand-in started by
     * another class loader, e.g. another Robolectric sandbox), returns a handle that serves nothing itself.
     */
    public static synchronized Backend start() {
        if (sRunning == null) {
            try {
                ServerSocket server;
                try {
                    server = sslContext().getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
                } catch (BindException e) {
                    System.out.println("Backend stand-in: 127.0.0.1:443 is in use, using the server already there");
                    server = null;
                }
                sRunning = new Backend(server);
                if (server != null) {
                    sRunning.serve();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sRunning;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/backend.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Accepts connections on a daemon thread and answers each on a thread of its own. */
    private void serve() {
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!mServer.isClosed()) {
                try {
                    final Socket socket = mServer.accept();
                    pool.execute(() -> {
                        try {
                            handle(new Exchange(socket));
                        } catch (Exception e) {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                                // already closed
                            }
                        }
                    });
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Stops the server; the next start() reloads the data file. */
    public synchronized void stop() {
        synchronized (Backend.class) {
            if (mServer != null) {
                try {
                    mServer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** The last one-time code sent to the user (from the outbox file), or null. */
    public static String lastOtp(String userId) {
        try {
            List<String> lines = Files.readAllLines(outbox());
            for (int i = lines.size() - 1; i >= 0; i--) {
                String[] f = lines.get(i).split(" ");
                if (f.length == 3 && f[0].equalsIgnoreCase(userId)) {
                    return f[2];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Path outbox() {
        return Paths.get(System.getProperty("backend.outbox", "target/backend-outbox.txt"));
    }

    private void handle(Exchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = ex.body();
            if (path.startsWith("/ArcotMobAuthRestServices/")) {
                JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String answer = login(ex, path.substring(26), in);
                ex.send(200, "application/xml", answer == null ? "" : answer);
            } else if (path.startsWith(Portfolio.PREFIX)) {
                String token = cookie(ex, "SMTOKEN");
                JsonObject user = token == null ? null : mStore.user(mSessions.get(token));
                if (user == null) {
                    ex.send(401, "text/plain", "Unauthorized");
                    return;
                }
                Map<String, String> p = query(ex.getRequestURI().getRawQuery());
                JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                JsonObject answer = mPortfolio.answer(user, path.substring(Portfolio.PREFIX.length()), p, in, ex.getResponseHeaders());
                ex.send(answer == null ? 404 : 200, "application/json; charset=UTF-8", answer == null ? "Not Found" : GSON.toJson(answer));
            } else if (path.equals("/common/logoff/centrallogoff.html")) {
                String token = cookie(ex, "SMTOKEN");
                if (token != null) {
                    mSessions.remove(token);
                }
                ex.send(200, "text/html; charset=UTF-8", "<html><body>Logged off</body></html>");
            } else if (path.equals("/store/apps/details")) {
                ex.send(200, "text/html; charset=UTF-8", "<html><body><div class=\"details\"><div>Current Version</div><span>"
                        + Store.str(mStore.data, "storeVersion") + "</span></div></body></html>");
            } else {
                ex.send(404, "text/plain", "Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.send(500, "text/plain", "Server Error");
        }
    }

    /** The four Arcot calls; the body is JSON though the content type says XML. */
    private synchronized String login(Exchange ex, String call, JsonObject in) throws Exception {
        Login st = mLogins.get(String.valueOf(cookie(ex, "ARCOTSID")));
        JsonObject out = new JsonObject();
        switch (call) {
            case "downloadCredential": {
                JsonObject user = mStore.user(Store.str(in, "userName"));
                if (user == null) {
                    return "";
                }
                Login l = new Login();
                l.user = Store.str(user, "loginId");
                l.challenge = random(16);
                String sid = random(16);
                mLogins.put(sid, l);
                ex.getResponseHeaders().add("Set-Cookie", "ARCOTSID=" + sid + "; Path=/");
                out.addProperty("arcotId", "ARCOT-" + l.user.toUpperCase());
                out.addProperty("challenge", l.challenge);
                out.addProperty("orgName", Store.str(mStore.data, "orgName"));
                return GSON.toJson(out);
            }
            case "seigwa": {
                JsonObject user = mStore.user(Store.str(in, "userId"));
                String pwd = user == null ? null : Store.str(user, "password");
                String challenge = st == null ? null : st.challenge;
                if (st != null) {
                    st.challenge = null;
                }
                if (user == null || challenge == null || !st.user.equals(Store.str(user, "loginId")) || !pwd.equals(Store.str(in, "authKey"))
                        || !sign(pwd, challenge).equals(Store.str(in, "signedChallenge"))
                        || !Store.str(mStore.data, "orgName").equals(Store.str(in, "orgName"))) {
                    out.addProperty("AuthStatus", "failure");
                    out.addProperty("errorText", "Invalid user id or password");
                    return GSON.toJson(out);
                }
                out.addProperty("AuthStatus", "success");
                String device = deviceOf(Store.str(in, "mfp"));
                if (device != null && user.getAsJsonArray("trustedDevices").contains(new JsonPrimitive(device))) {
                    out.addProperty("riskAdvice", "ALLOW");
                    out.addProperty("deviceId", device);
                    out.addProperty("SMSession", session(st.user));
                    mLogins.values().remove(st);
                    return GSON.toJson(out);
                }
                st.deviceId = "DEV-" + random(8).toUpperCase();
                st.transactionId = random(12);
                st.pss = random(12);
                JsonObject choice = new JsonObject();
                choice.addProperty("email", maskEmail(Store.str(user, "email")));
                choice.addProperty("phone", "XXX-XXX-" + Store.str(user, "phone").substring(Store.str(user, "phone").length() - 4));
                out.addProperty("riskAdvice", "INCREASEAUTH");
                out.addProperty("deviceId", st.deviceId);
                out.addProperty("transactionId", st.transactionId);
                out.addProperty("pss", st.pss);
                out.addProperty("otp_response", GSON.toJson(choice));
                return GSON.toJson(out);
            }
            case "resendOtp": {
                String channel = Store.str(in, "otpChoiceType");
                JsonObject otp = new JsonObject();
                if (st == null || st.transactionId == null || !("email".equals(channel) || "text".equals(channel) || "voice".equals(channel))) {
                    otp.addProperty("OTPSTATUS", "failure");
                } else {
                    st.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
                    st.codeTime = System.currentTimeMillis();
                    String line = st.user + " " + channel + " " + st.code;
                    Path box = outbox();
                    if (box.getParent() != null) {
                        Files.createDirectories(box.getParent());
                    }
                    Files.write(box, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    System.out.println("OTP " + line);
                    otp.addProperty("OTPSTATUS", "success");
                    otp.addProperty("otptype", channel);
                }
                out.addProperty("otp_response", GSON.toJson(otp));
                return GSON.toJson(out);
            }
            case "verifyOtp": {
                if (st == null) {
                    for (Login l : mLogins.values()) {
                        if (l.transactionId != null && l.transactionId.equals(Store.str(in, "transId"))) {
                            st = l;
                        }
                    }
                }
                JsonObject user = mStore.user(Store.str(in, "userName"));
                if (st == null || user == null || st.code == null || !st.user.equals(Store.str(user, "loginId"))
                        || !st.transactionId.equals(Store.str(in, "transId")) || !st.pss.equals(Store.str(in, "pss"))
                        || !Store.str(user, "password").equals(Store.str(in, "authKey"))) {
                    out.addProperty("OTPStatus", "OTP_Invalid");
                } else if (System.currentTimeMillis() - st.codeTime > OTP_MILLIS) {
                    mLogins.values().remove(st);
                    out.addProperty("OTPStatus", "5700:The code has expired. Please log in again.");
                } else if (st.code.equals(Store.str(in, "otp"))) {
                    mLogins.values().remove(st);
                    user.getAsJsonArray("trustedDevices").add(st.deviceId);
                    out.addProperty("OTPStatus", "OTP_Validated");
                    out.addProperty("SMSession", session(st.user));
                } else if (++st.tries >= 3) {
                    mLogins.values().remove(st);
                    out.addProperty("OTPStatus", "5700:Too many invalid codes. Please log in again.");
                } else {
                    out.addProperty("OTPStatus", "OTP_Invalid");
                }
                return GSON.toJson(out);
            }
            default:
                return null;
        }
    }

    private String session(String loginId) {
        String token = random(24);
        mSessions.put(token, loginId);
        return token;
    }

    /** Base64 of HMAC-SHA256 over the challenge keyed by the password, as the AID client signs. */
    static String sign(String password, String challenge) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8)));
    }

    /** deviceId.value of the risk data (mfp), a JSON text. */
    private static String deviceOf(String mfp) {
        try {
            JsonObject dev = JsonParser.parseString(mfp).getAsJsonObject().getAsJsonObject("deviceId");
            return dev == null ? null : Store.str(dev, "value");
        } catch (Exception e) {
            return null;
        }
    }

    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        StringBuilder b = new StringBuilder(email.substring(0, 1));
        for (int i = 1; i < at - 1; i++) {
            b.append('*');
        }
        return b.append(email.substring(Math.max(1, at - 1))).toString();
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format(Locale.US, "%02x", x));
        }
        return s.toString();
    }

    private static String cookie(Exchange ex, String name) {
        List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all != null) {
            for (String header : all) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1].replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }
}
