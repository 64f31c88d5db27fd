/*
 * Models a key summary exchanged as JSON through Gson, with twenty serialized properties of which
 * only status is required. Four properties are open enums: each enum maps its wire string to a
 * constant, any string it does not list falls back to UNKNOWN_DEFAULT_OPEN_API, and a transient
 * companion field keeps the raw string. On reading, CustomTypeAdapterFactory parses a JSON tree,
 * checks it with validateJsonElement, binds it with Gson's delegate adapter and then records the
 * raw enum strings. On writing, it puts those raw strings back in place of the fallback constant,
 * so an unknown enum value round-trips unchanged.
 */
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

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Each property has a fluent setter that assigns and returns this so calls can chain, a plain
 * setter doing the same assignment, and a getter that returns the field as stored.
 */
public class KeySummaryResponse {
  public static final String SERIALIZED_NAME_KID = "kid";
  @SerializedName(SERIALIZED_NAME_KID)
  @Nullable
  private String kid;

  public static final String SERIALIZED_NAME_UUID = "uuid";
  @SerializedName(SERIALIZED_NAME_UUID)
  @Nullable
  private String uuid;

  /**
   * Gets or Sets type
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    /**
     * For this enum the wire values equal the constant names, unlike StatusEnum, whose wire values
     * are lowercase.
     */
    SIMPLE("SIMPLE"),
    
    COMPOSITE("COMPOSITE"),
    
    /**
     * Catch-all returned by fromValue for any unlisted string and for null. It also matches its
     * own literal string, so through getType that literal cannot be told apart from an unlisted
     * value.
     */
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    TypeEnum(String value) {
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
     * Linear scan with case-sensitive equals on the wire value: "SIMPLE" returns SIMPLE, while
     * "simple", "HYBRID" or null all reach the fallback, so this method never returns null and
     * never throws.
     */
    public static TypeEnum fromValue(String value) {
      
      for (TypeEnum b : TypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        // Gson's nextString also accepts a JSON number and returns its text, so 5 reads as "5" and
        // maps to the fallback constant; an object or array token makes it throw instead.
        String value = jsonReader.nextString();
        return TypeEnum.fromValue(value);
      }
    }

    /**
     * The result of fromValue is discarded, so any string is accepted. This method can only fail
     * where getAsString cannot produce a string, which validateJsonElement avoids by first
     * requiring a JSON primitive.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      TypeEnum.fromValue(value);
    }
  }

  /**
   * type stays null when the JSON has no type key, and getTypeAsString then returns null as well.
   */
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  @Nullable
  private TypeEnum type;

  /**
   * Gets or Sets previously deserialized but unknown enum value, when {@link #type} was the unknown default value.
   */
  private transient String typeAsString;

  /**
   * Get the actual (possibly unknown) value of the enum.
   *
   * <p>For known enum constants, this typically matches {@link #getType()}.
   * For unknown enum constants (both client-side and server-side),
   * the actual value is available via this method,
   * while {@link #getType()} returns {@link TypeEnum#UNKNOWN_DEFAULT_OPEN_API}.
   *
   * <p>This accessor does <em>not</em> introduce a new independent property;
   * it complements the {@code type} property.</p>
   */
  public String getTypeAsString() {
    // Null type short-circuits before the fallback check, so a missing type never reports a raw
    // string even if one was recorded.
    if (type == null) {
      return null;
    }
    // Example: reading {"type":"HYBRID","status":"active"} leaves type as UNKNOWN_DEFAULT_OPEN_API
    // and typeAsString as "HYBRID", so this returns "HYBRID"; for "SIMPLE" the answer comes from
    // the enum. typeAsString is transient, which Gson's default exclusion skips, so its only
    // assignment is in recordEnumWireValues.
    return type == TypeEnum.UNKNOWN_DEFAULT_OPEN_API ? typeAsString : String.valueOf(type.getValue());
  }
  public static final String SERIALIZED_NAME_KTY = "kty";
  @SerializedName(SERIALIZED_NAME_KTY)
  @Nullable
  private String kty;

  /**
   * Gets or Sets compositeMode
   */
  @JsonAdapter(CompositeModeEnum.Adapter.class)
  public enum CompositeModeEnum {
    /**
     * Matched on the exact wire strings shown, so "composite_signature" in lowercase falls back to
     * UNKNOWN_DEFAULT_OPEN_API.
     */
    COMPOSITE_KEM_COMBINE("COMPOSITE_KEM_COMBINE"),
    
    COMPOSITE_SIGNATURE("COMPOSITE_SIGNATURE"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    CompositeModeEnum(String value) {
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
     * Same case-sensitive scan as TypeEnum.fromValue: only the two listed strings map to their
     * constants, and everything else, null included, maps to the fallback.
     */
    public static CompositeModeEnum fromValue(String value) {
      
      for (CompositeModeEnum b : CompositeModeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<CompositeModeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CompositeModeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CompositeModeEnum read(final JsonReader jsonReader) throws IOException {
        // An unknown mode string becomes the fallback constant here; the raw text is kept
        // separately by recordEnumWireValues once the whole object has been bound.
        String value = jsonReader.nextString();
        return CompositeModeEnum.fromValue(value);
      }
    }

    /**
     * Accepts every string for the same reason as TypeEnum.validateJsonElement: the fromValue
     * lookup cannot fail.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      CompositeModeEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_COMPOSITE_MODE = "compositeMode";
  @SerializedName(SERIALIZED_NAME_COMPOSITE_MODE)
  @Nullable
  private CompositeModeEnum compositeMode;

  /**
   * Gets or Sets previously deserialized but unknown enum value, when {@link #compositeMode} was the unknown default value.
   */
  private transient String compositeModeAsString;

  /**
   * Get the actual (possibly unknown) value of the enum.
   *
   * <p>For known enum constants, this typically matches {@link #getCompositeMode()}.
   * For unknown enum constants (both client-side and server-side),
   * the actual value is available via this method,
   * while {@link #getCompositeMode()} returns {@link CompositeModeEnum#UNKNOWN_DEFAULT_OPEN_API}.
   *
   * <p>This accessor does <em>not</em> introduce a new independent property;
   * it complements the {@code compositeMode} property.</p>
   */
  public String getCompositeModeAsString() {
    if (compositeMode == null) {
      return null;
    }
    // For a known constant the recorded raw string is ignored and the enum value answers, so
    // compositeModeAsString matters only while compositeMode holds the fallback.
    return compositeMode == CompositeModeEnum.UNKNOWN_DEFAULT_OPEN_API ? compositeModeAsString : String.valueOf(compositeMode.getValue());
  }
  public static final String SERIALIZED_NAME_ALG = "alg";
  @SerializedName(SERIALIZED_NAME_ALG)
  @Nullable
  private String alg;

  public static final String SERIALIZED_NAME_KDF = "kdf";
  @SerializedName(SERIALIZED_NAME_KDF)
  @Nullable
  private String kdf;

  /**
   * Starts as an empty list rather than null, so a fresh instance can take addKeyOpsItem at once.
   * keyOps(null) or setKeyOps(null) can still make it null.
   */
  public static final String SERIALIZED_NAME_KEY_OPS = "keyOps";
  @SerializedName(SERIALIZED_NAME_KEY_OPS)
  @Nullable
  private List<String> keyOps = new ArrayList<>();

  public static final String SERIALIZED_NAME_EXPORTABLE = "exportable";
  @SerializedName(SERIALIZED_NAME_EXPORTABLE)
  @Nullable
  private Boolean exportable;

  /**
   * Gets or Sets origin
   */
  @JsonAdapter(OriginEnum.Adapter.class)
  public enum OriginEnum {
    /**
     * An origin string outside these two values is kept as the fallback constant plus
     * originAsString.
     */
    GENERATED("GENERATED"),
    
    IMPORTED("IMPORTED"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    OriginEnum(String value) {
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
     * Only "GENERATED" and "IMPORTED" match; for example "generated" returns
     * UNKNOWN_DEFAULT_OPEN_API.
     */
    public static OriginEnum fromValue(String value) {
      
      for (OriginEnum b : OriginEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<OriginEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final OriginEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public OriginEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return OriginEnum.fromValue(value);
      }
    }

    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      OriginEnum.fromValue(value);
    }
  }

  public static final String SERIALIZED_NAME_ORIGIN = "origin";
  @SerializedName(SERIALIZED_NAME_ORIGIN)
  @Nullable
  private OriginEnum origin;

  /**
   * Gets or Sets previously deserialized but unknown enum value, when {@link #origin} was the unknown default value.
   */
  private transient String originAsString;

  /**
   * Get the actual (possibly unknown) value of the enum.
   *
   * <p>For known enum constants, this typically matches {@link #getOrigin()}.
   * For unknown enum constants (both client-side and server-side),
   * the actual value is available via this method,
   * while {@link #getOrigin()} returns {@link OriginEnum#UNKNOWN_DEFAULT_OPEN_API}.
   *
   * <p>This accessor does <em>not</em> introduce a new independent property;
   * it complements the {@code origin} property.</p>
   */
  public String getOriginAsString() {
    if (origin == null) {
      return null;
    }
    // With origin read from "EXTERNAL", this returns "EXTERNAL"; with origin set in code to
    // IMPORTED it returns "IMPORTED" no matter what originAsString holds.
    return origin == OriginEnum.UNKNOWN_DEFAULT_OPEN_API ? originAsString : String.valueOf(origin.getValue());
  }
  public static final String SERIALIZED_NAME_RESTRICTED = "restricted";
  @SerializedName(SERIALIZED_NAME_RESTRICTED)
  @Nullable
  private Boolean restricted;

  /**
   * Gets or Sets status
   */
  @JsonAdapter(StatusEnum.Adapter.class)
  public enum StatusEnum {
    /**
     * Wire values are lowercase while the constant names are uppercase, so a JSON status of
     * "ACTIVE" does not match and becomes UNKNOWN_DEFAULT_OPEN_API.
     */
    ACTIVE("active"),
    
    PENDING_ROTATION("pending_rotation"),
    
    ROTATED("rotated"),
    
    EXPIRED("expired"),
    
    REVOKED("revoked"),
    
    ARCHIVED("archived"),
    
    DELETED_LOGICAL("deleted_logical"),
    
    SUSPENDED("suspended"),
    
    PENDING_DESTRUCTION("pending_destruction"),
    
    UNKNOWN_DEFAULT_OPEN_API("unknown_default_open_api");

    private String value;

    StatusEnum(String value) {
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
     * Trace: fromValue("revoked") checks ACTIVE, PENDING_ROTATION, ROTATED and EXPIRED, then
     * returns REVOKED. fromValue("REVOKED") fails all ten comparisons, the fallback's own
     * included, and returns UNKNOWN_DEFAULT_OPEN_API.
     */
    public static StatusEnum fromValue(String value) {
      
      for (StatusEnum b : StatusEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      
      return UNKNOWN_DEFAULT_OPEN_API;
    }

    public static class Adapter extends TypeAdapter<StatusEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StatusEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return StatusEnum.fromValue(value);
      }
    }

    /**
     * Never rejects an unknown status string; the presence and shape of status are enforced in
     * KeySummaryResponse.validateJsonElement instead.
     */
    public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      String value = jsonElement.getAsString();
      StatusEnum.fromValue(value);
    }
  }

  /**
   * The only required property: it is listed in openapiRequiredFields, and validateJsonElement
   * rejects a missing or JSON-null status on the read path.
   */
  public static final String SERIALIZED_NAME_STATUS = "status";
  @SerializedName(SERIALIZED_NAME_STATUS)
  @Nonnull
  private StatusEnum status;

  /**
   * Gets or Sets previously deserialized but unknown enum value, when {@link #status} was the unknown default value.
   */
  private transient String statusAsString;

  /**
   * Get the actual (possibly unknown) value of the enum.
   *
   * <p>For known enum constants, this typically matches {@link #getStatus()}.
   * For unknown enum constants (both client-side and server-side),
   * the actual value is available via this method,
   * while {@link #getStatus()} returns {@link StatusEnum#UNKNOWN_DEFAULT_OPEN_API}.
   *
   * <p>This accessor does <em>not</em> introduce a new independent property;
   * it complements the {@code status} property.</p>
   */
  public String getStatusAsString() {
    // After a read through CustomTypeAdapterFactory, status is non-null, because validation
    // rejects a missing or null status and fromValue never yields null. A null here comes only
    // from an instance built in code.
    if (status == null) {
      return null;
    }
    return status == StatusEnum.UNKNOWN_DEFAULT_OPEN_API ? statusAsString : String.valueOf(status.getValue());
  }
  /**
   * Timestamps are held as plain strings. The only check in this class is that each is a JSON
   * primitive when present; no date format is parsed or enforced.
   */
  public static final String SERIALIZED_NAME_CREATED_AT = "createdAt";
  @SerializedName(SERIALIZED_NAME_CREATED_AT)
  @Nullable
  private String createdAt;

  public static final String SERIALIZED_NAME_EXPIRES_AT = "expiresAt";
  @SerializedName(SERIALIZED_NAME_EXPIRES_AT)
  @Nullable
  private String expiresAt;

  public static final String SERIALIZED_NAME_SOFT_LIMIT_EXPIRATION = "softLimitExpiration";
  @SerializedName(SERIALIZED_NAME_SOFT_LIMIT_EXPIRATION)
  @Nullable
  private String softLimitExpiration;

  public static final String SERIALIZED_NAME_DELETED_AT = "deletedAt";
  @SerializedName(SERIALIZED_NAME_DELETED_AT)
  @Nullable
  private String deletedAt;

  /**
   * No relation between usageCount, softUsageLimit and maxUsageLimit is checked anywhere in this
   * class; they are stored independently as given.
   */
  public static final String SERIALIZED_NAME_USAGE_COUNT = "usageCount";
  @SerializedName(SERIALIZED_NAME_USAGE_COUNT)
  @Nullable
  private Integer usageCount;

  public static final String SERIALIZED_NAME_SOFT_USAGE_LIMIT = "softUsageLimit";
  @SerializedName(SERIALIZED_NAME_SOFT_USAGE_LIMIT)
  @Nullable
  private Integer softUsageLimit;

  public static final String SERIALIZED_NAME_MAX_USAGE_LIMIT = "maxUsageLimit";
  @SerializedName(SERIALIZED_NAME_MAX_USAGE_LIMIT)
  @Nullable
  private Integer maxUsageLimit;

  public static final String SERIALIZED_NAME_PRIMARY_MATERIAL_VERSION = "primaryMaterialVersion";
  @SerializedName(SERIALIZED_NAME_PRIMARY_MATERIAL_VERSION)
  @Nullable
  private Integer primaryMaterialVersion;

  public KeySummaryResponse kid(@Nullable String kid) {
    this.kid = kid;
    return this;
  }

   /**
   * Get kid
   * @return kid
  **/
  @Nullable

  public String getKid() {
    return kid;
  }

  public void setKid(@Nullable String kid) {
    this.kid = kid;
  }

  public KeySummaryResponse uuid(@Nullable String uuid) {
    this.uuid = uuid;
    return this;
  }

   /**
   * Get uuid
   * @return uuid
  **/
  @Nullable

  public String getUuid() {
    return uuid;
  }

  public void setUuid(@Nullable String uuid) {
    this.uuid = uuid;
  }

  /**
   * Setting type leaves typeAsString untouched, so a raw string recorded during a read survives a
   * later change and is reported again if type is set back to UNKNOWN_DEFAULT_OPEN_API.
   */
  public KeySummaryResponse type(@Nullable TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * Get type
   * @return type
  **/
  @Nullable

  public TypeEnum getType() {
    return type;
  }

  public void setType(@Nullable TypeEnum type) {
    this.type = type;
  }

  public KeySummaryResponse kty(@Nullable String kty) {
    this.kty = kty;
    return this;
  }

   /**
   * Get kty
   * @return kty
  **/
  @Nullable

  public String getKty() {
    return kty;
  }

  public void setKty(@Nullable String kty) {
    this.kty = kty;
  }

  public KeySummaryResponse compositeMode(@Nullable CompositeModeEnum compositeMode) {
    this.compositeMode = compositeMode;
    return this;
  }

   /**
   * Get compositeMode
   * @return compositeMode
  **/
  @Nullable

  public CompositeModeEnum getCompositeMode() {
    return compositeMode;
  }

  public void setCompositeMode(@Nullable CompositeModeEnum compositeMode) {
    this.compositeMode = compositeMode;
  }

  public KeySummaryResponse alg(@Nullable String alg) {
    this.alg = alg;
    return this;
  }

   /**
   * Get alg
   * @return alg
  **/
  @Nullable

  public String getAlg() {
    return alg;
  }

  public void setAlg(@Nullable String alg) {
    this.alg = alg;
  }

  public KeySummaryResponse kdf(@Nullable String kdf) {
    this.kdf = kdf;
    return this;
  }

   /**
   * Get kdf
   * @return kdf
  **/
  @Nullable

  public String getKdf() {
    return kdf;
  }

  public void setKdf(@Nullable String kdf) {
    this.kdf = kdf;
  }

  /**
   * Stores the caller's list reference directly, so later changes to that list show through
   * getKeyOps, equals and hashCode.
   */
  public KeySummaryResponse keyOps(@Nullable List<String> keyOps) {
    this.keyOps = keyOps;
    return this;
  }

  public KeySummaryResponse addKeyOpsItem(String keyOpsItem) {
    // This null check is needed because keyOps(null) or setKeyOps(null) can clear the field. After
    // setKeyOps(null), addKeyOpsItem("sign") creates a new list holding only "sign".
    if (this.keyOps == null) {
      this.keyOps = new ArrayList<>();
    }
    this.keyOps.add(keyOpsItem);
    return this;
  }

   /**
   * Get keyOps
   * @return keyOps
  **/
  @Nullable

  public List<String> getKeyOps() {
    // Returns the stored list itself, not a copy, so callers that mutate it change this instance.
    return keyOps;
  }

  public void setKeyOps(@Nullable List<String> keyOps) {
    this.keyOps = keyOps;
  }

  public KeySummaryResponse exportable(@Nullable Boolean exportable) {
    this.exportable = exportable;
    return this;
  }

   /**
   * Get exportable
   * @return exportable
  **/
  @Nullable

  public Boolean getExportable() {
    return exportable;
  }

  public void setExportable(@Nullable Boolean exportable) {
    this.exportable = exportable;
  }

  public KeySummaryResponse origin(@Nullable OriginEnum origin) {
    this.origin = origin;
    return this;
  }

   /**
   * Get origin
   * @return origin
  **/
  @Nullable

  public OriginEnum getOrigin() {
    return origin;
  }

  public void setOrigin(@Nullable OriginEnum origin) {
    this.origin = origin;
  }

  public KeySummaryResponse restricted(@Nullable Boolean restricted) {
    this.restricted = restricted;
    return this;
  }

   /**
   * Get restricted
   * @return restricted
  **/
  @Nullable

  public Boolean getRestricted() {
    return restricted;
  }

  public void setRestricted(@Nullable Boolean restricted) {
    this.restricted = restricted;
  }

  /**
   * Stores the argument as given, null included; after a null, getStatus and getStatusAsString
   * both return null.
   */
  public KeySummaryResponse status(@Nonnull StatusEnum status) {
    this.status = status;
    return this;
  }

  @Nonnull
  public StatusEnum getStatus() {
    return status;
  }

  public void setStatus(@Nonnull StatusEnum status) {
    this.status = status;
  }

  public KeySummaryResponse createdAt(@Nullable String createdAt) {
    this.createdAt = createdAt;
    return this;
  }

   /**
   * Get createdAt
   * @return createdAt
  **/
  @Nullable

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(@Nullable String createdAt) {
    this.createdAt = createdAt;
  }

  public KeySummaryResponse expiresAt(@Nullable String expiresAt) {
    this.expiresAt = expiresAt;
    return this;
  }

   /**
   * Get expiresAt
   * @return expiresAt
  **/
  @Nullable

  public String getExpiresAt() {
    return expiresAt;
  }

  public void setExpiresAt(@Nullable String expiresAt) {
    this.expiresAt = expiresAt;
  }

  public KeySummaryResponse softLimitExpiration(@Nullable String softLimitExpiration) {
    this.softLimitExpiration = softLimitExpiration;
    return this;
  }

   /**
   * Get softLimitExpiration
   * @return softLimitExpiration
  **/
  @Nullable

  public String getSoftLimitExpiration() {
    return softLimitExpiration;
  }

  public void setSoftLimitExpiration(@Nullable String softLimitExpiration) {
    this.softLimitExpiration = softLimitExpiration;
  }

  public KeySummaryResponse deletedAt(@Nullable String deletedAt) {
    this.deletedAt = deletedAt;
    return this;
  }

   /**
   * Get deletedAt
   * @return deletedAt
  **/
  @Nullable

  public String getDeletedAt() {
    return deletedAt;
  }

  public void setDeletedAt(@Nullable String deletedAt) {
    this.deletedAt = deletedAt;
  }

  public KeySummaryResponse usageCount(@Nullable Integer usageCount) {
    this.usageCount = usageCount;
    return this;
  }

   /**
   * Get usageCount
   * @return usageCount
  **/
  @Nullable

  public Integer getUsageCount() {
    return usageCount;
  }

  public void setUsageCount(@Nullable Integer usageCount) {
    this.usageCount = usageCount;
  }

  public KeySummaryResponse softUsageLimit(@Nullable Integer softUsageLimit) {
    this.softUsageLimit = softUsageLimit;
    return this;
  }

   /**
   * Get softUsageLimit
   * @return softUsageLimit
  **/
  @Nullable

  public Integer getSoftUsageLimit() {
    return softUsageLimit;
  }

  public void setSoftUsageLimit(@Nullable Integer softUsageLimit) {
    this.softUsageLimit = softUsageLimit;
  }

  public KeySummaryResponse maxUsageLimit(@Nullable Integer maxUsageLimit) {
    this.maxUsageLimit = maxUsageLimit;
    return this;
  }

   /**
   * Get maxUsageLimit
   * @return maxUsageLimit
  **/
  @Nullable

  public Integer getMaxUsageLimit() {
    return maxUsageLimit;
  }

  public void setMaxUsageLimit(@Nullable Integer maxUsageLimit) {
    this.maxUsageLimit = maxUsageLimit;
  }

  public KeySummaryResponse primaryMaterialVersion(@Nullable Integer primaryMaterialVersion) {
    this.primaryMaterialVersion = primaryMaterialVersion;
    return this;
  }

   /**
   * Get primaryMaterialVersion
   * @return primaryMaterialVersion
  **/
  @Nullable

  public Integer getPrimaryMaterialVersion() {
    return primaryMaterialVersion;
  }

  public void setPrimaryMaterialVersion(@Nullable Integer primaryMaterialVersion) {
    this.primaryMaterialVersion = primaryMaterialVersion;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain KeySummaryResponse, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeySummaryResponse keySummaryResponse = (KeySummaryResponse) o;
    // Compares exactly the twenty serialized fields and none of the transient raw strings. Two
    // instances read from "type":"HYBRID" and "type":"OTHER" are therefore equal, since both hold
    // UNKNOWN_DEFAULT_OPEN_API.
    return Objects.equals(this.kid, keySummaryResponse.kid) &&
        Objects.equals(this.uuid, keySummaryResponse.uuid) &&
        Objects.equals(this.type, keySummaryResponse.type) &&
        Objects.equals(this.kty, keySummaryResponse.kty) &&
        Objects.equals(this.compositeMode, keySummaryResponse.compositeMode) &&
        Objects.equals(this.alg, keySummaryResponse.alg) &&
        Objects.equals(this.kdf, keySummaryResponse.kdf) &&
        Objects.equals(this.keyOps, keySummaryResponse.keyOps) &&
        Objects.equals(this.exportable, keySummaryResponse.exportable) &&
        Objects.equals(this.origin, keySummaryResponse.origin) &&
        Objects.equals(this.restricted, keySummaryResponse.restricted) &&
        Objects.equals(this.status, keySummaryResponse.status) &&
        Objects.equals(this.createdAt, keySummaryResponse.createdAt) &&
        Objects.equals(this.expiresAt, keySummaryResponse.expiresAt) &&
        Objects.equals(this.softLimitExpiration, keySummaryResponse.softLimitExpiration) &&
        Objects.equals(this.deletedAt, keySummaryResponse.deletedAt) &&
        Objects.equals(this.usageCount, keySummaryResponse.usageCount) &&
        Objects.equals(this.softUsageLimit, keySummaryResponse.softUsageLimit) &&
        Objects.equals(this.maxUsageLimit, keySummaryResponse.maxUsageLimit) &&
        Objects.equals(this.primaryMaterialVersion, keySummaryResponse.primaryMaterialVersion);
  }

  @Override
  public int hashCode() {
    // Hashes the same twenty fields that equals compares, keeping the two consistent. keyOps
    // contributes through List.hashCode, so mutating a shared list changes the hash of an instance
    // already stored in a hash-based collection.
    return Objects.hash(kid, uuid, type, kty, compositeMode, alg, kdf, keyOps, exportable, origin, restricted, status, createdAt, expiresAt, softLimitExpiration, deletedAt, usageCount, softUsageLimit, maxUsageLimit, primaryMaterialVersion);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeySummaryResponse {\n");
    // Each value is passed with its JSON key to StringUtil.redactIfSensitive, which decides what
    // text represents it, before the result is indented.
    sb.append("    kid: ").append(toIndentedString(StringUtil.redactIfSensitive("kid", kid))).append("\n");
    sb.append("    uuid: ").append(toIndentedString(StringUtil.redactIfSensitive("uuid", uuid))).append("\n");
    sb.append("    type: ").append(toIndentedString(StringUtil.redactIfSensitive("type", type))).append("\n");
    sb.append("    kty: ").append(toIndentedString(StringUtil.redactIfSensitive("kty", kty))).append("\n");
    sb.append("    compositeMode: ").append(toIndentedString(StringUtil.redactIfSensitive("compositeMode", compositeMode))).append("\n");
    sb.append("    alg: ").append(toIndentedString(StringUtil.redactIfSensitive("alg", alg))).append("\n");
    sb.append("    kdf: ").append(toIndentedString(StringUtil.redactIfSensitive("kdf", kdf))).append("\n");
    sb.append("    keyOps: ").append(toIndentedString(StringUtil.redactIfSensitive("keyOps", keyOps))).append("\n");
    sb.append("    exportable: ").append(toIndentedString(StringUtil.redactIfSensitive("exportable", exportable))).append("\n");
    sb.append("    origin: ").append(toIndentedString(StringUtil.redactIfSensitive("origin", origin))).append("\n");
    sb.append("    restricted: ").append(toIndentedString(StringUtil.redactIfSensitive("restricted", restricted))).append("\n");
    sb.append("    status: ").append(toIndentedString(StringUtil.redactIfSensitive("status", status))).append("\n");
    sb.append("    createdAt: ").append(toIndentedString(StringUtil.redactIfSensitive("createdAt", createdAt))).append("\n");
    sb.append("    expiresAt: ").append(toIndentedString(StringUtil.redactIfSensitive("expiresAt", expiresAt))).append("\n");
    sb.append("    softLimitExpiration: ").append(toIndentedString(StringUtil.redactIfSensitive("softLimitExpiration", softLimitExpiration))).append("\n");
    sb.append("    deletedAt: ").append(toIndentedString(StringUtil.redactIfSensitive("deletedAt", deletedAt))).append("\n");
    sb.append("    usageCount: ").append(toIndentedString(StringUtil.redactIfSensitive("usageCount", usageCount))).append("\n");
    sb.append("    softUsageLimit: ").append(toIndentedString(StringUtil.redactIfSensitive("softUsageLimit", softUsageLimit))).append("\n");
    sb.append("    maxUsageLimit: ").append(toIndentedString(StringUtil.redactIfSensitive("maxUsageLimit", maxUsageLimit))).append("\n");
    sb.append("    primaryMaterialVersion: ").append(toIndentedString(StringUtil.redactIfSensitive("primaryMaterialVersion", primaryMaterialVersion))).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null value prints as the word null, so an unset field still shows its line.
    if (o == null) {
      return "null";
    }
    // Indents continuation lines to stay inside the braces: "a\nb" becomes "a\n    b", while the
    // first line keeps the indent that toString already wrote.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Both sets are consulted at validation time: openapiFields by validateJsonElementAsCandidate to
   * reject extra keys, and openapiRequiredFields by validateJsonElement's null check and presence
   * loop. Changing either changes which JSON is accepted.
   */
  public static HashSet<String> openapiFields;
  public static HashSet<String> openapiRequiredFields;

  static {
    // a set of all properties/fields (JSON key names)
    openapiFields = new HashSet<String>(Arrays.asList("kid", "uuid", "type", "kty", "compositeMode", "alg", "kdf", "keyOps", "exportable", "origin", "restricted", "status", "createdAt", "expiresAt", "softLimitExpiration", "deletedAt", "usageCount", "softUsageLimit", "maxUsageLimit", "primaryMaterialVersion"));

    // a set of required properties/fields (JSON key names)
    openapiRequiredFields = new HashSet<String>(Arrays.asList("status"));
  }

  /**
   * Runs after binding and records the raw string for all four enum keys, known values included. A
   * key that is absent or JSON null records null, which clears any earlier raw string on the
   * instance.
   */
  private static void recordEnumWireValues(KeySummaryResponse instance, JsonObject jsonObj) {
    instance.typeAsString = KeySummaryResponse.wireString(jsonObj.get(SERIALIZED_NAME_TYPE));
    instance.compositeModeAsString = KeySummaryResponse.wireString(jsonObj.get(SERIALIZED_NAME_COMPOSITE_MODE));
    instance.originAsString = KeySummaryResponse.wireString(jsonObj.get(SERIALIZED_NAME_ORIGIN));
    instance.statusAsString = KeySummaryResponse.wireString(jsonObj.get(SERIALIZED_NAME_STATUS));
  }

  /**
   * Overwrites a property only when its field holds the fallback constant and a raw string was
   * recorded. Example: type read from "HYBRID" is written back as "HYBRID" instead of
   * "unknown_default_open_api", whereas a type set to the fallback in code, with no recorded
   * string, is written as the enum's own value.
   */
  private static void writeEnumWireValues(KeySummaryResponse value, JsonObject obj) {
    if (value.type == TypeEnum.UNKNOWN_DEFAULT_OPEN_API && value.typeAsString != null) {
      obj.addProperty(SERIALIZED_NAME_TYPE, value.typeAsString);
    }
    if (value.compositeMode == CompositeModeEnum.UNKNOWN_DEFAULT_OPEN_API && value.compositeModeAsString != null) {
      obj.addProperty(SERIALIZED_NAME_COMPOSITE_MODE, value.compositeModeAsString);
    }
    if (value.origin == OriginEnum.UNKNOWN_DEFAULT_OPEN_API && value.originAsString != null) {
      obj.addProperty(SERIALIZED_NAME_ORIGIN, value.originAsString);
    }
    if (value.status == StatusEnum.UNKNOWN_DEFAULT_OPEN_API && value.statusAsString != null) {
      obj.addProperty(SERIALIZED_NAME_STATUS, value.statusAsString);
    }
  }

  /**
   * jsonObj.get returns null for an absent key and JsonNull for an explicit null, and both map to
   * null. Any other primitive gives its text, so a number 3 becomes "3".
   */
  private static String wireString(JsonElement element) {
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  /**
   * Validates the JSON Element and throws an exception if issues found
   *
   * @param jsonElement JSON Element
   * @throws IllegalArgumentException if the JSON Element is invalid with respect to KeySummaryResponse
   */
  public static void validateJsonElement(JsonElement jsonElement) throws IOException {
      // Since openapiRequiredFields contains "status", a null element always throws here, which is
      // what lets the later getAsJsonObject calls run without a null guard.
      if (jsonElement == null && !KeySummaryResponse.openapiRequiredFields.isEmpty()) { // has required fields but JSON element is null
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field(s) %s in KeySummaryResponse is not found in the empty JSON string", KeySummaryResponse.openapiRequiredFields.toString()));
      }

      // Rejects a top-level array, string, number or boolean before any field lookup, so
      // getAsJsonObject below cannot fail on shape.
      if (jsonElement != null && !jsonElement.isJsonObject()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected KeySummaryResponse to be a JSON object but got %s", StringUtil.describeJson(jsonElement)));
      }

      // check to make sure all required properties/fields are present in the JSON string
      for (String requiredField : KeySummaryResponse.openapiRequiredFields) {
        // get returns null only for an absent key. A key present with JSON null passes this loop,
        // and for status it is caught by the primitive check further down.
        if (jsonElement.getAsJsonObject().get(requiredField) == null) {
          throw new IllegalArgumentException(String.format(Locale.ROOT, "The required field `%s` is not found in the JSON string", requiredField));
        }
      }
      JsonObject jsonObj = jsonElement.getAsJsonObject();
      // Pattern for optional string fields: an absent or JSON-null value is allowed and an object
      // or array is rejected, while a number or boolean still passes because it is a primitive.
      if ((jsonObj.get("kid") != null && !jsonObj.get("kid").isJsonNull()) && !jsonObj.get("kid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kid"))));
      }
      if ((jsonObj.get("uuid") != null && !jsonObj.get("uuid").isJsonNull()) && !jsonObj.get("uuid").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `uuid` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("uuid"))));
      }
      if ((jsonObj.get("type") != null && !jsonObj.get("type").isJsonNull()) && !jsonObj.get("type").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `type` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("type"))));
      }
      // Enum validation runs only after the primitive check, so getAsString inside it sees a
      // primitive; unknown strings still pass.
      if ((jsonObj.get("type") != null && !jsonObj.get("type").isJsonNull())) {
        TypeEnum.validateJsonElement(jsonObj.get("type"));
      }
      if ((jsonObj.get("kty") != null && !jsonObj.get("kty").isJsonNull()) && !jsonObj.get("kty").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kty` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kty"))));
      }
      if ((jsonObj.get("compositeMode") != null && !jsonObj.get("compositeMode").isJsonNull()) && !jsonObj.get("compositeMode").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `compositeMode` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("compositeMode"))));
      }
      if ((jsonObj.get("compositeMode") != null && !jsonObj.get("compositeMode").isJsonNull())) {
        CompositeModeEnum.validateJsonElement(jsonObj.get("compositeMode"));
      }
      if ((jsonObj.get("alg") != null && !jsonObj.get("alg").isJsonNull()) && !jsonObj.get("alg").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `alg` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("alg"))));
      }
      if ((jsonObj.get("kdf") != null && !jsonObj.get("kdf").isJsonNull()) && !jsonObj.get("kdf").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `kdf` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("kdf"))));
      }
      // ensure the optional json data is an array if present
      if (jsonObj.get("keyOps") != null && !jsonObj.get("keyOps").isJsonNull() && !jsonObj.get("keyOps").isJsonArray()) {
        // Only the container shape is checked: elements of keyOps are not inspected here, so an
        // array such as [1, {}] passes this method.
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `keyOps` to be an array in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("keyOps"))));
      }
      if ((jsonObj.get("origin") != null && !jsonObj.get("origin").isJsonNull()) && !jsonObj.get("origin").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `origin` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("origin"))));
      }
      if ((jsonObj.get("origin") != null && !jsonObj.get("origin").isJsonNull())) {
        OriginEnum.validateJsonElement(jsonObj.get("origin"));
      }
      // No null guard is needed because the required-field loop has already confirmed the key
      // exists. An explicit "status": null reaches this line as JsonNull, is not a primitive, and
      // is rejected here.
      if (!jsonObj.get("status").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `status` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("status"))));
      }
      // After the primitive check this cannot reject an unknown status string; it maps to the
      // fallback constant when bound.
      StatusEnum.validateJsonElement(jsonObj.get("status"));
      if ((jsonObj.get("createdAt") != null && !jsonObj.get("createdAt").isJsonNull()) && !jsonObj.get("createdAt").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `createdAt` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("createdAt"))));
      }
      if ((jsonObj.get("expiresAt") != null && !jsonObj.get("expiresAt").isJsonNull()) && !jsonObj.get("expiresAt").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `expiresAt` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("expiresAt"))));
      }
      if ((jsonObj.get("softLimitExpiration") != null && !jsonObj.get("softLimitExpiration").isJsonNull()) && !jsonObj.get("softLimitExpiration").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `softLimitExpiration` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("softLimitExpiration"))));
      }
      // exportable, restricted and the four Integer fields have no check in this method; their
      // conversion is left to the delegate adapter's binding in read.
      if ((jsonObj.get("deletedAt") != null && !jsonObj.get("deletedAt").isJsonNull()) && !jsonObj.get("deletedAt").isJsonPrimitive()) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "Expected the field `deletedAt` to be a primitive type in the JSON string but got %s", StringUtil.describeJson(jsonObj.get("deletedAt"))));
      }
  }

  /**
   * Validates the JSON Element and additionally rejects any field that is not
   * a KeySummaryResponse property.
   *
   * @throws IllegalArgumentException if the JSON Element is invalid or has undefined fields
   */
  public static void validateJsonElementAsCandidate(JsonElement jsonElement) throws IOException {
    // Runs the full validation first, so a missing status or a wrongly shaped field fails here
    // before the extra-key scan.
    validateJsonElement(jsonElement);
    // Reached with null only if openapiRequiredFields is emptied, since validateJsonElement
    // otherwise throws for null.
    if (jsonElement == null) {
      return;
    }

    Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();
    for (Map.Entry<String, JsonElement> entry : entries) {
      // Keys are matched exactly and case-sensitively against openapiFields:
      // {"status":"active","note":"x"} passes validateJsonElement but fails here on "note", and
      // "Status" would fail as well.
      if (!KeySummaryResponse.openapiFields.contains(entry.getKey())) {
        throw new IllegalArgumentException(String.format(Locale.ROOT, "The field `%s` in the JSON string is not defined in the `KeySummaryResponse` properties",
            entry.getKey()));
      }
    }
  }

  /**
   * Wraps Gson's reflective handling of KeySummaryResponse with validation on read and restoration
   * of raw enum strings on write; it takes effect only where this factory is registered with the
   * Gson instance.
   */
  public static class CustomTypeAdapterFactory implements TypeAdapterFactory {
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
       // Returning null tells Gson this factory does not handle the requested type, so Gson goes
       // on to other factories.
       if (!KeySummaryResponse.class.isAssignableFrom(type.getRawType())) {
         return null; // this class only serializes 'KeySummaryResponse' and its subtypes
       }
       final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
       // getDelegateAdapter skips this factory and returns the next adapter in line, which avoids
       // recursing back into this wrapper while still honouring @SerializedName and the enum
       // adapters.
       final TypeAdapter<KeySummaryResponse> thisAdapter
                        = gson.getDelegateAdapter(this, TypeToken.get(KeySummaryResponse.class));

       // The nullSafe wrapper writes JSON null for a null value and returns null for a JSON null
       // without entering read or write, so a top-level null never reaches validateJsonElement.
       return (TypeAdapter<T>) new TypeAdapter<KeySummaryResponse>() {
           @Override
           public void write(JsonWriter out, KeySummaryResponse value) throws IOException {
             // The delegate writes every serialized field, with fallback enum constants as
             // "unknown_default_open_api". The patch step then replaces those entries before
             // anything reaches the writer, which is why the tree is built first instead of
             // streaming directly.
             JsonObject obj = thisAdapter.toJsonTree(value).getAsJsonObject();
             KeySummaryResponse.writeEnumWireValues(value, obj);
             elementAdapter.write(out, obj);
             
           }

           @Override
           public KeySummaryResponse read(JsonReader in) throws IOException {
             // Reads the whole value into a tree so it can be validated, bound and then scanned
             // again for raw enum strings, all from one pass over the input.
             JsonElement jsonElement = elementAdapter.read(in);
             // Throws IllegalArgumentException before any instance is created, so invalid input
             // never yields a partly filled object.
             KeySummaryResponse.validateJsonElement(jsonElement);
             KeySummaryResponse instance = thisAdapter.fromJsonTree(jsonElement);
             // Must follow fromJsonTree because the instance exists only from that point, and the
             // delegate ignores the transient raw-string fields, so they would otherwise stay
             // null.
             KeySummaryResponse.recordEnumWireValues(instance, jsonElement.getAsJsonObject());
             return instance;
           }

       }.nullSafe();
    }
  }

 /**
  * Create an instance of KeySummaryResponse given an JSON string
  *
  * @param jsonString JSON string
  * @return An instance of KeySummaryResponse
  * @throws IOException if the JSON string is invalid with respect to KeySummaryResponse
  */
  public static KeySummaryResponse fromJson(String jsonString) throws IOException {
    // Parses with the shared Gson from JSON.getGson(); a null input string yields null rather than
    // an instance.
    return JSON.getGson().fromJson(jsonString, KeySummaryResponse.class);
  }

 /**
  * Convert an instance of KeySummaryResponse to an JSON string
  *
  * @return JSON string
  */
  public String toJson() {
    // Serializes through the same shared Gson, so the output follows whatever adapters that
    // instance has registered for this class.
    return JSON.getGson().toJson(this);
  }
}
