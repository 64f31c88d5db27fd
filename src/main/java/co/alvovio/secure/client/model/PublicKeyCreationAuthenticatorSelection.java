/*
 * Holds three optional authenticator-selection properties (a resident-key string, a resident-key
 * Boolean and a user-verification string) and maps them to and from JSON with Gson. Values are set
 * through fluent methods or setters and are read through getters; toJson and fromJson both use the
 * shared Gson from JSON.getGson(). The nested factory's adapter reads by parsing input into a
 * JsonElement tree, checking the shape of the string fields with validateJsonElement, and only
 * then binding the tree through Gson's delegate adapter. Writing builds the delegate's tree and
 * emits it unchanged.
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
import java.util.Set;

public class PublicKeyCreationAuthenticatorSelection {
  public static final String SERIALIZED_NAME_RESIDENT_KEY = "residentKey";
  @SerializedName(SERIALIZED_NAME_RESIDENT_KEY)
  @Nullable
  private String residentKey;

  public static final String SERIALIZED_NAME_REQUIRE_RESIDENT_KEY = "requireResidentKey";
  @SerializedName(SERIALIZED_NAME_REQUIRE_RESIDENT_KEY)
  @Nullable
  private Boolean requireResidentKey;

  public static final String SERIALIZED_NAME_USER_VERIFICATION = "userVerification";
  @SerializedName(SERIALIZED_NAME_USER_VERIFICATION)
  @Nullable
  private String userVerification;


  /**
   * Fluent setter that returns this, so calls can be chained; null is accepted and clears the
   * property.
   */
  public PublicKeyCreationAuthenticatorSelection residentKey(@Nullable String residentKey) {

    this.residentKey = residentKey;
    return this;
  }

   /**
   * Get residentKey
   * @return residentKey
  **/
  @Nullable
  public String getResidentKey() {
    return residentKey;
  }


  public void setResidentKey(@Nullable String residentKey) {
    this.residentKey = residentKey;
  }


  /**
   * A Boolean wrapper rather than boolean, so an absent value (null) stays distinct from an
   * explicit false.
   */
  public PublicKeyCreationAuthenticatorSelection requireResidentKey(@Nullable Boolean requireResidentKey) {

    this.requireResidentKey = requireResidentKey;
    return this;
  }

   /**
   * Get requireResidentKey
   * @return requireResidentKey
  **/
  @Nullable
  public Boolean getRequireResidentKey() {
    return requireResidentKey;
  }


  public void setRequireResidentKey(@Nullable Boolean requireResidentKey) {
    this.requireResidentKey = requireResidentKey;
  }


  public PublicKeyCreationAuthenticatorSelection userVerification(@Nullable String userVerification) {

    this.userVerification = userVerification;
    return this;
  }

   /**
   * Get userVerification
   * @return userVerification
  **/
  @Nullable
  public String getUserVerification() {
    return userVerification;
  }


  public void setUserVerification(@Nullable String userVerification) {
    this.userVerification = userVerification;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PublicKeyCreationAuthenticatorSelection publicKeyCreationAuthenticatorSelection = (PublicKeyCreationAuthenticatorSelection) o;
    // Objects.equals treats two nulls as equal. The getClass check before this means an instance
    // of a subclass never equals an instance of this class.
    return Objects.equals(this.residentKey, publicKeyCreationAuthenticatorSelection.residentKey) &&
        Objects.equals(this.requireResidentKey, publicKeyCreationAuthenticatorSelection.requireResidentKey) &&
        Objects.equals(this.userVerification, publicKeyCreationAuthenticatorSelection.userVerification);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects give equal hashes.
    return Objects.hash(residentKey, requireResidentKey, userVerification);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PublicKeyCreationAuthenticatorSelection {\n");
    // Each value goes through StringUtil.redactIfSensitive with its JSON key before printing, so
    // what appears depends on that helper and not on the raw field.
    sb.append("    residentKey: ").append(toIndentedString(StringUtil.redactIfSensitive("residentKey", residentKey))).append("\n");
    sb.append("    requireResidentKey: ").append(toIndentedString(StringUtil.redactIfSensitive("requireResidentKey", requireResidentKey))).append("\n");
    sb.append("    userVerification: ").append(toIndentedString(StringUtil.redactIfSensitive("userVerification", userVerification))).append("\n");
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
    // Indents nested multi-line output to sit under its label. For example, "a\nb" becomes "a\n
    // b".
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * openapiFields is the whitelist that validateJsonElementAsCandidate checks keys against.
   * openapiRequiredFields stays empty, so no key is mandatory. Both sets are public and mutable,
   * and changing them changes validation for every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("residentKey");
    openapiFields.add("requireResidentKey");
    openapiFields.add("userVerification");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to PublicKeyCreationAuthenticatorSelection
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is empty, this branch never throws.
      if (jsonElement == null) {
        if (!PublicKeyCreationAuthenticatorSelection.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in PublicKeyCreationAuthenticatorSelection is not found in the empty JSON string", PublicKeyCreationAuthenticatorSelection.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected PublicKeyCreationAuthenticatorSelection to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only the two string properties are checked for being primitives. A number or boolean also
      // counts as a primitive and passes. requireResidentKey is not checked here at all.
      if ((jsonObj.get("residentKey") != null && !jsonObj.get("residentKey").isJsonNull()) && !jsonObj.get("residentKey").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `residentKey` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("residentKey"))));
      }
      if ((jsonObj.get("userVerification") != null && !jsonObj.get("userVerification").isJsonNull()) && !jsonObj.get("userVerification").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `userVerification` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("userVerification"))));
      }
  }

  /**
   * Validates the JSON Element against the OpenAPI schema
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to PublicKeyCreationAuthenticatorSelection
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the shape checks first, then rejects unknown keys. For example,
    // {"residentKey":"x","foo":1} passes validateJsonElement but throws on foo here.
    PublicKeyCreationAuthenticatorSelection.validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // reject any property that is not defined in this model
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry : entries) {
        if (!PublicKeyCreationAuthenticatorSelection.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `PublicKeyCreationAuthenticatorSelection` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson moves on to the
       // next factory.
       if (!PublicKeyCreationAuthenticatorSelection.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'PublicKeyCreationAuthenticatorSelection' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory when it looks up an adapter. This avoids the
       // factory finding itself and recursing without end, and gives the adapter Gson would
       // otherwise use for the class.
       final TypeAdapter<PublicKeyCreationAuthenticatorSelection> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(PublicKeyCreationAuthenticatorSelection.class));

       // nullSafe makes a JSON null read as a Java null and a null value write as a JSON null,
       // without calling read or write below.
       return (TypeAdapter<T>) new TypeAdapter<PublicKeyCreationAuthenticatorSelection>() {
           @Override
           public void write(JsonWriter out, PublicKeyCreationAuthenticatorSelection value) throws IOException {
             // Unlike the read path, nothing is validated or added on the way out.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public PublicKeyCreationAuthenticatorSelection read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validating the tree before binding reports a wrong shape, such as an array given
             // for residentKey, with a field-specific message.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of PublicKeyCreationAuthenticatorSelection given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of PublicKeyCreationAuthenticatorSelection
  * @throws IOException if the JSON string is invalid with respect to PublicKeyCreationAuthenticatorSelection
  */
  public static PublicKeyCreationAuthenticatorSelection fromJson(String jsonString) throws IOException {
    // The result depends on the adapters registered in the shared Gson instance.
    return JSON.getGson().fromJson(jsonString, PublicKeyCreationAuthenticatorSelection.class);
  }

 /**
  * Convert an instance of PublicKeyCreationAuthenticatorSelection to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
