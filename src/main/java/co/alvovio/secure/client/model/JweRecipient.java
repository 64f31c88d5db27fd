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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One recipient of a General JSON JWE: a per-recipient unprotected "header" (null unless set)
 * and the "encrypted_key".
 */
public class JweRecipient {
  public static final String SERIALIZED_NAME_HEADER = "header";
  /**
   * Starts null, and only putHeaderItem or a setter gives it a map.
   */
  @SerializedName(SERIALIZED_NAME_HEADER)
  @jakarta.annotation.Nullable
  private Map<String, Object> header;

  public static final String SERIALIZED_NAME_ENCRYPTED_KEY = "encrypted_key";
  @SerializedName(SERIALIZED_NAME_ENCRYPTED_KEY)
  @jakarta.annotation.Nullable
  private String encryptedKey;

  public JweRecipient() {
  }

  /**
   * Keeps the caller's map itself, so a later putHeaderItem writes into that same map.
   */
  public JweRecipient header(@jakarta.annotation.Nullable Map<String, Object> header) {
    this.header = header;
    return this;
  }

  public JweRecipient putHeaderItem(String key, Object headerItem) {
    // Creates the map on first use, since it starts out null.
    if (this.header == null) {
      this.header = new HashMap<>();
    }
    // A repeated key replaces the earlier value. A map passed in that cannot change makes put
    // throw UnsupportedOperationException.
    this.header.put(key, headerItem);
    return this;
  }

   /**
   * Per-recipient unprotected header; null unless set.
   * @return header
  **/
  @jakarta.annotation.Nullable
  public Map<String, Object> getHeader() {
    return header;
  }


  public void setHeader(@jakarta.annotation.Nullable Map<String, Object> header) {
    this.header = header;
  }

  public JweRecipient encryptedKey(@jakarta.annotation.Nullable String encryptedKey) {
    this.encryptedKey = encryptedKey;
    return this;
  }

   /**
   * Base64url of the encrypted content key.
   * @return encryptedKey
  **/
  @jakarta.annotation.Nullable
  public String getEncryptedKey() {
    return encryptedKey;
  }


  public void setEncryptedKey(@jakarta.annotation.Nullable String encryptedKey) {
    this.encryptedKey = encryptedKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a JweRecipient.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JweRecipient jweRecipient = (JweRecipient) o;
    return Objects.equals(this.header, jweRecipient.header) &&
        Objects.equals(this.encryptedKey, jweRecipient.encryptedKey);
  }

  @Override
  public int hashCode() {
    return Objects.hash(header, encryptedKey);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JweRecipient {\n");
    sb.append("    header: ").append(toIndentedString(StringUtil.redactIfSensitive("header", header))).append("\n");
    sb.append("    encryptedKey: ").append(toIndentedString(StringUtil.redactIfSensitive("encrypted_key", encryptedKey))).append("\n");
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
    // Indents continuation lines, e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public and mutable: changing these sets changes what every later validation accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("header");
    openapiFields.add("encrypted_key");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to JweRecipient
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // No required fields, so a missing element returns without error instead of throwing.
      if (jsonElement == null) {
        if (!JweRecipient.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in JweRecipient is not found in the empty JSON string", JweRecipient.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected JweRecipient to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : JweRecipient.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // An absent or explicit null header is allowed. Anything else must be an object, and the
      // values inside it are not checked.
      if ((jsonObj.get("header") != null && !jsonObj.get("header").isJsonNull()) && !jsonObj.get("header").isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `header` to be an object in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("header"))));
      }
      // An absent or null value is allowed. A number or boolean also passes as a primitive, and
      // the text is not decoded as Base64url here.
      if ((jsonObj.get("encrypted_key") != null && !jsonObj.get("encrypted_key").isJsonNull()) && !jsonObj.get("encrypted_key").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encrypted_key` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encrypted_key"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in JweRecipient.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to JweRecipient
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!JweRecipient.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `JweRecipient` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!JweRecipient.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'JweRecipient' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the reflective binding below does not recurse
       // into create.
       final TypeAdapter<JweRecipient> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(JweRecipient.class));

       // nullSafe makes a JSON null read as a null recipient without calling validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<JweRecipient>() {
           @Override
           public void write(JsonWriter out, JweRecipient value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public JweRecipient read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the parsed tree before binding, so a bad recipient throws before
             // any object is built. Writes are not validated.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of JweRecipient given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of JweRecipient
  * @throws IOException if the JSON string is invalid with respect to JweRecipient
  */
  public static JweRecipient fromJson(String jsonString) throws IOException {
    // Given null or empty text, Gson returns null rather than throwing.
    return JSON.getGson().fromJson(jsonString, JweRecipient.class);
  }

 /**
  * Convert an instance of JweRecipient to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
