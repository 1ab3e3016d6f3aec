/*
 * Wraps the Auth0 SDK behind one shared instance. Doctors log in with e-mail and password against
 * a database connection, which also handles password resets. Patients go through the browser-based
 * web login with a named connection. Received credentials are stored by a CredentialsManager
 * backed by shared preferences.
 */
package com.zennora.session;

import android.app.Activity;
import android.content.Context;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.zennora.dev.R;

/**
 * Signs users in through Auth0: doctors with e-mail and password, patients with a social or
 * provider (PS) connection. The domain and client id come from the settings.
 */
public class Auth0Controller {

    /**
     * offline_access asks the server for a refresh token along with the access and ID tokens.
     */
    private static final String SCOPE = "openid profile email offline_access";
    private static final String DOCTORS_CONNECTION = "Username-Password-Authentication";
    private static final String PS_CONNECTION = "prevencion-salud";

    /**
     * Maps each social sign-in choice to the Auth0 connection name sent to the web login.
     */
    public enum Auth0Connection {
        GOOGLE("google-oauth2"), APPLE("apple"), OUTLOOK("windowslive");

        private final String connectionName;

        Auth0Connection(String connectionName) {
            this.connectionName = connectionName;
        }
    }

    private static Auth0Controller instance;
    private final Auth0 auth0;
    private final AuthenticationAPIClient client;
    private final CredentialsManager credentialsManager;

    /**
     * The first call builds the client with the application context; later calls return it and
     * ignore their argument.
     */
    public static Auth0Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Auth0Controller(context.getApplicationContext());
        }
        return instance;
    }

    private Auth0Controller(Context context) {
        auth0 = new Auth0(context.getString(R.string.com_auth0_client_id), context.getString(R.string.com_auth0_domain));
        // Selects the OIDC-conformant flows in the SDK.
        auth0.setOIDCConformant(true);
        client = new AuthenticationAPIClient(auth0);
        // Credentials are persisted in shared preferences through the SDK's storage.
        credentialsManager = new CredentialsManager(client, new SharedPreferencesStorage(context));
    }

    /**
     * A direct password login against the database connection, with no browser; the result arrives
     * through the callback.
     */
    public void doctorLogin(String email, String password, BaseCallback<Credentials, AuthenticationException> callback) {
        client.login(email, password, DOCTORS_CONNECTION).setScope(SCOPE).start(callback);
    }

    /**
     * Asks Auth0 to send a reset mail for an account of the doctors' connection.
     */
    public void resetPassword(String email, BaseCallback<Void, AuthenticationException> callback) {
        client.resetPassword(email, DOCTORS_CONNECTION).start(callback);
    }

    public void psLogin(Activity activity, AuthCallback callback) {
        webLogin(activity, PS_CONNECTION, callback);
    }

    public void socialLogin(Activity activity, Auth0Connection connection, AuthCallback callback) {
        webLogin(activity, connection.connectionName, callback);
    }

    /**
     * Opens the hosted login page for the named connection; the activity receives the redirect,
     * and the callback gets the credentials or the error.
     */
    private void webLogin(Activity activity, String connection, AuthCallback callback) {
        WebAuthProvider.login(auth0)
                .withConnection(connection)
                .withScope(SCOPE)
                .start(activity, callback);
    }

    /**
     * Must be called after a successful login, since none of the login methods here store
     * credentials themselves.
     */
    public void saveCredentials(Credentials credentials) {
        credentialsManager.saveCredentials(credentials);
    }
}
