/*
 * Holds the result of a combined sign-and-encrypt call: a required JWE token, plus for each of the
 * sign and encryption sides the requested key alias, the key material version, the algorithm and a
 * list of warnings. Objects are filled through chainable setters or through Gson. When
 * CustomTypeAdapterFactory is registered with Gson, each read first parses the input into a JSON
 * tree, checks it with validateJsonElement, and only then binds it to the fields. equals, hashCode
 * and toString all cover the same nine fields, and toString passes each value through
 * StringUtil.redactIfSensitive under its JSON key name.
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
 * SignEncryptResponse
 */
public class SignEncryptResponse {
  public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";
  @SerializedName(SERIALIZED_NAME_JWE_TOKEN)
  private @Nonnull GeneralJsonJwe jweToken;

  public static final String SERIALIZED_NAME_SIGN_KEY_REQUESTED = "signKeyRequested";
  @SerializedName(SERIALIZED_NAME_SIGN_KEY_REQUESTED)
  private @Nullable String signKeyRequested;

  /**
   * A boxed Integer lets an absent version stay null instead of becoming 0. validateJsonElement
   * checks neither of the version fields, so their parsing is left to Gson's own binding.
   */
  public static final String SERIALIZED_NAME_SIGN_MATERIAL_VERSION = "signMaterialVersion";
  @SerializedName(SERIALIZED_NAME_SIGN_MATERIAL_VERSION)
  private @Nullable Integer signMaterialVersion;

  public static final String SERIALIZED_NAME_SIGN_ALGORITHM_USED = "signAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_SIGN_ALGORITHM_USED)
  private @Nullable String signAlgorithmUsed;

  /**
   * Starts as an empty list, so a new object reports [] rather than null. equals treats [] and
   * null as different, so a response read without this key can differ from one whose warnings were
   * explicitly set to null.
   */
  public static final String SERIALIZED_NAME_SIGN_WARNINGS = "signWarnings";
  @SerializedName(SERIALIZED_NAME_SIGN_WARNINGS)
  private @Nullable List<String> signWarnings = new ArrayList<>();

  public static final String SERIALIZED_NAME_ENCRYPTION_KEY_REQUESTED = "encryptionKeyRequested";
  @SerializedName(SERIALIZED_NAME_ENCRYPTION_KEY_REQUESTED)
  private @Nullable String encryptionKeyRequested;

  public static final String SERIALIZED_NAME_ENCRYPT_MATERIAL_VERSION = "encryptMaterialVersion";
  @SerializedName(SERIALIZED_NAME_ENCRYPT_MATERIAL_VERSION)
  private @Nullable Integer encryptMaterialVersion;

  public static final String SERIALIZED_NAME_ENCRYPTION_ALGORITHM_USED = "encryptionAlgorithmUsed";
  @SerializedName(SERIALIZED_NAME_ENCRYPTION_ALGORITHM_USED)
  private @Nullable String encryptionAlgorithmUsed;

  public static final String SERIALIZED_NAME_ENCRYPTION_WARNINGS = "encryptionWarnings";
  @SerializedName(SERIALIZED_NAME_ENCRYPTION_WARNINGS)
  private @Nullable List<String> encryptionWarnings = new ArrayList<>();

  /**
   * Gson can build instances through this no-argument constructor, which lets the field
   * initializers give both warning lists their empty-list defaults.
   */
  public SignEncryptResponse() {
  }

  public SignEncryptResponse jweToken(@Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
    return this;
  }

  /**
   * Get jweToken
   * @return jweToken
   */
  public @Nonnull GeneralJsonJwe getJweToken() {
    return jweToken;
  }

  public void setJweToken(@Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
  }


  /**
   * Like the other chainable setters, this assigns the field and returns the same instance, so
   * several fields can be set in one expression.
   */
  public SignEncryptResponse signKeyRequested(@Nullable String signKeyRequested) {
    this.signKeyRequested = signKeyRequested;
    return this;
  }

  /**
   * The sign key alias that was requested by the caller
   * @return signKeyRequested
   */
  public @Nullable String getSignKeyRequested() {
    return signKeyRequested;
  }

  public void setSignKeyRequested(@Nullable String signKeyRequested) {
    this.signKeyRequested = signKeyRequested;
  }


  public SignEncryptResponse signMaterialVersion(@Nullable Integer signMaterialVersion) {
    this.signMaterialVersion = signMaterialVersion;
    return this;
  }

  /**
   * Version of the sign key material.
   * @return signMaterialVersion
   */
  public @Nullable Integer getSignMaterialVersion() {
    return signMaterialVersion;
  }

  public void setSignMaterialVersion(@Nullable Integer signMaterialVersion) {
    this.signMaterialVersion = signMaterialVersion;
  }


  public SignEncryptResponse signAlgorithmUsed(@Nullable String signAlgorithmUsed) {
    this.signAlgorithmUsed = signAlgorithmUsed;
    return this;
  }

  /**
   * The signing algorithm applied
   * @return signAlgorithmUsed
   */
  public @Nullable String getSignAlgorithmUsed() {
    return signAlgorithmUsed;
  }

  public void setSignAlgorithmUsed(@Nullable String signAlgorithmUsed) {
    this.signAlgorithmUsed = signAlgorithmUsed;
  }


  /**
   * Stores the caller's list reference itself, so any later changes the caller makes to that list
   * show up in this object and in its equals and hashCode.
   */
  public SignEncryptResponse signWarnings(@Nullable List<String> signWarnings) {
    this.signWarnings = signWarnings;
    return this;
  }

  /**
   * Recreates the list when it is null. For example, setSignWarnings(null) followed by
   * addSignWarningsItem("w") leaves ["w"]. If the stored list is unmodifiable, add throws.
   */
  public SignEncryptResponse addSignWarningsItem(String signWarningsItem) {
    if (this.signWarnings == null) {
      this.signWarnings = new ArrayList<>();
    }
    this.signWarnings.add(signWarningsItem);
    return this;
  }

  /**
   * Warnings from the sign axis.
   * @return signWarnings
   */
  public @Nullable List<String> getSignWarnings() {
    // Returns the live list, not a copy, so adding to the result changes this response.
    return signWarnings;
  }

  public void setSignWarnings(@Nullable List<String> signWarnings) {
    this.signWarnings = signWarnings;
  }


  public SignEncryptResponse encryptionKeyRequested(@Nullable String encryptionKeyRequested) {
    this.encryptionKeyRequested = encryptionKeyRequested;
    return this;
  }

  /**
   * The encryption key alias requested by the caller.
   * @return encryptionKeyRequested
   */
  public @Nullable String getEncryptionKeyRequested() {
    return encryptionKeyRequested;
  }

  public void setEncryptionKeyRequested(@Nullable String encryptionKeyRequested) {
    this.encryptionKeyRequested = encryptionKeyRequested;
  }


  public SignEncryptResponse encryptMaterialVersion(@Nullable Integer encryptMaterialVersion) {
    this.encryptMaterialVersion = encryptMaterialVersion;
    return this;
  }

  /**
   * Version of the encryption key material.
   * @return encryptMaterialVersion
   */
  public @Nullable Integer getEncryptMaterialVersion() {
    return encryptMaterialVersion;
  }

  public void setEncryptMaterialVersion(@Nullable Integer encryptMaterialVersion) {
    this.encryptMaterialVersion = encryptMaterialVersion;
  }


  public SignEncryptResponse encryptionAlgorithmUsed(@Nullable String encryptionAlgorithmUsed) {
    this.encryptionAlgorithmUsed = encryptionAlgorithmUsed;
    return this;
  }

  /**
   * The encryption algorithm applied.
   * @return encryptionAlgorithmUsed
   */
  public @Nullable String getEncryptionAlgorithmUsed() {
    return encryptionAlgorithmUsed;
  }

  public void setEncryptionAlgorithmUsed(@Nullable String encryptionAlgorithmUsed) {
    this.encryptionAlgorithmUsed = encryptionAlgorithmUsed;
  }


  /**
   * Same reference semantics as signWarnings: the passed list is stored as is.
   */
  public SignEncryptResponse encryptionWarnings(@Nullable List<String> encryptionWarnings) {
    this.encryptionWarnings = encryptionWarnings;
    return this;
  }

  /**
   * Same lazy creation as addSignWarningsItem. A null list becomes a new ArrayList before the item
   * is appended.
   */
  public SignEncryptResponse addEncryptionWarningsItem(String encryptionWarningsItem) {
    if (this.encryptionWarnings == null) {
      this.encryptionWarnings = new ArrayList<>();
    }
    this.encryptionWarnings.add(encryptionWarningsItem);
    return this;
  }

  /**
   * Warnings from the encryption axis.
   * @return encryptionWarnings
   */
  public @Nullable List<String> getEncryptionWarnings() {
    return encryptionWarnings;
  }

  public void setEncryptionWarnings(@Nullable List<String> encryptionWarnings) {
    this.encryptionWarnings = encryptionWarnings;
  }


  /**
   * Comparing classes with getClass means an instance of a subclass never equals a plain
   * SignEncryptResponse. The warning lists compare by List.equals, so element order matters.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignEncryptResponse signEncryptResponse = (SignEncryptResponse) o;
    return Objects.equals(this.jweToken, signEncryptResponse.jweToken) &&
        Objects.equals(this.signKeyRequested, signEncryptResponse.signKeyRequested) &&
        Objects.equals(this.signMaterialVersion, signEncryptResponse.signMaterialVersion) &&
        Objects.equals(this.signAlgorithmUsed, signEncryptResponse.signAlgorithmUsed) &&
        Objects.equals(this.signWarnings, signEncryptResponse.signWarnings) &&
        Objects.equals(this.encryptionKeyRequested, signEncryptResponse.encryptionKeyRequested) &&
        Objects.equals(this.encryptMaterialVersion, signEncryptResponse.encryptMaterialVersion) &&
        Objects.equals(this.encryptionAlgorithmUsed, signEncryptResponse.encryptionAlgorithmUsed) &&
        Objects.equals(this.encryptionWarnings, signEncryptResponse.encryptionWarnings);
  }

  /**
   * Built from the same nine fields as equals, so equal objects hash alike. Changing a warning
   * list after the object is placed in a hash-based collection changes its hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(jweToken, signKeyRequested, signMaterialVersion, signAlgorithmUsed, signWarnings, encryptionKeyRequested, encryptMaterialVersion, encryptionAlgorithmUsed, encryptionWarnings);
  }

  /**
   * Each value is first passed to StringUtil.redactIfSensitive together with its JSON key, and the
   * result is then indented. Which fields get hidden is decided entirely by that helper.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignEncryptResponse {\n");
    // toIndentedString shifts any multi-line output of the nested token right, so its lines stay
    // under this class's block.
    sb.append("    jweToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jweToken", jweToken))).append("\n");
    sb.append("    signKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("signKeyRequested", signKeyRequested))).append("\n");
    sb.append("    signMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("signMaterialVersion", signMaterialVersion))).append("\n");
    sb.append("    signAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("signAlgorithmUsed", signAlgorithmUsed))).append("\n");
    sb.append("    signWarnings: ").append(toIndentedString(StringUtil.redactIfSensitive("signWarnings", signWarnings))).append("\n");
    sb.append("    encryptionKeyRequested: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptionKeyRequested", encryptionKeyRequested))).append("\n");
    sb.append("    encryptMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptMaterialVersion", encryptMaterialVersion))).append("\n");
    sb.append("    encryptionAlgorithmUsed: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptionAlgorithmUsed", encryptionAlgorithmUsed))).append("\n");
    sb.append("    encryptionWarnings: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptionWarnings", encryptionWarnings))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the literal text null instead of causing a NullPointerException.
    if (o == null) {
      return "null";
    }
    // Every newline gains four spaces, so "a\nb" becomes "a\n    b". The first line gets no extra
    // indent because the caller's label already precedes it.
    return o.toString().replace("\n", "\n    ");
  }

  // a set of all properties/fields (JSON key names)
  public static HashSet<String> openapiFields = new HashSet<>(Arrays.asList(new String[]{"jweToken",
      "signKeyRequested", "signMaterialVersion", "signAlgorithmUsed", "signWarnings", "encryptionKeyRequested",
      "encryptMaterialVersion", "encryptionAlgorithmUsed", "encryptionWarnings"}));
  // a set of required properties/fields (JSON key names)
  public static HashSet<String> openapiRequiredFields = new HashSet<>(Arrays.asList(new String[]{"jweToken"}));

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignEncryptResponse
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // The required set holds jweToken, so a null element is always rejected here. The method
      // declares IOException but reports problems as IllegalArgumentException.
      if (jsonElement == null && !SignEncryptResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignEncryptResponse is not found in the empty JSON string", SignEncryptResponse.openapiRequiredFields.toString()));
      }
      // Rejects any non-object input, such as a JSON array or a bare string.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignEncryptResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SignEncryptResponse.openapiRequiredFields) {
        // get returns null only when the key is absent. An explicit JSON null is a JsonNull
        // element and passes this presence check.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      // By this point the element is known to be a non-null JSON object, so this conversion cannot
      // fail on type.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jweToken`
      GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // ensure the json data is a primitive
      if (jsonObj.get("signKeyRequested") != null && !jsonObj.get("signKeyRequested").isJsonNull() && !jsonObj.get("signKeyRequested").isJsonPrimitive()) {
        // An absent key or a JSON null is accepted. Any primitive passes, so a number such as 42
        // or a boolean is accepted as well as a string.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signKeyRequested"))));
      }
      // ensure the json data is a primitive
      if (jsonObj.get("signAlgorithmUsed") != null && !jsonObj.get("signAlgorithmUsed").isJsonNull() && !jsonObj.get("signAlgorithmUsed").isJsonPrimitive()) {
        // Same rule as signKeyRequested: absent, null or any primitive is accepted, while an
        // object or array is rejected.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signAlgorithmUsed"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("signWarnings") != null && !jsonObj.get("signWarnings").isJsonNull() && !jsonObj.get("signWarnings").isJsonArray()) {
        // Only the container type is checked. Individual elements are not inspected here, so an
        // array of numbers passes this step.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signWarnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signWarnings"))));
      }
      // ensure the json data is a primitive
      if (jsonObj.get("encryptionKeyRequested") != null && !jsonObj.get("encryptionKeyRequested").isJsonNull() && !jsonObj.get("encryptionKeyRequested").isJsonPrimitive()) {
        // Uses the same primitive-or-null rule as the sign-side alias check.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encryptionKeyRequested` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encryptionKeyRequested"))));
      }
      // ensure the json data is a primitive
      if (jsonObj.get("encryptionAlgorithmUsed") != null && !jsonObj.get("encryptionAlgorithmUsed").isJsonNull() && !jsonObj.get("encryptionAlgorithmUsed").isJsonPrimitive()) {
        // Uses the same primitive-or-null rule as signAlgorithmUsed.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encryptionAlgorithmUsed` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encryptionAlgorithmUsed"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("encryptionWarnings") != null && !jsonObj.get("encryptionWarnings").isJsonNull() && !jsonObj.get("encryptionWarnings").isJsonArray()) {
        // Checks only that the value is an array, with the same leniency toward its elements as
        // the signWarnings check.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encryptionWarnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encryptionWarnings"))));
      }
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to SignEncryptResponse
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Stricter variant that runs every check of validateJsonElement and then additionally rejects
    // keys outside openapiFields. The Gson adapter below does not use this variant.
    SignEncryptResponse.validateJsonElement(jsonElement);
    // validateJsonElement already throws on null while jweToken is required, so this guard only
    // matters if the required set ever becomes empty.
    if (jsonElement != null) {
      // check that the JSON string contains no fields beyond the known properties
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        // For example, {"jweToken":{...},"extra":1} fails here and names the key extra in the
        // message.
        if (!SignEncryptResponse.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignEncryptResponse` properties", entry.getKey()));
        }
      }
    }
  }

  /**
   * Plugs validation into Gson. Reads of SignEncryptResponse are checked before binding, while
   * writes are delegated unchanged.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson moves on to
       // other factories. isAssignableFrom also matches subclasses.
       if (!SignEncryptResponse.class.isAssignableFrom(type.getRawType())) {
         return null;
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter for the class, which
       // avoids the wrapper calling itself recursively.
       final TypeAdapter<SignEncryptResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignEncryptResponse.class));

       // nullSafe makes a JSON null read as a null object without reaching validation, and makes a
       // null object write as JSON null.
       return (TypeAdapter<T>) new TypeAdapter<SignEncryptResponse>() {
           @Override
           public void write(JsonWriter out, SignEncryptResponse value) throws IOException {
             // The object is converted to a tree and written as is. No validation takes place on
             // the write path.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignEncryptResponse read(JsonReader in) throws IOException {
             // The whole value is read into a tree first, so it can be validated before any field
             // is bound. Unknown extra keys are tolerated on this path.
             JsonElement jsonElement = elementAdapter.read(in);
             SignEncryptResponse.validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignEncryptResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignEncryptResponse
  * @throws IOException if the JSON string is invalid with respect to SignEncryptResponse
  */
  public static SignEncryptResponse fromJson(String jsonString) throws IOException {
    // Delegates to the Gson instance shared through JSON.getGson. Validation happens only if that
    // instance has this class's adapter factory registered, and a null or empty string yields
    // null.
    return JSON.getGson().fromJson(jsonString, SignEncryptResponse.class);
  }

 /**
  * Convert an instance of SignEncryptResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes with the same shared Gson instance, so the JSON output follows the
    // @SerializedName keys declared above.
    return JSON.getGson().toJson(this);
  }
}
