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
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Gson model for a re-encryption request. jweToken and newKid are required and sourceKid is
 * optional. The required set below enforces this on read.
 */
public class ReencryptJweRequest {
  public static final String SERIALIZED_NAME_JWE_TOKEN = "jweToken";
  @SerializedName(SERIALIZED_NAME_JWE_TOKEN)
  private @Nonnull GeneralJsonJwe jweToken;

  public static final String SERIALIZED_NAME_NEW_KID = "newKid";
  @SerializedName(SERIALIZED_NAME_NEW_KID)
  private @Nonnull String newKid;

  public static final String SERIALIZED_NAME_SOURCE_KID = "sourceKid";
  @SerializedName(SERIALIZED_NAME_SOURCE_KID)
  private @Nullable String sourceKid;

  /**
   * Nonnull is only an annotation. Nothing here checks the argument, so null is stored, and a
   * later read of the serialized form would fail the required-field check.
   */
  public ReencryptJweRequest jweToken(@Nonnull GeneralJsonJwe jweToken) {

    this.jweToken = jweToken;
    return this;
  }

   /**
   * Get jweToken
   * @return jweToken
  **/
  public @Nonnull GeneralJsonJwe getJweToken() {
    return jweToken;
  }


  public void setJweToken(@Nonnull GeneralJsonJwe jweToken) {
    this.jweToken = jweToken;
  }


  public ReencryptJweRequest newKid(@Nonnull String newKid) {

    this.newKid = newKid;
    return this;
  }

   /**
   * Get newKid
   * @return newKid
  **/
  public @Nonnull String getNewKid() {
    return newKid;
  }


  public void setNewKid(@Nonnull String newKid) {
    this.newKid = newKid;
  }


  public ReencryptJweRequest sourceKid(@Nullable String sourceKid) {

    this.sourceKid = sourceKid;
    return this;
  }

   /**
   * Get sourceKid
   * @return sourceKid
  **/
  public @Nullable String getSourceKid() {
    return sourceKid;
  }


  public void setSourceKid(@Nullable String sourceKid) {
    this.sourceKid = sourceKid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReencryptJweRequest reencryptJweRequest = (ReencryptJweRequest) o;
    return Objects.equals(this.jweToken, reencryptJweRequest.jweToken) &&
        Objects.equals(this.newKid, reencryptJweRequest.newKid) &&
        Objects.equals(this.sourceKid, reencryptJweRequest.sourceKid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(jweToken, newKid, sourceKid);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReencryptJweRequest {\n");
    sb.append("    jweToken: ").append(toIndentedString(StringUtil.redactIfSensitive("jweToken", jweToken))).append("\n");
    sb.append("    newKid: ").append(toIndentedString(StringUtil.redactIfSensitive("newKid", newKid))).append("\n");
    sb.append("    sourceKid: ").append(toIndentedString(StringUtil.redactIfSensitive("sourceKid", sourceKid))).append("\n");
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
    openapiFields.add("jweToken");
    openapiFields.add("newKid");
    openapiFields.add("sourceKid");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    // The presence loop in validateJsonElement iterates this set. A name added here becomes
    // mandatory in every parsed request.
    openapiRequiredFields.add("jweToken");
    openapiRequiredFields.add("newKid");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ReencryptJweRequest
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      if (jsonElement == null) {
        if (!ReencryptJweRequest.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in ReencryptJweRequest is not found in the empty JSON string", ReencryptJweRequest.openapiRequiredFields.toString()));
        }
      }

      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected ReencryptJweRequest to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredFieldName : ReencryptJweRequest.openapiRequiredFields) {
        // A null result means the key is absent. An explicit JSON null is a JsonNull, not Java
        // null, so it passes this presence check.
        if (jsonElement.getAsJsonObject().get(requiredFieldName) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredFieldName));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // validate the required field `jweToken`
      GeneralJsonJwe.validateJsonElement(jsonObj.get("jweToken"));
      // No null guard is needed because the presence loop guarantees the key exists. An explicit
      // JSON null for newKid fails here, since JsonNull is not a primitive.
      if (!jsonObj.get("newKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `newKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("newKid"))));
      }
      // sourceKid is optional, so an absent key or JSON null passes. Only arrays and objects are
      // rejected.
      if ((jsonObj.get("sourceKid") != null && !jsonObj.get("sourceKid").isJsonNull()) && !jsonObj.get("sourceKid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `sourceKid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("sourceKid"))));
      }
  }

/**
  * Validates the JSON Element as a candidate against the schema and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to ReencryptJweRequest
  */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
      // Base and required-field validation run first, so the entry loop always sees a confirmed
      // object.
      ReencryptJweRequest.validateJsonElement(jsonElement);
      if (jsonElement == null) {
        return;
      }

      // Strict mode: keys outside the three declared fields fail.
      for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
        // check to see if the JSON string contains additional fields
        if (!ReencryptJweRequest.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `ReencryptJweRequest` properties", entry.getKey()));
        }
      }
  }

  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       if (!ReencryptJweRequest.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'ReencryptJweRequest' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // The delegate skips this factory, avoiding endless recursion into this same adapter.
       final TypeAdapter<ReencryptJweRequest> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(ReencryptJweRequest.class));

       return (TypeAdapter<T>) new TypeAdapter<ReencryptJweRequest>() {
           @Override
           public void write(JsonWriter out, ReencryptJweRequest value) throws IOException {
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             elementAdapter.write(out, obj);
           }

           @Override
           public ReencryptJweRequest read(JsonReader in) throws IOException {
             JsonElement jsonElement = elementAdapter.read(in);
             // Required fields are checked before binding, so a missing newKid or jweToken fails
             // here instead of producing an object with null fields.
             validateJsonElement(jsonElement);
             return thisAdapter.fromJsonTree(jsonElement);
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of ReencryptJweRequest given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of ReencryptJweRequest
  * @throws IOException if the JSON string is invalid with respect to ReencryptJweRequest
  */
  public static ReencryptJweRequest fromJson(String jsonString) throws IOException {
    return JSON.getGson().fromJson(jsonString, ReencryptJweRequest.class);
  }

 /**
  * Convert an instance of ReencryptJweRequest to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    return JSON.getGson().toJson(this);
  }
}
