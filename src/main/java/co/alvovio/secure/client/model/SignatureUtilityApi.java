/*
 * Holds a key description and an optional signature (key type, algorithm, public key, Base64
 * signature) as a Gson-mapped model. Both the fluent methods and the plain setters write the same
 * four fields. equals, hashCode and toString each cover all four fields. On reading, the nested
 * adapter factory parses the input into a JsonElement tree and checks it with validateJsonElement
 * against the static field-name sets, and only then binds it to an object. On writing, the
 * delegate adapter builds a tree that is then streamed out, and fromJson and toJson pass the work
 * to the shared Gson instance from JSON.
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

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The class is mutable and not synchronized; kty and alg are marked non-null, but the no-argument
 * constructor leaves every field null until a setter runs, so an instance built in code can carry
 * null in fields that parsed input must supply.
 */
public class SignatureUtilityApi {
  /**
   * JSON key for kty; the static field sets and validateJsonElement repeat the same literal rather
   * than this constant, so renaming the key means changing all of them together.
   */
  public static final String SERIALIZED_NAME_KTY = "kty";
  @SerializedName(SERIALIZED_NAME_KTY)
  @Nonnull
  private String kty;

  public static final String SERIALIZED_NAME_ALG = "alg";
  @SerializedName(SERIALIZED_NAME_ALG)
  @Nonnull
  private String alg;

  public static final String SERIALIZED_NAME_PUBLIC_KEY = "publicKey";
  @SerializedName(SERIALIZED_NAME_PUBLIC_KEY)
  @Nullable
  private String publicKey;

  public static final String SERIALIZED_NAME_SIGNATURE_BASE64 = "signatureBase64";
  @SerializedName(SERIALIZED_NAME_SIGNATURE_BASE64)
  @Nullable
  private String signatureBase64;

  public SignatureUtilityApi() {
  }

  /**
   * Assigns and returns this so calls chain, as in new SignatureUtilityApi().kty(a).alg(b).
   */
  public SignatureUtilityApi kty(@Nonnull String kty) {
    this.kty = kty;
    return this;
  }

   /**
   * Key type
   * @return kty
  **/
  @Nonnull
  public String getKty() {
    return kty;
  }


  public void setKty(@Nonnull String kty) {
    this.kty = kty;
  }


  public SignatureUtilityApi alg(@Nonnull String alg) {
    this.alg = alg;
    return this;
  }

   /**
   * Algorithm
   * @return alg
  **/
  @Nonnull
  public String getAlg() {
    return alg;
  }


  public void setAlg(@Nonnull String alg) {
    this.alg = alg;
  }


  public SignatureUtilityApi publicKey(@Nullable String publicKey) {
    this.publicKey = publicKey;
    return this;
  }

   /**
   * Public key
   * @return publicKey
  **/
  @Nullable
  public String getPublicKey() {
    return publicKey;
  }


  public void setPublicKey(@Nullable String publicKey) {
    this.publicKey = publicKey;
  }


  public SignatureUtilityApi signatureBase64(@Nullable String signatureBase64) {
    this.signatureBase64 = signatureBase64;
    return this;
  }

   /**
   * Digital signature encoded in Base64.
   * @return signatureBase64
  **/
  @Nullable
  public String getSignatureBase64() {
    return signatureBase64;
  }


  public void setSignatureBase64(@Nullable String signatureBase64) {
    this.signatureBase64 = signatureBase64;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass means a subclass instance never equals a base instance even when all
    // four fields match; null fields equal null fields through Objects.equals.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignatureUtilityApi signatureUtilityApi = (SignatureUtilityApi) o;
    return Objects.equals(this.kty, signatureUtilityApi.kty) &&
        Objects.equals(this.alg, signatureUtilityApi.alg) &&
        Objects.equals(this.publicKey, signatureUtilityApi.publicKey) &&
        Objects.equals(this.signatureBase64, signatureUtilityApi.signatureBase64);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields equals compares; changing a field after the instance is put in a
    // hash-based set or used as a map key makes it unfindable there.
    return Objects.hash(kty, alg, publicKey, signatureBase64);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignatureUtilityApi {\n");
    // Each value first goes through StringUtil.redactIfSensitive with its JSON key, so the printed
    // text may differ from the stored value.
    sb.append("    kty: ").append(toIndentedString(StringUtil.redactIfSensitive("kty", kty))).append("\n");
    sb.append("    alg: ").append(toIndentedString(StringUtil.redactIfSensitive("alg", alg))).append("\n");
    sb.append("    publicKey: ").append(toIndentedString(StringUtil.redactIfSensitive("publicKey", publicKey))).append("\n");
    sb.append("    signatureBase64: ").append(toIndentedString(StringUtil.redactIfSensitive("signatureBase64", signatureBase64))).append("\n");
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
    // Example: "a\nb" becomes "a\n    b"; the first line gets no indent because the caller has
    // already written the label in front of it.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are public and mutable, so changing them at run time changes validation for every
   * caller: openapiRequiredFields lists keys validateJsonElement insists on, and openapiFields
   * bounds the keys validateJsonElementAsCandidate accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("kty");
    openapiFields.add("alg");
    openapiFields.add("publicKey");
    openapiFields.add("signatureBase64");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("kty");
    openapiRequiredFields.add("alg");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to SignatureUtilityApi
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // With the required set as built in the static block (kty and alg), a null element throws
        // at this point.
        if (!SignatureUtilityApi.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignatureUtilityApi is not found in the empty JSON string", SignatureUtilityApi.openapiRequiredFields.toString()));
        }
      }

      // the JSON element must be an object
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignatureUtilityApi to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to see if the required field exists
      for (String requiredField : SignatureUtilityApi.openapiRequiredFields) {
        // Only presence is checked: a key mapped to JSON null passes, because get returns JsonNull
        // rather than null, and is then rejected by the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any JSON primitive passes, so a number or boolean is accepted as well as a string;
      // {"kty":{}} is rejected and {"kty":1} is not.
      if (!jsonObj.get("kty").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kty` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kty"))));
      }
      if (!jsonObj.get("alg").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `alg` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("alg"))));
      }
      // An optional field may be absent or explicitly null; only a present, non-null value must be
      // a primitive, so "publicKey": [] throws.
      if ((jsonObj.get("publicKey") != null && !jsonObj.get("publicKey").isJsonNull()) && !jsonObj.get("publicKey").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `publicKey` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("publicKey"))));
      }
      if ((jsonObj.get("signatureBase64") != null && !jsonObj.get("signatureBase64").isJsonNull()) && !jsonObj.get("signatureBase64").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatureBase64` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatureBase64"))));
      }
  }

  /**
   * A stricter check: after the normal rules it rejects any key outside openapiFields. An extra
   * key fails here, while the adapter's read path, which calls only validateJsonElement, accepts
   * it. The null test below never fails once validateJsonElement returns.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // check to make sure there is no additional fields
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry: entries) {
        if (!SignatureUtilityApi.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignatureUtilityApi` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson tries its other
       // factories.
       if (!SignatureUtilityApi.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignatureUtilityApi' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so read and write below reach the regular binding
       // rather than recursing into this adapter; it is fetched for SignatureUtilityApi itself, so
       // subtypes are bound as the base class.
       final TypeAdapter<SignatureUtilityApi> thisAdapter = gson.getDelegateAdapter(this, TypeToken.get(SignatureUtilityApi.class));

       // nullSafe makes a JSON null read as a null object and a null value write as JSON null,
       // without calling read, write or validation.
       return (TypeAdapter<T>) new TypeAdapter<SignatureUtilityApi>() {
           @Override
           public void write(JsonWriter out, SignatureUtilityApi value) throws IOException {
             // Output is built as a JsonObject tree by the delegate, then streamed by the
             // JsonElement adapter; no checks run on write.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignatureUtilityApi read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // The whole tree is validated before binding, so bad input throws
             // IllegalArgumentException and no partly filled object is returned.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignatureUtilityApi given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignatureUtilityApi
  */
  public static SignatureUtilityApi fromJson(String jsonString) throws IOException {
    // Parsing uses the Gson instance from JSON; the checks above apply only when that instance has
    // this factory registered.
    return JSON.getGson().fromJson(jsonString, SignatureUtilityApi.class);
  }

 /**
  * Convert an instance of SignatureUtilityApi to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
