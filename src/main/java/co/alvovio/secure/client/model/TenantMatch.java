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

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Gson model for one tenant an account can act in; all three fields are required on the wire, and
 * an unrecognised accountType token survives a read/write round trip through the paired
 * record/write helpers below.
 */
public class TenantMatch {
  public static final String SERIALIZED_NAME_ACCOUNT_TYPE = "accountType";

  @SerializedName(SERIALIZED_NAME_ACCOUNT_TYPE)
  @Nonnull
  private AccountTypeEnum accountType;

  /** Gets or Sets accountType */
  @JsonAdapter(AccountTypeEnum.Adapter.class)
  public enum AccountTypeEnum {
    PLATFORM_ADMIN("PLATFORM_ADMIN"),

    TENANT_ADMIN("TENANT_ADMIN"),

    /**
     * Fallback constant for any token the client does not know; its own wire string is never
     * expected from the server, so it only marks "unrecognised".
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    AccountTypeEnum(String value) {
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
     * Matching is exact and case-sensitive: "tenant_admin" or null both map to
     * UNKNOWN_DEFAULT_OPEN_API rather than throwing, so new server values never break
     * deserialisation.
     */
    public static AccountTypeEnum fromValue(String value) {
      for (AccountTypeEnum b : AccountTypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<AccountTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AccountTypeEnum enumeration)
          throws IOException {
        // Writes the constant's value, so an unknown value read from the server would go out as
        // "unknown_default_open_api" unless the model-level write path replaces it.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AccountTypeEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number and returns its text, which then falls back to
        // UNKNOWN_DEFAULT_OPEN_API.
        String value = jsonReader.nextString();
        return AccountTypeEnum.fromValue(value);
      }
    }

    /**
     * Never rejects a string token, because fromValue falls back instead of throwing; only a
     * non-primitive element fails in getAsString.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      AccountTypeEnum.fromValue(value);
    }
  }

  public TenantMatch accountType(@Nonnull AccountTypeEnum accountType) {
    this.accountType = accountType;
    return this;
  }

  /**
   * Get accountType
   *
   * @return accountType
   */
  @jakarta.annotation.Nonnull
  public AccountTypeEnum getAccountType() {
    return accountType;
  }

  public void setAccountType(@Nonnull AccountTypeEnum accountType) {
    this.accountType = accountType;
  }

  /** Wire value of {@link #accountType} for the {@code unknown_default_open_api} enum fallback. */
  private transient String accountTypeAsString;

  /**
   * Returns the field as it appears on the wire. When the deserialized value is {@code
   * unknown_default_open_api}, this contains the actual token the server sent.
   */
  public String getAccountTypeAsString() {
    if (accountType == null) {
      return null;
    }
    // For known constants the enum value is returned, so the captured string matters only for the
    // fallback; it is null when the instance was built in code with UNKNOWN_DEFAULT_OPEN_API.
    return accountType == AccountTypeEnum.UNKNOWN_DEFAULT_OPEN_API
        ? accountTypeAsString
        : String.valueOf(accountType.getValue());
  }

  public static final String SERIALIZED_NAME_TENANT_ID = "tenantId";

  @SerializedName(SERIALIZED_NAME_TENANT_ID)
  @Nonnull
  private String tenantId;

  public TenantMatch tenantId(@Nonnull String tenantId) {
    this.tenantId = tenantId;
    return this;
  }

  /**
   * Get tenantId
   *
   * @return tenantId
   */
  @jakarta.annotation.Nonnull
  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(@Nonnull String tenantId) {
    this.tenantId = tenantId;
  }

  public static final String SERIALIZED_NAME_TENANT_NAME = "tenantName";

  @SerializedName(SERIALIZED_NAME_TENANT_NAME)
  @Nonnull
  private String tenantName;

  public TenantMatch tenantName(@Nonnull String tenantName) {
    this.tenantName = tenantName;
    return this;
  }

  /**
   * Get tenantName
   *
   * @return tenantName
   */
  @jakarta.annotation.Nonnull
  public String getTenantName() {
    return tenantName;
  }

  public void setTenantName(@Nonnull String tenantName) {
    this.tenantName = tenantName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TenantMatch tenantMatch = (TenantMatch) o;
    return Objects.equals(this.accountType, tenantMatch.accountType)
        && Objects.equals(this.tenantId, tenantMatch.tenantId)
        && Objects.equals(this.tenantName, tenantMatch.tenantName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(accountType, tenantId, tenantName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TenantMatch {\n");
    sb.append("    accountType: ")
        .append(toIndentedString(StringUtil.redactIfSensitive("accountType", accountType)))
        .append("\n");
    sb.append("    tenantId: ")
        .append(toIndentedString(StringUtil.redactIfSensitive("tenantId", tenantId)))
        .append("\n");
    sb.append("    tenantName: ")
        .append(toIndentedString(StringUtil.redactIfSensitive("tenantName", tenantName)))
        .append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }

  /**
   * Captures the raw wire token of {@link #accountType} after deserialisation, so an unknown value
   * can be read back through {@link #getAccountTypeAsString()}.
   */
  private static void recordEnumWireValues(TenantMatch instance, JsonObject jsonObj) {
    // Records the token for every read, known or not; the getter and writeEnumWireValues consult
    // it only for the fallback constant.
    instance.accountTypeAsString = wireString(jsonObj.get("accountType"));
  }

  /**
   * Reapply forward-compat overlay strings on the wire-write path. Paired with {@link
   * #recordEnumWireValues}: reverses the read-time capture by emitting the original token when the
   * field was deserialised into {@code unknown_default_open_api}.
   */
  private static void writeEnumWireValues(TenantMatch value, JsonObject obj) {
    // Requires both conditions: an UNKNOWN_DEFAULT_OPEN_API built in code has no captured token
    // and is written as the fallback string.
    if (value.accountType == AccountTypeEnum.UNKNOWN_DEFAULT_OPEN_API
        && value.accountTypeAsString != null) {
      // Overwrites the property produced by the delegate adapter, so this must run after
      // toJsonTree and before the tree is written.
      obj.addProperty("accountType", value.accountTypeAsString);
    }
  }

  /** Returns the field's wire string, or {@code null} when the field is absent or JSON null. */
  private static String wireString(JsonElement element) {
    // Absent key and explicit JSON null are treated alike, which keeps the getter returning null
    // in both cases.
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("accountType");
    openapiFields.add("tenantId");
    openapiFields.add("tenantName");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("accountType");
    openapiRequiredFields.add("tenantId");
    openapiRequiredFields.add("tenantName");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to TenantMatch
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
    // A null element (empty input) fails here only because required fields exist; with an empty
    // required set it would fall through to the loop below and throw a NullPointerException.
    if (jsonElement == null) {
      if (!TenantMatch.openapiRequiredFields.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The required field(s) %s in TenantMatch is not found in the empty JSON string",
                TenantMatch.openapiRequiredFields.toString()));
      }
    }
    if (jsonElement != null && !jsonElement.isJsonObject()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected TenantMatch to be a JSON object but got %s",
              StringUtil.describeJson(jsonElement)));
    }

    // check to make sure all required properties/fields are present in the JSON string
    for (String requiredField : TenantMatch.openapiRequiredFields) {
      // Only presence is checked; an explicit JSON null passes here and is then rejected by the
      // primitive checks below, since JsonNull is not a primitive.
      if (jsonElement.getAsJsonObject().get(requiredField) == null) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The required field `%s` is not found in the JSON string",
                requiredField));
      }
    }
    JsonObject jsonObj = jsonElement.getAsJsonObject();
    // Numbers and booleans are primitives too, so they pass this check; only objects, arrays and
    // null are rejected.
    if (!jsonObj.get("accountType").isJsonPrimitive()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected the field `accountType` to be a primitive type in the JSON string but got %s",
              StringUtil.describeJson(jsonObj.get("accountType"))));
    }
    // validate the required field `accountType`
    AccountTypeEnum.validateJsonElement(jsonObj.get("accountType"));
    if (!jsonObj.get("tenantId").isJsonPrimitive()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected the field `tenantId` to be a primitive type in the JSON string but got %s",
              StringUtil.describeJson(jsonObj.get("tenantId"))));
    }
    if (!jsonObj.get("tenantName").isJsonPrimitive()) {
      throw new IllegalArgumentException(
          String.format(
              Locale.ROOT,
              "Expected the field `tenantName` to be a primitive type in the JSON string but got %s",
              StringUtil.describeJson(jsonObj.get("tenantName"))));
    }
  }

  /**
   * Validates the JSON Element and additionally rejects fields not declared on TenantMatch
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to TenantMatch
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the ordinary checks first, so by the time the loop runs the element is known to be a
    // JSON object.
    TenantMatch.validateJsonElement(jsonElement);

    if (jsonElement == null) {
      return;
    }

    // Strict variant: any key not in openapiFields fails, whereas validateJsonElement ignores
    // extra keys.
    Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
    // check to see if the JSON string contains additional fields
    for (Map.Entry<String, JsonElement> entry : entries) {
      if (!TenantMatch.openapiFields.contains(entry.getKey())) {
        throw new IllegalArgumentException(
            String.format(
                Locale.ROOT,
                "The field `%s` in the JSON string is not defined in the `TenantMatch` properties",
                entry.getKey()));
      }
    }
  }

  /** Create an instance of TenantMatch given an JSON string */
  public static TenantMatch fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, TenantMatch.class);
  }

  /** Convert an instance of TenantMatch to an JSON string */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Covers subclasses as well, but the delegate is always fetched for TenantMatch itself, so
      // subclass-only fields are not written or read.
      if (!TenantMatch.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'TenantMatch' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // Delegate lookup skips this factory, which avoids the adapter recursing into itself.
      final TypeAdapter<TenantMatch> thisAdapter =
          gson.getDelegateAdapter(this, TypeToken.get(TenantMatch.class));

      return (TypeAdapter<T>)
          new TypeAdapter<TenantMatch>() {
            @Override
            public void write(JsonWriter out, TenantMatch value) throws IOException {
              JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
              writeEnumWireValues(value, obj);
              elementAdapter.write(out, obj);
            }

            @Override
            public TenantMatch read(JsonReader in) throws IOException {
              // Reads into a tree first so validation and wire-value capture see the raw JSON
              // before binding.
              JsonElement jsonElement = elementAdapter.read(in);
              validateJsonElement(jsonElement);
              TenantMatch instance = thisAdapter.fromJsonTree(jsonElement);
              // Must follow fromJsonTree because it writes into the newly bound instance.
              recordEnumWireValues(instance, jsonElement.getAsJsonObject());
              return instance;
            }
          }.nullSafe();
    }
  }
}
