// Stand-in for the Zennora API server and Auth0's sign-in server (not available here): a small
// JDK HttpServer on 127.0.0.1 with in-memory state seeded from stubs/standin/seed.json
// (system property `standin.seed`). It serves only the paths of com.zennora.endpoints.* plus the
// prescription signing page; the Auth0 part is in Auth0StandIn. Pushes it would send through FCM
// are kept in an outbox ({"to": device token or /topics/name, "data": {...}}), see takeOutbox().
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    static final Gson GSON = new Gson();
    /**
     * A fixed string rather than an API key issued for an OpenTok project. The OpenTok stub's
     * Session.Builder ignores the key it is given, so any value connects there. With the SDK, the
     * key has to match the project the session was created under.
     */
    static final String OPENTOK_KEY = "standin-key";
    static final int MAX_DURATION = 1200;

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject state;
    private final List<Map<String, Object>> outbox = new ArrayList<>();
    private final AtomicInteger seq = new AtomicInteger(1000);
    private final Random random = new Random();
    final Auth0StandIn auth0;

    private StandInServer(int port) throws IOException {
        String seed = System.getProperty("standin.seed", "stubs/standin/seed.json");
        state = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8), JsonObject.class);
        auth0 = new Auth0StandIn(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Returns and clears the pushes the server would have sent through FCM. */
    public synchronized List<Map<String, Object>> takeOutbox() {
        List<Map<String, Object>> taken = new ArrayList<>(outbox);
        outbox.clear();
        return taken;
    }

    /** The live state (the seed plus everything stored since). */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in listening on http://localhost:" + server.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        String method, path, bearer;
        String[] seg;
        final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        JsonObject json = new JsonObject();

        String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = form.get(k);
            return v == null ? Collections.emptyList() : v;
        }

        /** A body parameter, JSON or form. */
        String p(String k) {
            if (json.has(k) && json.get(k).isJsonPrimitive()) return json.get(k).getAsString();
            List<String> v = form.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Res(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            synchronized (this) {
                res = r.seg.length > 0 && auth0.handles(r.path) ? auth0.handle(r) : route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = err(500, "internalServerError", String.valueOf(e));
        }
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        if (res.body == null || res.status == 204) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) seg.add(decode(s));
        }
        r.seg = seg.toArray(new String[0]);
        r.path = String.join("/", seg);
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.bearer = auth.substring(7).trim();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("x-www-form-urlencoded")) {
            parseForm(body, r.form);
        } else if (body.trim().startsWith("{")) {
            r.json = GSON.fromJson(body, JsonObject.class);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static Res ok() {
        return json(200, new JsonObject());
    }

    static Res noContent() {
        return new Res(204, null, null);
    }

    /** The API's error body (models/LADServerError: name, type, status, message, extra). */
    static Res err(int status, String type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("name", Character.toUpperCase(type.charAt(0)) + type.substring(1));
        o.addProperty("type", type);
        o.addProperty("status", status);
        o.addProperty("message", message);
        return json(status, o);
    }

    static Res notFound(String what) {
        return err(404, "notFound", "No se encontró " + what);
    }

    static Res unauthorized() {
        return err(401, "unauthorized", "Falta un token válido o el usuario no existe");
    }

    // ---------------------------------------------------------------- state helpers

    JsonArray arr(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    JsonObject find(String array, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : arr(array)) {
            if (value.equalsIgnoreCase(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject copy(JsonObject o) { // JsonObject.deepCopy() is public only from Gson 2.8.2
        return GSON.fromJson(o, JsonObject.class);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    }

    String nextId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private void push(String to, Map<String, String> data) {
        if (to == null || to.isEmpty()) return; // no device registered: FCM would have nowhere to send it
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("to", to);
        p.put("data", data);
        outbox.add(p);
    }

    // ---------------------------------------------------------------- JSON the app reads

    JsonObject specialtyOut(String id) {
        JsonObject sp = find("specialties", "id", id);
        if (sp == null) return new JsonObject();
        JsonObject o = copy(sp);
        o.addProperty("realId", s(sp, "id"));
        return o;
    }

    JsonObject providerOut(String id) {
        JsonObject p = find("providers", "id", id);
        if (p == null) return null;
        JsonObject o = copy(p);
        JsonArray sps = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("specialties")) sps.add(specialtyOut(e.getAsString()));
        o.add("specialties", sps);
        return o;
    }

    JsonObject loginInfoOut(String id) {
        JsonObject p = find("providers", "id", id), o = new JsonObject();
        for (String k : new String[]{"id", "name", "image", "registrationSelectorImage", "validatorName", "loginValidatorImage",
                "loginValidatorTextHeader", "loginValidatorTextFooter", "webUrl", "header", "androidPackageName", "minAge", "useToken", "language"}) {
            if (p.has(k)) o.add(k, p.get(k));
        }
        return o;
    }

    JsonObject doctorOut(JsonObject d) {
        JsonObject o = copy(d);
        o.remove("password");
        o.remove("deviceToken");
        o.addProperty("hasDevice", s(d, "deviceToken") != null);
        JsonArray sps = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("specialties")) sps.add(specialtyOut(e.getAsString()));
        o.add("specialties", sps);
        o.add("mainSpecialty", specialtyOut(s(d, "mainSpecialty"))); // {} when none: Specialty.isValid() is false
        if (!o.has("workingHours")) o.add("workingHours", new JsonObject());
        return o;
    }

    JsonObject patientOut(JsonObject p) {
        JsonObject o = copy(p);
        o.remove("deviceToken");
        o.add("provider", providerOut(s(p, "provider")));
        return o;
    }

    JsonObject callOut(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "patient", "status", "date", "createdAt", "updatedAt", "token", "session",
                "openTokApiKey", "maxDuration", "duration", "doctorReputation", "doctorStars", "patientStars"}) {
            o.add(k, c.get(k));
        }
        o.add("doctor", doctorOut(find("doctors", "id", s(c, "doctor"))));
        return o;
    }

    static int ageFrom(long date) {
        // the app sends epoch seconds (PersonalInfoRegistrationFragment); milliseconds are accepted too
        Instant birth = Math.abs(date) < 100_000_000_000L ? Instant.ofEpochSecond(date) : Instant.ofEpochMilli(date);
        return Period.between(birth.atZone(ZoneOffset.UTC).toLocalDate(), LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    // ---------------------------------------------------------------- routes

    private Res route(Req r) {
        String[] seg = r.seg;
        String method = r.method, resource = seg.length > 0 ? seg[0] : "", sub = seg.length > 1 ? seg[1] : null;
        int n = seg.length;
        JsonObject claims = auth0.verify(r.bearer);
        String email = claims == null ? null : s(claims, "email");
        JsonObject doc = find("doctors", "email", email), pat = find("patients", "email", email);
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");

        switch (resource) {
            case "provider":
                if (get && n == 2 && sub.equals("prioritizedList")) {
                    JsonArray out = new JsonArray();
                    for (JsonElement id : arr("prioritizedList")) out.add(loginInfoOut(id.getAsString()));
                    return json(200, out);
                }
                if (get && n == 2) {
                    JsonObject p = providerOut(sub);
                    return p == null ? notFound("el prestador") : json(200, p);
                }
                break;
            case "affiliate":
                if (get && n == 2 && sub.equals("list")) {
                    JsonArray out = new JsonArray();
                    for (JsonElement p : arr("providers")) out.add(loginInfoOut(s(p.getAsJsonObject(), "id")));
                    return json(200, out);
                }
                if (get && n == 3 && sub.equals("validator")) return checkValidator(pat, seg[2]);
                if (get && n == 2) return affiliate(sub, r.q("validator"), r.q("provider"));
                if (put && n == 2) return affiliateChange(sub, r);
                break;
            case "appInfo":
                if (get && n == 2 && sub.equals("android")) return json(200, state.get("appInfo"));
                break;
            case "specialty":
                if (get && n == 1) {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : arr("specialties")) out.add(specialtyOut(s(e.getAsJsonObject(), "id")));
                    return json(200, out);
                }
                break;
            case "me":
                if (n != 1) break;
                if (get && doc != null) return json(200, doctorOut(doc));
                if (get && pat != null) return json(200, patientOut(pat));
                if (put && doc != null) return updateDoctor(doc, r.json);
                if (get || put) return unauthorized();
                break;
            case "logout":
                if (!post || n != 1) break;
                if (doc == null && pat == null) return unauthorized();
                (doc != null ? doc : pat).remove("deviceToken");
                return ok();
            case "doctor":
                if (claims == null) return unauthorized();
                if (get && n == 1) return searchDoctors(r);
                if (get && n == 2 && sub.equals("random")) return json(200, randomDoctors(r.q("specialty"), r.q("exclude"), false));
                if (put && n == 2 && sub.equals("donotdisturb")) {
                    if (doc == null) return unauthorized();
                    doc.addProperty("available", !b(r.json, "isActive"));
                    return noContent();
                }
                if (put && n == 2 && sub.equals("availableForPendingConsultations")) {
                    if (doc == null) return unauthorized();
                    if (!b(doc, "canAttendToPendingConsultations")) {
                        return err(409, "invalidParameter", "El médico no atiende consultas pendientes");
                    }
                    doc.addProperty("availableForPendingConsultations", b(r.json, "available"));
                    return noContent();
                }
                if (get && n == 2) {
                    JsonObject d = find("doctors", "id", sub);
                    return d == null ? notFound("el médico") : json(200, doctorOut(d));
                }
                break;
            case "user":
                if (!put || n != 2 || !sub.equals("device")) break;
                if (doc == null && pat == null) return unauthorized();
                String token = r.p("deviceToken");
                if (token == null || token.isEmpty()) return err(400, "missingRequestData", "Falta deviceToken");
                for (String list : new String[]{"doctors", "patients"}) { // a device belongs to one user
                    for (JsonElement e : arr(list)) {
                        if (token.equals(s(e.getAsJsonObject(), "deviceToken"))) e.getAsJsonObject().remove("deviceToken");
                    }
                }
                (doc != null ? doc : pat).addProperty("deviceToken", token);
                return noContent();
            case "patient":
                if (claims == null) return unauthorized();
                if (post && n == 1) return createPatient(claims, r.json);
                if (get && n == 2 && sub.equals("auth")) return pat == null ? notFound("el paciente") : json(200, patientOut(pat));
                if (get && n == 2 && sub.equals("provider")) return pat == null ? unauthorized() : json(200, loginInfoOut(s(pat, "provider")));
                break;
            case "familygroup":
                if (!get || n != 2) break;
                if (claims == null) return unauthorized();
                JsonObject fg = find("familyGroups", "id", sub);
                if (fg == null) return notFound("el grupo familiar");
                JsonArray members = new JsonArray();
                for (JsonElement id : fg.getAsJsonArray("members")) {
                    JsonObject p = find("patients", "id", id.getAsString());
                    if (p != null) members.add(patientOut(p));
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", sub);
                out.add("members", members);
                return json(200, out);
            case "loginAttempt":
                if (!post || n != 2 || !sub.equals("failed")) break;
                JsonObject attempt = copy(r.json);
                attempt.addProperty("date", System.currentTimeMillis());
                arr("loginAttempts").add(attempt);
                return noContent();
            case "medicine":
                if (!get || n != 1) break;
                if (claims == null) return unauthorized();
                JsonArray meds = new JsonArray();
                for (JsonElement e : arr("medicines")) {
                    if (norm(s(e.getAsJsonObject(), "name")).contains(norm(r.q("q")))) meds.add(e);
                }
                return json(200, meds);
            case "call":
                if (pat == null && doc == null) return unauthorized();
                if (post && n == 1) {
                    List<String> records = new ArrayList<>(r.all("records[]"));
                    records.addAll(r.all("records"));
                    return createCall(pat, find("doctors", "id", r.p("doctor")), r.p("patient"), records, r.p("motive"), null);
                }
                if (post && n == 4 && sub.equals("specialty") && seg[3].equals("random")) return createSpecialtyCall(pat, seg[2], r);
                if (put && n == 3) return callAction(sub, seg[2], doc, pat, r.json);
                break;
            case "qualityCheckSession":
                if (!get || n != 1) break;
                if (claims == null) return unauthorized();
                // Both values are made up here rather than created through OpenTok. They only work
                // with the OpenTok stub classes, whose Session ignores the token passed to
                // connect() and pairs sessions by id alone.
                String sid = nextId("standin-quality-");
                JsonObject q = new JsonObject();
                q.addProperty("session", sid);
                q.addProperty("token", "standin-token-" + sid);
                return json(200, q);
            case "diagnosis":
            case "medicalorder":
                if (!post || n != 1) break;
                if (doc == null) return unauthorized();
                if (find("calls", "id", s(r.json, "call")) == null) return notFound("la llamada");
                JsonObject stored = copy(r.json);
                stored.addProperty("doctor", s(doc, "id"));
                arr(resource.equals("diagnosis") ? "diagnoses" : "medicalOrders").add(stored);
                return noContent();
            case "prescription":
                if (!post || n != 1) break;
                if (doc == null) return unauthorized();
                if (find("calls", "id", s(r.json, "call")) == null) return notFound("la llamada");
                JsonObject rx = copy(r.json);
                rx.addProperty("id", nextId("rx"));
                rx.addProperty("doctor", s(doc, "id"));
                rx.addProperty("signed", false);
                arr("prescriptions").add(rx);
                JsonObject signing = new JsonObject();
                signing.addProperty("url", "http://localhost:" + port() + "/sign/" + s(rx, "id"));
                return json(200, signing);
            case "sign":
                if (!get || n != 2) break;
                JsonObject p = find("prescriptions", "id", sub);
                if (p == null) return notFound("la receta");
                String back = s(p, "callbackUrl") != null ? s(p, "callbackUrl") : "lad://success";
                return new Res(200, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\">"
                        + "<title>Firma de receta</title></head><body><h1>Receta " + sub + "</h1>"
                        + "<p>Revisá la receta y firmala para enviarla al paciente.</p>"
                        + "<a id=\"sign\" href=\"" + back + "\">Firmar receta</a></body></html>");
            default:
                break;
        }
        return err(404, "endpointNotSupported", "No existe " + method + " /" + r.path);
    }

    // ---------------------------------------------------------------- affiliates and patients

    private JsonObject affiliateOut(JsonObject af) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "hasLoggedIn", "email", "documentNumber", "validator", "birthDate"}) {
            if (af.has(k)) o.add(k, af.get(k));
        }
        o.add("provider", providerOut(s(af, "provider")));
        return o;
    }

    private JsonObject findAffiliate(String dni, String validator, String provider) {
        for (JsonElement e : arr("affiliates")) {
            JsonObject af = e.getAsJsonObject();
            if (s(af, "documentNumber").equals(dni) && s(af, "validator").equalsIgnoreCase(String.valueOf(validator))
                    && (provider == null || s(af, "provider").equals(provider))) {
                return af;
            }
        }
        return null;
    }

    private Res affiliate(String dni, String validator, String provider) {
        JsonObject af = findAffiliate(dni, validator, provider == null ? "" : provider);
        return af == null ? notFound("el afiliado") : json(200, affiliateOut(af));
    }

    private Res affiliateChange(String what, Req r) {
        if (!what.equals("sendVerificationEmail") && !what.equals("backToFirstStep") && !what.equals("changePassword")) {
            return err(404, "endpointNotSupported", "No existe PUT /" + r.path);
        }
        JsonObject af = findAffiliate(String.valueOf(s(r.json, "documentNumber")), s(r.json, "validator"), null);
        if (af == null) return notFound("el afiliado");
        if (what.equals("sendVerificationEmail") && s(r.json, "email") != null) af.addProperty("email", s(r.json, "email"));
        if (what.equals("backToFirstStep")) {
            af.addProperty("hasLoggedIn", false);
            af.remove("email");
        }
        return ok();
    }

    private Res checkValidator(JsonObject pat, String code) {
        if (pat == null) return unauthorized();
        for (JsonElement e : arr("affiliates")) {
            JsonObject af = e.getAsJsonObject();
            if (code.equalsIgnoreCase(s(af, "validator")) && s(af, "provider").equals(s(pat, "provider"))) {
                pat.addProperty("affiliateCode", s(af, "validator"));
                af.addProperty("hasLoggedIn", true);
                af.addProperty("email", s(pat, "email"));
                return json(200, patientOut(pat));
            }
        }
        return notFound("el código de afiliado");
    }

    private Res createPatient(JsonObject claims, JsonObject body) {
        String email = s(claims, "email");
        JsonObject af = findAffiliate(String.valueOf(s(body, "documentNumber")), s(body, "validator"), String.valueOf(s(body, "provider_id")));
        if (af == null) return notFound("el afiliado");
        if (af.has("error")) {
            JsonObject e = af.getAsJsonObject("error");
            JsonObject o = copy(e);
            o.addProperty("name", Character.toUpperCase(s(e, "type").charAt(0)) + s(e, "type").substring(1));
            return json(i(e, "status"), o);
        }
        if (find("patients", "email", email) != null) return err(409, "existingObject", "Ya existe un paciente con " + email);
        int age = 0;
        if (s(body, "date") != null) {
            age = ageFrom(body.get("date").getAsLong());
        } else if (s(af, "birthDate") != null) {
            age = Period.between(LocalDate.parse(s(af, "birthDate")), LocalDate.now(ZoneOffset.UTC)).getYears();
        }
        String name = s(body, "name");
        if (name == null || name.trim().isEmpty()) name = s(claims, "name");
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId("p"));
        p.addProperty("name", name);
        p.addProperty("email", email);
        p.addProperty("image", "");
        p.addProperty("gender", s(body, "gender") == null ? "F" : s(body, "gender"));
        p.addProperty("age", age);
        JsonObject plan = af.has("plan") ? af.getAsJsonObject("plan") : null;
        p.addProperty("callsLeft", plan == null ? 2 : i(plan, "callsPerMonth"));
        JsonObject fg = new JsonObject();
        fg.addProperty("id", nextId("fg"));
        fg.add("members", new JsonArray());
        fg.getAsJsonArray("members").add(s(p, "id"));
        arr("familyGroups").add(fg);
        p.addProperty("familyGroup", s(fg, "id"));
        p.addProperty("provider", s(af, "provider"));
        if (plan != null) p.add("plan", copy(plan));
        p.addProperty("defaulter", b(af, "defaulter"));
        p.addProperty("affiliateCode", s(af, "validator"));
        if (s(body, "phone") != null) p.addProperty("phone", s(body, "phone"));
        p.addProperty("documentNumber", s(af, "documentNumber"));
        arr("patients").add(p);
        af.addProperty("hasLoggedIn", true);
        af.addProperty("email", email);
        return json(200, patientOut(p));
    }

    // ---------------------------------------------------------------- doctors

    private Res updateDoctor(JsonObject doc, JsonObject body) {
        if (body.has("cv")) doc.add("cv", body.get("cv"));
        JsonElement sp = body.has("mainSpecialty") ? body.get("mainSpecialty") : body.get("specialty");
        if (sp != null && !sp.isJsonNull()) {
            String id = sp.isJsonObject() ? s(sp.getAsJsonObject(), "id") : sp.getAsString();
            if (find("specialties", "id", id) == null) return err(400, "invalidParameter", "Especialidad desconocida: " + id);
            doc.addProperty("mainSpecialty", id);
            if (!doc.getAsJsonArray("specialties").contains(new JsonPrimitive(id))) doc.getAsJsonArray("specialties").add(id);
        }
        if (body.has("workingHours") && body.get("workingHours").isJsonObject()) doc.add("workingHours", body.get("workingHours"));
        if (body.has("available")) doc.add("available", body.get("available"));
        return json(200, doctorOut(doc));
    }

    private static boolean hasSpecialty(JsonObject d, String id) {
        return id.equals(s(d, "mainSpecialty")) || d.getAsJsonArray("specialties").contains(new JsonPrimitive(id));
    }

    private Res searchDoctors(Req r) {
        String name = r.q("name"), specialty = r.q("specialty");
        int skip = r.q("skip") == null ? 0 : Integer.parseInt(r.q("skip"));
        int limit = r.q("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.q("limit"));
        JsonArray out = new JsonArray();
        int seen = 0;
        for (JsonElement e : arr("doctors")) {
            JsonObject d = e.getAsJsonObject();
            boolean byName = name == null || name.isEmpty() ? b(d, "available") : norm(s(d, "name")).contains(norm(name));
            if (!byName || (specialty != null && !specialty.isEmpty() && !hasSpecialty(d, specialty))) continue;
            if (seen++ >= skip && out.size() < limit) out.add(doctorOut(d));
        }
        return json(200, out);
    }

    /** Available doctors of a specialty that have a device, shuffled. */
    private JsonArray randomDoctors(String specialty, String exclude, boolean freeOnly) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if (b(d, "available") && s(d, "deviceToken") != null && (specialty == null || hasSpecialty(d, specialty))
                    && !s(d, "id").equals(exclude) && !(freeOnly && inCall(s(d, "id")))) {
                found.add(d);
            }
        }
        Collections.shuffle(found, random);
        JsonArray out = new JsonArray();
        for (JsonObject d : found) out.add(doctorOut(d));
        return out;
    }

    private boolean inCall(String doctorId) {
        for (JsonElement e : arr("calls")) {
            JsonObject c = e.getAsJsonObject();
            String st = s(c, "status");
            if (doctorId.equals(s(c, "doctor")) && (st.equals("calling") || st.equals("accepted") || st.equals("validated"))) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- calls

    private Res createSpecialtyCall(JsonObject caller, String specialty, Req r) {
        if (caller == null) return unauthorized();
        if (find("specialties", "id", specialty) == null) return notFound("la especialidad");
        JsonArray free = randomDoctors(specialty, null, true);
        if (free.size() == 0) return err(409, "userNotAvailable", "No hay médicos disponibles en la especialidad");
        List<String> records = new ArrayList<>(r.all("records"));
        records.addAll(r.all("records[]"));
        JsonObject doctor = find("doctors", "id", s(free.get(0).getAsJsonObject(), "id"));
        return createCall(caller, doctor, r.p("patient"), records, r.p("motive"), specialty);
    }

    private Res createCall(JsonObject caller, JsonObject doctor, String patientId, List<String> records, String motive, String specialty) {
        if (caller == null) return unauthorized();
        JsonObject patient = find("patients", "id", patientId);
        if (patient == null) return notFound("el paciente");
        if (!s(patient, "familyGroup").equals(s(caller, "familyGroup"))) return err(403, "unauthorized", "El paciente no es de tu grupo familiar");
        if (i(patient, "callsLeft") <= 0) return err(409, "cannotMakeCall", "No quedan consultas disponibles este mes");
        if (doctor == null) return notFound("el médico");
        if (!b(doctor, "available") || s(doctor, "deviceToken") == null) return err(409, "userNotAvailable", "El médico no está disponible");

        String id = nextId("c"), now = Instant.now().toString();
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("patient", patientId);
        c.addProperty("caller", s(caller, "id"));
        c.addProperty("doctor", s(doctor, "id"));
        if (specialty != null) c.addProperty("specialty", specialty);
        c.addProperty("status", "calling");
        c.addProperty("date", System.currentTimeMillis());
        c.addProperty("createdAt", now);
        c.addProperty("updatedAt", now);
        JsonArray recs = new JsonArray();
        for (String rec : records) recs.add(rec);
        c.add("records", recs);
        c.addProperty("motive", motive == null ? "" : motive);
        c.addProperty("session", "standin-session-" + id + "-" + Long.toHexString(random.nextLong())); // unique across restarts, as OpenTok's
        // Like the session id, these tokens are plain strings built from the call id, not tokens
        // signed by OpenTok with a project secret. The doctor gets the one ending in "-doctor"
        // through the push data, and the patient gets the other through callOut's "token".
        c.addProperty("token", "standin-token-" + id + "-patient");
        c.addProperty("doctorToken", "standin-token-" + id + "-doctor");
        c.addProperty("openTokApiKey", OPENTOK_KEY);
        c.addProperty("maxDuration", MAX_DURATION);
        for (String k : new String[]{"duration", "doctorReputation", "doctorStars", "patientStars"}) c.addProperty(k, 0);
        arr("calls").add(c);

        JsonObject provider = find("providers", "id", s(patient, "provider"));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "new_call");
        data.put("callId", id);
        data.put("patientName", s(patient, "name"));
        data.put("image", s(patient, "image") == null ? "" : s(patient, "image"));
        data.put("gender", s(patient, "gender"));
        data.put("age", String.valueOf(i(patient, "age")));
        data.put("records", recs.toString());
        data.put("motive", s(c, "motive"));
        data.put("token", s(c, "doctorToken"));
        data.put("session", s(c, "session"));
        data.put("supportsPrescription", String.valueOf(b(provider, "supportsPrescription")));
        data.put("supportsMedicalOrder", String.valueOf(b(provider, "supportsMedicalOrder")));
        data.put("supportsMedicalCareRecord", String.valueOf(b(provider, "supportsMedicalCareRecord")));
        data.put("openTokApiKey", OPENTOK_KEY);
        data.put("maxDuration", String.valueOf(MAX_DURATION));
        data.put("providerId", s(patient, "provider"));
        push(s(doctor, "deviceToken"), data);
        return json(200, callOut(c));
    }

    private Res callAction(String id, String action, JsonObject doc, JsonObject pat, JsonObject body) {
        JsonObject c = find("calls", "id", id);
        if (c == null) return notFound("la llamada");
        boolean isDoctor = doc != null && s(doc, "id").equals(s(c, "doctor"));
        boolean isPatient = pat != null && (s(pat, "id").equals(s(c, "caller")) || s(pat, "id").equals(s(c, "patient")));
        if (!isDoctor && !isPatient) return err(403, "unauthorized", "La llamada no es tuya");
        String status = s(c, "status");
        boolean calling = status.equals("calling"), talking = status.equals("accepted") || status.equals("validated");
        JsonObject doctor = find("doctors", "id", s(c, "doctor"));
        JsonObject caller = find("patients", "id", s(c, "caller"));
        String next;
        switch (action) {
            case "accept":
                if (!isDoctor || !calling) return err(409, "cannotAcceptCall", "La llamada está " + status);
                next = "accepted";
                break;
            case "reject":
                if (!isDoctor || !calling) return err(409, "cannotRejectCall", "La llamada está " + status);
                next = "rejected";
                c.addProperty("manual", b(body, "manual"));
                push(s(caller, "deviceToken"), pushData("reject_call", id));
                break;
            case "cancel":
                if (!isPatient || !calling) return err(409, "cannotCancelCall", "La llamada está " + status);
                next = "canceled";
                push(s(doctor, "deviceToken"), pushData("cancel_call", id));
                break;
            case "timeout":
                if (!isPatient || !calling) return err(409, "cannotTimeoutCall", "La llamada está " + status);
                next = "timeout";
                push(s(doctor, "deviceToken"), pushData("timeout_call", id));
                break;
            case "validate":
                if (!talking) return err(409, "invalidParameter", "La llamada está " + status);
                if (status.equals("accepted")) { // the consultation counts once it is validated
                    JsonObject p = find("patients", "id", s(c, "patient"));
                    p.addProperty("callsLeft", Math.max(0, i(p, "callsLeft") - 1));
                }
                next = "validated";
                break;
            case "end":
                if (!talking && !status.equals("ended")) return err(409, "cannotEndCall", "La llamada está " + status);
                c.add(isDoctor ? "doctorEnd" : "patientEnd", body);
                c.addProperty("duration", Math.max(i(c, "duration"), Math.max(i(body, "doctorDuration"), i(body, "patientDuration"))));
                next = "ended";
                break;
            case "rate":
                if (calling) return err(409, "cannotRateCall", "La llamada está " + status);
                if (isDoctor) {
                    c.addProperty("doctorStars", i(body, "doctorStars"));
                    c.add("doctorText", body.get("doctorText"));
                } else {
                    c.addProperty("patientStars", i(body, "patientStars"));
                    c.addProperty("doctorReputation", i(body, "doctorReputation"));
                    c.add("patientText", body.get("patientText"));
                    if (i(body, "doctorReputation") > 0) { // running average of the doctor's reputation
                        int count = i(doctor, "ratings");
                        float rep = doctor.has("reputation") ? doctor.get("reputation").getAsFloat() : 0;
                        doctor.addProperty("reputation", (rep * count + i(body, "doctorReputation")) / (count + 1));
                        doctor.addProperty("ratings", count + 1);
                    }
                }
                next = status;
                break;
            default:
                return err(404, "endpointNotSupported", "No existe PUT /call/" + id + "/" + action);
        }
        c.addProperty("status", next);
        c.addProperty("updatedAt", Instant.now().toString());
        return ok();
    }

    private static Map<String, String> pushData(String type, String callId) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("callId", callId);
        return data;
    }
}
