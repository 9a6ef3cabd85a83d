package subscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the app's subscription server (startup.php, pay.php), which is the maker's and
 * can't be had. It listens on this machine only and speaks the app's protocol: AES/CBC/PKCS5Padding
 * payloads as Base64, the scheme of Class/ENC. It is a billing service that answers unpaid: no
 * package bought, paid and demo periods expired; pay.php shows the order and takes no payment.
 *
 * Run: java stubs/server/subscription/SubscriptionServer.java [port] [packages.tsv]
 * (defaults 8765 and stubs/server/packages.tsv, the package list it serves).
 */
public class SubscriptionServer {

    private static final byte[] KEY = "LeadTrackerKey16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "LeadTrackerIv016".getBytes(StandardCharsets.UTF_8);
    private static final Pattern PV = Pattern.compile("\"pv\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final List<String[]> packages = new ArrayList<>();
    /** First day each device (appId~IMEI) was seen: the start of its demo period. */
    private final Map<String, String> firstSeen = new HashMap<>();

    public SubscriptionServer(int port, Path packageFile) throws IOException {
        for (String line : Files.readAllLines(packageFile, StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                packages.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/startup.php", this::startup);
        server.createContext("/pay.php", this::pay);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/packages.tsv");
        SubscriptionServer server = new SubscriptionServer(port, data);
        server.start();
        System.out.println("Subscription stand-in on http://localhost:" + server.port() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void startup(HttpExchange exchange) throws IOException {
        String device = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            Matcher m = PV.matcher(read(exchange.getRequestBody()));
            if (m.find()) {
                String[] fields = split(decrypt(m.group(1).replace("\\/", "/"), Base64.getDecoder()));
                device = fields != null && fields.length == 2 ? fields[0] + "~" + fields[1] : null;
            }
        }
        if (device == null) {
            send(exchange, 400, "application/json", "{\"error\":\"bad payload\"}");
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String start;
        synchronized (firstSeen) {
            start = firstSeen.computeIfAbsent(device, d -> today);
        }
        StringBuilder json = new StringBuilder("{\"packages\":[");
        for (int i = 0; i < packages.size(); i++) {
            String[] p = packages.get(i);
            json.append(i == 0 ? "" : ",")
                    .append("{\"id\":\"").append(encrypt(p[0]))
                    .append("\",\"package_name\":\"").append(encrypt(p[1]))
                    .append("\",\"duration\":\"").append(encrypt(p[2]))
                    .append("\",\"rate\":\"").append(encrypt(p[3])).append("\"}");
        }
        // Unpaid: no package bought, the demo period ended the day it began.
        json.append("],\"subscribed_packages\":{\"package_id\":\"").append(encrypt("0"))
                .append("\",\"package_name\":\"").append(encrypt("Demo"))
                .append("\",\"start_dt\":\"").append(encrypt(start))
                .append("\",\"end_dt\":\"").append(encrypt(start))
                .append("\",\"duration\":\"").append(encrypt("0"))
                .append("\",\"expst\":true,\"demoexpst\":true}}");
        send(exchange, 200, "application/json", json.toString());
    }

    private void pay(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] order = null;
        if (query != null && query.startsWith("pv=")) {
            String pv = URLDecoder.decode(query.substring(3), "UTF-8");
            order = split(decrypt(pv, Base64.getUrlDecoder()));
        }
        if (order == null || order.length != 12) {
            send(exchange, 400, "text/html", "<html><body>Bad order</body></html>");
            return;
        }
        String[] names = {"App id", "Package id", "Amount", "Name", "Address", "City", "State",
                "Country", "Zip code", "Country code", "Mobile", "Email"};
        StringBuilder html = new StringBuilder("<html><body><h1>Order</h1><table>");
        for (int i = 0; i < names.length; i++) {
            html.append("<tr><td>").append(names[i]).append("</td><td>")
                    .append(escape(order[i])).append("</td></tr>");
        }
        html.append("</table><p>Nothing was paid: this is a stand-in.</p></body></html>");
        send(exchange, 200, "text/html", html.toString());
    }

    private static String[] split(String text) {
        return text == null ? null : text.split("~", -1);
    }

    private static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String text, Base64.Decoder decoder) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(decoder.decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
