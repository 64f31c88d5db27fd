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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Outcome of one signature check: "algorithm" and "verified" are required.
 */
public class SignatureResult {
  /**
   * Each SERIALIZED_NAME constant must match its key in openapiFields, because validation reads
   * those sets and not these annotations.
   */
  public static final String SERIALIZED_NAME_KID = "kid";
  @SerializedName(SERIALIZED_NAME_KID)
  @jakarta.annotation.Nullable
  private String kid;

  public static final String SERIALIZED_NAME_ALGORITHM = "algorithm";
  @SerializedName(SERIALIZED_NAME_ALGORITHM)
  @jakarta.annotation.Nonnull
  private String algorithm;

  public static final String SERIALIZED_NAME_MATERIAL_VERSION = "materialVersion";
  @SerializedName(SERIALIZED_NAME_MATERIAL_VERSION)
  @jakarta.annotation.Nullable
  private Integer materialVersion;

  public static final String SERIALIZED_NAME_VERIFIED = "verified";
  @SerializedName(SERIALIZED_NAME_VERIFIED)
  @jakarta.annotation.Nonnull
  private Boolean verified;

  /**
   * Leaves every field null. The required-field rule is checked only when JSON is read, never on
   * construction or in the setters.
   */
  public SignatureResult() {
  }

  public SignatureResult kid(@jakarta.annotation.Nullable String kid) {
    this.kid = kid;
    return this;
  }

   /**
   * Kid of the signing key, when reported.
   * @return kid
  **/
  @jakarta.annotation.Nullable
  public String getKid() {
    return kid;
  }


  public void setKid(@jakarta.annotation.Nullable String kid) {
    this.kid = kid;
  }

  public SignatureResult algorithm(@jakarta.annotation.Nonnull String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

   /**
   * JOSE algorithm of the signature.
   * @return algorithm
  **/
  @jakarta.annotation.Nonnull
  public String getAlgorithm() {
    return algorithm;
  }


  public void setAlgorithm(@jakarta.annotation.Nonnull String algorithm) {
    this.algorithm = algorithm;
  }

  public SignatureResult materialVersion(@jakarta.annotation.Nullable Integer materialVersion) {
    this.materialVersion = materialVersion;
    return this;
  }

   /**
   * Key material version used.
   * @return materialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getMaterialVersion() {
    return materialVersion;
  }


  public void setMaterialVersion(@jakarta.annotation.Nullable Integer materialVersion) {
    this.materialVersion = materialVersion;
  }

  public SignatureResult verified(@jakarta.annotation.Nonnull Boolean verified) {
    this.verified = verified;
    return this;
  }

   /**
   * Whether the signature verified.
   * @return verified
  **/
  @jakarta.annotation.Nonnull
  public Boolean getVerified() {
    return verified;
  }


  public void setVerified(@jakarta.annotation.Nonnull Boolean verified) {
    this.verified = verified;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // This uses getClass() rather than instanceof, so a subclass instance never equals a plain
    // SignatureResult, even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignatureResult signatureResult = (SignatureResult) o;
    return Objects.equals(this.kid, signatureResult.kid) &&
        Objects.equals(this.algorithm, signatureResult.algorithm) &&
        Objects.equals(this.materialVersion, signatureResult.materialVersion) &&
        Objects.equals(this.verified, signatureResult.verified);
  }

  @Override
  public int hashCode() {
    // Must hash the same four fields that equals compares, so that equal objects get equal hashes.
    return Objects.hash(kid, algorithm, materialVersion, verified);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignatureResult {\n");
    // Each value is passed to StringUtil.redactIfSensitive under its JSON name. Keep these keys in
    // step with the SERIALIZED_NAME constants.
    sb.append("    kid: ").append(toIndentedString(StringUtil.redactIfSensitive("kid", kid))).append("\n");
    sb.append("    algorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithm", algorithm))).append("\n");
    sb.append("    materialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("materialVersion", materialVersion))).append("\n");
    sb.append("    verified: ").append(toIndentedString(StringUtil.redactIfSensitive("verified", verified))).append("\n");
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
   * Both sets are public and mutable. Adding to either one changes what both validate methods
   * accept for every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("kid");
    openapiFields.add("algorithm");
    openapiFields.add("materialVersion");
    openapiFields.add("verified");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("algorithm");
    openapiRequiredFields.add("verified");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignatureResult
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A missing element fails because this class has required fields. Every failure here is an
      // unchecked IllegalArgumentException, not the declared IOException.
      if (jsonElement == null) {
        if (!SignatureResult.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignatureResult is not found in the empty JSON string", SignatureResult.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignatureResult to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SignatureResult.openapiRequiredFields) {
        // Only an absent key fails here. A key whose value is JSON null passes, and the type
        // checks below judge it.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // kid is optional, so an absent key or a JSON null is accepted. isJsonPrimitive also admits
      // numbers and booleans, not only strings.
      if ((jsonObj.get("kid") != null && !jsonObj.get("kid").isJsonNull()) && !jsonObj.get("kid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kid"))));
      }
      // algorithm is known to be present here, so get() is not null. A JSON null value fails
      // because JsonNull is not a primitive. verified gets no type check here; the delegate
      // adapter parses it during fromJsonTree.
      if (!jsonObj.get("algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithm"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in SignatureResult.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignatureResult
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // The base checks run first and throw on a null or non-object element, so the loop below
      // only ever sees an object.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          // Any key outside openapiFields fails, so this stricter check rejects an object that
          // carries extra properties.
          if (!SignatureResult.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignatureResult` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try the next factory for unrelated types.
       if (!SignatureResult.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignatureResult' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the delegate is Gson's next adapter rather than
       // this wrapper calling itself. Because it is fetched for SignatureResult itself, a subtype
       // is handled with the base class's adapter.
       final TypeAdapter<SignatureResult> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignatureResult.class));

       // Because of nullSafe(), a JSON null is read and written as null without reaching read,
       // write or validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<SignatureResult>() {
           @Override
           public void write(JsonWriter out, SignatureResult value) throws IOException {
             // Writing goes through a tree with no validation, so an instance with null required
             // fields is still written.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignatureResult read(JsonReader in) throws IOException {
             // The whole value is buffered as a tree so it can be checked before any field is
             // bound.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignatureResult given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignatureResult
  * @throws IOException if the JSON string is invalid with respect to SignatureResult
  */
  public static SignatureResult fromJson(String jsonString) throws IOException {
    // Validation happens here only if the Gson from JSON.getGson() has CustomTypeAdapterFactory
    // registered. A failed check surfaces as IllegalArgumentException.
    return JSON.getGson().fromJson(jsonString, SignatureResult.class);
  }

 /**
  * Convert an instance of SignatureResult to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
