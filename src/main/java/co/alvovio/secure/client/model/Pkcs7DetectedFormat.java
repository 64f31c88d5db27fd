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

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Format detected in a PKCS#7/CMS input; all members but "encoding" are required.
 */
public class Pkcs7DetectedFormat {
  public static final String SERIALIZED_NAME_STANDARD = "standard";
  @SerializedName(SERIALIZED_NAME_STANDARD)
  @jakarta.annotation.Nonnull
  private String standard;

  /**
   * Content type of the outer ContentInfo.
   */
  @JsonAdapter(StructureEnum.Adapter.class)
  public enum StructureEnum {
    /**
     * The constant values are the exact wire strings. fromValue compares them case-sensitively, so
     * "signedData" reads as UNKNOWN_DEFAULT_OPEN_API.
     */
    SIGNED_DATA("SignedData"),
    
    ENVELOPED_DATA("EnvelopedData"),
    
    SIGNED_AND_ENVELOPED_DATA("SignedAndEnvelopedData"),
    
    ENCRYPTED_DATA("EncryptedData"),
    
    DIGESTED_DATA("DigestedData"),
    
    DATA("Data"),
    
    /**
     * Any value this client version does not know; the wire string is kept in
     * {@code structureAsString}.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    StructureEnum(String value) {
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
     * Exact, case-sensitive match; anything else (including null) gives
     * UNKNOWN_DEFAULT_OPEN_API, never null.
     */
    public static StructureEnum fromValue(String value) {
      for (StructureEnum b : StructureEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<StructureEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StructureEnum enumeration) throws IOException {
        // An unknown constant writes "unknown_default_open_api". For this class,
        // writeEnumWireValues then swaps in the recorded raw string when one exists.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StructureEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a number token as its text, so 7 reads as
        // UNKNOWN_DEFAULT_OPEN_API.
        String value = jsonReader.nextString();
        return StructureEnum.fromValue(value);
      }
    }

    /**
     * This never fails because of the value itself: fromValue maps unknown strings instead of
     * throwing. Only an element that getAsString cannot read raises an error.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      StructureEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_STRUCTURE = "structure";
  @SerializedName(SERIALIZED_NAME_STRUCTURE)
  @jakarta.annotation.Nonnull
  private StructureEnum structure;

  /**
   * Raw wire value of {@link #structure}, filled only by the CustomTypeAdapterFactory on read.
   */
  private transient String structureAsString;

  public static final String SERIALIZED_NAME_CONTENT_TYPE_O_I_D = "contentTypeOID";
  @SerializedName(SERIALIZED_NAME_CONTENT_TYPE_O_I_D)
  @jakarta.annotation.Nonnull
  private String contentTypeOID;

  /**
   * ASN.1 encoding of the input.
   */
  @JsonAdapter(EncodingEnum.Adapter.class)
  public enum EncodingEnum {
    /**
     * The match is exact, so "der" reads as UNKNOWN_DEFAULT_OPEN_API.
     */
    DER("DER"),
    
    BER("BER"),
    
    /**
     * Any value this client version does not know; the wire string is kept in
     * {@code encodingAsString}.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    EncodingEnum(String value) {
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
     * Exact, case-sensitive match; anything else (including null) gives
     * UNKNOWN_DEFAULT_OPEN_API, never null.
     */
    public static EncodingEnum fromValue(String value) {
      for (EncodingEnum b : EncodingEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<EncodingEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final EncodingEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public EncodingEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return EncodingEnum.fromValue(value);
      }
    }

    /**
     * Accepts any string for the same reason as StructureEnum.validateJsonElement.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      EncodingEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_ENCODING = "encoding";
  @SerializedName(SERIALIZED_NAME_ENCODING)
  @jakarta.annotation.Nullable
  private EncodingEnum encoding;

  /**
   * Raw wire value of {@link #encoding}, filled only by the CustomTypeAdapterFactory on read.
   */
  private transient String encodingAsString;

  public Pkcs7DetectedFormat() {
  }

  public Pkcs7DetectedFormat standard(@jakarta.annotation.Nonnull String standard) {
    this.standard = standard;
    return this;
  }

   /**
   * Standard name, for example "PKCS#7".
   * @return standard
  **/
  @jakarta.annotation.Nonnull
  public String getStandard() {
    return standard;
  }


  public void setStandard(@jakarta.annotation.Nonnull String standard) {
    this.standard = standard;
  }


  public Pkcs7DetectedFormat structure(@jakarta.annotation.Nonnull StructureEnum structure) {
    this.structure = structure;
    return this;
  }

   /**
   * Content type of the outer ContentInfo.
   * @return structure
  **/
  @jakarta.annotation.Nonnull
  public StructureEnum getStructure() {
    return structure;
  }


  /**
   * Does not clear structureAsString. Setting UNKNOWN_DEFAULT_OPEN_API after a read makes
   * getStructureAsString return the old raw string, and on a fresh instance it returns null.
   */
  public void setStructure(@jakarta.annotation.Nonnull StructureEnum structure) {
    this.structure = structure;
  }

  /**
   * Wire string of structure: the recorded raw value when the enum is
   * UNKNOWN_DEFAULT_OPEN_API, otherwise the constant's value.
   * @return structure as its wire string, or null when unset
   */
  public String getStructureAsString() {
    if (this.structure == null) {
      return null;
    }
    // For example, reading "structure": "AuthenticatedData" stores UNKNOWN_DEFAULT_OPEN_API and
    // this returns "AuthenticatedData". Reading "SignedData" returns the constant's value,
    // "SignedData".
    return this.structure == StructureEnum.UNKNOWN_DEFAULT_OPEN_API ? this.structureAsString : this.structure.getValue();
  }


  public Pkcs7DetectedFormat contentTypeOID(@jakarta.annotation.Nonnull String contentTypeOID) {
    this.contentTypeOID = contentTypeOID;
    return this;
  }

   /**
   * Content type OID of the outer ContentInfo.
   * @return contentTypeOID
  **/
  @jakarta.annotation.Nonnull
  public String getContentTypeOID() {
    return contentTypeOID;
  }


  public void setContentTypeOID(@jakarta.annotation.Nonnull String contentTypeOID) {
    this.contentTypeOID = contentTypeOID;
  }


  public Pkcs7DetectedFormat encoding(@jakarta.annotation.Nullable EncodingEnum encoding) {
    this.encoding = encoding;
    return this;
  }

   /**
   * ASN.1 encoding of the input.
   * @return encoding
  **/
  @jakarta.annotation.Nullable
  public EncodingEnum getEncoding() {
    return encoding;
  }


  /**
   * Does not clear encodingAsString, with the same effect on getEncodingAsString as setStructure
   * has on structure.
   */
  public void setEncoding(@jakarta.annotation.Nullable EncodingEnum encoding) {
    this.encoding = encoding;
  }

  /**
   * Wire string of encoding: the recorded raw value when the enum is
   * UNKNOWN_DEFAULT_OPEN_API, otherwise the constant's value.
   * @return encoding as its wire string, or null when unset
   */
  public String getEncodingAsString() {
    if (this.encoding == null) {
      return null;
    }
    return this.encoding == EncodingEnum.UNKNOWN_DEFAULT_OPEN_API ? this.encodingAsString : this.encoding.getValue();
  }


  /**
   * structureAsString and encodingAsString are left out, so two instances read from different
   * unknown strings compare equal and hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7DetectedFormat pkcs7DetectedFormat = (Pkcs7DetectedFormat) o;
    return Objects.equals(this.standard, pkcs7DetectedFormat.standard) &&
        Objects.equals(this.structure, pkcs7DetectedFormat.structure) &&
        Objects.equals(this.contentTypeOID, pkcs7DetectedFormat.contentTypeOID) &&
        Objects.equals(this.encoding, pkcs7DetectedFormat.encoding);
  }

  @Override
  public int hashCode() {
    return Objects.hash(standard, structure, contentTypeOID, encoding);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7DetectedFormat {\n");
    sb.append("    standard: ").append(toIndentedString(StringUtil.redactIfSensitive("standard", standard))).append("\n");
    sb.append("    structure: ").append(toIndentedString(StringUtil.redactIfSensitive("structure", structure))).append("\n");
    sb.append("    contentTypeOID: ").append(toIndentedString(StringUtil.redactIfSensitive("contentTypeOID", contentTypeOID))).append("\n");
    sb.append("    encoding: ").append(toIndentedString(StringUtil.redactIfSensitive("encoding", encoding))).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("standard");
    openapiFields.add("structure");
    openapiFields.add("contentTypeOID");
    openapiFields.add("encoding");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // encoding is left out, so validation accepts input without it, matching its Nullable field.
    openapiRequiredFields.add("standard");
    openapiRequiredFields.add("structure");
    openapiRequiredFields.add("contentTypeOID");
  }

  /**
   * Records the raw wire strings of the enum members; runs after fromJsonTree.
   */
  private static void recordEnumWireValues(Pkcs7DetectedFormat instance, JsonObject jsonObj) {
    // Runs on the instance fromJsonTree just built, since the transient raw fields are never
    // filled by Gson. Raw strings are stored for known values too, but the getters use them only
    // for UNKNOWN_DEFAULT_OPEN_API.
    instance.structureAsString = wireString(jsonObj.get("structure"));
    instance.encodingAsString = wireString(jsonObj.get("encoding"));
  }

  /**
   * Writes back the recorded raw string in place of UNKNOWN_DEFAULT_OPEN_API.
   */
  private static void writeEnumWireValues(Pkcs7DetectedFormat value, JsonObject obj) {
    // When no raw string is recorded, such as an unknown constant set in code,
    // "unknown_default_open_api" stays on the wire.
    if (value.structure == StructureEnum.UNKNOWN_DEFAULT_OPEN_API && value.structureAsString != null) {
      obj.addProperty("structure", value.structureAsString);
    }
    if (value.encoding == EncodingEnum.UNKNOWN_DEFAULT_OPEN_API && value.encodingAsString != null) {
      obj.addProperty("encoding", value.encodingAsString);
    }
  }

  private static String wireString(JsonElement element) {
    // An absent key and a JSON null both give null. A number or boolean gives its text; for
    // example, 5 gives "5".
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7DetectedFormat
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!Pkcs7DetectedFormat.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7DetectedFormat is not found in the empty JSON string", Pkcs7DetectedFormat.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7DetectedFormat to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7DetectedFormat.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // The presence loop lets an explicit JSON null through, but isJsonPrimitive rejects it, so a
      // null standard, structure or contentTypeOID fails here. Numbers and booleans count as
      // primitives and pass.
      if (!jsonObj.get("standard").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `standard` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("standard"))));
      }
      if (!jsonObj.get("structure").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `structure` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("structure"))));
      }
      // validate the required field `structure`
      StructureEnum.validateJsonElement(jsonObj.get("structure"));
      if (!jsonObj.get("contentTypeOID").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `contentTypeOID` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("contentTypeOID"))));
      }
      // encoding may be absent or null; only a present, non-null value must be a primitive.
      if ((jsonObj.get("encoding") != null && !jsonObj.get("encoding").isJsonNull()) && !jsonObj.get("encoding").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `encoding` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("encoding"))));
      }
      // validate the optional field `encoding`
      if (jsonObj.get("encoding") != null && !jsonObj.get("encoding").isJsonNull()) {
        EncodingEnum.validateJsonElement(jsonObj.get("encoding"));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7DetectedFormat
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7DetectedFormat
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Unknown keys are errors only here; validateJsonElement and the type adapter let them
    // through.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!Pkcs7DetectedFormat.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7DetectedFormat` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!Pkcs7DetectedFormat.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7DetectedFormat' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      final TypeAdapter<Pkcs7DetectedFormat> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7DetectedFormat.class));

      // The nullSafe wrapping means a JSON null reads as a null instance without validation, and a
      // null value writes JSON null.
      return (TypeAdapter<T>) new TypeAdapter<Pkcs7DetectedFormat>() {
        @Override
        public void write(JsonWriter out, Pkcs7DetectedFormat value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          // The tree must be patched after toJsonTree and before writing, because the reflective
          // adapter skips the transient raw strings.
          writeEnumWireValues(value, obj);
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7DetectedFormat read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Validation comes before fromJsonTree, so a missing required key throws
          // IllegalArgumentException instead of producing an instance with null fields.
          validateJsonElement(jsonElement);
          Pkcs7DetectedFormat instance = thisAdapter.fromJsonTree(jsonElement);
          // getAsJsonObject is reached only for elements validateJsonElement has already confirmed
          // as non-null JSON objects.
          recordEnumWireValues(instance, jsonElement.getAsJsonObject());
          return instance;
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7DetectedFormat given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7DetectedFormat
   * @throws IOException if the JSON string is invalid with respect to Pkcs7DetectedFormat
   */
  public static Pkcs7DetectedFormat fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, Pkcs7DetectedFormat.class);
  }

  /**
   * Convert an instance of Pkcs7DetectedFormat to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
