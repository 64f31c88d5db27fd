/*
 * Holds the result of converting one recipient as four string properties and maps it to and from
 * JSON with Gson. When a Gson has CustomTypeAdapterFactory registered, reading parses the input
 * into a JsonElement tree, checks it with validateJsonElement, and only then binds it to an
 * instance through Gson's next adapter. Writing takes the reverse path and does no checks. The
 * static sets openapiFields and openapiRequiredFields decide which keys the validators accept and
 * which they demand. Fluent methods and plain setters change the same fields, so they can be mixed
 * freely.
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Result of converting one recipient; only "assignedKid" is required.
 */
public class RecipientConversionResult {
  public static final String SERIALIZED_NAME_ORIGINAL_ISSUER_D_N = "originalIssuerDN";
  @SerializedName(SERIALIZED_NAME_ORIGINAL_ISSUER_D_N)
  @jakarta.annotation.Nullable
  private String originalIssuerDN;

  public static final String SERIALIZED_NAME_ORIGINAL_SERIAL_NUMBER = "originalSerialNumber";
  @SerializedName(SERIALIZED_NAME_ORIGINAL_SERIAL_NUMBER)
  @jakarta.annotation.Nullable
  private String originalSerialNumber;

  /**
   * Nothing sets this on construction, so a new instance holds null here until assignedKid or
   * setAssignedKid is called. Only validateJsonElement enforces its presence, and only on read.
   */
  public static final String SERIALIZED_NAME_ASSIGNED_KID = "assignedKid";
  @SerializedName(SERIALIZED_NAME_ASSIGNED_KID)
  @jakarta.annotation.Nonnull
  private String assignedKid;

  public static final String SERIALIZED_NAME_ALGORITHM = "algorithm";
  @SerializedName(SERIALIZED_NAME_ALGORITHM)
  @jakarta.annotation.Nullable
  private String algorithm;

  /**
   * Gson's reflective adapter can build instances through this no-arg constructor, and all four
   * fields then start as null.
   */
  public RecipientConversionResult() {
  }

  /**
   * Returns this so calls chain, for example new
   * RecipientConversionResult().assignedKid("k1").algorithm("RSA-OAEP") sets two fields in one
   * expression.
   */
  public RecipientConversionResult originalIssuerDN(@jakarta.annotation.Nullable String originalIssuerDN) {
    this.originalIssuerDN = originalIssuerDN;
    return this;
  }

   /**
   * Issuer DN of the original recipient certificate.
   * @return originalIssuerDN
  **/
  @jakarta.annotation.Nullable
  public String getOriginalIssuerDN() {
    return originalIssuerDN;
  }


  public void setOriginalIssuerDN(@jakarta.annotation.Nullable String originalIssuerDN) {
    this.originalIssuerDN = originalIssuerDN;
  }


  public RecipientConversionResult originalSerialNumber(@jakarta.annotation.Nullable String originalSerialNumber) {
    this.originalSerialNumber = originalSerialNumber;
    return this;
  }

   /**
   * Serial number of the original recipient certificate.
   * @return originalSerialNumber
  **/
  @jakarta.annotation.Nullable
  public String getOriginalSerialNumber() {
    return originalSerialNumber;
  }


  public void setOriginalSerialNumber(@jakarta.annotation.Nullable String originalSerialNumber) {
    this.originalSerialNumber = originalSerialNumber;
  }


  public RecipientConversionResult assignedKid(@jakarta.annotation.Nonnull String assignedKid) {
    this.assignedKid = assignedKid;
    return this;
  }

   /**
   * The KID assigned to this recipient.
   * @return assignedKid
  **/
  @jakarta.annotation.Nonnull
  public String getAssignedKid() {
    return assignedKid;
  }


  /**
   * No null check happens here, despite the Nonnull annotation.
   */
  public void setAssignedKid(@jakarta.annotation.Nonnull String assignedKid) {
    this.assignedKid = assignedKid;
  }


  public RecipientConversionResult algorithm(@jakarta.annotation.Nullable String algorithm) {
    this.algorithm = algorithm;
    return this;
  }

   /**
   * Algorithm name.
   * @return algorithm
  **/
  @jakarta.annotation.Nullable
  public String getAlgorithm() {
    return algorithm;
  }


  public void setAlgorithm(@jakarta.annotation.Nullable String algorithm) {
    this.algorithm = algorithm;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RecipientConversionResult recipientConversionResult = (RecipientConversionResult) o;
    // Objects.equals treats two nulls as equal, so two fresh instances are equal. The getClass
    // test above means a subclass instance never equals a plain one.
    return Objects.equals(this.originalIssuerDN, recipientConversionResult.originalIssuerDN) &&
        Objects.equals(this.originalSerialNumber, recipientConversionResult.originalSerialNumber) &&
        Objects.equals(this.assignedKid, recipientConversionResult.assignedKid) &&
        Objects.equals(this.algorithm, recipientConversionResult.algorithm);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, which keeps the equals/hashCode contract.
    return Objects.hash(originalIssuerDN, originalSerialNumber, assignedKid, algorithm);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RecipientConversionResult {\n");
    // Each value first goes through StringUtil.redactIfSensitive under its JSON key, so the
    // printed text is whatever that returns and may differ from the raw field.
    sb.append("    originalIssuerDN: ").append(toIndentedString(StringUtil.redactIfSensitive("originalIssuerDN", originalIssuerDN))).append("\n");
    sb.append("    originalSerialNumber: ").append(toIndentedString(StringUtil.redactIfSensitive("originalSerialNumber", originalSerialNumber))).append("\n");
    sb.append("    assignedKid: ").append(toIndentedString(StringUtil.redactIfSensitive("assignedKid", assignedKid))).append("\n");
    sb.append("    algorithm: ").append(toIndentedString(StringUtil.redactIfSensitive("algorithm", algorithm))).append("\n");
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
    // Indents continuation lines of nested output, so "a\nb" becomes "a\n    b" and lines up under
    // its field label.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Both sets are public and mutable, and the validators read them on each call, so changing their
   * contents changes which JSON is accepted.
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

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // assignedKid is the only required key, so this set is never empty and a null element is
    // always rejected.
    openapiRequiredFields.add("assignedKid");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to RecipientConversionResult
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A Java null reaches the throw below because the required set is non-empty. The exception
      // is IllegalArgumentException, not the declared IOException.
      if (jsonElement == null) {
        if (!RecipientConversionResult.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in RecipientConversionResult is not found in the empty JSON string", RecipientConversionResult.openapiRequiredFields.toString()));
        }
        return;
      }

      // Arrays, primitives and a JsonNull element all fail here, because only a JSON object
      // passes.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected RecipientConversionResult to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : RecipientConversionResult.openapiRequiredFields) {
        // get returns null only for an absent key, so {"assignedKid":null} passes this loop and is
        // rejected later by the primitive check.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Optional keys may be absent or JSON null. Any other value must be a primitive, so numbers
      // and booleans pass, for example {"assignedKid":"k","originalIssuerDN":7}.
      if ((jsonObj.get("originalIssuerDN") != null && !jsonObj.get("originalIssuerDN").isJsonNull()) && !jsonObj.get("originalIssuerDN").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `originalIssuerDN` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("originalIssuerDN"))));
      }
      if ((jsonObj.get("originalSerialNumber") != null && !jsonObj.get("originalSerialNumber").isJsonNull()) && !jsonObj.get("originalSerialNumber").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `originalSerialNumber` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("originalSerialNumber"))));
      }
      // No null guard is needed, since the loop above proved the key exists. A JSON null value is
      // not a primitive, so it throws here.
      if (!jsonObj.get("assignedKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `assignedKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("assignedKid"))));
      }
      if ((jsonObj.get("algorithm") != null && !jsonObj.get("algorithm").isJsonNull()) && !jsonObj.get("algorithm").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `algorithm` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("algorithm"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * RecipientConversionResult
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to RecipientConversionResult
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs every base check first, then rejects keys outside openapiFields. For example
    // {"assignedKid":"k","extra":1} passes the base checks but fails on "extra".
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!RecipientConversionResult.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `RecipientConversionResult` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null tells Gson this factory does not handle the type, so Gson tries its other
      // factories.
      if (!RecipientConversionResult.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'RecipientConversionResult' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and returns the next adapter for the class. Without
      // it, binding would call back into this adapter and recurse endlessly.
      final TypeAdapter<RecipientConversionResult> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(RecipientConversionResult.class));

      // nullSafe writes a null value as JSON null and reads JSON null as null, so the inner read
      // never passes null to validateJsonElement.
      return (TypeAdapter<T>) new TypeAdapter<RecipientConversionResult>() {
        @Override
        public void write(JsonWriter out, RecipientConversionResult value) throws IOException {
          // Serializes through the delegate to a tree, then writes that tree. No validation
          // happens on this path.
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public RecipientConversionResult read(JsonReader in) throws IOException {
          // Reads the whole value into a tree first, so validation sees every key before any field
          // is bound.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          // Binding happens only after validation returns, so an invalid document never produces
          // an instance.
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of RecipientConversionResult given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of RecipientConversionResult
   * @throws IOException if the JSON string is invalid with respect to RecipientConversionResult
   */
  public static RecipientConversionResult fromJson(String jsonString) throws IOException {
    // Validation and its IllegalArgumentException apply here only when the Gson from
    // JSON.getGson() routes this type through CustomTypeAdapterFactory.
    return JSON.getGson().fromJson(jsonString, RecipientConversionResult.class);
  }

  /**
   * Convert an instance of RecipientConversionResult to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    // Serializes with the shared Gson, so this output carries whatever naming and null settings
    // that Gson has.
    return JSON.getGson().toJson(this);
  }
}
