/*
 * Holds seven optional JSON values about one entry (index, issuer DN, serial number, key
 * encryption algorithm and its OID, a certificate-present flag and certificate PEM text) and maps
 * them to and from JSON with Gson. Values are set through chained builder-style methods or plain
 * setters and read through getters. The nested adapter factory reads each incoming value as a JSON
 * tree, runs validateJsonElement on it, and only then hands it to Gson's reflective binding. The
 * static field-name sets built at class load drive both validators, and fromJson and toJson go
 * through the shared Gson from JSON.getGson().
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

/**
 * No field is required, so any of the seven keys may be missing from JSON and the matching field
 * then stays null.
 */
public class RecipientMetadata {
  public static final String SERIALIZED_NAME_INDEX = "index";
  @SerializedName(SERIALIZED_NAME_INDEX)
  private @Nullable Integer index;

  public static final String SERIALIZED_NAME_ISSUER_D_N = "issuerDN";
  @SerializedName(SERIALIZED_NAME_ISSUER_D_N)
  private @Nullable String issuerDN;

  public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
  @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
  private @Nullable String serialNumber;

  public static final String SERIALIZED_NAME_KEY_ENCRYPTION_ALGORITHM_O_I_D = "keyEncryptionAlgorithmOID";
  @SerializedName(SERIALIZED_NAME_KEY_ENCRYPTION_ALGORITHM_O_I_D)
  private @Nullable String keyEncryptionAlgorithmOID;

  public static final String SERIALIZED_NAME_KEY_ENCRYPTION_ALGORITHM = "keyEncryptionAlgorithm";
  @SerializedName(SERIALIZED_NAME_KEY_ENCRYPTION_ALGORITHM)
  private @Nullable String keyEncryptionAlgorithm;

  public static final String SERIALIZED_NAME_CERTIFICATE_PRESENT = "certificatePresent";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_PRESENT)
  private @Nullable Boolean certificatePresent;

  public static final String SERIALIZED_NAME_CERTIFICATE_P_E_M = "certificatePEM";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_P_E_M)
  private @Nullable String certificatePEM;

  /**
   * Builder-style setter that returns this so calls can be chained, e.g. new
   * RecipientMetadata().index(0).serialNumber("01"); it stores the value exactly as given,
   * including null.
   */
  public RecipientMetadata index(@Nullable Integer index) {

    this.index = index;
    return this;
  }

   /**
   * Get index
   * @return index
  **/
  public @Nullable Integer getIndex() {
    return index;
  }


  public void setIndex(@Nullable Integer index) {
    this.index = index;
  }


  public RecipientMetadata issuerDN(@Nullable String issuerDN) {

    this.issuerDN = issuerDN;
    return this;
  }

   /**
   * Get issuerDN
   * @return issuerDN
  **/
  public @Nullable String getIssuerDN() {
    return issuerDN;
  }


  public void setIssuerDN(@Nullable String issuerDN) {
    this.issuerDN = issuerDN;
  }


  public RecipientMetadata serialNumber(@Nullable String serialNumber) {

    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * Get serialNumber
   * @return serialNumber
  **/
  public @Nullable String getSerialNumber() {
    return serialNumber;
  }


  public void setSerialNumber(@Nullable String serialNumber) {
    this.serialNumber = serialNumber;
  }


  public RecipientMetadata keyEncryptionAlgorithmOID(@Nullable String keyEncryptionAlgorithmOID) {

    this.keyEncryptionAlgorithmOID = keyEncryptionAlgorithmOID;
    return this;
  }

   /**
   * Get keyEncryptionAlgorithmOID
   * @return keyEncryptionAlgorithmOID
  **/
  public @Nullable String getKeyEncryptionAlgorithmOID() {
    return keyEncryptionAlgorithmOID;
  }


  public void setKeyEncryptionAlgorithmOID(@Nullable String keyEncryptionAlgorithmOID) {
    this.keyEncryptionAlgorithmOID = keyEncryptionAlgorithmOID;
  }


  public RecipientMetadata keyEncryptionAlgorithm(@Nullable String keyEncryptionAlgorithm) {

    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    return this;
  }

   /**
   * Get keyEncryptionAlgorithm
   * @return keyEncryptionAlgorithm
  **/
  public @Nullable String getKeyEncryptionAlgorithm() {
    return keyEncryptionAlgorithm;
  }


  public void setKeyEncryptionAlgorithm(@Nullable String keyEncryptionAlgorithm) {
    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
  }


  public RecipientMetadata certificatePresent(@Nullable Boolean certificatePresent) {

    this.certificatePresent = certificatePresent;
    return this;
  }

   /**
   * Get certificatePresent
   * @return certificatePresent
  **/
  public @Nullable Boolean getCertificatePresent() {
    return certificatePresent;
  }


  public void setCertificatePresent(@Nullable Boolean certificatePresent) {
    this.certificatePresent = certificatePresent;
  }


  public RecipientMetadata certificatePEM(@Nullable String certificatePEM) {

    this.certificatePEM = certificatePEM;
    return this;
  }

   /**
   * Get certificatePEM
   * @return certificatePEM
  **/
  public @Nullable String getCertificatePEM() {
    return certificatePEM;
  }


  public void setCertificatePEM(@Nullable String certificatePEM) {
    this.certificatePEM = certificatePEM;
  }

  /**
   * Two instances are equal only when their runtime classes match and all seven fields match;
   * Objects.equals treats two nulls as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a plain RecipientMetadata, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RecipientMetadata recipientMetadata = (RecipientMetadata) o;
    return Objects.equals(this.index, recipientMetadata.index) &&
        Objects.equals(this.issuerDN, recipientMetadata.issuerDN) &&
        Objects.equals(this.serialNumber, recipientMetadata.serialNumber) &&
        Objects.equals(this.keyEncryptionAlgorithmOID, recipientMetadata.keyEncryptionAlgorithmOID) &&
        Objects.equals(this.keyEncryptionAlgorithm, recipientMetadata.keyEncryptionAlgorithm) &&
        Objects.equals(this.certificatePresent, recipientMetadata.certificatePresent) &&
        Objects.equals(this.certificatePEM, recipientMetadata.certificatePEM);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal objects get equal hash codes; a
    // field added to one method must be added to the other.
    return Objects.hash(index, issuerDN, serialNumber, keyEncryptionAlgorithmOID, keyEncryptionAlgorithm, certificatePresent, certificatePEM);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RecipientMetadata {\n");
    // Each value is passed to StringUtil.redactIfSensitive together with its JSON key name before
    // it is indented, so the printed text is whatever that call returns for the key.
    sb.append("    index: ").append(toIndentedString(StringUtil.redactIfSensitive("index", index))).append("\n");
    sb.append("    issuerDN: ").append(toIndentedString(StringUtil.redactIfSensitive("issuerDN", issuerDN))).append("\n");
    sb.append("    serialNumber: ").append(toIndentedString(StringUtil.redactIfSensitive("serialNumber", serialNumber))).append("\n");
    sb.append("    keyEncryptionAlgorithmOID: ").append(toIndentedString(StringUtil.redactIfSensitive("keyEncryptionAlgorithmOID", keyEncryptionAlgorithmOID))).append("\n");
    sb.append("    keyEncryptionAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("keyEncryptionAlgorithm", keyEncryptionAlgorithm))).append("\n");
    sb.append("    certificatePresent: ").append(toIndentedString(StringUtil.redactIfSensitive("certificatePresent", certificatePresent))).append("\n");
    sb.append("    certificatePEM: ").append(toIndentedString(StringUtil.redactIfSensitive("certificatePEM", certificatePEM))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of causing a NullPointerException on toString.
    if (o == null) {
      return "null";
    }
    // Indents the continuation lines of nested multi-line text, e.g. "a\nb" becomes "a\n    b", so
    // it lines up under its field label.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Public, mutable static sets filled once in the static block below; openapiFields lists the
   * allowed JSON keys and openapiRequiredFields the mandatory ones, which here is empty.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    // These seven names must match the SERIALIZED_NAME constants, since
    // validateJsonElementAsCandidate rejects any key that is not in this set.
    openapiFields.add("index");
    openapiFields.add("issuerDN");
    openapiFields.add("serialNumber");
    openapiFields.add("keyEncryptionAlgorithmOID");
    openapiFields.add("keyEncryptionAlgorithm");
    openapiFields.add("certificatePresent");
    openapiFields.add("certificatePEM");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to RecipientMetadata
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // The exception here is thrown only when the required set has entries; because it is empty
      // for this type, a null element does not throw at this step.
      if (jsonElement == null) {
        if (!RecipientMetadata.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in RecipientMetadata is not found in the empty JSON string", RecipientMetadata.openapiRequiredFields.toString()));
        }
      }

      // Anything that is not a JSON object, such as an array or a bare string, is rejected with
      // IllegalArgumentException, an unchecked exception, even though the method declares
      // IOException.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected RecipientMetadata to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Each string-typed key passes when it is missing, is JSON null, or is any primitive; only
      // an object or array fails. For example, "issuerDN": 5 passes this check, while "issuerDN":
      // {} throws. The keys index and certificatePresent get no check here and are left to Gson's
      // binding.
      if ((jsonObj.get("issuerDN") != null && !jsonObj.get("issuerDN").isJsonNull()) && !jsonObj.get("issuerDN").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `issuerDN` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("issuerDN"))));
      }
      if ((jsonObj.get("serialNumber") != null && !jsonObj.get("serialNumber").isJsonNull()) && !jsonObj.get("serialNumber").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialNumber` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialNumber"))));
      }
      if ((jsonObj.get("keyEncryptionAlgorithmOID") != null && !jsonObj.get("keyEncryptionAlgorithmOID").isJsonNull()) && !jsonObj.get("keyEncryptionAlgorithmOID").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyEncryptionAlgorithmOID` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyEncryptionAlgorithmOID"))));
      }
      if ((jsonObj.get("keyEncryptionAlgorithm") != null && !jsonObj.get("keyEncryptionAlgorithm").isJsonNull()) && !jsonObj.get("keyEncryptionAlgorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyEncryptionAlgorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyEncryptionAlgorithm"))));
      }
      if ((jsonObj.get("certificatePEM") != null && !jsonObj.get("certificatePEM").isJsonNull()) && !jsonObj.get("certificatePEM").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `certificatePEM` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("certificatePEM"))));
      }
  }

/**
  * Validates the JSON Element as a candidate against the schema and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to RecipientMetadata
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Runs the normal shape checks first and then adds a strict pass over the keys, so a
      // candidate must satisfy both.
      RecipientMetadata.validateJsonElement(jsonElement);
      // A null element that got past validateJsonElement has no keys to check, so it is accepted.
      if (jsonElement == null) {
        return;
      }

      // Any key outside openapiFields fails, e.g. {"index":1,"extra":true} throws on "extra",
      // while an object with only known keys, or none at all, passes.
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // check to see if the JSON string contains additional fields
        if (!RecipientMetadata.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `RecipientMetadata` properties", entry.getKey()));
        }
      }
  }

  /**
   * Gson calls create for each type it needs an adapter for; this factory answers only for
   * RecipientMetadata and its subclasses and returns null for other types, so Gson moves on to its
   * other factories.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!RecipientMetadata.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'RecipientMetadata' and its subtypes
       }
       // elementAdapter reads and writes raw JSON trees; thisAdapter is the adapter Gson would use
       // if this factory were skipped, so calling it does not loop back into this factory.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       final TypeAdapter<RecipientMetadata> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(RecipientMetadata.class));

       // The nullSafe wrapper writes JSON null for a null value and returns null when it reads
       // JSON null, without calling write or read below, so validation never sees a JSON null
       // through this adapter.
       return (TypeAdapter<T>) new TypeAdapter<RecipientMetadata>() {
           @Override
           public void write(JsonWriter out, RecipientMetadata value) throws IOException {
             // Writing builds the tree with the delegate and emits it unchanged; no validation is
             // done on output.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public RecipientMetadata read(JsonReader in) throws IOException {
             // The whole value is buffered as a tree first so that it can be validated before
             // binding; an IllegalArgumentException from validation propagates out of read, and no
             // object is built.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of RecipientMetadata given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of RecipientMetadata
  * @throws IOException if the JSON string is invalid with respect to RecipientMetadata
  */
  public static RecipientMetadata fromJson(String jsonString) throws IOException {
    // Parses through the shared Gson, so validation runs here only if JSON.getGson() has this
    // type's CustomTypeAdapterFactory registered.
    return JSON.getGson().fromJson(jsonString, RecipientMetadata.class);
  }

 /**
  * Convert an instance of RecipientMetadata to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes this instance with the same shared Gson used by fromJson, so the same adapters
    // apply in both directions.
    return JSON.getGson().toJson(this);
  }
}
