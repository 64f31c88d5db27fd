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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.openapitools.jackson.nullable.JsonNullable;

@jakarta.annotation.Generated(value = "org.openapitools.codegen.java.JavaClientCodegen")
public class AccountAuthenticatorResponse {
  public static final String SERIALIZED_NAME_AUTHENTICATOR_ID = "authenticatorId";
  @SerializedName(SERIALIZED_NAME_AUTHENTICATOR_ID)
  @Nonnull
  private UUID authenticatorId;

  /**
   * The type of authenticator.
   */
  @JsonAdapter(KindEnum.Adapter.class)
  public enum KindEnum {
    PASSKEY("PASSKEY"),
    TOTP("TOTP"),
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    KindEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public static KindEnum fromValue(String value) {
      for (KindEnum b : KindEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<KindEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final KindEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public KindEnum read(final JsonReader jsonReader) throws IOException {
        String value =  jsonReader.nextString();
        return KindEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      KindEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_KIND = "kind";
  @SerializedName(SERIALIZED_NAME_KIND)
  @Nonnull
  private KindEnum kind;

  private transient String kindAsString;

  public static final String SERIALIZED_NAME_DISPLAY_NAME = "displayName";
  @SerializedName(SERIALIZED_NAME_DISPLAY_NAME)
  @Nullable
  private String displayName;

  public static final String SERIALIZED_NAME_CREATED_AT = "createdAt";
  @SerializedName(SERIALIZED_NAME_CREATED_AT)
  @Nonnull
  private OffsetDateTime createdAt;

  public static final String SERIALIZED_NAME_LAST_USED_AT = "lastUsedAt";
  @SerializedName(SERIALIZED_NAME_LAST_USED_AT)
  @Nullable
  private OffsetDateTime lastUsedAt;

  public static final String SERIALIZED_NAME_PROPERTIES = "properties";
  @SerializedName(SERIALIZED_NAME_PROPERTIES)
  @Nonnull
  private AccountAuthenticatorProperties properties;

  public static final String SERIALIZED_NAME_RP_ID = "rpId";
  @SerializedName(SERIALIZED_NAME_RP_ID)
  @Nullable
  private String rpId;

  public static final String SERIALIZED_NAME_REGISTERED_FOR_CURRENT_RP_ID = "registeredForCurrentRpId";
  @SerializedName(SERIALIZED_NAME_REGISTERED_FOR_CURRENT_RP_ID)
  @Nullable
  private Boolean registeredForCurrentRpId;

  public AccountAuthenticatorResponse() {
  }

  public AccountAuthenticatorResponse authenticatorId(@Nonnull UUID authenticatorId) {
    
    this.authenticatorId = authenticatorId;
    return this;
  }

   /**
   * The authenticator&#39;s ID.
   * @return authenticatorId
  **/
  @jakarta.annotation.Nonnull
  public UUID getAuthenticatorId() {
    return authenticatorId;
  }


  public void setAuthenticatorId(@Nonnull UUID authenticatorId) {
    this.authenticatorId = authenticatorId;
  }


  public AccountAuthenticatorResponse kind(@Nonnull KindEnum kind) {
    
    this.kind = kind;
    return this;
  }

   /**
   * The type of authenticator.
   * @return kind
  **/
  @jakarta.annotation.Nonnull
  public KindEnum getKind() {
    return kind;
  }


  public void setKind(@Nonnull KindEnum kind) {
    this.kind = kind;
  }

  public String getKindAsString() {
    if (kind == null) {
      return null;
    }
    if (kind == KindEnum.UNKNOWN_DEFAULT_OPEN_API) {
      return kindAsString;
    }
    return String.valueOf(kind.getValue());
  }


  public AccountAuthenticatorResponse displayName(@Nullable String displayName) {
    
    this.displayName = displayName;
    return this;
  }

   /**
   * An optional human-readable name for the authenticator.
   * @return displayName
  **/
  @jakarta.annotation.Nullable
  public String getDisplayName() {
    return displayName;
  }


  public void setDisplayName(@Nullable String displayName) {
    this.displayName = displayName;
  }


  public AccountAuthenticatorResponse createdAt(@Nonnull OffsetDateTime createdAt) {
    
    this.createdAt = createdAt;
    return this;
  }

   /**
   * When the authenticator was registered.
   * @return createdAt
  **/
  @jakarta.annotation.Nonnull
  public OffsetDateTime getCreatedAt() {
    return createdAt;
  }


  public void setCreatedAt(@Nonnull OffsetDateTime createdAt) {
    this.createdAt = createdAt;
  }


  public AccountAuthenticatorResponse lastUsedAt(@Nullable OffsetDateTime lastUsedAt) {
    
    this.lastUsedAt = lastUsedAt;
    return this;
  }

   /**
   * Last time the authenticator was used (if available).
   * @return lastUsedAt
  **/
  @jakarta.annotation.Nullable
  public OffsetDateTime getLastUsedAt() {
    return lastUsedAt;
  }


  public void setLastUsedAt(@Nullable OffsetDateTime lastUsedAt) {
    this.lastUsedAt = lastUsedAt;
  }


  public AccountAuthenticatorResponse properties(@Nonnull AccountAuthenticatorProperties properties) {
    
    this.properties = properties;
    return this;
  }

   /**
   * Get properties
   * @return properties
  **/
  @jakarta.annotation.Nonnull
  public AccountAuthenticatorProperties getProperties() {
    return properties;
  }


  public void setProperties(@Nonnull AccountAuthenticatorProperties properties) {
    this.properties = properties;
  }


  public AccountAuthenticatorResponse rpId(@Nullable String rpId) {
    
    this.rpId = rpId;
    return this;
  }

   /**
   * The RP ID this PASSKEY is bound to (for PASSKEYs).
   * @return rpId
  **/
  @jakarta.annotation.Nullable
  public String getRpId() {
    return rpId;
  }


  public void setRpId(@Nullable String rpId) {
    this.rpId = rpId;
  }


  public AccountAuthenticatorResponse registeredForCurrentRpId(@Nullable Boolean registeredForCurrentRpId) {
    
    this.registeredForCurrentRpId = registeredForCurrentRpId;
    return this;
  }

   /**
   * Whether the PASSKEY was registered for the current RP ID.
   * @return registeredForCurrentRpId
  **/
  @jakarta.annotation.Nullable
  public Boolean getRegisteredForCurrentRpId() {
    return registeredForCurrentRpId;
  }


  public void setRegisteredForCurrentRpId(@Nullable Boolean registeredForCurrentRpId) {
    this.registeredForCurrentRpId = registeredForCurrentRpId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AccountAuthenticatorResponse accountAuthenticatorResponse = (AccountAuthenticatorResponse) o;
    return Objects.equals(this.authenticatorId, accountAuthenticatorResponse.authenticatorId) &&
        Objects.equals(this.kind, accountAuthenticatorResponse.kind) &&
        Objects.equals(this.displayName, accountAuthenticatorResponse.displayName) &&
        Objects.equals(this.createdAt, accountAuthenticatorResponse.createdAt) &&
        Objects.equals(this.lastUsedAt, accountAuthenticatorResponse.lastUsedAt) &&
        Objects.equals(this.properties, accountAuthenticatorResponse.properties) &&
        Objects.equals(this.rpId, accountAuthenticatorResponse.rpId) &&
        Objects.equals(this.registeredForCurrentRpId, accountAuthenticatorResponse.registeredForCurrentRpId);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(authenticatorId, kind, displayName, createdAt, lastUsedAt, properties, rpId, registeredForCurrentRpId);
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
    sb.append("class AccountAuthenticatorResponse {\n");
    sb.append("    authenticatorId: ").append(toIndentedString(StringUtil.redactIfSensitive("authenticatorId", authenticatorId))).append("\n");
    sb.append("    kind: ").append(toIndentedString(StringUtil.redactIfSensitive("kind", kind))).append("\n");
    sb.append("    displayName: ").append(toIndentedString(StringUtil.redactIfSensitive("displayName", displayName))).append("\n");
    sb.append("    createdAt: ").append(toIndentedString(StringUtil.redactIfSensitive("createdAt", createdAt))).append("\n");
    sb.append("    lastUsedAt: ").append(toIndentedString(StringUtil.redactIfSensitive("lastUsedAt", lastUsedAt))).append("\n");
    sb.append("    properties: ").append(toIndentedString(StringUtil.redactIfSensitive("properties", properties))).append("\n");
    sb.append("    rpId: ").append(toIndentedString(StringUtil.redactIfSensitive("rpId", rpId))).append("\n");
    sb.append("    registeredForCurrentRpId: ").append(toIndentedString(StringUtil.redactIfSensitive("registeredForCurrentRpId", registeredForCurrentRpId))).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  private static void recordEnumWireValues(AccountAuthenticatorResponse instance, JsonObject jsonObj) {
    instance.kindAsString = wireString(jsonObj.get("kind"));
  }

  private static void writeEnumWireValues(AccountAuthenticatorResponse value, JsonObject obj) {
    if (value.kind == KindEnum.UNKNOWN_DEFAULT_OPEN_API && value.kindAsString != null) {
      obj.addProperty("kind", value.kindAsString);
    }
  }

  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("authenticatorId");
    openapiFields.add("kind");
    openapiFields.add("displayName");
    openapiFields.add("createdAt");
    openapiFields.add("lastUsedAt");
    openapiFields.add("properties");
    openapiFields.add("rpId");
    openapiFields.add("registeredForCurrentRpId");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("authenticatorId");
    openapiRequiredFields.add("kind");
    openapiRequiredFields.add("createdAt");
    openapiRequiredFields.add("properties");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!AccountAuthenticatorResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AccountAuthenticatorResponse is not found in the empty JSON string", AccountAuthenticatorResponse.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
         throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AccountAuthenticatorResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : AccountAuthenticatorResponse.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      if (!jsonObj.get("authenticatorId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `authenticatorId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("authenticatorId"))));
      }
      if (!jsonObj.get("kind").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kind` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kind"))));
      }
        KindEnum.validateJsonElement(jsonObj.get("kind"));
      if ((jsonObj.get("displayName") != null && !jsonObj.get("displayName").isJsonNull()) && !jsonObj.get("displayName").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `displayName` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("displayName"))));
      }

        // validate the required field `properties`
        AccountAuthenticatorProperties.validateJsonElement(jsonObj.get("properties"));
      if ((jsonObj.get("rpId") != null && !jsonObj.get("rpId").isJsonNull()) && !jsonObj.get("rpId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `rpId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("rpId"))));
      }
  }

/**
  * Validates the JSON Element and additionally rejects fields not defined in AccountAuthenticatorResponse.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorResponse
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : entries) {
          if (!AccountAuthenticatorResponse.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AccountAuthenticatorResponse` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!AccountAuthenticatorResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'AccountAuthenticatorResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<AccountAuthenticatorResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(AccountAuthenticatorResponse.class));

       return (TypeAdapter<T>) new TypeAdapter<AccountAuthenticatorResponse>() {
           @Override
           public void write(JsonWriter out, AccountAuthenticatorResponse value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public AccountAuthenticatorResponse read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             AccountAuthenticatorResponse instance = thisAdapter.fromJsonTree(jsonElement);
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
 }

 /**
  * Create an instance of AccountAuthenticatorResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AccountAuthenticatorResponse
  * @throws IOException if the JSON string is invalid with respect to AccountAuthenticatorResponse
  */
  public static AccountAuthenticatorResponse fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, AccountAuthenticatorResponse.class);
  }

 /**
  * Convert an instance of AccountAuthenticatorResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }

}
