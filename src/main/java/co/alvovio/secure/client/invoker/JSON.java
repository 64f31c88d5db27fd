/*
 * Builds a single Gson once, when the class is loaded, and configures it with ISO-8601 adapters
 * for OffsetDateTime and LocalDate plus one type adapter factory per model class. serialize,
 * deserialize and getGson all hand out that same instance. deserialize passes a body through
 * unparsed only when the caller asked for a String. The two nested date adapters turn text they
 * cannot parse into JsonParseException, so a bad date surfaces the same way as any other malformed
 * JSON.
 */
package co.alvovio.secure.client.invoker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The one Gson the generated client and its models share. Every model's CustomTypeAdapterFactory
 * is registered, so each model validates its JSON while it is read; null members are not
 * written; parse failures reach the caller unwrapped.
 */
public class JSON {
    /**
     * Initialised by the static initialiser, which the JVM runs once and publishes to all threads,
     * so no lazy check or lock is needed. Gson instances can be used from several threads at once.
     */
    private static final Gson gson = createGson();

    private static Gson createGson() {
        // Each registerTypeAdapter call binds an adapter to exactly that class, so a field
        // declared as OffsetDateTime or LocalDate is read and written through the nested adapters
        // rather than by Gson's reflection.
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter())
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter());
        // A factory that returns null for a type passes it on to the next factory, so each model's
        // factory only has to recognise its own class. A model left out of this list would still
        // be handled, but by Gson's reflective adapter, which skips the model's
        // validateJsonElement check.
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AccountAuthenticatorPasskeyRegistrationResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AccountAuthenticatorProperties.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AccountAuthenticatorResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AccountAuthenticatorTotpEnrolmentResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AlgorithmPolicy.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AlgorithmTransformation.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.AuthorizationServerMetadata.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ConversionRecommendations.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.CryptoPolicyInfo.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.CryptoUtilityApi.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DecisionMetadata.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DecryptJweRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DecryptResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DecryptVerifyRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DecryptVerifyResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.DeviceAuthorizationResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.EncryptJweResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.EncryptRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.EncryptStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.GeneralJsonJwe.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.GeneralJsonJws.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.HumanSessionResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.JweRecipient.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.JwsSignature.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.KeyPageResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.KeyRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.KeySummaryResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.LicenseValidationMetrics.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7AnalysisRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7AnalysisResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7ConversionRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7ConversionResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7ConversionStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7DetectedFormat.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7EncryptionInfo.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7Limits.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7SupportReason.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.Pkcs7SupportStatus.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ProblemDetails.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.PublicKeyCreationAuthenticatorSelection.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.PublicKeyRequestOptions.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.QualifiedTimestamp.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.RecipientConversionResult.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.RecipientMetadata.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ReencryptJweRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ReencryptJweResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ReencryptedRecipient.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.RequiredKey.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ResignDetachedJwsStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ResignJwsRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.ResignJwsResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignEncryptRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignEncryptResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignEncryptStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignJwsResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignatureResult.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignatureUtilityApi.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignerConversionResult.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SignerMetadata.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.SupportedAlgorithm.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.TenantMatch.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.TokenResponse.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.VerifyDetachedJwsStreamRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.VerifyJwsRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.model.VerifySignatureResponse.CustomTypeAdapterFactory());
        // The last two factories come from the separate pqc model package and are registered like
        // the rest, so those handshake types are validated in the same way.
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.pqc.model.PqcHandshakeRequest.CustomTypeAdapterFactory());
        builder.registerTypeAdapterFactory(new co.alvovio.secure.client.pqc.model.PqcHandshakeResponse.CustomTypeAdapterFactory());
        // create() takes a snapshot of the builder's settings, so anything registered after this
        // point would not reach the shared instance.
        return builder.create();
    }

    /**
     * Get Gson.
     *
     * @return Gson
     */
    public static Gson getGson() {
        // Callers share this instance rather than getting a copy, so any code that reads or writes
        // a model through it goes through the registered factories and date adapters.
        return gson;
    }

    /**
     * Serialize the given Java object into JSON string.
     *
     * @param obj Object
     * @return String representation of the JSON
     */
    public static String serialize(Object obj) {
        // toJson(Object) picks the adapter from the object's runtime class, so a model instance
        // passes through its own factory. A null argument yields the text "null".
        return gson.toJson(obj);
    }

    /**
     * Deserialize the given JSON string to Java object. A body that does not parse is returned
     * as it is when a String is asked for; otherwise the parse failure is thrown unwrapped.
     *
     * @param <T> Type
     * @param body The JSON string
     * @param returnType The type to deserialize into
     * @return The deserialized Java object
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(String body, Type returnType) {
        try {
            // Gson returns null when the body is null. The registered model factories and date
            // adapters can throw JsonParseException subclasses from inside this call.
            return gson.fromJson(body, returnType);
        } catch (JsonParseException e) {
            // Only an exact String return type takes the fallback. A CharSequence or Object target
            // still gets the exception. For example, a plain-text body such as an unquoted
            // sentence fails to parse and is handed back verbatim when String was requested.
            if (String.class.equals(returnType)) {
                return (T) body;
            }
            // Rethrowing the same exception keeps its type and cause, so callers can tell
            // malformed JSON apart from other failures.
            throw e;
        }
    }

    /**
     * Gson TypeAdapter for JSR-310 OffsetDateTime type (ISO-8601 with offset).
     */
    public static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        /**
         * DateTimeFormatter is immutable, so one static instance can serve every read and write on
         * any thread.
         */
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            // Without this branch, format(null) would throw NullPointerException. A null field is
            // written as a JSON null instead.
            if (date == null) {
                out.nullValue();
            } else {
                // The value keeps its own offset and is not converted to UTC. A zero offset is
                // printed as Z, and fractional seconds appear only when they are non-zero.
                out.value(FORMATTER.format(date));
            }
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            // A JSON null must be consumed with nextNull; otherwise the reader would stay on that
            // token and the next read would be misaligned.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts a number token, returning its text, which then fails to
            // parse below. An object or array token makes the reader throw instead.
            String date = in.nextString();
            try {
                // The ISO offset format requires an offset such as +02:00 or Z, so a date-time
                // written without one is rejected here.
                return OffsetDateTime.parse(date, FORMATTER);
            } catch (DateTimeParseException e) {
                // The message names only the expected shape and leaves out the offending text. The
                // original parse exception is kept as the cause.
                throw new JsonParseException("Expected an ISO-8601 date-time with offset", e);
            }
        }
    }

    /**
     * Gson TypeAdapter for JSR-310 LocalDate type (yyyy-MM-dd).
     */
    public static class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {
        /**
         * The ISO local date format accepts only year-month-day, so a value carrying a time or an
         * offset fails to parse.
         */
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

        @Override
        public void write(JsonWriter out, LocalDate date) throws IOException {
            // Same guard as the date-time writer, so a null date becomes a JSON null instead of a
            // NullPointerException from format.
            if (date == null) {
                out.nullValue();
            } else {
                out.value(FORMATTER.format(date));
            }
        }

        @Override
        public LocalDate read(JsonReader in) throws IOException {
            // Consumes an explicit JSON null so the stream stays positioned for the next member.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String date = in.nextString();
            try {
                // Uses the shared ISO formatter, so only the yyyy-MM-dd shape is accepted.
                return LocalDate.parse(date, FORMATTER);
            } catch (DateTimeParseException e) {
                // Converting DateTimeParseException into JsonParseException lets deserialize and
                // other callers handle a bad date like any other parse error. The cause stays
                // attached.
                throw new JsonParseException("Expected a date as yyyy-MM-dd", e);
            }
        }
    }
}
