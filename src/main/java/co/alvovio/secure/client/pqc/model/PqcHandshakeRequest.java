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
 * PQC handshake request: the client's ephemeral KEM public key (Base64 X.509 SPKI DER) and the
 * KEM algorithm name. Both members are required.
 */
public class PqcHandshakeRequest {
  /**
   * JSON key of the public key. It must match its entries in openapiFields and
   * openapiRequiredFields.
   */
  public static final String SERIALIZED_NAME_CLIENT_PUBLIC_KEY_BASE64 = "clientPublicKeyBase64";
  @SerializedName(SERIALIZED_NAME_CLIENT_PUBLIC_KEY_BASE64)
  @jakarta.annotation.Nonnull
  private String clientPublicKeyBase64;

  public static final String SERIALIZED_NAME_ALGORITHM = "algorithm";
  @SerializedName(SERIALIZED_NAME_ALGORITHM)
  @jakarta.annotation.Nonnull
  private String algorithm;

  public PqcHandshakeRequest() {
  }

  /**
   * Fluent setter that returns this for chaining.
   */
  public PqcHandshakeRequest clientPublicKeyBase64(@jakarta.annotation.Nonnull String clientPublicKeyBase64) {
    this.clientPublicKeyBase64 = clientPublicKeyBase64;
    return this;
  }

   /**
   * Get clientPublicKeyBase64
   * @return clientPublicKeyBase64
  **/
  @jakarta.annotation.Nonnull
  public String getClientPublicKeyBase64() {
    return clientPublicKeyBase64;
  }


  public void setClientPublicKeyBase64(@jakarta.annotation.Nonnull String clientPublicKeyBase64) {
    this.clientPublicKeyBase64 = clientPublicKeyBase64;
  }

  public PqcHandshakeRequest algorithm(@jakarta.annotation.Nonnull String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

   /**
   * Get algorithm
   * @return algorithm
  **/
  @jakarta.annotation.Nonnull
  public String getAlgorithm() {
    return algorithm;
  }


  public void setAlgorithm(@jakarta.annotation.Nonnull String algorithm) {
    this.algorithm = algorithm;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PqcHandshakeRequest pqcHandshakeRequest = (PqcHandshakeRequest) o;
    // Both members take part, so two requests with the same key string and algorithm are equal.
    return Objects.equals(this.clientPublicKeyBase64, pqcHandshakeRequest.clientPublicKeyBase64) &&
        Objects.equals(this.algorithm, pqcHandshakeRequest.algorithm);
  }

  @Override
  public int hashCode() {
    return Objects.hash(clientPublicKeyBase64, algorithm);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PqcHandshakeRequest {\n");
    // Each value passes through redactIfSensitive keyed by its JSON name, so what is hidden
    // depends on that helper's rule for each name.
    sb.append("    clientPublicKeyBase64: ").append(toIndentedString(StringUtil.redactIfSensitive("clientPublicKeyBase64", clientPublicKeyBase64))).append("\n");
    sb.append("    algorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithm", algorithm))).append("\n");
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
   * Public and mutable. The validators read these sets, so editing them changes what counts as
   * required or known.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("clientPublicKeyBase64");
    openapiFields.add("algorithm");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("clientPublicKeyBase64");
    openapiRequiredFields.add("algorithm");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to PqcHandshakeRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Both members are required, so a null element always throws here and the later steps never
      // see null.
      if (jsonElement == null) {
        if (!PqcHandshakeRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in PqcHandshakeRequest is not found in the empty JSON string", PqcHandshakeRequest.openapiRequiredFields.toString()));
        }
      }

      // Rejects arrays, primitives and JSON null, and reports what actually arrived.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected PqcHandshakeRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        // check to make sure all required properties/fields are present in the JSON string
        for (String requiredField : PqcHandshakeRequest.openapiRequiredFields) {
          // A missing key throws. A key present with JSON null passes, because get returns
          // JsonNull rather than null.
          if (jsonElement.getAsJsonObject().get(requiredField) == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
          }
        }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // isJsonPrimitive also accepts numbers and booleans. For example, {"algorithm": 5} passes
      // and binds as the string "5", while JSON null, objects and arrays are rejected.
      if (!jsonObj.get("clientPublicKeyBase64").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `clientPublicKeyBase64` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("clientPublicKeyBase64"))));
      }
      if (!jsonObj.get("algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithm"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * PqcHandshakeRequest
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to PqcHandshakeRequest
   */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Unknown keys are checked only after the base validation has passed.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check for unknown properties/fields in the JSON string
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // The key match is exact and case-sensitive, so "Algorithm" is rejected as unknown.
          if (!openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `PqcHandshakeRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null hands other types to the next factory in Gson's chain.
      if (!PqcHandshakeRequest.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'PqcHandshakeRequest' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so reading and writing through thisAdapter does not
      // loop back here.
      final TypeAdapter<PqcHandshakeRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(PqcHandshakeRequest.class));

      // nullSafe handles JSON null without calling validateJsonElement, which would otherwise
      // throw on null.
      return (TypeAdapter<T>) new TypeAdapter<PqcHandshakeRequest>() {
        @Override
        public void write(JsonWriter out, PqcHandshakeRequest value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public PqcHandshakeRequest read(JsonReader in) throws IOException {
          // The tree is validated before binding, so a bad shape fails as IllegalArgumentException
          // instead of binding partially. Extra keys are not rejected here.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of PqcHandshakeRequest given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of PqcHandshakeRequest
   * @throws IOException if the JSON string is invalid with respect to PqcHandshakeRequest
   */
  public static PqcHandshakeRequest fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON. The validating adapter applies only if that Gson has this
    // factory registered.
    return JSON.getGson().fromJson(jsonString, PqcHandshakeRequest.class);
  }

  /**
   * Convert an instance of PqcHandshakeRequest to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
