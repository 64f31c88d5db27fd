/*
 * Keeps the CLI's authenticated SDK session and decides how to get it. If the shared Properties
 * hold an encrypted client ID and secret, it derives a key from the stored uuid and salt, decrypts
 * both values and logs in through an injected factory. Otherwise, or after a failure, it runs a
 * four-step console wizard that edits the same Properties in place and snapshots them first, so
 * cancelling undoes the server and TLS changes. Each derived key is passed to Zeroization in a
 * finally block, and each secret reaches the SDK wrapped in SecretChars.
 */
package co.alvovio.ankasecure.core.cli.interactive.util;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.core.cli.util.SdkErrorHandler;
import co.alvovio.ankasecure.sdk.AnkaSecureSdk;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.TokenRevokedException;
import co.alvovio.ankasecure.sdk.security.SecretChars;
import co.alvovio.ankasecure.sdk.security.Zeroization;

import java.util.Properties;
import java.util.UUID;

import static co.alvovio.ankasecure.cli.common.interactive.TerminalUtils.*;

/**
 * Manages authentication state — validation, re-authentication, and the interactive
 * login wizard.
 */
public class AuthenticationManager {
    /**
     * Shared with the caller and changed in place by the wizard and by restoreProps; the SDK
     * factory reads its server and TLS settings from it.
     */
    private final Properties props;
    private final InputReader input;
    private AuthenticatedSdk sdk;

    /**
     * Builds an unauthenticated SDK from the current properties; it is called only after the
     * properties are updated, so new host and TLS choices take effect.
     */
    public interface SdkFactory {
        AnkaSecureSdk createSdk(Properties props) throws AnkaSecureSdkException;
    }

    public AuthenticationManager(Properties props, InputReader input, AuthenticatedSdk sdk) {
        this.props = props;
        this.input = input;
        this.sdk = sdk;
    }

    /**
     * Returns true only when an authenticated SDK was obtained. With stored credentials it logs in
     * silently; any exception, including a decryption failure, leads to a re-authentication offer
     * that passes forceReInit=true so the overwrite question is skipped. A null confirmation
     * answer counts as no.
     */
    public boolean checkAndPromptAuthentication(SdkFactory sdkFactory) {
        if (!isCliInitialized()) {
            println();
            printSeparator();
            println();
            printStatus("Not authenticated. Please login first.", StatusIcon.WARNING);
            println();
            Boolean login = input.confirm("Would you like to login now?", true);
            if (login != null && login) {
                return promptForInitialization(sdkFactory, false);
            }
            return false;
        }
        try {
            authenticate(sdkFactory);
            return true;
        } catch (Exception e) {
            println();
            printStatus("Authentication failed: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
            println();
            Boolean reAuth = input.confirm("Would you like to re-authenticate?", true);
            if (reAuth != null && reAuth) {
                return promptForInitialization(sdkFactory, true);
            }
            return false;
        }
    }

    /**
     * Only the uuid and the two encrypted values must be present and non-blank; client.salt is not
     * part of this check.
     */
    public boolean isCliInitialized() {
        return props.getProperty("client.uuid") != null && !props.getProperty("client.uuid").isBlank()
                && props.getProperty("clientIdEnc") != null && !props.getProperty("clientIdEnc").isBlank()
                && props.getProperty("clientSecretEnc") != null && !props.getProperty("clientSecretEnc").isBlank();
    }

    public void authenticate(SdkFactory sdkFactory) throws AnkaSecureSdkException {
        String uuid = props.getProperty("client.uuid");
        String salt = props.getProperty("client.salt");
        String clientIdEnc = props.getProperty("clientIdEnc");
        String clientSecretEnc = props.getProperty("clientSecretEnc");
        // The uuid and salt must be the ones written together with the ciphertexts in
        // promptForInitialization, or decryption cannot produce the original values.
        byte[] key = CredentialEncryptionUtil.deriveKey(uuid, salt);
        // The key is zeroized whether decryption, SDK creation or login succeeds or throws; any
        // exception still propagates to the caller.
        try {
            String clientId = CredentialEncryptionUtil.decryptValue(clientIdEnc, key);
            String clientSecret = CredentialEncryptionUtil.decryptValue(clientSecretEnc, key);
            AnkaSecureSdk factory = sdkFactory.createSdk(props);
            // SecretChars is closed once authenticateApplication returns or throws, and this.sdk
            // is replaced only when it returns.
            try (var secretChars = new SecretChars(clientSecret.toCharArray())) {
                this.sdk = factory.authenticateApplication(clientId, secretChars);
            }
        } finally {
            Zeroization.zeroize(key);
        }
    }

    /**
     * Returns true only after a successful login. forceReInit=true skips the overwrite question
     * for an already configured CLI.
     */
    public boolean promptForInitialization(SdkFactory sdkFactory, boolean forceReInit) {
        clearScreen();
        printStyled("=== Crypto CLI Login ===", Color.BRIGHT_GREEN, Style.BOLD);
        println();
        if (!forceReInit && isCliInitialized()) {
            printStatus("Credentials are already configured.", StatusIcon.INFO);
            println();
            Boolean overwrite = input.confirm("Overwrite existing credentials?", false);
            // Defaults to no; a null answer is treated as declining.
            if (overwrite == null || !overwrite) return false;
            println();
        }
        printStyled("Step 1/4: Server Configuration", Color.YELLOW, Style.BOLD);
        println();
        printStyled("  Tip: Type 'cancel' to return to main menu", Color.BRIGHT_BLACK, Style.ITALIC);
        println();

        // Returns here on null or on "cancel" in any case with surrounding spaces, before any
        // property has changed, so no rollback is needed yet.
        String endpoint = input.readLine("Server URL", "https://demo.example");
        if (endpoint == null) return false;
        if (endpoint.trim().equalsIgnoreCase("cancel")) {
            return false;
        }

        // The snapshot is taken before parseAndSetServerUrl changes props; later cancellations
        // pass it to restoreProps to undo the URL and TLS settings.
        Properties previous = (Properties) props.clone();
        try {
            ServerConfigUtil.parseAndSetServerUrl(endpoint, props);
        } catch (RuntimeException e) {
            printStatus("Invalid server URL: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
            input.pressEnterToContinue();
            return false;
        }
        println();
        printStyled("Step 2/4: TLS Verification", Color.YELLOW, Style.BOLD);
        println();

        Boolean skipTls = input.confirm("Skip TLS verification? (for self-signed certs, not recommended)", false);
        // A null answer keeps TLS verification enabled.
        if (skipTls == null) skipTls = false;
        props.setProperty("openapi.insecureSkipTlsVerify", String.valueOf(skipTls));
        println();
        printStyled("Step 3/4: API Credentials", Color.YELLOW, Style.BOLD);
        println();

        // A null result means the user cancelled, so the server URL and TLS flag set above are
        // rolled back.
        String clientId = input.readNonEmptyWithCancel("Client ID (or 'cancel' to return): ");
        if (clientId == null) {
            restoreProps(previous);
            return false;
        }

        String clientSecret = input.readPasswordWithCancel("Client Secret (or 'cancel' to return): ");
        if (clientSecret == null) {
            restoreProps(previous);
            return false;
        }
        // A blank secret is rejected and the earlier property changes are undone.
        if (clientSecret.isBlank()) {
            restoreProps(previous);
            printStatus("Client secret is required", StatusIcon.ERROR);
            input.pressEnterToContinue();
            return false;
        }
        println();
        printStyled("Step 4/4: Review", Color.YELLOW, Style.BOLD);
        println();
        printSeparator();
        println("Server:      " + props.getProperty("openapi.host") + ":" + props.getProperty("openapi.port"));
        println("TLS Verify:  " + (skipTls ? "Disabled" : "Enabled"));
        println("Client ID:   " + clientId);
        // The secret is never echoed; only the server, TLS choice and client ID are shown for
        // review.
        println("Secret:      ********");
        printSeparator();
        println();
        Boolean confirm = input.confirm("Proceed with login?", true);
        if (confirm == null || !confirm) {
            restoreProps(previous);
            printStatus("Login cancelled", StatusIcon.WARNING);
            input.pressEnterToContinue();
            return false;
        }
        println();
        print("Authenticating... ");
        try {
            // Each login gets a fresh uuid and salt, so a new key encrypts the credentials. A
            // random UUID string has 36 characters including 4 hyphens, leaving 32 hex characters
            // here.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String salt = CredentialEncryptionUtil.generateSalt();
            byte[] key = CredentialEncryptionUtil.deriveKey(uuid, salt);
            try {
                String clientIdEnc = CredentialEncryptionUtil.encryptValue(clientId, key);
                String clientSecretEnc = CredentialEncryptionUtil.encryptValue(clientSecret, key);
                // These are written before the SDK is built and stay in props when login then
                // fails, because neither catch block calls restoreProps.
                props.setProperty("client.uuid", uuid);
                props.setProperty("client.salt", salt);
                props.setProperty("clientIdEnc", clientIdEnc);
                props.setProperty("clientSecretEnc", clientSecretEnc);
                AnkaSecureSdk factory = sdkFactory.createSdk(props);
                try (var secretChars = new SecretChars(clientSecret.toCharArray())) {
                    this.sdk = factory.authenticateApplication(clientId, secretChars);
                }
            } finally {
                Zeroization.zeroize(key);
            }
            printStatus("SUCCESS", StatusIcon.SUCCESS);
            println();
            printStatus("Logged in successfully", StatusIcon.SUCCESS);
            println();
            input.pressEnterToContinue();
            return true;
        } catch (AnkaSecureSdkException e) {
            printStatus("FAILED", StatusIcon.ERROR);
            println();
            printStatus("Authentication failed: " + formatConnectionError(e), StatusIcon.ERROR);
            println();
            printStatus("Please verify your credentials and try again.", StatusIcon.INFO);
            input.pressEnterToContinue();
            return false;
        } catch (Exception e) {
            printStatus("FAILED", StatusIcon.ERROR);
            println();
            printStatus("Error: " + SdkErrorHandler.extractMessage(e), StatusIcon.ERROR);
            input.pressEnterToContinue();
            return false;
        }
    }

    /**
     * A TokenRevokedException is matched by type first, then substrings of the extracted message
     * are tested in order and the first match wins. For example, "PKIX path building failed" gives
     * the TLS hint, "HTTP 401" gives the credentials hint, and a message containing both "SSL" and
     * "401" gets the TLS hint. Unmatched messages fall back to ServerConfigUtil.
     */
    public String formatConnectionError(AnkaSecureSdkException e) {
        if (e instanceof TokenRevokedException) {
            return "Your session is no longer valid — the access token was revoked or has expired. Please re-authenticate.";
        }
        String msg = SdkErrorHandler.extractMessage(e);
        // A null message becomes empty, so every contains call is false and the result comes from
        // the fallback.
        if (msg == null) msg = "";
        if (msg.contains("SSLHandshakeException") || msg.contains("SSL") || msg.contains("PKIX")) {
            return "SSL/TLS error. Try enabling 'Skip TLS verification' for self-signed certificates.";
        }
        if (msg.contains("Connection refused") || msg.contains("ConnectException")) {
            return "Connection refused. The server may be down or the URL is incorrect.";
        }
        if (msg.contains("UnknownHostException") || msg.contains("Unable to resolve host")) {
            return "Unable to resolve server address. Please check the URL and your network connection.";
        }
        if (msg.contains("SocketTimeoutException") || msg.contains("connect timed out")) {
            return "Connection timed out. The server is not responding.";
        }
        if (msg.contains("401") || msg.contains("Unauthorized")) {
            return "Invalid credentials. Please check your Client ID and Client Secret.";
        }
        return ServerConfigUtil.formatConnectionError(e);
    }

    /**
     * Clearing first also removes keys added after the snapshot was taken, not just those whose
     * values changed.
     */
    private void restoreProps(Properties saved) {
        props.clear();
        props.putAll(saved);
    }

    /**
     * Lets the caller install or replace the session directly, without going through
     * authentication.
     */
    public void setSdk(AuthenticatedSdk sdk) {
        this.sdk = sdk;
    }

    public AuthenticatedSdk getSdk() {
        return sdk;
    }
}
