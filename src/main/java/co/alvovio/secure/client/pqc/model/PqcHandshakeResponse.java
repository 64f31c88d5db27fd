package co.alvovio.secure.client.pqc.model;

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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * PQC handshake response: the session id and the Base64 ciphertext that carries the wrapped
 * session key. Both members are required.
 */
public class PqcHandshakeResponse {
  /**
   * JSON key of the session id. It must match its entries in both field sets below.
   */
  public static final String SERIALIZED_NAME_SESSION_ID = "sessionId";
  @SerializedName(SERIALIZED_NAME_SESSION_ID)
  @jakarta.annotation.Nonnull
  private String sessionId;

  /**
   * JSON key of the Base64 ciphertext. It must match its entries in both field sets below.
   */
  public static final String SERIALIZED_NAME_CIPHERTEXT_BASE64 = "ciphertextBase64";
  @SerializedName(SERIALIZED_NAME_CIPHERTEXT_BASE64)
  @jakarta.annotation.Nonnull
  private String ciphertextBase64;

  public PqcHandshakeResponse() {
  }

  /**
   * Fluent setter that returns this for chaining.
   */
  public PqcHandshakeResponse sessionId(@jakarta.annotation.Nonnull String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

   /**
   * Get sessionId
   * @return sessionId
  **/
  @jakarta.annotation.Nonnull
  public String getSessionId() {
    return sessionId;
  }


  public void setSessionId(@jakarta.annotation.Nonnull String sessionId) {
    this.sessionId = sessionId;
  }

  public PqcHandshakeResponse ciphertextBase64(@jakarta.annotation.Nonnull String ciphertextBase64) {
    this.ciphertextBase64 = ciphertextBase64;
    return this;
  }

   /**
   * Get ciphertextBase64
   * @return ciphertextBase64
  **/
  @jakarta.annotation.Nonnull
  public String getCiphertextBase64() {
    return ciphertextBase64;
  }


  public void setCiphertextBase64(@jakarta.annotation.Nonnull String ciphertextBase64) {
    this.ciphertextBase64 = ciphertextBase64;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PqcHandshakeResponse pqcHandshakeResponse = (PqcHandshakeResponse) o;
    // Both members take part, so responses with the same session id and ciphertext are equal.
    return Objects.equals(this.sessionId, pqcHandshakeResponse.sessionId) &&
        Objects.equals(this.ciphertextBase64, pqcHandshakeResponse.ciphertextBase64);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionId, ciphertextBase64);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PqcHandshakeResponse {\n");
    // Session id and ciphertext pass through redactIfSensitive under their JSON names before
    // printing, so that helper decides what appears.
    sb.append("    sessionId: ").append(toIndentedString(StringUtil.redactIfSensitive("sessionId", sessionId))).append("\n");
    sb.append("    ciphertextBase64: ").append(toIndentedString(StringUtil.redactIfSensitive("ciphertextBase64", ciphertextBase64))).append("\n");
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
   * Public and mutable. The validators read these sets, so editing them changes what a response
   * must contain.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("sessionId");
    openapiFields.add("ciphertextBase64");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("sessionId");
    openapiRequiredFields.add("ciphertextBase64");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to PqcHandshakeResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Both members are required, so a null element always throws and the later steps never see
      // null.
      if (jsonElement == null) {
        if (!PqcHandshakeResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in PqcHandshakeResponse is not found in the empty JSON string", PqcHandshakeResponse.openapiRequiredFields.toString()));
        }
      }

      // A response body that is an array, a primitive or JSON null is rejected here.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected PqcHandshakeResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        // check to make sure all required properties/fields are present in the JSON string
        for (String requiredField : PqcHandshakeResponse.openapiRequiredFields) {
          // A missing key throws. "sessionId": null passes this check because get returns
          // JsonNull, and it then fails the primitive check below.
          if (jsonElement.getAsJsonObject().get(requiredField) == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
          }
        }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Numbers and booleans count as primitives. For example, "sessionId": 42 passes and binds as
      // the string "42".
      if (!jsonObj.get("sessionId").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `sessionId` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("sessionId"))));
      }
      if (!jsonObj.get("ciphertextBase64").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `ciphertextBase64` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("ciphertextBase64"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * PqcHandshakeResponse
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to PqcHandshakeResponse
   */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Strict form: the base checks run first, then any key outside openapiFields is rejected.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check for unknown properties/fields in the JSON string
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // The key match is exact and case-sensitive.
          if (!openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `PqcHandshakeResponse` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null lets Gson try its other factories for unrelated types.
      if (!PqcHandshakeResponse.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'PqcHandshakeResponse' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so thisAdapter binds fields directly and does not
      // recurse.
      final TypeAdapter<PqcHandshakeResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(PqcHandshakeResponse.class));

      // nullSafe passes JSON null through as a null response without calling validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<PqcHandshakeResponse>() {
        @Override
        public void write(JsonWriter out, PqcHandshakeResponse value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public PqcHandshakeResponse read(JsonReader in) throws IOException {
          // A whole-body tree is read first so required keys are checked before binding. Unknown
          // keys are tolerated on this path.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of PqcHandshakeResponse given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of PqcHandshakeResponse
   * @throws IOException if the JSON string is invalid with respect to PqcHandshakeResponse
   */
  public static PqcHandshakeResponse fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON. The validating adapter applies only if that Gson has this
    // factory registered.
    return JSON.getGson().fromJson(jsonString, PqcHandshakeResponse.class);
  }

  /**
   * Convert an instance of PqcHandshakeResponse to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
