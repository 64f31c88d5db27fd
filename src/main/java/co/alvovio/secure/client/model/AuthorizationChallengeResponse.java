/*
 * Holds one authorization-challenge result as a Gson model: an optional authorization code, an
 * error, an auth session, the next step, lists and nested option objects for methods, tenants,
 * paths, passkey and TOTP enrolment, and browser redirect data. Reading through the adapter built
 * by CustomTypeAdapterFactory parses a JSON tree, checks its shape with validateJsonElement, maps
 * it with Gson's reflective delegate, then records the raw error and next texts. Both enums fold
 * unrecognised text into UNKNOWN_DEFAULT_OPEN_API, and the transient errorAsString and
 * nextAsString fields keep the original text so the AsString getters and the write path can return
 * it unchanged. No field is required, and openapiFields lists the sixteen JSON keys that the
 * stricter candidate check allows.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * The next authorize-entry step selected by path advancement.
 */
public class AuthorizationChallengeResponse {
  /**
   * Each SERIALIZED_NAME constant is the JSON key for the field below it. The same key strings
   * appear as literals in openapiFields, validateJsonElement and toString's redaction lookups, so
   * renaming a key means changing all of those together.
   */
  public static final String SERIALIZED_NAME_AUTHORIZATION_CODE = "authorization_code";
  @SerializedName(SERIALIZED_NAME_AUTHORIZATION_CODE)
  @Nullable
  private String authorizationCode;

  /**
   * Error returned by the authorization challenge.
   */
  @JsonAdapter(ErrorEnum.Adapter.class)
  public enum ErrorEnum {
    /**
     * Each constant carries its exact wire text. getValue, toString and the adapter write that
     * text, and fromValue compares input against it.
     */
    INSUFFICIENT_AUTHORIZATION("insufficient_authorization"),
    
    REDIRECT_TO_WEB("redirect_to_web"),

    /**
     * Catch-all for text not listed above. Its own text "unknown_default_open_api" also matches it
     * through the normal loop in fromValue.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    ErrorEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Compares against each declared wire value in declaration order. Any text not listed yields
     * UNKNOWN_DEFAULT_OPEN_API; null yields null.
     */
    public static ErrorEnum fromValue(String value) {
      for (ErrorEnum b : ErrorEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return value == null ? null : UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<ErrorEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final ErrorEnum enumeration) throws IOException {
        // Writes the wire text, not the constant name, so REDIRECT_TO_WEB goes out as
        // "redirect_to_web". UNKNOWN_DEFAULT_OPEN_API writes its placeholder text, which
        // writeEnumWireValues replaces when the response is written through
        // CustomTypeAdapterFactory's adapter and raw text was recorded.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public ErrorEnum read(final JsonReader jsonReader) throws IOException {
        // nextString requires a string or number token. Text that fromValue cannot match comes
        // back as UNKNOWN_DEFAULT_OPEN_API.
        String value = jsonReader.nextString();
        return ErrorEnum.fromValue(value);
      }
    }

    /**
     * The caller passes only non-null primitives, so getAsString succeeds. The fromValue result is
     * discarded, and because unmatched text maps to UNKNOWN_DEFAULT_OPEN_API instead of throwing,
     * no string value is rejected here.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      ErrorEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_ERROR = "error";
  @SerializedName(SERIALIZED_NAME_ERROR)
  @Nullable
  private ErrorEnum error;
  /**
   * Raw JSON text of "error" as last read, set only by recordEnumWireValues. Gson skips transient
   * fields, so the delegate adapter never reads or writes it. It is consulted only while error is
   * UNKNOWN_DEFAULT_OPEN_API, so a leftover value after setting a known constant has no effect.
   */
  private transient String errorAsString;

  public static final String SERIALIZED_NAME_AUTH_SESSION = "auth_session";
  @SerializedName(SERIALIZED_NAME_AUTH_SESSION)
  @Nullable
  private String authSession;

  /**
   * The next authorize-entry step.
   */
  @JsonAdapter(NextEnum.Adapter.class)
  public enum NextEnum {
    /**
     * Wire texts here use hyphens, e.g. "tenant-selection", while the constant names use
     * underscores. Only the hyphenated text matches in fromValue.
     */
    CREDENTIAL("credential"),
    
    TENANT_SELECTION("tenant-selection"),
    
    SECOND_FACTOR("second-factor"),
    
    ENROLMENT_REQUIRED("enrolment-required"),
    
    SETUP("setup"),
    
    RECOVERY("recovery"),

    /**
     * Same fallback role as in ErrorEnum: any unlisted, non-null text maps here.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    NextEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Matching is exact and case-sensitive; for example "second-factor" matches but
     * "SECOND_FACTOR" does not. Unmatched text yields UNKNOWN_DEFAULT_OPEN_API; null yields null.
     */
    public static NextEnum fromValue(String value) {
      for (NextEnum b : NextEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return value == null ? null : UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<NextEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final NextEnum enumeration) throws IOException {
        // Emits the hyphenated wire text, e.g. SECOND_FACTOR becomes "second-factor".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public NextEnum read(final JsonReader jsonReader) throws IOException {
        // Unmatched text reads as UNKNOWN_DEFAULT_OPEN_API, and the original text survives only
        // through nextAsString.
        String value = jsonReader.nextString();
        return NextEnum.fromValue(value);
      }
    }

    /**
     * Like ErrorEnum.validateJsonElement, this never rejects a string value; it only needs
     * getAsString to succeed.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      NextEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_NEXT = "next";
  @SerializedName(SERIALIZED_NAME_NEXT)
  @Nullable
  private NextEnum next;
  /**
   * Raw "next" text as last read. Reading {"next":"custom-step"} sets next to
   * UNKNOWN_DEFAULT_OPEN_API and this field to "custom-step". getNextAsString then returns
   * "custom-step", and writing the object emits "custom-step" again instead of the placeholder.
   */
  private transient String nextAsString;

  /**
   * The four list fields start as empty ArrayLists, so a new instance reports [] rather than null
   * until a setter or the JSON replaces them. Gson builds instances with the implicit no-argument
   * constructor, so a key absent from the input leaves that empty list in place.
   */
  public static final String SERIALIZED_NAME_METHODS = "methods";
  @SerializedName(SERIALIZED_NAME_METHODS)
  @Nullable
  private List<String> methods = new ArrayList<>();

  public static final String SERIALIZED_NAME_PUBLIC_KEY = "public_key";
  @SerializedName(SERIALIZED_NAME_PUBLIC_KEY)
  @Nullable
  private PublicKeyRequestOptions publicKey;

  public static final String SERIALIZED_NAME_TENANTS = "tenants";
  @SerializedName(SERIALIZED_NAME_TENANTS)
  @Nullable
  private List<AuthorizationChallengeTenantOption> tenants = new ArrayList<>();

  public static final String SERIALIZED_NAME_PATHS = "paths";
  @SerializedName(SERIALIZED_NAME_PATHS)
  @Nullable
  private List<AuthorizationChallengePath> paths = new ArrayList<>();

  public static final String SERIALIZED_NAME_PUBLIC_KEY_CREATION = "public_key_creation";
  @SerializedName(SERIALIZED_NAME_PUBLIC_KEY_CREATION)
  @Nullable
  private PublicKeyCreationOptions publicKeyCreation;

  public static final String SERIALIZED_NAME_TOTP = "totp";
  @SerializedName(SERIALIZED_NAME_TOTP)
  @Nullable
  private AuthorizationChallengeTotpEnrolment totp;

  public static final String SERIALIZED_NAME_RECOVERY_CODES = "recovery_codes";
  @SerializedName(SERIALIZED_NAME_RECOVERY_CODES)
  @Nullable
  private List<String> recoveryCodes = new ArrayList<>();

  public static final String SERIALIZED_NAME_RECOVERABILITY_RECOMMENDED = "recoverability_recommended";
  @SerializedName(SERIALIZED_NAME_RECOVERABILITY_RECOMMENDED)
  @Nullable
  private Boolean recoverabilityRecommended;

  public static final String SERIALIZED_NAME_REQUEST_URI = "request_uri";
  @SerializedName(SERIALIZED_NAME_REQUEST_URI)
  @Nullable
  private String requestUri;

  public static final String SERIALIZED_NAME_EXPIRES_IN = "expires_in";
  @SerializedName(SERIALIZED_NAME_EXPIRES_IN)
  @Nullable
  private Long expiresIn;

  public static final String SERIALIZED_NAME_PASSKEY_AVAILABLE = "passkey_available";
  @SerializedName(SERIALIZED_NAME_PASSKEY_AVAILABLE)
  @Nullable
  private Boolean passkeyAvailable;

  public static final String SERIALIZED_NAME_PASSKEY_UNAVAILABLE_REASON = "passkey_unavailable_reason";
  @SerializedName(SERIALIZED_NAME_PASSKEY_UNAVAILABLE_REASON)
  @Nullable
  private String passkeyUnavailableReason;

  /**
   * Fluent setters like this one assign the field and return this so calls chain, e.g. new
   * AuthorizationChallengeResponse().next(NextEnum.SETUP).passkeyAvailable(true).
   */
  public AuthorizationChallengeResponse authorizationCode(@Nullable String authorizationCode) {
    this.authorizationCode = authorizationCode;
    return this;
  }

  /**
   * Redirect authorization code returned when this route emits a browser response.
   * @return authorizationCode
   */

  @Nullable
  public String getAuthorizationCode() {
    return authorizationCode;
  }

  public void setAuthorizationCode(@Nullable String authorizationCode) {
    this.authorizationCode = authorizationCode;
  }
  /**
   * This leaves errorAsString untouched. Setting UNKNOWN_DEFAULT_OPEN_API on a never-read instance
   * makes getErrorAsString return null and the written JSON carry "unknown_default_open_api". On
   * an instance read with "redirect_to_web", both instead yield the recorded "redirect_to_web".
   */
  public AuthorizationChallengeResponse error(@Nullable ErrorEnum error) {
    this.error = error;
    return this;
  }

  /**
   * Error returned by the authorization challenge.
   * @return error
   */

  @Nullable
  public ErrorEnum getError() {
    return error;
  }

  public void setError(@Nullable ErrorEnum error) {
    this.error = error;
  }

  /**
   * For a known constant this returns its own text, e.g. INSUFFICIENT_AUTHORIZATION gives
   * "insufficient_authorization". For UNKNOWN_DEFAULT_OPEN_API it returns the text recorded at
   * read time, which may be null. With no error set it returns null.
   */
  public String getErrorAsString() {
    if (error == null) {
      return null;
    }
    return error == ErrorEnum.UNKNOWN_DEFAULT_OPEN_API ? errorAsString : String.valueOf(error.getValue());
  }
  public AuthorizationChallengeResponse authSession(@Nullable String authSession) {
    this.authSession = authSession;
    return this;
  }

  /**
   * Opaque continuation token for the browser-entry path.
   * @return authSession
   */

  @Nullable
  public String getAuthSession() {
    return authSession;
  }

  public void setAuthSession(@Nullable String authSession) {
    this.authSession = authSession;
  }
  /**
   * Like error(...), this leaves nextAsString as it was, with the same effects on getNextAsString
   * and on writing.
   */
  public AuthorizationChallengeResponse next(@Nullable NextEnum next) {
    this.next = next;
    return this;
  }

  /**
   * The next authorize-entry step.
   * @return next
   */

  @Nullable
  public NextEnum getNext() {
    return next;
  }

  public void setNext(@Nullable NextEnum next) {
    this.next = next;
  }

  /**
   * Same three cases as getErrorAsString, e.g. TENANT_SELECTION gives "tenant-selection".
   */
  public String getNextAsString() {
    if (next == null) {
      return null;
    }
    return next == NextEnum.UNKNOWN_DEFAULT_OPEN_API ? nextAsString : String.valueOf(next.getValue());
  }
  /**
   * Stores the caller's list itself, so later changes to that list show through this object.
   * Passing null makes getMethods return null until addMethodsItem creates a new list.
   */
  public AuthorizationChallengeResponse methods(@Nullable List<String> methods) {
    this.methods = methods;
    return this;
  }

  /**
   * Recreates an empty ArrayList when methods is null, then appends; duplicates and null items are
   * added as given. If a setter installed an unmodifiable list, the add throws
   * UnsupportedOperationException.
   */
  public AuthorizationChallengeResponse addMethodsItem(String methodsItem) {
    if (this.methods == null) {
      this.methods = new ArrayList<>();
    }
    this.methods.add(methodsItem);
    return this;
  }

  /**
   * Remaining authentication factor family labels.
   * @return methods
   */

  @Nullable
  public List<String> getMethods() {
    // Returns the live list, not a copy, so callers that modify it change this response, including
    // its equals and hashCode results.
    return methods;
  }

  public void setMethods(@Nullable List<String> methods) {
    this.methods = methods;
  }
  public AuthorizationChallengeResponse publicKey(@Nullable PublicKeyRequestOptions publicKey) {
    this.publicKey = publicKey;
    return this;
  }

  /**
   * Optional passkey assertion options for path advancement.
   * @return publicKey
   */

  @Nullable
  public PublicKeyRequestOptions getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(@Nullable PublicKeyRequestOptions publicKey) {
    this.publicKey = publicKey;
  }
  public AuthorizationChallengeResponse tenants(@Nullable List<AuthorizationChallengeTenantOption> tenants) {
    this.tenants = tenants;
    return this;
  }

  /**
   * Same lazy-create-then-append pattern as addMethodsItem.
   */
  public AuthorizationChallengeResponse addTenantsItem(AuthorizationChallengeTenantOption tenantsItem) {
    if (this.tenants == null) {
      this.tenants = new ArrayList<>();
    }
    this.tenants.add(tenantsItem);
    return this;
  }

  /**
   * Tenant options for a tenant-selection path advancement result.
   * @return tenants
   */
  @Nullable
  public List<AuthorizationChallengeTenantOption> getTenants() {
    return tenants;
  }

  public void setTenants(@Nullable List<AuthorizationChallengeTenantOption> tenants) {
    this.tenants = tenants;
  }
  public AuthorizationChallengeResponse paths(@Nullable List<AuthorizationChallengePath> paths) {
    this.paths = paths;
    return this;
  }

  /**
   * Same lazy-create-then-append pattern as addMethodsItem.
   */
  public AuthorizationChallengeResponse addPathsItem(AuthorizationChallengePath pathsItem) {
    if (this.paths == null) {
      this.paths = new ArrayList<>();
    }
    this.paths.add(pathsItem);
    return this;
  }

  /**
   * Remaining next-capable paths.
   * @return paths
   */
  @Nullable
  public List<AuthorizationChallengePath> getPaths() {
    return paths;
  }

  public void setPaths(@Nullable List<AuthorizationChallengePath> paths) {
    this.paths = paths;
  }
  public AuthorizationChallengeResponse publicKeyCreation(@Nullable PublicKeyCreationOptions publicKeyCreation) {
    this.publicKeyCreation = publicKeyCreation;
    return this;
  }

  /**
   * Passkey enrolment creation options when enrolment starts.
   * @return publicKeyCreation
   */

  @Nullable
  public PublicKeyCreationOptions getPublicKeyCreation() {
    return publicKeyCreation;
  }

  public void setPublicKeyCreation(@Nullable PublicKeyCreationOptions publicKeyCreation) {
    this.publicKeyCreation = publicKeyCreation;
  }
  public AuthorizationChallengeResponse totp(@Nullable AuthorizationChallengeTotpEnrolment totp) {
    this.totp = totp;
    return this;
  }

  /**
   * TOTP enrolment material for enrolment paths.
   * @return totp
   */

  @Nullable
  public AuthorizationChallengeTotpEnrolment getTotp() {
    return totp;
  }

  public void setTotp(@Nullable AuthorizationChallengeTotpEnrolment totp) {
    this.totp = totp;
  }
  public AuthorizationChallengeResponse recoveryCodes(@Nullable List<String> recoveryCodes) {
    this.recoveryCodes = recoveryCodes;
    return this;
  }

  /**
   * Same lazy-create-then-append pattern as addMethodsItem.
   */
  public AuthorizationChallengeResponse addRecoveryCodesItem(String recoveryCodesItem) {
    if (this.recoveryCodes == null) {
      this.recoveryCodes = new ArrayList<>();
    }
    this.recoveryCodes.add(recoveryCodesItem);
    return this;
  }

  /**
   * Recovery codes shown after TOTP activation completes.
   * @return recoveryCodes
   */

  @Nullable
  public List<String> getRecoveryCodes() {
    return recoveryCodes;
  }

  public void setRecoveryCodes(@Nullable List<String> recoveryCodes) {
    this.recoveryCodes = recoveryCodes;
  }
  public AuthorizationChallengeResponse recoverabilityRecommended(@Nullable Boolean recoverabilityRecommended) {
    this.recoverabilityRecommended = recoverabilityRecommended;
    return this;
  }

  /**
   * Backup-code alternative reflected to the browser as recommended.
   * @return recoverabilityRecommended
   */

  @Nullable
  public Boolean getRecoverabilityRecommended() {
    return recoverabilityRecommended;
  }

  public void setRecoverabilityRecommended(@Nullable Boolean recoverabilityRecommended) {
    this.recoverabilityRecommended = recoverabilityRecommended;
  }
  public AuthorizationChallengeResponse requestUri(@Nullable String requestUri) {
    this.requestUri = requestUri;
    return this;
  }

  /**
   * Browser redirect target carrying the next request handle.
   * @return requestUri
   */

  @Nullable
  public String getRequestUri() {
    return requestUri;
  }

  public void setRequestUri(@Nullable String requestUri) {
    this.requestUri = requestUri;
  }
  public AuthorizationChallengeResponse expiresIn(@Nullable Long expiresIn) {
    this.expiresIn = expiresIn;
    return this;
  }

  /**
   * Browser redirect lifetime.
   * @return expiresIn
   */

  @Nullable
  public Long getExpiresIn() {
    return expiresIn;
  }

  public void setExpiresIn(@Nullable Long expiresIn) {
    this.expiresIn = expiresIn;
  }
  public AuthorizationChallengeResponse passkeyAvailable(@Nullable Boolean passkeyAvailable) {
    this.passkeyAvailable = passkeyAvailable;
    return this;
  }

  /**
   * Whether this browser is known to support passkeys.
   * @return passkeyAvailable
   */

  @Nullable
  public Boolean getPasskeyAvailable() {
    return passkeyAvailable;
  }

  public void setPasskeyAvailable(@Nullable Boolean passkeyAvailable) {
    this.passkeyAvailable = passkeyAvailable;
  }
  public AuthorizationChallengeResponse passkeyUnavailableReason(@Nullable String passkeyUnavailableReason) {
    this.passkeyUnavailableReason = passkeyUnavailableReason;
    return this;
  }

  /**
   * Why passkey is unavailable on this browser, when known.
   * @return passkeyUnavailableReason
   */

  @Nullable
  public String getPasskeyUnavailableReason() {
    return passkeyUnavailableReason;
  }

  public void setPasskeyUnavailableReason(@Nullable String passkeyUnavailableReason) {
    this.passkeyUnavailableReason = passkeyUnavailableReason;
  }

  /**
   * An exact class match is required, so a subclass instance never equals a base instance. The
   * sixteen serialised fields are compared with Objects.equals, and lists compare element by
   * element. The transient wire strings are left out, so two responses read with different
   * unrecognised next texts compare equal, because both hold UNKNOWN_DEFAULT_OPEN_API.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final AuthorizationChallengeResponse authorizationChallengeResponse = (AuthorizationChallengeResponse) o;
    return Objects.equals(this.authorizationCode, authorizationChallengeResponse.authorizationCode) &&
        Objects.equals(this.error, authorizationChallengeResponse.error) &&
        Objects.equals(this.authSession, authorizationChallengeResponse.authSession) &&
        Objects.equals(this.next, authorizationChallengeResponse.next) &&
        Objects.equals(this.methods, authorizationChallengeResponse.methods) &&
        Objects.equals(this.publicKey, authorizationChallengeResponse.publicKey) &&
        Objects.equals(this.tenants, authorizationChallengeResponse.tenants) &&
        Objects.equals(this.paths, authorizationChallengeResponse.paths) &&
        Objects.equals(this.publicKeyCreation, authorizationChallengeResponse.publicKeyCreation) &&
        Objects.equals(this.totp, authorizationChallengeResponse.totp) &&
        Objects.equals(this.recoveryCodes, authorizationChallengeResponse.recoveryCodes) &&
        Objects.equals(this.recoverabilityRecommended, authorizationChallengeResponse.recoverabilityRecommended) &&
        Objects.equals(this.requestUri, authorizationChallengeResponse.requestUri) &&
        Objects.equals(this.expiresIn, authorizationChallengeResponse.expiresIn) &&
        Objects.equals(this.passkeyAvailable, authorizationChallengeResponse.passkeyAvailable) &&
        Objects.equals(this.passkeyUnavailableReason, authorizationChallengeResponse.passkeyUnavailableReason);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Hashes the same sixteen fields that equals compares, so equal objects get equal hashes.
    // Lists are mutable, so changing one after the object is placed in a hash set changes its
    // hash.
    return Objects.hash(authorizationCode, error, authSession, next, methods, publicKey, tenants, paths, publicKeyCreation, totp, recoveryCodes, recoverabilityRecommended, requestUri, expiresIn, passkeyAvailable, passkeyUnavailableReason);
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthorizationChallengeResponse {\n");
    // Each value passes through StringUtil.redactIfSensitive, keyed by its JSON name, before it is
    // indented. What is printed for a field therefore depends on that helper, not on this class.
    sb.append("    authorizationCode: ").append(toIndentedString(StringUtil.redactIfSensitive("authorization_code", authorizationCode))).append("\n");
    sb.append("    error: ").append(toIndentedString(StringUtil.redactIfSensitive("error", error))).append("\n");
    sb.append("    authSession: ").append(toIndentedString(StringUtil.redactIfSensitive("auth_session", authSession))).append("\n");
    sb.append("    next: ").append(toIndentedString(StringUtil.redactIfSensitive("next", next))).append("\n");
    sb.append("    methods: ").append(toIndentedString(StringUtil.redactIfSensitive("methods", methods))).append("\n");
    sb.append("    publicKey: ").append(toIndentedString(StringUtil.redactIfSensitive("public_key", publicKey))).append("\n");
    sb.append("    tenants: ").append(toIndentedString(StringUtil.redactIfSensitive("tenants", tenants))).append("\n");
    sb.append("    paths: ").append(toIndentedString(StringUtil.redactIfSensitive("paths", paths))).append("\n");
    sb.append("    publicKeyCreation: ").append(toIndentedString(StringUtil.redactIfSensitive("public_key_creation", publicKeyCreation))).append("\n");
    sb.append("    totp: ").append(toIndentedString(StringUtil.redactIfSensitive("totp", totp))).append("\n");
    sb.append("    recoveryCodes: ").append(toIndentedString(StringUtil.redactIfSensitive("recovery_codes", recoveryCodes))).append("\n");
    sb.append("    recoverabilityRecommended: ").append(toIndentedString(StringUtil.redactIfSensitive("recoverability_recommended", recoverabilityRecommended))).append("\n");
    sb.append("    requestUri: ").append(toIndentedString(StringUtil.redactIfSensitive("request_uri", requestUri))).append("\n");
    sb.append("    expiresIn: ").append(toIndentedString(StringUtil.redactIfSensitive("expires_in", expiresIn))).append("\n");
    sb.append("    passkeyAvailable: ").append(toIndentedString(StringUtil.redactIfSensitive("passkey_available", passkeyAvailable))).append("\n");
    sb.append("    passkeyUnavailableReason: ").append(toIndentedString(StringUtil.redactIfSensitive("passkey_unavailable_reason", passkeyUnavailableReason))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents continuation lines so a nested model's multi-line toString sits under its field;
    // e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Both sets are public and mutable. openapiFields is filled once in the static block and read by
   * validateJsonElementAsCandidate to reject unknown keys. openapiRequiredFields stays empty, so
   * no key is required.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  /**
   * Runs after the delegate builds the instance. It stores the raw text of both enum keys whether
   * or not the text matched, so a known value like "setup" is kept too, though the getters ignore
   * it then. A missing or JSON-null key stores null.
   */
  private static void recordEnumWireValues(AuthorizationChallengeResponse instance, JsonObject jsonObj) {
    instance.errorAsString = wireString(jsonObj.get(SERIALIZED_NAME_ERROR));
    instance.nextAsString = wireString(jsonObj.get(SERIALIZED_NAME_NEXT));
  }

  /**
   * Runs after the delegate has written the tree. It replaces the placeholder text only when the
   * enum is UNKNOWN_DEFAULT_OPEN_API and recorded text exists, so known constants always write
   * their own text. addProperty overwrites the key the delegate already wrote.
   */
  private static void writeEnumWireValues(AuthorizationChallengeResponse value, JsonObject obj) {
    if (value.error == ErrorEnum.UNKNOWN_DEFAULT_OPEN_API && value.errorAsString != null) {
      obj.addProperty(SERIALIZED_NAME_ERROR, value.errorAsString);
    }
    if (value.next == NextEnum.UNKNOWN_DEFAULT_OPEN_API && value.nextAsString != null) {
      obj.addProperty(SERIALIZED_NAME_NEXT, value.nextAsString);
    }
  }

  /**
   * Absent keys and JSON null both give null. Any other element uses getAsString, so a number 7
   * gives "7". Validation runs before this, so only primitives reach it on the read path.
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // A HashSet keeps no order; only membership matters to the candidate check.
    openapiFields.add("authorization_code");
    openapiFields.add("error");
    openapiFields.add("auth_session");
    openapiFields.add("next");
    openapiFields.add("methods");
    openapiFields.add("public_key");
    openapiFields.add("tenants");
    openapiFields.add("paths");
    openapiFields.add("public_key_creation");
    openapiFields.add("totp");
    openapiFields.add("recovery_codes");
    openapiFields.add("recoverability_recommended");
    openapiFields.add("request_uri");
    openapiFields.add("expires_in");
    openapiFields.add("passkey_available");
    openapiFields.add("passkey_unavailable_reason");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to AuthorizationChallengeResponse
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!AuthorizationChallengeResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AuthorizationChallengeResponse is not found in the empty JSON string", AuthorizationChallengeResponse.openapiRequiredFields.toString()));
        }
      }

        if (jsonElement != null && !jsonElement.isJsonObject()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AuthorizationChallengeResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
        }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Absent and JSON-null values are accepted. Any primitive passes, including numbers and
      // booleans, so "authorization_code": 5 is not rejected here.
      if ((jsonObj.get("authorization_code") != null && !jsonObj.get("authorization_code").isJsonNull()) && !jsonObj.get("authorization_code").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `authorization_code` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("authorization_code"))));
      }
      if ((jsonObj.get("error") != null && !jsonObj.get("error").isJsonNull()) && !jsonObj.get("error").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `error` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("error"))));
      }
      // Runs only after the primitive check above, so getAsString inside succeeds. Because
      // fromValue never throws, no string value of error is rejected.
      if (jsonObj.get("error") != null && !jsonObj.get("error").isJsonNull()) {
        ErrorEnum.validateJsonElement(jsonObj.get("error"));
      }
      if ((jsonObj.get("auth_session") != null && !jsonObj.get("auth_session").isJsonNull()) && !jsonObj.get("auth_session").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `auth_session` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("auth_session"))));
      }
      if ((jsonObj.get("next") != null && !jsonObj.get("next").isJsonNull()) && !jsonObj.get("next").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `next` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("next"))));
      }
      if (jsonObj.get("next") != null && !jsonObj.get("next").isJsonNull()) {
        NextEnum.validateJsonElement(jsonObj.get("next"));
      }
      // Only the container type is checked; the array's elements are not examined here.
      if ((jsonObj.get("methods") != null && !jsonObj.get("methods").isJsonNull()) && !jsonObj.get("methods").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `methods` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("methods"))));
      }
      // Handed to PublicKeyRequestOptions.validateJsonElement; this class adds no checks of its
      // own for the nested object.
      if (jsonObj.get("public_key") != null && !jsonObj.get("public_key").isJsonNull()) {
        PublicKeyRequestOptions.validateJsonElement(jsonObj.get("public_key"));
      }
      if (jsonObj.get("tenants") != null && !jsonObj.get("tenants").isJsonNull()) {
        JsonArray jsonArraytenants = jsonObj.getAsJsonArray("tenants");
        if (jsonArraytenants != null) {
            if (!jsonObj.get("tenants").isJsonArray()) {
              throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `tenants` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("tenants"))));
            }

            // validate the optional field `tenants` (array)
            for (int i = 0; i < jsonArraytenants.size(); i++) {
              // Elements are checked in order, and the first failing element stops the loop with
              // that element's exception.
              AuthorizationChallengeTenantOption.validateJsonElement(jsonArraytenants.get(i));
            }
        }
      }
      if (jsonObj.get("paths") != null && !jsonObj.get("paths").isJsonNull()) {
        JsonArray jsonArraypaths = jsonObj.getAsJsonArray("paths");
        if (jsonArraypaths != null) {
            if (!jsonObj.get("paths").isJsonArray()) {
              throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `paths` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("paths"))));
            }

            // validate the optional field `paths` (array)
            for (int i = 0; i < jsonArraypaths.size(); i++) {
              // Elements are checked in order, and the first failing element stops the loop with
              // that element's exception.
              AuthorizationChallengePath.validateJsonElement(jsonArraypaths.get(i));
            }
        }
      }
      if (jsonObj.get("public_key_creation") != null && !jsonObj.get("public_key_creation").isJsonNull()) {
        PublicKeyCreationOptions.validateJsonElement(jsonObj.get("public_key_creation"));
      }
      if (jsonObj.get("totp") != null && !jsonObj.get("totp").isJsonNull()) {
        AuthorizationChallengeTotpEnrolment.validateJsonElement(jsonObj.get("totp"));
      }
      // As with methods, only the array container is checked, not the codes inside it.
      if ((jsonObj.get("recovery_codes") != null && !jsonObj.get("recovery_codes").isJsonNull()) && !jsonObj.get("recovery_codes").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recovery_codes` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recovery_codes"))));
      }
      if ((jsonObj.get("request_uri") != null && !jsonObj.get("request_uri").isJsonNull()) && !jsonObj.get("request_uri").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `request_uri` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("request_uri"))));
      }
      // This is the last check. recoverability_recommended, expires_in and passkey_available get
      // no check in this method, so a wrong type in them is left to the delegate adapter's
      // conversion.
      if ((jsonObj.get("passkey_unavailable_reason") != null && !jsonObj.get("passkey_unavailable_reason").isJsonNull()) && !jsonObj.get("passkey_unavailable_reason").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `passkey_unavailable_reason` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("passkey_unavailable_reason"))));
      }
  }

 /**
  * Validates the JSON element like {@link #validateJsonElement(JsonElement)} and
  * additionally rejects fields that are not defined in AuthorizationChallengeResponse.
  *
  * @param jsonElement JSON
  * @throws IOException if the JSON is invalid
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the shape checks first, then walks every top-level key. For example,
    // {"next":"setup","extra":1} passes validateJsonElement but fails here on "extra". Keys inside
    // nested objects are not checked by this loop.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // getAsJsonObject cannot meet a non-object here, because validateJsonElement already
      // rejected those.
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AuthorizationChallengeResponse` properties", entry.getKey()));
        }
      }
    }
  }

 /**
  * Create an instance of AuthorizationChallengeResponse given a JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AuthorizationChallengeResponse
  * @throws IOException if the JSON string is invalid with respect to AuthorizationChallengeResponse
  */
  public static AuthorizationChallengeResponse fromJson(String jsonString) throws IOException {
    // Goes through the shared Gson from JSON.getGson(), so whether the custom adapter and its
    // validation run depends on that instance's registered factories.
    return JSON.getGson().fromJson(jsonString, AuthorizationChallengeResponse.class);
  }

 /**
  * Convert an instance of AuthorizationChallengeResponse to a JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Uses the same shared Gson as fromJson, so any registered adapter also decides how unknown
    // enum text is written.
    return JSON.getGson().toJson(this);
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)  {
      // Returning null tells Gson this factory does not handle the type, so Gson moves on to later
      // factories. isAssignableFrom also accepts subclasses.
      if (!AuthorizationChallengeResponse.class.isAssignableFrom(type.getRawType())) {
        return null;
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and returns the next adapter Gson would use for the
      // class. Asking gson.getAdapter instead would return this same adapter and recurse.
      final TypeAdapter<AuthorizationChallengeResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AuthorizationChallengeResponse.class));

      // nullSafe makes a null value write JSON null, and makes a JSON null read back as null
      // without reaching validation.
      return (TypeAdapter<T>) new TypeAdapter<AuthorizationChallengeResponse>() {
        @Override
        public void write(JsonWriter out, AuthorizationChallengeResponse value) throws IOException {
          // value is non-null here because of nullSafe. The delegate produces the plain field
          // mapping, including enum placeholder text, before writeEnumWireValues patches it.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          AuthorizationChallengeResponse.writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public AuthorizationChallengeResponse read(JsonReader in) throws IOException {
          // Reads the whole value into a tree first, so the same tree can be validated, mapped and
          // scanned for raw enum text without re-reading the stream.
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation must come before fromJsonTree so badly shaped input fails with the
          // descriptive IllegalArgumentException from validateJsonElement. Unknown keys are not
          // rejected on this path; only validateJsonElementAsCandidate rejects them.
          validateJsonElement(jsonElement);
          AuthorizationChallengeResponse instance = thisAdapter.fromJsonTree(jsonElement);
          // Must follow construction because it writes into the new instance. getAsJsonObject
          // cannot fail, since validation confirmed an object.
          AuthorizationChallengeResponse.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }

}
