/*
 * Holds the result of a decrypt-and-verify call and maps it to and from JSON with Gson. The result
 * covers the plaintext, the key, material version and algorithm used, warnings, per-signature
 * results and an optional qualified timestamp. Callers build or change it through fluent methods
 * and plain setters, and equals, hashCode and toString cover all seven fields. On reading,
 * CustomTypeAdapterFactory parses the input into a JSON tree, checks it with validateJsonElement
 * against openapiRequiredFields and per-field shape rules, then lets Gson's next adapter bind it.
 * validateJsonElementAsCandidate adds a stricter check that rejects keys missing from
 * openapiFields.
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * DecryptVerifyResponse
 */
public class DecryptVerifyResponse {
  /**
   * Each SERIALIZED_NAME constant is the JSON key Gson uses for the field below it. The same
   * strings are repeated by hand in openapiFields, validateJsonElement and toString, so renaming a
   * key means changing all of them.
   */
  public static final String SERIALIZED_NAME_DATA = "data";
  @SerializedName(SERIALIZED_NAME_DATA)
  @Nonnull
  private String data;

  public static final String SERIALIZED_NAME_DECRYPT_KEY_REQUESTED = "decryptKeyRequested";
  @SerializedName(SERIALIZED_NAME_DECRYPT_KEY_REQUESTED)
  @Nullable
  private String decryptKeyRequested;

  public static final String SERIALIZED_NAME_DECRYPT_MATERIAL_VERSION = "decryptMaterialVersion";
  @SerializedName(SERIALIZED_NAME_DECRYPT_MATERIAL_VERSION)
  @Nullable
  private Integer decryptMaterialVersion;

  public static final String SERIALIZED_NAME_DECRYPT_ALGORITHM_USED = "decryptAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_DECRYPT_ALGORITHM_USED)
  @Nullable
  private String decryptAlgorithmUsed;

  /**
   * Starts as an empty list so a new instance can take warnings at once. The setters can still
   * make it null, which is why addDecryptWarningsItem checks for null.
   */
  public static final String SERIALIZED_NAME_DECRYPT_WARNINGS = "decryptWarnings";
  @SerializedName(SERIALIZED_NAME_DECRYPT_WARNINGS)
  @Nullable
  private List<String> decryptWarnings = new ArrayList<>();

  /**
   * Required on input (see openapiRequiredFields); starting empty means a newly built response
   * already holds the required array.
   */
  public static final String SERIALIZED_NAME_SIGNATURE_RESULTS = "signatureResults";
  @SerializedName(SERIALIZED_NAME_SIGNATURE_RESULTS)
  @Nonnull
  private List<SignatureResult> signatureResults = new ArrayList<>();

  public static final String SERIALIZED_NAME_QUALIFIED_TIMESTAMP = "qualifiedTimestamp";
  @SerializedName(SERIALIZED_NAME_QUALIFIED_TIMESTAMP)
  @Nullable
  private QualifiedTimestamp qualifiedTimestamp;

  /**
   * Leaves data and the other scalar fields null; data is marked required, but nothing enforces
   * that at construction.
   */
  public DecryptVerifyResponse() {
  }

  /**
   * Fluent setter: it assigns and returns this so calls chain, e.g. new
   * DecryptVerifyResponse().data("hi").addSignatureResultsItem(r).
   */
  public DecryptVerifyResponse data(@Nonnull String data) {
    this.data = data;
    return this;
  }

  /**
   * Decrypted plaintext.
   * @return data
   */
  @Nonnull
  public String getData() {
    return data;
  }

  public void setData(@Nonnull String data) {
    this.data = data;
  }

  public DecryptVerifyResponse decryptKeyRequested(@Nullable String decryptKeyRequested) {
    this.decryptKeyRequested = decryptKeyRequested;
    return this;
  }

  /**
   * Name of the decryption key/profile the operator requested.
   * @return decryptKeyRequested
   */
  @Nullable
  public String getDecryptKeyRequested() {
    return decryptKeyRequested;
  }

  public void setDecryptKeyRequested(@Nullable String decryptKeyRequested) {
    this.decryptKeyRequested = decryptKeyRequested;
  }

  public DecryptVerifyResponse decryptMaterialVersion(@Nullable Integer decryptMaterialVersion) {
    this.decryptMaterialVersion = decryptMaterialVersion;
    return this;
  }

  /**
   * Opaque handle identifying the key material used for decryption.
   * @return decryptMaterialVersion
   */
  @Nullable
  public Integer getDecryptMaterialVersion() {
    return decryptMaterialVersion;
  }

  public void setDecryptMaterialVersion(@Nullable Integer decryptMaterialVersion) {
    this.decryptMaterialVersion = decryptMaterialVersion;
  }

  public DecryptVerifyResponse decryptAlgorithmUsed(@Nullable String decryptAlgorithmUsed) {
    this.decryptAlgorithmUsed = decryptAlgorithmUsed;
    return this;
  }

  /**
   * Algorithm used for the decryption
   * @return decryptAlgorithmUsed
   */
  @Nullable
  public String getDecryptAlgorithmUsed() {
    return decryptAlgorithmUsed;
  }

  public void setDecryptAlgorithmUsed(@Nullable String decryptAlgorithmUsed) {
    this.decryptAlgorithmUsed = decryptAlgorithmUsed;
  }

  /**
   * Stores the caller's list reference itself, not a copy, so later changes to that list show in
   * this object; null is accepted.
   */
  public DecryptVerifyResponse decryptWarnings(@Nullable List<String> decryptWarnings) {
    this.decryptWarnings = decryptWarnings;
    return this;
  }

  /**
   * Re-creates the list if a setter left it null, so adding after decryptWarnings(null) yields a
   * one-element list instead of a NullPointerException. If the list was set to an unmodifiable
   * list, add throws UnsupportedOperationException.
   */
  public DecryptVerifyResponse addDecryptWarningsItem(String decryptWarningsItem) {
    if (this.decryptWarnings == null) {
      this.decryptWarnings = new ArrayList<>();
    }
    this.decryptWarnings.add(decryptWarningsItem);
    return this;
  }

  /**
   * Warnings from decryption processing
   * @return decryptWarnings
   */
  @Nullable
  public List<String> getDecryptWarnings() {
    return decryptWarnings;
  }

  public void setDecryptWarnings(@Nullable List<String> decryptWarnings) {
    this.decryptWarnings = decryptWarnings;
  }

  public DecryptVerifyResponse signatureResults(@Nonnull List<SignatureResult> signatureResults) {
    this.signatureResults = signatureResults;
    return this;
  }

  /**
   * Uses the same lazy re-creation as addDecryptWarningsItem; a null item is appended as-is, since
   * ArrayList accepts null elements.
   */
  public DecryptVerifyResponse addSignatureResultsItem(SignatureResult signatureResultsItem) {
    if (this.signatureResults == null) {
      this.signatureResults = new ArrayList<>();
    }
    this.signatureResults.add(signatureResultsItem);
    return this;
  }

  /**
   * Signature verification results for all signatures
   * @return signatureResults
   */
  @Nonnull
  public List<SignatureResult> getSignatureResults() {
    return signatureResults;
  }

  public void setSignatureResults(@Nonnull List<SignatureResult> signatureResults) {
    this.signatureResults = signatureResults;
  }

  public DecryptVerifyResponse qualifiedTimestamp(@Nullable QualifiedTimestamp qualifiedTimestamp) {
    this.qualifiedTimestamp = qualifiedTimestamp;
    return this;
  }

  /**
   * Qualified timestamp attestation result
   * @return qualifiedTimestamp
   */
  @Nullable
  public QualifiedTimestamp getQualifiedTimestamp() {
    return qualifiedTimestamp;
  }

  public void setQualifiedTimestamp(@Nullable QualifiedTimestamp qualifiedTimestamp) {
    this.qualifiedTimestamp = qualifiedTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so a subclass instance never equals a plain
    // DecryptVerifyResponse even when its fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DecryptVerifyResponse decryptVerifyResponse = (DecryptVerifyResponse) o;
    // Compares all seven fields with null-tolerant Objects.equals. List fields compare element by
    // element in order, so the same signature results in a different order make two responses
    // unequal.
    return Objects.equals(this.data, decryptVerifyResponse.data) &&
        Objects.equals(this.decryptKeyRequested, decryptVerifyResponse.decryptKeyRequested) &&
        Objects.equals(this.decryptMaterialVersion, decryptVerifyResponse.decryptMaterialVersion) &&
        Objects.equals(this.decryptAlgorithmUsed, decryptVerifyResponse.decryptAlgorithmUsed) &&
        Objects.equals(this.decryptWarnings, decryptVerifyResponse.decryptWarnings) &&
        Objects.equals(this.signatureResults, decryptVerifyResponse.signatureResults) &&
        Objects.equals(this.qualifiedTimestamp, decryptVerifyResponse.qualifiedTimestamp);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects always get equal hashes.
    return Objects.hash(data, decryptKeyRequested, decryptMaterialVersion, decryptAlgorithmUsed, decryptWarnings, signatureResults, qualifiedTimestamp);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DecryptVerifyResponse {\n");
    // Each value goes through StringUtil.redactIfSensitive with its JSON key before indenting, so
    // what prints for a field depends on that helper's output, not directly on the raw value.
    sb.append("    data: ").append(toIndentedString(StringUtil.redactIfSensitive("data", data))).append("\n");
    sb.append("    decryptKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptKeyRequested", decryptKeyRequested))).append("\n");
    sb.append("    decryptMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptMaterialVersion", decryptMaterialVersion))).append("\n");
    sb.append("    decryptAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptAlgorithmUsed", decryptAlgorithmUsed))).append("\n");
    sb.append("    decryptWarnings: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptWarnings", decryptWarnings))).append("\n");
    sb.append("    signatureResults: ").append(toIndentedString(StringUtil.redactIfSensitive("signatureResults", signatureResults))).append("\n");
    sb.append("    qualifiedTimestamp: ").append(toIndentedString(StringUtil.redactIfSensitive("qualifiedTimestamp", qualifiedTimestamp))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the literal text null. Otherwise every newline gets four spaces after it, so a
    // nested toString of "a\nb" prints as "a\n    b" under its field.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * openapiFields lists every JSON key this model knows; within this class only
   * validateJsonElementAsCandidate reads it, to reject unknown keys.
   */
  public static HashSet<String> openapiFields;
  /**
   * openapiRequiredFields drives both the null-input check and the presence loop in
   * validateJsonElement.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("data");
    openapiFields.add("decryptKeyRequested");
    openapiFields.add("decryptMaterialVersion");
    openapiFields.add("decryptAlgorithmUsed");
    openapiFields.add("decryptWarnings");
    openapiFields.add("signatureResults");
    openapiFields.add("qualifiedTimestamp");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("data");
    openapiRequiredFields.add("signatureResults");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to DecryptVerifyResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because this class has required fields, null input always throws, and non-object input
      // throws in the next branch, so past this if-else the element is always a JSON object.
      if (jsonElement == null) {
        if (!DecryptVerifyResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DecryptVerifyResponse is not found in the empty JSON string", DecryptVerifyResponse.openapiRequiredFields.toString()));
        }
      } else if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DecryptVerifyResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : DecryptVerifyResponse.openapiRequiredFields) {
        // get returns Java null only for an absent key. An explicit JSON null is a JsonNull and
        // passes this presence check, to be caught by the type checks below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Presence is already guaranteed here. This rejects objects, arrays and JsonNull, so
      // {"data":null} fails, while numbers and booleans are primitives and pass.
      if (!jsonObj.get("data").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `data` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("data"))));
      }
      // Optional string fields may be absent or JSON null; only a present, non-null object or
      // array is rejected.
      if ((jsonObj.get("decryptKeyRequested") != null && !jsonObj.get("decryptKeyRequested").isJsonNull()) && !jsonObj.get("decryptKeyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptKeyRequested"))));
      }
      if ((jsonObj.get("decryptAlgorithmUsed") != null && !jsonObj.get("decryptAlgorithmUsed").isJsonNull()) && !jsonObj.get("decryptAlgorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptAlgorithmUsed"))));
      }
      // ensure the json data is an array
      if ((jsonObj.get("decryptWarnings") != null && !jsonObj.get("decryptWarnings").isJsonNull()) && !jsonObj.get("decryptWarnings").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptWarnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptWarnings"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("signatureResults") != null) {
        if (!jsonObj.get("signatureResults").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatureResults` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatureResults"))));
        }

        JsonArray jsonArraysignatureResults = jsonObj.getAsJsonArray("signatureResults");
        // validate each element of `signatureResults`
        for (int i = 0; i < jsonArraysignatureResults.size(); i++) {
          SignatureResult.validateJsonElement(jsonArraysignatureResults.get(i));
        };
      }
      // validate the optional field `qualifiedTimestamp`
      if (jsonObj.get("qualifiedTimestamp") != null && !jsonObj.get("qualifiedTimestamp").isJsonNull()) {
        // The nested object is checked by QualifiedTimestamp's own rules, and only when present
        // and not JSON null.
        QualifiedTimestamp.validateJsonElement(jsonObj.get("qualifiedTimestamp"));
      }
  }

  /**
   * Stricter variant: it runs the normal validation, then throws on any key outside openapiFields.
   * For example, {"data":"x","signatureResults":[],"extra":1} passes validateJsonElement but fails
   * here on extra.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    DecryptVerifyResponse.validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // validateJsonElement has already thrown for null or non-object input, so getAsJsonObject
      // here is always applied to an object.
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DecryptVerifyResponse` properties", entry.getKey()));
        }
      }
    }
  }

  /**
   * Gson factory that places validation between parsing and binding for DecryptVerifyResponse and
   * its subtypes.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson moves on to the
       // next factory.
       if (!DecryptVerifyResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'DecryptVerifyResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter for the class, which
       // does the field binding. Asking gson.getAdapter instead would hand back this factory's own
       // adapter and recurse.
       final TypeAdapter<DecryptVerifyResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DecryptVerifyResponse.class));

       // nullSafe wraps the adapter so JSON null reads as a null object and a null value writes
       // JSON null without reaching read or write. JSON null input therefore never reaches
       // validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<DecryptVerifyResponse>() {
           @Override
           public void write(JsonWriter out, DecryptVerifyResponse value) throws IOException {
             // Output goes through a JSON tree with no validation, so missing required values are
             // not caught when writing.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public DecryptVerifyResponse read(JsonReader in) throws IOException {
             // Reads the whole value into a tree first so it can be checked before binding. A
             // failed check surfaces as an unchecked IllegalArgumentException, not an IOException.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of DecryptVerifyResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of DecryptVerifyResponse
  * @throws IOException if the JSON string is invalid with respect to DecryptVerifyResponse
  */
  public static DecryptVerifyResponse fromJson(String jsonString) throws IOException {
    // Validation happens here only if the Gson returned by JSON.getGson has
    // CustomTypeAdapterFactory registered.
    return JSON.getGson().fromJson(jsonString, DecryptVerifyResponse.class);
  }

 /**
  * Convert an instance of DecryptVerifyResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the same shared Gson instance as fromJson, so the output follows that
    // instance's settings.
    return JSON.getGson().toJson(this);
  }
}
