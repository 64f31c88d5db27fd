/*
 * Models the JSON body that configures a new key and converts it to and from JSON with Gson.
 * Callers fill the instance through chained fluent methods or plain setters. Each field's JSON key
 * comes from its SERIALIZED_NAME_ constant. When CustomTypeAdapterFactory is registered, reading
 * first parses the input into a JsonElement tree, then checks it in validateJsonElement, and only
 * then hands it to Gson's reflective delegate to build the object. Writing skips validation and
 * simply emits the delegate's tree. The static openapiFields and openapiRequiredFields sets are
 * shared by all validation calls.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The configuration for a new key.
 */
public class KeyRequest {
  public static final String SERIALIZED_NAME_KID = "kid";
  @SerializedName(SERIALIZED_NAME_KID)
  @Nonnull
  private String kid;

  public static final String SERIALIZED_NAME_KTY = "kty";
  @SerializedName(SERIALIZED_NAME_KTY)
  @Nonnull
  private String kty;

  public static final String SERIALIZED_NAME_ALG = "alg";
  @SerializedName(SERIALIZED_NAME_ALG)
  @Nonnull
  private String alg;

  /**
   * Starts as an empty list rather than null, so addKeyOpsItem works on a fresh instance. Gson
   * builds objects through the no-arg constructor, so the list also stays empty when the key is
   * absent from the input.
   */
  public static final String SERIALIZED_NAME_KEY_OPS = "keyOps";
  @SerializedName(SERIALIZED_NAME_KEY_OPS)
  @Nullable
  private List<String> keyOps = new ArrayList<>();

  /**
   * Defaults to false rather than null, so a request that never sets it still serializes an
   * explicit false.
   */
  public static final String SERIALIZED_NAME_EXPORTABLE = "exportable";
  @SerializedName(SERIALIZED_NAME_EXPORTABLE)
  @Nullable
  private Boolean exportable = false;

  public static final String SERIALIZED_NAME_EXPIRES_AT = "expiresAt";
  @SerializedName(SERIALIZED_NAME_EXPIRES_AT)
  @Nullable
  private String expiresAt;

  public static final String SERIALIZED_NAME_SOFT_LIMIT_EXPIRATION = "softLimitExpiration";
  @SerializedName(SERIALIZED_NAME_SOFT_LIMIT_EXPIRATION)
  @Nullable
  private String softLimitExpiration;

  public static final String SERIALIZED_NAME_MAX_USAGE_LIMIT = "maxUsageLimit";
  @SerializedName(SERIALIZED_NAME_MAX_USAGE_LIMIT)
  @Nullable
  private Integer maxUsageLimit;

  public static final String SERIALIZED_NAME_SOFT_USAGE_LIMIT = "softUsageLimit";
  @SerializedName(SERIALIZED_NAME_SOFT_USAGE_LIMIT)
  @Nullable
  private Integer softUsageLimit;

  /**
   * Defaults to "HKDF-SHA256". The value is sent as given, and this class never checks it against
   * any list of names.
   */
  public static final String SERIALIZED_NAME_KDF = "kdf";
  @SerializedName(SERIALIZED_NAME_KDF)
  @Nullable
  private String kdf = "HKDF-SHA256";

  /**
   * The verificationPolicy for the key.
   */
  @JsonAdapter(VerificationPolicyEnum.Adapter.class)
  public enum VerificationPolicyEnum {
    /**
     * Each constant's wire value is identical to its name. The JSON form is taken from value
     * through Adapter, not from name(), so a constant whose value differed would still read and
     * write correctly.
     */
    ALL("ALL"),
    
    ANY("ANY"),
    
    CLASSICAL_REQUIRED("CLASSICAL_REQUIRED"),
    
    PQC_REQUIRED("PQC_REQUIRED");

    private String value;

    VerificationPolicyEnum(String value) {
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
     * Does a case-sensitive linear scan over values(). For example, "ANY" returns ANY, while
     * "any", a null argument or "1" match nothing and throw IllegalArgumentException.
     */
    public static VerificationPolicyEnum fromValue(String value) {
      for (VerificationPolicyEnum b : VerificationPolicyEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<VerificationPolicyEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final VerificationPolicyEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public VerificationPolicyEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return VerificationPolicyEnum.fromValue(value);
      }
    }

    /**
     * Only checks the value and discards the result. getAsString turns a JSON number or boolean
     * into text, so 5 becomes "5" and is then rejected by fromValue.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      VerificationPolicyEnum.fromValue(value);
    }
  }

  /**
   * Defaults to ALL, so a request that omits the policy still sends ALL when serialized.
   */
  public static final String SERIALIZED_NAME_VERIFICATION_POLICY = "verificationPolicy";
  @SerializedName(SERIALIZED_NAME_VERIFICATION_POLICY)
  @Nullable
  private VerificationPolicyEnum verificationPolicy = VerificationPolicyEnum.ALL;

  public static final String SERIALIZED_NAME_COMPOSITE = "composite";
  @SerializedName(SERIALIZED_NAME_COMPOSITE)
  @Nullable
  private Boolean composite;

  public static final String SERIALIZED_NAME_COMPOSITE_KEM = "compositeKem";
  @SerializedName(SERIALIZED_NAME_COMPOSITE_KEM)
  @Nullable
  private Boolean compositeKem;

  public static final String SERIALIZED_NAME_COMPOSITE_SIGNATURE = "compositeSignature";
  @SerializedName(SERIALIZED_NAME_COMPOSITE_SIGNATURE)
  @Nullable
  private Boolean compositeSignature;

  /**
   * Leaves kid, kty and alg null until they are set. When JSON is read through the factory,
   * validateJsonElement refuses input without those keys.
   */
  public KeyRequest() { }

  /**
   * Assigns the field and returns this so calls can be chained, for example new
   * KeyRequest().kid("k1").kty(t).alg(a). Every other fluent method follows the same pattern.
   */
  public KeyRequest kid(@Nonnull String kid) {
    this.kid = kid;
    return this;
  }

  /**
   * User-defined key identifier
   * @return kid
  */
  @Nonnull
  public String getKid() {
    return kid;
  }

  /**
   * Same assignment as the fluent kid method but returns nothing. No null check is made here,
   * despite the annotation.
   */
  public void setKid(@Nonnull String kid) {
    this.kid = kid;
  }


  public KeyRequest kty(@Nonnull String kty) {
    this.kty = kty;
    return this;
  }

  /**
   * Type of cryptographic key
   * @return kty
  */
  @Nonnull
  public String getKty() {
    return kty;
  }

  public void setKty(@Nonnull String kty) {
    this.kty = kty;
  }


  public KeyRequest alg(@Nonnull String alg) {
    this.alg = alg;
    return this;
  }

  /**
   * Algorithm system keyword identifier for this key
   * @return alg
  */
  @Nonnull
  public String getAlg() {
    return alg;
  }

  public void setAlg(@Nonnull String alg) {
    this.alg = alg;
  }


  /**
   * Stores the caller's list reference as it is. Later addKeyOpsItem calls append to that same
   * list, and a fixed-size list such as one from Arrays.asList then throws
   * UnsupportedOperationException.
   */
  public KeyRequest keyOps(@Nullable List<String> keyOps) {
    this.keyOps = keyOps;
    return this;
  }

  /**
   * Recreates an empty ArrayList when keyOps was set to null, so keyOps(null).addKeyOpsItem("x")
   * yields a list holding only "x".
   */
  public KeyRequest addKeyOpsItem(String keyOpsItem) {
    if (this.keyOps == null) {
      this.keyOps = new ArrayList<>();
    }
    this.keyOps.add(keyOpsItem);
    return this;
  }

  /**
   * Key operations this key is used for
   * @return keyOps
  */
  @Nullable
  public List<String> getKeyOps() {
    return keyOps;
  }

  public void setKeyOps(@Nullable List<String> keyOps) {
    this.keyOps = keyOps;
  }


  public KeyRequest exportable(@Nullable Boolean exportable) {
    this.exportable = exportable;
    return this;
  }

  /**
   * If true, the key can be exported
   * @return exportable
  */
  @Nullable
  public Boolean getExportable() {
    return exportable;
  }

  public void setExportable(@Nullable Boolean exportable) {
    this.exportable = exportable;
  }


  public KeyRequest expiresAt(@Nullable String expiresAt) {
    this.expiresAt = expiresAt;
    return this;
  }

  /**
   * Datetime when the key should expire
   * @return expiresAt
  */
  @Nullable
  public String getExpiresAt() {
    return expiresAt;
  }

  public void setExpiresAt(@Nullable String expiresAt) {
    this.expiresAt = expiresAt;
  }


  public KeyRequest softLimitExpiration(@Nullable String softLimitExpiration) {
    this.softLimitExpiration = softLimitExpiration;
    return this;
  }

  /**
   * Datetime when the key should be flagged as past soft limit expiration
   * @return softLimitExpiration
  */
  @Nullable
  public String getSoftLimitExpiration() {
    return softLimitExpiration;
  }

  public void setSoftLimitExpiration(@Nullable String softLimitExpiration) {
    this.softLimitExpiration = softLimitExpiration;
  }


  public KeyRequest maxUsageLimit(@Nullable Integer maxUsageLimit) {
    this.maxUsageLimit = maxUsageLimit;
    return this;
  }

  /**
   * Maximum usages until key cannot be used for cryptographic operations
   * @return maxUsageLimit
  */
  @Nullable
  public Integer getMaxUsageLimit() {
    return maxUsageLimit;
  }

  public void setMaxUsageLimit(@Nullable Integer maxUsageLimit) {
    this.maxUsageLimit = maxUsageLimit;
  }


  public KeyRequest softUsageLimit(@Nullable Integer softUsageLimit) {
    this.softUsageLimit = softUsageLimit;
    return this;
  }

  /**
   * Maximum usages until key is flagged as past soft usage limit
   * @return softUsageLimit
  */
  @Nullable
  public Integer getSoftUsageLimit() {
    return softUsageLimit;
  }

  public void setSoftUsageLimit(@Nullable Integer softUsageLimit) {
    this.softUsageLimit = softUsageLimit;
  }


  public KeyRequest kdf(@Nullable String kdf) {
    this.kdf = kdf;
    return this;
  }

  /**
   * Key derivation function
   * @return kdf
  */
  @Nullable
  public String getKdf() {
    return kdf;
  }

  public void setKdf(@Nullable String kdf) {
    this.kdf = kdf;
  }


  public KeyRequest verificationPolicy(@Nullable VerificationPolicyEnum verificationPolicy) {
    this.verificationPolicy = verificationPolicy;
    return this;
  }

  /**
   * The verificationPolicy for the key.
   * @return verificationPolicy
  */
  @Nullable
  public VerificationPolicyEnum getVerificationPolicy() {
    return verificationPolicy;
  }

  public void setVerificationPolicy(@Nullable VerificationPolicyEnum verificationPolicy) {
    this.verificationPolicy = verificationPolicy;
  }


  public KeyRequest composite(@Nullable Boolean composite) {
    this.composite = composite;
    return this;
  }

  /**
   * Get composite
   * @return composite
  */
  @Nullable
  public Boolean getComposite() {
    return composite;
  }

  public void setComposite(@Nullable Boolean composite) {
    this.composite = composite;
  }


  public KeyRequest compositeKem(@Nullable Boolean compositeKem) {
    this.compositeKem = compositeKem;
    return this;
  }

  /**
   * Get compositeKem
   * @return compositeKem
  */
  @Nullable
  public Boolean getCompositeKem() {
    return compositeKem;
  }

  public void setCompositeKem(@Nullable Boolean compositeKem) {
    this.compositeKem = compositeKem;
  }


  public KeyRequest compositeSignature(@Nullable Boolean compositeSignature) {
    this.compositeSignature = compositeSignature;
    return this;
  }

  /**
   * Get compositeSignature
   * @return compositeSignature
  */
  @Nullable
  public Boolean getCompositeSignature() {
    return compositeSignature;
  }

  public void setCompositeSignature(@Nullable Boolean compositeSignature) {
    this.compositeSignature = compositeSignature;
  }


  /**
   * Uses getClass rather than instanceof, so an instance is never equal to a subclass instance.
   * All fourteen fields are compared with Objects.equals, so keyOps compares by list contents and
   * two nulls count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeyRequest keyRequest = (KeyRequest) o;
    return Objects.equals(this.kid, keyRequest.kid) &&
        Objects.equals(this.kty, keyRequest.kty) &&
        Objects.equals(this.alg, keyRequest.alg) &&
        Objects.equals(this.keyOps, keyRequest.keyOps) &&
        Objects.equals(this.exportable, keyRequest.exportable) &&
        Objects.equals(this.expiresAt, keyRequest.expiresAt) &&
        Objects.equals(this.softLimitExpiration, keyRequest.softLimitExpiration) &&
        Objects.equals(this.maxUsageLimit, keyRequest.maxUsageLimit) &&
        Objects.equals(this.softUsageLimit, keyRequest.softUsageLimit) &&
        Objects.equals(this.kdf, keyRequest.kdf) &&
        Objects.equals(this.verificationPolicy, keyRequest.verificationPolicy) &&
        Objects.equals(this.composite, keyRequest.composite) &&
        Objects.equals(this.compositeKem, keyRequest.compositeKem) &&
        Objects.equals(this.compositeSignature, keyRequest.compositeSignature);
  }

  /**
   * Hashes the same fourteen fields that equals compares, which keeps equal objects with equal
   * hash codes. Any field added to one method must be added to the other.
   */
  @Override
  public int hashCode() {
    return Objects.hash(kid, kty, alg, keyOps, exportable, expiresAt, softLimitExpiration, maxUsageLimit, softUsageLimit, kdf, verificationPolicy, composite, compositeKem, compositeSignature);
  }

  /**
   * Produces a readable dump of every field, one per line. Nested values are passed through
   * toIndentedString so their extra lines stay aligned under the field.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeyRequest {\n");
    sb.append("    kid: ").append(toIndentedString(kid)).append("\n");
    sb.append("    kty: ").append(toIndentedString(kty)).append("\n");
    sb.append("    alg: ").append(toIndentedString(alg)).append("\n");
    sb.append("    keyOps: ").append(toIndentedString(keyOps)).append("\n");
    sb.append("    exportable: ").append(toIndentedString(exportable)).append("\n");
    sb.append("    expiresAt: ").append(toIndentedString(expiresAt)).append("\n");
    sb.append("    softLimitExpiration: ").append(toIndentedString(softLimitExpiration)).append("\n");
    sb.append("    maxUsageLimit: ").append(toIndentedString(maxUsageLimit)).append("\n");
    sb.append("    softUsageLimit: ").append(toIndentedString(softUsageLimit)).append("\n");
    sb.append("    kdf: ").append(toIndentedString(kdf)).append("\n");
    sb.append("    verificationPolicy: ").append(toIndentedString(verificationPolicy)).append("\n");
    sb.append("    composite: ").append(toIndentedString(composite)).append("\n");
    sb.append("    compositeKem: ").append(toIndentedString(compositeKem)).append("\n");
    sb.append("    compositeSignature: ").append(toIndentedString(compositeSignature)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null prints as the text "null". Otherwise every newline gains four spaces after it, so
    // "a\nb" becomes "a\n    b" and sits one level deeper inside the braces.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

 // a set of all properties/fields (JSON key names)
 public static HashSet<String> openapiFields = new HashSet<>(Arrays.asList(new String[]{"kid", "kty", "alg",
         "keyOps", "exportable", "expiresAt", "softLimitExpiration", "maxUsageLimit", "softUsageLimit", "kdf",
         "verificationPolicy", "composite", "compositeKem", "compositeSignature"}));
 // a set of required properties/fields (JSON key names)
 public static HashSet<String> openapiRequiredFields = new HashSet<>(Arrays.asList(new String[]{"kid", "kty", "alg"}));

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to KeyRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because openapiRequiredFields is never empty, a null element always ends here with
      // IllegalArgumentException. The factory's nullSafe wrapper handles a JSON null before this
      // method is reached.
      if (jsonElement == null) {
        if (!KeyRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in KeyRequest is not found in the empty JSON string", KeyRequest.openapiRequiredFields.toString()));
        }
      }

      // getAsJsonObject throws IllegalStateException if the element is an array or primitive. Any
      // key not in openapiFields rejects the whole input, so {"kid":"a","extra":1} fails here
      // before the required-field check runs.
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!KeyRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `KeyRequest` properties. JSON: %s", entry.getKey(), jsonElement.toString()));
        }
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : KeyRequest.openapiRequiredFields) {
        // A key with a JSON null value is a JsonNull, not a Java null, so {"kid":null} passes this
        // presence test. It is then rejected by the primitive check that follows.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string: %s", requiredField, jsonElement.toString()));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // isJsonPrimitive accepts strings, numbers and booleans, so "kid": 7 is allowed here.
      // Objects, arrays and JSON null are rejected.
      if (!jsonObj.get("kid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kid` to be a primitive type in the JSON string but got `%s`", jsonObj.get("kid").toString()));
      }
      if (!jsonObj.get("kty").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kty` to be a primitive type in the JSON string but got `%s`", jsonObj.get("kty").toString()));
      }
      if (!jsonObj.get("alg").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `alg` to be a primitive type in the JSON string but got `%s`", jsonObj.get("alg").toString()));
      }
      // ensure the json data is an array
      if (jsonObj.get("keyOps") != null && !jsonObj.get("keyOps").isJsonNull() && !jsonObj.get("keyOps").isJsonArray()) {
        // Reached only when keyOps is present, not JSON null and not an array, for example
        // "keyOps":"sign". The element types inside an array are not checked here.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyOps` to be an array in the JSON string but got `%s`", jsonObj.get("keyOps").toString()));
      }
      // Optional string fields accept either absence or a JSON null. Only an object or array is
      // rejected. The boolean and integer fields get no checks in this method, so their parsing is
      // left entirely to the delegate adapter.
      if ((jsonObj.get("expiresAt") != null && !jsonObj.get("expiresAt").isJsonNull()) && !jsonObj.get("expiresAt").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `expiresAt` to be a primitive type in the JSON string but got `%s`", jsonObj.get("expiresAt").toString()));
      }
      if ((jsonObj.get("softLimitExpiration") != null && !jsonObj.get("softLimitExpiration").isJsonNull()) && !jsonObj.get("softLimitExpiration").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `softLimitExpiration` to be a primitive type in the JSON string but got `%s`", jsonObj.get("softLimitExpiration").toString()));
      }
      if ((jsonObj.get("kdf") != null && !jsonObj.get("kdf").isJsonNull()) && !jsonObj.get("kdf").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kdf` to be a primitive type in the JSON string but got `%s`", jsonObj.get("kdf").toString()));
      }
      if ((jsonObj.get("verificationPolicy") != null && !jsonObj.get("verificationPolicy").isJsonNull()) && !jsonObj.get("verificationPolicy").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `verificationPolicy` to be a primitive type in the JSON string but got `%s`", jsonObj.get("verificationPolicy").toString()));
      }
      // validate the optional field `verificationPolicy`
      if (jsonObj.get("verificationPolicy") != null && !jsonObj.get("verificationPolicy").isJsonNull()) {
        // Runs only after the primitive check has passed, so the value is known to be a string,
        // number or boolean. That value must then exactly match one enum value, otherwise
        // IllegalArgumentException is thrown.
        VerificationPolicyEnum.validateJsonElement(jsonObj.get("verificationPolicy"));
      }
  }

  /**
   * Becomes active only when registered with a Gson instance. It then places validation in front
   * of Gson's default reflective handling for KeyRequest.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson to try the next factory, so unrelated types are unaffected.
       if (!KeyRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'KeyRequest' and its subtypes
       }
       // getDelegateAdapter skips this factory and returns the next adapter for KeyRequest.
       // Calling gson.getAdapter here instead would return this same factory's adapter and recurse
       // without end.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<KeyRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(KeyRequest.class));

       // nullSafe writes a null KeyRequest as JSON null and reads JSON null as null, so neither
       // case reaches validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<KeyRequest>() {
           @Override
           public void write(JsonWriter out, KeyRequest value) throws IOException {
             // Serialization converts through a JsonObject tree and performs no validation. A
             // request missing kid is still written out, just without that key.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public KeyRequest read(JsonReader in) throws IOException {
             // Reading the whole value into a tree first lets validation inspect every key before
             // any object is built. Validation errors propagate as IllegalArgumentException, not
             // IOException.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of KeyRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of KeyRequest
  * @throws IOException if the JSON string is invalid with respect to KeyRequest
  */
  public static KeyRequest fromJson(String jsonString) throws IOException {
    // Relies on whatever adapters are registered on the shared Gson from JSON. Validation happens
    // only if CustomTypeAdapterFactory is among them, and an empty or null string yields null
    // rather than an exception.
    return JSON.getGson().fromJson(jsonString, KeyRequest.class);
  }

 /**
  * Convert an instance of KeyRequest to JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Uses the same shared Gson as fromJson, so a default such as verificationPolicy ALL appears
    // in the output even if the caller never set it.
    return JSON.getGson().toJson(this);
  }
}
