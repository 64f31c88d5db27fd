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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Whether an analyzed PKCS#7/CMS structure can be converted; "supported" is required.
 */
public class Pkcs7SupportStatus {
  public static final String SERIALIZED_NAME_SUPPORTED = "supported";
  @SerializedName(SERIALIZED_NAME_SUPPORTED)
  @jakarta.annotation.Nonnull
  private Boolean supported;

  /**
   * Starts as an empty list, so a new instance reports no reasons rather than null; reasons(null)
   * or setReasons(null) can still make it null.
   */
  public static final String SERIALIZED_NAME_REASONS = "reasons";
  @SerializedName(SERIALIZED_NAME_REASONS)
  @jakarta.annotation.Nullable
  private List<Pkcs7SupportReason> reasons = new ArrayList<>();

  public Pkcs7SupportStatus() {
  }

  public Pkcs7SupportStatus supported(@jakarta.annotation.Nonnull Boolean supported) {
    this.supported = supported;
    return this;
  }

   /**
   * True when the structure can be converted.
   * @return supported
  **/
  @jakarta.annotation.Nonnull
  public Boolean getSupported() {
    return supported;
  }


  public void setSupported(@jakarta.annotation.Nonnull Boolean supported) {
    this.supported = supported;
  }


  public Pkcs7SupportStatus reasons(@jakarta.annotation.Nullable List<Pkcs7SupportReason> reasons) {
    this.reasons = reasons;
    return this;
  }

  /**
   * Recreates the list when reasons was set to null, so adding never hits a null list. Items are
   * appended in call order and duplicates are kept.
   */
  public Pkcs7SupportStatus addReasonsItem(Pkcs7SupportReason reasonsItem) {
    if (this.reasons == null) {
      this.reasons = new ArrayList<>();
    }
    this.reasons.add(reasonsItem);
    return this;
  }

   /**
   * Notes explaining the support decision.
   * @return reasons
  **/
  @jakarta.annotation.Nullable
  public List<Pkcs7SupportReason> getReasons() {
    return reasons;
  }


  public void setReasons(@jakarta.annotation.Nullable List<Pkcs7SupportReason> reasons) {
    this.reasons = reasons;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // A null reasons list and an empty one are not equal. The getClass() test above also makes a
    // subclass instance unequal to a base instance.
    Pkcs7SupportStatus pkcs7SupportStatus = (Pkcs7SupportStatus) o;
    return Objects.equals(this.supported, pkcs7SupportStatus.supported) &&
        Objects.equals(this.reasons, pkcs7SupportStatus.reasons);
  }

  @Override
  public int hashCode() {
    return Objects.hash(supported, reasons);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pkcs7SupportStatus {\n");
    sb.append("    supported: ").append(toIndentedString(StringUtil.redactIfSensitive("supported", supported))).append("\n");
    sb.append("    reasons: ").append(toIndentedString(StringUtil.redactIfSensitive("reasons", reasons))).append("\n");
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


  /**
   * These sets drive validation. openapiRequiredFields decides which keys must exist, and
   * openapiFields decides which keys validateJsonElementAsCandidate accepts.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("supported");
    openapiFields.add("reasons");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("supported");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to Pkcs7SupportStatus
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Failures are thrown as the unchecked IllegalArgumentException, not the declared
      // IOException. Because "supported" is required, a null element always throws here.
      if (jsonElement == null) {
        if (!Pkcs7SupportStatus.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in Pkcs7SupportStatus is not found in the empty JSON string", Pkcs7SupportStatus.openapiRequiredFields.toString()));
        }
        return;
      }

      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected Pkcs7SupportStatus to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : Pkcs7SupportStatus.openapiRequiredFields) {
        // Only a missing key fails. An explicit JSON null value comes back as JsonNull, not Java
        // null, and passes.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // An absent or JSON-null reasons member is accepted. Anything else must be an array whose
      // every element passes Pkcs7SupportReason validation, so one bad item rejects the whole
      // status.
      if (jsonObj.get("reasons") != null && !jsonObj.get("reasons").isJsonNull()) {
        // ensure the json data is an array
        if (!jsonObj.get("reasons").isJsonArray()) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `reasons` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("reasons"))));
        }
        JsonArray jsonArrayreasons = jsonObj.getAsJsonArray("reasons");
        // validate the optional field `reasons` (array)
        for (int i = 0; i < jsonArrayreasons.size(); i++) {
          Pkcs7SupportReason.validateJsonElement(jsonArrayreasons.get(i));
        }
      }
  }

  /**
   * Validates the JSON Element and additionally rejects fields that are not properties of
   * Pkcs7SupportStatus
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is invalid with respect to Pkcs7SupportStatus
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // validateJsonElement has already thrown for null and for non-objects, so getAsJsonObject
    // below cannot fail. Only this method rejects keys outside openapiFields.
    validateJsonElement(jsonElement);
    if (jsonElement != null) {
      // check for unknown properties/fields in the JSON string
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        if (!Pkcs7SupportStatus.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `Pkcs7SupportStatus` properties", entry.getKey()));
        }
      }
    }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      // Returning null lets Gson try the next factory for unrelated types.
      if (!Pkcs7SupportStatus.class.isAssignableFrom(type.getRawType())) {
        return null; // this class only serializes 'Pkcs7SupportStatus' and its subtypes
      }
      final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
      // getDelegateAdapter skips this factory and yields the adapter Gson would otherwise use, so
      // create is not entered again for the same type.
      final TypeAdapter<Pkcs7SupportStatus> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(Pkcs7SupportStatus.class));

      // nullSafe writes a null value as JSON null and returns null for a JSON null, without
      // calling read or write.
      return (TypeAdapter<T>) new TypeAdapter<Pkcs7SupportStatus>() {
        @Override
        public void write(JsonWriter out, Pkcs7SupportStatus value) throws IOException {
          JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
          elementAdapter.write(out, obj);
        }

        @Override
        public Pkcs7SupportStatus read(JsonReader in) throws IOException {
          // The whole value is read into a tree first so it can be validated before any field is
          // bound. Unknown keys are not rejected on this path.
          JsonElement jsonElement = elementAdapter.read(in);
          validateJsonElement(jsonElement);
          return thisAdapter.fromJsonTree(jsonElement);
        }

      }.nullSafe();
    }
  }

  /**
   * Create an instance of Pkcs7SupportStatus given an JSON string
   *
   * @param jsonString JSON string
   * @return An instance of Pkcs7SupportStatus
   * @throws IOException if the JSON string is invalid with respect to Pkcs7SupportStatus
   */
  public static Pkcs7SupportStatus fromJson(String jsonString) throws IOException {
    // Gson returns null for a null input string.
    return JSON.getGson().fromJson(jsonString, Pkcs7SupportStatus.class);
  }

  /**
   * Convert an instance of Pkcs7SupportStatus to an JSON string
   *
   * @return JSON string
   */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
