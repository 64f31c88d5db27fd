/*
 * Holds the result of a decrypt call as six optional, Gson-mapped fields, with fluent and
 * bean-style accessors, value equality and a printable form. When CustomTypeAdapterFactory is
 * registered with a Gson instance, reading goes in two steps. First the input is parsed into a
 * JsonElement tree and checked by validateJsonElement. Then the tree is handed to the next adapter
 * in Gson's chain, which fills the fields. No field is required, so an empty object {} is
 * accepted.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * DecryptResponse
 */
public class DecryptResponse {
  public static final String SERIALIZED_NAME_DECRYPTED_DATA = "decryptedData";
  @SerializedName(SERIALIZED_NAME_DECRYPTED_DATA)
  @Nullable
  private String decryptedData;

  public static final String SERIALIZED_NAME_ERROR_MESSAGE = "errorMessage";
  @SerializedName(SERIALIZED_NAME_ERROR_MESSAGE)
  @Nullable
  private String errorMessage;

  public static final String SERIALIZED_NAME_KEY_REQUESTED = "keyRequested";
  @SerializedName(SERIALIZED_NAME_KEY_REQUESTED)
  @Nullable
  private String keyRequested;

  /**
   * materialVersion is the only non-string scalar; validateJsonElement has no check for it, so its
   * type is left to the adapter that binds the tree.
   */
  public static final String SERIALIZED_NAME_MATERIAL_VERSION = "materialVersion";
  @SerializedName(SERIALIZED_NAME_MATERIAL_VERSION)
  @Nullable
  private Integer materialVersion;

  public static final String SERIALIZED_NAME_ALGORITHM_USED = "algorithmUsed";
  @SerializedName(SERIALIZED_NAME_ALGORITHM_USED)
  @Nullable
  private String algorithmUsed;

  /**
   * warnings starts as an empty list rather than null, so a freshly constructed instance returns
   * [] from getWarnings until warnings(null) or setWarnings(null) replaces it.
   */
  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  @Nullable
  private List<String> warnings = new ArrayList<>();

  public DecryptResponse() {
  }

  /**
   * Fluent setters return this so calls chain, e.g. new
   * DecryptResponse().decryptedData("x").materialVersion(3) yields one object with both fields
   * set.
   */
  public DecryptResponse decryptedData(@Nullable String decryptedData) {

    this.decryptedData = decryptedData;
    return this;
  }

   /**
   * Get decryptedData
   * @return decryptedData
  **/
  @Nullable
  public String getDecryptedData() {
    return decryptedData;
  }


  public void setDecryptedData(@Nullable String decryptedData) {
    this.decryptedData = decryptedData;
  }


  public DecryptResponse errorMessage(@Nullable String errorMessage) {

    this.errorMessage = errorMessage;
    return this;
  }

   /**
   * Get errorMessage
   * @return errorMessage
  **/
  @Nullable
  public String getErrorMessage() {
    return errorMessage;
  }


  public void setErrorMessage(@Nullable String errorMessage) {
    this.errorMessage = errorMessage;
  }


  public DecryptResponse keyRequested(@Nullable String keyRequested) {

    this.keyRequested = keyRequested;
    return this;
  }

   /**
   * Get keyRequested
   * @return keyRequested
  **/
  @Nullable
  public String getKeyRequested() {
    return keyRequested;
  }


  public void setKeyRequested(@Nullable String keyRequested) {
    this.keyRequested = keyRequested;
  }


  public DecryptResponse materialVersion(@Nullable Integer materialVersion) {

    this.materialVersion = materialVersion;
    return this;
  }

   /**
   * Get materialVersion
   * @return materialVersion
  **/
  @Nullable
  public Integer getMaterialVersion() {
    return materialVersion;
  }


  public void setMaterialVersion(@Nullable Integer materialVersion) {
    this.materialVersion = materialVersion;
  }


  public DecryptResponse algorithmUsed(@Nullable String algorithmUsed) {

    this.algorithmUsed = algorithmUsed;
    return this;
  }

   /**
   * Get algorithmUsed
   * @return algorithmUsed
  **/
  @Nullable
  public String getAlgorithmUsed() {
    return algorithmUsed;
  }


  public void setAlgorithmUsed(@Nullable String algorithmUsed) {
    this.algorithmUsed = algorithmUsed;
  }


  /**
   * Stores the caller's list reference itself, not a copy, so later changes the caller makes to
   * that list show through this object and its equals and hashCode.
   */
  public DecryptResponse warnings(@Nullable List<String> warnings) {

    this.warnings = warnings;
    return this;
  }

  /**
   * Creates the list on demand when warnings is null, e.g. warnings(null) followed by
   * addWarningsItem("a") leaves ["a"]; otherwise appends to whatever list is held, including one
   * passed in by the caller.
   */
  public DecryptResponse addWarningsItem(String warningsItem) {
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
  @Nullable
  public List<String> getWarnings() {
    return warnings;
  }


  public void setWarnings(@Nullable List<String> warnings) {
    this.warnings = warnings;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
    // DecryptResponse even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DecryptResponse decryptResponse = (DecryptResponse) o;
    // Field-by-field comparison via Objects.equals; the warnings lists compare element by element,
    // so a null list and an empty list are not equal.
    return Objects.equals(this.decryptedData, decryptResponse.decryptedData) &&
        Objects.equals(this.errorMessage, decryptResponse.errorMessage) &&
        Objects.equals(this.keyRequested, decryptResponse.keyRequested) &&
        Objects.equals(this.materialVersion, decryptResponse.materialVersion) &&
        Objects.equals(this.algorithmUsed, decryptResponse.algorithmUsed) &&
        Objects.equals(this.warnings, decryptResponse.warnings);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, keeping equal objects' hash codes equal.
    return Objects.hash(decryptedData, errorMessage, keyRequested, materialVersion, algorithmUsed, warnings);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DecryptResponse {\n");
    // Each value is passed with its JSON key name to StringUtil.redactIfSensitive, and whatever
    // that returns is printed in place of the raw value.
    sb.append("    decryptedData: ").append(toIndentedString(StringUtil.redactIfSensitive("decryptedData", decryptedData))).append("\n");
    sb.append("    errorMessage: ").append(toIndentedString(StringUtil.redactIfSensitive("errorMessage", errorMessage))).append("\n");
    sb.append("    keyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("keyRequested", keyRequested))).append("\n");
    sb.append("    materialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("materialVersion", materialVersion))).append("\n");
    sb.append("    algorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithmUsed", algorithmUsed))).append("\n");
    sb.append("    warnings: ").append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the literal text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents continuation lines of nested output, e.g. "a\nb" becomes "a\n    b" so it lines up
    // under the field label.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, mutable static set of every JSON key this model knows; validateJsonElementAsCandidate
   * rejects any key not in it.
   */
  public static HashSet<String> openapiFields;
  /**
   * Filled with nothing in the static block, so required-field checks never find anything to
   * enforce for this model.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("decryptedData");
    openapiFields.add("errorMessage");
    openapiFields.add("keyRequested");
    openapiFields.add("materialVersion");
    openapiFields.add("algorithmUsed");
    openapiFields.add("warnings");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // Because openapiRequiredFields is empty, this branch never throws.
        if (!DecryptResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in DecryptResponse is not found in the empty JSON string", DecryptResponse.openapiRequiredFields.toString()));
        }
      }
      // Rejects any non-object top-level value, e.g. an array or a bare string.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected DecryptResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A present, non-null value must be a JSON primitive; numbers and booleans also pass, e.g.
      // {"decryptedData": 5} is accepted while {"decryptedData": {}} throws.
      if ((jsonObj.get("decryptedData") != null && !jsonObj.get("decryptedData").isJsonNull()) && !jsonObj.get("decryptedData").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `decryptedData` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("decryptedData"))));
      }
      if ((jsonObj.get("errorMessage") != null && !jsonObj.get("errorMessage").isJsonNull()) && !jsonObj.get("errorMessage").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `errorMessage` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("errorMessage"))));
      }
      if ((jsonObj.get("keyRequested") != null && !jsonObj.get("keyRequested").isJsonNull()) && !jsonObj.get("keyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyRequested"))));
      }
      if ((jsonObj.get("algorithmUsed") != null && !jsonObj.get("algorithmUsed").isJsonNull()) && !jsonObj.get("algorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithmUsed"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull() && !jsonObj.get("warnings").isJsonArray()) {
        // Reached when warnings is present, not null, and not an array, e.g. "warnings": "x"; both
        // [] and [1] pass because array elements are not inspected.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }

    /**
     * Validates if the JSON Element can be parsed into DecryptResponse
     *
     * @param jsonElement JSON Element
     * @throws IllegalArgumentException if the JSON Element is invalid with respect to DecryptResponse
     */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
        // Stricter variant: applies the base checks first, then also throws on any key outside
        // openapiFields, e.g. {"extra": 1}.
        validateJsonElement(jsonElement);
        if (jsonElement!= null) {
          // reject fields that are not defined in the model
            for(Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                if (!openapiFields.contains(entry.getKey())) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `DecryptResponse` properties", entry.getKey()));
                }
            }
        }
    }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
      @SuppressWarnings("unchecked")
      @Override
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
         // Returning null tells Gson this factory does not handle the type, so Gson asks the next
         // registered factory.
         if (!DecryptResponse.class.isAssignableFrom(type.getRawType())) {
             return null;
         }
         // getDelegateAdapter(this, ...) skips this factory and returns the next adapter Gson
         // would use for DecryptResponse; asking for the class's adapter directly would return
         // this factory's adapter again and recurse.
         final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
         final TypeAdapter<DecryptResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(DecryptResponse.class));
    
         // nullSafe() makes a JSON null read as a null object and a null object write as JSON
         // null, without calling read or write, so validateJsonElement is never handed null from
         // here.
         return (TypeAdapter<T>) new TypeAdapter<DecryptResponse>() {
             @Override
             public void write(JsonWriter out, DecryptResponse value) throws IOException {
                 // Writing goes through a tree and performs no validation; only reading is
                 // checked.
                 JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
                 elementAdapter.write(out, obj);
             }

             @Override
             public DecryptResponse read(JsonReader in) throws IOException {
                 // The whole input is parsed into a tree first so validation can inspect it before
                 // any field is bound.
                 JsonElement jsonElement = elementAdapter.read(in);
                 validateJsonElement(jsonElement);
                 return thisAdapter.fromJsonTree(jsonElement);
             }

         }.nullSafe();
      }
  }

 /**
  * Create an instance of DecryptResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of DecryptResponse
  * @throws IllegalArgumentException if the JSON string is invalid with respect to DecryptResponse
  */
  public static DecryptResponse fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON.getGson(); the validation above applies only if that instance
    // has CustomTypeAdapterFactory registered.
    return JSON.getGson().fromJson(jsonString, DecryptResponse.class);
  }

 /**
  * Convert an instance of DecryptResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialises with the same shared Gson instance that fromJson uses.
    return JSON.getGson().toJson(this);
  }
}
