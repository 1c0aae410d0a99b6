/*
 * Holds a list of entries that callers fill through the getter.
 */
package app.playlist;

import java.util.ArrayList;

public class PlaylistEntryList {

	private ArrayList<PlaylistEntry> entries = new ArrayList<>();

	public ArrayList<PlaylistEntry> getEntries() {
		return entries;
	}

}
