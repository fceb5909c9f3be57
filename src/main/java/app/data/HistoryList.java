/*
 * Records visited entries as id, name and time in seconds, kept in visit order with the latest
 * last. On load, the "historylist" JSON array is parsed record by record, and toJson rebuilds it
 * in the same order. add treats the name as the identity of an entry, while getById and remove
 * match on id.
 */
package app.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryList {
	public static class HistoryEntry {
		private HistoryEntry(int id, String calvera, long time) {
			this.id = id;
			this.name = calvera;
			this.time = time;
		}
		
		private HistoryEntry(int id, String[] fields) {
			this.id = id;
			this.name = fields[1];
			this.time = Long.parseLong(fields[2]);
		}
		
		/**
		 * Returns null for empty input, for fewer than three '#'-separated fields, or for an id
		 * that is missing or negative; the next two fields become the name and the time.
		 */
		static HistoryEntry parse(String s) {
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
			
			return new HistoryEntry(id, fields);
		}
		
		/**
		 * Appends and then drops the trailing '#', giving id#name#time.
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
	
	ArrayList<HistoryEntry> entries;

	private HistoryList() {
		entries = new ArrayList<HistoryEntry>(1024);
	}
	
	private HistoryList(JSONObject json) {
		JSONArray array = json.optJSONArray("historylist");
		int len = array == null ? 0 : array.length();
		entries = new ArrayList<HistoryEntry>(1024 + len);
		for (int i = 0; i < len; i++) {
			String item = array.optString(i);
			HistoryEntry entry = HistoryEntry.parse(item);
			if (entry != null)
				entries.add(entry);
		}
	} 
	
	static HistoryList fromJson(JSONObject json) {
		if (json == null || json.optJSONArray("historylist") == null)
			return new HistoryList();
		return new HistoryList(json);
	}
	
	public HistoryEntry getById(int id) {
		for (HistoryEntry item : entries) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}
	
	public void clear() {
		entries.clear();
	}
	
	/**
	 * Drops the first earlier entry whose name equals this one, ignoring case, even when its id
	 * differs. It then appends the new visit with the current time in whole seconds.
	 */
	public void add(int id, String calvera) {
		int len = entries.size();
		for (int i = 0; i < len; i++) {
			HistoryEntry item = entries.get(i);
			if (item.name.equalsIgnoreCase(calvera)) {
				entries.remove(i);
				break;
			}
		}
		
		long time = System.currentTimeMillis() / 1000L;
		HistoryEntry entry = new HistoryEntry(id, calvera, time);
		entries.add(entry); // Always add last, i.e it's the latest
	}
	
	public HistoryEntry remove(int id) {
		int len = entries.size();
		for (int i = 0; i < len; i++) {
			HistoryEntry item = entries.get(i);
			if (item.id == id) {
				return entries.remove(i);
			}
		}
		return null;
	}
	
	public int[] getIds() {
		int size = entries.size();
		int[] ids = new int[size];
		// Walks from the end, so the most recent visit's id comes first: entries 3 and 8 give [8,
		// 3].
		for (int i = 0; i < size; ++i)
			ids[i] = entries.get(size - 1 - i).id;
		return ids;
	}
	
	/**
	 * Exposes the backing list itself, so changes made through it affect this history.
	 */
	public List<HistoryEntry> getEntries() {
		return entries;
	}
	
	public int size() {
		return entries.size();
	}
	
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (HistoryEntry item : entries)
			array.put(item.toRecord());
		
		// A failing put makes toJson return null.
		try { json.put("historylist", array); }
		catch (Exception e) { json = null; }
		return json;
	}
}
