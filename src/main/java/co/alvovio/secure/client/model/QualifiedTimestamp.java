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
 * Qualified timestamp attached to a signature: "present" is required.
 */
public class QualifiedTimestamp {
  public static final String SERIALIZED_NAME_PRESENT = "present";
  @SerializedName(SERIALIZED_NAME_PRESENT)
  @jakarta.annotation.Nonnull
  private Boolean present;

  /**
   * Trust classification of the timestamp authority.
   */
  @JsonAdapter(TrustStatusEnum.Adapter.class)
  public enum TrustStatusEnum {
    TRUSTED("TRUSTED"),
    
    UNTRUSTED("UNTRUSTED"),
    
    UNKNOWN("UNKNOWN"),
    
    /**
     * This is the fallback for any wire value that matches no constant above. It also matches its
     * own string, so "unknown_default_open_api" on the wire reads as this constant.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    TrustStatusEnum(String value) {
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
     * Never returns null: a value not declared here, or null, maps to UNKNOWN_DEFAULT_OPEN_API.
     */
    public static TrustStatusEnum fromValue(String value) {
      // Matching is exact and case-sensitive, so "trusted" does not match TRUSTED and falls
      // through to the fallback.
      for (TrustStatusEnum b : TrustStatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<TrustStatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TrustStatusEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TrustStatusEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number and returns its text.
        String value = jsonReader.nextString();
        return TrustStatusEnum.fromValue(value);
      }
    }

    /**
     * The result is discarded and fromValue never throws, so no string value is rejected here. An
     * unknown value is kept and mapped to the fallback.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      TrustStatusEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_TRUST_STATUS = "trustStatus";
  @SerializedName(SERIALIZED_NAME_TRUST_STATUS)
  @jakarta.annotation.Nullable
  private TrustStatusEnum trustStatus;

  /**
   * Raw wire value of {@link #trustStatus}, recorded on read and written back when the enum is
   * {@link TrustStatusEnum#UNKNOWN_DEFAULT_OPEN_API}.
   */
  private transient String trustStatusAsString;

  public static final String SERIALIZED_NAME_GEN_TIME = "genTime";
  @SerializedName(SERIALIZED_NAME_GEN_TIME)
  @jakarta.annotation.Nullable
  private String genTime;

  public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
  @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
  @jakarta.annotation.Nullable
  private String serialNumber;

  public static final String SERIALIZED_NAME_POLICY_OID = "policyOid";
  @SerializedName(SERIALIZED_NAME_POLICY_OID)
  @jakarta.annotation.Nullable
  private String policyOid;

  public QualifiedTimestamp() {
  }

  public QualifiedTimestamp present(@jakarta.annotation.Nonnull Boolean present) {
    this.present = present;
    return this;
  }

   /**
   * Whether a qualified timestamp was found.
   * @return present
  **/
  @jakarta.annotation.Nonnull
  public Boolean getPresent() {
    return present;
  }


  public void setPresent(@jakarta.annotation.Nonnull Boolean present) {
    this.present = present;
  }

  public QualifiedTimestamp trustStatus(@jakarta.annotation.Nullable TrustStatusEnum trustStatus) {
    this.trustStatus = trustStatus;
    return this;
  }

   /**
   * Trust classification of the timestamp authority.
   * @return trustStatus
  **/
  @jakarta.annotation.Nullable
  public TrustStatusEnum getTrustStatus() {
    return trustStatus;
  }


  public void setTrustStatus(@jakarta.annotation.Nullable TrustStatusEnum trustStatus) {
    this.trustStatus = trustStatus;
  }

  /**
   * Raw wire value when {@link #getTrustStatus()} is {@link TrustStatusEnum#UNKNOWN_DEFAULT_OPEN_API};
   * otherwise the value of the known constant.
   * @return the wire string, or {@code null} when no trustStatus is set
   */
  public String getTrustStatusAsString() {
    // Setters leave trustStatusAsString untouched. For UNKNOWN_DEFAULT_OPEN_API set in code, this
    // returns null, or a raw value left over from an earlier read.
    if (this.trustStatus == null) {
      return null;
    }
    return this.trustStatus == TrustStatusEnum.UNKNOWN_DEFAULT_OPEN_API ? this.trustStatusAsString : String.valueOf(this.trustStatus.getValue());
  }

  public QualifiedTimestamp genTime(@jakarta.annotation.Nullable String genTime) {
    this.genTime = genTime;
    return this;
  }

   /**
   * Generation time of the timestamp token (ISO-8601).
   * @return genTime
  **/
  @jakarta.annotation.Nullable
  public String getGenTime() {
    return genTime;
  }


  public void setGenTime(@jakarta.annotation.Nullable String genTime) {
    this.genTime = genTime;
  }

  public QualifiedTimestamp serialNumber(@jakarta.annotation.Nullable String serialNumber) {
    this.serialNumber = serialNumber;
    return this;
  }

   /**
   * Serial number of the timestamp token.
   * @return serialNumber
  **/
  @jakarta.annotation.Nullable
  public String getSerialNumber() {
    return serialNumber;
  }


  public void setSerialNumber(@jakarta.annotation.Nullable String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public QualifiedTimestamp policyOid(@jakarta.annotation.Nullable String policyOid) {
    this.policyOid = policyOid;
    return this;
  }

   /**
   * OID of the timestamp policy.
   * @return policyOid
  **/
  @jakarta.annotation.Nullable
  public String getPolicyOid() {
    return policyOid;
  }


  public void setPolicyOid(@jakarta.annotation.Nullable String policyOid) {
    this.policyOid = policyOid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    QualifiedTimestamp qualifiedTimestamp = (QualifiedTimestamp) o;
    // trustStatusAsString is left out of equals and hashCode. Two instances read from "REVOKED"
    // and "EXPIRED" therefore compare equal, since both hold UNKNOWN_DEFAULT_OPEN_API.
    return Objects.equals(this.present, qualifiedTimestamp.present) &&
        Objects.equals(this.trustStatus, qualifiedTimestamp.trustStatus) &&
        Objects.equals(this.genTime, qualifiedTimestamp.genTime) &&
        Objects.equals(this.serialNumber, qualifiedTimestamp.serialNumber) &&
        Objects.equals(this.policyOid, qualifiedTimestamp.policyOid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(present, trustStatus, genTime, serialNumber, policyOid);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class QualifiedTimestamp {\n");
    sb.append("    present: ").append(toIndentedString(StringUtil.redactIfSensitive("present", present))).append("\n");
    sb.append("    trustStatus: ").append(toIndentedString(StringUtil.redactIfSensitive("trustStatus", trustStatus))).append("\n");
    sb.append("    genTime: ").append(toIndentedString(StringUtil.redactIfSensitive("genTime", genTime))).append("\n");
    sb.append("    serialNumber: ").append(toIndentedString(StringUtil.redactIfSensitive("serialNumber", serialNumber))).append("\n");
    sb.append("    policyOid: ").append(toIndentedString(StringUtil.redactIfSensitive("policyOid", policyOid))).append("\n");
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
    openapiFields.add("present");
    openapiFields.add("trustStatus");
    openapiFields.add("genTime");
    openapiFields.add("serialNumber");
    openapiFields.add("policyOid");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("present");
  }

  /**
   * Stores the raw string on every read, for known values too, and null when the key is absent or
   * JSON null. Because the field is transient, Gson's own binding skips it.
   */
  private static void recordEnumWireValues(QualifiedTimestamp instance, JsonObject jsonObj) {
    instance.trustStatusAsString = wireString(jsonObj.get("trustStatus"));
  }

  /**
   * This runs after the delegate has written "unknown_default_open_api", and addProperty replaces
   * that entry. A {"trustStatus":"REVOKED"} read in is written back as "REVOKED". Known constants
   * and a null raw value are written unchanged.
   */
  private static void writeEnumWireValues(QualifiedTimestamp value, JsonObject obj) {
    if (value.trustStatus == TrustStatusEnum.UNKNOWN_DEFAULT_OPEN_API && value.trustStatusAsString != null) {
      obj.addProperty("trustStatus", value.trustStatusAsString);
    }
  }

  /**
   * Callers pass only validated primitives, so getAsString yields text. A number becomes its text,
   * e.g. 7 gives "7".
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to QualifiedTimestamp
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Because "present" is required, a null element always throws. Failures use
      // IllegalArgumentException rather than the declared IOException.
      if (jsonElement == null) {
        if (!QualifiedTimestamp.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in QualifiedTimestamp is not found in the empty JSON string", QualifiedTimestamp.openapiRequiredFields.toString()));
        }
        return;
      }
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected QualifiedTimestamp to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : QualifiedTimestamp.openapiRequiredFields) {
        // Only a missing key fails. "present": null comes back as JsonNull and passes.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      if ((jsonObj.get("trustStatus") != null && !jsonObj.get("trustStatus").isJsonNull()) && !jsonObj.get("trustStatus").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `trustStatus` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("trustStatus"))));
      }
      // An unknown or differently cased value passes here. It is not an error but a fallback to
      // UNKNOWN_DEFAULT_OPEN_API.
      if ((jsonObj.get("trustStatus") != null && !jsonObj.get("trustStatus").isJsonNull())) {
        TrustStatusEnum.validateJsonElement(jsonObj.get("trustStatus"));
      }
      // genTime is only checked to be a primitive; it is not parsed as a date.
      if ((jsonObj.get("genTime") != null && !jsonObj.get("genTime").isJsonNull()) && !jsonObj.get("genTime").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `genTime` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("genTime"))));
      }
      if ((jsonObj.get("serialNumber") != null && !jsonObj.get("serialNumber").isJsonNull()) && !jsonObj.get("serialNumber").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `serialNumber` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("serialNumber"))));
      }
      if ((jsonObj.get("policyOid") != null && !jsonObj.get("policyOid").isJsonNull()) && !jsonObj.get("policyOid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `policyOid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("policyOid"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in QualifiedTimestamp.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to QualifiedTimestamp
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Null and non-objects were already rejected above, so getAsJsonObject cannot fail. Unknown
      // keys are rejected only here, not on the read path.
      validateJsonElement(jsonElement);
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!QualifiedTimestamp.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `QualifiedTimestamp` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson try the next factory for unrelated types.
       if (!QualifiedTimestamp.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'QualifiedTimestamp' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and yields the adapter Gson would otherwise use, so
       // create is not entered again for the same type.
       final TypeAdapter<QualifiedTimestamp> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(QualifiedTimestamp.class));

       // nullSafe handles JSON null and null values, so read and write below always get a real
       // value.
       return (TypeAdapter<T>) new TypeAdapter<QualifiedTimestamp>() {
           @Override
           public void write(JsonWriter out, QualifiedTimestamp value) throws IOException {
             // Order matters here. The raw value must overwrite the tree after the delegate has
             // written the enum, and before the tree is emitted.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
           }

           @Override
           public QualifiedTimestamp read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             validateJsonElement(jsonElement);
             // Binding comes before recording, which needs the instance. Validation before both
             // ensures jsonElement is an object.
             QualifiedTimestamp instance = thisAdapter.fromJsonTree(jsonElement);
             recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of QualifiedTimestamp given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of QualifiedTimestamp
  * @throws IOException if the JSON string is invalid with respect to QualifiedTimestamp
  */
  public static QualifiedTimestamp fromJson(String jsonString) throws IOException {
    // Gson returns null for a null input string.
    return JSON.getGson().fromJson(jsonString, QualifiedTimestamp.class);
  }

 /**
  * Convert an instance of QualifiedTimestamp to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
