/*
 * Models seven Boolean traits of an account authenticator, six required and discoverable optional,
 * and maps them to and from JSON with Gson. Values enter through fluent methods, setters or Gson's
 * reflective binding, and leave through getters, equals, hashCode, toString and toJson. A read
 * through CustomTypeAdapterFactory parses the JSON into a tree, has validateJsonElement confirm it
 * is an object holding every key in openapiRequiredFields, and then lets the delegate adapter fill
 * the fields. AccountAuthenticatorPasskeyRegistrationResponse.validateJsonElement calls this
 * class's validateJsonElement on its nested properties value, so a bad nested object fails the
 * outer check too.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.openapitools.jackson.nullable.JsonNullable;

public class AccountAuthenticatorProperties {
  public static final String SERIALIZED_NAME_PHISHING_RESISTANT = "phishingResistant";
  @SerializedName(SERIALIZED_NAME_PHISHING_RESISTANT)
  @jakarta.annotation.Nonnull
  private Boolean phishingResistant;

  public static final String SERIALIZED_NAME_USER_VERIFYING = "userVerifying";
  @SerializedName(SERIALIZED_NAME_USER_VERIFYING)
  @jakarta.annotation.Nonnull
  private Boolean userVerifying;

  public static final String SERIALIZED_NAME_SYNCABLE = "syncable";
  @SerializedName(SERIALIZED_NAME_SYNCABLE)
  @jakarta.annotation.Nonnull
  private Boolean syncable;

  public static final String SERIALIZED_NAME_DEVICE_BOUND = "deviceBound";
  @SerializedName(SERIALIZED_NAME_DEVICE_BOUND)
  @jakarta.annotation.Nonnull
  private Boolean deviceBound;

  public static final String SERIALIZED_NAME_HARDWARE_BACKED = "hardwareBacked";
  @SerializedName(SERIALIZED_NAME_HARDWARE_BACKED)
  @jakarta.annotation.Nonnull
  private Boolean hardwareBacked;

  public static final String SERIALIZED_NAME_ATTESTED = "attested";
  @SerializedName(SERIALIZED_NAME_ATTESTED)
  @jakarta.annotation.Nonnull
  private Boolean attested;

  public static final String SERIALIZED_NAME_DISCOVERABLE = "discoverable";
  /**
   * The only key left out of openapiRequiredFields. JSON without it still validates, and the field
   * stays null.
   */
  @SerializedName(SERIALIZED_NAME_DISCOVERABLE)
  @jakarta.annotation.Nullable
  private Boolean discoverable;

  public AccountAuthenticatorProperties() {
  }

  /**
   * Fluent form of setPhishingResistant that returns this for chaining, e.g. new
   * AccountAuthenticatorProperties().phishingResistant(true).userVerifying(true).
   */
  public AccountAuthenticatorProperties phishingResistant(@jakarta.annotation.Nonnull Boolean phishingResistant) {
    this.phishingResistant = phishingResistant;
    return this;
  }

  /**
   * True if the Authenticator is phishing resistant.
   * @return phishingResistant
   */
  @jakarta.annotation.Nonnull
  public Boolean getPhishingResistant() {
    // Returns the stored wrapper. Unboxing it, as in if (p.getPhishingResistant()), throws
    // NullPointerException while it is null.
    return phishingResistant;
  }


  public void setPhishingResistant(@jakarta.annotation.Nonnull Boolean phishingResistant) {
    this.phishingResistant = phishingResistant;
  }


  public AccountAuthenticatorProperties userVerifying(@jakarta.annotation.Nonnull Boolean userVerifying) {
    this.userVerifying = userVerifying;
    return this;
  }

  /**
   * True if the Authenticator is user verifying.
   * @return userVerifying
   */
  @jakarta.annotation.Nonnull
  public Boolean getUserVerifying() {
    return userVerifying;
  }


  public void setUserVerifying(@jakarta.annotation.Nonnull Boolean userVerifying) {
    this.userVerifying = userVerifying;
  }


  public AccountAuthenticatorProperties syncable(@jakarta.annotation.Nonnull Boolean syncable) {
    this.syncable = syncable;
    return this;
  }

  /**
   * True if the Authenticator is a sync-able Passkey.
   * @return syncable
   */
  @jakarta.annotation.Nonnull
  public Boolean getSyncable() {
    return syncable;
  }


  public void setSyncable(@jakarta.annotation.Nonnull Boolean syncable) {
    this.syncable = syncable;
  }


  public AccountAuthenticatorProperties deviceBound(@jakarta.annotation.Nonnull Boolean deviceBound) {
    this.deviceBound = deviceBound;
    return this;
  }

  /**
   * True if the Authenticator is bound to a device.
   * @return deviceBound
   */
  @jakarta.annotation.Nonnull
  public Boolean getDeviceBound() {
    return deviceBound;
  }


  public void setDeviceBound(@jakarta.annotation.Nonnull Boolean deviceBound) {
    this.deviceBound = deviceBound;
  }


  public AccountAuthenticatorProperties hardwareBacked(@jakarta.annotation.Nonnull Boolean hardwareBacked) {
    this.hardwareBacked = hardwareBacked;
    return this;
  }

  /**
   * True if the Authenticator is hardware backed.
   * @return hardwareBacked
   */
  @jakarta.annotation.Nonnull
  public Boolean getHardwareBacked() {
    return hardwareBacked;
  }


  public void setHardwareBacked(@jakarta.annotation.Nonnull Boolean hardwareBacked) {
    this.hardwareBacked = hardwareBacked;
  }


  public AccountAuthenticatorProperties attested(@jakarta.annotation.Nonnull Boolean attested) {
    this.attested = attested;
    return this;
  }

  /**
   * True if the Authenticator generated an attestation response during registration.
   * @return attested
   */
  @jakarta.annotation.Nonnull
  public Boolean getAttested() {
    return attested;
  }


  public void setAttested(@jakarta.annotation.Nonnull Boolean attested) {
    this.attested = attested;
  }


  public AccountAuthenticatorProperties discoverable(@jakarta.annotation.Nullable Boolean discoverable) {
    this.discoverable = discoverable;
    return this;
  }

  /**
   * True if the Authenticator is discoverable; may be unset.
   * @return discoverable
   */
  @jakarta.annotation.Nullable
  public Boolean getDiscoverable() {
    // Null here means the key was omitted, sent as null or never set.
    // Boolean.TRUE.equals(getDiscoverable()) yields false for null, whereas unboxing would throw
    // NullPointerException.
    return discoverable;
  }


  public void setDiscoverable(@jakarta.annotation.Nullable Boolean discoverable) {
    this.discoverable = discoverable;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AccountAuthenticatorProperties accountAuthenticatorProperties = (AccountAuthenticatorProperties) o;
    // All seven fields are compared with Objects.equals, so null matches only null: an instance
    // with discoverable unset differs from one with discoverable false. The exact-class test keeps
    // subclass instances from equalling base instances.
    return Objects.equals(this.phishingResistant, accountAuthenticatorProperties.phishingResistant) &&
        Objects.equals(this.userVerifying, accountAuthenticatorProperties.userVerifying) &&
        Objects.equals(this.syncable, accountAuthenticatorProperties.syncable) &&
        Objects.equals(this.deviceBound, accountAuthenticatorProperties.deviceBound) &&
        Objects.equals(this.hardwareBacked, accountAuthenticatorProperties.hardwareBacked) &&
        Objects.equals(this.attested, accountAuthenticatorProperties.attested) &&
        Objects.equals(this.discoverable, accountAuthenticatorProperties.discoverable);
  }

  private static <T> boolean equalsNullable(JsonNullable<T> a, JsonNullable<T> b) {
    return a == b || (a != null && b != null && a.isPresent() && b.isPresent() && Objects.deepEquals(a.get(), b.get()));
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields as equals, so equal objects hash alike. In Objects.hash a null
    // field counts as 0, while Boolean.TRUE and Boolean.FALSE count as 1231 and 1237.
    return Objects.hash(phishingResistant, userVerifying, syncable, deviceBound, hardwareBacked, attested, discoverable);
  }

  private static <T> int hashCodeNullable(JsonNullable<T> a) {
    if (a == null) {
      return 1;
    }
    return a.isPresent() ? Arrays.deepHashCode(new Object[]{a.get()}) : 31;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AccountAuthenticatorProperties {\n");
    // Each value first passes through StringUtil.redactIfSensitive under its JSON key. When that
    // call returns the value unchanged, a line reads like "    phishingResistant: true", and unset
    // fields print as null.
    sb.append("    phishingResistant: ").append(toIndentedString(StringUtil.redactIfSensitive("phishingResistant", phishingResistant))).append("\n");
    sb.append("    userVerifying: ").append(toIndentedString(StringUtil.redactIfSensitive("userVerifying", userVerifying))).append("\n");
    sb.append("    syncable: ").append(toIndentedString(StringUtil.redactIfSensitive("syncable", syncable))).append("\n");
    sb.append("    deviceBound: ").append(toIndentedString(StringUtil.redactIfSensitive("deviceBound", deviceBound))).append("\n");
    sb.append("    hardwareBacked: ").append(toIndentedString(StringUtil.redactIfSensitive("hardwareBacked", hardwareBacked))).append("\n");
    sb.append("    attested: ").append(toIndentedString(StringUtil.redactIfSensitive("attested", attested))).append("\n");
    sb.append("    discoverable: ").append(toIndentedString(StringUtil.redactIfSensitive("discoverable", discoverable))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null becomes the text null. Any newline in the value's text gets four spaces after it, so
    // nested output stays aligned under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Shared, mutable sets: openapiFields lists every accepted key and openapiRequiredFields the six
   * that must be present. Both validators read them on each call.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>();
    openapiFields.add("phishingResistant");
    openapiFields.add("userVerifying");
    openapiFields.add("syncable");
    openapiFields.add("deviceBound");
    openapiFields.add("hardwareBacked");
    openapiFields.add("attested");
    openapiFields.add("discoverable");

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>();
    openapiRequiredFields.add("phishingResistant");
    openapiRequiredFields.add("userVerifying");
    openapiRequiredFields.add("syncable");
    openapiRequiredFields.add("deviceBound");
    openapiRequiredFields.add("hardwareBacked");
    // discoverable is not added, which is what lets JSON omit it.
    openapiRequiredFields.add("attested");
  }

 /**
  * Validates the JSON Element and throws an exception if issues found
  *
  * @param jsonElement JSON Element
  * @throws IOException if the JSON Element is invalid with respect to AccountAuthenticatorProperties
  */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // A Java null element fails at once because six keys are required. The message lists the
      // whole required set in HashSet order.
      if (jsonElement == null) {
        if (!AccountAuthenticatorProperties.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in AccountAuthenticatorProperties is not found in the empty JSON string", AccountAuthenticatorProperties.openapiRequiredFields.toString()));
        }
      }

      // check to make sure all required properties/fields are present in the JSON string
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        // Rejects any non-object value, such as true, [] or a JsonNull passed in directly. The
        // nested call from the registration response reaches this line when its properties value
        // is JSON null.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected AccountAuthenticatorProperties to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }
      // Only the presence of each key is checked. get returns null for an absent key but a
      // JsonNull for a key sent as null, so {"syncable": null, ...} with the other five keys
      // passes. For {} the key reported is whichever of the six the set yields first.
      for (String requiredField : AccountAuthenticatorProperties.openapiRequiredFields) {
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found if the jsonElement is non-true candidate
   *
   * @param jsonElement JSON Element
   * @throws IOException if the JSON Element is a non-true candidate with respect to AccountAuthenticatorProperties
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs validateJsonElement first, which throws for null or non-object input. It then rejects
    // any key outside openapiFields, so all six required keys plus "extra": 1 fails on extra.
    AccountAuthenticatorProperties.validateJsonElement(jsonElement);
    if(jsonElement != null) {
      Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
       for (Map.Entry<String, JsonElement> entry : entries) {
        if (!AccountAuthenticatorProperties.openapiFields.contains(entry.getKey())) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `AccountAuthenticatorProperties` properties", entry.getKey()));
        }
       }
    }
  }


 /**
  * Create an instance of AccountAuthenticatorProperties given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of AccountAuthenticatorProperties
  * @throws IOException if the JSON string is invalid with respect to AccountAuthenticatorProperties
  */
  public static AccountAuthenticatorProperties fromJson(String jsonString) throws IOException {
    // Uses the shared Gson from JSON.getGson(). The checks above run here only when that Gson has
    // CustomTypeAdapterFactory registered, and their failures are IllegalArgumentException, not
    // the declared IOException.
    return JSON.getGson().fromJson(jsonString, AccountAuthenticatorProperties.class);
  }

 /**
  * Convert an instance of AccountAuthenticatorProperties to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // No validation runs on this path; fields left null are handed to Gson as null.
    return JSON.getGson().toJson(this);
  }


   public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
           // Returns null for unrelated types so Gson consults its next factory. Subclasses match
           // too and receive this base-class adapter.
           if (!AccountAuthenticatorProperties.class.isAssignableFrom(type.getRawType())) {
             return null;
           }
           final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
           // getDelegateAdapter skips this factory and gives the adapter Gson would otherwise
           // pick. Calling gson.getAdapter here instead would return this same wrapper and
           // recurse.
           final TypeAdapter<AccountAuthenticatorProperties> thisAdapter = gson.getDelegateAdapter(this, TypeToken.get(AccountAuthenticatorProperties.class));

           // nullSafe handles a JSON null before read and a null value before write, so read never
           // validates a JSON null for this object. The nested call from the registration response
           // bypasses this wrapper and does see such a null.
           return (TypeAdapter<T>) new TypeAdapter<AccountAuthenticatorProperties>() {
               @Override
               public void write(JsonWriter out, AccountAuthenticatorProperties value) throws IOException {
                   JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
                   elementAdapter.write(out, obj);
               }

               @Override
               public AccountAuthenticatorProperties read(JsonReader in) throws IOException {
                   // The entire value is read into a tree so it can be checked before binding. If
                   // validateJsonElement throws, fromJsonTree never runs and no instance is
                   // produced.
                   JsonElement jsonElement = elementAdapter.read(in);
                   AccountAuthenticatorProperties.validateJsonElement(jsonElement);
                   return thisAdapter.fromJsonTree(jsonElement);
               }

           }.nullSafe();
        }
    }
}
