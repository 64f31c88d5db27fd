/*
 * Holds the result of a JWE re-encryption request (the token, the old and new key names, the
 * material versions and the algorithms used, plus warnings, an error message, a migration flag and
 * per-recipient results) and maps it to and from JSON with Gson. Fluent methods and setters fill
 * the fields, and the SERIALIZED_NAME constants fix each field's JSON key. On read,
 * CustomTypeAdapterFactory parses the input into a JsonElement, checks it with
 * validateJsonElement, and only then binds it to fields. The openapiFields and
 * openapiRequiredFields sets drive the required-key and unknown-key checks.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * ReencryptJweResponse
 */
public class ReencryptJweResponse {
  /**
   * Each constant is the JSON key for the field below it; the same literal strings are repeated in
   * openapiFields, the validators and toString, so renaming a key means changing all of those
   * places.
   */
  public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";
  @SerializedName(SERIALIZED_NAME_JWE_TOKEN)
  @jakarta.annotation.Nonnull
  private GeneralJsonJwe jweToken;

  public static final String SERIALIZED_NAME_OLD_KEY_REQUESTED = "oldKeyRequested";
  @SerializedName(SERIALIZED_NAME_OLD_KEY_REQUESTED)
  @jakarta.annotation.Nullable
  private String oldKeyRequested;

  /**
   * Neither version field is type-checked in validateJsonElement, so a wrong JSON type only shows
   * up when Gson binds the value to Integer.
   */
  public static final String SERIALIZED_NAME_SOURCE_MATERIAL_VERSION = "sourceMaterialVersion";
  @SerializedName(SERIALIZED_NAME_SOURCE_MATERIAL_VERSION)
  @jakarta.annotation.Nullable
  private Integer sourceMaterialVersion;

  public static final String SERIALIZED_NAME_OLD_KEY_ALGORITHM_USED = "oldKeyAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_OLD_KEY_ALGORITHM_USED)
  @jakarta.annotation.Nullable
  private String oldKeyAlgorithmUsed;

  public static final String SERIALIZED_NAME_NEW_KEY_REQUESTED = "newKeyRequested";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_REQUESTED)
  @jakarta.annotation.Nullable
  private String newKeyRequested;

  public static final String SERIALIZED_NAME_TARGET_MATERIAL_VERSION = "targetMaterialVersion";
  @SerializedName(SERIALIZED_NAME_TARGET_MATERIAL_VERSION)
  @jakarta.annotation.Nullable
  private Integer targetMaterialVersion;

  public static final String SERIALIZED_NAME_NEW_KEY_ALGORITHM_USED = "newKeyAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_ALGORITHM_USED)
  @jakarta.annotation.Nullable
  private String newKeyAlgorithmUsed;

  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  /**
   * Starts as an empty list, not null, so a fresh instance serializes warnings as an empty array
   * unless it is set to null explicitly.
   */
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  @jakarta.annotation.Nullable
  private List<String> warnings = new ArrayList<>();

  public static final String SERIALIZED_NAME_ERROR_MESSAGE = "errorMessage";
  @SerializedName(SERIALIZED_NAME_ERROR_MESSAGE)
  @jakarta.annotation.Nullable
  private String errorMessage;

  public static final String SERIALIZED_NAME_MIGRATION_MODE = "migrationMode";
  @SerializedName(SERIALIZED_NAME_MIGRATION_MODE)
  @jakarta.annotation.Nullable
  private Boolean migrationMode;

  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  /**
   * Required, like jweToken: validateJsonElement rejects JSON that lacks this key, and the field
   * starts as an empty list so addRecipientsItem works at once.
   */
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  @jakarta.annotation.Nonnull
  private List<ReencryptedRecipient> recipients = new ArrayList<>();

  /**
   * Sets nothing beyond the two list defaults, so jweToken stays null until assigned; the Nonnull
   * annotations are not checked at runtime by this class.
   */
  public ReencryptJweResponse() {}

  /**
   * Fluent setter: assigns the field and returns this so calls can be chained, e.g. new
   * ReencryptJweResponse().jweToken(t).addRecipientsItem(r).
   */
  public ReencryptJweResponse jweToken(@jakarta.annotation.Nonnull GeneralJsonJwe jweToken) {
    
    this.jweToken = jweToken;
    return this;
  }

   /**
   * Get jweToken
   * @return jweToken
  **/
  @jakarta.annotation.Nonnull
  public GeneralJsonJwe getJweToken() {
    return jweToken;
  }


  /**
   * Plain setter with the same effect as the fluent form but no return value; every field has this
   * pair.
   */
  public void setJweToken(@jakarta.annotation.Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
  }


  public ReencryptJweResponse oldKeyRequested(@jakarta.annotation.Nullable String oldKeyRequested) {
    
    this.oldKeyRequested = oldKeyRequested;
    return this;
  }

   /**
   * Get oldKeyRequested
   * @return oldKeyRequested
  **/
  @jakarta.annotation.Nullable
  public String getOldKeyRequested() {
    return oldKeyRequested;
  }


  public void setOldKeyRequested(@jakarta.annotation.Nullable String oldKeyRequested) {
    this.oldKeyRequested = oldKeyRequested;
  }


  public ReencryptJweResponse sourceMaterialVersion(@jakarta.annotation.Nullable Integer sourceMaterialVersion) {
    
    this.sourceMaterialVersion = sourceMaterialVersion;
    return this;
  }

   /**
   * Get sourceMaterialVersion
   * @return sourceMaterialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getSourceMaterialVersion() {
    return sourceMaterialVersion;
  }


  public void setSourceMaterialVersion(@jakarta.annotation.Nullable Integer sourceMaterialVersion) {
    this.sourceMaterialVersion = sourceMaterialVersion;
  }


  public ReencryptJweResponse oldKeyAlgorithmUsed(@jakarta.annotation.Nullable String oldKeyAlgorithmUsed) {
    
    this.oldKeyAlgorithmUsed = oldKeyAlgorithmUsed;
    return this;
  }

   /**
   * Get oldKeyAlgorithmUsed
   * @return oldKeyAlgorithmUsed
  **/
  @jakarta.annotation.Nullable
  public String getOldKeyAlgorithmUsed() {
    return oldKeyAlgorithmUsed;
  }


  public void setOldKeyAlgorithmUsed(@jakarta.annotation.Nullable String oldKeyAlgorithmUsed) {
    this.oldKeyAlgorithmUsed = oldKeyAlgorithmUsed;
  }


  public ReencryptJweResponse newKeyRequested(@jakarta.annotation.Nullable String newKeyRequested) {
    
    this.newKeyRequested = newKeyRequested;
    return this;
  }

   /**
   * Get newKeyRequested
   * @return newKeyRequested
  **/
  @jakarta.annotation.Nullable
  public String getNewKeyRequested() {
    return newKeyRequested;
  }


  public void setNewKeyRequested(@jakarta.annotation.Nullable String newKeyRequested) {
    this.newKeyRequested = newKeyRequested;
  }


  public ReencryptJweResponse targetMaterialVersion(@jakarta.annotation.Nullable Integer targetMaterialVersion) {
    
    this.targetMaterialVersion = targetMaterialVersion;
    return this;
  }

   /**
   * Get targetMaterialVersion
   * @return targetMaterialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getTargetMaterialVersion() {
    return targetMaterialVersion;
  }


  public void setTargetMaterialVersion(@jakarta.annotation.Nullable Integer targetMaterialVersion) {
    this.targetMaterialVersion = targetMaterialVersion;
  }


  public ReencryptJweResponse newKeyAlgorithmUsed(@jakarta.annotation.Nullable String newKeyAlgorithmUsed) {
    
    this.newKeyAlgorithmUsed = newKeyAlgorithmUsed;
    return this;
  }

   /**
   * Get newKeyAlgorithmUsed
   * @return newKeyAlgorithmUsed
  **/
  @jakarta.annotation.Nullable
  public String getNewKeyAlgorithmUsed() {
    return newKeyAlgorithmUsed;
  }


  public void setNewKeyAlgorithmUsed(@jakarta.annotation.Nullable String newKeyAlgorithmUsed) {
    this.newKeyAlgorithmUsed = newKeyAlgorithmUsed;
  }


  /**
   * Stores the caller's list reference itself, so later changes to that list show up in this
   * object, and passing null makes the next addWarningsItem build a new list.
   */
  public ReencryptJweResponse warnings(@jakarta.annotation.Nullable List<String> warnings) {
    
    this.warnings = warnings;
    return this;
  }

  /**
   * Creates the list lazily when warnings was set to null, then appends; duplicates and null items
   * are kept as given.
   */
  public ReencryptJweResponse addWarningsItem(String warningsItem) {
    if (this.warnings == null) {
      this.warnings = new ArrayList<>();
    }
    this.warnings.add(warningsItem);
    return this;
  }

   /**
   * Get warnings
   * @return warnings
  **/
  @jakarta.annotation.Nullable
  public List<String> getWarnings() {
    return warnings;
  }


  public void setWarnings(@jakarta.annotation.Nullable List<String> warnings) {
    this.warnings = warnings;
  }


  public ReencryptJweResponse errorMessage(@jakarta.annotation.Nullable String errorMessage) {
    
    this.errorMessage = errorMessage;
    return this;
  }

   /**
   * Get errorMessage
   * @return errorMessage
  **/
  @jakarta.annotation.Nullable
  public String getErrorMessage() {
    return errorMessage;
  }


  public void setErrorMessage(@jakarta.annotation.Nullable String errorMessage) {
    this.errorMessage = errorMessage;
  }


  public ReencryptJweResponse migrationMode(@jakarta.annotation.Nullable Boolean migrationMode) {
    
    this.migrationMode = migrationMode;
    return this;
  }

   /**
   * Get migrationMode
   * @return migrationMode
  **/
  @jakarta.annotation.Nullable
  public Boolean getMigrationMode() {
    return migrationMode;
  }


  public void setMigrationMode(@jakarta.annotation.Nullable Boolean migrationMode) {
    this.migrationMode = migrationMode;
  }


  /**
   * Like warnings(), this keeps the given list reference rather than a copy.
   */
  public ReencryptJweResponse recipients(@jakarta.annotation.Nonnull List<ReencryptedRecipient> recipients) {
    
    this.recipients = recipients;
    return this;
  }

  /**
   * Recreates the list if setRecipients or recipients() left it null, so items can always be
   * appended.
   */
  public ReencryptJweResponse addRecipientsItem(ReencryptedRecipient recipientsItem) {
    if (this.recipients == null) {
      this.recipients = new ArrayList<>();
    }
    this.recipients.add(recipientsItem);
    return this;
  }

   /**
   * Get recipients
   * @return recipients
  **/
  @jakarta.annotation.Nonnull
  public List<ReencryptedRecipient> getRecipients() {
    return recipients;
  }


  public void setRecipients(@jakarta.annotation.Nonnull List<ReencryptedRecipient> recipients) {
    this.recipients = recipients;
  }


  /**
   * Return true if this ReencryptJweResponse object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    // Same reference short-circuits the eleven field comparisons.
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
    // ReencryptJweResponse.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReencryptJweResponse reencryptJweResponse = (ReencryptJweResponse) o;
    // Compares all eleven fields with null-safe Objects.equals; an empty list and a null list
    // count as different, and list comparison is element by element in order.
    return Objects.equals(this.jweToken, reencryptJweResponse.jweToken) &&
        Objects.equals(this.oldKeyRequested, reencryptJweResponse.oldKeyRequested) &&
        Objects.equals(this.sourceMaterialVersion, reencryptJweResponse.sourceMaterialVersion) &&
        Objects.equals(this.oldKeyAlgorithmUsed, reencryptJweResponse.oldKeyAlgorithmUsed) &&
        Objects.equals(this.newKeyRequested, reencryptJweResponse.newKeyRequested) &&
        Objects.equals(this.targetMaterialVersion, reencryptJweResponse.targetMaterialVersion) &&
        Objects.equals(this.newKeyAlgorithmUsed, reencryptJweResponse.newKeyAlgorithmUsed) &&
        Objects.equals(this.warnings, reencryptJweResponse.warnings) &&
        Objects.equals(this.errorMessage, reencryptJweResponse.errorMessage) &&
        Objects.equals(this.migrationMode, reencryptJweResponse.migrationMode) &&
        Objects.equals(this.recipients, reencryptJweResponse.recipients);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, keeping the two consistent for use in
    // hash sets and maps.
    return Objects.hash(jweToken, oldKeyRequested, sourceMaterialVersion, oldKeyAlgorithmUsed, newKeyRequested, targetMaterialVersion, newKeyAlgorithmUsed, warnings, errorMessage, migrationMode, recipients);
  }

  @Override
  public String toString() {
    // Builds a multi-line dump, one field per line, each under a four-space indent.
    StringBuilder sb = new StringBuilder();
    sb.append("class ReencryptJweResponse {\n");
    // Each value first goes through StringUtil.redactIfSensitive together with its JSON key, and
    // the result is then indented, so nested objects stay aligned under their field name.
    sb.append("    jweToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jweToken", jweToken))).append("\n");
    sb.append("    oldKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("oldKeyRequested", oldKeyRequested))).append("\n");
    sb.append("    sourceMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("sourceMaterialVersion", sourceMaterialVersion))).append("\n");
    sb.append("    oldKeyAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("oldKeyAlgorithmUsed", oldKeyAlgorithmUsed))).append("\n");
    sb.append("    newKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("newKeyRequested", newKeyRequested))).append("\n");
    sb.append("    targetMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("targetMaterialVersion", targetMaterialVersion))).append("\n");
    sb.append("    newKeyAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("newKeyAlgorithmUsed", newKeyAlgorithmUsed))).append("\n");
    sb.append("    warnings: ").append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings))).append("\n");
    sb.append("    errorMessage: ").append(toIndentedString(StringUtil.redactIfSensitive("errorMessage", errorMessage))).append("\n");
    sb.append("    migrationMode: ").append(toIndentedString(StringUtil.redactIfSensitive("migrationMode", migrationMode))).append("\n");
    sb.append("    recipients: ").append(toIndentedString(StringUtil.redactIfSensitive("recipients", recipients))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Prints a null field as the text null rather than failing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first, so a nested value rendering as "a\nb" becomes "a\n    b"
    // and lines up under its parent field.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Holds all eleven JSON keys; validateJsonElementAsCandidate rejects any input key not in this
   * set.
   */
  public static HashSet<String> openapiFields;
  /**
   * Holds only the keys that must be present, which validateJsonElement checks before anything
   * else.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // One entry per serialized field; a new field must be added here too, or the candidate check
    // will reject it.
    openapiFields.add("jweToken");
    openapiFields.add("oldKeyRequested");
    openapiFields.add("sourceMaterialVersion");
    openapiFields.add("oldKeyAlgorithmUsed");
    openapiFields.add("newKeyRequested");
    openapiFields.add("targetMaterialVersion");
    openapiFields.add("newKeyAlgorithmUsed");
    openapiFields.add("warnings");
    openapiFields.add("errorMessage");
    openapiFields.add("migrationMode");
    openapiFields.add("recipients");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // jweToken and recipients are the only required keys, matching the two Nonnull fields.
    openapiRequiredFields.add("jweToken");
    openapiRequiredFields.add("recipients");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ReencryptJweResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Failures throw IllegalArgumentException with a message naming the field involved.
      if (jsonElement == null) {
        // The required set has two entries, so a null element is always rejected here.
        if (!ReencryptJweResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ReencryptJweResponse is not found in the empty JSON string", ReencryptJweResponse.openapiRequiredFields.toString()));
        }
      }
      // Arrays and primitives are rejected before any field lookup.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ReencryptJweResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : ReencryptJweResponse.openapiRequiredFields) {
        // Checks key presence only: get returns Java null just for a missing key, so a key whose
        // value is JSON null passes this check.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        // The element is known to be an object at this point, so the cast cannot fail.
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jweToken`
      GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // The check for each string field passes when the key is absent or JSON null, and otherwise
      // needs a JSON primitive; a number or boolean therefore passes here as well.
      if ((jsonObj.get("oldKeyRequested") != null && !jsonObj.get("oldKeyRequested").isJsonNull()) && !jsonObj.get("oldKeyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `oldKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("oldKeyRequested"))));
      }
      if ((jsonObj.get("oldKeyAlgorithmUsed") != null && !jsonObj.get("oldKeyAlgorithmUsed").isJsonNull()) && !jsonObj.get("oldKeyAlgorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `oldKeyAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("oldKeyAlgorithmUsed"))));
      }
      if ((jsonObj.get("newKeyRequested") != null && !jsonObj.get("newKeyRequested").isJsonNull()) && !jsonObj.get("newKeyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKeyRequested"))));
      }
      if ((jsonObj.get("newKeyAlgorithmUsed") != null && !jsonObj.get("newKeyAlgorithmUsed").isJsonNull()) && !jsonObj.get("newKeyAlgorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKeyAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKeyAlgorithmUsed"))));
      }
      // ensure the optional json data is an array if present
      if ((jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull()) && !jsonObj.get("warnings").isJsonArray()) {
        // Reached when warnings is present, not JSON null and not an array; the array's elements
        // are not checked.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("warnings"))));
      }
      if ((jsonObj.get("errorMessage") != null && !jsonObj.get("errorMessage").isJsonNull()) && !jsonObj.get("errorMessage").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `errorMessage` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("errorMessage"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("recipients") != null) {
        // Unlike warnings, JSON null is not let through here, because a JsonNull is not an array.
        if (!jsonObj.get("recipients").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipients` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipients"))));
        }

        // Each element is handed to ReencryptedRecipient.validateJsonElement in index order, so
        // the first bad recipient stops validation with its own error.
        JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
        // validate the required field `recipients` (array)
        for (int i = 0; i < jsonArrayrecipients.size(); i++) {
          ReencryptedRecipient.validateJsonElement(jsonArrayrecipients.get(i));
        }
      }
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to
   *     ReencryptJweResponse
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the full structural check first, so the unknown-key scan below sees only a non-null
    // JSON object.
    validateJsonElement(jsonElement);
    // Stays true after validateJsonElement returns, because that method already throws on null.
    if (Objects.nonNull(jsonElement)) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      // check to see if the JSON string contains additional fields
      for (Map.Entry<String, JsonElement> entry : entries) {
        // Any key outside openapiFields fails, e.g. an input with an extra "debug" key is rejected
        // even if every known field is valid.
        if (!openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(
              String.format(
                  Locale.ROOT,
                  "The field `%s` in the JSON string is not defined in the"
                      + " `ReencryptJweResponse` properties",
                  entry.getKey()));
        }
      }
    }
  }

 /**
  * Registered with Gson, it makes every read of this type go through validateJsonElement before
  * fields are bound.
  */
 public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the requested type, so Gson moves
       // on to its other factories.
       if (!ReencryptJweResponse.class.isAssignableFrom(type.getRawType())) {
         return null;
       }

       // The JsonElement adapter moves the raw tree in and out of the stream, keeping parsing
       // separate from binding to fields.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter for the class, so
       // binding does not recurse back into this adapter.
       final TypeAdapter<ReencryptJweResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ReencryptJweResponse.class));

       return (TypeAdapter<T>) new TypeAdapter<ReencryptJweResponse>() {
           @Override
           public void write(JsonWriter out, ReencryptJweResponse value) throws IOException {
             // Serializes through the delegate to a tree and writes that tree, so output has the
             // same keys as Gson's reflective form.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public ReencryptJweResponse read(JsonReader in) throws IOException {
             // Reads the whole value into memory first so it can be validated before any object is
             // built.
             JsonElement jsonElement = elementAdapter.read(in);
             // An invalid payload throws here, and no partially filled instance is returned.
             validateJsonElement(jsonElement);
             // Binding happens only after validation succeeds; nullSafe wraps this adapter so that
             // a JSON null reads as null without reaching validateJsonElement.
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of ReencryptJweResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of ReencryptJweResponse
  * @throws IOException if the JSON string is invalid with respect to
  *     ReencryptJweResponse
  */
  public static ReencryptJweResponse fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson from JSON.getGson(), so validation applies only if that instance
    // has this factory registered.
    return JSON.getGson().fromJson(jsonString, ReencryptJweResponse.class);
  }

 /**
  * Convert an instance of ReencryptJweResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Uses the same shared Gson, so the output follows whatever adapters that instance has
    // registered.
    return JSON.getGson().toJson(this);
  }
}
