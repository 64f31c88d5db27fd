/*
 * Holds one JSON object with the keys protected, iv, ciphertext, tag, recipients and unprotected,
 * and converts it to and from JSON through Gson. Values are set through fluent methods or plain
 * setters and read back through getters. fromJson and toJson both use the shared Gson from
 * JSON.getGson(). The nested CustomTypeAdapterFactory reads the whole JSON tree and checks it with
 * validateJsonElement before binding it. That check uses the static sets openapiFields and
 * openapiRequiredFields, which validateJsonElementAsCandidate also reads to reject unknown keys.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.openapitools.jackson.nullable.JsonNullable;

/**
 * The required keys (protected, iv, recipients) are enforced only when JSON is validated; setters
 * and the no-argument constructor accept null and leave protected and iv unset.
 */
public class JwetGeneralJsonHeaderReencrypt {
  public static final String SERIALIZED_NAME_PROTECTED = "protected";
  @SerializedName(SERIALIZED_NAME_PROTECTED)
  @jakarta.annotation.Nonnull
  private String _protected;

  public static final String SERIALIZED_NAME_IV = "iv";
  @SerializedName(SERIALIZED_NAME_IV)
  @jakarta.annotation.Nonnull
  private String iv;

  public static final String SERIALIZED_NAME_CIPHERTEXT = "ciphertext";
  @SerializedName(SERIALIZED_NAME_CIPHERTEXT)
  @jakarta.annotation.Nullable
  private String ciphertext;

  public static final String SERIALIZED_NAME_TAG = "tag";
  @SerializedName(SERIALIZED_NAME_TAG)
  @jakarta.annotation.Nullable
  private String tag;

  /**
   * recipients starts as an empty mutable list, so addRecipientsItem works on a fresh instance;
   * recipients(null) or setRecipients(null) can still replace it with null.
   */
  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  @jakarta.annotation.Nonnull
  private List<RecipientLegacy> recipients = new ArrayList<>();

  /**
   * unprotected starts as an empty HashMap; no validation step inspects its contents, so any JSON
   * values pass through unchecked.
   */
  public static final String SERIALIZED_NAME_UNPROTECTED = "unprotected";
  @SerializedName(SERIALIZED_NAME_UNPROTECTED)
  @jakarta.annotation.Nullable
  private Map<String, Object> unprotected = new HashMap<>();

  public JwetGeneralJsonHeaderReencrypt() {
  }

  /**
   * Fluent form of setProtected: it assigns the field and returns this, so calls can be chained,
   * e.g. new JwetGeneralJsonHeaderReencrypt()._protected(p).iv(v).
   */
  public JwetGeneralJsonHeaderReencrypt _protected(@jakarta.annotation.Nonnull String _protected) {
    this._protected = _protected;
    return this;
  }

   /**
   * Get _protected
   * @return _protected
  **/
  @jakarta.annotation.Nonnull
  public String getProtected() {
    return _protected;
  }


  public void setProtected(@jakarta.annotation.Nonnull String _protected) {
    this._protected = _protected;
  }

  public JwetGeneralJsonHeaderReencrypt iv(@jakarta.annotation.Nonnull String iv) {
    this.iv = iv;
    return this;
  }

   /**
   * Get iv
   * @return iv
  **/
  @jakarta.annotation.Nonnull
  public String getIv() {
    return iv;
  }


  public void setIv(@jakarta.annotation.Nonnull String iv) {
    this.iv = iv;
  }

  public JwetGeneralJsonHeaderReencrypt ciphertext(@jakarta.annotation.Nullable String ciphertext) {
    this.ciphertext = ciphertext;
    return this;
  }

   /**
   * Get ciphertext
   * @return ciphertext
  **/
  @jakarta.annotation.Nullable
  public String getCiphertext() {
    return ciphertext;
  }


  public void setCiphertext(@jakarta.annotation.Nullable String ciphertext) {
    this.ciphertext = ciphertext;
  }

  public JwetGeneralJsonHeaderReencrypt tag(@jakarta.annotation.Nullable String tag) {
    this.tag = tag;
    return this;
  }

   /**
   * Get tag
   * @return tag
  **/
  @jakarta.annotation.Nullable
  public String getTag() {
    return tag;
  }


  public void setTag(@jakarta.annotation.Nullable String tag) {
    this.tag = tag;
  }

  public JwetGeneralJsonHeaderReencrypt recipients(@jakarta.annotation.Nonnull List<RecipientLegacy> recipients) {
    this.recipients = recipients;
    return this;
  }

  /**
   * Recreates the list if it was set to null, then appends; duplicates and null items are appended
   * without any check.
   */
  public JwetGeneralJsonHeaderReencrypt addRecipientsItem(RecipientLegacy recipientsItem) {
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
  public List<RecipientLegacy> getRecipients() {
    // Returns the stored list itself, so changes made through it change this object and its equals
    // and hashCode results.
    return recipients;
  }


  public void setRecipients(@jakarta.annotation.Nonnull List<RecipientLegacy> recipients) {
    this.recipients = recipients;
  }

  public JwetGeneralJsonHeaderReencrypt unprotected(@jakarta.annotation.Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
    return this;
  }

  /**
   * Recreates the map if it was set to null; putting an existing key replaces its earlier value.
   */
  public JwetGeneralJsonHeaderReencrypt putUnprotectedItem(String key, Object unprotectedItem) {
    if (this.unprotected == null) {
      this.unprotected = new HashMap<>();
    }
    this.unprotected.put(key, unprotectedItem);
    return this;
  }

   /**
   * Get unprotected
   * @return unprotected
  **/
  @jakarta.annotation.Nullable
  public Map<String, Object> getUnprotected() {
    return unprotected;
  }


  public void setUnprotected(@jakarta.annotation.Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass comparison means an instance of a subclass is never equal to an instance of this
    // class, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JwetGeneralJsonHeaderReencrypt jwetGeneralJsonHeaderReencrypt = (JwetGeneralJsonHeaderReencrypt) o;
    // Compares all six fields through Objects.equals, so two nulls match and the list and map
    // compare by content.
    return Objects.equals(this._protected, jwetGeneralJsonHeaderReencrypt._protected) &&
        Objects.equals(this.iv, jwetGeneralJsonHeaderReencrypt.iv) &&
        Objects.equals(this.ciphertext, jwetGeneralJsonHeaderReencrypt.ciphertext) &&
        Objects.equals(this.tag, jwetGeneralJsonHeaderReencrypt.tag) &&
        Objects.equals(this.recipients, jwetGeneralJsonHeaderReencrypt.recipients) &&
        Objects.equals(this.unprotected, jwetGeneralJsonHeaderReencrypt.unprotected);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(_protected, iv, ciphertext, tag, recipients, unprotected);
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JwetGeneralJsonHeaderReencrypt {\n");
    // Each value goes to StringUtil.redactIfSensitive with its JSON key name, so the decision to
    // hide a value rests in StringUtil; the result is then indented for nested output.
    sb.append("    _protected: ").append(toIndentedString(StringUtil.redactIfSensitive("protected", _protected))).append("\n");
    sb.append("    iv: ").append(toIndentedString(StringUtil.redactIfSensitive("iv", iv))).append("\n");
    sb.append("    ciphertext: ").append(toIndentedString(StringUtil.redactIfSensitive("ciphertext", ciphertext))).append("\n");
    sb.append("    tag: ").append(toIndentedString(StringUtil.redactIfSensitive("tag", tag))).append("\n");
    sb.append("    recipients: ").append(toIndentedString(StringUtil.redactIfSensitive("recipients", recipients))).append("\n");
    sb.append("    unprotected: ").append(toIndentedString(StringUtil.redactIfSensitive("unprotected", unprotected))).append("\n");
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
    // Indents every line after the first, e.g. "a\nb" becomes "a\n    b", so nested objects line
    // up inside the braces.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, mutable static sets shared by every caller; changing them changes what both validation
   * methods accept.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // Every key listed here is allowed by validateJsonElementAsCandidate; any other key makes it
    // throw.
    openapiFields.add("protected");
    openapiFields.add("iv");
    openapiFields.add("ciphertext");
    openapiFields.add("tag");
    openapiFields.add("recipients");
    openapiFields.add("unprotected");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Because this set is never empty, validateJsonElement always throws on a null element.
    openapiRequiredFields.add("protected");
    openapiRequiredFields.add("iv");
    openapiRequiredFields.add("recipients");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to JwetGeneralJsonHeaderReencrypt
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Failures are reported as IllegalArgumentException, not as the declared IOException.
      if (jsonElement == null) {
        if (!JwetGeneralJsonHeaderReencrypt.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in JwetGeneralJsonHeaderReencrypt is not found in the empty JSON string", JwetGeneralJsonHeaderReencrypt.openapiRequiredFields.toString()));
        }
      }

      // Rejects non-object JSON such as an array or a bare string before any field lookup.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected JwetGeneralJsonHeaderReencrypt to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
        // check to make sure all required properties/fields are present in the JSON string
        for (String requiredField : JwetGeneralJsonHeaderReencrypt.openapiRequiredFields) {
          // Only checks that the key is present: an explicit JSON null counts as present here but
          // then fails the type checks below.
          if (jsonElement.getAsJsonObject().get(requiredField) == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
          }
        }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A JsonPrimitive can also be a number or boolean, so e.g. "iv": 5 passes this check; JSON
      // null fails it.
      if (!jsonObj.get("protected").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `protected` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("protected"))));
      }
      if (!jsonObj.get("iv").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `iv` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("iv"))));
      }
      // Optional strings: an absent key or a JSON null is skipped, and any other value must be a
      // primitive.
      if ((jsonObj.get("ciphertext") != null && !jsonObj.get("ciphertext").isJsonNull()) && !jsonObj.get("ciphertext").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `ciphertext` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("ciphertext"))));
      }
      if ((jsonObj.get("tag") != null && !jsonObj.get("tag").isJsonNull()) && !jsonObj.get("tag").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `tag` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("tag"))));
      }
      // Always true after the required-field loop; a non-array value such as an object throws.
      if (jsonObj.get("recipients") != null) {
        // ensure the json data is an array
        if (!jsonObj.get("recipients").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipients` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipients"))));
        }

        JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
        // validate each item of the field `recipients`
        for (int i = 0; i < jsonArrayrecipients.size(); i++) {
          // Each element is checked by RecipientLegacy.validateJsonElement, and the first failing
          // element stops validation with its exception.
          RecipientLegacy.validateJsonElement(jsonArrayrecipients.get(i));
        }
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * JwetGeneralJsonHeaderReencrypt
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to JwetGeneralJsonHeaderReencrypt
   */
    public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Runs the full base validation first, so by the loop below the element is known to be a
      // JSON object; e.g. an otherwise valid object with an extra key "x" fails on "x".
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check for unknown properties/fields in the JSON string
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `JwetGeneralJsonHeaderReencrypt` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson this factory does not handle the type, so Gson asks the next
      // factory.
      if (!JwetGeneralJsonHeaderReencrypt.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'JwetGeneralJsonHeaderReencrypt' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise use;
      // calling getAdapter here would return this factory's adapter again and recurse without end.
      final TypeAdapter<JwetGeneralJsonHeaderReencrypt> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(JwetGeneralJsonHeaderReencrypt.class));

      return (TypeAdapter<T>) new TypeAdapter<JwetGeneralJsonHeaderReencrypt>() {
        @Override
        public void write(JsonWriter out, JwetGeneralJsonHeaderReencrypt value) throws IOException {
          // Serializes through the delegate to a tree, then writes that tree; writing applies no
          // validation.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public JwetGeneralJsonHeaderReencrypt read(JsonReader in) throws IOException {
          // Reads the complete JSON tree first so it can be validated as a whole before any object
          // is built; an invalid input throws before binding.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          // Binding uses the delegate adapter, so field mapping follows the SerializedName
          // annotations.
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of JwetGeneralJsonHeaderReencrypt given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of JwetGeneralJsonHeaderReencrypt
   * @throws IOException if the JSON string is invalid with respect to JwetGeneralJsonHeaderReencrypt
   */
  public static JwetGeneralJsonHeaderReencrypt fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson from JSON.getGson(); a JSON literal null would give a null
    // result through the nullSafe adapter.
    return JSON.getGson().fromJson(jsonString, JwetGeneralJsonHeaderReencrypt.class);
  }

  /**
   * Convert an instance of JwetGeneralJsonHeaderReencrypt to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Serializes with the same shared Gson that fromJson uses, so the JSON keys follow the
    // SerializedName annotations.
    return JSON.getGson().toJson(this);
  }
}
