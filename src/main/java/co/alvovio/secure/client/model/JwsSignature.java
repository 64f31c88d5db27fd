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
 * Model for one signature entry: "signature" is required, while "protected" and "header" are
 * optional.
 */
public class JwsSignature {
  public static final String SERIALIZED_NAME_PROTECTED = "protected";
  @SerializedName(SERIALIZED_NAME_PROTECTED)
  @jakarta.annotation.Nullable
  private String _protected;

  public static final String SERIALIZED_NAME_HEADER = "header";
  @SerializedName(SERIALIZED_NAME_HEADER)
  @jakarta.annotation.Nullable
  private Map<String, Object> header = new HashMap<>();

  public static final String SERIALIZED_NAME_SIGNATURE = "signature";
  @SerializedName(SERIALIZED_NAME_SIGNATURE)
  @jakarta.annotation.Nonnull
  private String signature;

  public JwsSignature() {
  }

  public JwsSignature _protected(@jakarta.annotation.Nullable String _protected) {
    this._protected = _protected;
    return this;
  }

   /**
   * Get _protected
   * @return _protected
  **/
  @jakarta.annotation.Nullable
  public String getProtected() {
    return _protected;
  }


  public void setProtected(@jakarta.annotation.Nullable String _protected) {
    this._protected = _protected;
  }

  public JwsSignature header(@jakarta.annotation.Nullable Map<String, Object> header) {
    // Keeps the caller's map reference, so outside changes to that map are visible here.
    this.header = header;
    return this;
  }

  public JwsSignature putHeaderItem(String key, Object headerItem) {
    // Replaces a map that was set to null before the put.
    if (this.header == null) {
      this.header = new HashMap<>();
    }
    this.header.put(key, headerItem);
    return this;
  }

   /**
   * Get header
   * @return header
  **/
  @jakarta.annotation.Nullable
  public Map<String, Object> getHeader() {
    return header;
  }


  public void setHeader(@jakarta.annotation.Nullable Map<String, Object> header) {
    this.header = header;
  }

  public JwsSignature signature(@jakarta.annotation.Nonnull String signature) {
    this.signature = signature;
    return this;
  }

   /**
   * Get signature
   * @return signature
  **/
  @jakarta.annotation.Nonnull
  public String getSignature() {
    return signature;
  }


  public void setSignature(@jakarta.annotation.Nonnull String signature) {
    this.signature = signature;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JwsSignature jwsSignature = (JwsSignature) o;
    // The header map compares regardless of key order. A null header and an empty header are not
    // equal.
    return Objects.equals(this._protected, jwsSignature._protected) &&
        Objects.equals(this.header, jwsSignature.header) &&
        Objects.equals(this.signature, jwsSignature.signature);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects get equal hash codes.
    return Objects.hash(_protected, header, signature);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JwsSignature {\n");
    // The redaction key is the JSON name "protected", matching how the other fields are looked up.
    sb.append("    _protected: ").append(toIndentedString(StringUtil.redactIfSensitive("protected", _protected))).append("\n");
    sb.append("    header: ").append(toIndentedString(StringUtil.redactIfSensitive("header", header))).append("\n");
    sb.append("    signature: ").append(toIndentedString(StringUtil.redactIfSensitive("signature", signature))).append("\n");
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


  /**
   * Public, mutable sets that are read on every validation call.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("protected");
    openapiFields.add("header");
    openapiFields.add("signature");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("signature");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to JwsSignature
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // Signature is required, so a missing element always throws here.
        if (!JwsSignature.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in JwsSignature is not found in the empty JSON string", JwsSignature.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected JwsSignature to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        // check to make sure all required properties/fields are present in the JSON string
        for (String requiredField : JwsSignature.openapiRequiredFields) {
          // A "signature" key with a JSON null value passes this presence check but fails the
          // primitive check below.
          if (jsonElement.getAsJsonObject().get(requiredField) == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
          }
        }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // An absent or null "protected" is accepted. "header" has no type check at all.
      if ((jsonObj.get("protected") != null && !jsonObj.get("protected").isJsonNull()) && !jsonObj.get("protected").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `protected` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("protected"))));
      }
      // Numbers and booleans pass this check as well as strings.
      if (!jsonObj.get("signature").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signature` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signature"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * JwsSignature
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to JwsSignature
   */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Adds a rejection of any key other than protected, header and signature.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check for unknown properties/fields in the JSON string
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `JwsSignature` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null hands unrelated types on to other factories.
      if (!JwsSignature.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'JwsSignature' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // The delegate skips this factory, which avoids infinite recursion.
      final TypeAdapter<JwsSignature> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(JwsSignature.class));

      return (TypeAdapter<T>) new TypeAdapter<JwsSignature>() {
        @Override
        public void write(JsonWriter out, JwsSignature value) throws IOException {
          // Serialization is not validated. A null signature is omitted from the output.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public JwsSignature read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // The tree is validated before binding, and extra keys are allowed here.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of JwsSignature given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of JwsSignature
   * @throws IOException if the JSON string is invalid with respect to JwsSignature
   */
  public static JwsSignature fromJson(String jsonString) throws IOException {
    // Relies on the shared Gson using this factory for validation to happen. A JSON null yields
    // null.
    return JSON.getGson().fromJson(jsonString, JwsSignature.class);
  }

  /**
   * Convert an instance of JwsSignature to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
