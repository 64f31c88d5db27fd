/*
 * Holds the result of a JWS re-signing call as a Gson-mapped model: the re-signed token, the key
 * alias, material version and algorithm on the verifying side and on the signing side,
 * per-signature results, warnings and a migration flag. Fluent methods and setters only assign
 * fields. Two static key sets, all keys and required keys, drive validateJsonElement and its
 * stricter variant validateJsonElementAsCandidate. The nested CustomTypeAdapterFactory reads JSON
 * into a tree, validates it, then binds it through Gson's delegate adapter. fromJson and toJson go
 * through the shared Gson from JSON.getGson().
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
 * Response from re-signing a JWS.
 */
@lombok.Data
@lombok.NoArgsConstructor
public class ResignJwsResponse {
  public static final String SERIALIZED_NAME_JWS_TOKEN = "jwsToken";
  @SerializedName(SERIALIZED_NAME_JWS_TOKEN)
  private @Nonnull GeneralJsonJws jwsToken;

  public static final String SERIALIZED_NAME_OLD_KEY_REQUESTED = "oldKeyRequested";
  @SerializedName(SERIALIZED_NAME_OLD_KEY_REQUESTED)
  private @Nullable String oldKeyRequested;

  public static final String SERIALIZED_NAME_SOURCE_MATERIAL_VERSION = "sourceMaterialVersion";
  @SerializedName(SERIALIZED_NAME_SOURCE_MATERIAL_VERSION)
  private @Nullable Integer sourceMaterialVersion;

  public static final String SERIALIZED_NAME_OLD_KEY_ALGORITHM_USED = "oldKeyAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_OLD_KEY_ALGORITHM_USED)
  private @Nullable String oldKeyAlgorithmUsed;

  public static final String SERIALIZED_NAME_NEW_KEY_REQUESTED = "newKeyRequested";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_REQUESTED)
  private @Nullable String newKeyRequested;

  public static final String SERIALIZED_NAME_TARGET_MATERIAL_VERSION = "targetMaterialVersion";
  @SerializedName(SERIALIZED_NAME_TARGET_MATERIAL_VERSION)
  private @Nullable Integer targetMaterialVersion;

  public static final String SERIALIZED_NAME_NEW_KEY_ALGORITHM_USED = "newKeyAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_ALGORITHM_USED)
  private @Nullable String newKeyAlgorithmUsed;

  /**
   * Starts as an empty list, so an instance made with the no-args constructor never has a null
   * list unless a setter stores null.
   */
  public static final String SERIALIZED_NAME_SIGNATURE_RESULTS = "signatureResults";
  @SerializedName(SERIALIZED_NAME_SIGNATURE_RESULTS)
  private @Nonnull List<SignatureResult> signatureResults = new ArrayList<>();

  /**
   * Also starts empty, but the validator lets an explicit JSON null through for this key, so after
   * parsing the field can be null; addWarningsItem re-creates the list in that case.
   */
  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  private @Nullable List<String> warnings = new ArrayList<>();

  public static final String SERIALIZED_NAME_MIGRATION_MODE = "migrationMode";
  @SerializedName(SERIALIZED_NAME_MIGRATION_MODE)
  private @Nullable Boolean migrationMode;

  public ResignJwsResponse jwsToken(@Nonnull GeneralJsonJws jwsToken) {
    
    
    this.jwsToken = jwsToken;
    return this;
  }

   /**
   * Re-signed JWS.
   * @return jwsToken
  **/
  @jakarta.annotation.Nonnull
  public GeneralJsonJws getJwsToken() {
    return jwsToken;
  }
  /**
   * Plain setters do the same assignment as the fluent form, without returning the instance.
   */
  public void setJwsToken(@Nonnull GeneralJsonJws jwsToken) {
    
    
    this.jwsToken = jwsToken;
  }

  public ResignJwsResponse oldKeyRequested(@Nullable String oldKeyRequested) {
    
    
    this.oldKeyRequested = oldKeyRequested;
    return this;
  }

   /**
   * Key alias requested for verification.
   * @return oldKeyRequested
  **/
  @jakarta.annotation.Nullable
  public String getOldKeyRequested() {
    return oldKeyRequested;
  }
  public void setOldKeyRequested(@Nullable String oldKeyRequested) {
    
    
    this.oldKeyRequested = oldKeyRequested;
  }

  /**
   * Boxed Integer, so null stands for a value that was never set or was absent from the JSON,
   * distinct from 0.
   */
  public ResignJwsResponse sourceMaterialVersion(@Nullable Integer sourceMaterialVersion) {
    
    
    this.sourceMaterialVersion = sourceMaterialVersion;
    return this;
  }

   /**
   * Material version used for verification.
   * @return sourceMaterialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getSourceMaterialVersion() {
    return sourceMaterialVersion;
  }
  public void setSourceMaterialVersion(@Nullable Integer sourceMaterialVersion) {
    
    
    this.sourceMaterialVersion = sourceMaterialVersion;
  }

  public ResignJwsResponse oldKeyAlgorithmUsed(@Nullable String oldKeyAlgorithmUsed) {
    
    
    this.oldKeyAlgorithmUsed = oldKeyAlgorithmUsed;
    return this;
  }

   /**
   * Algorithm used for verification.
   * @return oldKeyAlgorithmUsed
  **/
  @jakarta.annotation.Nullable
  public String getOldKeyAlgorithmUsed() {
    return oldKeyAlgorithmUsed;
  }
  public void setOldKeyAlgorithmUsed(@Nullable String oldKeyAlgorithmUsed) {
    
    
    this.oldKeyAlgorithmUsed = oldKeyAlgorithmUsed;
  }

  public ResignJwsResponse newKeyRequested(@Nullable String newKeyRequested) {
    
    
    this.newKeyRequested = newKeyRequested;
    return this;
  }

   /**
   * Key alias requested for the new signature.
   * @return newKeyRequested
  **/
  @jakarta.annotation.Nullable
  public String getNewKeyRequested() {
    return newKeyRequested;
  }
  public void setNewKeyRequested(@Nullable String newKeyRequested) {
    
    
    this.newKeyRequested = newKeyRequested;
  }

  public ResignJwsResponse targetMaterialVersion(@Nullable Integer targetMaterialVersion) {
    
    
    this.targetMaterialVersion = targetMaterialVersion;
    return this;
  }

   /**
   * Material version used for the new signature.
   * @return targetMaterialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getTargetMaterialVersion() {
    return targetMaterialVersion;
  }
  public void setTargetMaterialVersion(@Nullable Integer targetMaterialVersion) {
    
    
    this.targetMaterialVersion = targetMaterialVersion;
  }

  public ResignJwsResponse newKeyAlgorithmUsed(@Nullable String newKeyAlgorithmUsed) {
    
    
    this.newKeyAlgorithmUsed = newKeyAlgorithmUsed;
    return this;
  }

   /**
   * Algorithm used for the new signature.
   * @return newKeyAlgorithmUsed
  **/
  @jakarta.annotation.Nullable
  public String getNewKeyAlgorithmUsed() {
    return newKeyAlgorithmUsed;
  }
  public void setNewKeyAlgorithmUsed(@Nullable String newKeyAlgorithmUsed) {
    
    
    this.newKeyAlgorithmUsed = newKeyAlgorithmUsed;
  }

  /**
   * Stores the caller's list by reference, so later changes the caller makes to that list show up
   * in this object and in equals and hashCode.
   */
  public ResignJwsResponse signatureResults(@Nonnull List<SignatureResult> signatureResults) {
    
    
    this.signatureResults = signatureResults;
    return this;
  }

  /**
   * The null check covers a list set to null through signatureResults or setSignatureResults. The
   * item is appended to whatever list is held, so a caller-supplied unmodifiable list makes add
   * throw UnsupportedOperationException.
   */
  public ResignJwsResponse addSignatureResultsItem(SignatureResult signatureResultsItem) {
    if (this.signatureResults == null) {
      this.signatureResults = new ArrayList<>();
    }
    this.signatureResults.add(signatureResultsItem);
    return this;
  }

   /**
   * Get signatureResults
   * @return signatureResults
  **/
  @jakarta.annotation.Nonnull
  public List<SignatureResult> getSignatureResults() {
    // Returns the live list, not a copy; adding to it changes this object.
    return signatureResults;
  }
  public void setSignatureResults(@Nonnull List<SignatureResult> signatureResults) {
    
    
    this.signatureResults = signatureResults;
  }

  public ResignJwsResponse warnings(@Nullable List<String> warnings) {
    
    
    this.warnings = warnings;
    return this;
  }

  /**
   * Same pattern as addSignatureResultsItem: re-creates the list only when it is null, then
   * appends, so insertion order is kept.
   */
  public ResignJwsResponse addWarningsItem(String warningsItem) {
    if (this.warnings == null) {
      this.warnings = new ArrayList<>();
    }
    this.warnings.add(warningsItem);
    return this;
  }

   /**
   * Operational warnings.
   * @return warnings
  **/
  @jakarta.annotation.Nullable
  public List<String> getWarnings() {
    return warnings;
  }
  public void setWarnings(@Nullable List<String> warnings) {
    
    
    this.warnings = warnings;
  }

  /**
   * Boxed Boolean with three states: true, false, or null when not set.
   */
  public ResignJwsResponse migrationMode(@Nullable Boolean migrationMode) {
    
    
    this.migrationMode = migrationMode;
    return this;
  }

   /**
   * Migration mode.
   * @return migrationMode
  **/
  @jakarta.annotation.Nullable
  public Boolean getMigrationMode() {
    return migrationMode;
  }
  public void setMigrationMode(@Nullable Boolean migrationMode) {
    
    
    this.migrationMode = migrationMode;
  }

  /**
   * The getClass comparison means an instance of a subclass is never equal to a plain
   * ResignJwsResponse. The lists compare element by element in order.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ResignJwsResponse resignJwsResponse = (ResignJwsResponse) o;
    return Objects.equals(this.jwsToken, resignJwsResponse.jwsToken) &&
        Objects.equals(this.oldKeyRequested, resignJwsResponse.oldKeyRequested) &&
        Objects.equals(this.sourceMaterialVersion, resignJwsResponse.sourceMaterialVersion) &&
        Objects.equals(this.oldKeyAlgorithmUsed, resignJwsResponse.oldKeyAlgorithmUsed) &&
        Objects.equals(this.newKeyRequested, resignJwsResponse.newKeyRequested) &&
        Objects.equals(this.targetMaterialVersion, resignJwsResponse.targetMaterialVersion) &&
        Objects.equals(this.newKeyAlgorithmUsed, resignJwsResponse.newKeyAlgorithmUsed) &&
        Objects.equals(this.signatureResults, resignJwsResponse.signatureResults) &&
        Objects.equals(this.warnings, resignJwsResponse.warnings) &&
        Objects.equals(this.migrationMode, resignJwsResponse.migrationMode);
  }

  /**
   * Hashes the same ten fields that equals compares, so equal objects get equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(jwsToken, oldKeyRequested, sourceMaterialVersion, oldKeyAlgorithmUsed, newKeyRequested, targetMaterialVersion, newKeyAlgorithmUsed, signatureResults, warnings, migrationMode);
  }

  /**
   * Each value is first handed to StringUtil.redactIfSensitive together with its JSON key, and
   * what that returns is what gets printed, indented under its label.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ResignJwsResponse {\n");
    sb.append("    jwsToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jwsToken", jwsToken))).append("\n");
    sb.append("    oldKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("oldKeyRequested", oldKeyRequested))).append("\n");
    sb.append("    sourceMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("sourceMaterialVersion", sourceMaterialVersion))).append("\n");
    sb.append("    oldKeyAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("oldKeyAlgorithmUsed", oldKeyAlgorithmUsed))).append("\n");
    sb.append("    newKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("newKeyRequested", newKeyRequested))).append("\n");
    sb.append("    targetMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("targetMaterialVersion", targetMaterialVersion))).append("\n");
    sb.append("    newKeyAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("newKeyAlgorithmUsed", newKeyAlgorithmUsed))).append("\n");
    sb.append("    signatureResults: ").append(toIndentedString(StringUtil.redactIfSensitive("signatureResults", signatureResults))).append("\n");
    sb.append("    warnings: ").append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings))).append("\n");
    sb.append("    migrationMode: ").append(toIndentedString(StringUtil.redactIfSensitive("migrationMode", migrationMode))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first so nested output lines up under its label; for example
    // "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, mutable static sets filled once by the static block below; both validators read them
   * on every call.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // All ten JSON keys; validateJsonElementAsCandidate rejects any key missing from this set.
    openapiFields.add("jwsToken");
    openapiFields.add("oldKeyRequested");
    openapiFields.add("sourceMaterialVersion");
    openapiFields.add("oldKeyAlgorithmUsed");
    openapiFields.add("newKeyRequested");
    openapiFields.add("targetMaterialVersion");
    openapiFields.add("newKeyAlgorithmUsed");
    openapiFields.add("signatureResults");
    openapiFields.add("warnings");
    openapiFields.add("migrationMode");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only these two keys must be present; the other eight may be absent.
    openapiRequiredFields.add("jwsToken");
    openapiRequiredFields.add("signatureResults");
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element contains invalid content
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is never empty, a null element always ends here with an
      // IllegalArgumentException, not with the declared IOException.
      if (jsonElement == null) {
        if (!ResignJwsResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ResignJwsResponse is not found in the empty JSON string", ResignJwsResponse.openapiRequiredFields.toString()));
        }
      }

      // Rejects arrays, strings, numbers and other non-object JSON before any field lookup.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ResignJwsResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : ResignJwsResponse.openapiRequiredFields) {
        // JsonObject.get returns null only for a missing key; an explicit JSON null is present and
        // passes this check.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // Safe to take as an object here, since the earlier check already rejected non-object
      // elements.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jwsToken`
      GeneralJsonJws.validateJsonElement(jsonObj.get("jwsToken"));
      // Absent or JSON-null values pass. Objects and arrays fail, while any primitive, including a
      // number or boolean, passes this check.
      if ((jsonObj.get("oldKeyRequested") != null && !jsonObj.get("oldKeyRequested").isJsonNull()) && !jsonObj.get("oldKeyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `oldKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("oldKeyRequested"))));
      }
      if ((jsonObj.get("oldKeyAlgorithmUsed") != null && !jsonObj.get("oldKeyAlgorithmUsed").isJsonNull()) && !jsonObj.get("oldKeyAlgorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `oldKeyAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("oldKeyAlgorithmUsed"))));
      }
      if ((jsonObj.get("newKeyRequested") != null && !jsonObj.get("newKeyRequested").isJsonNull()) && !jsonObj.get("newKeyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKeyRequested"))));
      }
      // sourceMaterialVersion, targetMaterialVersion and migrationMode are not checked in this
      // method; a wrong type for them shows up only when Gson binds the fields.
      if ((jsonObj.get("newKeyAlgorithmUsed") != null && !jsonObj.get("newKeyAlgorithmUsed").isJsonNull()) && !jsonObj.get("newKeyAlgorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKeyAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKeyAlgorithmUsed"))));
      }
      // validate the required field `signatureResults` (array)
      if (jsonObj.get("signatureResults") != null) {
        // ensure the json data is an array
        if (!jsonObj.get("signatureResults").isJsonArray()) {
          // An explicit JSON null for signatureResults fails here, because a JsonNull is not an
          // array.
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatureResults` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatureResults"))));
        }

        // An empty array is accepted; the loop then checks no items.
        JsonArray jsonArraysignatureResults = jsonObj.getAsJsonArray("signatureResults");
        // validate each item of `signatureResults`
        for (int i = 0; i < jsonArraysignatureResults.size(); i++) {
          // Each element is checked by SignatureResult's own validator, so the first invalid
          // element stops validation with its exception.
          SignatureResult.validateJsonElement(jsonArraysignatureResults.get(i));
        };
      }
      // Only the shape is checked: null or an array passes, and the array's items are not
      // inspected.
      if ((jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull()) && !jsonObj.get("warnings").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }

  /**
   * Runs the full validation first, then rejects unknown keys; for example an object with valid
   * jwsToken and signatureResults plus an extra key "x" fails on "x".
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      ResignJwsResponse.validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
          // The check runs against openapiFields, so any key defined on this model passes, even
          // when its value is null.
          if (!ResignJwsResponse.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ResignJwsResponse` properties", entry.getKey()));
          }
        }
      }
  }

  /**
   * read calls validateJsonElement, not the candidate variant, so unknown keys are accepted there
   * and then ignored during binding.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson this factory does not handle the type, so Gson asks the next
      // factory.
      if (!ResignJwsResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'ResignJwsResponse' and its subtypes
      }
      // Used to move between the stream and a JsonElement tree in both directions.
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the reflective adapter does the field mapping
      // and the call does not recurse back into this factory.
      final TypeAdapter<ResignJwsResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ResignJwsResponse.class));

      // nullSafe writes a null value as JSON null and reads JSON null as null without calling the
      // inner read, so validation is not run for a null document read through this adapter.
      return (TypeAdapter<T>) new TypeAdapter<ResignJwsResponse>() {
        @Override
        public void write(JsonWriter out, ResignJwsResponse value) throws IOException {
          // Writing does no validation; an instance with a null jwsToken still serializes, with
          // whatever output the delegate produces for null fields.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public ResignJwsResponse read(JsonReader in) throws IOException {
          // Parsing the whole value into a tree first lets validation see every key before any
          // field is bound.
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation runs before binding, so invalid input throws before an instance is created.
          ResignJwsResponse.validateJsonElement(jsonElement);
          // Binds the already-parsed tree, so the stream is not read a second time.
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of ResignJwsResponse given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of ResignJwsResponse
   * @throws IOException if the JSON string is invalid with respect to ResignJwsResponse
   */
  public static ResignJwsResponse fromJson(String jsonString) throws IOException {
    // Parsing is handed entirely to the shared Gson instance, so the checks that run depend on the
    // adapters registered there.
    return JSON.getGson().fromJson(jsonString, ResignJwsResponse.class);
  }

  /**
   * Convert an instance of ResignJwsResponse to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Serialization also uses the shared Gson instance, so its settings, such as how null fields
    // are written, decide the output.
    return JSON.getGson().toJson(this);
  }
}
