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
 * Metadata part of a streaming re-sign request; the payload is sent as the file part.
 */
public class ResignDetachedJwsStreamRequest {
  public static final String SERIALIZED_NAME_OLD_JWS = "oldJws";
  @SerializedName(SERIALIZED_NAME_OLD_JWS)
  @jakarta.annotation.Nonnull
  private String oldJws;

  public static final String SERIALIZED_NAME_NEW_KID = "newKid";
  @SerializedName(SERIALIZED_NAME_NEW_KID)
  @jakarta.annotation.Nonnull
  private String newKid;

  public static final String SERIALIZED_NAME_SOURCE_KID = "sourceKid";
  @SerializedName(SERIALIZED_NAME_SOURCE_KID)
  @jakarta.annotation.Nullable
  private String sourceKid;

  public static final String SERIALIZED_NAME_VALIDITY_DAYS = "validityDays";
  @SerializedName(SERIALIZED_NAME_VALIDITY_DAYS)
  @jakarta.annotation.Nullable
  private Long validityDays;

  public ResignDetachedJwsStreamRequest() {
  }

  public ResignDetachedJwsStreamRequest oldJws(@jakarta.annotation.Nonnull String oldJws) {
    this.oldJws = oldJws;
    return this;
  }

   /**
   * The detached JWS being replaced.
   * @return oldJws
  **/
  @jakarta.annotation.Nonnull
  public String getOldJws() {
    return oldJws;
  }


  public void setOldJws(@jakarta.annotation.Nonnull String oldJws) {
    this.oldJws = oldJws;
  }

  public ResignDetachedJwsStreamRequest newKid(@jakarta.annotation.Nonnull String newKid) {
    this.newKid = newKid;
    return this;
  }

   /**
   * Kid of the key that signs anew.
   * @return newKid
  **/
  @jakarta.annotation.Nonnull
  public String getNewKid() {
    return newKid;
  }


  public void setNewKid(@jakarta.annotation.Nonnull String newKid) {
    this.newKid = newKid;
  }

  public ResignDetachedJwsStreamRequest sourceKid(@jakarta.annotation.Nullable String sourceKid) {
    this.sourceKid = sourceKid;
    return this;
  }

   /**
   * Kid of the signer being replaced, when the old JWS has several.
   * @return sourceKid
  **/
  @jakarta.annotation.Nullable
  public String getSourceKid() {
    return sourceKid;
  }


  public void setSourceKid(@jakarta.annotation.Nullable String sourceKid) {
    this.sourceKid = sourceKid;
  }

  public ResignDetachedJwsStreamRequest validityDays(@jakarta.annotation.Nullable Long validityDays) {
    this.validityDays = validityDays;
    return this;
  }

   /**
   * Optional JWS validity window in days.
   * @return validityDays
  **/
  @jakarta.annotation.Nullable
  public Long getValidityDays() {
    return validityDays;
  }


  public void setValidityDays(@jakarta.annotation.Nullable Long validityDays) {
    this.validityDays = validityDays;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() is used rather than instanceof, so an instance is never equal to an instance of a
    // subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ResignDetachedJwsStreamRequest resignDetachedJwsStreamRequest = (ResignDetachedJwsStreamRequest) o;
    // equals and hashCode cover the same four fields; add any new field to both so equal objects
    // keep equal hashes.
    return Objects.equals(this.oldJws, resignDetachedJwsStreamRequest.oldJws) &&
        Objects.equals(this.newKid, resignDetachedJwsStreamRequest.newKid) &&
        Objects.equals(this.sourceKid, resignDetachedJwsStreamRequest.sourceKid) &&
        Objects.equals(this.validityDays, resignDetachedJwsStreamRequest.validityDays);
  }

  @Override
  public int hashCode() {
    return Objects.hash(oldJws, newKid, sourceKid, validityDays);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ResignDetachedJwsStreamRequest {\n");
    // The JSON key is passed with each value so redaction is decided per field name; keep the key
    // in step with the field.
    sb.append("    oldJws: ").append(toIndentedString(StringUtil.redactIfSensitive("oldJws", oldJws))).append("\n");
    sb.append("    newKid: ").append(toIndentedString(StringUtil.redactIfSensitive("newKid", newKid))).append("\n");
    sb.append("    sourceKid: ").append(toIndentedString(StringUtil.redactIfSensitive("sourceKid", sourceKid))).append("\n");
    sb.append("    validityDays: ").append(toIndentedString(StringUtil.redactIfSensitive("validityDays", validityDays))).append("\n");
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
    // Nested values that print on several lines are indented to stay inside this block.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * These sets drive validateJsonElement and validateJsonElementAsCandidate; changing them changes
   * validation for every caller.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("oldJws");
    openapiFields.add("newKid");
    openapiFields.add("sourceKid");
    openapiFields.add("validityDays");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // sourceKid and validityDays are left out of the required set, so either may be absent or JSON
    // null.
    openapiRequiredFields.add("oldJws");
    openapiRequiredFields.add("newKid");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ResignDetachedJwsStreamRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        // A missing element always throws here, because the required set is never empty.
        if (!ResignDetachedJwsStreamRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ResignDetachedJwsStreamRequest is not found in the empty JSON string", ResignDetachedJwsStreamRequest.openapiRequiredFields.toString()));
        }
        return;
      }
      // Non-objects are rejected before any getAsJsonObject call, which would otherwise throw with
      // a less specific message.
      if (!jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ResignDetachedJwsStreamRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : ResignDetachedJwsStreamRequest.openapiRequiredFields) {
        // An explicit JSON null is a non-null JsonNull and passes this presence check; the
        // primitive checks below then reject it.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
        JsonObject jsonObj = jsonElement.getAsJsonObject();
      // get cannot return null here because the loop above guarantees presence. Any primitive
      // passes, so a number or boolean is accepted for a String field.
      if (!jsonObj.get("oldJws").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `oldJws` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("oldJws"))));
      }
      if (!jsonObj.get("newKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKid"))));
      }
      // Absent and JSON null are both allowed for this optional field; only arrays and objects are
      // rejected. validityDays has no check here and is left to the delegate adapter.
      if ((jsonObj.get("sourceKid") != null && !jsonObj.get("sourceKid").isJsonNull()) && !jsonObj.get("sourceKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `sourceKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("sourceKid"))));
      }
  }

 /**
  * Validates the JSON Element and additionally rejects fields not defined in ResignDetachedJwsStreamRequest.
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ResignDetachedJwsStreamRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Extra keys are rejected only on this path; validateJsonElement and the type adapter ignore
      // them.
      validateJsonElement(jsonElement);
      // A non-null element is known to be an object here, since validateJsonElement rejects
      // anything else.
      if (jsonElement != null) {
        // check to see if the JSON string contains additional fields
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
          if (!ResignDetachedJwsStreamRequest.openapiFields.contains(entry.getKey())) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ResignDetachedJwsStreamRequest` properties", entry.getKey()));
          }
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null lets Gson fall through to the next factory for unrelated types.
       if (!ResignDetachedJwsStreamRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'ResignDetachedJwsStreamRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory, so the reflective adapter it returns cannot
       // recurse back into create.
       final TypeAdapter<ResignDetachedJwsStreamRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ResignDetachedJwsStreamRequest.class));

       // nullSafe handles JSON null on read and a null value on write before these methods run, so
       // such input reads as null without validation.
       return (TypeAdapter<T>) new TypeAdapter<ResignDetachedJwsStreamRequest>() {
           @Override
           public void write(JsonWriter out, ResignDetachedJwsStreamRequest value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public ResignDetachedJwsStreamRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Validation runs on the tree before binding, so missing or mistyped required fields
             // fail instead of yielding an object with null fields.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of ResignDetachedJwsStreamRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of ResignDetachedJwsStreamRequest
  * @throws IOException if the JSON string is invalid with respect to ResignDetachedJwsStreamRequest
  */
  public static ResignDetachedJwsStreamRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, ResignDetachedJwsStreamRequest.class);
  }

 /**
  * Convert an instance of ResignDetachedJwsStreamRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
