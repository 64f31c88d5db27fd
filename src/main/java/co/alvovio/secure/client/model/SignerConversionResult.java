/*
 * Models the outcome of converting a signer: the original issuer DN and serial number, the
 * assigned key id, an algorithm, a certificate-match flag and a list of warnings. Only assignedKid
 * is required; every other field may be absent or null. warnings starts as an empty list that
 * addWarningsItem appends to. On reading, the nested adapter factory parses the input to a tree,
 * checks it with validateJsonElement against the static field sets and then binds it with Gson's
 * delegate adapter. On writing, it builds a tree and streams it, and equals, hashCode and toString
 * all cover the six fields.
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SignerConversionResult {
  /**
   * JSON key for originalIssuerDN; the static sets and validateJsonElement repeat the literal
   * instead of this constant, so a key rename must update all of them.
   */
  public static final String SERIALIZED_NAME_ORIGINAL_ISSUER_D_N = "originalIssuerDN";
  @SerializedName(SERIALIZED_NAME_ORIGINAL_ISSUER_D_N)
  @Nullable
  private String originalIssuerDN;

  public static final String SERIALIZED_NAME_ORIGINAL_SERIAL_NUMBER = "originalSerialNumber";
  @SerializedName(SERIALIZED_NAME_ORIGINAL_SERIAL_NUMBER)
  @Nullable
  private String originalSerialNumber;

  public static final String SERIALIZED_NAME_ASSIGNED_KID = "assignedKid";
  @SerializedName(SERIALIZED_NAME_ASSIGNED_KID)
  @Nonnull
  private String assignedKid;

  public static final String SERIALIZED_NAME_ALGORITHM = "algorithm";
  @SerializedName(SERIALIZED_NAME_ALGORITHM)
  @Nullable
  private String algorithm;

  public static final String SERIALIZED_NAME_CERTIFICATE_MATCHED = "certificateMatched";
  @SerializedName(SERIALIZED_NAME_CERTIFICATE_MATCHED)
  @Nullable
  private Boolean certificateMatched;

  public static final String SERIALIZED_NAME_WARNINGS = "warnings";
  @SerializedName(SERIALIZED_NAME_WARNINGS)
  @Nullable
  private List<String> warnings = new ArrayList<>();

  public SignerConversionResult() {
  }

  public SignerConversionResult originalIssuerDN(@Nullable String originalIssuerDN) {
    this.originalIssuerDN = originalIssuerDN;
    return this;
  }

   /**
   * Original issuer DN
   * @return originalIssuerDN
  **/
  @Nullable
  public String getOriginalIssuerDN() {
    return originalIssuerDN;
  }


  public void setOriginalIssuerDN(@Nullable String originalIssuerDN) {
    this.originalIssuerDN = originalIssuerDN;
  }


  public SignerConversionResult originalSerialNumber(@Nullable String originalSerialNumber) {
    this.originalSerialNumber = originalSerialNumber;
    return this;
  }

   /**
   * Original serial number
   * @return originalSerialNumber
  **/
  @Nullable
  public String getOriginalSerialNumber() {
    return originalSerialNumber;
  }


  public void setOriginalSerialNumber(@Nullable String originalSerialNumber) {
    this.originalSerialNumber = originalSerialNumber;
  }


  public SignerConversionResult assignedKid(@Nonnull String assignedKid) {
    this.assignedKid = assignedKid;
    return this;
  }

   /**
   * The KID assigned to this signer.
   * @return assignedKid
  **/
  @Nonnull
  public String getAssignedKid() {
    return assignedKid;
  }


  public void setAssignedKid(@Nonnull String assignedKid) {
    this.assignedKid = assignedKid;
  }


  public SignerConversionResult algorithm(@Nullable String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

   /**
   * Algorithm name
   * @return algorithm
  **/
  @Nullable
  public String getAlgorithm() {
    return algorithm;
  }


  public void setAlgorithm(@Nullable String algorithm) {
    this.algorithm = algorithm;
  }


  public SignerConversionResult certificateMatched(@Nullable Boolean certificateMatched) {
    this.certificateMatched = certificateMatched;
    return this;
  }

   /**
   * Whether the certificate matched
   * @return certificateMatched
  **/
  @Nullable
  public Boolean getCertificateMatched() {
    return certificateMatched;
  }


  public void setCertificateMatched(@Nullable Boolean certificateMatched) {
    this.certificateMatched = certificateMatched;
  }


  public SignerConversionResult warnings(@Nullable List<String> warnings) {
    // Stores the caller's list itself, not a copy, so later changes to that list show here; an
    // unmodifiable list makes addWarningsItem throw UnsupportedOperationException.
    this.warnings = warnings;
    return this;
  }

  public SignerConversionResult addWarningsItem(String warningsItem) {
    // Recreates the list when it is null, for example after warnings(null), so the first add
    // yields a one-element list instead of a NullPointerException; duplicates and null items are
    // appended as given.
    if (this.warnings == null) {
      this.warnings = new ArrayList<>();
    }
    this.warnings.add(warningsItem);
    return this;
  }

   /**
   * List of warnings
   * @return warnings
  **/
  @Nullable
  public List<String> getWarnings() {
    // Returns the live list, so changes made through it alter this object's state, equals and
    // hashCode.
    return warnings;
  }


  public void setWarnings(@Nullable List<String> warnings) {
    this.warnings = warnings;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing with getClass means a subclass instance never equals a base instance, even with
    // identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignerConversionResult signerConversionResult = (SignerConversionResult) o;
    // For warnings, null and an empty list differ, so an instance after warnings(null) does not
    // equal a new one holding its default []; list equality also depends on element order.
    return Objects.equals(this.originalIssuerDN, signerConversionResult.originalIssuerDN) &&
        Objects.equals(this.originalSerialNumber, signerConversionResult.originalSerialNumber) &&
        Objects.equals(this.assignedKid, signerConversionResult.assignedKid) &&
        Objects.equals(this.algorithm, signerConversionResult.algorithm) &&
        Objects.equals(this.certificateMatched, signerConversionResult.certificateMatched) &&
        Objects.equals(this.warnings, signerConversionResult.warnings);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals; changing any of them, including adding a warning,
    // changes the hash of an instance already stored in a hash-based collection.
    return Objects.hash(originalIssuerDN, originalSerialNumber, assignedKid, algorithm, certificateMatched, warnings);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SignerConversionResult {\n");
    // Values pass through StringUtil.redactIfSensitive keyed by the JSON name before printing, so
    // this output may not show stored values.
    sb.append("    originalIssuerDN: ").append(toIndentedString(StringUtil.redactIfSensitive("originalIssuerDN", originalIssuerDN))).append("\n");
    sb.append("    originalSerialNumber: ").append(toIndentedString(StringUtil.redactIfSensitive("originalSerialNumber", originalSerialNumber))).append("\n");
    sb.append("    assignedKid: ").append(toIndentedString(StringUtil.redactIfSensitive("assignedKid", assignedKid))).append("\n");
    sb.append("    algorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithm", algorithm))).append("\n");
    sb.append("    certificateMatched: ").append(toIndentedString(StringUtil.redactIfSensitive("certificateMatched", certificateMatched))).append("\n");
    sb.append("    warnings: ").append(toIndentedString(StringUtil.redactIfSensitive("warnings", warnings))).append("\n");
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
    // Example: "x\ny" becomes "x\n    y", lining up continuation lines under the field label; a
    // null value prints as the word null.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets are public and shared by every caller: openapiFields bounds the keys
   * validateJsonElementAsCandidate accepts, and openapiRequiredFields lists the keys
   * validateJsonElement insists on.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("originalIssuerDN");
    openapiFields.add("originalSerialNumber");
    openapiFields.add("assignedKid");
    openapiFields.add("algorithm");
    openapiFields.add("certificateMatched");
    openapiFields.add("warnings");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // With assignedKid as the only required key, {} fails validation while {"assignedKid":"k"}
    // alone passes.
    openapiRequiredFields.add("assignedKid");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IllegalArgumentException if the JSON Element is invalid with respect to SignerConversionResult
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // With the required set built above, a null element throws here.
        if (!SignerConversionResult.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in SignerConversionResult is not found in the empty JSON string", SignerConversionResult.openapiRequiredFields.toString()));
        }
      }

      // the JSON element must be an object
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected SignerConversionResult to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to see if the required field exists
      for (String requiredField : SignerConversionResult.openapiRequiredFields) {
        // Presence only: "assignedKid": null passes this loop, because get returns JsonNull, then
        // fails the primitive check below.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Optional string fields accept an absent key or JSON null; only a present, non-null value
      // must be a primitive, and numbers and booleans count as primitives.
      if ((jsonObj.get("originalIssuerDN") != null && !jsonObj.get("originalIssuerDN").isJsonNull()) && !jsonObj.get("originalIssuerDN").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `originalIssuerDN` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("originalIssuerDN"))));
      }
      if ((jsonObj.get("originalSerialNumber") != null && !jsonObj.get("originalSerialNumber").isJsonNull()) && !jsonObj.get("originalSerialNumber").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `originalSerialNumber` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("originalSerialNumber"))));
      }
      // No null guard is needed here, since the loop above has already thrown if assignedKid is
      // missing.
      if (!jsonObj.get("assignedKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `assignedKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("assignedKid"))));
      }
      if ((jsonObj.get("algorithm") != null && !jsonObj.get("algorithm").isJsonNull()) && !jsonObj.get("algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithm"))));
      }
      // warnings must be a JSON array when present and non-null; its items are not inspected here,
      // and certificateMatched has no check in this method, so their types are left to the
      // delegate adapter during binding.
      if ((jsonObj.get("warnings") != null && !jsonObj.get("warnings").isJsonNull()) && !jsonObj.get("warnings").isJsonArray()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `warnings` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("warnings"))));
      }
  }

  /**
   * Adds a closed-schema check after validateJsonElement: any key outside openapiFields throws, as
   * with {"assignedKid":"k","extra":1}. The adapter's read path does not call this, so such input
   * is accepted there.
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    validateJsonElement(jsonElement);
    // check to make sure there is no additional fields
    if (jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
      for (Map.Entry<String, JsonElement> entry: entries) {
        if (!SignerConversionResult.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `SignerConversionResult` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try other factories for any type that is not this class or a
       // subclass.
       if (!SignerConversionResult.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'SignerConversionResult' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate is the adapter next in line after this factory, which keeps read and write
       // from calling back into this adapter; it is fetched for SignerConversionResult itself, so
       // subtypes are bound as the base class.
       final TypeAdapter<SignerConversionResult> thisAdapter = gson.getDelegateAdapter(this, TypeToken.get(SignerConversionResult.class));

       // nullSafe makes a JSON null read as a null object and a null value write as JSON null,
       // skipping read, write and validation.
       return (TypeAdapter<T>) new TypeAdapter<SignerConversionResult>() {
           @Override
           public void write(JsonWriter out, SignerConversionResult value) throws IOException {
             // Output is built as a tree by the delegate and streamed unchanged; nothing is
             // validated on write, so an instance with a null assignedKid is still written without
             // error.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public SignerConversionResult read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // The tree is validated before binding, so invalid input throws
             // IllegalArgumentException instead of returning a partly filled object.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of SignerConversionResult given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of SignerConversionResult
  */
  public static SignerConversionResult fromJson(String jsonString) throws IOException {
    // Delegates to the shared Gson from JSON; the checks above take effect only if that instance
    // has this factory registered.
    return JSON.getGson().fromJson(jsonString, SignerConversionResult.class);
  }

 /**
  * Convert an instance of SignerConversionResult to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the same shared Gson instance, so its settings decide the output.
    return JSON.getGson().toJson(this);
  }
}
