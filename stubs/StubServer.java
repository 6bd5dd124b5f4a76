/*
 * STAND-IN, not part of the product: a small local replacement for two outside servers, run with
 * `java stubs/StubServer.java <jar-folder> <port-file>` (JDK only).
 * - The client service at walter.client.service: GET /client/version answers the highest version
 *   among the walter_v<version>.jar files of <jar-folder>; GET /client/download streams that jar
 *   with Content-Length and SHA256SUM headers, and answers 401 without a bearer token issued here.
 * - The sign-in server (stands in for the Keycloak server named in META-INF/keycloak.json): under
 *   /realms/<realm>/ the OpenID Connect discovery document, authorization (approves at once, no
 *   user store), token (code with PKCE to RS256-signed access and ID tokens), certs (JWKS) and the
 *   "delegated" page where the desktop login sends the browser afterwards.
 * It listens on a free localhost port and writes that port to <port-file>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

    private static final Pattern JAR = Pattern.compile("walter_v(\\d+(?:\\.\\d+)*)\\.jar");
    private static final Pattern REALM = Pattern.compile("/realms/([^/]+)(/.*)");
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    private final Path jarFolder;
    private final KeyPair keys;
    /** code -> [client id, PKCE challenge, nonce] */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    StubServer(Path jarFolder) throws Exception {
        this.jarFolder = jarFolder;
        var generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        var stub = new StubServer(Path.of(args[0]));
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                stub.send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        Files.writeString(Path.of(args[1]), String.valueOf(server.getAddress().getPort()));
        System.out.println("stub server on http://localhost:" + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws Exception {
        var path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path);
        if (path.equals("/client/version")) {
            send(exchange, 200, "text/plain", latestJar().map(StubServer::version).orElse(""));
        } else if (path.equals("/client/download")) {
            download(exchange);
        } else {
            Matcher realm = REALM.matcher(path);
            if (!realm.matches()) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            var issuer = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/realms/" + realm.group(1);
            switch (realm.group(2)) {
                case "/.well-known/openid-configuration" -> send(exchange, 200, "application/json", discovery(issuer));
                case "/protocol/openid-connect/auth" -> authorize(exchange);
                case "/protocol/openid-connect/token" -> token(exchange, issuer);
                case "/protocol/openid-connect/certs" -> send(exchange, 200, "application/json", jwks());
                case "/protocol/openid-connect/delegated" -> send(exchange, 200, "text/plain", "Signed in. This window can be closed.");
                default -> send(exchange, 404, "text/plain", "not found");
            }
        }
    }

    private void download(HttpExchange exchange) throws Exception {
        var auth = Optional.ofNullable(exchange.getRequestHeaders().getFirst("Authorization")).orElse("");
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        var jar = latestJar();
        if (jar.isEmpty()) {
            send(exchange, 404, "text/plain", "no client");
            return;
        }
        var digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(jar.get()));
        exchange.getResponseHeaders().add("SHA256SUM", HexFormat.of().formatHex(digest));
        exchange.getResponseHeaders().add("Content-Type", "application/java-archive");
        exchange.sendResponseHeaders(200, Files.size(jar.get()));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(jar.get(), out);
        }
    }

    /**
     * Issues a code at once for any client_id and redirect_uri, with no login page and no check of
     * the redirect target. Keycloak instead authenticates the user and rejects redirect URIs not
     * registered for the client.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        var query = form(exchange.getRequestURI().getRawQuery());
        var code = UUID.randomUUID().toString();
        codes.put(code, new String[] { query.get("client_id"), query.get("code_challenge"), query.get("nonce") });
        var redirect = query.get("redirect_uri") + (query.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().add("Location", redirect);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange, String issuer) throws Exception {
        var params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        var grant = params.get("code") == null ? null : codes.remove(params.get("code"));
        // Checks only the grant type, that the code exists, and PKCE; client_id and redirect_uri
        // in the request are ignored, whereas Keycloak rejects a code presented by another client.
        if (!"authorization_code".equals(params.get("grant_type")) || grant == null
                || (grant[1] != null && !grant[1].equals(B64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(Optional.ofNullable(params.get("code_verifier")).orElse("").getBytes(StandardCharsets.US_ASCII)))))) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        var client = grant[0];
        // Every sign-in yields the same fixed subject and user name, stub-user, unlike Keycloak,
        // which puts the signed-in user's id and name here.
        var common = String.format("\"iss\":\"%s\",\"sub\":\"stub-user\",\"azp\":\"%s\",\"iat\":%d,\"exp\":%d,"
                + "\"preferred_username\":\"stub-user\"", issuer, client, now, now + 300);
        var access = jwt(String.format("{%s,\"jti\":\"%s\",\"typ\":\"Bearer\",\"scope\":\"openid\"}", common, UUID.randomUUID()));
        var id = jwt(String.format("{%s,\"jti\":\"%s\",\"typ\":\"ID\",\"aud\":\"%s\"%s}", common, UUID.randomUUID(), client,
                grant[2] == null ? "" : ",\"nonce\":\"" + grant[2] + "\""));
        tokens.add(access);
        send(exchange, 200, "application/json", String.format("{\"access_token\":\"%s\",\"id_token\":\"%s\","
                + "\"token_type\":\"Bearer\",\"expires_in\":300,\"scope\":\"openid\"}", access, id));
    }

    private String discovery(String issuer) {
        var oidc = issuer + "/protocol/openid-connect";
        // Lists a logout endpoint, but handle has no case for /logout and answers 404 there,
        // unlike Keycloak, which serves its end_session_endpoint.
        return String.format("{\"issuer\":\"%1$s\",\"authorization_endpoint\":\"%2$s/auth\",\"token_endpoint\":\"%2$s/token\","
                + "\"end_session_endpoint\":\"%2$s/logout\",\"jwks_uri\":\"%2$s/certs\",\"response_types_supported\":[\"code\"],"
                + "\"id_token_signing_alg_values_supported\":[\"RS256\"],\"code_challenge_methods_supported\":[\"S256\"]}", issuer, oidc);
    }

    private String jwks() {
        var key = (RSAPublicKey) keys.getPublic();
        return String.format("{\"keys\":[{\"kid\":\"stub\",\"kty\":\"RSA\",\"alg\":\"RS256\",\"use\":\"sig\",\"n\":\"%s\",\"e\":\"%s\"}]}",
                unsigned(key.getModulus()), unsigned(key.getPublicExponent()));
    }

    private String jwt(String payload) throws Exception {
        var content = B64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8))
                + "." + B64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        var signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes(StandardCharsets.US_ASCII));
        return content + "." + B64.encodeToString(signature.sign());
    }

    private Optional<Path> latestJar() throws IOException {
        try (Stream<Path> files = Files.list(jarFolder)) {
            return files.filter(f -> JAR.matcher(f.getFileName().toString()).matches())
                    .max(Comparator.comparing(StubServer::version, StubServer::compareVersions));
        }
    }

    private static String version(Path jar) {
        var matcher = JAR.matcher(jar.getFileName().toString());
        return matcher.matches() ? matcher.group(1) : "";
    }

    private static int compareVersions(String a, String b) {
        long[] x = Arrays.stream(a.split("\\.")).mapToLong(Long::parseLong).toArray();
        long[] y = Arrays.stream(b.split("\\.")).mapToLong(Long::parseLong).toArray();
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int result = Long.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String unsigned(BigInteger value) {
        var bytes = value.toByteArray();
        return B64.encodeToString(bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
    }

    private static Map<String, String> form(String raw) {
        var result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                var parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
