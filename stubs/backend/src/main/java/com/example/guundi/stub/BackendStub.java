/*
 * Stands in for the app's backend (the API that GuundiApi describes, under /api/v1/) on this
 * machine. A JDK HttpServer keeps users, tokens, enterprises, scam reports and published offers
 * in memory; news, trust offers, malware signatures and the latest release come from the files
 * under src/main/resources/data/. analyze and chat stand in for the AI service with the rules of
 * riskSignals (see README.md). Start: BackendStub.start(port) in-process, or main(port).
 */
package com.example.guundi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    private static final String API = "/api/v1";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Duration ACCESS_TOKEN_TTL = Duration.ofHours(1);
    /** A user may send this many scam reports per hour; the next one answers 429. */
    private static final int REPORTS_PER_HOUR = 5;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern SHA256 = Pattern.compile("^[0-9a-f]{64}$");
    private static final Pattern URL_IN_TEXT = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern OFFER_PATH = Pattern.compile("^/trust/offers/(\\d+)$");
    private static final Pattern VALIDATE_PATH = Pattern.compile("^/admin/enterprises/([^/]+)/validate$");
    private static final Set<String> SHORTENERS = Set.of(
            "bit.ly", "tinyurl.com", "t.co", "goo.gl", "is.gd", "ow.ly", "cutt.ly", "shorturl.at",
            "rebrand.ly", "tiny.cc");
    private static final Set<String> THROWAWAY_TLDS = Set.of("tk", "ml", "ga", "cf", "gq", "xyz", "top");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Instant startedAt = Instant.now();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final List<JsonObject> signatures = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, List<Instant>> reportTimes = new HashMap<>();
    private JsonObject release;
    private byte[] releaseFile;
    private long nextId = 1;

    private static final class User {
        long id;
        String type;
        String email;
        String salt;
        String passwordHash;
        String firstName;
        String lastName;
        String organization;
        String phone;
        boolean validated;
        String createdAt;
    }

    private record Session(String email, Instant expiresAt) { }

    private record Reply(int status, String contentType, byte[] body) { }

    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private BackendStub(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port, read it back with port(). */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub on http://127.0.0.1:" + stub.port() + "/ (API under " + API + "/)");
    }

    /** Marks a registered enterprise validated, as POST /api/v1/admin/enterprises/{email}/validate does. */
    public synchronized boolean validateEnterprise(String email) {
        User user = users.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null || !"ENTERPRISE".equals(user.type)) return false;
        user.validated = true;
        return true;
    }

    /** Makes every access token issued so far expired, so the next call needs a refresh. */
    public synchronized void expireAccessTokens() {
        accessTokens.replaceAll((token, session) -> new Session(session.email(), Instant.EPOCH));
    }

    /** Replaces the latest release by the given file; size and SHA-256 are computed from it. */
    public synchronized void setRelease(int versionCode, String versionName, boolean mandatory, Path file) throws IOException {
        release.addProperty("version_code", versionCode);
        release.addProperty("version_name", versionName);
        release.addProperty("mandatory", mandatory);
        releaseFile = Files.readAllBytes(file);
    }

    // ---------------------------------------------------------------- data files

    private void loadData() throws IOException {
        for (JsonElement element : readJson("news.json").getAsJsonArray()) {
            news.add(withDate(element.getAsJsonObject(), "published_at"));
        }
        for (JsonElement element : readJson("trust_offers.json").getAsJsonArray()) {
            offers.add(withDate(element.getAsJsonObject(), "created_at"));
        }
        for (JsonElement element : readJson("malware_signatures.json").getAsJsonArray()) {
            signatures.add(element.getAsJsonObject());
        }
        release = readJson("release.json").getAsJsonObject();
        releaseFile = readResource(release.remove("file").getAsString());
        for (JsonObject offer : offers) nextId = Math.max(nextId, offer.get("id").getAsLong() + 1);
    }

    /** Dates in the data files are ages in hours ("age_hours"), turned into dates from the start. */
    private JsonObject withDate(JsonObject item, String dateField) {
        long hours = item.remove("age_hours").getAsLong();
        item.addProperty(dateField, format(startedAt.minus(Duration.ofHours(hours))));
        return item;
    }

    private static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(readResource(name), StandardCharsets.UTF_8));
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream input = BackendStub.class.getResourceAsStream("/data/" + name)) {
            if (input == null) throw new IOException("missing data file " + name);
            return input.readAllBytes();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (ApiError error) {
            reply = json(error.status, detail(error.getMessage()));
        } catch (RuntimeException error) {
            reply = json(500, detail("Erreur interne du serveur : " + error));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        if (reply.status() == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(reply.body());
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(API + "/")) throw new ApiError(404, "Ressource introuvable.");
        String call = exchange.getRequestMethod() + " " + path.substring(API.length());
        switch (call) {
            case "POST /auth/login": return json(200, login(body(exchange)));
            case "POST /auth/register": return json(201, registerPublic(body(exchange)));
            case "POST /auth/google":
                throw new ApiError(501, "La connexion Google n'est pas disponible sur ce serveur.");
            case "POST /auth/refresh": return json(200, refresh(body(exchange)));
            case "POST /enterprises/register": return json(201, registerEnterprise(body(exchange)));
            case "GET /enterprises/me/status": return json(200, enterpriseStatus(session(exchange)));
            case "POST /analyze": session(exchange); return json(200, analyze(body(exchange)));
            case "POST /chat": session(exchange); return json(200, chat(body(exchange)));
            case "POST /malware/hashes/check": session(exchange); return json(200, checkHashes(body(exchange)));
            case "GET /malware/signatures": session(exchange); return json(200, list(signatures));
            case "GET /news": return json(200, newestFirst(news, "published_at"));
            case "GET /scam-reports": return json(200, newestFirst(reports, "created_at"));
            case "POST /scam-reports": return json(201, submitReport(session(exchange), body(exchange)));
            case "GET /trust/offers": return json(200, newestFirst(offers, "created_at"));
            case "POST /trust/offers": return json(201, createOffer(session(exchange), body(exchange)));
            case "GET /mobile/releases/latest": return json(200, latestRelease());
            case "GET /mobile/releases/latest/download":
                return new Reply(200, "application/vnd.android.package-archive", releaseFile);
            default: break;
        }
        Matcher offer = OFFER_PATH.matcher(path.substring(API.length()));
        if (call.startsWith("GET ") && offer.matches()) {
            long id = Long.parseLong(offer.group(1));
            return json(200, offers.stream().filter(o -> o.get("id").getAsLong() == id).findFirst()
                    .orElseThrow(() -> new ApiError(404, "Cette offre n'existe pas.")));
        }
        Matcher validate = VALIDATE_PATH.matcher(path.substring(API.length()));
        if (call.startsWith("POST ") && validate.matches()) {
            String email = URLDecoder.decode(validate.group(1), StandardCharsets.UTF_8);
            if (!validateEnterprise(email)) throw new ApiError(404, "Aucune entreprise avec cet e-mail.");
            return json(200, enterpriseStatus(users.get(email.trim().toLowerCase(Locale.ROOT))));
        }
        throw new ApiError(404, "Ressource introuvable.");
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notAnObject) {
            throw new ApiError(422, "Le corps de la requête doit être un objet JSON.");
        }
    }

    /** The signed-in user of a Bearer access token that exists and has not expired, else 401. */
    private User session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        Session session = accessTokens.get(token);
        if (session == null || !session.expiresAt().isAfter(Instant.now())) {
            throw new ApiError(401, "Session absente ou expirée.");
        }
        return users.get(session.email());
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject detail(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("detail", message);
        return object;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(JsonObject request) {
        String email = text(request, "email").toLowerCase(Locale.ROOT);
        String password = raw(request, "password");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(422, "E-mail et mot de passe requis.");
        User user = users.get(email);
        if (user == null || !user.passwordHash.equals(hash(user.salt, password))) {
            throw new ApiError(401, "E-mail ou mot de passe incorrect.");
        }
        return tokens(user);
    }

    private JsonObject registerPublic(JsonObject request) {
        User user = newUser("PUBLIC", text(request, "email"), raw(request, "password"));
        user.firstName = require(request, "first_name", 2);
        user.lastName = require(request, "last_name", 2);
        user.validated = true;
        users.put(user.email, user);
        return tokens(user);
    }

    private JsonObject registerEnterprise(JsonObject request) {
        User user = newUser("ENTERPRISE", text(request, "organization_email"), raw(request, "password"));
        user.organization = require(request, "organization_name", 2);
        user.phone = require(request, "organization_phone", 8);
        users.put(user.email, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("status", "PENDING");
        answer.addProperty("created_at", user.createdAt);
        return answer;
    }

    /** Checks the email (format, not yet used: 409) and the password (8 characters at least). */
    private User newUser(String type, String email, String password) {
        String normalized = email.toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(normalized).matches()) throw new ApiError(422, "Adresse e-mail invalide.");
        if (password.length() < 8) throw new ApiError(422, "Le mot de passe doit compter au moins 8 caractères.");
        if (users.containsKey(normalized)) throw new ApiError(409, "Un compte existe déjà avec cet e-mail.");
        User user = new User();
        user.id = nextId++;
        user.type = type;
        user.email = normalized;
        user.salt = randomToken(16);
        user.passwordHash = hash(user.salt, password);
        user.createdAt = format(Instant.now());
        return user;
    }

    private JsonObject tokens(User user) {
        String refreshToken = randomToken(32);
        refreshTokens.put(refreshToken, user.email);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_type", user.type);
        answer.addProperty("is_validated", user.validated);
        answer.addProperty("access_token", issueAccessToken(user));
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("organization", user.organization);
        answer.addProperty("first_name", user.firstName);
        answer.addProperty("last_name", user.lastName);
        return answer;
    }

    private JsonObject refresh(JsonObject request) {
        String email = refreshTokens.get(text(request, "refresh_token"));
        if (email == null) throw new ApiError(401, "Jeton de rafraîchissement invalide.");
        User user = users.get(email);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", issueAccessToken(user));
        answer.addProperty("token_type", "bearer");
        answer.addProperty("user_type", user.type);
        return answer;
    }

    private String issueAccessToken(User user) {
        String token = randomToken(32);
        accessTokens.put(token, new Session(user.email, Instant.now().plus(ACCESS_TOKEN_TTL)));
        return token;
    }

    private static JsonObject enterpriseStatus(User user) {
        if (!"ENTERPRISE".equals(user.type)) throw new ApiError(403, "Ce compte n'est pas un compte entreprise.");
        JsonObject answer = new JsonObject();
        answer.addProperty("is_validated", user.validated);
        answer.addProperty("organization", user.organization);
        return answer;
    }

    // ---------------------------------------------------------------- reports and offers

    private JsonObject submitReport(User user, JsonObject request) {
        String scamType = require(request, "scam_type", 2);
        String channel = require(request, "channel", 2);
        String title = require(request, "title", 5);
        String story = require(request, "story", 20);
        Instant now = Instant.now();
        List<Instant> times = reportTimes.computeIfAbsent(user.email, key -> new ArrayList<>());
        times.removeIf(time -> time.isBefore(now.minus(Duration.ofHours(1))));
        if (times.size() >= REPORTS_PER_HOUR) throw new ApiError(429, "Trop de signalements en une heure.");
        times.add(now);
        boolean anonymous = !request.has("is_anonymous") || request.get("is_anonymous").isJsonNull()
                || request.get("is_anonymous").getAsBoolean();
        JsonObject report = new JsonObject();
        report.addProperty("id", nextId++);
        report.addProperty("scam_type", scamType);
        report.addProperty("channel", channel);
        report.addProperty("title", title);
        report.addProperty("story", story);
        report.add("message_excerpt", nullable(request, "message_excerpt"));
        report.add("amount_lost", nullable(request, "amount_lost"));
        report.add("city", nullable(request, "city"));
        report.addProperty("author", anonymous ? "Anonyme" : authorName(user));
        report.addProperty("created_at", format(now));
        reports.add(report);
        JsonObject ack = new JsonObject();
        ack.addProperty("id", report.get("id").getAsLong());
        ack.addProperty("status", "PUBLISHED");
        ack.addProperty("message", "Merci ! Votre signalement a été publié et protège d'autres personnes.");
        return ack;
    }

    private static String authorName(User user) {
        if (user.organization != null) return user.organization;
        return user.firstName + " " + user.lastName.charAt(0) + ".";
    }

    private JsonObject createOffer(User user, JsonObject request) {
        if (!"ENTERPRISE".equals(user.type) || !user.validated) {
            throw new ApiError(403, "Seule une entreprise validée peut publier une offre.");
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("id", nextId++);
        offer.addProperty("organization", user.organization);
        offer.addProperty("title", require(request, "title", 5));
        offer.addProperty("description", require(request, "description", 20));
        offer.addProperty("category", require(request, "category", 2));
        offer.addProperty("level", require(request, "level", 2));
        for (String field : List.of("deadline", "contact_email", "contact_phone", "official_url")) {
            offer.add(field, nullable(request, field));
        }
        offer.addProperty("created_at", format(Instant.now()));
        offer.addProperty("offer_kind", require(request, "offer_kind", 2).toUpperCase(Locale.ROOT));
        offer.add("contract_type", nullable(request, "contract_type"));
        offers.add(offer);
        return offer;
    }

    private static JsonArray newestFirst(List<JsonObject> items, String dateField) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> OffsetDateTime.parse(b.get(dateField).getAsString())
                .compareTo(OffsetDateTime.parse(a.get(dateField).getAsString())));
        return list(sorted);
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    // ---------------------------------------------------------------- signatures and release

    /** Answers the sent SHA-256 hashes found among the 64-hex-digit hashes of the signature file. */
    private JsonObject checkHashes(JsonObject request) {
        if (!request.has("hashes") || !request.get("hashes").isJsonArray()) {
            throw new ApiError(422, "Liste de hashes requise.");
        }
        JsonArray matches = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("hashes")) {
            String sent = element.getAsString().trim().toLowerCase(Locale.ROOT);
            for (JsonObject signature : signatures) {
                String known = signature.get("hash").getAsString().toLowerCase(Locale.ROOT);
                if (SHA256.matcher(known).matches() && known.equals(sent)) {
                    JsonObject match = new JsonObject();
                    match.addProperty("sha256", known);
                    match.addProperty("source", signature.get("name").getAsString());
                    match.addProperty("severity", signature.get("severity").getAsInt());
                    matches.add(match);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("matches", matches);
        return answer;
    }

    private JsonObject latestRelease() {
        JsonObject answer = release.deepCopy();
        answer.addProperty("sha256", HexFormat.of().formatHex(sha256(releaseFile)));
        answer.addProperty("size_bytes", releaseFile.length);
        answer.addProperty("download_path", API + "/mobile/releases/latest/download");
        return answer;
    }

    // ---------------------------------------------------------------- analysis rules

    /** Link analysis: 422 unless contenu is an http(s) URL with a host. */
    private JsonObject analyze(JsonObject request) {
        String content = text(request, "contenu");
        URI uri = parseUrl(content);
        if (uri == null) throw new ApiError(422, "Adresse Web invalide.");
        List<String> signals = new ArrayList<>(urlSignals(uri, content));
        signals.addAll(textSignals(content + " " + text(request, "contexte_ai")));
        int score = score(signals);
        List<String> reasons = reasons(signals);
        JsonObject answer = new JsonObject();
        answer.addProperty("score", score);
        answer.addProperty("verdict", verdict(score));
        answer.addProperty("explanation", reasons.isEmpty()
                ? "Aucun signal de risque n'a été relevé pour ce lien."
                : "Signaux relevés : " + String.join(" ; ", reasons) + ".");
        answer.add("pipeline", GSON.toJsonTree(List.of("regles-url", "regles-texte")));
        answer.add("signals", GSON.toJsonTree(signals));
        answer.addProperty("ai_used", false);
        return answer;
    }

    /** Assistant: the same rules on the message and on every link it contains. */
    private JsonObject chat(JsonObject request) {
        String message = text(request, "message");
        if (message.isEmpty()) throw new ApiError(422, "Message vide.");
        List<String> signals = new ArrayList<>();
        List<String> judged = new ArrayList<>();
        Matcher links = URL_IN_TEXT.matcher(message);
        while (links.find()) {
            URI uri = parseUrl(links.group());
            if (uri != null) {
                signals.addAll(urlSignals(uri, links.group()));
                judged.add(links.group());
            }
        }
        signals.addAll(textSignals(message));
        int score = score(signals);
        List<String> reasons = reasons(signals);
        String lower = message.toLowerCase(Locale.ROOT);
        String explication;
        if (reasons.isEmpty()) {
            explication = lower.matches("^(bonjour|bonsoir|salut|hello).*")
                    ? "Bonjour ! Envoyez-moi le message ou le lien qui vous inquiète et je vous dirai s'il est risqué."
                    : "Je ne vois pas de signe évident d'arnaque dans ce message. Ne donnez tout de même jamais votre code secret.";
        } else {
            explication = (score >= 50 ? "Ce message présente des signes d'arnaque : " : "Ce message contient des éléments douteux : ")
                    + String.join(" ; ", reasons) + ". Ne cliquez sur aucun lien"
                    + (judged.isEmpty() ? "" : " (" + String.join(", ", judged) + ")") + " et ne communiquez aucun code.";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("verdict", verdict(score));
        answer.addProperty("explication", explication);
        answer.addProperty("confidence", reasons.isEmpty() ? 0.6 : Math.min(0.95, 0.55 + 0.1 * reasons.size()));
        return answer;
    }

    private static URI parseUrl(String text) {
        try {
            URI uri = new URI(text.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            return (scheme.equals("http") || scheme.equals("https")) && uri.getHost() != null ? uri : null;
        } catch (Exception invalid) {
            return null;
        }
    }

    /** Signals are "+N reason" or "-N reason", the form the app's AlertExplanation parses. */
    private List<String> urlSignals(URI uri, String raw) {
        List<String> signals = new ArrayList<>();
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        String lowerRaw = raw.trim().toLowerCase(Locale.ROOT);
        if (uri.getScheme().equalsIgnoreCase("http")) signals.add("+20 Connexion HTTP non chiffrée");
        else signals.add("-10 Connexion HTTPS chiffrée");
        if (SHORTENERS.contains(host)) signals.add("+30 Service de raccourcissement d'URL (" + host + ")");
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.startsWith("[")) {
            signals.add("+35 Adresse IP utilisée à la place d'un nom de domaine");
        }
        if (uri.getRawAuthority() != null && uri.getRawAuthority().contains("@")) signals.add("+25 Caractère @ dans l'adresse");
        if (host.contains("xn--")) signals.add("+25 Nom de domaine en punycode");
        String tld = host.substring(host.lastIndexOf('.') + 1);
        if (THROWAWAY_TLDS.contains(tld)) signals.add("+20 Extension de domaine jetable (." + tld + ")");
        if (host.split("\\.").length > 4) signals.add("+10 Nombreux sous-domaines");
        if (raw.length() > 120) signals.add("+10 URL anormalement longue");
        if (uri.getPath() != null && uri.getPath().toLowerCase(Locale.ROOT).endsWith(".apk")) {
            signals.add("+30 Fichier APK potentiellement exécutable");
        }
        for (JsonObject signature : signatures) {
            String known = signature.get("hash").getAsString().toLowerCase(Locale.ROOT);
            if (known.startsWith("http") && (lowerRaw.equals(known) || lowerRaw.equals(known + "/"))) {
                signals.add("+60 Indicateur malveillant connu (" + signature.get("name").getAsString() + ")");
            }
        }
        return signals;
    }

    private static List<String> textSignals(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> signals = new ArrayList<>();
        if (lower.contains("code")) signals.add("+20 Demande de code de sécurité ou de code secret");
        if (containsAny(lower, "urgent", "urgence", "immédiatement", "dernier délai", "bloqué", "suspendu")) {
            signals.add("+15 Pression ou urgence dans le message");
        }
        if (containsAny(lower, "gagné", "gagnant", "loterie", "cadeau", "félicitations")) {
            signals.add("+25 Promesse de gain ou de loterie");
        }
        if (containsAny(lower, "mot de passe", "carte bancaire", "code pin")) {
            signals.add("+20 Données bancaires ou d'authentification demandées");
        }
        if (containsAny(lower, "frais de dossier", "acompte")) {
            signals.add("+20 Frais ou acompte demandés avant tout service");
        }
        return signals;
    }

    private static boolean containsAny(String text, String... words) {
        for (String word : words) if (text.contains(word)) return true;
        return false;
    }

    /** Sum of the points, kept within 0..100. */
    private static int score(List<String> signals) {
        int total = 0;
        for (String signal : signals) total += Integer.parseInt(signal.substring(0, signal.indexOf(' ')));
        return Math.max(0, Math.min(100, total));
    }

    private static List<String> reasons(List<String> signals) {
        List<String> reasons = new ArrayList<>();
        for (String signal : signals) if (signal.startsWith("+")) reasons.add(signal.substring(signal.indexOf(' ') + 1));
        return reasons;
    }

    private static String verdict(int score) {
        if (score >= 75) return "CRITIQUE";
        if (score >= 50) return "DANGEREUX";
        if (score >= 25) return "SUSPECT";
        return "FAIBLE";
    }

    // ---------------------------------------------------------------- small helpers

    private static String raw(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String text(JsonObject object, String field) {
        return raw(object, field).trim();
    }

    /** The trimmed field, or 422 when it is shorter than minLength. */
    private static String require(JsonObject object, String field, int minLength) {
        String value = text(object, field);
        if (value.length() < minLength) {
            throw new ApiError(422, "Le champ " + field + " est incomplet ou trop court (" + minLength + " caractères au moins).");
        }
        return value;
    }

    private static JsonElement nullable(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null ? com.google.gson.JsonNull.INSTANCE : value;
    }

    private static String format(Instant instant) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(instant.truncatedTo(ChronoUnit.SECONDS).atOffset(ZoneOffset.UTC));
    }

    private static String randomToken(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static String hash(String salt, String password) {
        return HexFormat.of().formatHex(sha256((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }
}
