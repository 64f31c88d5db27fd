/*
 * Holds the result of a passkey registration: an authenticator UUID, a display name, a nested
 * AccountAuthenticatorProperties and an optional list of recovery-code strings. It also converts
 * that result to and from JSON with Gson. Fluent methods and setters fill the fields, and equals,
 * hashCode and toString all cover the same four fields. On a read through
 * CustomTypeAdapterFactory, the JSON is parsed into a tree and checked by validateJsonElement
 * against openapiFields and openapiRequiredFields. Only then does Gson's delegate adapter bind it
 * to fields, and the nested properties value is passed to
 * AccountAuthenticatorProperties.validateJsonElement, so both classes' rules apply to one read.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Result of registering a Passkey.
 *
 */
public class AccountAuthenticatorPasskeyRegistrationResponse {
  public static final String SERIALIZED_NAME_AUTHENTICATOR_ID = "authenticatorId";
  @SerializedName(SERIALIZED_NAME_AUTHENTICATOR_ID)
  @jakarta.annotation.Nonnull
  private UUID authenticatorId;

  public static final String SERIALIZED_NAME_DISPLAY_NAME = "displayName";
  @SerializedName(SERIALIZED_NAME_DISPLAY_NAME)
  @jakarta.annotation.Nonnull
  private String displayName;

  public static final String SERIALIZED_NAME_PROPERTIES = "properties";
  @SerializedName(SERIALIZED_NAME_PROPERTIES)
  @jakarta.annotation.Nonnull
  private AccountAuthenticatorProperties properties;

  public static final String SERIALIZED_NAME_RECOVERY_CODES = "recoveryCodes";
  /**
   * Optional field that starts as an empty list, so a new instance reports no codes rather than
   * null. recoveryCodes(null) and setRecoveryCodes(null) can still set it to null.
   */
  @SerializedName(SERIALIZED_NAME_RECOVERY_CODES)
  @jakarta.annotation.Nullable
  private List<String> recoveryCodes = new ArrayList<>();

  public AccountAuthenticatorPasskeyRegistrationResponse() {
  }

  /**
   * Fluent setter that stores the value and returns this, so calls chain, e.g. new
   * AccountAuthenticatorPasskeyRegistrationResponse().authenticatorId(id).displayName("Laptop").
   */
  public AccountAuthenticatorPasskeyRegistrationResponse authenticatorId(@jakarta.annotation.Nonnull UUID authenticatorId) {
    this.authenticatorId = authenticatorId;
    return this;
  }

  /**
   * The unique identifier of the authenticator/credential.
   * @return authenticatorId
   */
  @jakarta.annotation.Nonnull
  public UUID getAuthenticatorId() {
    return authenticatorId;
  }


  public void setAuthenticatorId(@jakarta.annotation.Nonnull UUID authenticatorId) {
    this.authenticatorId = authenticatorId;
  }


  public AccountAuthenticatorPasskeyRegistrationResponse displayName(@jakarta.annotation.Nonnull String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * The display name.
   * @return displayName
   */
  @jakarta.annotation.Nonnull
  public String getDisplayName() {
    return displayName;
  }


  public void setDisplayName(@jakarta.annotation.Nonnull String displayName) {
    this.displayName = displayName;
  }


  public AccountAuthenticatorPasskeyRegistrationResponse properties(@jakarta.annotation.Nonnull AccountAuthenticatorProperties properties) {
    this.properties = properties;
    return this;
  }

  @jakarta.annotation.Nonnull
  public AccountAuthenticatorProperties getProperties() {
    return properties;
  }


  public void setProperties(@jakarta.annotation.Nonnull AccountAuthenticatorProperties properties) {
    this.properties = properties;
  }


  public AccountAuthenticatorPasskeyRegistrationResponse recoveryCodes(@jakarta.annotation.Nullable List<String> recoveryCodes) {
    this.recoveryCodes = recoveryCodes;
    return this;
  }

  /**
   * A null list is replaced with a new ArrayList first, so appending works after
   * recoveryCodes(null). The item is added as given, including null and duplicates. If the stored
   * list is unmodifiable, add throws UnsupportedOperationException.
   */
  public AccountAuthenticatorPasskeyRegistrationResponse addRecoveryCodesItem(String recoveryCodesItem) {
    if (this.recoveryCodes == null) {
      this.recoveryCodes = new ArrayList<>();
    }
    this.recoveryCodes.add(recoveryCodesItem);
    return this;
  }

  /**
   * Recovery codes returned with the registration, if any.
   * @return recoveryCodes
   */
  @jakarta.annotation.Nullable
  public List<String> getRecoveryCodes() {
    return recoveryCodes;
  }


  public void setRecoveryCodes(@jakarta.annotation.Nullable List<String> recoveryCodes) {
    this.recoveryCodes = recoveryCodes;
  }


  @Override
  public boolean equals(Object o) {
    // Equal only to an object of exactly this runtime class whose four fields match under
    // Objects.equals, with two nulls counting as equal. recoveryCodes compares with List.equals,
    // so [a, b] differs from [b, a]. hashCode hashes the same four fields, so equal objects share
    // a hash code.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AccountAuthenticatorPasskeyRegistrationResponse accountAuthenticatorPasskeyRegistrationResponse = (AccountAuthenticatorPasskeyRegistrationResponse) o;
    return Objects.equals(this.authenticatorId, accountAuthenticatorPasskeyRegistrationResponse.authenticatorId) &&
        Objects.equals(this.displayName, accountAuthenticatorPasskeyRegistrationResponse.displayName) &&
        Objects.equals(this.properties, accountAuthenticatorPasskeyRegistrationResponse.properties) &&
        Objects.equals(this.recoveryCodes, accountAuthenticatorPasskeyRegistrationResponse.recoveryCodes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(authenticatorId, displayName, properties, recoveryCodes);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AccountAuthenticatorPasskeyRegistrationResponse {\n");
    sb.append("    authenticatorId: ").append(toIndentedString(StringUtil.redactIfSensitive("authenticatorId", authenticatorId))).append("\n");
    sb.append("    displayName: ").append(toIndentedString(StringUtil.redactIfSensitive("displayName", displayName))).append("\n");
    // The nested properties object prints on several lines. When redactIfSensitive passes it
    // through unchanged, toIndentedString pushes its field lines to eight spaces and its closing
    // brace to four.
    sb.append("    properties: ").append(toIndentedString(StringUtil.redactIfSensitive("properties", properties))).append("\n");
    sb.append("    recoveryCodes: ").append(toIndentedString(StringUtil.redactIfSensitive("recoveryCodes", recoveryCodes))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as the text null. Otherwise each newline gains four spaces after it, e.g. "a\nb"
    // becomes "a\n    b", and the first line stays next to the caller's label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, mutable sets that both validators read on every call. Changing them changes what every
   * caller's validation requires or accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("authenticatorId");
    openapiFields.add("displayName");
    openapiFields.add("properties");
    openapiFields.add("recoveryCodes");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // recoveryCodes is not in the required set, so a JSON object may omit it. A HashSet has no
    // fixed order, so when several required keys are missing, which one the error names is not
    // fixed.
    openapiRequiredFields.add("authenticatorId");
    openapiRequiredFields.add("displayName");
    openapiRequiredFields.add("properties");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorPasskeyRegistrationResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A Java null element, meaning no JSON at all, fails here at once because three keys are
      // required.
      if (jsonElement == null) {
        if (!AccountAuthenticatorPasskeyRegistrationResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AccountAuthenticatorPasskeyRegistrationResponse is not found in the empty JSON string", AccountAuthenticatorPasskeyRegistrationResponse.openapiRequiredFields.toString()));
        }
      }

      // check to make sure all required properties/fields are present in the JSON string
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        // Arrays, primitives and a JsonNull passed in directly are rejected, since each is
        // non-null but not an object.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AccountAuthenticatorPasskeyRegistrationResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // JsonObject.get returns null only for an absent key, so a key sent as JSON null passes this
      // check and is caught further down. This loop must run first, because the later checks call
      // methods on get(...) without a null test.
      for (String requiredField : AccountAuthenticatorPasskeyRegistrationResponse.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only a primitive is required here; turning the value into a UUID is left to the delegate
      // adapter. "authenticatorId": null fails here because JsonNull is not a primitive.
      if (!jsonObj.get("authenticatorId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `authenticatorId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("authenticatorId"))));
      }
      if (!jsonObj.get("displayName").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `displayName` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("displayName"))));
      }
      // validate the required field `properties`
      AccountAuthenticatorProperties.validateJsonElement(jsonObj.get("properties"));
      // Passes when recoveryCodes is absent, JSON null or an array; a string or an object fails.
      // Array items are not checked here and are left to the delegate adapter.
      if (jsonObj.get("recoveryCodes") != null && !jsonObj.get("recoveryCodes").isJsonNull() && !jsonObj.get("recoveryCodes").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recoveryCodes` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recoveryCodes"))));
      }
  }

  /**
   * Validates the JSON Element and throws an exception if issues found if the jsonElement is non-true candidate
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is a non-true candidate with respect to AccountAuthenticatorPasskeyRegistrationResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the normal checks first, which guarantee a JsonObject for the getAsJsonObject below. It
    // then rejects any top-level key outside openapiFields, so an extra "note" key fails here even
    // though validateJsonElement accepts it. Keys inside properties are checked only by
    // AccountAuthenticatorProperties.validateJsonElement.
    AccountAuthenticatorPasskeyRegistrationResponse.validateJsonElement(jsonElement);
    if(jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
       for (Map.Entry<String, JsonElement> entry : entries) {
        if (!AccountAuthenticatorPasskeyRegistrationResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AccountAuthenticatorPasskeyRegistrationResponse` properties", entry.getKey()));
        }
       }
    }
  }


 /**
  * Create an instance of AccountAuthenticatorPasskeyRegistrationResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AccountAuthenticatorPasskeyRegistrationResponse
  * @throws IOException if the JSON string is invalid with respect to AccountAuthenticatorPasskeyRegistrationResponse
  */
  public static AccountAuthenticatorPasskeyRegistrationResponse fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON.getGson(). The checks above run in this call only when that
    // Gson has CustomTypeAdapterFactory registered, and their failures arrive as
    // IllegalArgumentException, not IOException.
    return JSON.getGson().fromJson(jsonString, AccountAuthenticatorPasskeyRegistrationResponse.class);
  }

 /**
  * Convert an instance of AccountAuthenticatorPasskeyRegistrationResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // The write path runs no validation, so an instance whose required fields are still null is
    // serialized anyway.
    return JSON.getGson().toJson(this);
  }


   public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
           // Returns null for unrelated types so Gson tries its next factory. isAssignableFrom
           // also matches subclasses, which then receive this base-class adapter.
           if (!AccountAuthenticatorPasskeyRegistrationResponse.class.isAssignableFrom(type.getRawType())) {
             return null;
           }
           final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
           // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
           // pick. The wrapper can therefore hand off field binding without calling itself in a
           // loop.
           final TypeAdapter<AccountAuthenticatorPasskeyRegistrationResponse> thisAdapter = gson.getDelegateAdapter(this, TypeToken.get(AccountAuthenticatorPasskeyRegistrationResponse.class));

           // nullSafe handles a JSON null on read and a null value on write before the inner
           // methods run. Validation therefore never sees a JSON null standing for the whole
           // object.
           return (TypeAdapter<T>) new TypeAdapter<AccountAuthenticatorPasskeyRegistrationResponse>() {
               @Override
               public void write(JsonWriter out, AccountAuthenticatorPasskeyRegistrationResponse value) throws IOException {
                   JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
                   elementAdapter.write(out, obj);
               }

               @Override
               public AccountAuthenticatorPasskeyRegistrationResponse read(JsonReader in) throws IOException {
                   // The whole value is read into a tree so it can be checked before any field is
                   // set. If validateJsonElement throws, fromJsonTree never runs and no partly
                   // filled instance is returned.
                   JsonElement jsonElement = elementAdapter.read(in);
                   AccountAuthenticatorPasskeyRegistrationResponse.validateJsonElement(jsonElement);
                   return thisAdapter.fromJsonTree(jsonElement);
               }

           }.nullSafe();
        }
    }
}
