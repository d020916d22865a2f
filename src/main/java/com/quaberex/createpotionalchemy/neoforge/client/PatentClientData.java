package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.potion.PatentPage;
import com.quaberex.createpotionalchemy.potion.PotionPatents;

import java.util.List;
import java.util.Set;

/**
 * Client-side cache of the notebook pages and starred keys sent by the server.
 *
 * <p>It also binds the client nickname lookup into the patent layer.</p>
 */
public final class PatentClientData {

	private static List<PatentPage> noted = List.of();
	private static Set<String> starred = Set.of();

	private PatentClientData() {
	}

	/** Store the notebook pages plus starred set received from the server. */
	public static void setNotebook(List<PatentPage> pages, List<String> stars) {
		// Defensive immutable copies. Null elements in either list would throw here.
		noted = List.copyOf(pages);
		starred = Set.copyOf(stars);
	}

	public static List<PatentPage> noted() {
		return noted;
	}

	/** True iff {@code key} was starred in the notebook. */
	public static boolean isStarred(String key) {
		return starred.contains(key);
	}

	/**
	 * Wire the patent layer to read each potion's optional nickname from the
	 * per-user nickname file.
	 */
	public static void bind() {
		// Nicknames come from the local per-user file, not from server data.
		PotionPatents.bindPrivateNamer(PatentOverrides::name);
	}
}
