/*
 * Models a JSON request body with a signing key id, an encryption key id, an optional validity in
 * days and an optional flavor, and maps it to and from JSON with Gson. When
 * CustomTypeAdapterFactory is in use, reading parses the input into a tree, checks it with
 * validateJsonElement, builds the instance with Gson's delegate adapter and then records the raw
 * flavor string in a transient field. Writing runs the delegate and then puts that raw string back
 * if the flavor fell to the unknown constant, so an unrecognised value is written back as it was
 * read. fromJson and toJson go through the Gson returned by JSON.getGson().
 */
package co.alvovio.secure.client.model;

import co.alvovio.secure.client.invoker.JSON;
import co.alvovio.secure.client.invoker.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Request body for streaming sign + encrypt.
 */
public class SignEncryptStreamRequest {
  /**
   * Required on the wire; validateJsonElement rejects input where this key is absent or holds
   * anything other than a JSON primitive.
   */
  public static final String SERIALIZED_NAME_SIGN_KID = "signKid";
  @SerializedName(SERIALIZED_NAME_SIGN_KID)
  @jakarta.annotation.Nonnull
  private String signKid;

  public static final String SERIALIZED_NAME_ENCRYPT_KID = "encryptKid";
  @SerializedName(SERIALIZED_NAME_ENCRYPT_KID)
  @jakarta.annotation.Nonnull
  private String encryptKid;

  /**
   * Optional and not checked by validateJsonElement; any number conversion is left to the delegate
   * adapter.
   */
  public static final String SERIALIZED_NAME_VALIDITY_DAYS = "validityDays";
  @SerializedName(SERIALIZED_NAME_VALIDITY_DAYS)
  @jakarta.annotation.Nullable
  private Long validityDays;

  /**
   * Gets or Sets flavor
   */
  @JsonAdapter(FlavorEnum.Adapter.class)
  public enum FlavorEnum {
    /**
     * Each known constant writes its own name as its wire value; only the fallback constant uses a
     * different string.
     */
    SYMMETRIC("SYMMETRIC"),
    
    ASYMMETRIC("ASYMMETRIC"),
    
    COMPOSITE("COMPOSITE"),
    
    /**
     * Sentinel that fromValue returns for any string that matches no known value, so reading an
     * unexpected flavor does not fail.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    FlavorEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Linear, case-sensitive scan over all constants: "ASYMMETRIC" gives ASYMMETRIC, but
     * "asymmetric" or "HYBRID" matches nothing and gives UNKNOWN_DEFAULT_OPEN_API rather than an
     * exception.
     */
    public static FlavorEnum fromValue(String value) {
      for (FlavorEnum b : FlavorEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<FlavorEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final FlavorEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public FlavorEnum read(final JsonReader jsonReader) throws IOException {
        String value =  jsonReader.nextString();
        return FlavorEnum.fromValue(value);
      }
    }

    /**
     * Only requires the element to be readable as a string; because fromValue does not throw, any
     * string value passes.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      FlavorEnum.fromValue(value);
    }
  }

  /**
   * Optional; when read through the custom adapter its raw wire text is also stored in
   * flavorAsString.
   */
  public static final String SERIALIZED_NAME_FLAVOR = "flavor";
  @SerializedName(SERIALIZED_NAME_FLAVOR)
  @jakarta.annotation.Nullable
  private FlavorEnum flavor;

  public SignEncryptStreamRequest() {
  }

  /**
   * Fluent setter: assigns the field and returns this so calls can be chained, for example new
   * SignEncryptStreamRequest().signKid("a").encryptKid("b").
   */
  public SignEncryptStreamRequest signKid(@jakarta.annotation.Nonnull String signKid) {
    
    this.signKid = signKid;
    return this;
  }

   /**
   * Signing key identifier.
   * @return signKid
  **/
  @jakarta.annotation.Nonnull
  public String getSignKid() {
    return signKid;
  }


  public void setSignKid(@jakarta.annotation.Nonnull String signKid) {
    this.signKid = signKid;
  }


  public SignEncryptStreamRequest encryptKid(@jakarta.annotation.Nonnull String encryptKid) {
    
    this.encryptKid = encryptKid;
    return this;
  }

   /**
   * Encryption key identifier.
   * @return encryptKid
  **/
  @jakarta.annotation.Nonnull
  public String getEncryptKid() {
    return encryptKid;
  }


  public void setEncryptKid(@jakarta.annotation.Nonnull String encryptKid) {
    this.encryptKid = encryptKid;
  }


  public SignEncryptStreamRequest validityDays(@jakarta.annotation.Nullable Long validityDays) {
    
    this.validityDays = validityDays;
    return this;
  }

   /**
   * Validity in days.
   * @return validityDays
  **/
  @jakarta.annotation.Nullable
  public Long getValidityDays() {
    return validityDays;
  }


  public void setValidityDays(@jakarta.annotation.Nullable Long validityDays) {
    this.validityDays = validityDays;
  }


  public SignEncryptStreamRequest flavor(@jakarta.annotation.Nullable FlavorEnum flavor) {
    
    this.flavor = flavor;
    return this;
  }

   /**
   * Get flavor
   * @return flavor
  **/
  @jakarta.annotation.Nullable
  public FlavorEnum getFlavor() {
    return flavor;
  }


  public void setFlavor(@jakarta.annotation.Nullable FlavorEnum flavor) {
    this.flavor = flavor;
  }

  /** Raw wire value of {@link #flavor}. */
  private transient String flavorAsString;

  /** Original wire string for an unknown-default-open {@link #flavor}, otherwise its enum value. */
  public String getFlavorAsString() {
    // A null flavor gives null; a known flavor gives its enum value; the sentinel gives the stored
    // raw text, for example "HYBRID" after reading {"flavor":"HYBRID"}, or null if the sentinel
    // was set directly.
    if (flavor == null) return null;
    return flavor == FlavorEnum.UNKNOWN_DEFAULT_OPEN_API ? flavorAsString : String.valueOf(flavor.getValue());
  }


  /**
   * Compares the four model fields only; flavorAsString is ignored, so two instances read from
   * different unknown flavor strings are equal. getClass() matching keeps subclasses unequal to
   * this class.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignEncryptStreamRequest signEncryptStreamRequest = (SignEncryptStreamRequest) o;
    return Objects.equals(this.signKid, signEncryptStreamRequest.signKid) &&
        Objects.equals(this.encryptKid, signEncryptStreamRequest.encryptKid) &&
        Objects.equals(this.validityDays, signEncryptStreamRequest.validityDays) &&
        Objects.equals(this.flavor, signEncryptStreamRequest.flavor);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields equals compares, keeping the two consistent.
    return Objects.hash(signKid, encryptKid, validityDays, flavor);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignEncryptStreamRequest {\n");
    // Each value passes through StringUtil.redactIfSensitive under its field name before
    // indentation, so what is printed depends on that helper.
    sb.append("    signKid: ").append(toIndentedString(StringUtil.redactIfSensitive("signKid", signKid))).append("\n");
    sb.append("    encryptKid: ").append(toIndentedString(StringUtil.redactIfSensitive("encryptKid", encryptKid))).append("\n");
    sb.append("    validityDays: ").append(toIndentedString(StringUtil.redactIfSensitive("validityDays", validityDays))).append("\n");
    sb.append("    flavor: ").append(toIndentedString(StringUtil.redactIfSensitive("flavor", flavor))).append("\n");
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
    // Indents continuation lines of nested values: "a\nb" becomes "a\n    b", while the first line
    // is left to the caller's prefix.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Property names and required property names, to check against when parsing a JSON string
   */
  public static HashSet<String> openapiFields = new HashSet<>(Arrays.asList("signKid", "encryptKid", "validityDays", "flavor"));
  /**
   * Drives the presence check in validateJsonElement; openapiFields is the allow-list used by
   * validateJsonElementAsCandidate.
   */
  public static HashSet<String> openapiRequiredFields = new HashSet<>(Arrays.asList("signKid", "encryptKid"));

  /*
   * Keeps each constrained string field's raw wire text alongside its enum:
   * an unrecognized value collapses into the unknown-default constant and the
   * original string is kept so it can be written back verbatim. Used by the
   * custom type adapter.
   */

  private static void recordEnumWireValues(SignEncryptStreamRequest instance, JsonObject jsonObj) {
    // Called after the delegate has built the instance, so the raw flavor text is kept even when
    // the enum field holds the sentinel.
    instance.flavorAsString = wireString(jsonObj.get("flavor"));
  }

  private static void writeEnumWireValues(SignEncryptStreamRequest value, JsonObject obj) {
    // Overwrites the delegate's sentinel output only when a raw string was recorded; a known
    // flavor, or a sentinel set without reading, is written as the delegate produced it.
    if (value.flavor == FlavorEnum.UNKNOWN_DEFAULT_OPEN_API && value.flavorAsString != null) {
      obj.addProperty("flavor", value.flavorAsString);
    }
  }

  private static String wireString(com.google.gson.JsonElement element) {
    // An absent key or a JSON null both give null; otherwise the primitive's text, so a number 5
    // gives "5".
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to SignEncryptStreamRequest
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A null element throws here whenever any field is required, which holds for this class with
      // two required fields.
      if (jsonElement == null) {
        if (!SignEncryptStreamRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignEncryptStreamRequest is not found in the empty JSON string", SignEncryptStreamRequest.openapiRequiredFields.toString()));
        }
      }
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignEncryptStreamRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : SignEncryptStreamRequest.openapiRequiredFields) {
        // Detects only missing keys: {"signKid":null,...} passes here because the value is
        // JsonNull, then fails the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // A JSON number or boolean also counts as primitive and passes; objects, arrays and JSON
      // null are rejected.
      if (!jsonObj.get("signKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signKid"))));
      }
      if (!jsonObj.get("encryptKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encryptKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encryptKid"))));
      }
      // An absent or null flavor is allowed; only an object or array value is rejected.
      if ((jsonObj.get("flavor") != null && !jsonObj.get("flavor").isJsonNull()) && !jsonObj.get("flavor").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `flavor` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("flavor"))));
      }
      if ((jsonObj.get("flavor") != null && !jsonObj.get("flavor").isJsonNull())) {
        // Since fromValue falls back to the sentinel, an unknown flavor string is accepted here.
        FlavorEnum.validateJsonElement(jsonObj.get("flavor"));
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
          // {"signKid":"k1","encryptKid":"k2","extra":1} passes validateJsonElement but fails here
          // naming `extra`.
          if (!SignEncryptStreamRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT,
              "The field `%s` in the JSON string is not defined in the `SignEncryptStreamRequest` properties",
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
       if (!SignEncryptStreamRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignEncryptStreamRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, giving the reflective adapter and avoiding endless
       // recursion into the adapter built here.
       final TypeAdapter<SignEncryptStreamRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignEncryptStreamRequest.class));

       // nullSafe() writes JSON null for a null value and returns null for JSON null without
       // calling read, so validation is not reached in that case.
       return (TypeAdapter<T>) new TypeAdapter<SignEncryptStreamRequest>() {
           @Override
           public void write(JsonWriter out, SignEncryptStreamRequest value) throws IOException {
             // Builds the tree first so writeEnumWireValues can patch the flavor before anything
             // reaches the output stream.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             SignEncryptStreamRequest.writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public SignEncryptStreamRequest read(JsonReader in) throws IOException {
             // The whole value is buffered as a tree so it can be validated before conversion;
             // invalid input throws IllegalArgumentException and no instance is built.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             SignEncryptStreamRequest instance = thisAdapter.fromJsonTree(jsonElement);
             // Runs after fromJsonTree because it needs the instance to store the raw flavor text
             // into.
             SignEncryptStreamRequest.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignEncryptStreamRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignEncryptStreamRequest
  * @throws IOException if the JSON string is invalid with respect to SignEncryptStreamRequest
  */
  public static SignEncryptStreamRequest fromJson(String jsonString) throws IOException {
    // Parses through the shared Gson; validation and wire-value recording apply only if that
    // instance uses CustomTypeAdapterFactory.
    return JSON.getGson().fromJson(jsonString, SignEncryptStreamRequest.class);
  }

 /**
  * Convert an instance of SignEncryptStreamRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serialises through the same shared Gson, so an unknown flavor is written back as its raw
    // text only when the custom factory is registered.
    return JSON.getGson().toJson(this);
  }
}
