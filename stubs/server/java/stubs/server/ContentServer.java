// Replacement for the servers the app calls (issues, supplements, issue files, search, favourites, products, web pages,
// the Piano purchase API, the Amazon identity and speech services): one HTTPS server on 127.0.0.1:443 answering from stubs/server/data.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ContentServer {
    private static final String RUNNING = "stubs.server.running";
    private static final String JSON = "application/json; charset=utf-8";
    private static final char[] PASS = "content-server".toCharArray();

    private record Reply(int status, String type, byte[] body) {}

    private final Path dataDir;
    private final Content content;
    private final List<Map<String, Object>> voices;
    /** Favourite article ids per "userId\npub", newest first. */
    private final Map<String, List<String>> favourites = new HashMap<>();

    private ContentServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        content = new Content(dataDir.resolve("content.json"));
        voices = Json.maps(Json.map(Json.parse(Files.readString(dataDir.resolve("polly-voices.json")))).get("Voices"));
        Json.map(content.data.get("favourites")).forEach((user, byPub) -> Json.map(byPub).forEach((pub, ids) ->
                favourites.put(user + "\n" + pub, Json.strings(ids))));
    }

    /**
     * Starts the server once per JVM (also across Robolectric's class loaders) and makes this JVM trust its certificate.
     * The hosts file named by -Djdk.net.hosts.file (default stubs/server/hosts) lists the names; data/ lies beside it.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) return;
            try {
                Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")).toAbsolutePath();
                new ContentServer(hosts.getParent().resolve("data")).serve(hostNames(hosts));
            } catch (Exception e) {
                throw new IllegalStateException("content server did not start", e);
            }
            System.setProperty(RUNNING, "127.0.0.1:443");
        }
    }

    private static List<String> hostNames(Path hostsFile) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hostsFile)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            names.addAll(Arrays.asList(words).subList(1, words.length));
        }
        return names;
    }

    private void serve(List<String> hosts) throws Exception {
        SSLContext tls = tls(hosts);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** A new self-signed certificate for every host name (keytool), used as the server key and as this JVM's trust. */
    private static SSLContext tls(List<String> hosts) throws Exception {
        Path store = Files.createTempDirectory("content-server").resolve("server.p12");
        store.getParent().toFile().deleteOnExit();
        store.toFile().deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : hosts) san.append(",dns:").append(h);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=Replacement content server", "-ext", san.toString(),
                "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(PASS))
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore keys = KeyStore.getInstance(store.toFile(), PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (RuntimeException e) { // malformed input: bad JSON, dates or numbers, missing parameters
            r = error(400, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body());
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, Object> in = params(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("form-urlencoded")) in.putAll(params(body));
        else if (body.trim().startsWith("{")) in.putAll(Json.map(Json.parse(body)));

        if (host.startsWith("cognito-identity.")) return cognito(host, ex.getRequestHeaders().getFirst("X-Amz-Target"), in);
        if (host.startsWith("polly.")) return polly(path, in);
        if (host.equals("api.piano.io")) return piano(path);
        if (host.startsWith("uf.")) return favourites(method, path, in, ex.getRequestHeaders().getFirst("x-client-auth"));
        if (host.equals("storage.googleapis.com")) return storage(path);
        if (path.startsWith("/ccidist-ws/")) return distribution(host, path.substring("/ccidist-ws/".length()).split("/"), in);
        return page(path);
    }

    // ---- editions, products ----

    private Reply storage(String path) {
        // Unlike Cloud Storage, where the path names a bucket and a stored object, any path ending
        // in these two names is answered whatever the bucket. The editions list is built from the
        // content catalogue rather than read from a file.
        if (path.endsWith("/epaper/bl-editions.json")) {
            List<Object> editions = new ArrayList<>();
            for (Content.Pub p : content.pubs.values()) if (p.edition()) editions.add(obj("id", p.id(), "title", p.title()));
            return json(obj("publications", editions));
        }
        if (path.endsWith("/epaper/th-products.json")) return json(content.data.get("products"));
        return error(404, "not found");
    }

    // ---- the distribution service: /ccidist-ws/{org}/... ----

    private Reply distribution(String host, String[] seg, Map<String, Object> in) throws IOException {
        if (seg[0].equals("search")) return search(in);
        if (!seg[0].equals(content.organization)) return error(404, "unknown organization");
        if (seg.length == 1) return supplements(host, in);
        Content.Pub pub = content.pubs.get(seg[1]);
        if (pub == null || seg.length < 3 || !seg[2].equals("issues")) return error(404, "unknown publication");
        if (seg.length == 3) return issueList(host, pub, in);
        Content.Issue issue = content.issueById.get(seg[3]);
        if (issue == null || issue.pub() != pub) return error(404, "unknown issue");
        return issueFile(host, issue, String.join("/", Arrays.copyOfRange(seg, 4, seg.length)), in);
    }

    private Reply issueList(String host, Content.Pub pub, Map<String, Object> in) {
        List<Content.Issue> list = new ArrayList<>();
        for (Content.Issue i : content.issues) if (i.pub() == pub) list.add(i);
        List<Object> out = new ArrayList<>();
        for (Content.Issue i : window(list, num(in, "start", 0), num(in, "limit", list.size()))) out.add(entry(host, i));
        return json(obj("issues", obj("android", out)));
    }

    /** Publications matching includePublications ("id" or "prefix*") with their issues between fromDate and toDate. */
    private Reply supplements(String host, Map<String, Object> in) {
        String pattern = str(in, "includePublications");
        LocalDate from = LocalDate.parse(str(in, "fromDate"));
        LocalDate to = LocalDate.parse(str(in, "toDate"));
        List<Object> out = new ArrayList<>();
        for (Content.Pub p : content.pubs.values()) {
            boolean match = pattern.endsWith("*") ? p.id().startsWith(pattern.substring(0, pattern.length() - 1))
                    : pattern.isEmpty() || p.id().equals(pattern);
            List<Object> found = new ArrayList<>();
            for (Content.Issue i : content.issues) {
                if (match && i.pub() == p && !i.date().isBefore(from) && !i.date().isAfter(to)) found.add(entry(host, i));
            }
            if (!found.isEmpty()) out.add(obj("id", p.id(), "title", p.title(), "issues", obj("android", found)));
        }
        return json(obj("publications", out));
    }

    private Reply issueFile(String host, Content.Issue issue, String rest, Map<String, Object> in) throws IOException {
        if (rest.equals("OPS/cciobjects.json")) {
            List<Object> articles = new ArrayList<>();
            for (Content.Art a : issue.articles()) {
                articles.add(obj("id", a.id(), "pageId", "p" + a.page(), "title", a.title(), "byline", a.byline(), "file", a.file()));
            }
            return json(obj("id", issue.id(), "publicationId", issue.pub().id(), "publicationName", issue.pub().title(),
                    "issueName", issue.date().format(Content.LONG), "publicationDate", issue.date().toString(),
                    "digital", issue.digital(), "zoneCont", "", "editionCont", "", "pages", issue.pages(), "articles", articles));
        }
        if (rest.equals("getAudioMP3")) {
            Content.Art a = issue.article(str(in, "articleId"));
            if (a == null) return error(404, "no article " + str(in, "articleId") + " in " + issue.id());
            return json(obj("audioMp3Url", issueUrl(host, issue) + "audio/" + a.id() + ".mp3"));
        }
        if (rest.startsWith("audio/") && rest.endsWith(".mp3") && issue.article(rest.substring(6, rest.length() - 4)) != null) {
            return file("audio.mp3", "audio/mpeg");
        }
        String name = rest.startsWith("OPS/") ? rest.substring(4) : "";
        for (Map<String, Object> p : issue.pages()) {
            if (name.equals(p.get("image"))) return file("page" + p.get("pageNo") + ".png", "image/png");
        }
        for (Content.Art a : issue.articles()) {
            if (name.equals(a.file())) return html(a.title(), "<p><i>" + esc(a.byline()) + "</i></p>\n<p>" + esc(a.text()) + "</p>");
        }
        return error(404, "not found");
    }

    private String issueUrl(String host, Content.Issue i) {
        return "https://" + host + "/ccidist-ws/" + content.organization + "/" + i.pub().id() + "/issues/" + i.id() + "/";
    }

    private Map<String, Object> entry(String host, Content.Issue i) {
        String url = issueUrl(host, i);
        return obj("id", i.id(), "title", i.title(), "coverImageSmallUri", url + "OPS/p1.png",
                "publishedDate", i.date() + "T00:00:00Z", "url", url);
    }

    /** Terms are the words after "CONTENT:" in q (else its words); a doc matches when any term is in its title or text. */
    private Reply search(Map<String, Object> in) {
        String q = str(in, "q");
        List<String> terms = new ArrayList<>();
        Matcher m = Pattern.compile("CONTENT:([^\\s)]+)").matcher(q);
        while (m.find()) terms.add(m.group(1).toLowerCase(Locale.ROOT));
        if (terms.isEmpty()) for (String t : q.trim().split("\\s+")) if (!t.isEmpty()) terms.add(t.toLowerCase(Locale.ROOT));
        String publication = null;
        for (String f : Json.strings(in.get("fq"))) {
            if (f.startsWith("publication_id:")) publication = f.substring("publication_id:".length());
            if (f.startsWith("organization_id:") && !f.endsWith(":" + content.organization)) terms.clear();
        }
        List<Object> docs = new ArrayList<>();
        for (Content.Issue i : content.issues) {
            if (publication != null && !i.pub().id().equals(publication)) continue;
            for (Content.Art a : i.articles()) {
                String text = (a.title() + "\n" + a.text()).toLowerCase(Locale.ROOT);
                if (terms.stream().noneMatch(text::contains)) continue;
                Map<String, Object> page = i.pages().get(a.page() - 1);
                docs.add(obj("CONTENT", List.of(a.text()), "articleheadline", List.of(a.title()),
                        "publication_name", i.pub().title(), "publication_id", i.pub().id(), "issue_id", i.id(),
                        "issue_name", i.date().format(Content.LONG), "issue_date", i.date() + "T00:00:00Z",
                        "layoutdesk", page.get("layoutDesk"), "pageno", String.valueOf(a.page()),
                        "pagethumbnail", page.get("image"), "articlefilename", a.file()));
            }
        }
        return json(obj("docs", window(docs, num(in, "start", 0), num(in, "rows", 10))));
    }

    // ---- favourites (uf.* hosts) ----

    private Reply favourites(String method, String path, Map<String, Object> in, String auth) {
        if (auth == null || auth.isBlank()) return error(401, "x-client-auth header required");
        if (path.equals("/getarticles") && method.equals("POST")) {
            List<Object> out = new ArrayList<>();
            for (String id : Json.strings(in.get("ids"))) {
                Content.Issue i = content.issueOfArticle.get(id);
                if (i == null || !content.organization.equals(str(in, "pub"))) continue;
                Content.Art a = i.article(id);
                out.add(obj("articleId", id, "title", a.title(), "description", a.text(), "issueDate", i.date().toString(),
                        "pageNo", String.valueOf(a.page()), "publicationName", i.pub().title()));
            }
            return json(out);
        }
        if (!path.equals("/favourites")) return error(404, "not found");
        String user = str(in, "userId");
        String pub = str(in, "pub");
        String id = str(in, "articleId");
        if (user.isEmpty() || pub.isEmpty()) return error(400, "userId and pub are required");
        synchronized (favourites) {
            List<String> ids = favourites.computeIfAbsent(user + "\n" + pub, k -> new ArrayList<>());
            switch (method) {
                case "GET":
                    return json(obj("code", 0, "status", true, "data", window(ids, num(in, "offset", 0), num(in, "limit", ids.size())),
                            "count", ids.size()));
                case "POST":
                    if (id.isEmpty()) return error(400, "articleId is required");
                    if (!ids.contains(id)) ids.add(0, id);
                    return json(obj("code", 0, "status", true, "message", "added"));
                case "DELETE":
                    if (!ids.remove(id)) return error(404, "not a favourite: " + id);
                    return json(obj("code", 0, "status", true, "message", "removed"));
                default:
                    return error(405, "method not allowed");
            }
        }
    }

    // ---- Piano: a purchase service that never grants access ----

    private static Reply piano(String path) {
        long ts = Instant.now().getEpochSecond();
        // Unlike Piano, where access/list returns the accesses a user holds, this list is always
        // empty. Every other path gets code 403 inside an HTTP 200 reply.
        if (path.equals("/api/v3/access/list")) return json(obj("code", 0, "ts", ts, "count", 0, "total", 0, "data", List.of()));
        return json(obj("code", 403, "ts", ts, "message", "Access denied: nothing could be verified for this user"));
    }

    // ---- Amazon Cognito identity and Polly speech ----

    private static Reply cognito(String host, String target, Map<String, Object> in) {
        String op = target == null ? "" : target.substring(target.lastIndexOf('.') + 1);
        String pool = str(in, "IdentityPoolId");
        String identity = str(in, "IdentityId");
        Object answer;
        // Unlike Cognito, which checks that the identity pool exists, any non-empty IdentityPoolId
        // is accepted here. The id is derived only from that pool id, so every caller of one pool
        // gets the same IdentityId. Its region part is the second label of the host, so
        // cognito-identity.us-east-1.amazonaws.com gives "us-east-1:" followed by the name-based
        // UUID.
        if (op.equals("GetId") && !pool.isEmpty()) {
            answer = obj("IdentityId", host.split("\\.")[1] + ":" + UUID.nameUUIDFromBytes(pool.getBytes(UTF_8)));
        } else if (op.equals("GetCredentialsForIdentity") && !identity.isEmpty()) {
            // Unlike Cognito, which rejects an identity it never issued, any non-empty IdentityId
            // gets credentials here. The AccessKeyId is "ASIA" plus the hex hash of the id, the
            // SecretKey and SessionToken are random UUIDs, and Expiration is always one hour from
            // now.
            answer = obj("IdentityId", identity, "Credentials", obj("AccessKeyId", "ASIA" + Integer.toHexString(identity.hashCode()).toUpperCase(Locale.ROOT),
                    "SecretKey", UUID.randomUUID().toString(), "SessionToken", UUID.randomUUID().toString(),
                    "Expiration", Instant.now().getEpochSecond() + 3600));
        } else {
            return new Reply(400, "application/x-amz-json-1.1",
                    Json.write(obj("__type", "InvalidParameterException", "message", "unsupported request " + op)).getBytes(UTF_8));
        }
        return new Reply(200, "application/x-amz-json-1.1", Json.write(answer).getBytes(UTF_8));
    }

    private Reply polly(String path, Map<String, Object> in) throws IOException {
        if (path.equals("/v1/voices")) return json(obj("Voices", voices));
        boolean known = voices.stream().anyMatch(v -> v.get("Id").equals(str(in, "VoiceId")));
        if (!path.equals("/v1/speech")) return error(404, "not found");
        // Unlike Polly, which synthesizes the given Text in the chosen voice, every accepted
        // request here gets the same data/audio.mp3 bytes. Only OutputFormat mp3 is accepted,
        // where Polly also offers ogg_vorbis, pcm and json speech marks.
        if (known && !str(in, "Text").isEmpty() && str(in, "OutputFormat").equals("mp3")) return file("audio.mp3", "audio/mpeg");
        return error(400, "Text, a known VoiceId and OutputFormat mp3 are required");
    }

    // ---- web pages ----

    private Reply page(String path) {
        List<String> page = Json.strings(Json.map(content.data.get("web")).get(path));
        if (page.size() < 2) return error(404, "not found");
        StringBuilder body = new StringBuilder("<p>" + esc(page.get(1)) + "</p>");
        if (path.equals("/appwebview/subscription")) { // each plan hands "productId|termId" to the app's JSBridge
            for (Map<String, Object> p : Json.maps(content.data.get("products"))) {
                body.append("\n<p><button onclick=\"JSBridge.shareData('").append(p.get("productId")).append('|')
                        .append(p.get("termId")).append("')\">").append(esc(String.valueOf(p.get("name")))).append("</button></p>");
            }
        }
        return html(page.get(0), body.toString());
    }

    // ---- helpers ----

    private Reply file(String name, String type) throws IOException {
        return new Reply(200, type, Files.readAllBytes(dataDir.resolve(name)));
    }

    private static Reply json(Object o) {
        return new Reply(200, JSON, Json.write(o).getBytes(UTF_8));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, JSON, Json.write(obj("code", status, "status", false, "message", message)).getBytes(UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n<h1>" + esc(title) + "</h1>\n"
                + body + "\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static <T> List<T> window(List<T> list, int start, int count) {
        int from = Math.min(start, list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), (long) from + count)));
    }

    /** Query or form parameters; a repeated name gives a list. */
    private static Map<String, Object> params(String raw) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            Object old = m.get(k);
            if (old == null) {
                m.put(k, v);
            } else {
                List<String> values = Json.strings(old);
                values.add(v);
                m.put(k, values);
            }
        }
        return m;
    }

    private static String str(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> in, String key, int fallback) {
        String s = str(in, key);
        return s.isEmpty() ? fallback : Math.max(0, (int) Double.parseDouble(s));
    }
}
