/*
 * Models a JWE in JSON form as a mutable bean whose fields Gson binds to JSON keys through
 * SerializedName, with fluent setters for building it in one chain. Reading goes through
 * CustomTypeAdapterFactory: its adapter parses a JsonElement tree, checks it with
 * validateJsonElement against the static key sets, then lets Gson's delegate adapter fill the
 * fields. Writing skips validation. Each recipients entry is checked by
 * JweRecipient.validateJsonElement. fromJson and toJson both use the shared Gson from
 * JSON.getGson(), so reads are validated only if that instance has this factory registered.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * JWE in General JSON serialization (RFC 7516 section 7.2.1). "unprotected" and "aad" are
 * optional and stay null unless set, so they are omitted from the output.
 */
public class GeneralJsonJwe {
  /**
   * "protected" is a Java keyword, so the field is named _protected and SerializedName maps it
   * back to the JSON key; the accessors use getProtected and setProtected.
   */
  public static final String SERIALIZED_NAME_PROTECTED = "protected";
  @SerializedName(SERIALIZED_NAME_PROTECTED)
  @jakarta.annotation.Nonnull
  private String _protected;

  /**
   * Values are typed Object, so Gson reads nested JSON into its generic types, such as maps for
   * objects and, by default, Double for numbers.
   */
  public static final String SERIALIZED_NAME_UNPROTECTED = "unprotected";
  @SerializedName(SERIALIZED_NAME_UNPROTECTED)
  @jakarta.annotation.Nullable
  private Map<String, Object> unprotected;

  public static final String SERIALIZED_NAME_AAD = "aad";
  @SerializedName(SERIALIZED_NAME_AAD)
  @jakarta.annotation.Nullable
  private String aad;

  /**
   * Starts as an empty list, so addRecipientsItem works on a new instance and a new instance
   * serializes "recipients" as an empty array rather than leaving it out.
   */
  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  @jakarta.annotation.Nonnull
  private List<JweRecipient> recipients = new ArrayList<>();

  public static final String SERIALIZED_NAME_IV = "iv";
  @SerializedName(SERIALIZED_NAME_IV)
  @jakarta.annotation.Nonnull
  private String iv;

  public static final String SERIALIZED_NAME_CIPHERTEXT = "ciphertext";
  @SerializedName(SERIALIZED_NAME_CIPHERTEXT)
  @jakarta.annotation.Nonnull
  private String ciphertext;

  public static final String SERIALIZED_NAME_TAG = "tag";
  @SerializedName(SERIALIZED_NAME_TAG)
  @jakarta.annotation.Nonnull
  private String tag;

  public GeneralJsonJwe() {
  }

  /**
   * Fluent setters store the value and return this for chaining; the Nonnull annotation is not
   * enforced at runtime, so null is accepted here.
   */
  public GeneralJsonJwe _protected(@jakarta.annotation.Nonnull String _protected) {
    this._protected = _protected;
    return this;
  }

   /**
   * Base64url of the JWE protected header.
   * @return _protected
  **/
  @jakarta.annotation.Nonnull
  public String getProtected() {
    return _protected;
  }


  public void setProtected(@jakarta.annotation.Nonnull String _protected) {
    this._protected = _protected;
  }

  /**
   * Keeps the caller's map itself, so later changes to it show up here, and putUnprotectedItem
   * will write into it; an immutable map such as one from Map.of makes that put throw
   * UnsupportedOperationException.
   */
  public GeneralJsonJwe unprotected(@jakarta.annotation.Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
    return this;
  }

  public GeneralJsonJwe putUnprotectedItem(String key, Object unprotectedItem) {
    // Creates the map on first use, since it starts out null.
    if (this.unprotected == null) {
      this.unprotected = new HashMap<>();
    }
    // Putting the same key twice overwrites the earlier value, and the key order in output follows
    // HashMap iteration, not insertion.
    this.unprotected.put(key, unprotectedItem);
    return this;
  }

   /**
   * Shared unprotected header; null unless set.
   * @return unprotected
  **/
  @jakarta.annotation.Nullable
  public Map<String, Object> getUnprotected() {
    return unprotected;
  }


  public void setUnprotected(@jakarta.annotation.Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
  }

  public GeneralJsonJwe aad(@jakarta.annotation.Nullable String aad) {
    this.aad = aad;
    return this;
  }

   /**
   * Base64url of the additional authenticated data.
   * @return aad
  **/
  @jakarta.annotation.Nullable
  public String getAad() {
    return aad;
  }


  public void setAad(@jakarta.annotation.Nullable String aad) {
    this.aad = aad;
  }

  /**
   * Replaces the list reference with the caller's list; if null is passed, addRecipientsItem later
   * starts a fresh ArrayList.
   */
  public GeneralJsonJwe recipients(@jakarta.annotation.Nonnull List<JweRecipient> recipients) {
    this.recipients = recipients;
    return this;
  }

  /**
   * Appends in call order, e.g. adding recipients A then B on a new instance gives a list of size
   * 2 that serializes as [A, B].
   */
  public GeneralJsonJwe addRecipientsItem(JweRecipient recipientsItem) {
    if (this.recipients == null) {
      this.recipients = new ArrayList<>();
    }
    this.recipients.add(recipientsItem);
    return this;
  }

   /**
   * One entry per recipient.
   * @return recipients
  **/
  @jakarta.annotation.Nonnull
  public List<JweRecipient> getRecipients() {
    // Returns the live list, so changes made through it change this object.
    return recipients;
  }


  public void setRecipients(@jakarta.annotation.Nonnull List<JweRecipient> recipients) {
    this.recipients = recipients;
  }

  public GeneralJsonJwe iv(@jakarta.annotation.Nonnull String iv) {
    this.iv = iv;
    return this;
  }

   /**
   * Base64url of the initialization vector.
   * @return iv
  **/
  @jakarta.annotation.Nonnull
  public String getIv() {
    return iv;
  }


  public void setIv(@jakarta.annotation.Nonnull String iv) {
    this.iv = iv;
  }

  public GeneralJsonJwe ciphertext(@jakarta.annotation.Nonnull String ciphertext) {
    this.ciphertext = ciphertext;
    return this;
  }

   /**
   * Base64url of the ciphertext.
   * @return ciphertext
  **/
  @jakarta.annotation.Nonnull
  public String getCiphertext() {
    return ciphertext;
  }


  public void setCiphertext(@jakarta.annotation.Nonnull String ciphertext) {
    this.ciphertext = ciphertext;
  }

  public GeneralJsonJwe tag(@jakarta.annotation.Nonnull String tag) {
    this.tag = tag;
    return this;
  }

   /**
   * Base64url of the authentication tag.
   * @return tag
  **/
  @jakarta.annotation.Nonnull
  public String getTag() {
    return tag;
  }


  public void setTag(@jakarta.annotation.Nonnull String tag) {
    this.tag = tag;
  }

  /**
   * Compares all seven fields null-safely; recipients use List.equals, so equality depends on
   * JweRecipient.equals and element order. The getClass check means a subclass instance never
   * equals a base instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GeneralJsonJwe generalJsonJwe = (GeneralJsonJwe) o;
    return Objects.equals(this._protected, generalJsonJwe._protected) &&
        Objects.equals(this.unprotected, generalJsonJwe.unprotected) &&
        Objects.equals(this.aad, generalJsonJwe.aad) &&
        Objects.equals(this.recipients, generalJsonJwe.recipients) &&
        Objects.equals(this.iv, generalJsonJwe.iv) &&
        Objects.equals(this.ciphertext, generalJsonJwe.ciphertext) &&
        Objects.equals(this.tag, generalJsonJwe.tag);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, keeping the two consistent.
    return Objects.hash(_protected, unprotected, aad, recipients, iv, ciphertext, tag);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeneralJsonJwe {\n");
    // Each value is passed to redactIfSensitive under its JSON key name, so the key is "protected"
    // while the label shows the Java field name _protected.
    sb.append("    _protected: ").append(toIndentedString(StringUtil.redactIfSensitive("protected", _protected))).append("\n");
    sb.append("    unprotected: ").append(toIndentedString(StringUtil.redactIfSensitive("unprotected", unprotected))).append("\n");
    sb.append("    aad: ").append(toIndentedString(StringUtil.redactIfSensitive("aad", aad))).append("\n");
    sb.append("    recipients: ").append(toIndentedString(StringUtil.redactIfSensitive("recipients", recipients))).append("\n");
    sb.append("    iv: ").append(toIndentedString(StringUtil.redactIfSensitive("iv", iv))).append("\n");
    sb.append("    ciphertext: ").append(toIndentedString(StringUtil.redactIfSensitive("ciphertext", ciphertext))).append("\n");
    sb.append("    tag: ").append(toIndentedString(StringUtil.redactIfSensitive("tag", tag))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Indents continuation lines so nested multi-line output sits under its label, e.g. "a\nb"
    // becomes "a\n    b".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, static and mutable: validateJsonElement reads the required set and
   * validateJsonElementAsCandidate reads the full set, so changing either changes validation for
   * every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("protected");
    openapiFields.add("unprotected");
    openapiFields.add("aad");
    openapiFields.add("recipients");
    openapiFields.add("iv");
    openapiFields.add("ciphertext");
    openapiFields.add("tag");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // unprotected and aad are left out here, so they may be missing from the input.
    openapiRequiredFields.add("protected");
    openapiRequiredFields.add("recipients");
    openapiRequiredFields.add("iv");
    openapiRequiredFields.add("ciphertext");
    openapiRequiredFields.add("tag");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to GeneralJsonJwe
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Null input, such as an empty JSON string, throws here because the required set is not
      // empty.
      if (jsonElement == null) {
        if (!GeneralJsonJwe.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in GeneralJsonJwe is not found in the empty JSON string", GeneralJsonJwe.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected GeneralJsonJwe to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : GeneralJsonJwe.openapiRequiredFields) {
        // Only checks that the key is present; a key set to JSON null gets past this because get
        // returns JsonNull, but the kind checks below then reject it, since JsonNull is neither a
        // primitive nor an array.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Checks only the JSON kind, so a number or boolean passes as well as a string, and no
      // Base64url content check is made.
      if (!jsonObj.get("protected").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `protected` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("protected"))));
      }
      // An optional field is skipped when absent or JSON null; otherwise it must be an object.
      if ((jsonObj.get("unprotected") != null && !jsonObj.get("unprotected").isJsonNull()) && !jsonObj.get("unprotected").isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `unprotected` to be an object in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("unprotected"))));
      }
      if ((jsonObj.get("aad") != null && !jsonObj.get("aad").isJsonNull()) && !jsonObj.get("aad").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `aad` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("aad"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("recipients") != null) {
        if (!jsonObj.get("recipients").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipients` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipients"))));
        }

        // An empty array passes, so zero recipients are accepted; the first invalid entry throws
        // and stops the loop.
        JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
        // validate the required field `recipients` (array)
        for (int i = 0; i < jsonArrayrecipients.size(); i++) {
          JweRecipient.validateJsonElement(jsonArrayrecipients.get(i));
        }
      }
      if (!jsonObj.get("iv").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `iv` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("iv"))));
      }
      if (!jsonObj.get("ciphertext").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `ciphertext` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("ciphertext"))));
      }
      if (!jsonObj.get("tag").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `tag` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("tag"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in GeneralJsonJwe.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to GeneralJsonJwe
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Base validation runs first, so a non-null element is known to be an object and
      // getAsJsonObject below cannot fail. Only top-level keys are checked, e.g. an extra key "x"
      // throws, while unknown keys inside recipients entries are not checked here.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!GeneralJsonJwe.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `GeneralJsonJwe` properties", entry.getKey()));
          }
        }
      }
  }

  /**
   * Returning null for unrelated types makes Gson ask the next factory; subclasses of
   * GeneralJsonJwe are handled too.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!GeneralJsonJwe.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'GeneralJsonJwe' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter in line, usually the
       // reflective one, so binding does not loop back into create.
       final TypeAdapter<GeneralJsonJwe> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(GeneralJsonJwe.class));

       // nullSafe makes a JSON null read as Java null and a null value write as JSON null, with
       // neither passing through validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<GeneralJsonJwe>() {
           @Override
           public void write(JsonWriter out, GeneralJsonJwe value) throws IOException {
             // Builds the tree with the delegate and writes it as is; nothing is validated on
             // output.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public GeneralJsonJwe read(JsonReader in) throws IOException {
             // Reads the whole element into memory before validating, so a failed check throws an
             // IllegalArgumentException before any object is built.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of GeneralJsonJwe given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of GeneralJsonJwe
  * @throws IOException if the JSON string is invalid with respect to GeneralJsonJwe
  */
  public static GeneralJsonJwe fromJson(String jsonString) throws IOException {
    // Gson returns null for empty input rather than an instance, because the null-safe adapter
    // never calls validation for it.
    return JSON.getGson().fromJson(jsonString, GeneralJsonJwe.class);
  }

 /**
  * Convert an instance of GeneralJsonJwe to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the shared Gson, so fields left null follow that instance's
    // null-serialization setting.
    return JSON.getGson().toJson(this);
  }
}
