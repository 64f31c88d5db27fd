/*
 * Holds metadata about one signer entry and converts it to and from JSON with Gson. The entry has
 * an integer index, the certificate issuer and serial number, the signature and digest algorithms
 * as both names and OIDs, certificate presence, PEM text and chain length, key usages, and
 * timestamp details. Callers fill it either through the fluent methods, which return the same
 * instance for chaining, or through plain setters. JSON conversion uses the shared Gson from
 * JSON.getGson(). When CustomTypeAdapterFactory is registered with a Gson instance, every read
 * first passes the whole element through validateJsonElement before any field is mapped, while the
 * static key sets feed both validation methods.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Every field is a nullable wrapper or reference, so null stands for a value that was never set or
 * was absent from the JSON; the validation below makes no key mandatory.
 */
public class SignerMetadata {
  public static final String SERIALIZED_NAME_INDEX = "index";
  @SerializedName(SERIALIZED_NAME_INDEX)
  @jakarta.annotation.Nullable
  private Integer index;

  public static final String SERIALIZED_NAME_ISSUER_D_N = "issuerDN";
  @SerializedName(SERIALIZED_NAME_ISSUER_D_N)
  @jakarta.annotation.Nullable
  private String issuerDN;

  public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
  @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
  @jakarta.annotation.Nullable
  private String serialNumber;

  public static final String SERIALIZED_NAME_SIGNATURE_ALGORITHM_O_I_D = "signatureAlgorithmOID";
  @SerializedName(SERIALIZED_NAME_SIGNATURE_ALGORITHM_O_I_D)
  @jakarta.annotation.Nullable
  private String signatureAlgorithmOID;

  public static final String SERIALIZED_NAME_SIGNATURE_ALGORITHM = "signatureAlgorithm";
  @SerializedName(SERIALIZED_NAME_SIGNATURE_ALGORITHM)
  @jakarta.annotation.Nullable
  private String signatureAlgorithm;

  public static final String SERIALIZED_NAME_DIGEST_ALGORITHM_O_I_D = "digestAlgorithmOID";
  @SerializedName(SERIALIZED_NAME_DIGEST_ALGORITHM_O_I_D)
  @jakarta.annotation.Nullable
  private String digestAlgorithmOID;

  public static final String SERIALIZED_NAME_DIGEST_ALGORITHM = "digestAlgorithm";
  @SerializedName(SERIALIZED_NAME_DIGEST_ALGORITHM)
  @jakarta.annotation.Nullable
  private String digestAlgorithm;

  public static final String SERIALIZED_NAME_CERTIFICATE_PRESENT = "certificatePresent";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_PRESENT)
  @jakarta.annotation.Nullable
  private Boolean certificatePresent;

  public static final String SERIALIZED_NAME_CERTIFICATE_P_E_M = "certificatePEM";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_P_E_M)
  @jakarta.annotation.Nullable
  private String certificatePEM;

  public static final String SERIALIZED_NAME_CERTIFICATE_CHAIN_LENGTH = "certificateChainLength";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_CHAIN_LENGTH)
  @jakarta.annotation.Nullable
  private Integer certificateChainLength;

  /**
   * keyUsage starts as an empty list rather than null, so a new instance serializes an empty array
   * and addKeyUsageItem can append at once; keyUsage(null) or setKeyUsage(null) replaces it with
   * null.
   */
  public static final String SERIALIZED_NAME_KEY_USAGE = "keyUsage";
  @SerializedName(SERIALIZED_NAME_KEY_USAGE)
  @jakarta.annotation.Nullable
  private List<String> keyUsage = new ArrayList<>();

  public static final String SERIALIZED_NAME_TIMESTAMP_PRESENT = "timestampPresent";
  @SerializedName(SERIALIZED_NAME_TIMESTAMP_PRESENT)
  @jakarta.annotation.Nullable
  private Boolean timestampPresent;

  public static final String SERIALIZED_NAME_TIMESTAMP_T_S_A = "timestampTSA";
  @SerializedName(SERIALIZED_NAME_TIMESTAMP_T_S_A)
  @jakarta.annotation.Nullable
  private String timestampTSA;

  public static final String SERIALIZED_NAME_TIMESTAMP_GEN_TIME = "timestampGenTime";
  @SerializedName(SERIALIZED_NAME_TIMESTAMP_GEN_TIME)
  @jakarta.annotation.Nullable
  private String timestampGenTime;

  public SignerMetadata() {
  }

  /**
   * Fluent setters like this one assign the field and return this, so calls chain, e.g. new
   * SignerMetadata().index(0).serialNumber("01") yields one instance holding both values.
   */
  public SignerMetadata index(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
    return this;
  }

   /**
   * Get index
   * @return index
  **/
  @jakarta.annotation.Nullable
  public Integer getIndex() {
    return index;
  }

  public void setIndex(@jakarta.annotation.Nullable Integer index) {
    this.index = index;
  }


  public SignerMetadata issuerDN(@jakarta.annotation.Nullable String issuerDN) {
    this.issuerDN = issuerDN;
    return this;
  }

   /**
   * Get issuerDN
   * @return issuerDN
  **/
  @jakarta.annotation.Nullable
  public String getIssuerDN() {
    return issuerDN;
  }

  public void setIssuerDN(@jakarta.annotation.Nullable String issuerDN) {
    this.issuerDN = issuerDN;
  }


  public SignerMetadata serialNumber(@jakarta.annotation.Nullable String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * Get serialNumber
   * @return serialNumber
  **/
  @jakarta.annotation.Nullable
  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(@jakarta.annotation.Nullable String serialNumber) {
    this.serialNumber = serialNumber;
  }


  /**
   * The OID and the readable name of the signature algorithm are separate fields; setting one
   * neither fills nor checks the other, and the digest algorithm pair below works the same way.
   */
  public SignerMetadata signatureAlgorithmOID(@jakarta.annotation.Nullable String signatureAlgorithmOID) {
    this.signatureAlgorithmOID = signatureAlgorithmOID;
    return this;
  }

   /**
   * Get signatureAlgorithmOID
   * @return signatureAlgorithmOID
  **/
  @jakarta.annotation.Nullable
  public String getSignatureAlgorithmOID() {
    return signatureAlgorithmOID;
  }

  public void setSignatureAlgorithmOID(@jakarta.annotation.Nullable String signatureAlgorithmOID) {
    this.signatureAlgorithmOID = signatureAlgorithmOID;
  }


  public SignerMetadata signatureAlgorithm(@jakarta.annotation.Nullable String signatureAlgorithm) {
    this.signatureAlgorithm = signatureAlgorithm;
    return this;
  }

   /**
   * Get signatureAlgorithm
   * @return signatureAlgorithm
  **/
  @jakarta.annotation.Nullable
  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public void setSignatureAlgorithm(@jakarta.annotation.Nullable String signatureAlgorithm) {
    this.signatureAlgorithm = signatureAlgorithm;
  }


  public SignerMetadata digestAlgorithmOID(@jakarta.annotation.Nullable String digestAlgorithmOID) {
    this.digestAlgorithmOID = digestAlgorithmOID;
    return this;
  }

   /**
   * Get digestAlgorithmOID
   * @return digestAlgorithmOID
  **/
  @jakarta.annotation.Nullable
  public String getDigestAlgorithmOID() {
    return digestAlgorithmOID;
  }

  public void setDigestAlgorithmOID(@jakarta.annotation.Nullable String digestAlgorithmOID) {
    this.digestAlgorithmOID = digestAlgorithmOID;
  }


  public SignerMetadata digestAlgorithm(@jakarta.annotation.Nullable String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
    return this;
  }

   /**
   * Get digestAlgorithm
   * @return digestAlgorithm
  **/
  @jakarta.annotation.Nullable
  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public void setDigestAlgorithm(@jakarta.annotation.Nullable String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }


  /**
   * The class does not tie this flag to certificatePEM or certificateChainLength; each of the
   * three is set and read on its own, so their consistency is up to the caller.
   */
  public SignerMetadata certificatePresent(@jakarta.annotation.Nullable Boolean certificatePresent) {
    this.certificatePresent = certificatePresent;
    return this;
  }

   /**
   * Get certificatePresent
   * @return certificatePresent
  **/
  @jakarta.annotation.Nullable
  public Boolean getCertificatePresent() {
    return certificatePresent;
  }

  public void setCertificatePresent(@jakarta.annotation.Nullable Boolean certificatePresent) {
    this.certificatePresent = certificatePresent;
  }


  public SignerMetadata certificatePEM(@jakarta.annotation.Nullable String certificatePEM) {
    this.certificatePEM = certificatePEM;
    return this;
  }

   /**
   * Get certificatePEM
   * @return certificatePEM
  **/
  @jakarta.annotation.Nullable
  public String getCertificatePEM() {
    return certificatePEM;
  }

  public void setCertificatePEM(@jakarta.annotation.Nullable String certificatePEM) {
    this.certificatePEM = certificatePEM;
  }


  public SignerMetadata certificateChainLength(@jakarta.annotation.Nullable Integer certificateChainLength) {
    this.certificateChainLength = certificateChainLength;
    return this;
  }

   /**
   * Get certificateChainLength
   * @return certificateChainLength
  **/
  @jakarta.annotation.Nullable
  public Integer getCertificateChainLength() {
    return certificateChainLength;
  }

  public void setCertificateChainLength(@jakarta.annotation.Nullable Integer certificateChainLength) {
    this.certificateChainLength = certificateChainLength;
  }


  /**
   * The list passed in is stored by reference, not copied, so later changes made through the
   * caller's reference show up in this object's equals, hashCode, toString and JSON output.
   */
  public SignerMetadata keyUsage(@jakarta.annotation.Nullable List<String> keyUsage) {
    this.keyUsage = keyUsage;
    return this;
  }

  /**
   * Recreates the list if it was set to null, then appends; ArrayList accepts duplicates and null
   * items, so neither is rejected. Example: after keyUsage(null), addKeyUsageItem("x") leaves a
   * one-item list ["x"].
   */
  public SignerMetadata addKeyUsageItem(String keyUsageItem) {
    if (this.keyUsage == null) {
      this.keyUsage = new ArrayList<>();
    }
    this.keyUsage.add(keyUsageItem);
    return this;
  }

   /**
   * Get keyUsage
   * @return keyUsage
  **/
  @jakarta.annotation.Nullable
  public List<String> getKeyUsage() {
    return keyUsage;
  }

  public void setKeyUsage(@jakarta.annotation.Nullable List<String> keyUsage) {
    this.keyUsage = keyUsage;
  }


  /**
   * Like certificatePresent, this flag is independent of timestampTSA and timestampGenTime; no
   * method here derives one from the others.
   */
  public SignerMetadata timestampPresent(@jakarta.annotation.Nullable Boolean timestampPresent) {
    this.timestampPresent = timestampPresent;
    return this;
  }

   /**
   * Get timestampPresent
   * @return timestampPresent
  **/
  @jakarta.annotation.Nullable
  public Boolean getTimestampPresent() {
    return timestampPresent;
  }

  public void setTimestampPresent(@jakarta.annotation.Nullable Boolean timestampPresent) {
    this.timestampPresent = timestampPresent;
  }


  public SignerMetadata timestampTSA(@jakarta.annotation.Nullable String timestampTSA) {
    this.timestampTSA = timestampTSA;
    return this;
  }

   /**
   * Get timestampTSA
   * @return timestampTSA
  **/
  @jakarta.annotation.Nullable
  public String getTimestampTSA() {
    return timestampTSA;
  }

  public void setTimestampTSA(@jakarta.annotation.Nullable String timestampTSA) {
    this.timestampTSA = timestampTSA;
  }


  /**
   * timestampGenTime is kept as a plain String, so Gson passes it through unchanged and no date
   * parsing or format check happens in this class.
   */
  public SignerMetadata timestampGenTime(@jakarta.annotation.Nullable String timestampGenTime) {
    this.timestampGenTime = timestampGenTime;
    return this;
  }

   /**
   * Get timestampGenTime
   * @return timestampGenTime
  **/
  @jakarta.annotation.Nullable
  public String getTimestampGenTime() {
    return timestampGenTime;
  }

  public void setTimestampGenTime(@jakarta.annotation.Nullable String timestampGenTime) {
    this.timestampGenTime = timestampGenTime;
  }


  @Override
  public boolean equals(Object o) {
    // Same reference means equal without comparing any field.
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain SignerMetadata, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignerMetadata signerMetadata = (SignerMetadata) o;
    // Objects.equals treats two nulls as equal; keyUsage uses List.equals, which is
    // order-sensitive, so ["a","b"] and ["b","a"] make two objects unequal.
    return Objects.equals(this.index, signerMetadata.index) &&
        Objects.equals(this.issuerDN, signerMetadata.issuerDN) &&
        Objects.equals(this.serialNumber, signerMetadata.serialNumber) &&
        Objects.equals(this.signatureAlgorithmOID, signerMetadata.signatureAlgorithmOID) &&
        Objects.equals(this.signatureAlgorithm, signerMetadata.signatureAlgorithm) &&
        Objects.equals(this.digestAlgorithmOID, signerMetadata.digestAlgorithmOID) &&
        Objects.equals(this.digestAlgorithm, signerMetadata.digestAlgorithm) &&
        Objects.equals(this.certificatePresent, signerMetadata.certificatePresent) &&
        Objects.equals(this.certificatePEM, signerMetadata.certificatePEM) &&
        Objects.equals(this.certificateChainLength, signerMetadata.certificateChainLength) &&
        Objects.equals(this.keyUsage, signerMetadata.keyUsage) &&
        Objects.equals(this.timestampPresent, signerMetadata.timestampPresent) &&
        Objects.equals(this.timestampTSA, signerMetadata.timestampTSA) &&
        Objects.equals(this.timestampGenTime, signerMetadata.timestampGenTime);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals, keeping the two consistent; Objects.hash
    // accepts nulls. Changing any field, including the keyUsage list contents, after the object is
    // used as a hash key changes its hash.
    return Objects.hash(index, issuerDN, serialNumber, signatureAlgorithmOID, signatureAlgorithm, digestAlgorithmOID, digestAlgorithm, certificatePresent, certificatePEM, certificateChainLength, keyUsage, timestampPresent, timestampTSA, timestampGenTime);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignerMetadata {\n");
    // Each value passes through StringUtil.redactIfSensitive together with its JSON key before
    // indentation, so any masking that method decides by key name applies to this output.
    sb.append("    index: ").append(toIndentedString(StringUtil.redactIfSensitive("index", index))).append("\n");
    sb.append("    issuerDN: ").append(toIndentedString(StringUtil.redactIfSensitive("issuerDN", issuerDN))).append("\n");
    sb.append("    serialNumber: ").append(toIndentedString(StringUtil.redactIfSensitive("serialNumber", serialNumber))).append("\n");
    sb.append("    signatureAlgorithmOID: ").append(toIndentedString(StringUtil.redactIfSensitive("signatureAlgorithmOID", signatureAlgorithmOID))).append("\n");
    sb.append("    signatureAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("signatureAlgorithm", signatureAlgorithm))).append("\n");
    sb.append("    digestAlgorithmOID: ").append(toIndentedString(StringUtil.redactIfSensitive("digestAlgorithmOID", digestAlgorithmOID))).append("\n");
    sb.append("    digestAlgorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("digestAlgorithm", digestAlgorithm))).append("\n");
    sb.append("    certificatePresent: ").append(toIndentedString(StringUtil.redactIfSensitive("certificatePresent", certificatePresent))).append("\n");
    sb.append("    certificatePEM: ").append(toIndentedString(StringUtil.redactIfSensitive("certificatePEM", certificatePEM))).append("\n");
    sb.append("    certificateChainLength: ").append(toIndentedString(StringUtil.redactIfSensitive("certificateChainLength", certificateChainLength))).append("\n");
    sb.append("    keyUsage: ").append(toIndentedString(StringUtil.redactIfSensitive("keyUsage", keyUsage))).append("\n");
    sb.append("    timestampPresent: ").append(toIndentedString(StringUtil.redactIfSensitive("timestampPresent", timestampPresent))).append("\n");
    sb.append("    timestampTSA: ").append(toIndentedString(StringUtil.redactIfSensitive("timestampTSA", timestampTSA))).append("\n");
    sb.append("    timestampGenTime: ").append(toIndentedString(StringUtil.redactIfSensitive("timestampGenTime", timestampGenTime))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the literal text null instead of failing on o.toString().
    if (o == null) {
      return "null";
    }
    // Indents continuation lines by four spaces so multi-line values line up under their key; e.g.
    // "a\nb" becomes "a\n    b", while the first line gets no extra indent.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * openapiFields lists every JSON key this class maps; validateJsonElementAsCandidate rejects any
   * key not in it, so a new field must be added here as well or its key will be refused.
   */
  public static HashSet<String> openapiFields;
  /**
   * The static block leaves this set empty, so no key is mandatory and the required-field check in
   * validateJsonElement finds nothing to report.
   */
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("index");
    openapiFields.add("issuerDN");
    openapiFields.add("serialNumber");
    openapiFields.add("signatureAlgorithmOID");
    openapiFields.add("signatureAlgorithm");
    openapiFields.add("digestAlgorithmOID");
    openapiFields.add("digestAlgorithm");
    openapiFields.add("certificatePresent");
    openapiFields.add("certificatePEM");
    openapiFields.add("certificateChainLength");
    openapiFields.add("keyUsage");
    openapiFields.add("timestampPresent");
    openapiFields.add("timestampTSA");
    openapiFields.add("timestampGenTime");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to SignerMetadata
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!SignerMetadata.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignerMetadata is not found in the empty JSON string", SignerMetadata.openapiRequiredFields.toString()));
        }
      }

      // Top-level arrays, primitives and JSON null are refused here; StringUtil.describeJson
      // supplies the description of what arrived for the message.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignerMetadata to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Each check passes when the key is absent or holds JSON null and fails only for an object
      // or array; numbers and booleans count as primitives, so "issuerDN": 5 passes and
      // "issuerDN": {} throws. Only the string fields and keyUsage are checked; index,
      // certificateChainLength and the two Boolean flags are left to Gson's own conversion.
      if ((jsonObj.get("issuerDN") != null && !jsonObj.get("issuerDN").isJsonNull()) && !jsonObj.get("issuerDN").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `issuerDN` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("issuerDN"))));
      }
      if ((jsonObj.get("serialNumber") != null && !jsonObj.get("serialNumber").isJsonNull()) && !jsonObj.get("serialNumber").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialNumber` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialNumber"))));
      }
      if ((jsonObj.get("signatureAlgorithmOID") != null && !jsonObj.get("signatureAlgorithmOID").isJsonNull()) && !jsonObj.get("signatureAlgorithmOID").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatureAlgorithmOID` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatureAlgorithmOID"))));
      }
      if ((jsonObj.get("signatureAlgorithm") != null && !jsonObj.get("signatureAlgorithm").isJsonNull()) && !jsonObj.get("signatureAlgorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `signatureAlgorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("signatureAlgorithm"))));
      }
      if ((jsonObj.get("digestAlgorithmOID") != null && !jsonObj.get("digestAlgorithmOID").isJsonNull()) && !jsonObj.get("digestAlgorithmOID").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `digestAlgorithmOID` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("digestAlgorithmOID"))));
      }
      if ((jsonObj.get("digestAlgorithm") != null && !jsonObj.get("digestAlgorithm").isJsonNull()) && !jsonObj.get("digestAlgorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `digestAlgorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("digestAlgorithm"))));
      }
      if ((jsonObj.get("certificatePEM") != null && !jsonObj.get("certificatePEM").isJsonNull()) && !jsonObj.get("certificatePEM").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `certificatePEM` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("certificatePEM"))));
      }
      // keyUsage only has to be an array; its elements are not inspected here, so their types are
      // left to Gson when it builds the List<String>.
      if ((jsonObj.get("keyUsage") != null && !jsonObj.get("keyUsage").isJsonNull()) && !jsonObj.get("keyUsage").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyUsage` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyUsage"))));
      }
      if ((jsonObj.get("timestampTSA") != null && !jsonObj.get("timestampTSA").isJsonNull()) && !jsonObj.get("timestampTSA").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `timestampTSA` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("timestampTSA"))));
      }
      if ((jsonObj.get("timestampGenTime") != null && !jsonObj.get("timestampGenTime").isJsonNull()) && !jsonObj.get("timestampGenTime").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `timestampGenTime` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("timestampGenTime"))));
      }
  }

  /**
   * Validates if a given JsonElement can be deserialized into instance of SignerMetadata
   *
   * This method serves as a guard to prevent unintended fields when attempting to deserialize a valid
   * parent schema into a subtype.
   *
   * @param jsonElement   the JsonElement to be validated for structure and field presence
   * @throws IllegalArgumentException  if the JSON is invalid or contains unmatched fields
   *
   * @see JsonElement#isJsonNull()
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Step 1: Perform initial JsonElement validation
    validateJsonElement(jsonElement);

    // The unknown-key scan runs only after validateJsonElement has accepted the element as a JSON
    // object, so getAsJsonObject below sees an object.
    if(jsonElement != null){
      // Step 2: Validate that all fields in the JsonObject are recognized
      // Iterates through the fields of the JSON object to ensure
      // they match the names defined in the SignerMetadata properties (openapiFields).
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();

      // Fails on the first unrecognized key; e.g. {"index":1,"extra":true} throws naming extra,
      // while {} passes because there is nothing to check and nothing is required. The adapter's
      // read path calls only validateJsonElement, so unknown keys are not rejected there.
      for(Map.Entry<String, JsonElement> entry : entries){
        if(!SignerMetadata.openapiFields.contains(entry.getKey())){
          throw new IllegalArgumentException(
              String.format(Locale.ROOT,
                  "The field `%s` in the JSON string is not defined in the `SignerMetadata` properties", entry.getKey()));
        }
      }
    }
  }

 /**
  * Create an instance of SignerMetadata given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignerMetadata
  * @throws IOException declared for callers; invalid JSON surfaces as a runtime exception from Gson
  */
  public static SignerMetadata fromJson(String jsonString) throws IOException {
    // Goes through the shared Gson, so the validation in CustomTypeAdapterFactory runs only if
    // that Gson has the factory registered; Gson returns null for a null input string.
    return JSON.getGson().fromJson(jsonString, SignerMetadata.class);
  }

 /**
  * Convert an instance of SignerMetadata to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Also goes through the shared Gson, so whether null fields are written or omitted follows
    // that Gson's serializeNulls setting.
    return JSON.getGson().toJson(this);
  }

  /**
   * Gson factory whose adapter wraps the default mapping of SignerMetadata with a validation step
   * on reads.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the type, so Gson keeps looking
       // through its other factories.
       if (!SignerMetadata.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignerMetadata' and its subtypes
       }
       // elementAdapter reads and writes raw JSON trees, which is what lets read validate a whole
       // value before mapping it.
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter able to handle
       // SignerMetadata; asking gson.getAdapter instead would hand back this same adapter and
       // recurse without end.
       final TypeAdapter<SignerMetadata> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(SignerMetadata.class));

       // nullSafe wraps the adapter so a null value is written as JSON null and a JSON null reads
       // back as null without reaching validateJsonElement or the delegate.
       return (TypeAdapter<T>) new TypeAdapter<SignerMetadata>() {
           @Override
           public void write(JsonWriter out, SignerMetadata value) throws IOException {
             // The delegate first turns the value into a JsonObject, which elementAdapter then
             // streams out, so the written keys follow the delegate's field mapping.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignerMetadata read(JsonReader in) throws IOException {
             // Reads the whole value into a tree first so it can be checked before any field is
             // assigned; a failed check throws IllegalArgumentException and no instance is built.
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             // Only after validation does the delegate map the tree onto a new SignerMetadata.
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

}
