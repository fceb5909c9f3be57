/*
 * Wraps a list of integer ids read from the "array" field of a JSON object and finds an id's
 * position by linear scan. It also lazily resolves an asset cache through the app helper so it can
 * load a Story, which holds the "story" text of a JSON object. A null or missing array gives an
 * empty list rather than null.
 */
package app.data;

import app.cache.AssetCache;

import com.calvera.cidian.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdList {
	
	static IdList parse(JSONObject json) {
		// A JSON object with no "array" array, or a null object, yields an empty list, so getIds
		// never returns null.
		if (json == null || json.optJSONArray("array")==null) {
			return new IdList();
		}
		return new IdList(json);
	}
	
	IdList() {
		this.ids = new int[0];
	}
	
	IdList(JSONObject json) {
		JSONArray array = json.optJSONArray("array");
		int size = array==null ? 0 : array.length();
		this.ids = new int[size]; 
		for (int i=0; i<size; i++) {
			// A non-numeric element becomes 0, so the list keeps the same length as the JSON
			// array.
			int id = array.optInt(i, 0);
			this.ids[i] = id;
		}
	}
	
	public static class Story {
		static Story parse(JSONObject json) {
			if (json == null) {
				return new Story();
			}
			return new Story(json);
		}
		
		Story() {
			this.story = "";
		}
		Story(JSONObject json) {
			// A missing "story" key gives an empty string, never null.
			this.story = json.optString("story", "");
		}
		String story;
		
		public String getStory() {
			return story;
		}
	}
	
	int[] ids;
	
	AssetCache dictionary;
	
	/**
	 * Returns null unless the helper supplies a cache other than the shared AssetCache.instance;
	 * the cache found is kept in the field and reused on later calls.
	 */
	public Story loadStory(int id) {
		if (dictionary == null) {
			dictionary = App.getHelper().getAssetCache();
			if (dictionary == null) {
				dictionary = AssetCache.instance;
			}
		}
		if (dictionary == null || dictionary == AssetCache.instance) {
			return null;
		}
		return App.getHelper().loadStory(dictionary, id);		
	}
	
	public int[] getIds() {
		return ids;
	}
	
	/**
	 * Returns the index of the first match, or -1 if the id is absent.
	 */
	public int indexOf(int id) {
		int size = ids.length;
		for (int i=0; i<size; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}
}
