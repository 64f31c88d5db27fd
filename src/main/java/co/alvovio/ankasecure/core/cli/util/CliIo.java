package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.core.cli.AnkaSecureCLI;
import co.alvovio.ankasecure.sdk.AnkaSecureSdk;
import co.alvovio.ankasecure.sdk.AuthenticatedSdk;
import co.alvovio.ankasecure.sdk.auth.AuthSetting;
import co.alvovio.ankasecure.sdk.auth.TokenSourceChain;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.model.warning.CryptoWarning;
import co.alvovio.ankasecure.sdk.model.warning.GenericWarning;
import co.alvovio.ankasecure.sdk.model.warning.KeyExpirationWarning;
import co.alvovio.ankasecure.sdk.model.warning.UsageLimitWarning;
import co.alvovio.ankasecure.sdk.model.warning.WarningSeverity;
import co.alvovio.ankasecure.sdk.util.InertText;
import co.alvovio.secure.client.model.ReencryptedRecipient;
import co.alvovio.secure.client.model.SignatureResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;

public final class CliIo {

    public static final String DEFAULT_CONFIG_DIR =
            System.getProperty("user.home") + "/.ankasecure-crypto";
    public static final String DEFAULT_CONFIG_FILE =
            DEFAULT_CONFIG_DIR + "/config.properties";

    private static final ResourceBundle MSG = AnkaSecureCLI.MSG;
    private static final Logger USER_LOG = AnkaSecureCLI.USER_LOG;
    private static final Logger DEV_LOG = AnkaSecureCLI.DEV_LOG;

    private CliIo() {
    }

    // ==================== CONFIG HELPERS ====================

    public static String resolveConfigPath(String override) {
        // The order of precedence is: a non-blank override, then a non-blank cli.config system
        // property, then the default file under the user's home directory. Blank values count as
        // absent.
        if (override != null && !override.isBlank()) {
            return override;
        }
        String property = System.getProperty("cli.config");
        return property != null && !property.isBlank() ? property : DEFAULT_CONFIG_FILE;
    }

    /**
     * Strict config loader for stateless (flag-based) invocation. Requires the CLI to have
     * been initialized via {@code init}.
     *
     * @throws IllegalStateException if the config file is missing (under the default dir) or unreadable
     */
    public static Properties loadPropertiesOrExit(String override) {
        String path = resolveConfigPath(override);
        // Only a missing default file gets the 'init' guidance here. A missing override or a
        // missing cli.config path goes on to the FileInputStream, which fails, and is reported as
        // unreadable instead.
        if (DEFAULT_CONFIG_FILE.equals(path) && !new File(path).exists()) {
            USER_LOG.error(MSG.getString("missingCliProperties"));
            USER_LOG.error("Expected location: " + DEFAULT_CONFIG_FILE);
            USER_LOG.error("Run 'init' command first to initialize credentials");
            throw new IllegalStateException("config.properties missing");
        }
        try (FileInputStream fis = new FileInputStream(path)) {
            Properties p = new Properties();
            p.load(fis);
            return p;
        } catch (Exception e) {
            USER_LOG.error(MessageFormat.format(MSG.getString("unableLoadCliProperties"), path), e);
            throw new IllegalStateException("Cannot load CLI properties", e);
        }
    }

    /**
     * Lenient config loader for interactive sessions. Returns empty properties if the file is
     * missing or unreadable.
     */
    public static Properties loadPropertiesForInteractive(String override) {
        String path = resolveConfigPath(override);
        File f = new File(path);
        if (!f.exists()) {
            DEV_LOG.debug("Config file not found at {}. Interactive mode will prompt for init.", path);
            return new Properties();
        }
        try (FileInputStream fis = new FileInputStream(path)) {
            Properties p = new Properties();
            p.load(fis);
            return p;
        } catch (Exception e) {
            DEV_LOG.warn("Could not load properties from {}: {}", path, e.getMessage());
            return new Properties();
        }
    }

    /**
     * Reports whether any auth source is configured for the CLI session. A configuration the SDK
     * can not decide (token source selection throws) counts as configured.
     */
    public static boolean isCliInitialized(Properties p) {
        try {
            // This is true when the SDK selects any token source from the credentials. An
            // ambiguous configuration throws, and that is counted as initialized, so the user is
            // not sent back to 'init'.
            return TokenSourceChain.selected(CliCredentials.from(p)).isPresent();
        } catch (AnkaSecureSdkException ambiguous) {
            return true;
        }
    }

    /** Reports whether flat credential properties are present. */
    public static boolean hasStoredCredentials(Properties p) {
        return CliCredentials.hasStoredCredentials(p);
    }

    /**
     * Warns about secrets supplied via environment variables, then constructs the SDK and
     * authenticates.
     */
    public static AuthenticatedSdk authenticateAndGetSdk(Properties p) throws AnkaSecureSdkException {
        // Both secret warnings are issued before the SDK is built, so they appear even if
        // authentication then fails.
        EnvironmentSecretWarning.warnIfSupplied(AuthSetting.CLIENT_SECRET);
        EnvironmentSecretWarning.warnIfSupplied(AuthSetting.EXTERNAL_CLIENT_SECRET);
        return new AnkaSecureSdk(p).authenticate(CliCredentials.from(p));
    }

    // ==================== ERROR HANDLING ====================

    public static void handleError(String cmd, AnkaSecureSdkException ex) {
        int status = ex.getHttpStatus();
        DEV_LOG.error("Error in cmd={}, status={}, failure={}", cmd, status, String.valueOf(ex));
        if (DEV_LOG.isDebugEnabled()) {
            // The stack trace can carry raw IdP / HTTP error bodies containing untrusted
            // CR/LF; route every frame through InertText.
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            DEV_LOG.debug("{}", String.valueOf(ex));
            // The first line of the printed trace is the exception's own toString, which was
            // already logged just above. Skipping it keeps it from being logged twice. Every frame
            // line is still passed through InertText.
            trace.toString().lines().skip(1)
                    .forEach(line -> DEV_LOG.debug("{}", InertText.text(line)));
        }
        // Either value may be null, and the message helpers treat a null kid as "no kid".
        String kid = ex.getContext().get("kid");
        String jobId = ex.getContext().get("jobId");
        String responseBody = ex.getResponseBody();

        // 0) Conditions the SDK error handler has a dedicated short message for.
        Optional<String> streamingNotChosen = SdkErrorHandler.streamingNotChosenMessage(cmd, ex);
        if (streamingNotChosen.isPresent()) {
            System.err.println(streamingNotChosen.get());
            return;
        }
        if (SdkErrorHandler.isSerializationIncompatibleWithTimestamp(ex)) {
            System.err.println(SdkErrorHandler.serializationIncompatibleMessage());
            return;
        }

        // Full exception details for debugging
        if (DEV_LOG.isDebugEnabled()) {
            DEV_LOG.debug("=== Full Exception Details ===");
            DEV_LOG.debug("HTTP Status: {}", status);
            DEV_LOG.debug("Error Code: {}", ex.getErrorCode());
            DEV_LOG.debug("Message: {}", ex.getMessage());
            if (responseBody != null && !responseBody.isEmpty()) {
                DEV_LOG.debug("HTTP Response Body: {}", InertText.text(responseBody));
            } else {
                DEV_LOG.debug("HTTP Response Body: (empty)");
            }
            if (!ex.getContext().isEmpty()) {
                DEV_LOG.debug("Context: {}", InertText.text(String.valueOf(ex.getContext())));
            } else {
                DEV_LOG.debug("Context: (empty)");
            }
            DEV_LOG.debug("==============================");
        }

        String sdkMessage = ex.getMessage();
        boolean hasSdkMessage = sdkMessage != null && !sdkMessage.isBlank();

        // 1) Local SDK or filesystem error
        if (status < 0) {
            System.err.println(MessageFormat.format(MSG.getString("localError"),
                    cmd, hasSdkMessage ? sdkMessage : ""));
            return;
        }

        // 1.5) Check for "Key is not exportable" error on export-key command
        // This is a 400 error but needs special handling
        if (status == 400 && "export-key".equals(cmd) && responseBody != null) {
            String lowerBody = responseBody.toLowerCase();
            if (lowerBody.contains("not exportable") || lowerBody.contains("keynotexportable")) {
                System.err.println(MessageFormat.format(MSG.getString("command.export.notExportable"), kid));
                System.err.println();
                System.err.println("Hint: Only keys created with --exportable true can be exported.");
                System.err.println("      Use 'list-keys' command to check key metadata.");
                return;
            }
        }

        // 2) Local error without HTTP status (status = 0)
        if (status == 0) {
            if (hasSdkMessage) {
                System.err.println(MessageFormat.format(MSG.getString("localError"), cmd, sdkMessage));

                // Also show the cause if different from SDK message
                Throwable cause = ex.getCause();
                if (cause != null && cause.getMessage() != null) {
                    String causeMsg = extractCleanMessage(cause);
                    // The cause is printed only when its cleaned message adds something. If the
                    // SDK message already contains the cause text, printing it again would just
                    // repeat it.
                    if (causeMsg != null && !causeMsg.isBlank() && !sdkMessage.contains(causeMsg)) {
                        System.err.println(MessageFormat.format(MSG.getString("localErrorCause"), causeMsg));
                    }
                }
            } else {
                printHttp("http0Error", kid);
            }
            return;
        }

        // 3) Remote HTTP error - prefer the SDK message when present
        if (hasSdkMessage) {
            System.err.println(MessageFormat.format(MSG.getString("localError"), cmd, sdkMessage));
        } else {
            // Fallback to generic localized messages
            switch (status) {
                case 400 -> printHttp("http400Error", kid);
                case 401 -> printHttp("http401Error", kid);
                case 403 -> printHttp("http403Error", kid);
                case 404 -> printHttp("http404Error", kid);
                case 409 -> printHttp("http409Error", kid);
                case 422 -> printHttp("http422Error", kid);
                case 500 -> printHttp("http500Error", kid);
                default -> {
                    // Statuses with no dedicated key fall into 4xx or 5xx buckets that include the
                    // number. Anything else, such as a 3xx code, gets the plain fallback message
                    // with the status.
                    if (status >= 400 && status < 500) {
                        printHttp("http4xxGenericError", kid, status);
                    } else if (status >= 500 && status < 600) {
                        printHttp("http5xxGenericError", kid, status);
                    } else {
                        System.err.println(MessageFormat.format(MSG.getString("httpFallbackError"), status));
                    }
                }
            }
        }

        // The PKCS#7 grant hint comes after the main error line, and only for the two conversion
        // commands. It is shown whether or not the SDK message was used.
        if ("convert-pkcs7".equals(cmd) || "convert-pkcs7-stream".equals(cmd)) {
            SdkErrorHandler.pkcs7ConversionGrantHint(ex).ifPresent(hint -> {
                System.err.println();
                System.err.println("Hint: " + hint);
            });
        }

        // Only print jobId if it exists
        if (jobId != null) {
            System.err.println("jobId=" + InertText.text(jobId));
        }
    }

    /**
     * Extracts a clean error message from an exception cause.
     * Messages of the form "Message: <actual error>\n..." are reduced to the actual error
     * on the first line, without the "Message: " prefix.
     */
    private static String extractCleanMessage(Throwable cause) {
        // A cause with no message gives null, and the caller then prints nothing extra.
        String msg = cause.getMessage();
        if (msg == null) return null;

        // SDK exceptions are returned as-is.
        if (cause instanceof co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException) {
            return msg;
        }

        // Strip a leading "Message: " prefix, keeping only the first line.
        if (msg.startsWith("Message: ")) {
            int newlineIdx = msg.indexOf('\n');
            if (newlineIdx > 0) {
                return InertText.text(msg.substring("Message: ".length(), newlineIdx).trim());
            }
            return InertText.text(msg.substring("Message: ".length()).trim());
        }

        return InertText.text(msg);
    }

    /**
     * Builds the MessageFormat arguments from whether a kid is present, and from whether a status
     * was passed as the first extra argument. When a status is given, the extra argument must be
     * an Integer, or the cast throws. Argument {0} is 1 or 0 to say whether a kid follows. With a
     * status, {1} is the status and {2} the kid; without one, {1} is the kid. For example, a 503
     * with kid "k1" gives {1, 503, "k1"}, and with no kid it gives {0, 503}. Templates can select
     * on {0}.
     */
    private static void printHttp(String msgKey, String kid, Object... extra) {
        String template = MSG.getString(msgKey);

        boolean hasStatus = extra.length > 0;
        boolean hasKid = kid != null && !kid.isBlank();

        Object[] params;

        if (hasStatus) {
            int status = (Integer) extra[0];
            params = hasKid
                    ? new Object[]{1, status, kid}
                    : new Object[]{0, status};
        } else {
            params = hasKid
                    ? new Object[]{1, kid}
                    : new Object[]{0};
        }
        System.err.println(MessageFormat.format(template, params));
    }

    // ==================== OUTPUT HELPERS ====================

    public static void printMeta(String req, Integer materialVersion, String alg, List<CryptoWarning> warn) {
        printMeta(null, req, materialVersion, alg, warn);
    }

    // Operation summary block; the optional prefix line labels the role of the key the summary
    // refers to. It is omitted when no role key is given.
    public static void printMeta(String roleMsgKey, String req, Integer materialVersion, String alg, List<CryptoWarning> warn) {
        if (roleMsgKey != null && !roleMsgKey.isBlank()) {
            System.out.println(MSG.getString(roleMsgKey) + ":");
        }
        // The requested key and algorithm come from outside and go through InertText. The material
        // version line is left out when the version is null.
        System.out.println("  " + MSG.getString("cliKeyRequested") + ": " + InertText.text(req));
        if (materialVersion != null) {
            System.out.println("  " + MSG.getString("cliMaterialVersion") + ": " + materialVersion);
        }
        System.out.println("  " + MSG.getString("cliAlgorithmUsed") + ": " + InertText.text(alg));
        printWarnings(warn);
    }

    public static void printWarnings(List<CryptoWarning> warn) {
        // A null or empty list prints nothing, not even the blank separator line.
        if (warn == null || warn.isEmpty()) return;

        System.out.println();
        System.out.println("  " + MSG.getString("cliWarnings") + ":");
        for (CryptoWarning w : warn) {
            printWarning(w);
        }
    }

    // Per-signature lines: position, signer key (or a "not reported" placeholder), algorithm,
    // material version and the localized verification verdict.
    public static List<String> signerLines(List<SignatureResult> signers) {
        // A null list is treated like an empty one. Positions are 1-based and follow the list
        // order.
        List<String> lines = new ArrayList<>();
        if (signers == null) return lines;
        int position = 1;
        for (SignatureResult signer : signers) {
            lines.add(MessageFormat.format(MSG.getString("cliSignerLine"),
                    String.valueOf(position++),
                    reportedText(signer.getKid()),
                    InertText.text(signer.getAlgorithm()),
                    reported(signer.getMaterialVersion()),
                    verdict(signer.getVerified())));
        }
        return lines;
    }

    // Per-recipient lines: position, recipient key, algorithm and material version.
    public static List<String> recipientLines(List<ReencryptedRecipient> recipients) {
        List<String> lines = new ArrayList<>();
        if (recipients == null) return lines;
        int position = 1;
        for (ReencryptedRecipient recipient : recipients) {
            lines.add(MessageFormat.format(MSG.getString("cliRecipientLine"),
                    String.valueOf(position++),
                    InertText.text(recipient.getKid()),
                    InertText.text(recipient.getAlgorithm()),
                    reported(recipient.getMaterialVersion())));
        }
        return lines;
    }

    // A labelled block of signer lines; printed only when there is something to show.
    public static void printSigners(String roleMsgKey, List<SignatureResult> signers) {
        printSection(roleMsgKey, signerLines(signers));
    }

    // A labelled block of recipient lines; printed only when there is something to show.
    public static void printRecipients(String roleMsgKey, List<ReencryptedRecipient> recipients) {
        printSection(roleMsgKey, recipientLines(recipients));
    }

    /**
     * Lines naming every key found in the input token, with the replaced entry shown as
     * {@code newKid}. The replaced entry is entry 0 for a single-entry token; otherwise it is the
     * entry whose kid equals {@code replacedKid}.
     *
     * <p>Returns empty when the token can not be read, has no entries, or the replaced entry
     * can not be identified.
     */
    public static List<String> keysFromTokenLines(MultiKeyTokenInspector.TokenKeys input,
                                                  String replacedKid, String newKid) {
        List<String> lines = new ArrayList<>();
        List<MultiKeyTokenInspector.Entry> entries = input.entries();
        if (input.isUnreadable() || entries.isEmpty()) {
            return lines; // can not read -> omit the block
        }
        // Single-entry input is unambiguous; for multiple entries only a matching replacedKid
        // identifies the replaced one.
        int replaced = -1;
        // With exactly one entry, that entry is taken as the replaced one even if replacedKid does
        // not match it or is null. With several entries, the first entry whose kid matches is
        // used.
        if (entries.size() == 1) {
            replaced = 0;
        } else if (replacedKid != null) {
            for (int i = 0; i < entries.size() && replaced < 0; i++) {
                if (replacedKid.equals(entries.get(i).kid())) {
                    replaced = i;
                }
            }
        }
        if (replaced < 0) {
            return lines; // no entry is identified as the replaced one
        }
        for (int i = 0; i < entries.size(); i++) {
            boolean isNew = i == replaced;
            String kid = isNew ? newKid : entries.get(i).kid();
            lines.add(MessageFormat.format(MSG.getString(isNew ? "cliTokenKeyLineNew" : "cliTokenKeyLine"),
                    String.valueOf(i + 1),
                    kid == null ? MSG.getString("cliNamesNoKey") : InertText.text(kid)));
        }
        return lines;
    }

    // A labelled block of per-key names parsed from the input token (distinct role labels:
    // decryption keys vs signers).
    public static void printKeysFromToken(String roleMsgKey, MultiKeyTokenInspector.TokenKeys input,
                                          String replacedKid, String newKid) {
        printSection(roleMsgKey, keysFromTokenLines(input, replacedKid, newKid));
    }

    /**
     * Prints the recipients the engine reported; when none were reported, falls back to the keys
     * read from the input JWE.
     */
    public static void printReencryptedRecipients(List<ReencryptedRecipient> reported,
                                                  Path inputJwe, String replacedKid, String newKid) {
        // Only a null list triggers the token fallback. An empty reported list prints nothing,
        // because printSection omits empty blocks.
        if (reported != null) {
            printRecipients("sectionRecipients", reported);
        } else {
            printKeysFromToken("sectionRecipientsFromToken", MultiKeyTokenInspector.recipients(inputJwe),
                    replacedKid, newKid);
        }
    }

    /** Prints the signer block read from the input JWS. */
    public static void printResignedSignersFromToken(Path inputJws, String replacedKid, String newKid) {
        printKeysFromToken("sectionSignersFromToken", MultiKeyTokenInspector.signatures(inputJws), replacedKid, newKid);
    }

    /**
     * Each line is indented by two spaces under the localized label, followed by a colon.
     */
    private static void printSection(String roleMsgKey, List<String> lines) {
        if (lines.isEmpty()) {
            return; // nothing to show -> omit the block
        }
        System.out.println(MSG.getString(roleMsgKey) + ":");
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }

    // A value that was not reported is shown as an explicit placeholder rather than a hole.
    private static String reported(Object value) {
        return value == null ? MSG.getString("cliNotReported") : String.valueOf(value);
    }

    private static String reportedText(String value) {
        return value == null ? MSG.getString("cliNotReported") : InertText.text(value);
    }

    // verdict localises the SDK's locale-invariant boolean rather than echoing "true"/"false".
    private static String verdict(Boolean verified) {
        // A null verdict is shown as invalid, the same as false.
        return MSG.getString(Boolean.TRUE.equals(verified) ? "cliVerdictValid" : "cliVerdictInvalid");
    }

    private static void printWarning(CryptoWarning warning) {
        // The switch has no default, so every severity must have a case, or this will not compile.
        String icon = switch (warning.severity()) {
            case CRITICAL -> "\uD83D\uDD34";
            case WARNING  -> "\u26A0\uFE0F";
            case NOTICE   -> "\uD83D\uDD35";
            case INFO     -> "\u2139\uFE0F";
        };

        // This is a pattern switch with no default, so it covers only these three warning types.
        // The recommended action is shown only for CRITICAL and WARNING severity. The generic
        // warning prints its raw message instead of message().
        switch (warning) {
            case KeyExpirationWarning kew -> {
                System.out.println("    " + icon + " " + InertText.text(warning.message()));
                if (kew.severity() == WarningSeverity.CRITICAL || kew.severity() == WarningSeverity.WARNING) {
                    System.out.println("       \u2192 " + InertText.text(warning.recommendedAction()));
                }
            }
            case UsageLimitWarning ulw -> {
                System.out.println("    " + icon + " " + InertText.text(warning.message()));
                if (ulw.severity() == WarningSeverity.CRITICAL || ulw.severity() == WarningSeverity.WARNING) {
                    System.out.println("       \u2192 " + InertText.text(warning.recommendedAction()));
                }
            }
            case GenericWarning gw -> System.out.println("    " + icon + " " + InertText.text(gw.rawMessage()));
        }
    }

    public static void printFileIO(Path input, Path output) {
        // A null path skips its line, so callers can pass just one side.
        if (input != null) {
            System.out.println("  " + MSG.getString("fileInput") + ": " + input);
        }
        if (output != null) {
            System.out.println("  " + MSG.getString("fileOutput") + ": " + output);
        }
    }
}
