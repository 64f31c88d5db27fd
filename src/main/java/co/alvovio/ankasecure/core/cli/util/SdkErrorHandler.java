package co.alvovio.ankasecure.core.cli.util;

import co.alvovio.ankasecure.cli.common.interactive.InputReader;
import co.alvovio.ankasecure.cli.common.interactive.TerminalUtils;
import co.alvovio.ankasecure.sdk.exception.AnkaSecureSdkException;
import co.alvovio.ankasecure.sdk.exception.DestinationExistsException;
import co.alvovio.ankasecure.sdk.exception.LocalFileException;
import co.alvovio.ankasecure.sdk.exception.PqcTransportException;
import co.alvovio.ankasecure.sdk.exception.SdkErrorCode;
import co.alvovio.ankasecure.sdk.exception.StreamIntegrityException;
import co.alvovio.ankasecure.sdk.util.InertText;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Retry handler with exponential backoff logic.
 *
 * <p>This handler provides retry and error recovery for SDK operations:
 *
 * <ul>
 *   <li>Encrypted file detection with user guidance
 *   <li>Exponential backoff for server errors (1s, 2s, 4s)
 *   <li>Automatic retry for transient errors
 *   <li>Clean, user-friendly error messages
 * </ul>
 */
public class SdkErrorHandler {

  /** Maximum number of automatic retry attempts. */
  private static final int MAX_RETRIES = 3;

  /** Initial retry delay in milliseconds (1 second). */
  private static final long INITIAL_DELAY_MS = 1000;

  /** Exponential backoff multiplier. */
  private static final double BACKOFF_MULTIPLIER = 2.0;

  /**
   * Upper bound applied to a server-supplied {@code Retry-After} before it is used as a sleep
   * (milliseconds).
   */
  private static final long MAX_RETRY_AFTER_MS = 30_000L;

  /**
   * Machine code the server uses when a compact-serialization request cannot carry the required
   * qualified timestamp.
   */
  private static final String SERIALIZATION_INCOMPATIBLE_CODE =
      "SERIALIZATION_INCOMPATIBLE_WITH_TIMESTAMP";

  /** Problem {@code type} fragment for the same refusal. */
  private static final String SERIALIZATION_INCOMPATIBLE_TYPE =
      "serialization-incompatible-with-timestamp";

  /** Reads the fields of an RFC 9457 problem document out of a response body. */
  private static final ObjectMapper PROBLEM_READER = new ObjectMapper();

  /**
   * Problem {@code type} URIs that mean the input file is encrypted and should be decrypted first.
   *
   * <p>Empty: the encrypted-file condition is recognized through message matching (see {@link
   * #isEncryptedFileError}) whenever the body is not a problem document.
   */
  static final Set<String> ENCRYPTED_INPUT_PROBLEM_TYPES = Set.of();

  /**
   * Prefix of an RFC 9457 {@code detail} member that marks a denial by the Capability Grant
   * resolver.
   */
  static final String GRANT_RESOLVER_DETAIL_PREFIX = "Operation denied by Capability Grant resolver: ";

  /** Path suffix of the generic "forbidden" problem {@code type}. */
  private static final String GENERIC_FORBIDDEN_TYPE_SUFFIX = "/errors/forbidden";

  /** Categorized error types with distinct user messages. */
  public enum ErrorCategory {
    /** 502/503/504 - Temporary server overload - suggest retry later */
    TRANSIENT_SERVER_ERROR,

    /** Network timeout, connection failed - network issues */
    TRANSIENT_NETWORK_ERROR,

    /** Local input file missing or unreadable - not a network fault, never retry */
    LOCAL_FILE_ERROR,

    /** File detected as already encrypted - requires special handling */
    ENCRYPTED_FILE_DETECTED,

    /** HTTP 402 - License not valid. User must renew/upgrade. */
    LICENSE_ERROR,

    /** HTTP 401 - Unauthorized - token not set or invalid, re-authentication required */
    AUTH_ERROR,

    /** HTTP 403 - Forbidden - token valid but insufficient permissions */
    FORBIDDEN,

    /** HTTP 404 - Not Found - resource does not exist */
    NOT_FOUND,

    /** HTTP 400/422 - Client error - invalid request or validation failed */
    CLIENT_ERROR,

    /** HTTP 500 - Server error - internal server issue */
    SERVER_ERROR,

    /** Unknown/unexpected error - fallback category */
    UNKNOWN_ERROR
  }

  /**
   * Result from retry handler operations.
   *
   * @param success Whether the operation eventually succeeded
   * @param result The operation result (null if failed)
   * @param lastException The last exception if failed (null if succeeded)
   * @param attemptsMade Number of attempts made before success/failure
   * @param category The final error category if failed
   */
  public record RetryResult<T>(
      boolean success,
      T result,
      AnkaSecureSdkException lastException,
      int attemptsMade,
      ErrorCategory category) {

    /** Check if operation failed. */
    public boolean failed() {
      return !success;
    }
  }

  /**
   * Context information for error handling and display. Collects all relevant details about the
   * failed operation.
   *
   * @param operation Name of the operation that failed
   * @param jobId Job ID if available (null if not applicable)
   * @param httpStatus HTTP status code from the error
   * @param responseBody Raw response body for technical details
   * @param message Error message from the exception
   */
  record ErrorContext(
      String operation, String jobId, int httpStatus, String responseBody, String message) {}

  /**
   * Execute an operation with retry logic.
   *
   * <p>Automatically retries for server overload and network timeout errors. Prompts user for
   * client/server errors.
   *
   * <pre>
   * RetryResult<Void> result = SdkErrorHandler.executeWithRetry(
   *     () -> ankasecure.encrypt(request, inputFile, outputFile),
   *     "Encryption operation",
   *     inputReader,
   *     properties);
   *
   * if (result.failed()) {
   *     if (result.category() == ErrorCategory.ENCRYPTED_FILE_DETECTED) {
   *         // User was already shown guidance
   *     }
   *     // Handle other error types
   *     return 1;
   * }
   * </pre>
   *
   * @param <T> The type of result returned by the operation
   * @param operation Operation to execute (typically wrapped in lambda/closure)
   * @param operationName Name of the operation for logging
   * @param inputReader User interaction component for prompts
   * @param properties Application properties (optional, used for debug mode detection)
   * @return RetryResult with success status and result or error context, with {@code attemptsMade}
   *     counting the total calls made
   */
  public static <T> RetryResult<T> executeWithRetry(
      Supplier<T> operation,
      String operationName,
      InputReader inputReader,
      java.util.Properties properties) {

    // Debug output is chosen once per call; changing the properties mid-loop has no effect on
    // later attempts.
    boolean debugMode = isDebugEnabled(properties);
    int attempt = 0;
    AnkaSecureSdkException lastException = null;

    // The loop has no counter bound of its own: every path either returns, sleeps and loops, or
    // continues after the user says yes, and attempt < maxRetries caps how often the last two can
    // happen.
    while (true) {
      attempt++;

      try {
        // Attempt the operation
        T result = operation.get();

        // Success - return
        return new RetryResult<>(true, result, null, attempt, null);

      } catch (AnkaSecureSdkException ex) {
        lastException = ex;
        // Classification drives everything below: the encrypted-file and license checks return
        // before the retry budget is consulted, so those categories never retry even though
        // getMaxRetries also gives them 1.
        ErrorCategory category = classify(ex);
        ErrorContext context = buildContext(operationName, ex);

        // Display debug info if enabled
        if (debugMode) {
          displayDebugInfo(context);
        }

        // Handle special cases first
        if (category == ErrorCategory.ENCRYPTED_FILE_DETECTED) {
          displayEncryptedFileGuidance(context);
          return new RetryResult<>(false, null, ex, attempt, category);
        }

        if (category == ErrorCategory.LICENSE_ERROR) {
          displayLicenseError(context);
          return new RetryResult<>(false, null, ex, attempt, category);
        }

        // Check if we've exhausted retries
        int maxRetries = getMaxRetries(category);
        // attempt counts calls already made, so with maxRetries 3 the operation runs at most three
        // times: attempts 1 and 2 may retry, attempt 3 stops here.
        boolean canRetry = attempt < maxRetries;

        if (!canRetry) {
          // No retries left
          displayFinalError(category, context);
          return new RetryResult<>(false, null, ex, attempt, category);
        }

        // Determine if we should automatically retry or prompt
        if (shouldAutomaticRetry(category)) {
          // Automatic retry for transient errors
          long delay = resolveDelay(attempt, ex);
          displayRetryMessage(category, context, attempt, maxRetries, delay);
          sleep(delay);
          // Continue loop to retry

        } else if (shouldPromptRetry(category)) {
          // Prompt user for client/server/unknown errors
          displayError(category, context);
          // confirm may return null, which is treated as a refusal so a closed or unanswered
          // prompt ends the loop instead of retrying.
          Boolean retry = inputReader.confirm(
              "Would you like to try again? (attempt " + (attempt + 1) + "/" + maxRetries + ")",
              false);

          if (retry != null && retry) {
            // User wants to retry
            continue;
          } else {
            // User declined retry
            return new RetryResult<>(false, null, ex, attempt, category);
          }

        } else {
          // No retries possible, just display error
          displayFinalError(category, context);
          // Reached by LOCAL_FILE_ERROR, AUTH_ERROR, FORBIDDEN and NOT_FOUND only when maxRetries
          // exceeds the attempt, which their limit of 1 never allows, so in practice they exit
          // through the exhausted-retries branch above.
          return new RetryResult<>(false, null, ex, attempt, category);
        }

      } catch (Exception ex) {
        // Unexpected error
        String msg =
            ex.getMessage() != null
                ? InertText.text(ex.getMessage())
                : ex.getClass().getSimpleName();
        TerminalUtils.printStatus("Unexpected error: " + msg, TerminalUtils.StatusIcon.ERROR);
        // Non-SDK exceptions carry no AnkaSecureSdkException, so lastException is null here and
        // the caller must rely on the UNKNOWN_ERROR category alone.
        return new RetryResult<>(false, null, null, attempt, ErrorCategory.UNKNOWN_ERROR);
      }
    }
  }

  /**
   * Extract clean error message from exception without triggering retry logic.
   *
   * <p>Maps an exception (or the first recognized exception in its cause chain) to a clean,
   * user-friendly message without consuming retries, prompting the user, or executing anything.
   *
   * @param e Exception to extract message from
   * @return Clean message without HTTP tech junk
   */
  public static String extractMessage(Exception e) {
    // Extract the most relevant exception (check cause chain)
    if (e instanceof StreamIntegrityException sie) {
      // The two specific exception types are tested before the general SDK type; if they extend
      // AnkaSecureSdkException, reordering would send them through classify and lose their
      // dedicated wording.
      return streamIntegrityMessage(sie);
    } else if (e instanceof DestinationExistsException dee) {
      return destinationExistsMessage(dee);
    } else if (e instanceof AnkaSecureSdkException sdkEx) {
      // Checked before classify because this refusal is an HTTP 400 and would otherwise get the
      // generic client-error text.
      if (isSerializationIncompatibleWithTimestamp(sdkEx)) {
        return serializationIncompatibleMessage();
      }
      ErrorCategory category = classify(sdkEx);
      ErrorContext context = buildContext("operation", sdkEx);
      return getCleanMessage(category, context);
    } else {
      // Check cause chain
      Throwable cause = e.getCause();
      // Only the first recognised exception in the cause chain is used; deeper causes are ignored
      // once one matches.
      while (cause != null) {
        if (cause instanceof StreamIntegrityException sie) {
          return streamIntegrityMessage(sie);
        } else if (cause instanceof DestinationExistsException dee) {
          return destinationExistsMessage(dee);
        } else if (cause instanceof AnkaSecureSdkException sdkEx) {
          if (isSerializationIncompatibleWithTimestamp(sdkEx)) {
            return serializationIncompatibleMessage();
          }
          ErrorCategory category = classify(sdkEx);
          ErrorContext context = buildContext("operation", sdkEx);
          return getCleanMessage(category, context);
        }
        cause = cause.getCause();
      }
      // Fallback when nothing in the chain is an SDK exception; the raw message passes through
      // InertText before display.
      return e.getMessage() != null ? InertText.text(e.getMessage()) : "Unknown error";
    }
  }

  /**
   * A Capability Grant hint for a PKCS#7 conversion the server refused with HTTP 403, or empty
   * when the refusal is not a Grant refusal.
   *
   * <p>The refusal is recognized from the problem {@code detail} member starting with {@link
   * #GRANT_RESOLVER_DETAIL_PREFIX}; any other 403 yields {@code Optional.empty()}.
   */
  public static Optional<String> pkcs7ConversionGrantHint(AnkaSecureSdkException ex) {
    // Only 403 responses qualify; a null exception is accepted and yields empty rather than
    // throwing.
    if (ex == null || ex.getHttpStatus() != 403) {
      return Optional.empty();
    }
    String detail = problemMember(ex.getResponseBody(), "detail");
    // Matching is a case-sensitive prefix test on detail, so any change to the server wording of
    // the prefix turns this hint off.
    if (detail == null || !detail.startsWith(GRANT_RESOLVER_DETAIL_PREFIX)) {
      return Optional.empty();
    }
    // Outcome only: no kid values are rendered here.
    return Optional.of(
        "The conversion was refused by the Capability Grant (or key lifecycle) gate."
            + " The calling actor also needs a Capability Grant per key, or the conversion"
            + " is refused 403 before any key is resolved: REENCRYPT over [decrypting key,"
            + " recipient] for every recipient, the decrypting key's own pair included, and"
            + " RESIGN over each signer's own pair. A REENCRYPT or RESIGN grant is requested"
            + " with exactly two assetKids and covers any request whose kids it contains. An"
            + " in-place pair names the kid twice: a single recipient needs REENCRYPT"
            + " [decrypting key, decrypting key], each signer RESIGN [signer, signer];"
            + " N recipients need a pair grant [decrypting key, recipient] to each other"
            + " recipient. There is no wildcard REENCRYPT or RESIGN grant. ENCRYPT, DECRYPT"
            + " and SIGN grants do not authorize a conversion. A tenant administrator"
            + " creates the grants; this CLI does not. Every key it uses must also be active.");
  }

  /**
   * Whether the server refused a compact-serialization request as incompatible with a required
   * qualified timestamp.
   *
   * <p>Only an HTTP 400 qualifies; the response body and the exception message are searched for
   * {@link #SERIALIZATION_INCOMPATIBLE_CODE} or {@link #SERIALIZATION_INCOMPATIBLE_TYPE}.
   *
   * @param ex the SDK exception
   * @return {@code true} only for this specific refusal, {@code false} for every other outcome
   */
  public static boolean isSerializationIncompatibleWithTimestamp(AnkaSecureSdkException ex) {
    if (ex == null || ex.getHttpStatus() != 400) {
      return false;
    }
    // Both the body and the message are searched, so the refusal is recognised even when the body
    // is not a problem document.
    return marksSerializationIncompatibility(ex.getResponseBody())
        || marksSerializationIncompatibility(ex.getMessage());
  }

  private static boolean marksSerializationIncompatibility(String text) {
    // Plain substring search: either the machine code or the type fragment anywhere in the text is
    // enough.
    return text != null
        && (text.contains(SERIALIZATION_INCOMPATIBLE_CODE)
            || text.contains(SERIALIZATION_INCOMPATIBLE_TYPE));
  }

  /**
   * Operator-actionable rendering of the serialization/timestamp incompatibility.
   *
   * @return single-paragraph message, no markup
   */
  public static String serializationIncompatibleMessage() {
    return "This tenant requires a qualified timestamp on signatures, and the compact"
        + " serialization cannot carry it. Re-run with --serialization json, or omit"
        + " --serialization to let the server choose the standards-correct format.";
  }

  /**
   * Operator-actionable rendering of an integrity refusal: the output was discarded, no file was
   * written, and the correlation id is provided for support.
   *
   * @param ex the integrity exception
   * @return single-paragraph message, no markup
   */
  public static String streamIntegrityMessage(StreamIntegrityException ex) {
    // Blank and null verdicts both print as UNKNOWN so the sentence always has a value in the
    // brackets.
    String verdict =
        ex.getVerdict() != null && !ex.getVerdict().isBlank()
            ? InertText.text(ex.getVerdict())
            : "UNKNOWN";
    StringBuilder msg =
        new StringBuilder(
            "Integrity could not be verified — the output was discarded (verdict: "
                + verdict
                + "). No file was written.");
    String correlationId = ex.getCorrelationId();
    if (correlationId != null && !correlationId.isBlank()) {
      // The correlation id is added only when present and non-blank, and passed through InertText
      // like the verdict.
      msg.append(" Correlation ID: ").append(InertText.text(correlationId)).append('.');
    }
    return msg.toString();
  }

  /**
   * Actionable rendering of a {@link PqcTransportException} with reason {@code
   * STREAMING_NOT_CHOSEN}, or empty when the failure is something else.
   *
   * <p>The message names the matching streaming command.
   *
   * @param command the leaf name of the command that ran, for example {@code encrypt}
   * @param failure the throwable to inspect; its cause chain is walked too
   * @return the message when the reason applies, otherwise empty
   */
  public static Optional<String> streamingNotChosenMessage(String command, Throwable failure) {
    // Walks the whole cause chain, so the transport failure is found even when wrapped by other
    // exceptions.
    for (Throwable t = failure; t != null; t = t.getCause()) {
      if (t instanceof PqcTransportException pqc
          && pqc.getReason() == PqcTransportException.Reason.STREAMING_NOT_CHOSEN) {
        return Optional.of(
            "'"
                + command
                + "' did not run: PQC transport is enabled, and the file is at or above the"
                + " server's compact limit or the server refused the compact upload as too"
                + " large. The streaming route is protected by TLS only, not by PQC"
                + " transport, so it is never chosen automatically. To send this file over it,"
                + " run '"
                + command
                + "-stream' with the same key, input and output arguments.");
      }
    }
    return Optional.empty();
  }

  /**
   * Operator-actionable rendering of an overwrite refusal: the destination already exists.
   *
   * @param ex the overwrite exception
   * @return single-paragraph message, no markup
   */
  public static String destinationExistsMessage(DestinationExistsException ex) {
    Path destination = ex.getDestination();
    // A null destination still produces a full sentence instead of printing "null".
    String where = destination != null ? destination.toString() : "the output path";
    return "File already exists: " + where + ". Use --force to overwrite existing files.";
  }

  /**
   * Get clean, user-friendly error message without HTTP technical details.
   *
   * @param category Error category
   * @param context Error context
   * @return Clean error message
   */
  private static String getCleanMessage(ErrorCategory category, ErrorContext context) {
    // For license errors, use the formatted message which includes guidance
    if (category == ErrorCategory.LICENSE_ERROR) {
      return formatLicenseErrorMessage(context);
    }

    // For other errors, use the same user message logic
    return getUserMessage(category, context);
  }

  /**
   * Choose the opening sentence of a 402 license result from fixed phrases found in the server's
   * body. The body itself is never echoed.
   */
  static String selectLicenseSentence(String responseBody) {
    // Checks run in order and the first match wins: "Trial expired" must precede the plain
    // "expired" test or trial expiry would get the generic expiry sentence.
    if (responseBody == null || responseBody.isEmpty()) {
      return "Your license has expired or is invalid.";
    }
    if (responseBody.contains("Trial expired")) {
      return "Trial license has expired.";
    }
    if (responseBody.contains("expired")) {
      return "License has expired.";
    }
    if (responseBody.contains("invalid")) {
      return "License is invalid.";
    }
    if (responseBody.contains("usage limit")) {
      return "License usage limit exceeded.";
    }
    // Only fixed phrases are returned; no part of the body is copied into the output.
    return "Your license has expired or is invalid.";
  }

  /** Format license error display message. Pure function for testability. */
  static String formatLicenseErrorMessage(ErrorContext context) {
    StringBuilder msg = new StringBuilder();
    msg.append(selectLicenseSentence(context.responseBody())).append("\n\n");
    msg.append("What to do:\n");
    msg.append("  1. Contact Examplesoft to renew or upgrade your license\n");
    msg.append("  2. Email: support@examplesoft.example\n");
    msg.append("  3. Visit: https://examplesoft.example/license\n\n");
    msg.append("Note: Authentication continues to work, but cryptographic operations ")
        .append("require a valid license.");
    return msg.toString();
  }

  /**
   * Classify an SDK exception into an error category.
   *
   * @param ex SDK exception to classify
   * @return Error category for handling logic
   */
  public static ErrorCategory classifyError(AnkaSecureSdkException ex) {
    return classify(ex);
  }

  /**
   * Classify an SDK exception into an error category.
   *
   * @param ex SDK exception to classify
   * @return Error category for handling logic
   */
  private static ErrorCategory classify(AnkaSecureSdkException ex) {
    int status = ex.getHttpStatus();
    String message = ex.getMessage();
    String body = ex.getResponseBody();

    // Structurally-malformed JOSE input is a refusal of the input itself, never a platform fault:
    // it is not retryable and must not be credited to the server.
    if (ex.getErrorCode() == SdkErrorCode.MALFORMED_JOSE_INPUT) {
      return ErrorCategory.CLIENT_ERROR;
    }

    // A missing or unreadable LOCAL input file is a user-correctable condition, not a network
    // fault: classify it deterministically so it is never mistaken for a retryable error.
    if (ex instanceof LocalFileException) {
      return ErrorCategory.LOCAL_FILE_ERROR;
    }

    // 402 = license not valid. User must renew/upgrade.
    if (status == 402) {
      return ErrorCategory.LICENSE_ERROR;
    }

    // Must run before the 400/422 client-error check below, otherwise an encrypted-input refusal
    // would be reported as a plain invalid request.
    if (isEncryptedFileError(status, message, body)) {
      return ErrorCategory.ENCRYPTED_FILE_DETECTED;
    }

    // Check if it's a transient error (502/503/504)
    if (status == 502 || status == 503 || status == 504) {
      return ErrorCategory.TRANSIENT_SERVER_ERROR;
    }

    // Check for network errors (IO or TIMEOUT)
    if (ex.getErrorCode() == SdkErrorCode.IO || ex.getErrorCode() == SdkErrorCode.TIMEOUT) {
      return ErrorCategory.TRANSIENT_NETWORK_ERROR;
    }

    // HTTP status-based classification
    if (status == 401) {
      return ErrorCategory.AUTH_ERROR;
    }

    if (status == 403) {
      return ErrorCategory.FORBIDDEN;
    }

    if (status == 404) {
      return ErrorCategory.NOT_FOUND;
    }

    if (status == 400 || status == 422) {
      return ErrorCategory.CLIENT_ERROR;
    }

    // Catches 500 and any other 5xx except 502/503/504, which were already taken above.
    if (status >= 500) {
      return ErrorCategory.SERVER_ERROR;
    }

    return ErrorCategory.UNKNOWN_ERROR;
  }

  /**
   * Check whether the input file is detected as already encrypted and refused for it, so the user
   * is guided to decrypt first.
   *
   * <p>Only 400/422 qualify. When the body is an RFC 9457 problem document with a {@code type},
   * the decision rests on that type against {@link #ENCRYPTED_INPUT_PROBLEM_TYPES}. Otherwise the
   * message and body wording decide.
   */
  private static boolean isEncryptedFileError(int status, String message, String body) {
    if (status != 400 && status != 422) {
      return false;
    }
    String type = problemType(body);
    // A problem document decides alone: with the type set empty, any 400/422 that carries a
    // problem type is never treated as encrypted input, and the wording is ignored.
    if (type != null) {
      return ENCRYPTED_INPUT_PROBLEM_TYPES.contains(type);
    }
    String lowerMsg = message != null ? message.toLowerCase() : "";
    String lowerBody = body != null ? body.toLowerCase() : "";
    // Any lowercase "encrypted" in either text matches, so an unrelated message containing that
    // word is also classified as encrypted input.
    return lowerMsg.contains("encrypted")
        || lowerMsg.contains("decrypt first")
        || lowerBody.contains("encrypted")
        || (lowerBody.contains("cannot parse") && lowerBody.contains("pkcs#7"));
  }

  /**
   * The {@code type} of an RFC 9457 problem document in {@code body}, or {@code null} when the body
   * is absent or is not one.
   */
  private static String problemType(String body) {
    return problemMember(body, "type");
  }

  /** A top-level string member of an RFC 9457 problem document in {@code body}. */
  private static String problemMember(String body, String member) {
    if (body == null || body.isBlank()) {
      return null;
    }
    try {
      JsonNode value = PROBLEM_READER.readTree(body).get(member);
      // Non-textual members such as numbers or objects yield null, as does a valid JSON body that
      // is not an object.
      return value != null && value.isTextual() ? value.asText() : null;
    } catch (JsonProcessingException notAProblemDocument) {
      return null;
    }
  }

  /** Get maximum retries based on error category. */
  private static int getMaxRetries(ErrorCategory category) {
    // The switch lists every category and has no default, so adding a new category will not
    // compile until it is given a limit here.
    return switch (category) {
      case TRANSIENT_SERVER_ERROR, TRANSIENT_NETWORK_ERROR -> MAX_RETRIES; // Auto-retry 3 times
      case SERVER_ERROR, UNKNOWN_ERROR -> 2; // Prompt twice
      case LOCAL_FILE_ERROR,
          ENCRYPTED_FILE_DETECTED,
          LICENSE_ERROR,
          CLIENT_ERROR,
          AUTH_ERROR,
          FORBIDDEN,
          NOT_FOUND ->
          1; // Single attempt
    };
  }

  /** Check if we should automatically retry without user prompt. */
  private static boolean shouldAutomaticRetry(ErrorCategory category) {
    return category == ErrorCategory.TRANSIENT_SERVER_ERROR
        || category == ErrorCategory.TRANSIENT_NETWORK_ERROR;
  }

  /** Check if we should prompt user for retry decision. */
  private static boolean shouldPromptRetry(ErrorCategory category) {
    return category == ErrorCategory.CLIENT_ERROR
        || category == ErrorCategory.SERVER_ERROR
        || category == ErrorCategory.UNKNOWN_ERROR;
  }

  /**
   * The retry delay for an automatic retry attempt (milliseconds).
   *
   * <p>Prefers a server-supplied {@code Retry-After}. When none was supplied, falls back to {@link
   * #calculateDelay(int)}: 1s, 2s, 4s exponential backoff.
   *
   * <p>A {@code Retry-After} is bounded to {@link #MAX_RETRY_AFTER_MS}.
   *
   * @param attemptNumber 1-based attempt number (1 for the first retry)
   * @param ex the terminal SDK exception carrying the optional {@code Retry-After} hint; may be
   *     {@code null}
   * @return sleep delay in milliseconds
   */
  static long resolveDelay(int attemptNumber, AnkaSecureSdkException ex) {
    Long retryAfterSeconds = ex != null ? ex.getRetryAfterSeconds() : null;
    if (retryAfterSeconds != null && retryAfterSeconds >= 0) {
      // Negative values fall through to the backoff. Values at or above 30 seconds are capped,
      // e.g. 45 gives 30000 ms and 5 gives 5000 ms.
      long delayMs = retryAfterSeconds >= 30 ? MAX_RETRY_AFTER_MS : retryAfterSeconds * 1000L;
      return delayMs;
    }
    return calculateDelay(attemptNumber);
  }

  /** Calculate exponential backoff delay. Formula: INITIAL_DELAY_MS * (MULTIPLIER ^ (attempt-1)) */
  private static long calculateDelay(int attemptNumber) {
    // Attempt 1 gives 1000, attempt 2 gives 2000, attempt 3 gives 4000 ms.
    return (long) (INITIAL_DELAY_MS * Math.pow(BACKOFF_MULTIPLIER, attemptNumber - 1));
  }

  /** Sleep for specified duration. */
  private static void sleep(long milliseconds) {
    try {
      Thread.sleep(milliseconds);
    } catch (InterruptedException e) {
      // The interrupt flag is restored instead of swallowed; the loop then goes on to retry
      // without waiting.
      Thread.currentThread().interrupt();
    }
  }

  /** Get user-friendly error message for category. */
  private static String getUserMessage(ErrorCategory category, ErrorContext ctx) {
    return switch (category) {
      case TRANSIENT_SERVER_ERROR ->
          "Server temporarily unavailable (HTTP " + ctx.httpStatus() + "). This is usually temporary.";
      case TRANSIENT_NETWORK_ERROR -> "Network timeout or connection failed. Check your internet connection.";
      // The exception message is shown unchanged for local file errors and may be null.
      case LOCAL_FILE_ERROR -> ctx.message();
      case ENCRYPTED_FILE_DETECTED -> "File is encrypted and cannot be processed directly.";
      case LICENSE_ERROR -> "License validation failed";
      case AUTH_ERROR ->
          "Authentication failed (HTTP " + ctx.httpStatus() + ")."
              + " Your session or credentials are invalid or expired \u2014 run 'init' to re-authenticate.";
      case FORBIDDEN -> forbiddenMessage(ctx);
      case NOT_FOUND ->
          "Resource not found: the requested key or resource does not exist.\n"
              + "Use 'list-keys' to see available keys.";
      case CLIENT_ERROR -> ctx.message() != null
          ? ctx.message()
          : "Invalid request (HTTP " + ctx.httpStatus() + "). Check input parameters.";
      case SERVER_ERROR -> "Server error (HTTP " + ctx.httpStatus() + "): "
          + (ctx.message() != null ? ctx.message() : "Internal server error");
      case UNKNOWN_ERROR -> "Unexpected error: "
          + (ctx.message() != null ? ctx.message() : "No details available");
    };
  }

  /** Display error message to user (for prompting scenarios). */
  private static void displayError(ErrorCategory category, ErrorContext context) {
    TerminalUtils.printStatus(getUserMessage(category, context), TerminalUtils.StatusIcon.ERROR);
    TerminalUtils.println();
  }

  /**
   * The final (no-more-retries) headline. Pure (no I/O) so it is unit-testable.
   *
   * @param category final error category
   * @param context error context
   * @return the headline, prefixed with the retry summary for transient categories
   */
  static String buildFinalErrorHeadline(ErrorCategory category, ErrorContext context) {
    String message = getUserMessage(category, context);
    // Only the transient categories are retried automatically, so only they get the
    // retry-exhausted prefix; every other category renders the message alone.
    if (category == ErrorCategory.TRANSIENT_SERVER_ERROR
        || category == ErrorCategory.TRANSIENT_NETWORK_ERROR) {
      // The "3 attempts" text is fixed and matches the transient limit in getMaxRetries; changing
      // one without the other makes the headline wrong.
      return "No more retries — operation failed after 3 attempts. " + message;
    }
    return message;
  }

  /** The notice shown before an automatic retry, with the resolved delay in seconds. */
  static String buildRetryNotice(int attempt, int maxRetries, long delayMs) {
    // Integer division truncates, e.g. 1500 ms shows as 1 second and 500 ms as 0 seconds.
    long seconds = delayMs / 1000;
    return "Retrying in "
        + seconds
        + " second"
        + (seconds != 1 ? "s" : "")
        + " (attempt "
        + (attempt + 1)
        + "/"
        + maxRetries
        + ")...";
  }

  /** Display final error when no retries remain. */
  private static void displayFinalError(ErrorCategory category, ErrorContext context) {
    TerminalUtils.printStatus(buildFinalErrorHeadline(category, context), TerminalUtils.StatusIcon.ERROR);

    if (category == ErrorCategory.TRANSIENT_SERVER_ERROR
        || category == ErrorCategory.TRANSIENT_NETWORK_ERROR) {
      TerminalUtils.println();
      TerminalUtils.println("Server may be down. Check server status or try again later.");
    }

    TerminalUtils.println();
  }

  /** Display retry message before automatic retry. */
  private static void displayRetryMessage(
      ErrorCategory category, ErrorContext context, int attempt, int maxRetries, long delayMs) {
    TerminalUtils.printStatus(getUserMessage(category, context), TerminalUtils.StatusIcon.INFO);
    TerminalUtils.println();
    TerminalUtils.printStatus(buildRetryNotice(attempt, maxRetries, delayMs), TerminalUtils.StatusIcon.INFO);
    TerminalUtils.println();
  }

  /** Display guidance for encrypted file error. */
  private static void displayEncryptedFileGuidance(ErrorContext context) {
    TerminalUtils.printStatus("File is encrypted", TerminalUtils.StatusIcon.WARNING);
    TerminalUtils.println();
    TerminalUtils.println(
        "This file cannot be processed directly because it's already encrypted.");
    TerminalUtils.println();
    TerminalUtils.println("Options:");
    TerminalUtils.println("  1. Use 'Decrypt File' to decrypt it first");
    TerminalUtils.println("  2. Use 'Re-encrypt File' to rotate encryption keys");
    TerminalUtils.println("  3. Import keystore with decryption keys");
    TerminalUtils.println();
  }

  /** Display guidance for license error (HTTP 402). */
  private static void displayLicenseError(ErrorContext context) {
    TerminalUtils.printStatus("License Validation Failed", TerminalUtils.StatusIcon.ERROR);
    TerminalUtils.println();
    TerminalUtils.println(selectLicenseSentence(context.responseBody()));
    TerminalUtils.println();
    TerminalUtils.printStatus("What to do:", TerminalUtils.StatusIcon.INFO);
    TerminalUtils.println("  1. Contact Examplesoft to renew or upgrade your license");
    TerminalUtils.println("  2. Email: support@examplesoft.example");
    TerminalUtils.println("  3. Visit: https://examplesoft.example/license");
    TerminalUtils.println();
    TerminalUtils.printStatus(
        "Note: Authentication will continue to work, but cryptographic", TerminalUtils.StatusIcon.INFO);
    TerminalUtils.println("      operations require a valid license.");
    TerminalUtils.println();
  }

  /**
   * Check if debug mode is enabled via application properties.
   *
   * @param properties Application properties (may be null)
   * @return true if debug mode is enabled
   */
  private static boolean isDebugEnabled(java.util.Properties properties) {
    if (properties == null) {
      return false;
    }
    // Missing properties default to INFO and false, which leaves debug off.
    String devLogLevel = properties.getProperty("dev.log.level", "INFO");
    String debugFlag = properties.getProperty("debug.mode", "false");
    // Debug mode is enabled if:
    // 1. Log level is DEBUG or TRACE
    // 2. debug.mode property is true
    return "DEBUG".equalsIgnoreCase(devLogLevel)
        || "TRACE".equalsIgnoreCase(devLogLevel)
        || "true".equalsIgnoreCase(debugFlag);
  }

  /**
   * Display debug information including HTTP status, response body, and job ID.
   *
   * @param context Error context with technical details
   */
  private static void displayDebugInfo(ErrorContext context) {
    TerminalUtils.println();
    TerminalUtils.println("Technical Details:");
    TerminalUtils.println("━".repeat(40));
    TerminalUtils.println("HTTP Status: " + context.httpStatus());

    if (context.jobId() != null) {
      TerminalUtils.println("Job ID: " + context.jobId());
    }

    if (context.responseBody() != null && !context.responseBody().isEmpty()) {
      TerminalUtils.println("Response Body:");
      // The body is masked first and then passed through InertText before printing.
      TerminalUtils.println(InertText.text(sanitizeResponseBody(context.responseBody())));
    }

    TerminalUtils.println("━".repeat(40));
    TerminalUtils.println();
  }

  /**
   * Sanitize response body to remove sensitive information before displaying in debug mode.
   *
   * @param body Raw response body
   * @return Sanitized response body safe for display
   */
  private static String sanitizeResponseBody(String body) {
    if (body == null) {
      return "";
    }

    String sanitized = body;

    // Mask bearer JWT tokens
    sanitized =
        sanitized.replaceAll("Bearer [A-Za-z0-9-_=]+\\.[A-Za-z0-9-_=]+\\.[A-Za-z0-9-_.+/=]*", "Bearer ***");

    // Sanitize passwords in common patterns
    sanitized = sanitized.replaceAll("\"password\"\\s*:\\s*\"[^\"]*\"", "\"password\":\"***\"");

    return sanitized;
  }

  /**
   * Message for an HTTP 403 (Forbidden).
   *
   * <p>When the response is a problem document with a specific (non-generic) {@code type} and a
   * non-blank {@code detail}, and the exception message is non-blank, that message is reported.
   * A missing {@code type}, the generic {@code /errors/forbidden} type, or a missing detail falls
   * back to a generic permission message.
   *
   * @param ctx error context carrying the raw problem body
   * @return the user-facing 403 message, never null
   */
  static String forbiddenMessage(ErrorContext ctx) {
    String detail = problemMember(ctx.responseBody(), "detail");
    String type = problemMember(ctx.responseBody(), "type");

    // A missing type counts as generic, so the specific message is used only when the server sends
    // a non-generic type.
    boolean genericForbidden = type == null || type.endsWith(GENERIC_FORBIDDEN_TYPE_SUFFIX);
    if (!genericForbidden
        && detail != null
        && !detail.isBlank()
        && ctx.message() != null
        && !ctx.message().isBlank()) {
      // The exception message is shown, not the parsed detail; detail only has to be present and
      // non-blank to allow it.
      return "Forbidden (HTTP " + ctx.httpStatus() + "): " + ctx.message();
    }
    return "Forbidden (HTTP "
        + ctx.httpStatus()
        + "): your credentials are valid, but you do not have permission for this operation."
        + " The required scope may not be granted to your client — contact your administrator.";
  }

  /** Build error context from exception. Extracts all relevant information. */
  static ErrorContext buildContext(String operation, AnkaSecureSdkException ex) {
    String jobId = extractJobId(ex);
    return new ErrorContext(
        operation, jobId, ex.getHttpStatus(), ex.getResponseBody(), ex.getMessage());
  }

  /**
   * Extract job ID from exception if available.
   *
   * @param ex SDK exception
   * @return always null: no job ID is taken from the exception
   */
  private static String extractJobId(AnkaSecureSdkException ex) {
    // A null job id means displayDebugInfo never prints the Job ID line.
    return null;
  }
}
