/*
 * Models the JSON result of a signing call: a required nested JWS token plus an optional requested
 * key name, key material version, algorithm name and list of warnings. Reading through
 * CustomTypeAdapterFactory buffers the input as a tree, checks it with validateJsonElement, which
 * also hands the nested token to GeneralJsonJws's own validator, and then lets Gson's reflective
 * delegate build the instance. Writing simply delegates with no extra patching. Fluent setters,
 * plain setters and getters share the same fields, and equals, hashCode and toString cover all
 * five.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Signing result with metadata.
 */
public class SignJwsResponse {
  /**
   * Required; its JSON is checked by GeneralJsonJws.validateJsonElement, and missing keys are
   * rejected before that call.
   */
  public static final String SERIALIZED_NAME_JWS_TOKEN = "jwsToken";
  @SerializedName(SERIALIZED_NAME_JWS_TOKEN)
  @jakarta.annotation.Nonnull
  private GeneralJsonJws jwsToken;

  public static final String SERIALIZED_NAME_KEY_REQUESTED = "keyRequested";
  @SerializedName(SERIALIZED_NAME_KEY_REQUESTED)
  @jakarta.annotation.Nullable
  private String keyRequested;

  /**
   * Optional and not checked by validateJsonElement; the conversion is left to the delegate
   * adapter.
   */
  public static final String SERIALIZED_NAME_MATERIAL_VERSION = "materialVersion";
  @SerializedName(SERIALIZED_NAME_MATERIAL_VERSION)
  @jakarta.annotation.Nullable
  private Integer materialVersion;

  public static final String SERIALIZED_NAME_ALGORITHM_USED = "algorithmUsed";
  @SerializedName(SERIALIZED_NAME_ALGORITHM_USED)
  @jakarta.annotation.Nullable
  private String algorithmUsed;

  /**
   * Starts as an empty list, so getWarnings on a new instance returns an empty list rather than
   * null until null is set.
   */
  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  @jakarta.annotation.Nullable
  private List<String> warnings = new ArrayList<>();

  public SignJwsResponse() {
  }

  /**
   * Fluent setter: assigns the field and returns this, allowing chains such as new
   * SignJwsResponse().jwsToken(t).algorithmUsed("x").
   */
  public SignJwsResponse jwsToken(@jakarta.annotation.Nonnull GeneralJsonJws jwsToken) {
    
    this.jwsToken = jwsToken;
    return this;
  }

   /**
   * Get jwsToken
   * @return jwsToken
  **/
  @jakarta.annotation.Nonnull
  public GeneralJsonJws getJwsToken() {
    return jwsToken;
  }


  public void setJwsToken(@jakarta.annotation.Nonnull GeneralJsonJws jwsToken) {
    this.jwsToken = jwsToken;
  }


  public SignJwsResponse keyRequested(@jakarta.annotation.Nullable String keyRequested) {
    
    this.keyRequested = keyRequested;
    return this;
  }

   /**
   * Get keyRequested
   * @return keyRequested
  **/
  @jakarta.annotation.Nullable
  public String getKeyRequested() {
    return keyRequested;
  }


  public void setKeyRequested(@jakarta.annotation.Nullable String keyRequested) {
    this.keyRequested = keyRequested;
  }


  public SignJwsResponse materialVersion(@jakarta.annotation.Nullable Integer materialVersion) {
    
    this.materialVersion = materialVersion;
    return this;
  }

   /**
   * Get materialVersion
   * @return materialVersion
  **/
  @jakarta.annotation.Nullable
  public Integer getMaterialVersion() {
    return materialVersion;
  }


  public void setMaterialVersion(@jakarta.annotation.Nullable Integer materialVersion) {
    this.materialVersion = materialVersion;
  }


  public SignJwsResponse algorithmUsed(@jakarta.annotation.Nullable String algorithmUsed) {
    
    this.algorithmUsed = algorithmUsed;
    return this;
  }

   /**
   * Get algorithmUsed
   * @return algorithmUsed
  **/
  @jakarta.annotation.Nullable
  public String getAlgorithmUsed() {
    return algorithmUsed;
  }


  public void setAlgorithmUsed(@jakarta.annotation.Nullable String algorithmUsed) {
    this.algorithmUsed = algorithmUsed;
  }


  /**
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * through this object.
   */
  public SignJwsResponse warnings(@jakarta.annotation.Nullable List<String> warnings) {
    
    this.warnings = warnings;
    return this;
  }

  /**
   * Recreates an empty list when warnings is null, then appends; for example after warnings(null),
   * addWarningsItem("w") leaves a one-element list ["w"].
   */
  public SignJwsResponse addWarningsItem(String warningsItem) {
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


  /**
   * Field-by-field comparison; warnings uses List.equals, so the same items in a different order
   * make two responses unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignJwsResponse signJwsResponse = (SignJwsResponse) o;
    return Objects.equals(this.jwsToken, signJwsResponse.jwsToken) &&
        Objects.equals(this.keyRequested, signJwsResponse.keyRequested) &&
        Objects.equals(this.materialVersion, signJwsResponse.materialVersion) &&
        Objects.equals(this.algorithmUsed, signJwsResponse.algorithmUsed) &&
        Objects.equals(this.warnings, signJwsResponse.warnings);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields equals compares, keeping the two consistent.
    return Objects.hash(jwsToken, keyRequested, materialVersion, algorithmUsed, warnings);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignJwsResponse {\n");
    // Each value passes through StringUtil.redactIfSensitive under its field name before
    // indentation, so what is printed depends on that helper.
    sb.append("    jwsToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jwsToken", jwsToken))).append("\n");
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
    // Indents continuation lines so a multi-line nested value such as the token's own toString
    // nests under its label: "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Property names and required property names, to check against when parsing a JSON string
   */
  public static HashSet<String> openapiFields = new HashSet<>(Arrays.asList("jwsToken", "keyRequested", "materialVersion", "algorithmUsed", "warnings"));
  /**
   * Only jwsToken must be present; openapiFields is the allow-list used by
   * validateJsonElementAsCandidate.
   */
  public static HashSet<String> openapiRequiredFields = new HashSet<>(Arrays.asList("jwsToken"));


  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to SignJwsResponse
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element throws here because the required set is not empty.
      if (jsonElement == null) {
        if (!SignJwsResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignJwsResponse is not found in the empty JSON string", SignJwsResponse.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignJwsResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SignJwsResponse.openapiRequiredFields) {
        // Detects only missing keys: an explicit "jwsToken": null gets past this loop and is then
        // handed to the nested validator.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // The nested token is validated before the scalar fields below, so a bad token is reported
      // ahead of any scalar type error.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jwsToken`
      GeneralJsonJws.validateJsonElement(jsonObj.get(SERIALIZED_NAME_JWS_TOKEN));
      // An absent or null value is allowed; numbers and booleans count as primitive and pass, only
      // objects and arrays are rejected.
      if ((jsonObj.get("keyRequested") != null && !jsonObj.get("keyRequested").isJsonNull()) && !jsonObj.get("keyRequested").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyRequested"))));
      }
      if ((jsonObj.get("algorithmUsed") != null && !jsonObj.get("algorithmUsed").isJsonNull()) && !jsonObj.get("algorithmUsed").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithmUsed"))));
      }
      // ensure the optional json data is an array if present
      if (jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull() && !jsonObj.get("warnings").isJsonArray()) {
        // Checks only that the value is an array; its elements are not checked here.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }

      public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
        // Stricter check: runs the normal validation, then rejects any key outside openapiFields.
        validateJsonElement(jsonElement);
  
        // return early when the JsonElement is null
        if (jsonElement == null) {
          return;
        }
  
        // verify the extra items in the JSON object to be one of the field names
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
          // {"jwsToken":{...},"extra":1} can pass validateJsonElement but fails here naming
          // `extra`.
          if (!SignJwsResponse.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
              "The field `%s` in the JSON string is not defined in the `SignJwsResponse` properties",
              entry.getKey()));
          }
        }
      }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so it tries the next
       // factory.
       if (!SignJwsResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignJwsResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, giving the reflective adapter and avoiding endless
       // recursion into the adapter built here.
       final TypeAdapter<SignJwsResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignJwsResponse.class));

       // nullSafe() writes JSON null for a null value and returns null for JSON null without
       // calling read or validation.
       return (TypeAdapter<T>) new TypeAdapter<SignJwsResponse>() {
           @Override
           public void write(JsonWriter out, SignJwsResponse value) throws IOException {
             // No enum fields here, so the delegate's tree is written without changes.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignJwsResponse read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the buffered tree before conversion, so a malformed response
             // throws IllegalArgumentException and no instance is built.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignJwsResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignJwsResponse
  * @throws IOException if the JSON string is invalid with respect to SignJwsResponse
  */
  public static SignJwsResponse fromJson(String jsonString) throws IOException {
    // Parses through the shared Gson; validation applies only if that instance uses
    // CustomTypeAdapterFactory.
    return JSON.getGson().fromJson(jsonString, SignJwsResponse.class);
  }

 /**
  * Convert an instance of SignJwsResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialises through the same shared Gson returned by JSON.getGson().
    return JSON.getGson().toJson(this);
  }
}
