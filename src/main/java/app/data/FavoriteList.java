/*
 * Holds favorites as id, name and time in seconds, oldest first and newest last. fromJson loads
 * '#'-joined records from the "favlist" array through Favorite.parse. add and addWithTime move a
 * re-added id to the end. toJson writes the records back in list order, and getIds reads the list
 * backwards so callers get newest first.
 */
package app.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteList {
	public static class Favorite {
		private Favorite(int id, String calvera, long time) {
			this.id = id;
			this.name = calvera;
			this.time = time;
		}
		
		private Favorite(int id, String[] fields) {
			this.id = id;
			this.name = fields[1];
			this.time = Long.parseLong(fields[2]);
		}
		
		/**
		 * Returns null for an empty string, for fewer than three '#'-separated fields, or when the
		 * first field is not a non-negative integer; "7#abc#1500000000" gives id 7, name abc and
		 * time 1500000000.
		 */
		static Favorite parse(String s) {
			if (TextUtils.isEmpty(s))
				return null;
			String[] fields = s.split("#");
			if (fields == null || fields.length < 3)
				return null;
			int id = -1;
			try { id = Integer.parseInt(fields[0]); }
			catch (Exception e) {}
			if (id < 0)
				return null;
			
			return new Favorite(id, fields);
		}
		
		/**
		 * The last '#' is appended and then deleted, which leaves exactly id#name#time, the layout
		 * parse reads back.
		 */
		String toRecord() {
			StringBuilder sb = new StringBuilder();
			sb.append(id).append("#").append(name).append("#").append(time).append("#");
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		
		public int id;
		public String name;
		public long time;
	}
	
	ArrayList<Favorite> entries;

	private FavoriteList() {
		entries = new ArrayList<FavoriteList.Favorite>(1024);
	}
	
	private FavoriteList(JSONObject json) {
		JSONArray array = json.optJSONArray("favlist");
		int len = array == null ? 0 : array.length();
		entries = new ArrayList<FavoriteList.Favorite>(1024 + len);
		for (int i = 0; i < len; i++) {
			String item = array.optString(i);
			// Records that parse rejects are skipped, so one bad record does not fail the whole
			// load.
			Favorite entry = Favorite.parse(item);
			if (entry != null)
				entries.add(entry);
		}
	} 
	
	static FavoriteList fromJson(JSONObject json) {
		if (json == null || json.optJSONArray("favlist") == null)
			return new FavoriteList();
		return new FavoriteList(json);
	}
	
	public Favorite getById(int id) {
		for (Favorite item : entries) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
	
	public void clear() {
		entries.clear();
	}
	
	public void add(int id, String calvera) {
		long time = System.currentTimeMillis() / 1000L;
		addWithTime(id, calvera, time);
	}
	
	/**
	 * Removes the first entry with this id before appending, so a favorite added again moves to
	 * the end with its new name and time.
	 */
	public void addWithTime(int id, String calvera, long time) {
		int len = entries.size();
		for (int i = 0; i < len; i++) {
			Favorite item = entries.get(i);
			if (item.id == id) {
				entries.remove(i);
				break;
			}
		}
		
		Favorite entry = new Favorite(id, calvera, time);
		entries.add(entry); // Always add last, i.e it's the latest
	}
	
	public Favorite remove(int id) {
		int len = entries.size();
		for (int i = 0; i < len; i++) {
			Favorite item = entries.get(i);
			if (item.id == id) {
				return entries.remove(i);
			}
		}
		return null;
	}
	
	public int[] getIds() {
		int size = entries.size();
		int[] ids = new int[size];
		// Fills the array in reverse order: entries with ids 5, 9, 2 from oldest to newest yield
		// [2, 9, 5].
		for (int i = 0; i < size; ++i)
			ids[i] = entries.get(size - 1 - i).id;
		return ids;
	}
	
	/**
	 * Returns the backing list rather than a copy, so edits made through it change this list.
	 */
	public List<Favorite> getEntries() {
		return entries;
	}
	
	public int size() {
		return entries.size();
	}
	
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (Favorite item : entries)
			array.put(item.toRecord());
		
		// If put throws, toJson returns null, and callers must handle that.
		try { json.put("favlist", array); }
		catch (Exception e) { json = null; }
		return json;
	}
}
