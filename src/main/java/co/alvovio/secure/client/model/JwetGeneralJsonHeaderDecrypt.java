/*
 * Holds one JSON object with six properties as a Gson-bound model: three strings for protected,
 * iv, ciphertext and tag, a list of RecipientManaged for recipients, and a free-form map for
 * unprotected. Values are set either through chainable builder-style methods or plain setters, and
 * read through getters. On input, the nested CustomTypeAdapterFactory parses the raw JSON into a
 * tree, checks it with validateJsonElement against the static openapiFields and
 * openapiRequiredFields sets, and only then binds it to an instance. toString passes every value
 * through StringUtil.redactIfSensitive before printing it.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.openapitools.jackson.nullable.JsonNullable;

public class JwetGeneralJsonHeaderDecrypt {
  public static final String SERIALIZED_NAME_PROTECTED = "protected";
  @SerializedName(SERIALIZED_NAME_PROTECTED)
  @Nonnull
  private String _protected;

  public static final String SERIALIZED_NAME_IV = "iv";
  @SerializedName(SERIALIZED_NAME_IV)
  @Nonnull
  private String iv;

  public static final String SERIALIZED_NAME_CIPHERTEXT = "ciphertext";
  @SerializedName(SERIALIZED_NAME_CIPHERTEXT)
  @Nullable
  private String ciphertext;

  public static final String SERIALIZED_NAME_TAG = "tag";
  @SerializedName(SERIALIZED_NAME_TAG)
  @Nullable
  private String tag;

  /**
   * Starts as an empty list, not null, so addRecipientsItem and getRecipients work on a freshly
   * constructed instance without a null check.
   */
  public static final String SERIALIZED_NAME_RECIPIENTS = "recipients";
  @SerializedName(SERIALIZED_NAME_RECIPIENTS)
  @Nonnull
  private List<RecipientManaged> recipients = new ArrayList<>();

  /**
   * Starts as an empty map, but the setters accept null, so readers of getUnprotected must still
   * handle null.
   */
  public static final String SERIALIZED_NAME_UNPROTECTED = "unprotected";
  @SerializedName(SERIALIZED_NAME_UNPROTECTED)
  @Nullable
  private Map<String, Object> unprotected = new HashMap<>();

  /**
   * Assigns and returns this so calls can be chained, e.g. new
   * JwetGeneralJsonHeaderDecrypt()._protected(p).iv(v).addRecipientsItem(r).
   */
  public JwetGeneralJsonHeaderDecrypt _protected(@Nonnull String _protected) {
    this._protected = _protected;
    return this;
  }

   /**
   * Get _protected
   * @return _protected
  **/
  @Nonnull
  public String getProtected() {
    return _protected;
  }

  public void setProtected(@Nonnull String _protected) {
    this._protected = _protected;
  }


  public JwetGeneralJsonHeaderDecrypt iv(@Nonnull String iv) {
    this.iv = iv;
    return this;
  }

   /**
   * Get iv
   * @return iv
  **/
  @Nonnull
  public String getIv() {
    return iv;
  }

  public void setIv(@Nonnull String iv) {
    this.iv = iv;
  }


  public JwetGeneralJsonHeaderDecrypt ciphertext(@Nullable String ciphertext) {
    this.ciphertext = ciphertext;
    return this;
  }

   /**
   * Get ciphertext
   * @return ciphertext
  **/
  @Nullable
  public String getCiphertext() {
    return ciphertext;
  }

  public void setCiphertext(@Nullable String ciphertext) {
    this.ciphertext = ciphertext;
  }


  public JwetGeneralJsonHeaderDecrypt tag(@Nullable String tag) {
    this.tag = tag;
    return this;
  }

   /**
   * Get tag
   * @return tag
  **/
  @Nullable
  public String getTag() {
    return tag;
  }

  public void setTag(@Nullable String tag) {
    this.tag = tag;
  }


  /**
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * up in this object, and the other way round.
   */
  public JwetGeneralJsonHeaderDecrypt recipients(@Nonnull List<RecipientManaged> recipients) {
    this.recipients = recipients;
    return this;
  }

  /**
   * Recreates the list if a setter left it null, then appends at the end; duplicates are kept, so
   * adding the same recipient twice yields two entries.
   */
  public JwetGeneralJsonHeaderDecrypt addRecipientsItem(RecipientManaged recipientsItem) {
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
  @Nonnull
  public List<RecipientManaged> getRecipients() {
    return recipients;
  }

  public void setRecipients(@Nonnull List<RecipientManaged> recipients) {
    this.recipients = recipients;
  }


  public JwetGeneralJsonHeaderDecrypt unprotected(@Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
    return this;
  }

  /**
   * Recreates the map if a setter left it null; putting an existing key replaces its earlier
   * value.
   */
  public JwetGeneralJsonHeaderDecrypt putUnprotectedItem(String key, Object unprotectedItem) {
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
  @Nullable
  public Map<String, Object> getUnprotected() {
    return unprotected;
  }

  public void setUnprotected(@Nullable Map<String, Object> unprotected) {
    this.unprotected = unprotected;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JwetGeneralJsonHeaderDecrypt jwetGeneralJsonHeaderDecrypt = (JwetGeneralJsonHeaderDecrypt) o;
    // Every field takes part: lists match element by element in order, maps match by entries, and
    // two nulls count as equal. hashCode below uses the same six fields, so equal objects hash
    // alike.
    return Objects.equals(this._protected, jwetGeneralJsonHeaderDecrypt._protected) &&
        Objects.equals(this.iv, jwetGeneralJsonHeaderDecrypt.iv) &&
        Objects.equals(this.ciphertext, jwetGeneralJsonHeaderDecrypt.ciphertext) &&
        Objects.equals(this.tag, jwetGeneralJsonHeaderDecrypt.tag) &&
        Objects.equals(this.recipients, jwetGeneralJsonHeaderDecrypt.recipients) &&
        Objects.equals(this.unprotected, jwetGeneralJsonHeaderDecrypt.unprotected);
  }

  /**
   * Equal only if both are the same reference (including both null) or both are present with
   * deep-equal values; two distinct instances that are both absent are not equal under this rule.
   */
  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(_protected, iv, ciphertext, tag, recipients, unprotected);
  }

  /**
   * A null reference gives 1, an absent value gives 31, and a present value gives the deep hash of
   * a one-element array holding it.
   */
  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class JwetGeneralJsonHeaderDecrypt {\n");
    // Each value goes through redactIfSensitive together with its JSON key, so what is hidden in
    // the printed form is decided by that method, not here.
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
    // Null prints as the word null. Otherwise every newline gains four spaces, so a multi-line
    // nested toString, such as one from a recipient inside the list, stays indented under its
    // label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These are public, mutable static sets. The validation methods read them at call time, so any
   * change to their contents changes what is accepted.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("protected");
    openapiFields.add("iv");
    openapiFields.add("ciphertext");
    openapiFields.add("tag");
    openapiFields.add("recipients");
    openapiFields.add("unprotected");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // Only protected, iv and recipients are required; ciphertext, tag and unprotected may be
    // absent.
    openapiRequiredFields.add("protected");
    openapiRequiredFields.add("iv");
    openapiRequiredFields.add("recipients");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to JwetGeneralJsonHeaderDecrypt
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because the required set is non-empty, a null element throws IllegalArgumentException
      // rather than the declared IOException.
      if (jsonElement == null) {
        if (!JwetGeneralJsonHeaderDecrypt.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in JwetGeneralJsonHeaderDecrypt is not found in the empty JSON string", JwetGeneralJsonHeaderDecrypt.openapiRequiredFields.toString()));
        }
      }
      // Rejects arrays and primitives before the getAsJsonObject calls below, which would
      // otherwise fail with a less descriptive error.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected JwetGeneralJsonHeaderDecrypt to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

        // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : JwetGeneralJsonHeaderDecrypt.openapiRequiredFields) {
        // get returns null only for a missing key. An explicit JSON null is a JsonNull and passes
        // here, but it is caught by the type checks that follow, e.g. "iv": null fails the
        // primitive test.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Any JSON primitive passes, so a number or boolean such as "protected": 5 is accepted here
      // and left for Gson binding to turn into a string.
      if (!jsonObj.get("protected").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `protected` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("protected"))));
      }
      if (!jsonObj.get("iv").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `iv` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("iv"))));
      }
      // Optional strings may be missing or JSON null; only an object or array value is rejected,
      // e.g. "tag": {} throws.
      if (jsonObj.get("ciphertext") != null 
          && !jsonObj.get("ciphertext").isJsonNull() 
          && !jsonObj.get("ciphertext").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `ciphertext` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("ciphertext"))));
      }
      if (jsonObj.get("tag") != null 
          && !jsonObj.get("tag").isJsonNull() 
          && !jsonObj.get("tag").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `tag` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("tag"))));
      }
      // ensure the json data is an array
      if (jsonObj.get("recipients") != null 
          && !jsonObj.get("recipients").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `recipients` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("recipients"))));
      }

      // Safe to cast now that the type check has passed. Each element is validated by
      // RecipientManaged in index order, and the first invalid element stops the loop with its
      // exception.
      JsonArray jsonArrayrecipients = jsonObj.getAsJsonArray("recipients");
      // validate each element of `recipients`
      if(jsonArrayrecipients != null){
        for (int i = 0; i < jsonArrayrecipients.size(); i++) {
          RecipientManaged.validateJsonElement(jsonArrayrecipients.get(i));
        };
      }
  }

  /**
   * Runs the normal validation first, then also rejects any key not listed in openapiFields; for
   * example, an extra "foo" key throws, while validateJsonElement alone would ignore it.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    JwetGeneralJsonHeaderDecrypt.validateJsonElement(jsonElement);
    if( jsonElement != null ) {
        Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : entries) {
          if (!JwetGeneralJsonHeaderDecrypt.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `JwetGeneralJsonHeaderDecrypt` properties", entry.getKey()));
          }
        }
    }
  }

   public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
       @SuppressWarnings("unchecked")
       @Override
       public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
           // Returning null tells Gson this factory does not handle the type, so Gson asks the
           // next factory.
           if (!JwetGeneralJsonHeaderDecrypt.class.isAssignableFrom(type.getRawType())) {
               return null; // this class only serializes 'JwetGeneralJsonHeaderDecrypt' and its subtypes
           }
           final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
           // getDelegateAdapter skips this factory when looking up an adapter, so the result is
           // the next adapter in line (for example Gson's reflective one) and not this adapter
           // calling itself forever.
           final TypeAdapter<JwetGeneralJsonHeaderDecrypt> thisAdapter
                            = gson.getDelegateAdapter(this, TypeToken.get(JwetGeneralJsonHeaderDecrypt.class));

           return (TypeAdapter<T>) new TypeAdapter<JwetGeneralJsonHeaderDecrypt>() {
               @Override
               public void write(JsonWriter out, JwetGeneralJsonHeaderDecrypt value) throws IOException {
                   // Writing goes through the delegate's tree and does not run validation, so an
                   // instance with a null required field is still written out.
                   JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
                   elementAdapter.write(out, obj);
               }

               @Override
               public JwetGeneralJsonHeaderDecrypt read(JsonReader in) throws IOException {
                   // Reading parses to a tree first so the whole object can be checked before any
                   // field is bound; nullSafe means a JSON null reads as a null instance and never
                   // reaches validateJsonElement from here.
                   JsonElement jsonElement = elementAdapter.read(in);
                   validateJsonElement(jsonElement);
                   return thisAdapter.fromJsonTree(jsonElement);
               }

           }.nullSafe();
       }
   }

 /**
  * Create an instance of JwetGeneralJsonHeaderDecrypt given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of JwetGeneralJsonHeaderDecrypt
  * @throws IOException if the JSON string is invalid with respect to JwetGeneralJsonHeaderDecrypt
  */
  public static JwetGeneralJsonHeaderDecrypt fromJson(String jsonString) throws IOException {
    // Validation runs only if the Gson from JSON.getGson has CustomTypeAdapterFactory registered;
    // with it, the input string "null" returns null rather than throwing.
    return JSON.getGson().fromJson(jsonString, JwetGeneralJsonHeaderDecrypt.class);
  }

 /**
  * Convert an instance of JwetGeneralJsonHeaderDecrypt to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes with the same shared Gson instance, so its settings (for example whether nulls
    // are written) decide the output shape.
    return JSON.getGson().toJson(this);
  }
}
