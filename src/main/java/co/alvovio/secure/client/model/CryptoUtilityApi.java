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

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Public key with its key type and algorithm.
 */
public class CryptoUtilityApi {

  public static final String SERIALIZED_NAME_KTY = "kty";

  @SerializedName("kty")
  @Nonnull

  private String kty;

  public static final String SERIALIZED_NAME_ALG = "alg";

  @SerializedName("alg")
  @Nonnull

  private String alg;

  public static final String SERIALIZED_NAME_PUBLIC_KEY = "publicKey";

  @SerializedName("publicKey")
  @Nullable

  private String publicKey;

  public CryptoUtilityApi() {
  }

  public CryptoUtilityApi kty(@Nonnull String kty) {

    this.kty = kty;
    return this;
  }

  /**
   * Get kty
   * @return kty
   */
  @Nonnull
  public String getKty() {
    return kty;
  }


  public void setKty(@Nonnull String kty) {
    this.kty = kty;
  }


  public CryptoUtilityApi alg(@Nonnull String alg) {

    this.alg = alg;
    return this;
  }

  /**
   * Get alg
   * @return alg
   */
  @Nonnull
  public String getAlg() {
    return alg;
  }


  public void setAlg(@Nonnull String alg) {
    this.alg = alg;
  }


  public CryptoUtilityApi publicKey(@Nullable String publicKey) {

    this.publicKey = publicKey;
    return this;
  }

  /**
   * Get publicKey
   * @return publicKey
   */
  @Nullable
  public String getPublicKey() {
    return publicKey;
  }


  public void setPublicKey(@Nullable String publicKey) {
    this.publicKey = publicKey;
  }


  /**
   * Return true if this CryptoUtilityApi object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    // equals compares the same three fields that hashCode hashes. This keeps equal objects hashing
    // equally, and any new field must be added to both.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CryptoUtilityApi cryptoUtilityApi = (CryptoUtilityApi) o;
    return Objects.equals(this.kty, cryptoUtilityApi.kty) &&
        Objects.equals(this.alg, cryptoUtilityApi.alg) &&
        Objects.equals(this.publicKey, cryptoUtilityApi.publicKey);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kty, alg, publicKey);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CryptoUtilityApi {\n");
    // Every field goes through redactIfSensitive before it is printed, so a field marked sensitive
    // never shows up in toString output.
    sb.append("    kty: ").append(toIndentedString(StringUtil.redactIfSensitive("kty", kty))).append("\n");
    sb.append("    alg: ").append(toIndentedString(StringUtil.redactIfSensitive("alg", alg))).append("\n");
    sb.append("    publicKey: ").append(toIndentedString(StringUtil.redactIfSensitive("publicKey", publicKey))).append("\n");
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
    // Continuation lines get four extra spaces so that nested multi-line toString output stays
    // aligned under its field label.
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // openapiFields is the full set of keys that validateJsonElementAsCandidate accepts. A key
    // missing here makes that method reject otherwise valid input.
    openapiFields.add("kty");
    openapiFields.add("alg");
    openapiFields.add("publicKey");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only kty and alg are required. publicKey may be absent or an explicit JSON null.
    openapiRequiredFields.add("kty");
    openapiRequiredFields.add("alg");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to CryptoUtilityApi
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
    if (jsonElement == null) {
      if (!CryptoUtilityApi.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in CryptoUtilityApi is not found in the empty JSON string", CryptoUtilityApi.openapiRequiredFields.toString()));
      }
    }
    if (jsonElement != null && !jsonElement.isJsonObject()) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected CryptoUtilityApi to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
    }

    // check to make sure all required properties/fields are present in the JSON string
    for (String requiredField : CryptoUtilityApi.openapiRequiredFields) {
      // This is a presence check only. An explicit JSON null passes because get returns a JsonNull
      // rather than null. The primitive checks below then reject it for kty and alg, because
      // JsonNull is not a primitive.
      if (jsonElement.getAsJsonObject().get(requiredField) == null) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
      }
    }
    JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Numbers and booleans count as primitives too. So {"kty": 1} passes here, and Gson binds it
      // as the string "1".
      if (!jsonObj.get("kty").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kty` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kty"))));
      }
      if (!jsonObj.get("alg").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `alg` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("alg"))));
      }
      // publicKey is optional. When it is absent or JSON null the check is skipped, and the field
      // stays null after binding.
      if ((jsonObj.get("publicKey") != null && !jsonObj.get("publicKey").isJsonNull()) && !jsonObj.get("publicKey").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `publicKey` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("publicKey"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields not defined in CryptoUtilityApi
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to CryptoUtilityApi
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // On top of the base checks, any key outside openapiFields fails. For example
    // {"kty":"EC","alg":"ES256","x":"a"} is rejected on "x".
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!CryptoUtilityApi.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `CryptoUtilityApi` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson to ask the next registered factory, so this factory never
       // handles unrelated types.
       if (!CryptoUtilityApi.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'CryptoUtilityApi' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory. The inner adapter is therefore Gson's reflective
       // one, and binding does not recurse back into this wrapper.
       final TypeAdapter<CryptoUtilityApi> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(CryptoUtilityApi.class));

       // nullSafe writes null for a null value and reads a JSON null as a null object. A JSON null
       // therefore never reaches validateJsonElement through this adapter.
       return (TypeAdapter<T>) new TypeAdapter<CryptoUtilityApi>() {
           @Override
           public void write(JsonWriter out, CryptoUtilityApi value) throws IOException {
             // Writing goes through a tree and is not validated. A null kty or alg is simply left
             // out of the output.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public CryptoUtilityApi read(JsonReader in) throws IOException {
             // The whole value is read into a tree first so it can be validated before binding.
             // Unknown keys pass here and are dropped by the reflective binding.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

  /**
   * Create an instance of CryptoUtilityApi given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of CryptoUtilityApi
   * @throws IllegalArgumentException if the JSON string is invalid with respect to CryptoUtilityApi
   */
  public static CryptoUtilityApi fromJson(String jsonString) throws IOException {
    // Validation on read only happens if the Gson from JSON.getGson has CustomTypeAdapterFactory
    // registered for this class.
    return JSON.getGson().fromJson(jsonString, CryptoUtilityApi.class);
  }

  /**
   * Convert an instance of CryptoUtilityApi to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
