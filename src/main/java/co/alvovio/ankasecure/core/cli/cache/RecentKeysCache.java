package co.alvovio.ankasecure.core.cli.cache;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a cache of recently used keys for quick access.
 * Stores key IDs and metadata locally in the user's home directory.
 */
public class RecentKeysCache {

	/**
	 * Upper bound on stored entries; after an add the file holds at most 10 keys, newest first.
	 */
	private static final int MAX_RECENT_KEYS = 10;
	/**
	 * Resolved once when the class loads, from the user.home system property at that moment.
	 */
	private static final String CACHE_DIR = System.getProperty("user.home") + "/.ankasecure-crypto";
	private static final String CACHE_FILE = "recent-keys.json";
	
	private final ObjectMapper mapper;
	private final Path cacheFilePath;
	
	public RecentKeysCache() {
		this.mapper = new ObjectMapper();
		this.mapper.registerModule(new JavaTimeModule());
		this.mapper.enable(SerializationFeature.INDENT_OUTPUT);
		// The cache file path is fixed per instance: recent-keys.json inside CACHE_DIR.
		this.cacheFilePath = Paths.get(CACHE_DIR, CACHE_FILE);
	}
	
	/**
	 * Adds a key to the recent keys cache.
	 * Most recently used keys appear first.
	 */
	public void addRecentKey(String kid, String algorithm, String kty) {
		try {
			// Read, modify and write, with no locking, so two processes adding keys at once can
			// lose one update.
			List<RecentKeyEntry> recent = load();
			
			// Remove existing entry if present
			recent.removeIf(entry -> entry.kid.equals(kid));
			
			// Add to front
			recent.add(0, new RecentKeyEntry(kid, algorithm, kty, Instant.now()));
			
			// Keep only max entries
			if (recent.size() > MAX_RECENT_KEYS) {
				// The view keeps indexes 0 to 9; it is used only for saving, so the backing list
				// being longer does no harm.
				recent = recent.subList(0, MAX_RECENT_KEYS);
			}
			
			// Any failure, from a corrupt file to an unwritable directory, only prints a warning
			// and never fails the calling command.
			save(recent);
		} catch (Exception e) {
			// Only warn - caching is not critical
			System.err.println("Warning: Failed to update recent keys cache: " + e.getMessage());
		}
	}
	
	/**
	 * Gets the list of recently used keys.
	 */
	public List<RecentKeyEntry> getRecentKeys() {
		try {
			return load();
		} catch (Exception e) {
			// An unreadable or corrupt cache looks the same as an empty one; the list returned
			// then is immutable.
			return List.of();
		}
	}
	
	/**
	 * Gets recently used keys with a maximum limit.
	 */
	public List<RecentKeyEntry> getRecentKeys(int limit) {
		List<RecentKeyEntry> all = getRecentKeys();
		if (all.size() <= limit) {
			return all;
		}
		// The result is a view over the loaded list; a limit below zero throws.
		return all.subList(0, limit);
	}
	
	/**
	 * Clears the recent keys cache.
	 */
	public void clear() {
		try {
			// A missing file is not an error, so clearing an empty cache works.
			Files.deleteIfExists(cacheFilePath);
		} catch (IOException e) {
			System.err.println("Warning: Failed to clear recent keys cache: " + e.getMessage());
		}
	}
	
	/**
	 * Loads the cache from disk.
	 */
	@SuppressWarnings("unchecked")
	private List<RecentKeyEntry> load() throws IOException {
		if (!Files.exists(cacheFilePath)) {
			// Returns a mutable list, because addRecentKey inserts into and removes from it.
			return new ArrayList<>();
		}
		
		// Entries are read as plain maps and converted by hand, so a missing or bad timestamp
		// fails the whole load.
		List<Map<String, Object>> rawList = mapper.readValue(cacheFilePath.toFile(),
				new TypeReference<List<Map<String, Object>>>() {});
		
		List<RecentKeyEntry> entries = new ArrayList<>();
		for (Map<String, Object> map : rawList) {
			entries.add(RecentKeyEntry.fromMap(map));
		}
		return entries;
	}
	
	/**
	 * Saves the cache to disk.
	 */
	private void save(List<RecentKeyEntry> entries) throws IOException {
		// Creates the cache directory on first save.
		Files.createDirectories(cacheFilePath.getParent());
		List<Map<String, Object>> rawList = new ArrayList<>();
		for (RecentKeyEntry entry : entries) {
			rawList.add(entry.toMap());
		}
		mapper.writeValue(cacheFilePath.toFile(), rawList);
	}
	
	/**
	 * Represents a cached recent key entry.
	 */
	public static class RecentKeyEntry {
		private final String kid;
		private final String algorithm;
		private final String kty;
		private final Instant timestamp;
		
		public RecentKeyEntry(String kid, String algorithm, String kty, Instant timestamp) {
			this.kid = kid;
			this.algorithm = algorithm;
			this.kty = kty;
			this.timestamp = timestamp;
		}
		
		public String getKid() {
			return kid;
		}
		
		public String getAlgorithm() {
			return algorithm;
		}
		
		public String getKty() {
			return kty;
		}
		
		public Instant getTimestamp() {
			return timestamp;
		}
		
		/**
		 * Display text, for example "k1 (ALG)" for kid k1 and algorithm ALG.
		 */
		public String getDisplay() {
			return kid + " (" + algorithm + ")";
		}

		Map<String, Object> toMap() {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("kid", kid);
			map.put("algorithm", algorithm);
			map.put("kty", kty);
			// Written as ISO-8601 text, so fromMap can read it back with Instant.parse.
			map.put("timestamp", timestamp.toString());
			return map;
		}

		@SuppressWarnings("unchecked")
		static RecentKeyEntry fromMap(Map<String, Object> map) {
			return new RecentKeyEntry(
					(String) map.get("kid"),
					(String) map.get("algorithm"),
					(String) map.get("kty"),
					Instant.parse((String) map.get("timestamp")));
		}
	}
}
