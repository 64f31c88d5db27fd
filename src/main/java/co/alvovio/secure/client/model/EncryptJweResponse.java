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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The response to a JWE encryption request.
 */
public class EncryptJweResponse {
    public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";

    @SerializedName(SERIALIZED_NAME_JWE_TOKEN)
    @Nonnull
    private GeneralJsonJwe jweToken;

    public static final String SERIALIZED_NAME_KEY_REQUESTED = "keyRequested";

    @SerializedName(SERIALIZED_NAME_KEY_REQUESTED)
    @Nonnull
    private String keyRequested;

    public static final String SERIALIZED_NAME_MATERIAL_VERSION = "materialVersion";

    @SerializedName(SERIALIZED_NAME_MATERIAL_VERSION)
    @Nullable
    private Integer materialVersion;

    public static final String SERIALIZED_NAME_ALGORITHM_USED = "algorithmUsed";

    @SerializedName(SERIALIZED_NAME_ALGORITHM_USED)
    @Nonnull
    private String algorithmUsed;

    public static final String SERIALIZED_NAME_WARNINGS = "warnings";

    @SerializedName(SERIALIZED_NAME_WARNINGS)
    @Nonnull
    private List<String> warnings = new ArrayList<>();

    public EncryptJweResponse() {
    }

    public EncryptJweResponse jweToken(@Nonnull GeneralJsonJwe jweToken) {
        this.jweToken = jweToken;
        return this;
    }

    /**
     * Get jweToken
     * @return jweToken
     */
    @Nonnull
    public GeneralJsonJwe getJweToken() {
        return jweToken;
    }

    public void setJweToken(@Nonnull GeneralJsonJwe jweToken) {
        this.jweToken = jweToken;
    }


    public EncryptJweResponse keyRequested(@Nonnull String keyRequested) {
        this.keyRequested = keyRequested;
        return this;
    }

    /**
     * Key identifier used for encryption.
     * @return keyRequested
     */
    @Nonnull
    public String getKeyRequested() {
        return keyRequested;
    }

    public void setKeyRequested(@Nonnull String keyRequested) {
        this.keyRequested = keyRequested;
    }


    public EncryptJweResponse materialVersion(@Nullable Integer materialVersion) {
        this.materialVersion = materialVersion;
        return this;
    }

    /**
     * Key material version (optional).
     * @return materialVersion
     */
    @Nullable
    public Integer getMaterialVersion() {
        return materialVersion;
    }

    public void setMaterialVersion(@Nullable Integer materialVersion) {
        this.materialVersion = materialVersion;
    }


    public EncryptJweResponse algorithmUsed(@Nonnull String algorithmUsed) {
        this.algorithmUsed = algorithmUsed;
        return this;
    }

    /**
     * Algorithm used for the encryption.
     * @return algorithmUsed
     */
    @Nonnull
    public String getAlgorithmUsed() {
        return algorithmUsed;
    }

    public void setAlgorithmUsed(@Nonnull String algorithmUsed) {
        this.algorithmUsed = algorithmUsed;
    }


    /**
     * The caller's list is stored as given, so later changes to that list show up in this
     * response.
     */
    public EncryptJweResponse warnings(@Nonnull List<String> warnings) {
        this.warnings = warnings;
        return this;
    }

    /**
     * This creates the list if needed, since setWarnings or warnings can leave the field null
     * despite the annotation.
     */
    public EncryptJweResponse addWarningsItem(String warningsItem) {
        if (this.warnings == null) {
            this.warnings = new ArrayList<>();
        }
        this.warnings.add(warningsItem);
        return this;
    }

    /**
     * Non-fatal warnings.
     * @return warnings
     */
    @Nonnull
    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(@Nonnull List<String> warnings) {
        this.warnings = warnings;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used instead of instanceof, so a subclass instance never equals an
        // EncryptJweResponse and equality stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EncryptJweResponse encryptJweResponse = (EncryptJweResponse) o;
        return Objects.equals(this.jweToken, encryptJweResponse.jweToken) &&
                Objects.equals(this.keyRequested, encryptJweResponse.keyRequested) &&
                Objects.equals(this.materialVersion, encryptJweResponse.materialVersion) &&
                Objects.equals(this.algorithmUsed, encryptJweResponse.algorithmUsed) &&
                Objects.equals(this.warnings, encryptJweResponse.warnings);
    }

    @Override
    public int hashCode() {
        // This hashes the same five fields compared in equals, keeping hashCode consistent with
        // equality.
        return Objects.hash(jweToken, keyRequested, materialVersion, algorithmUsed, warnings);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EncryptJweResponse {\n");
        // Each value passes through redactIfSensitive under its JSON key name, so which fields are
        // masked in logs is decided there, not here.
        sb.append("    jweToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jweToken", jweToken))).append("\n");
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
        if (o == null) {
            return "null";
        }
        // Nested multi-line toString output, such as the token, is indented so it stays inside
        // this block.
        return o.toString().replace("\n", "\n    ");
    }


  /**
   * These sets are public and mutable. Validation reads them on every call, so changing them
   * changes what is accepted.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("jweToken");
    openapiFields.add("keyRequested");
    openapiFields.add("materialVersion");
    openapiFields.add("algorithmUsed");
    openapiFields.add("warnings");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // materialVersion is deliberately absent, so a response without it is valid and the getter
    // returns null.
    openapiRequiredFields.add("jweToken");
    openapiRequiredFields.add("keyRequested");
    openapiRequiredFields.add("algorithmUsed");
    openapiRequiredFields.add("warnings");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to EncryptJweResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!EncryptJweResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in EncryptJweResponse is not found in the empty JSON string", EncryptJweResponse.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected EncryptJweResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // This only checks that each key is present. An explicit JSON null counts as present,
      // because get returns JsonNull rather than null. The type checks below must then reject it:
      // for example, "keyRequested": null fails the primitive check.
      for (String requiredField : EncryptJweResponse.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jweToken`
      GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // Any primitive passes, so 5 or true is accepted and Gson then binds it as the string "5" or
      // "true".
      if (!jsonObj.get("keyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyRequested` to be a primitive type in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("keyRequested"))));
      }
      // materialVersion is not type-checked here. A non-numeric value only fails later, when Gson
      // binds it to Integer.
      if (!jsonObj.get("algorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithmUsed` to be a primitive type in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("algorithmUsed"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("warnings") == null) { // null array
        throw new IllegalArgumentException("Expected the field `linkedContent` to be an array in the JSON string but got `null`");
      }
      // The element types inside warnings are not checked here; they are bound by Gson as strings.
      if (!jsonObj.get("warnings").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s",
                StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }

 /**
  * Validates that the given JsonElement qualifies as a candidate to be deserialized as the current model class.
  * If it is valid to be a candidate, then it checks for property mismatches between the current model class and JSON data.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element does not qualify as a valid candidate.
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {

      // Candidate checking is stricter than normal reading. It runs the full validation and then
      // also rejects any key outside openapiFields.
      validateJsonElement(jsonElement);

      if (jsonElement != null) {
        // check that there are no non-defined fields in the current class
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
          // This is an exact, case-sensitive match against the JSON key names, not the Java field
          // names.
          if (!EncryptJweResponse.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `EncryptJweResponse` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!EncryptJweResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'EncryptJweResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate adapter skips this factory. Asking gson.getAdapter for the same type would
       // return this adapter again and recurse.
       final TypeAdapter<EncryptJweResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(EncryptJweResponse.class));

       // Because of nullSafe, a JSON null reads as a null response and skips validation, and a
       // null value is written as JSON null.
       return (TypeAdapter<T>) new TypeAdapter<EncryptJweResponse>() {
           @Override
           public void write(JsonWriter out, EncryptJweResponse value) throws IOException {
             // Writing goes through a JsonObject tree so it mirrors the tree-based read path. The
             // delegate decides which fields appear.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public EncryptJweResponse read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // The whole object is validated as a tree before it is bound, so a malformed response
             // fails with IllegalArgumentException rather than producing a half-filled object.
             // Unknown keys are not rejected here; only validateJsonElementAsCandidate does that.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of EncryptJweResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of EncryptJweResponse
  * @throws IOException if the JSON string is invalid with respect to EncryptJweResponse
  */
  public static EncryptJweResponse fromJson(String jsonString) throws IOException {
    // This goes through the shared Gson instance, so validation runs only if
    // CustomTypeAdapterFactory is registered there. A JSON null input yields null.
    return JSON.getGson().fromJson(jsonString, EncryptJweResponse.class);
  }

 /**
  * Convert an instance of EncryptJweResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialization uses the same shared Gson configuration as fromJson, so the output round-trips
    // through it.
    return JSON.getGson().toJson(this);
  }
}
