/*
 * Holds one human login session as a Gson-mapped model: identifiers, sign-in details, an
 * identity-provider kind enum, a list of method strings, timestamps, Boolean flags and optional
 * strings. Instances are built with fluent or plain setters, or read from JSON through
 * CustomTypeAdapterFactory. Its reader first checks the raw tree with validateJsonElement, then
 * lets Gson's delegate adapter fill the fields, then records the raw idpKind text. Its writer lets
 * the delegate build a tree and then puts an unrecognised idpKind back in its original text. The
 * static openapiFields and openapiRequiredFields sets drive the key checks in both validation
 * methods.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class HumanSessionResponse {
  public static final String SERIALIZED_NAME_SESSION_ID = "sessionId";
  @SerializedName(SERIALIZED_NAME_SESSION_ID)
  @Nonnull
  private UUID sessionId;

  public static final String SERIALIZED_NAME_TENANT_ID = "tenantId";
  @SerializedName(SERIALIZED_NAME_TENANT_ID)
  @Nonnull
  private UUID tenantId;

  public static final String SERIALIZED_NAME_AUTH_TIME = "authTime";
  @SerializedName(SERIALIZED_NAME_AUTH_TIME)
  @Nullable
  private OffsetDateTime authTime;

  public static final String SERIALIZED_NAME_AUTHORITY = "authority";
  @SerializedName(SERIALIZED_NAME_AUTHORITY)
  @Nullable
  private String authority;

  /**
   * Gets or Sets idpKind
   */
  @JsonAdapter(IdpKindEnum.Adapter.class)
  public enum IdpKindEnum {

    /**
     * Each constant carries the exact text used on the wire; UNKNOWN_DEFAULT_OPEN_API is the
     * catch-all that fromValue returns for any text that matches none of the others.
     */
    OIDC("OIDC"),
    SAML("SAML"),
    LDAP("LDAP"),
           UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    IdpKindEnum(String value) {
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
     * Scans the constants in declaration order and compares their wire text. A null argument
     * matches none, because equals on a non-null string is false for null, so it also yields the
     * fallback. Example: "SAML" returns SAML, while "PASSKEY" returns UNKNOWN_DEFAULT_OPEN_API.
     */
    public static IdpKindEnum fromValue(String value)  {
      for (IdpKindEnum b : IdpKindEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // An unmatched string gives the fallback constant. The comparison is exact and
      // case-sensitive, so "oidc" does not match OIDC.
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<IdpKindEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final IdpKindEnum enumeration) throws IOException {
        // Writes the wire text, so a fallback constant is written as its own placeholder text; the
        // factory's writer replaces that with the original payload text when one was recorded.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public IdpKindEnum read(final JsonReader jsonReader) throws IOException {
        // Reading never fails on an unrecognised string; the raw text is lost here and survives
        // only because the factory's reader stores it separately.
        String value = jsonReader.nextString();
        return IdpKindEnum.fromValue(value);
      }
    }

    /**
     * Only checks that the element can be read as a string; since fromValue never throws, an
     * unknown value passes and its result is discarded.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      IdpKindEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_IDP_KIND = "idpKind";
  @SerializedName(SERIALIZED_NAME_IDP_KIND)
  @Nullable
  private IdpKindEnum idpKind;

  /**
   * Raw idpKind text from the last read payload. Being transient, it is neither read nor written
   * by Gson's reflective adapter; only recordEnumWireValues sets it, and neither setIdpKind nor
   * the fluent idpKind method clears it.
   */
  private transient String idpKindAsString;

  public static final String SERIALIZED_NAME_METHODS = "methods";
  /**
   * Starts as an empty list so addMethodsItem and getMethods work on a freshly constructed object.
   */
  @SerializedName(SERIALIZED_NAME_METHODS)
  @Nonnull
  private List<String> methods = new ArrayList<>();

  public static final String SERIALIZED_NAME_CREATED_AT = "createdAt";
  @SerializedName(SERIALIZED_NAME_CREATED_AT)
  @Nonnull
  private OffsetDateTime createdAt;

  public static final String SERIALIZED_NAME_LAST_ACTIVITY_AT = "lastActivityAt";
  @SerializedName(SERIALIZED_NAME_LAST_ACTIVITY_AT)
  @Nonnull
  private OffsetDateTime lastActivityAt;

  public static final String SERIALIZED_NAME_ABSOLUTE_EXPIRES_AT = "absoluteExpiresAt";
  @SerializedName(SERIALIZED_NAME_ABSOLUTE_EXPIRES_AT)
  @Nonnull
  private OffsetDateTime absoluteExpiresAt;

  public static final String SERIALIZED_NAME_REMEMBER_ME = "rememberMe";
  @SerializedName(SERIALIZED_NAME_REMEMBER_ME)
  @Nonnull
  private Boolean rememberMe;

  public static final String SERIALIZED_NAME_CLIENT_ADDRESS = "clientAddress";
  @SerializedName(SERIALIZED_NAME_CLIENT_ADDRESS)
  @Nullable
  private String clientAddress;

  public static final String SERIALIZED_NAME_USER_AGENT = "userAgent";
  @SerializedName(SERIALIZED_NAME_USER_AGENT)
  @Nullable
  private String userAgent;

  public static final String SERIALIZED_NAME_CURRENT = "current";
  @SerializedName(SERIALIZED_NAME_CURRENT)
  @Nonnull
  private Boolean current;

  public static final String SERIALIZED_NAME_BREAK_GLASS = "breakGlass";
  @SerializedName(SERIALIZED_NAME_BREAK_GLASS)
  @Nonnull
  private Boolean breakGlass;


  /**
   * Fluent setters such as this one assign the field and return the same object so calls can be
   * chained; like the plain setters, they store the given reference without copying or checking
   * it.
   */
  public HumanSessionResponse sessionId(@Nonnull UUID sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  /**
   * Get sessionId
   * @return sessionId
  */
  @Nonnull
  public UUID getSessionId() {
    return sessionId;
  }

  public void setSessionId(@Nonnull UUID sessionId) {
    this.sessionId = sessionId;
  }


  public HumanSessionResponse tenantId(@Nonnull UUID tenantId) {
    this.tenantId = tenantId;
    return this;
  }

  /**
   * Get tenantId
   * @return tenantId
  */
  @Nonnull
  public UUID getTenantId() {
    return tenantId;
  }

  public void setTenantId(@Nonnull UUID tenantId) {
    this.tenantId = tenantId;
  }


  public HumanSessionResponse authTime(@Nullable OffsetDateTime authTime) {
    this.authTime = authTime;
    return this;
  }

  /**
   * Get authTime
   * @return authTime
  */
  @Nullable
  public OffsetDateTime getAuthTime() {
    return authTime;
  }

  public void setAuthTime(@Nullable OffsetDateTime authTime) {
    this.authTime = authTime;
  }


  public HumanSessionResponse authority(@Nullable String authority) {
    this.authority = authority;
    return this;
  }

  /**
   * Get authority
   * @return authority
  */
  @Nullable
  public String getAuthority() {
    return authority;
  }

  public void setAuthority(@Nullable String authority) {
    this.authority = authority;
  }


  public HumanSessionResponse idpKind(@Nullable IdpKindEnum idpKind) {
    this.idpKind = idpKind;
    return this;
  }

  /**
   * Get idpKind
   * @return idpKind
  */
  @Nullable
  public IdpKindEnum getIdpKind() {
    return idpKind;
  }

  public void setIdpKind(@Nullable IdpKindEnum idpKind) {
    this.idpKind = idpKind;
  }


  /**
   * Gets the wire string of {@link #getIdpKind}. This is useful when {@link #getIdpKind} has an undefined value.
  */
  public String getIdpKindAsString() {
    if (this.idpKind == null) {
      return null;
    }
    // A recognised constant gives its own text; the fallback constant gives the recorded payload
    // text instead. Example: reading "idpKind":"PASSKEY" sets idpKind to UNKNOWN_DEFAULT_OPEN_API
    // and idpKindAsString to "PASSKEY", so this returns "PASSKEY"; a fallback set in code with no
    // prior read returns null.
    return (this.idpKind == IdpKindEnum.UNKNOWN_DEFAULT_OPEN_API) ? this.idpKindAsString : String.valueOf(this.idpKind.getValue());
  }


  /**
   * Stores the caller's own list instance, so later changes to that list show through getMethods;
   * passing null leaves addMethodsItem to recreate it.
   */
  public HumanSessionResponse methods(@Nonnull List<String> methods) {
    this.methods = methods;
    return this;
  }

  public HumanSessionResponse addMethodsItem(String methodsItem) {
    // Recreates the list if a setter left it null, so adding after setMethods(null) still works.
    if (this.methods == null) {
      this.methods = new ArrayList<>();
    }
    this.methods.add(methodsItem);
    return this;
  }

  /**
   * Get methods
   * @return methods
  */
  @Nonnull
  public List<String> getMethods() {
    // Returns the stored list itself, so callers can change its contents in place.
    return methods;
  }

  public void setMethods(@Nonnull List<String> methods) {
    this.methods = methods;
  }


  public HumanSessionResponse createdAt(@Nonnull OffsetDateTime createdAt) {
    this.createdAt = createdAt;
    return this;
  }

  /**
   * Get createdAt
   * @return createdAt
  */
  @Nonnull
  public OffsetDateTime getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(@Nonnull OffsetDateTime createdAt) {
    this.createdAt = createdAt;
  }


  public HumanSessionResponse lastActivityAt(@Nonnull OffsetDateTime lastActivityAt) {
    this.lastActivityAt = lastActivityAt;
    return this;
  }

  /**
   * Get lastActivityAt
   * @return lastActivityAt
  */
  @Nonnull
  public OffsetDateTime getLastActivityAt() {
    return lastActivityAt;
  }

  public void setLastActivityAt(@Nonnull OffsetDateTime lastActivityAt) {
    this.lastActivityAt = lastActivityAt;
  }


  public HumanSessionResponse absoluteExpiresAt(@Nonnull OffsetDateTime absoluteExpiresAt) {
    this.absoluteExpiresAt = absoluteExpiresAt;
    return this;
  }

  /**
   * Get absoluteExpiresAt
   * @return absoluteExpiresAt
  */
  @Nonnull
  public OffsetDateTime getAbsoluteExpiresAt() {
    return absoluteExpiresAt;
  }

  public void setAbsoluteExpiresAt(@Nonnull OffsetDateTime absoluteExpiresAt) {
    this.absoluteExpiresAt = absoluteExpiresAt;
  }


  public HumanSessionResponse rememberMe(@Nonnull Boolean rememberMe) {
    this.rememberMe = rememberMe;
    return this;
  }

  /**
   * Get rememberMe
   * @return rememberMe
  */
  @Nonnull
  public Boolean getRememberMe() {
    return rememberMe;
  }

  public void setRememberMe(@Nonnull Boolean rememberMe) {
    this.rememberMe = rememberMe;
  }


  public HumanSessionResponse clientAddress(@Nullable String clientAddress) {
    this.clientAddress = clientAddress;
    return this;
  }

  /**
   * Get clientAddress
   * @return clientAddress
  */
  @Nullable
  public String getClientAddress() {
    return clientAddress;
  }

  public void setClientAddress(@Nullable String clientAddress) {
    this.clientAddress = clientAddress;
  }


  public HumanSessionResponse userAgent(@Nullable String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  /**
   * Get userAgent
   * @return userAgent
  */
  @Nullable
  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(@Nullable String userAgent) {
    this.userAgent = userAgent;
  }


  public HumanSessionResponse current(@Nonnull Boolean current) {
    this.current = current;
    return this;
  }

  /**
   * Get current
   * @return current
  */
  @Nonnull
  public Boolean getCurrent() {
    return current;
  }

  public void setCurrent(@Nonnull Boolean current) {
    this.current = current;
  }


  public HumanSessionResponse breakGlass(@Nonnull Boolean breakGlass) {
    this.breakGlass = breakGlass;
    return this;
  }

  /**
   * Get breakGlass
   * @return breakGlass
  */
  @Nonnull
  public Boolean getBreakGlass() {
    return breakGlass;
  }

  public void setBreakGlass(@Nonnull Boolean breakGlass) {
    this.breakGlass = breakGlass;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HumanSessionResponse humanSessionResponse = (HumanSessionResponse) o;
    // Compares all fourteen mapped fields with null-aware equality. The transient idpKindAsString
    // is left out, so two objects whose idpKind is the fallback but with different recorded
    // payload text still compare equal. The methods lists compare element by element in order.
    return Objects.equals(this.sessionId, humanSessionResponse.sessionId) &&
        Objects.equals(this.tenantId, humanSessionResponse.tenantId) &&
        Objects.equals(this.authTime, humanSessionResponse.authTime) &&
        Objects.equals(this.authority, humanSessionResponse.authority) &&
        Objects.equals(this.idpKind, humanSessionResponse.idpKind) &&
        Objects.equals(this.methods, humanSessionResponse.methods) &&
        Objects.equals(this.createdAt, humanSessionResponse.createdAt) &&
        Objects.equals(this.lastActivityAt, humanSessionResponse.lastActivityAt) &&
        Objects.equals(this.absoluteExpiresAt, humanSessionResponse.absoluteExpiresAt) &&
        Objects.equals(this.rememberMe, humanSessionResponse.rememberMe) &&
        Objects.equals(this.clientAddress, humanSessionResponse.clientAddress) &&
        Objects.equals(this.userAgent, humanSessionResponse.userAgent) &&
        Objects.equals(this.current, humanSessionResponse.current) &&
        Objects.equals(this.breakGlass, humanSessionResponse.breakGlass);
  }

  @Override
  public int hashCode() {
    // Hashes the same fourteen fields that equals compares, which keeps equal objects at equal
    // hash codes.
    return Objects.hash(sessionId, tenantId, authTime, authority, idpKind, methods, createdAt, lastActivityAt, absoluteExpiresAt, rememberMe, clientAddress, userAgent, current, breakGlass);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HumanSessionResponse {\n");
    // Each value is passed with its JSON key to StringUtil.redactIfSensitive, and the result goes
    // through toIndentedString, so a multi-line value stays indented under its label.
    sb.append("    sessionId: ").append(toIndentedString(StringUtil.redactIfSensitive("sessionId", sessionId))).append("\n");
    sb.append("    tenantId: ").append(toIndentedString(StringUtil.redactIfSensitive("tenantId", tenantId))).append("\n");
    sb.append("    authTime: ").append(toIndentedString(StringUtil.redactIfSensitive("authTime", authTime))).append("\n");
    sb.append("    authority: ").append(toIndentedString(StringUtil.redactIfSensitive("authority", authority))).append("\n");
    sb.append("    idpKind: ").append(toIndentedString(StringUtil.redactIfSensitive("idpKind", idpKind))).append("\n");
    sb.append("    methods: ").append(toIndentedString(StringUtil.redactIfSensitive("methods", methods))).append("\n");
    sb.append("    createdAt: ").append(toIndentedString(StringUtil.redactIfSensitive("createdAt", createdAt))).append("\n");
    sb.append("    lastActivityAt: ").append(toIndentedString(StringUtil.redactIfSensitive("lastActivityAt", lastActivityAt))).append("\n");
    sb.append("    absoluteExpiresAt: ").append(toIndentedString(StringUtil.redactIfSensitive("absoluteExpiresAt", absoluteExpiresAt))).append("\n");
    sb.append("    rememberMe: ").append(toIndentedString(StringUtil.redactIfSensitive("rememberMe", rememberMe))).append("\n");
    sb.append("    clientAddress: ").append(toIndentedString(StringUtil.redactIfSensitive("clientAddress", clientAddress))).append("\n");
    sb.append("    userAgent: ").append(toIndentedString(StringUtil.redactIfSensitive("userAgent", userAgent))).append("\n");
    sb.append("    current: ").append(toIndentedString(StringUtil.redactIfSensitive("current", current))).append("\n");
    sb.append("    breakGlass: ").append(toIndentedString(StringUtil.redactIfSensitive("breakGlass", breakGlass))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the text null. Example: an object whose toString is "a\nb" becomes
    // "a\n    b".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Both sets are filled once by the static block below and are read by the validation methods on
   * every call; they are public and mutable, so any change made to them elsewhere alters
   * validation.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  /** Records the raw payload value behind an UNKNOWN_DEFAULT_OPEN_API enum. */
  private static void recordEnumWireValues(HumanSessionResponse instance, JsonObject jsonObj) {
    JsonElement v;
    // Runs on every read, not just for unknown values; a missing key or JSON null stores null, and
    // getIdpKindAsString consults the stored text only when idpKind is the fallback constant.
    v = jsonObj.get("idpKind");
    instance.idpKindAsString = wireString(v);
  }

  /** Write the stored wire value back out for an UNKNOWN_DEFAULT_OPEN_API enum. */
  private static void writeEnumWireValues(HumanSessionResponse value, JsonObject obj) {
    // Both conditions are needed: a known constant keeps the text the delegate wrote, and a
    // fallback set in code without a recorded string keeps the placeholder text.
    if (value.idpKind == IdpKindEnum.UNKNOWN_DEFAULT_OPEN_API && value.idpKindAsString != null) {
      obj.addProperty("idpKind", value.idpKindAsString);
    }
  }

  /** The raw string form of a JSON element: null-safe, and without the quoting toString() adds. */
  private static String wireString(JsonElement element) {
    // Example: the JSON string "OIDC" gives OIDC with no surrounding quotes, and a number element
    // gives its digits as text.
    return (element == null || element.isJsonNull()) ? null : element.getAsString();
  }

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // Every JSON key that maps to a field; validateJsonElementAsCandidate rejects any payload key
    // outside this set.
    openapiFields.add("sessionId");
    openapiFields.add("tenantId");
    openapiFields.add("authTime");
    openapiFields.add("authority");
    openapiFields.add("idpKind");
    openapiFields.add("methods");
    openapiFields.add("createdAt");
    openapiFields.add("lastActivityAt");
    openapiFields.add("absoluteExpiresAt");
    openapiFields.add("rememberMe");
    openapiFields.add("clientAddress");
    openapiFields.add("userAgent");
    openapiFields.add("current");
    openapiFields.add("breakGlass");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Each key here must be present in the payload object, though a present key whose value is
    // JSON null still passes the presence check.
    openapiRequiredFields.add("sessionId");
    openapiRequiredFields.add("tenantId");
    openapiRequiredFields.add("authTime");
    openapiRequiredFields.add("authority");
    openapiRequiredFields.add("idpKind");
    openapiRequiredFields.add("methods");
    openapiRequiredFields.add("createdAt");
    openapiRequiredFields.add("lastActivityAt");
    openapiRequiredFields.add("absoluteExpiresAt");
    openapiRequiredFields.add("rememberMe");
    openapiRequiredFields.add("clientAddress");
    openapiRequiredFields.add("userAgent");
    openapiRequiredFields.add("current");
    openapiRequiredFields.add("breakGlass");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to HumanSessionResponse
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is non-empty, a null element always throws here, which also keeps
      // the later getAsJsonObject calls from seeing null.
      if (jsonElement == null && !HumanSessionResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in HumanSessionResponse is not found in the empty JSON string", HumanSessionResponse.openapiRequiredFields.toString()));
      }

      // Arrays, primitives and JSON null are rejected before any field is looked up.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected HumanSessionResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // Presence is tested by key only: get returns Java null for an absent key but a JsonNull for
      // an explicit null, so {"authority": null} passes this loop.
      for (String requiredField : HumanSessionResponse.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // The two UUID fields must be primitives, so an explicit JSON null for either fails here
      // even though it passed the presence loop; whether the text parses as a UUID is left to the
      // delegate adapter.
      if (!jsonObj.get("sessionId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `sessionId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("sessionId"))));
      }
      if (!jsonObj.get("tenantId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `tenantId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("tenantId"))));
      }
      // For these string fields, an absent key or JSON null is accepted and only a present object
      // or array is rejected.
      if ((jsonObj.get("authority") != null && !jsonObj.get("authority").isJsonNull()) && !jsonObj.get("authority").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `authority` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("authority"))));
      }
      if ((jsonObj.get("idpKind") != null && !jsonObj.get("idpKind").isJsonNull()) && !jsonObj.get("idpKind").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `idpKind` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("idpKind"))));
      }
      // validate the field `idpKind` when it is not null
      if (jsonObj.get("idpKind") != null && !jsonObj.get("idpKind").isJsonNull()) {
        IdpKindEnum.validateJsonElement(jsonObj.get("idpKind"));
      }
      // ensure the json data is an array
      if (jsonObj.get("methods") == null) {
        throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
      }
      // Only the container type is checked: the elements of methods are not checked to be strings
      // here, and the timestamp and Boolean fields get no type check in this method, leaving those
      // to the delegate adapter.
      if (!jsonObj.get("methods").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `methods` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("methods"))));
      }
      if ((jsonObj.get("clientAddress") != null && !jsonObj.get("clientAddress").isJsonNull()) && !jsonObj.get("clientAddress").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `clientAddress` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("clientAddress"))));
      }
      if ((jsonObj.get("userAgent") != null && !jsonObj.get("userAgent").isJsonNull()) && !jsonObj.get("userAgent").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `userAgent` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("userAgent"))));
      }
  }

  /**
   * Validates the JSON Element, requires it to be a valid HumanSessionResponse,
   * and rejects any properties not defined for HumanSessionResponse.
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to HumanSessionResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the full structural check first, so a null element has already thrown before the null
    // test below; after that, each payload key must belong to openapiFields. Example: an extra key
    // "deviceId" fails here, though validateJsonElement alone accepts it.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `HumanSessionResponse` properties", entry.getKey()));
        }
      }
    }
  }

 /**
  * Create an instance of HumanSessionResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of HumanSessionResponse
  * @throws IOException if the JSON string is invalid with respect to HumanSessionResponse
  */
  public static HumanSessionResponse fromJson(String jsonString) throws IOException {
    // Delegates to the shared Gson instance from JSON.getGson(); validation and wire-text
    // recording run only if that instance uses this class's factory.
    return JSON.getGson().fromJson(jsonString, HumanSessionResponse.class);
  }

 /**
  * Convert an instance of HumanSessionResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialises through the same shared Gson instance, so the restored idpKind text appears only
    // when this class's factory is in use there.
    return JSON.getGson().toJson(this);
  }


 /**
  * Gson adapter factory for HumanSessionResponse: validates on read and keeps unknown enum wire values.
  */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson asks the next
       // factory; subtypes are accepted and handled through the base class's delegate.
       if (!HumanSessionResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'HumanSessionResponse' and its subtypes
       }

      // The delegate is the adapter Gson would pick if this factory were skipped, which lets the
      // wrapper reuse reflective field mapping without calling itself again.
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      final TypeAdapter<HumanSessionResponse> thisAdapter
        = gson.getDelegateAdapter(this, TypeToken.get(HumanSessionResponse.class));

      // The wrapper is made null-safe, so a JSON null reads as a null object and a null object
      // writes as JSON null, without reaching validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<HumanSessionResponse>() {
        @Override
        public void write(JsonWriter out, HumanSessionResponse value) throws IOException {
          // Order matters: the delegate first builds the full tree, with idpKind as its enum text,
          // and only then is the placeholder overwritten with the recorded payload text before the
          // tree is written out.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public HumanSessionResponse read(JsonReader in) throws IOException {
          // Reading the whole element first lets validation inspect the raw tree before any field
          // is set.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          HumanSessionResponse instance = thisAdapter.fromJsonTree(jsonElement);
          // Must follow fromJsonTree, because the delegate skips the transient field and the
          // instance does not exist until that call returns.
          recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }
}
