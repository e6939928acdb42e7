// Stands in for the store's backend server (the store exchange API), which can't be had here.
// A small HTTP server on 127.0.0.1 over its own data file (stubs/server/data.json, or the path in the
// system property stubserver.data): stores, products, questions and deductions. Sessions, quotations,
// visits, ID proofs and online verifications live in memory for the life of the process.
// Routing is by the last path segment, so every programme's URL reaches it; every POST is
// form-encoded and every reply is JSON with "status" ("Success" or "Error") and "msg".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StoreServer {

    static final String USER_NAME = "storeapp";
    static final String API_KEY = "local-test-key";
    static final String TNC = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms and Conditions</title>"
            + "</head><body><h1>Terms and Conditions</h1><p>The price offered is valid for the phone checked, "
            + "in the condition declared, for 7 days from the quotation.</p><p>The customer declares to be the "
            + "owner of the phone and hands it over free of locks and accounts.</p></body></html>";

    private final int port;
    private HttpServer server;
    private final JSONObject data;
    private final Map<String, Session> sessions = new HashMap<>();          // by IMEI
    private final Map<String, Quotation> quotations = new HashMap<>();      // by reference id
    private final List<String[]> visits = new ArrayList<>();                // orderId, storeToken, type, time
    private final Map<String, byte[]> idProofs = new HashMap<>();           // by orderId
    private final Map<String, Boolean> verifications = new HashMap<>();     // referenceString -> uploaded
    private int nextId = 1001;

    static class Session {
        String imei, customerId, name = "", mobile = "", email = "";
        JSONObject store, product;
        boolean open = true;
    }

    static class Quotation {
        String id, imei, name, mobile, email, summary;
    }

    public StoreServer(int port) {
        this.port = port;
        try {
            String path = System.getProperty("stubserver.data", "stubs/server/data.json");
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read the stand-in server's data file", e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StoreServer(port).start();
        System.out.println("Store stand-in server on http://127.0.0.1:" + port + "/api/v1/public/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + path.substring(0, path.lastIndexOf('/') + 1);
        try {
            if ("GET".equals(ex.getRequestMethod()) && name.equals("tnc")) {
                send(ex, 200, "text/html; charset=utf-8", TNC.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && name.endsWith(".png")) {
                send(ex, 200, "image/png", png(name));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "application/json", error("Not found").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = form(ex);
                JSONObject reply = USER_NAME.equals(p.get("userName")) && API_KEY.equals(p.get("apiKey"))
                        ? call(name, p, base) : error("Invalid userName or apiKey");
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        (reply == null ? error("Unknown endpoint " + name) : reply).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", ("{\"status\":\"Error\",\"msg\":\"Server error\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject call(String name, Map<String, String> p, String base) throws Exception {
        String imei = p.getOrDefault("IMEINumber", "");
        switch (name) {
            case "startSession": {
                String token = p.getOrDefault("storeToken", "");
                Session s = sessions.get(imei);
                if (imei.isEmpty()) return error("IMEI number missing");
                if (!token.isEmpty()) {
                    JSONObject store = find(data.getJSONArray("stores"), "storeToken", token);
                    if (store == null) return error("Invalid store token");
                    if (s == null || !s.open || s.store != store) s = open(imei, store);
                } else if (s == null || !s.open) {
                    return error("No open session for this IMEI");
                }
                s.product = variant(p.getOrDefault("device", ""), p.getOrDefault("memory", ""));
                JSONObject st = s.store;
                JSONObject serverData = new JSONObject().put("storeName", st.getString("storeName"))
                        .put("currency", st.getString("currency")).put("currencyJson", st.get("currencyJson").toString())
                        .put("location", st.getString("storeLocation") + ", " + st.getString("city"))
                        .put("storeMobileNumber", st.getString("mobileNumber")).put("storeImage", url(base, st.getString("storeImage")));
                return ok("Session started").put("customerId", s.customerId)
                        .put("onlineVerification", st.getString("onlineVerification")).put("serverData", serverData)
                        .put("productData", s.product == null ? "" : brief(s.product));
            }
            case "scanQRCode": {
                JSONArray stores = data.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject st = stores.getJSONObject(i);
                    if (md5(st.getString("storeToken")).equalsIgnoreCase(p.getOrDefault("hashCode", ""))
                            && st.getString("storeCode").equals(p.get("storeId")) && !imei.isEmpty()) {
                        Session s = sessions.get(imei);
                        if (s == null || !s.open || s.store != st) s = open(imei, st);
                        return ok("Phone linked to " + st.getString("storeName")).put("customerId", s.customerId);
                    }
                }
                return error("The user code is either expired or invalid");
            }
            case "storeList": {
                JSONArray list = new JSONArray();
                JSONArray stores = data.getJSONArray("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject st = stores.getJSONObject(i), o = new JSONObject();
                    for (String k : new String[]{"storeName", "storeLocation", "storeCode", "storeImage", "geoCoordinates",
                            "storeToken", "city", "mobileNumber", "country", "programme"})
                        o.put(k, k.equals("storeImage") ? url(base, st.getString(k)) : st.getString(k));
                    list.put(o);
                }
                return ok(list);
            }
            case "endSession": {
                Session s = sessions.get(imei);
                if (s == null || !s.open) return error("No open session for this IMEI");
                s.open = false;
                return ok("Session closed");
            }
            case "selectProduct": {
                String device = p.getOrDefault("device", "").trim().toLowerCase(Locale.ROOT);
                JSONArray list = new JSONArray();
                JSONArray products = data.getJSONArray("products");
                for (int i = 0; i < products.length() && !device.isEmpty(); i++) {
                    JSONObject pr = products.getJSONObject(i);
                    boolean hit = pr.getString("name").toLowerCase(Locale.ROOT).contains(device);
                    JSONArray aliases = pr.getJSONArray("aliases");
                    for (int a = 0; a < aliases.length(); a++)
                        hit |= aliases.getString(a).toLowerCase(Locale.ROOT).contains(device);
                    for (Iterator<String> m = pr.getJSONObject("prices").keys(); hit && m.hasNext(); )
                        list.put(brief(variantOf(pr, m.next())));
                }
                return list.length() == 0 ? error("No product found for this device") : ok(list);
            }
            case "getProductDetail": {
                JSONObject v = variant(p.getOrDefault("productId", ""));
                if (v == null) return error("Unknown product");
                JSONObject pr = v.getJSONObject("product");
                JSONArray questions = new JSONArray();
                JSONArray keys = pr.getJSONArray("questions");
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject q = new JSONObject(data.getJSONObject("questions").getJSONObject(keys.getString(i)).toString());
                    if (q.has("image")) q.put("image", url(base, q.getString("image")));
                    JSONArray options = options(q);
                    for (int o = 0; o < options.length(); o++)
                        options.getJSONObject(o).put("image", url(base, options.getJSONObject(o).getString("image")));
                    questions.put(q);
                }
                return ok(new JSONObject().put("name", v.getString("name")).put("image", url(base, pr.getString("image")))
                        .put("questions", questions));
            }
            case "updateCustomer": {
                Session s = byCustomer(p.getOrDefault("customerId", ""));
                if (s == null) return error("Unknown customer");
                s.name = p.getOrDefault("name", "");
                s.mobile = p.getOrDefault("mobile", "");
                s.email = p.getOrDefault("email", "");
                return ok("Customer details saved");
            }
            case "getPrice": {
                JSONObject v = variant(p.getOrDefault("productId", ""));
                Session s = byCustomer(p.getOrDefault("customerId", ""));
                if (s == null) s = sessions.get(imei);
                if (v == null) return error("Unknown product");
                if (s == null || !s.open) return error("No open session for this phone");
                JSONObject pr = v.getJSONObject("product");
                Set<String> codes = new LinkedHashSet<>();
                for (String c : p.getOrDefault("appCode", "").split("[;,\\s]+"))
                    if (!c.isEmpty()) codes.add(c);
                long price = v.getLong("price");
                for (String c : codes) price -= pr.getJSONObject("deductions").optLong(c, 0);
                double offer = Math.round(Math.max(0, price) * s.store.getDouble("rate") * 100) / 100.0;
                Quotation q = new Quotation();
                q.id = "QT" + nextId++;
                q.imei = s.imei;
                q.name = s.name;
                q.mobile = s.mobile;
                q.email = s.email;
                q.summary = summary(pr, codes);
                quotations.put(q.id, q);
                return ok(new JSONObject().put("price", offer == Math.rint(offer) ? (Object) (long) offer : (Object) offer)
                        .put("currency", s.store.getString("currency")).put("quotationId", q.id));
            }
            case "getSessionIdbyIMEI": {
                Quotation q = quotations.get(p.getOrDefault("quotationId", "").trim().toUpperCase(Locale.ROOT));
                if (q == null || !q.imei.equals(imei)) return error("No quotation with this reference number for this phone");
                return ok(new JSONObject().put("id", q.id).put("name", q.name).put("mobileNumber", q.mobile)
                        .put("email", q.email).put("productSummary", q.summary));
            }
            case "scheduleVisit": {
                String orderId = p.getOrDefault("orderId", "");
                if (!quotations.containsKey(orderId)) return error("Unknown order");
                Date when = date(p.getOrDefault("scheduleDateTime", ""));
                if (when == null) return error("Unreadable date and time");
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(when);
                visits.add(new String[]{orderId, p.getOrDefault("storeToken", ""), p.getOrDefault("type", ""), time});
                return ok("Visit scheduled for " + time);
            }
            case "idProof": {
                String orderId = p.getOrDefault("orderId", "");
                if (!quotations.containsKey(orderId)) return error("Unknown order");
                byte[] photo;
                try {
                    photo = Base64.getMimeDecoder().decode(p.getOrDefault("photo", ""));
                } catch (IllegalArgumentException e) {
                    photo = new byte[0];
                }
                if (photo.length < 3 || photo[0] != (byte) 0xFF || photo[1] != (byte) 0xD8) return error("The photo is not a JPEG image");
                idProofs.put(orderId, photo);
                return ok("ID proof received");
            }
            case "sendOVLink": {
                if (!p.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+")) return error("Invalid email address");
                String ref = "OV" + nextId++;
                verifications.put(ref, false);
                return ok(ref);
            }
            case "uploadOV":
            case "checkOVUpload": {
                String ref = p.getOrDefault("referenceString", "");
                if (!verifications.containsKey(ref)) return error("Unknown reference");
                if (name.equals("uploadOV")) {
                    verifications.put(ref, true);
                    return ok("Video uploaded");
                }
                return ok(verifications.get(ref) ? "1" : "0");
            }
            default:
                return null;
        }
    }

    private Session open(String imei, JSONObject store) {
        Session s = new Session();
        s.imei = imei;
        s.customerId = String.valueOf(nextId++);
        s.store = store;
        sessions.put(imei, s);
        return s;
    }

    private Session byCustomer(String customerId) {
        for (Session s : sessions.values())
            if (s.customerId.equals(customerId)) return s;
        return null;
    }

    // The catalogue entry of a product in one memory size: {id, name, price, product}.
    private static JSONObject variantOf(JSONObject product, String memory) throws JSONException {
        return new JSONObject().put("id", product.getString("id") + "-" + memory)
                .put("name", product.getString("name") + " " + memory + " GB")
                .put("price", product.getJSONObject("prices").getLong(memory)).put("product", product);
    }

    private JSONObject variant(String productId) throws JSONException {
        int dash = productId.lastIndexOf('-');
        if (dash < 0) return null;
        JSONObject pr = find(data.getJSONArray("products"), "id", productId.substring(0, dash));
        String memory = productId.substring(dash + 1);
        return pr == null || !pr.getJSONObject("prices").has(memory) ? null : variantOf(pr, memory);
    }

    // Matches "market,codename,model" against names and aliases; a memory size the catalogue
    // doesn't list gives the product's first size.
    private JSONObject variant(String device, String memory) throws JSONException {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject pr = products.getJSONObject(i);
            for (String part : device.split(",")) {
                boolean hit = part.trim().equalsIgnoreCase(pr.getString("name"));
                JSONArray aliases = pr.getJSONArray("aliases");
                for (int a = 0; a < aliases.length(); a++) hit |= part.trim().equalsIgnoreCase(aliases.getString(a));
                if (hit) {
                    JSONObject prices = pr.getJSONObject("prices");
                    return variantOf(pr, prices.has(memory) ? memory : prices.keys().next());
                }
            }
        }
        return null;
    }

    private static JSONObject brief(JSONObject variant) throws JSONException {
        return new JSONObject().put("id", variant.getString("id")).put("name", variant.getString("name"));
    }

    private static JSONArray options(JSONObject q) throws JSONException {
        return q.getJSONArray(q.getString("type").equals("specification") ? "specificationValue" : "conditionValue");
    }

    // One row per answered question: the question, then the chosen options' values.
    private String summary(JSONObject product, Set<String> codes) throws JSONException {
        StringBuilder html = new StringBuilder("<table>");
        JSONArray keys = product.getJSONArray("questions");
        for (int i = 0; i < keys.length(); i++) {
            JSONObject q = data.getJSONObject("questions").getJSONObject(keys.getString(i));
            JSONArray options = options(q);
            StringBuilder answer = new StringBuilder();
            for (int o = 0; o < options.length(); o++)
                if (codes.contains(options.getJSONObject(o).getString("appCode")))
                    answer.append(answer.length() > 0 ? ", " : "").append(options.getJSONObject(o).getString("value"));
            if (answer.length() > 0)
                html.append("<tr><td>").append(esc(q.has("specificationName") ? q.getString("specificationName")
                        : q.getString("conditionSubHead"))).append("</td><td>").append(esc(answer.toString())).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // "yyyy-MM-dd H:m:s" or "yyyy-MM-dd H:m", hours and minutes padded or not ("2026-12-06 9:5:00").
    private static Date date(String s) {
        for (String pattern : new String[]{"yyyy-MM-dd H:m:s", "yyyy-MM-dd H:m"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d;
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
        return null;
    }

    private static String url(String base, String image) {
        return image.isEmpty() || image.startsWith("http") ? image : base + image;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("status", "Success").put("msg", msg);
    }

    private static JSONObject error(String msg) {
        try {
            return new JSONObject().put("status", "Error").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = type != null && type.toLowerCase(Locale.ROOT).contains("charset=")
                ? type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim() : null;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(decode(kv[0], charset), kv.length > 1 ? decode(kv[1], charset) : "");
        }
        return p;
    }

    // Without a charset in the request: UTF-8 when the bytes are UTF-8, else ISO-8859-1 (httpclient's default).
    private static String decode(String s, String charset) throws IOException {
        if (charset != null) return URLDecoder.decode(s, charset);
        byte[] raw = URLDecoder.decode(s, "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            return new String(raw, StandardCharsets.ISO_8859_1);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // A 48x48 PNG of one colour taken from the name, so every picture is told apart.
    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0x7F7F7F) + 0x404040, size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
