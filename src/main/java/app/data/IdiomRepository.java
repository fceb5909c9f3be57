/*
 * Holds idioms parsed from the '#'-separated "idiomlist" records, indexed by position and by id,
 * and answers searches by substring, name, pinyin prefix and id. A new list can be merged over an
 * earlier repository so that pinyin data carries over for the ids both contain. lookupWord builds
 * an item by trying, in order, the dictionary cache, the asset cache and the app item source, and
 * otherwise builds one from the idiom itself.
 */
package app.data;

import android.text.TextUtils;
import android.util.SparseArray;

import app.cache.AssetCache;
import app.cache.FileCache;

import com.calvera.cidian.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdiomRepository {
	public static final class Idiom {
		Idiom(int id, String[] fields) {
			this.id = id;
			this.calvera = fields.length > 1 ? fields[1] : "";
			this.pinyin = fields.length > 2 ? fields[2] : "";
			this.abbreviation = null;
		}
		/**
		 * A missing, non-numeric or negative id in the first field gives null; missing name or
		 * pinyin fields become empty strings.
		 */
		static Idiom parse(String line) {
			String[] fields = line.split("#");
			int id = -1;
			try { id = Integer.parseInt(fields[0]); }
			catch (Exception e) {}
			if (id < 0)
				return null;
			return new Idiom(id, fields);
		}
		@Override
		public String toString() {
			return "IdiomEntry [id=" + id + ", calvera=" + calvera + ", pinyin=" + pinyin + ", py=" + abbreviation +"]";
		}
		public int id;
		public int rank;
		public String calvera;
		public String pinyin;
		public String abbreviation;
	}
	
	private IdiomRepository() {
		idioms = new ArrayList<IdiomRepository.Idiom>();
		idiomsById = new SparseArray<Idiom>();
	}
	
	private IdiomRepository(JSONObject json) {
		JSONArray array = json.optJSONArray("idiomlist");
		// fromJson and fromJsonMerged call this constructor only after checking that "idiomlist"
		// exists.
		int len = array.length();
		idioms = new ArrayList<IdiomRepository.Idiom>(1 + len);
		idiomsById = new SparseArray<Idiom>(1 + len);
		for (int i = 0; i < len; i++) {
			String item = array.optString(i);
			Idiom entry = Idiom.parse(item);
			if (entry != null) {
				idioms.add(entry);
				// put overwrites, so with duplicate ids findById returns the last one while idioms
				// keeps both.
				idiomsById.put(entry.id, entry);
			}
		}
	}
	
	/**
	 * For each id also found in former, an empty new name falls back to the old one, and the
	 * pinyin and the cached key are always taken from former.
	 */
	private IdiomRepository(JSONObject json, IdiomRepository former) {
		this(json);
		for (Idiom item : idioms) {
			Idiom previous = former.findById(item.id);
			if (previous == null)
				continue;
			item.calvera = TextUtils.isEmpty(item.calvera) ? previous.calvera : item.calvera;
			item.pinyin = previous.pinyin;
			item.abbreviation = previous.abbreviation;
		}
	}
	
	static IdiomRepository fromJson(JSONObject json) {
		if (json == null || json.optJSONArray("idiomlist") == null)
			return new IdiomRepository();
		return new IdiomRepository(json);
	}
	
	/**
	 * When there is no usable list, the former repository itself is returned rather than a copy.
	 */
	static IdiomRepository fromJsonMerged(JSONObject json, IdiomRepository former) {
		if (json == null || json.optJSONArray("idiomlist") == null)
			return former != null ? former : new IdiomRepository();
		return former != null ? new IdiomRepository(json, former) : new IdiomRepository(json);
	}
	
	public int size() {
		return idioms.size();
	}
	
	/**
	 * Returns -1 when entries is null. Otherwise it clears entries, fills it in list order with
	 * the idioms whose name contains key, and returns the count; an empty key gives 0.
	 */
	public int searchContaining(String key, List<Idiom> entries) {
		if (entries == null)
			return -1;
		entries.clear();
		if (TextUtils.isEmpty(key))
			return 0;
		for (Idiom item : idioms) {
			if (item.calvera.indexOf(key) >= 0)
				entries.add(item);
		}
		
		return entries.size();
	}
	
	public Idiom getByIndex(int index) {
		if (index < 0 || index >= idioms.size())
			return null;
		return idioms.get(index);
	}
	
	public Idiom findByCalvera(String calvera) {
		for (Idiom entry : idioms) {
			if (entry.calvera.equalsIgnoreCase(calvera)) {
				return entry;
			}
		}
		return null;
	}
	
	private HashMap<Character, Character> toneMap;
	/**
	 * Strips the pinyin down to a search key and caches it in abbreviation. Spaces and the
	 * full-width comma are dropped, a to z are kept, toned vowels become plain ones with the ü
	 * forms becoming v, and anything else is dropped, so "yī mǎ" becomes "yima".
	 */
	String toPinyinKey(Idiom entry) {
		if (entry.abbreviation != null)
			return entry.abbreviation;
		
		if (toneMap == null) {
			toneMap = new HashMap<Character, Character>();
			toneMap.put('ā', 'a');
			toneMap.put('á', 'a');
			toneMap.put('â', 'a');
			toneMap.put('à', 'a');
			toneMap.put('ǎ', 'a');
			toneMap.put('ē', 'e');
			toneMap.put('é', 'e');
			toneMap.put('ê', 'e');
			toneMap.put('è', 'e');
			toneMap.put('ě', 'e');
			toneMap.put('ī', 'i');
			toneMap.put('í', 'i');
			toneMap.put('î', 'i');
			toneMap.put('ì', 'i');
			toneMap.put('ǐ', 'i');
			toneMap.put('ō', 'o');
			toneMap.put('ó', 'o');
			toneMap.put('ô', 'o');
			toneMap.put('ò', 'o');
			toneMap.put('ǒ', 'o');
			toneMap.put('ū', 'u');
			toneMap.put('ú', 'u');
			toneMap.put('û', 'u');
			toneMap.put('ù', 'u');
			toneMap.put('ǔ', 'u');
			toneMap.put('ü', 'v');
			toneMap.put('ǖ', 'v');
			toneMap.put('ǘ', 'v');
			toneMap.put('ǚ', 'v');
			toneMap.put('ǜ', 'v');
		}
		
		if (pinyinBuffer == null)
			pinyinBuffer = new StringBuilder(128);
		
		// The buffer is reused across calls on this repository, so it is emptied first.
		pinyinBuffer.delete(0, pinyinBuffer.length());
		String pinyin = entry.pinyin;
		int len = pinyin.length();
		for (int i = 0; i < len; ++i) {
			char ch = pinyin.charAt(i);
			if (ch == ' ' || ch == '，')
				continue;
			if (ch >= 'a' && ch <= 'z') {
				pinyinBuffer.append(ch);
			}
			else {
				Character c = toneMap.get(ch);
				if (c != null)
					pinyinBuffer.append(c);
			}
		}
		
		entry.abbreviation = pinyinBuffer.toString();
		
		return entry.abbreviation;
	}
	
	public int searchByPinyinPrefix(String key, List<Idiom> entries) {
		if (entries == null)
			return -1;
		entries.clear();
		if (TextUtils.isEmpty(key))
			return 0;
		for (Idiom item : idioms) {
			// Keys hold only lowercase letters, so a key with spaces, tone marks or capitals
			// matches nothing. The first search computes and caches the key of every idiom.
			if (toPinyinKey(item).startsWith(key))
				entries.add(item);
		}
		
		return entries.size();
	}
	
	private StringBuilder pinyinBuffer;
	private FileCache dictionary;
	private AssetCache assetCache;
	
	/**
	 * Once a file or asset cache lookup returns null, that field is set to the cache's instance.
	 * The checks treat that instance as no cache, so later calls skip that source entirely.
	 */
	public Item lookupWord(int id) {
		Item result = null;
		if (App.getHelper().isDictionaryEnabled()) {
			if (dictionary == null) {
				dictionary = App.getHelper().getFileCache();
				if (dictionary == null)
					dictionary = FileCache.instance;
			}
			if (dictionary != null && dictionary != FileCache.instance) {
				result = App.getHelper().lookup(dictionary, id);
			}
			if (result == null)
				dictionary = FileCache.instance;
		}
		
		if (result == null) {
			if (assetCache == null) {
				assetCache = App.getHelper().getAssetCache();
				if (assetCache == null)
					assetCache = AssetCache.instance;
			}
			if (assetCache != null && assetCache != AssetCache.instance) {
				result = App.getHelper().lookup(assetCache, id);
			}
			if (result == null)
				assetCache = AssetCache.instance;
		}
		
		// Fall back to the app-wide item source
		if (result == null)
			result = App.getAppComponent().getItemSource().getItem(id);
		
		// An item found in any source is updated with the idiom's data; when no source gives one,
		// it is built from the idiom.
		Idiom idiom = findById(id);
		if (result == null)
			result = Item.fromSearchHit(idiom);
		else if (idiom != null)
			result.update(idiom);
		
		return result;
	}
	
	public Idiom findById(int id) {
		return idiomsById.get(id, null);
	}

	/**
	 * Returns the first idiom whose name is len chars long and whose pinyin splits on single
	 * spaces into exactly four parts.
	 */
	public Idiom findByLengths(int len) {
		for (Idiom entry : idioms) {
			if (entry.calvera.length() != len)
				continue;
			String[] fields = entry.pinyin.split(" ");
			if (fields.length != 4)
				continue;
			return entry;
		}
		return null;
	}
	
	ArrayList<Idiom> idioms;
	SparseArray<Idiom> idiomsById;
}
