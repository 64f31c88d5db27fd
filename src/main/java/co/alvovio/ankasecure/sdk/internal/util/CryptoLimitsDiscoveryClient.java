package co.alvovio.ankasecure.sdk.internal.util;

import co.alvovio.ankasecure.sdk.model.CryptoLimits;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovers the server's maximum supported plaintext size for compact crypto operations by reading
 * {@code GET /api/v3/crypto/limits} and caching the result with a 60-second TTL.
 *
 * <p>Thread-safe via an internal lock so concurrent threads coalesce around a single upstream call.
 */
public class CryptoLimitsDiscoveryClient {

  private static final Logger log = LoggerFactory.getLogger(CryptoLimitsDiscoveryClient.class);

  /** Default used if discovery fails. */
  public static final long DEFAULT_MAX_PLAINTEXT_BYTES = 4_000_000L;

  /** Cache Time-To-Live in milliseconds (60 seconds). */
  private static final long CACHE_TTL_MILLIS = 60_000L;

  /** Functional interface for the upstream limits supplier. */
  @FunctionalInterface
  public interface LimitsFetcher {
    long fetchMaxPlaintextBytes() throws Exception;
  }

  /**
   * Lock that serializes fetches, so threads arriving together on an expired cache make one
   * upstream call instead of one each.
   */
  private final LimitsFetcher fetcher;
  private final Object lock = new Object();
  /**
   * Both fields are volatile so the unlocked fast path sees writes made under the lock; the pair
   * is read separately, so a reader may briefly pair a new value with an old timestamp, which at
   * worst causes one more locked check.
   */
  private volatile CryptoLimits cached;
  private volatile long cachedAtMillis = 0L;

  public CryptoLimitsDiscoveryClient(LimitsFetcher fetcher) {
    this.fetcher = Objects.requireNonNull(fetcher, "fetcher");
  }

  /**
   * Returns the server's maximum allowed plaintext bytes for compact crypto operations. If a cached
   * value less than 60 seconds old exists, returns immediately without a network call. Otherwise,
   * fetches from the server, declines non-positive values as a discovery failure, and logs a warning
   * on failure.
   *
   * @return Maximum plaintext bytes allowed by the server, or default bytes if discovery fails.
   */
  public long getMaxPlaintextBytes() {
    return getLimits().maxPlaintextBytes();
  }

  /**
   * Same discovery and caching as {@link #getMaxPlaintextBytes()}, plus the provenance. A
   * default-after-failure value was not asserted by the server.
   */
  public CryptoLimits getLimits() {
    long now = System.currentTimeMillis();
    CryptoLimits current = this.cached;
    // Lock-free fast path: a fresh value returns without touching the lock. A null cache or an age
    // of 60000 ms or more falls through.
    if (current != null && (now - this.cachedAtMillis) < CACHE_TTL_MILLIS) {
      return current;
    }

    synchronized (this.lock) {
      now = System.currentTimeMillis();
      // Re-checked under the lock because another thread may have refreshed the cache while this
      // one waited.
      if (this.cached != null && (now - this.cachedAtMillis) < CACHE_TTL_MILLIS) {
        return this.cached;
      }

      CryptoLimits resolved;
      try {
        long fetched = this.fetcher.fetchMaxPlaintextBytes();
        if (fetched <= 0) {
          // A non-positive advertised limit is treated as a discovery failure and falls back to the default.
          throw new IllegalStateException("non-positive maxPlaintextBytes " + fetched);
        }
        resolved = new CryptoLimits(fetched, CryptoLimits.Source.SERVER);
      } catch (Exception e) {
        // Fail-open: the default is used and cached for the TTL, then discovery is retried.
        // The provenance records that the value did not come from the server.
        log.warn(
            "The compact-crypto limit could not be read from GET /api/v3/crypto/limits ({}); the default of {} bytes is used until a later read succeeds",
            e.getMessage(),
            DEFAULT_MAX_PLAINTEXT_BYTES);
        resolved = new CryptoLimits(DEFAULT_MAX_PLAINTEXT_BYTES, CryptoLimits.Source.DEFAULT_AFTER_FAILURE);
      }

      this.cached = resolved;
      // Timestamp taken after the fetch, so a slow call does not shorten the TTL of the value it
      // produced.
      this.cachedAtMillis = System.currentTimeMillis();
      return resolved;
    }
  }

  /**
   * Clears the cache under the lock so it cannot interleave with a refresh in progress; the next
   * read fetches again.
   */
  public void invalidate() {
    synchronized (this.lock) {
      this.cached = null;
      this.cachedAtMillis = 0L;
    }
  }

  /**
   * Drop any cached value and re-fetch from the server.
   *
   * @return The freshly discovered limit in bytes.
   */
  public long refresh() {
    // The fetch can still fail, in which case this returns the default rather than a server value.
    invalidate();
    return getMaxPlaintextBytes();
  }
}
