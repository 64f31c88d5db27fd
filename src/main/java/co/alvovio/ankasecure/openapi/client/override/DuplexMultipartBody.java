package co.alvovio.ankasecure.openapi.client.override;

import co.alvovio.ankasecure.sdk.exception.LocalFileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@code multipart/form-data} request body sent as an HTTP/2 duplex upload.
 *
 * <p>{@link #writeTo(BufferedSink)} returns at once; a background daemon thread writes the parts
 * in order (file parts streamed from disk in chunks), writes the closing delimiter and closes the
 * sink. {@link #completion()} reports when that writer has finished. The length is unknown and the
 * body can be written only once.</p>
 */
public final class DuplexMultipartBody extends RequestBody {

	private static final Logger devLogger = LoggerFactory.getLogger("co.alvovio.cli.dev");

	private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

	private static final int CHUNK_SIZE = 64 * 1024;

	private static final String CRLF = "\r\n";

	private final String boundary;
	private final MediaType contentType;
	private final List<Part> parts;
	private final CompletableFuture<Void> completion = new CompletableFuture<>();
	private final AtomicBoolean started = new AtomicBoolean();

	private DuplexMultipartBody(List<Part> parts) {
		this.boundary = UUID.randomUUID().toString();
		this.contentType = MediaType.get("multipart/form-data; boundary=" + boundary);
		this.parts = List.copyOf(parts);
	}

	/** Returns a builder for a new body. */
	public static Builder builder() {
		return new Builder();
	}

	/** {@code multipart/form-data} with this body's random boundary. */
	@Override
	public MediaType contentType() {
		return contentType;
	}

	/** Always -1: the length is not known in advance. */
	@Override
	public long contentLength() {
		return -1L;
	}

	/** Always true: the body is written while the response is being read. */
	@Override
	public boolean isDuplex() {
		return true;
	}

	/** Always true: the parts are streamed once and cannot be replayed. */
	@Override
	public boolean isOneShot() {
		return true;
	}

	/**
	 * Starts the background writer and returns at once. The writer owns the sink from then on and
	 * closes it when the last part and the closing delimiter are written.
	 *
	 * @throws IOException if the body was already written once
	 */
	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		if (!started.compareAndSet(false, true)) {
			throw new IOException("Duplex multipart body can be written only once");
		}
		Thread writer = new Thread(() -> writeParts(sink), "duplex-multipart-writer");
		writer.setDaemon(true);
		try {
			writer.start();
		} catch (RuntimeException | Error e) {
			completion.completeExceptionally(e);
			throw e;
		}
	}

	/**
	 * A future that completes normally once the writer has written every part and closed the sink,
	 * or exceptionally with the failure that stopped it. A local file that cannot be read is
	 * reported as a {@link LocalFileException}. It never completes if the body is never written.
	 */
	public CompletableFuture<Void> completion() {
		return completion.copy();
	}

	private void writeParts(BufferedSink sink) {
		try {
			for (Part part : parts) {
				sink.writeUtf8("--").writeUtf8(boundary).writeUtf8(CRLF);
				sink.writeUtf8(part.headerBlock());
				part.writeContent(sink);
				sink.writeUtf8(CRLF);
				sink.flush();
			}
			sink.writeUtf8("--").writeUtf8(boundary).writeUtf8("--").writeUtf8(CRLF);
			sink.close();
			completion.complete(null);
		} catch (Throwable t) {
			devLogger.debug("Duplex multipart body writer stopped: {}", t.toString());
			// Completing first lets waiting callers cancel the call before the sink is released.
			completion.completeExceptionally(t);
			closeQuietly(sink);
			if (t instanceof Error error) {
				throw error;
			}
		}
	}

	private static void closeQuietly(BufferedSink sink) {
		try {
			sink.close();
		} catch (IOException | RuntimeException ignored) {
			// The failure already reported through completion() is the one that matters.
		}
	}

	/** Quotes a name for Content-Disposition, percent-encoding {@code "}, CR and LF. */
	private static String quoted(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"' -> sb.append("%22");
				case '\r' -> sb.append("%0D");
				case '\n' -> sb.append("%0A");
				default -> sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** One form-data part: its header block and either in-memory bytes or a file on disk. */
	private record Part(String name, String filename, MediaType type, byte[] bytes, File file) {

		String headerBlock() {
			return "Content-Disposition: form-data; name=" + quoted(name) + "; filename=" + quoted(filename) + CRLF
					+ "Content-Type: " + type + CRLF + CRLF;
		}

		void writeContent(BufferedSink sink) throws IOException {
			if (bytes != null) {
				sink.write(bytes);
				return;
			}
			Path path = file.toPath();
			InputStream in;
			try {
				in = Files.newInputStream(path);
			} catch (IOException | SecurityException e) {
				throw new LocalFileException(path, LocalFileException.Access.READ, e);
			}
			try (in) {
				byte[] buffer = new byte[CHUNK_SIZE];
				while (true) {
					int n;
					try {
						n = in.read(buffer);
					} catch (IOException e) {
						throw new LocalFileException(path, LocalFileException.Access.READ, e);
					}
					if (n < 0) {
						break;
					}
					sink.write(buffer, 0, n);
				}
			}
		}
	}

	/** Collects the parts of a {@link DuplexMultipartBody} in the order they are sent. */
	public static final class Builder {

		private final List<Part> parts = new ArrayList<>();

		private Builder() {
		}

		/**
		 * Adds a part whose content is held in memory.
		 *
		 * @param name     the form field name
		 * @param filename the filename sent in Content-Disposition
		 * @param type     the part's Content-Type
		 * @param content  the part's bytes (copied)
		 * @return this builder
		 */
		public Builder addFormDataPart(String name, String filename, MediaType type, byte[] content) {
			parts.add(new Part(Objects.requireNonNull(name, "name"), Objects.requireNonNull(filename, "filename"),
					Objects.requireNonNull(type, "type"), Objects.requireNonNull(content, "content").clone(), null));
			return this;
		}

		/**
		 * Adds a part streamed from {@code file} when the body is written, sent as
		 * {@code application/octet-stream}.
		 *
		 * @param name     the form field name
		 * @param filename the filename sent in Content-Disposition
		 * @param file     the file to stream
		 * @return this builder
		 */
		public Builder addFormDataPart(String name, String filename, File file) {
			parts.add(new Part(Objects.requireNonNull(name, "name"), Objects.requireNonNull(filename, "filename"),
					OCTET_STREAM, null, Objects.requireNonNull(file, "file")));
			return this;
		}

		/**
		 * Builds the body with a fresh random boundary.
		 *
		 * @throws IllegalStateException if no part was added
		 */
		public DuplexMultipartBody build() {
			if (parts.isEmpty()) {
				throw new IllegalStateException("Multipart body must have at least one part");
			}
			return new DuplexMultipartBody(parts);
		}
	}
}
