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

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Content encryption details of an encrypted PKCS#7/CMS structure.
 */
public class Pkcs7EncryptionInfo {
  public static final String SERIALIZED_NAME_CONTENT_ENCRYPTION_ALGORITHM = "contentEncryptionAlgorithm";
  @SerializedName(SERIALIZED_NAME_CONTENT_ENCRYPTION_ALGORITHM)
  @jakarta.annotation.Nullable
  private String contentEncryptionAlgorithm;

  public static final String SERIALIZED_NAME_CONTENT_ENCRYPTION_ALGORITHM_O_I_D = "contentEncryptionAlgorithmOID";
  @SerializedName(SERIALIZED_NAME_CONTENT_ENCRYPTION_ALGORITHM_O_I_D)
  @jakarta.annotation.Nullable
  private String contentEncryptionAlgorithmOID;

  public static final String SERIALIZED_NAME_IV_LENGTH = "ivLength";
  @SerializedName(SERIALIZED_NAME_IV_LENGTH)
  @jakarta.annotation.Nullable
  private Integer ivLength;

  public Pkcs7EncryptionInfo() {
  }

  public Pkcs7EncryptionInfo contentEncryptionAlgorithm(@jakarta.annotation.Nullable String contentEncryptionAlgorithm) {
    this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    return this;
  }

   /**
   * Content encryption algorithm name.
   * @return contentEncryptionAlgorithm
  **/
  @jakarta.annotation.Nullable
  public String getContentEncryptionAlgorithm() {
    return contentEncryptionAlgorithm;
  }


  public void setContentEncryptionAlgorithm(@jakarta.annotation.Nullable String contentEncryptionAlgorithm) {
    this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
  }


  public Pkcs7EncryptionInfo contentEncryptionAlgorithmOID(@jakarta.annotation.Nullable String contentEncryptionAlgorithmOID) {
    this.contentEncryptionAlgorithmOID = contentEncryptionAlgorithmOID;
    return this;
  }

   /**
   * Content encryption algorithm OID.
   * @return contentEncryptionAlgorithmOID
  **/
  @jakarta.annotation.Nullable
  public String getContentEncryptionAlgorithmOID() {
    return contentEncryptionAlgorithmOID;
  }


  public void setContentEncryptionAlgorithmOID(@jakarta.annotation.Nullable String contentEncryptionAlgorithmOID) {
    this.contentEncryptionAlgorithmOID = contentEncryptionAlgorithmOID;
  }


  public Pkcs7EncryptionInfo ivLength(@jakarta.annotation.Nullable Integer ivLength) {
    this.ivLength = ivLength;
    return this;
  }

   /**
   * IV length in bytes.
   * @return ivLength
  **/
  @jakarta.annotation.Nullable
  public Integer getIvLength() {
    return ivLength;
  }


  public void setIvLength(@jakarta.annotation.Nullable Integer ivLength) {
    this.ivLength = ivLength;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Because classes are compared exactly, an instance of a subclass never equals a plain
    // Pkcs7EncryptionInfo, even with equal fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pkcs7EncryptionInfo pkcs7EncryptionInfo = (Pkcs7EncryptionInfo) o;
    return Objects.equals(this.contentEncryptionAlgorithm, pkcs7EncryptionInfo.contentEncryptionAlgorithm) &&
        Objects.equals(this.contentEncryptionAlgorithmOID, pkcs7EncryptionInfo.contentEncryptionAlgorithmOID) &&
        Objects.equals(this.ivLength, pkcs7EncryptionInfo.ivLength);
  }

  @Override
  public int hashCode() {
    return Objects.hash(contentEncryptionAlgorithm, contentEncryptionAlgorithmOID, ivLength);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7EncryptionInfo {\n");
    sb.append("    contentEncryptionAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("contentEncryptionAlgorithm", contentEncryptionAlgorithm))).append("\n");
    sb.append("    contentEncryptionAlgorithmOID: ").append(toIndentedString(StringUtil.redactIfSensitive("contentEncryptionAlgorithmOID", contentEncryptionAlgorithmOID))).append("\n");
    sb.append("    ivLength: ").append(toIndentedString(StringUtil.redactIfSensitive("ivLength", ivLength))).append("\n");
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
    // For example, a nested value printing "a\nb" becomes "a\n    b", so its later lines sit under
    // the four-space field indent.
    return o.toString().replace("\n", "\n    ");
  }


  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // These names must match the SERIALIZED_NAME constants above, because
    // validateJsonElementAsCandidate rejects any key not listed here.
    openapiFields.add("contentEncryptionAlgorithm");
    openapiFields.add("contentEncryptionAlgorithmOID");
    openapiFields.add("ivLength");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7EncryptionInfo
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // The required set is empty for this class, so a null element is accepted and the method
        // returns without error.
        if (!Pkcs7EncryptionInfo.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7EncryptionInfo is not found in the empty JSON string", Pkcs7EncryptionInfo.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7EncryptionInfo to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // Only the two string fields are type-checked below. ivLength gets no check here, so a
      // non-numeric value fails later, inside the delegate adapter's fromJsonTree.
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Only a present, non-null value that is an object or array fails. A missing key or JSON
      // null passes, and a number or boolean is accepted as a primitive for this string field.
      if ((jsonObj.get("contentEncryptionAlgorithm") != null && !jsonObj.get("contentEncryptionAlgorithm").isJsonNull()) && !jsonObj.get("contentEncryptionAlgorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `contentEncryptionAlgorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("contentEncryptionAlgorithm"))));
      }
      if ((jsonObj.get("contentEncryptionAlgorithmOID") != null && !jsonObj.get("contentEncryptionAlgorithmOID").isJsonNull()) && !jsonObj.get("contentEncryptionAlgorithmOID").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `contentEncryptionAlgorithmOID` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("contentEncryptionAlgorithmOID"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7EncryptionInfo
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7EncryptionInfo
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // validateJsonElement has already thrown for any non-object, so getAsJsonObject below cannot
    // fail. A null element passes both checks.
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!Pkcs7EncryptionInfo.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7EncryptionInfo` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!Pkcs7EncryptionInfo.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7EncryptionInfo' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory, so the reflective adapter does the field mapping.
      // Asking gson.getAdapter for this type here would return this factory's adapter again and
      // recurse.
      final TypeAdapter<Pkcs7EncryptionInfo> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7EncryptionInfo.class));

      // nullSafe turns JSON null into a null object and writes a null value as JSON null, so
      // neither method below ever sees null.
      return (TypeAdapter<T>) new TypeAdapter<Pkcs7EncryptionInfo>() {
        @Override
        public void write(JsonWriter out, Pkcs7EncryptionInfo value) throws IOException {
          // Building the tree first leaves room to change the output before it is written. Here it
          // is written unchanged.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7EncryptionInfo read(JsonReader in) throws IOException {
          JsonElement jsonElement = elementAdapter.read(in);
          // Reads call validateJsonElement only, not validateJsonElementAsCandidate. Unknown keys
          // are therefore accepted here, and the reflective delegate drops them.
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7EncryptionInfo given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7EncryptionInfo
   * @throws IOException if the JSON string is invalid with respect to Pkcs7EncryptionInfo
   */
  public static Pkcs7EncryptionInfo fromJson(String jsonString) throws IOException {
    // Validation applies only when the Gson from JSON.getGson has CustomTypeAdapterFactory
    // registered for this type.
    return JSON.getGson().fromJson(jsonString, Pkcs7EncryptionInfo.class);
  }

  /**
   * Convert an instance of Pkcs7EncryptionInfo to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
