/*
 * A plain data holder for nine optional policy values: four about a current key, four about a new
 * key, and a migration flag. Each value is stored under a snake_case JSON key and written and read
 * through the shared Gson instance from JSON. On read, the nested type adapter factory parses the
 * input into a tree, checks it with validateJsonElement, and only then hands it to Gson's default
 * reflective binding. The static key sets openapiFields and openapiRequiredFields drive both
 * validators, and toString sends every value through StringUtil before printing.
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

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class CryptoPolicyInfo {
  /**
   * Each SERIALIZED_NAME_ constant is the JSON key of the field declared just below it. The same
   * literals appear again in toString, in openapiFields and in validateJsonElement, so renaming a
   * key means changing every one of those places.
   */
  public static final String SERIALIZED_NAME_CURRENT_KEY_REQUESTED = "current_key_requested";
  @SerializedName(SERIALIZED_NAME_CURRENT_KEY_REQUESTED)
  private @Nullable String currentKeyRequested;

  public static final String SERIALIZED_NAME_CURRENT_KEY_ALGORITHM = "current_key_algorithm";
  @SerializedName(SERIALIZED_NAME_CURRENT_KEY_ALGORITHM)
  private @Nullable String currentKeyAlgorithm;

  public static final String SERIALIZED_NAME_CURRENT_KEY_EXP_WARN_DAYS = "current_key_exp_warn_days";
  @SerializedName(SERIALIZED_NAME_CURRENT_KEY_EXP_WARN_DAYS)
  private @Nullable Integer currentKeyExpWarnDays;

  public static final String SERIALIZED_NAME_CURRENT_KEY_USAGE_WARN = "current_key_usage_warn";
  @SerializedName(SERIALIZED_NAME_CURRENT_KEY_USAGE_WARN)
  private @Nullable Integer currentKeyUsageWarn;

  public static final String SERIALIZED_NAME_NEW_KEY_REQUESTED = "new_key_requested";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_REQUESTED)
  private @Nullable String newKeyRequested;

  public static final String SERIALIZED_NAME_NEW_KEY_ALGORITHM = "new_key_algorithm";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_ALGORITHM)
  private @Nullable String newKeyAlgorithm;

  public static final String SERIALIZED_NAME_NEW_KEY_EXP_WARN_DAYS = "new_key_exp_warn_days";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_EXP_WARN_DAYS)
  private @Nullable Integer newKeyExpWarnDays;

  public static final String SERIALIZED_NAME_NEW_KEY_USAGE_WARN = "new_key_usage_warn";
  @SerializedName(SERIALIZED_NAME_NEW_KEY_USAGE_WARN)
  private @Nullable Integer newKeyUsageWarn;

  public static final String SERIALIZED_NAME_MIGRATION_MODE = "migration_mode";
  @SerializedName(SERIALIZED_NAME_MIGRATION_MODE)
  private @Nullable Boolean migrationMode;

  /**
   * Leaves all nine fields null, and no later check fills them in. Gson can use this no-argument
   * constructor when it builds an instance from JSON.
   */
  public CryptoPolicyInfo() {
  }

  /**
   * This fluent setter returns this so that calls can be chained, as in new
   * CryptoPolicyInfo().currentKeyRequested("a").migrationMode(true). The other fluent setters
   * follow the same pattern and do no validation.
   */
  public CryptoPolicyInfo currentKeyRequested(@Nullable String currentKeyRequested) {
    
    this.currentKeyRequested = currentKeyRequested;
    return this;
  }

   /**
   * Get currentKeyRequested
   * @return currentKeyRequested
  **/
  @Nullable
  public String getCurrentKeyRequested() {
    return currentKeyRequested;
  }


  /**
   * Sets the same field as the fluent variant but returns nothing, matching the bean-style
   * accessor pattern.
   */
  public void setCurrentKeyRequested(@Nullable String currentKeyRequested) {
    this.currentKeyRequested = currentKeyRequested;
  }


  public CryptoPolicyInfo currentKeyAlgorithm(@Nullable String currentKeyAlgorithm) {
    
    this.currentKeyAlgorithm = currentKeyAlgorithm;
    return this;
  }

   /**
   * Get currentKeyAlgorithm
   * @return currentKeyAlgorithm
  **/
  @Nullable
  public String getCurrentKeyAlgorithm() {
    return currentKeyAlgorithm;
  }


  public void setCurrentKeyAlgorithm(@Nullable String currentKeyAlgorithm) {
    this.currentKeyAlgorithm = currentKeyAlgorithm;
  }


  /**
   * The value is boxed so that null can mean the key was absent. No range check is made, so zero
   * or negative day counts are stored as given.
   */
  public CryptoPolicyInfo currentKeyExpWarnDays(@Nullable Integer currentKeyExpWarnDays) {
    
    this.currentKeyExpWarnDays = currentKeyExpWarnDays;
    return this;
  }

   /**
   * Get currentKeyExpWarnDays
   * @return currentKeyExpWarnDays
  **/
  @Nullable
  public Integer getCurrentKeyExpWarnDays() {
    return currentKeyExpWarnDays;
  }


  public void setCurrentKeyExpWarnDays(@Nullable Integer currentKeyExpWarnDays) {
    this.currentKeyExpWarnDays = currentKeyExpWarnDays;
  }


  public CryptoPolicyInfo currentKeyUsageWarn(@Nullable Integer currentKeyUsageWarn) {
    
    this.currentKeyUsageWarn = currentKeyUsageWarn;
    return this;
  }

   /**
   * Get currentKeyUsageWarn
   * @return currentKeyUsageWarn
  **/
  @Nullable
  public Integer getCurrentKeyUsageWarn() {
    return currentKeyUsageWarn;
  }


  public void setCurrentKeyUsageWarn(@Nullable Integer currentKeyUsageWarn) {
    this.currentKeyUsageWarn = currentKeyUsageWarn;
  }


  public CryptoPolicyInfo newKeyRequested(@Nullable String newKeyRequested) {
    
    this.newKeyRequested = newKeyRequested;
    return this;
  }

   /**
   * Get newKeyRequested
   * @return newKeyRequested
  **/
  @Nullable
  public String getNewKeyRequested() {
    return newKeyRequested;
  }


  public void setNewKeyRequested(@Nullable String newKeyRequested) {
    this.newKeyRequested = newKeyRequested;
  }


  public CryptoPolicyInfo newKeyAlgorithm(@Nullable String newKeyAlgorithm) {
    
    this.newKeyAlgorithm = newKeyAlgorithm;
    return this;
  }

   /**
   * Get newKeyAlgorithm
   * @return newKeyAlgorithm
  **/
  @Nullable
  public String getNewKeyAlgorithm() {
    return newKeyAlgorithm;
  }


  public void setNewKeyAlgorithm(@Nullable String newKeyAlgorithm) {
    this.newKeyAlgorithm = newKeyAlgorithm;
  }


  public CryptoPolicyInfo newKeyExpWarnDays(@Nullable Integer newKeyExpWarnDays) {
    
    this.newKeyExpWarnDays = newKeyExpWarnDays;
    return this;
  }

   /**
   * Get newKeyExpWarnDays
   * @return newKeyExpWarnDays
  **/
  @Nullable
  public Integer getNewKeyExpWarnDays() {
    return newKeyExpWarnDays;
  }


  public void setNewKeyExpWarnDays(@Nullable Integer newKeyExpWarnDays) {
    this.newKeyExpWarnDays = newKeyExpWarnDays;
  }


  public CryptoPolicyInfo newKeyUsageWarn(@Nullable Integer newKeyUsageWarn) {
    
    this.newKeyUsageWarn = newKeyUsageWarn;
    return this;
  }

   /**
   * Get newKeyUsageWarn
   * @return newKeyUsageWarn
  **/
  @Nullable
  public Integer getNewKeyUsageWarn() {
    return newKeyUsageWarn;
  }


  public void setNewKeyUsageWarn(@Nullable Integer newKeyUsageWarn) {
    this.newKeyUsageWarn = newKeyUsageWarn;
  }


  /**
   * Because the value is a Boolean rather than a boolean, the flag has three states: null, true
   * and false. equals treats null and false as different.
   */
  public CryptoPolicyInfo migrationMode(@Nullable Boolean migrationMode) {
    
    this.migrationMode = migrationMode;
    return this;
  }

   /**
   * Get migrationMode
   * @return migrationMode
  **/
  @Nullable
  public Boolean getMigrationMode() {
    return migrationMode;
  }


  public void setMigrationMode(@Nullable Boolean migrationMode) {
    this.migrationMode = migrationMode;
  }


  /**
   * Compares all nine fields, so two objects built from the same JSON are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means an instance of a subclass is never equal to a plain
    // CryptoPolicyInfo, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CryptoPolicyInfo cryptoPolicyInfo = (CryptoPolicyInfo) o;
    // Objects.equals treats two nulls as equal and a null against a non-null value as unequal.
    // This covers each nullable field without separate checks.
    return Objects.equals(this.currentKeyRequested, cryptoPolicyInfo.currentKeyRequested) &&
        Objects.equals(this.currentKeyAlgorithm, cryptoPolicyInfo.currentKeyAlgorithm) &&
        Objects.equals(this.currentKeyExpWarnDays, cryptoPolicyInfo.currentKeyExpWarnDays) &&
        Objects.equals(this.currentKeyUsageWarn, cryptoPolicyInfo.currentKeyUsageWarn) &&
        Objects.equals(this.newKeyRequested, cryptoPolicyInfo.newKeyRequested) &&
        Objects.equals(this.newKeyAlgorithm, cryptoPolicyInfo.newKeyAlgorithm) &&
        Objects.equals(this.newKeyExpWarnDays, cryptoPolicyInfo.newKeyExpWarnDays) &&
        Objects.equals(this.newKeyUsageWarn, cryptoPolicyInfo.newKeyUsageWarn) &&
        Objects.equals(this.migrationMode, cryptoPolicyInfo.migrationMode);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the nine fields that equals compares, so equal objects get equal hash codes.
    // If a field is added to one method, it must be added to the other.
    return Objects.hash(currentKeyRequested, currentKeyAlgorithm, currentKeyExpWarnDays, currentKeyUsageWarn, newKeyRequested, newKeyAlgorithm, newKeyExpWarnDays, newKeyUsageWarn, migrationMode);
  }

  @Override
  public String toString() {
    // Builds a multi-line dump with one indented line per field. Each value first goes through
    // StringUtil.redactIfSensitive and then through toIndentedString.
    StringBuilder sb = new StringBuilder();
    sb.append("class CryptoPolicyInfo {\n");
    // The JSON key is passed along with the value, so any decision StringUtil makes here depends
    // on this literal matching the field's serialized name.
    sb.append("    currentKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("current_key_requested", currentKeyRequested))).append("\n");
    sb.append("    currentKeyAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("current_key_algorithm", currentKeyAlgorithm))).append("\n");
    sb.append("    currentKeyExpWarnDays: ").append(toIndentedString(StringUtil.redactIfSensitive("current_key_exp_warn_days", currentKeyExpWarnDays))).append("\n");
    sb.append("    currentKeyUsageWarn: ").append(toIndentedString(StringUtil.redactIfSensitive("current_key_usage_warn", currentKeyUsageWarn))).append("\n");
    sb.append("    newKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("new_key_requested", newKeyRequested))).append("\n");
    sb.append("    newKeyAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("new_key_algorithm", newKeyAlgorithm))).append("\n");
    sb.append("    newKeyExpWarnDays: ").append(toIndentedString(StringUtil.redactIfSensitive("new_key_exp_warn_days", newKeyExpWarnDays))).append("\n");
    sb.append("    newKeyUsageWarn: ").append(toIndentedString(StringUtil.redactIfSensitive("new_key_usage_warn", newKeyUsageWarn))).append("\n");
    sb.append("    migrationMode: ").append(toIndentedString(StringUtil.redactIfSensitive("migration_mode", migrationMode))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the literal text null instead of causing an exception on
    // o.toString().
    if (o == null) {
      return "null";
    }
    // Indents continuation lines of a multi-line value so they stay under their label. For
    // example, "a\nb" becomes "a\n    b", while a value with no newline is returned unchanged.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Holds the complete list of known JSON keys, filled once in the static block below.
   * validateJsonElementAsCandidate checks incoming keys against this set. The set is a public
   * mutable HashSet, so anything that adds to it widens what that check accepts.
   */
  public static HashSet<String> openapiFields;
  /**
   * Left empty by the static block, so the null-element branch in validateJsonElement never
   * throws.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("current_key_requested");
    openapiFields.add("current_key_algorithm");
    openapiFields.add("current_key_exp_warn_days");
    openapiFields.add("current_key_usage_warn");
    openapiFields.add("new_key_requested");
    openapiFields.add("new_key_algorithm");
    openapiFields.add("new_key_exp_warn_days");
    openapiFields.add("new_key_usage_warn");
    openapiFields.add("migration_mode");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to CryptoPolicyInfo
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // When openapiRequiredFields is empty, as it is after the static block, this branch throws
      // nothing.
      if (jsonElement == null) {
        if (!CryptoPolicyInfo.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in CryptoPolicyInfo is not found in the empty JSON string", CryptoPolicyInfo.openapiRequiredFields.toString()));
        }
      }
      // Rejects arrays and primitives at the top level. For example, the input [1] fails here,
      // with StringUtil.describeJson describing what was found.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected CryptoPolicyInfo to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // This line is reached only after the check above has confirmed that a non-null element is
      // an object.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only the four String-typed keys are checked, and only that they are JSON primitives when
      // present and not null. A number such as "current_key_requested": 5 passes because numbers
      // are primitives, while {"x":1} throws. The Integer and Boolean keys are not checked here,
      // and unknown keys are allowed.
      if ((jsonObj.get("current_key_requested") != null && !jsonObj.get("current_key_requested").isJsonNull()) && !jsonObj.get("current_key_requested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `current_key_requested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("current_key_requested"))));
      }
      if ((jsonObj.get("current_key_algorithm") != null && !jsonObj.get("current_key_algorithm").isJsonNull()) && !jsonObj.get("current_key_algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `current_key_algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("current_key_algorithm"))));
      }
      if ((jsonObj.get("new_key_requested") != null && !jsonObj.get("new_key_requested").isJsonNull()) && !jsonObj.get("new_key_requested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `new_key_requested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("new_key_requested"))));
      }
      if ((jsonObj.get("new_key_algorithm") != null && !jsonObj.get("new_key_algorithm").isJsonNull()) && !jsonObj.get("new_key_algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `new_key_algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("new_key_algorithm"))));
      }
  }

  /**
   * Validates the JSON element with {@link #validateJsonElement(JsonElement)} and
   * then checks that the JSON object only contains fields defined by the model.
   *
   * @param jsonElement JSON element to validate
   * @throws IllegalArgumentException if the JSON element is invalid or contains fields not defined by the model
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Runs the basic checks first so that the entry loop below only sees a JSON object. It then
      // adds a strict check that rejects any key outside openapiFields.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
          // validate the json has only known fields, more fields cannot be part of this model
          for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
              if (!CryptoPolicyInfo.openapiFields.contains(entry.getKey())) {
                  throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `CryptoPolicyInfo` properties", entry.getKey()));
              }
          }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the requested type, so Gson moves
       // on to its other factories.
       if (!CryptoPolicyInfo.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'CryptoPolicyInfo' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter able to handle
       // CryptoPolicyInfo, normally the reflective one. Calling gson.getAdapter here instead would
       // find this same factory again and recurse.
       final TypeAdapter<CryptoPolicyInfo> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(CryptoPolicyInfo.class));

       return (TypeAdapter<T>) new TypeAdapter<CryptoPolicyInfo>() {
           @Override
           public void write(JsonWriter out, CryptoPolicyInfo value) throws IOException {
             // The write path uses the delegate to build a tree and then streams that tree
             // unchanged. No validation takes place when writing.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public CryptoPolicyInfo read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Parsing into a JsonElement first lets validation inspect the raw keys and types
             // before binding. A failed check throws IllegalArgumentException, and no object is
             // created.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of CryptoPolicyInfo given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of CryptoPolicyInfo
  */
  public static CryptoPolicyInfo fromJson(String jsonString) throws IOException {
    // Deserializes with the shared Gson from JSON.getGson(). The validation in read applies only
    // if that instance has CustomTypeAdapterFactory registered. An input of "null" yields null
    // rather than an object.
    return JSON.getGson().fromJson(jsonString, CryptoPolicyInfo.class);
  }

 /**
  * Convert an instance of CryptoPolicyInfo to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the same shared Gson, so it uses the same key names and the same adapter
    // registration as fromJson.
    return JSON.getGson().toJson(this);
  }
}
