package com.quaberex.createpotionalchemy.neoforge.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Per-user patent nicknames and notes, kept in one client file under the config
 * dir ({@value #FILE}).
 *
 * <p>The file carries two tables: {@code names} (key → nickname) and
 * {@code notes} (key → note text). It is loaded lazily and saved whole on each
 * change.</p>
 */
public final class PatentOverrides {

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE = "create_potioneering_patent_nicknames.json";

	/** Key → nickname. Insertion-ordered for stable saves. */
	private static final Map<String, String> names = new LinkedHashMap<>();
	/** Key → user note. Insertion-ordered for stable saves. */
	private static final Map<String, String> notes = new LinkedHashMap<>();
	private static boolean loaded;

	private PatentOverrides() {
	}

	private static Path file() {
		return FMLPaths.CONFIGDIR.get().resolve(FILE);
	}

	private static void ensureLoaded() {
		if (loaded) {
			return;
		}
		// Set before reading, so a missing or corrupt file is tried once only and not re-read on
		// every lookup.
		loaded = true;
		Path path = file();
		if (!Files.exists(path)) {
			return;
		}
		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			JsonObject root = GSON.fromJson(reader, JsonObject.class);
			// Gson returns null for an empty file, which is treated like no file.
			if (root == null) {
				return;
			}
			read(root, "names", names);
			read(root, "notes", notes);
		} catch (IOException | RuntimeException e) {
			// A corrupt or unreadable file is logged and ignored: carry on with none.
			LOGGER.error("Could not read the patent nickname file, carrying on with none", e);
		}
	}

	private static void read(JsonObject root, String member, Map<String, String> into) {
		if (!root.has(member) || !root.get(member).isJsonObject()) {
			return;
		}
		root.getAsJsonObject(member).entrySet()
			.forEach(entry -> into.put(entry.getKey(), entry.getValue().getAsString()));
	}

	private static void save() {
		JsonObject root = new JsonObject();
		JsonObject nameTag = new JsonObject();
		names.forEach(nameTag::addProperty);
		JsonObject noteTag = new JsonObject();
		notes.forEach(noteTag::addProperty);
		root.add("names", nameTag);
		root.add("notes", noteTag);
		// The whole file is rewritten each time. A failed write is only logged, and the in-memory
		// value stays changed.
		try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
			GSON.toJson(root, writer);
		} catch (IOException e) {
			LOGGER.error("Could not write the patent nickname file", e);
		}
	}

	/** The nickname for this key, or null if it has none. */
	public static String name(String recipeKey) {
		ensureLoaded();
		return recipeKey == null ? null : names.get(recipeKey);
	}

	/** The note for this key, or null if it has none. */
	public static String note(String recipeKey) {
		ensureLoaded();
		return recipeKey == null ? null : notes.get(recipeKey);
	}

	/** Record {@code nickname} for a key, or clear it when blank/null. */
	public static void setName(String recipeKey, String nickname) {
		ensureLoaded();
		put(names, recipeKey, nickname);
	}

	/** Record {@code text} as this key's note, or clear it when blank/null. */
	public static void setNote(String recipeKey, String text) {
		ensureLoaded();
		put(notes, recipeKey, text);
	}

	private static void put(Map<String, String> into, String recipeKey, String value) {
		if (recipeKey == null) {
			return;
		}
		// Values are trimmed before storing, so "  x " is saved as "x" and whitespace-only input
		// clears the entry.
		String tidied = value == null ? "" : value.trim();
		if (tidied.isEmpty()) {
			// Only save when something was really removed, so clearing an absent key does not
			// touch the file.
			if (into.remove(recipeKey) != null) {
				save();
			}
			return;
		}
		into.put(recipeKey, tidied);
		save();
	}
}
