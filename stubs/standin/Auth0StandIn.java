// Stand-in for Auth0's sign-in server (not available here), part of StandInServer: it answers what
// the Auth0.Android 1.29.0 SDK sends. POST /oauth/token (password, password-realm,
// authorization_code with PKCE, refresh_token; also the legacy /oauth/ro), GET /authorize
// (302 to redirect_uri with a code and the state, signing in the seeded social user of the
// connection or the login_hint), POST /dbconnections/change_password and GET
// /.well-known/jwks.json. Tokens are RS256 JWTs signed with a key made once per JVM and published
// in the JWKS under kid "standin-key": the SDK, OIDC conformant, verifies web-login ID tokens
// against the domain's JWKS and accepts no other algorithm. iss is "http://localhost:PORT/", the
// issuer the SDK derives from the domain "http://localhost:PORT".
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.copy;
import static standin.StandInServer.s;

final class Auth0StandIn {
    private static final String KID = "standin-key";
    private static final KeyPair KEYS = rsaKeys();
    private static final String DEFAULT_CLIENT = "standin-client";
    private static final int LIFETIME = 86400;

    private final StandInServer server;
    private final Map<String, JsonObject> codes = new HashMap<>(), refreshTokens = new HashMap<>();

    Auth0StandIn(StandInServer server) {
        this.server = server;
    }

    boolean handles(String path) {
        return path.equals("oauth/token") || path.equals("oauth/ro") || path.equals("authorize")
                || path.equals("dbconnections/change_password") || path.equals(".well-known/jwks.json");
    }

    StandInServer.Res handle(StandInServer.Req r) {
        // Issues the code or tokens and redirects at once with no login page; Auth0 shows the
        // connection's login page first.
        if (r.path.equals("authorize") && r.method.equals("GET")) return authorize(r);
        if (r.path.equals(".well-known/jwks.json") && r.method.equals("GET")) return jwks();
        if (r.path.equals("dbconnections/change_password") && r.method.equals("POST")) {
            if (server.find("doctors", "email", r.p("email")) == null) return error(400, "invalid_request", "There is no user with that email.");
            // No email is sent here, whereas Auth0 mails a reset link.
            return new StandInServer.Res(200, "text/plain; charset=utf-8", "We've just sent you an email to reset your password.");
        }
        if (!r.method.equals("POST")) return error(404, "not_found", "Not found");
        String grant = r.p("grant_type"), clientId = r.p("client_id") == null ? DEFAULT_CLIENT : r.p("client_id");
        String scope = r.p("scope") == null ? "openid profile email offline_access" : r.p("scope");
        // The realm and audience parameters are ignored. Auth0 uses the realm to choose the
        // connection to sign in against.
        if (grant == null || grant.equals("password") || grant.equals("http://auth0.com/oauth/grant-type/password-realm")) {
            String email = r.p("username") != null ? r.p("username") : r.p("email");
            JsonObject doctor = server.find("doctors", "email", email);
            if (doctor == null || !String.valueOf(r.p("password")).equals(s(doctor, "password"))) {
                return error(403, "invalid_grant", "Wrong email or password.");
            }
            return tokens(identity(doctor), clientId, null, scope, null);
        }
        if (grant.equals("authorization_code")) {
            JsonObject code = codes.remove(String.valueOf(r.p("code")));
            if (code == null) return error(403, "invalid_grant", "Invalid authorization code");
            String challenge = s(code, "challenge"), verifier = r.p("code_verifier");
            // The check is skipped when either the challenge or the verifier is missing, and
            // neither redirect_uri nor client_id is matched against the authorize request. Auth0
            // checks all of them.
            if (challenge != null && verifier != null && !challenge.equals(
                    "plain".equals(s(code, "method")) ? verifier : b64(sha256(verifier)))) {
                return error(403, "invalid_grant", "Failed to verify code verifier");
            }
            return tokens(code.getAsJsonObject("who"), s(code, "clientId"), s(code, "nonce"), s(code, "scope"), null);
        }
        if (grant.equals("refresh_token")) {
            JsonObject stored = refreshTokens.get(String.valueOf(r.p("refresh_token")));
            if (stored == null) return error(403, "invalid_grant", "Unknown or invalid refresh token.");
            return tokens(stored.getAsJsonObject("who"), r.p("client_id") == null ? s(stored, "clientId") : clientId,
                    null, s(stored, "scope"), r.p("refresh_token"));
        }
        return error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    private StandInServer.Res authorize(StandInServer.Req r) {
        String redirect = r.q("redirect_uri"), state = r.q("state"), connection = r.q("connection");
        // Any redirect_uri is accepted. Auth0 rejects URLs that are not among the application's
        // allowed callbacks.
        if (redirect == null) return error(400, "invalid_request", "Missing required parameter: redirect_uri");
        String email = r.q("login_hint"), name = null;
        if (email == null || email.isEmpty()) {
            JsonObject social = server.state().getAsJsonObject("socialUsers");
            JsonObject user = social.has(String.valueOf(connection)) ? social.getAsJsonObject(connection) : social.getAsJsonObject("default");
            email = s(user, "email");
            name = s(user, "name");
        }
        JsonObject doctor = server.find("doctors", "email", email), patient = server.find("patients", "email", email);
        JsonObject who;
        if (doctor != null) {
            who = identity(doctor);
        } else {
            who = new JsonObject();
            who.addProperty("sub", (connection == null ? "auth0" : connection) + "|" + email);
            who.addProperty("email", email);
            who.addProperty("name", name != null ? name : patient != null ? s(patient, "name") : email.replaceAll("@.*", ""));
        }
        JsonObject code = new JsonObject();
        code.add("who", who);
        code.addProperty("clientId", r.q("client_id") == null ? DEFAULT_CLIENT : r.q("client_id"));
        code.addProperty("nonce", r.q("nonce"));
        code.addProperty("scope", r.q("scope") == null ? "openid" : r.q("scope"));
        code.addProperty("challenge", r.q("code_challenge"));
        code.addProperty("method", r.q("code_challenge_method"));
        StringBuilder to = new StringBuilder(redirect);
        String responseType = r.q("response_type") == null ? "code" : r.q("response_type");
        if (responseType.contains("code")) {
            String c = UUID.randomUUID().toString().replace("-", "");
            codes.put(c, code);
            to.append(redirect.contains("?") ? '&' : '?').append("code=").append(c);
        } else { // implicit flow: the tokens go in the fragment
            JsonObject t = tokenJson(who, s(code, "clientId"), s(code, "nonce"), s(code, "scope"), null);
            to.append("#access_token=").append(s(t, "access_token")).append("&id_token=").append(s(t, "id_token"))
                    .append("&token_type=Bearer&expires_in=").append(LIFETIME);
        }
        if (state != null) to.append("&state=").append(java.net.URLEncoder.encode(state, StandardCharsets.UTF_8).replace("+", "%20"));
        StandInServer.Res res = new StandInServer.Res(302, null, null);
        res.location = to.toString();
        return res;
    }

    private static JsonObject identity(JsonObject doctor) {
        JsonObject who = new JsonObject();
        who.addProperty("sub", "auth0|" + s(doctor, "id"));
        who.addProperty("email", s(doctor, "email"));
        who.addProperty("name", s(doctor, "name"));
        return who;
    }

    private StandInServer.Res tokens(JsonObject who, String clientId, String nonce, String scope, String refresh) {
        return StandInServer.json(200, tokenJson(who, clientId, nonce, scope, refresh));
    }

    private JsonObject tokenJson(JsonObject who, String clientId, String nonce, String scope, String refresh) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "http://localhost:" + server.port() + "/");
        claims.addProperty("sub", s(who, "sub"));
        claims.addProperty("aud", clientId);
        claims.addProperty("azp", clientId);
        claims.addProperty("email", s(who, "email"));
        // Always true here; Auth0 reports the user's real verification status.
        claims.addProperty("email_verified", true);
        claims.addProperty("name", s(who, "name"));
        claims.addProperty("iat", now);
        claims.addProperty("auth_time", now);
        claims.addProperty("exp", now + LIFETIME);
        JsonObject access = copy(claims);
        access.addProperty("scope", scope);
        if (nonce != null) claims.addProperty("nonce", nonce);
        // A refresh token is issued whatever the scope. Auth0 issues one only when offline_access
        // was requested. Tokens stored here never expire and cannot be revoked.
        if (refresh == null) {
            refresh = UUID.randomUUID().toString().replace("-", "");
            JsonObject stored = new JsonObject();
            stored.add("who", who);
            stored.addProperty("clientId", clientId);
            stored.addProperty("scope", scope);
            refreshTokens.put(refresh, stored);
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", jwt(access));
        out.addProperty("id_token", jwt(claims));
        out.addProperty("refresh_token", refresh);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", LIFETIME);
        out.addProperty("scope", scope);
        return out;
    }

    /** The claims of a token this server issued (ID or access token), or null if absent, forged or expired. */
    JsonObject verify(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(KEYS.getPublic());
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!rsa.verify(Base64.getUrlDecoder().decode(parts[2]))) return null;
            JsonObject claims = StandInServer.GSON.fromJson(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return null;
        }
    }

    private static StandInServer.Res jwks() {
        RSAPublicKey key = (RSAPublicKey) KEYS.getPublic();
        JsonObject k = new JsonObject();
        k.addProperty("kty", "RSA");
        k.addProperty("use", "sig");
        k.addProperty("alg", "RS256");
        k.addProperty("kid", KID);
        k.addProperty("n", b64(unsigned(key.getModulus())));
        k.addProperty("e", b64(unsigned(key.getPublicExponent())));
        com.google.gson.JsonArray keys = new com.google.gson.JsonArray();
        keys.add(k);
        JsonObject o = new JsonObject();
        o.add("keys", keys);
        return StandInServer.json(200, o);
    }

    private static byte[] unsigned(BigInteger i) {
        byte[] b = i.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String jwt(JsonObject claims) {
        String head = b64(("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + KID + "\"}").getBytes(StandardCharsets.UTF_8));
        String body = b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(KEYS.getPrivate());
            rsa.update((head + "." + body).getBytes(StandardCharsets.US_ASCII));
            return head + "." + body + "." + b64(rsa.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static StandInServer.Res error(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return StandInServer.json(status, o);
    }
}
