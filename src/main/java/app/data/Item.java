/*
 * Turns dictionary entry JSON, in the shape given below, into a tree of Item, Body, Pronunciation,
 * Sense and Definition objects. Another path builds a placeholder entry with one body and one
 * pronunciation from an Idiom search hit. update later copies a hit's id and title into an entry,
 * and gives the first body a pronunciation if it has none. Each static parse returns null for null
 * input, so arrays built from JSON can hold null entries where an element is not an object.
 */
package app.data;

import app.data.IdiomRepository.Idiom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON format:
 * {
 *   "id", "title", "equ",
 *   "body" : [ {
 *     "word", "pinyin",
 *     "pron" : [ { "lang", "pinyin", "scode" } ],
 *     "img" : { "title", "url" },
 *     "sense" : {
 *       "also", "def", "discr", "src", "usage", "conj", "note", "example" : [ strings ],
 *       "same", "syn", "ant" : [ { "id", "def", "scode" } ]
 *     }
 *   } ]
 * }
 */

public class Item {
	public static class Body {
		/**
		 * A null here leaves a null slot in the owning Item's bodies array.
		 */
		static Body parse(JSONObject info) {
			if (info == null) {
				return null;
			}
			return new Body(info);
		}
		
		/**
		 * Default body for placeholder items: one empty-pinyin pronunciation and a null sense.
		 */
		private Body() {
			this.pronunciations = new Pronunciation[1];
			this.pronunciations[0] = new Pronunciation();
		}

		/**
		 * Builds a body from a search hit with a single pronunciation.
		 */
		private Body(Idiom idiom) {
			this.pronunciations = new Pronunciation[1];
			this.pronunciations[0] = new Pronunciation(idiom);
		}

		/**
		 * When "pron" is absent, pronunciations stays null and update can later fill it.
		 * Non-object elements of "pron" become null entries. sense stays null without a "sense"
		 * object.
		 */
		private Body(JSONObject info) {
			info.optString("word");
			info.optString("pinyin");
	
			JSONArray array = info.optJSONArray("pron");
			if (array != null) {
				int size = array.length();
				this.pronunciations = new Pronunciation[size];
				for (int i = 0; i < size; i++) {
					Pronunciation pron = Pronunciation.parse(array.optJSONObject(i));
					this.pronunciations[i] = pron;
				}
			}
			
			JSONObject image = info.optJSONObject("img");
			if (image != null) {
				Image.parse(image);
			}
			
			JSONObject sense = info.optJSONObject("sense");
			if (sense != null) {
				this.sense = Sense.parse(sense);
			}
		}

		/**
		 * Fills in a pronunciation only when there is none; existing pronunciations are left
		 * untouched. Example: a body parsed without "pron" ends with one pronunciation carrying
		 * the hit's pinyin.
		 */
		public void update(Idiom idiom) {
			if (this.pronunciations == null || this.pronunciations.length == 0) {
				Pronunciation pron = new Pronunciation();
				pron.pinyin = idiom.pinyin;
				this.pronunciations = new Pronunciation[] { pron };
			}
		}

		private Pronunciation[] pronunciations;
		private Sense sense;
		
		public Pronunciation[] getPronunciations() {
			return pronunciations;
		}
		
		public Sense getSense() {
			return sense;
		}
	}

	public static class Pronunciation {
		static Pronunciation parse(JSONObject info) {
			if (info == null) {
				return null;
			}
			return new Pronunciation(info);
		}
		
		public Pronunciation() {
			this.pinyin = "";
		}

		public Pronunciation(Idiom idiom) {
			this.pinyin = idiom.pinyin;
		}

		private Pronunciation(JSONObject info) {
			// optString gives an empty string when "pinyin" is missing.
			this.pinyin = info.optString("pinyin");
			
			info.optString("lang");
			info.optString("scode");
		}


		private String pinyin;
		
		public String getPinyin() {
			return pinyin;
		}
	}

	public static class Definition {
		static Definition parse(JSONObject info) {
			if (info == null) {
				return null;
			}
			return new Definition(info);
		}
		/**
		 * Only the "def" text is kept on the object.
		 */
		private Definition(JSONObject info) {
			info.optInt("id");
			this.definition = info.optString("def");
			info.optString("scode");
		}

		private String definition;
		
		public String getDefinition() {
			return definition;
		}
	}

	public static class Image {
		static Image parse(JSONObject info) {
			if (info == null) {
				return null;
			}
			return new Image(info);
		}

		private Image(JSONObject info) {
			
			info.optString("title");
			info.optString("url");
		}
	}

	public static class Sense {
		static Sense parse(JSONObject info) {
			if (info == null) {
				return null;
			}
			return new Sense(info);
		}
		
		/**
		 * Every array field is set and never null: a missing or empty JSON array becomes a
		 * zero-length array.
		 */
		private Sense(JSONObject info) {
			
			this.also = parseStrings(info.optJSONArray("also"));
			this.def = parseStrings(info.optJSONArray("def"));
			this.discr = parseStrings(info.optJSONArray("discr"));
			this.src = parseStrings(info.optJSONArray("src"));
			this.usage = parseStrings(info.optJSONArray("usage"));
			
			this.conj = parseStrings(info.optJSONArray("conj"));
			this.note = parseStrings(info.optJSONArray("note"));
			this.example = parseStrings(info.optJSONArray("example"));
			this.same = parseDefinitions(info.optJSONArray("same"));
			this.syn = parseDefinitions(info.optJSONArray("syn"));
			this.ant = parseDefinitions(info.optJSONArray("ant"));
		}

		/**
		 * Each element goes through optString, so the result holds no null entries.
		 */
		private static String[] parseStrings(JSONArray array) {
			if (array == null || array.length() == 0) {
				return new String[0];
			}
			int size = array.length();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = array.optString(i);
			}
			return result;
		}

		/**
		 * An element that is not a JSON object becomes a null entry, so callers must check each
		 * element.
		 */
		private static Definition[] parseDefinitions(JSONArray array) {
			if (array == null || array.length() == 0) {
				return new Definition[0];
			}
			Definition[] result = new Definition[array.length()];
			for (int i=0; i<result.length; i++) {
				Definition sense = Definition.parse(array.optJSONObject(i));
				result[i] = sense;
			}
			return result;
		}

		private String[] also;
		private String[] def;
		private String[] discr;
		private String[] src;
		private String[] usage;
		private String[] conj;
		private String[] note;
		private String[] example;
		private Definition[] same;
		private Definition[] syn;
		private Definition[] ant;
		
		public String[] getAlso() {
			return also;
		}

		public Definition[] getAnt() {
			return ant;
		}

		public String[] getConj() {
			return conj;
		}

		public String[] getDef() {
			return def;
		}

		public String[] getDiscr() {
			return discr;
		}

		public String[] getExample() {
			return example;
		}

		public String[] getNote() {
			return note;
		}

		public Definition[] getSame() {
			return same;
		}

		public String[] getSrc() {
			return src;
		}

		public Definition[] getSyn() {
			return syn;
		}

		public String[] getUsage() {
			return usage;
		}
	}

	static Item parse(JSONObject info) {
		if (info == null) {
			return null;
		}
		return new Item(info);
	}

	/**
	 * A null hit gives a placeholder with id 0, an empty title and one default body instead of
	 * null.
	 */
	static Item fromSearchHit(Idiom idiom) {
		if (idiom == null) {
			return new Item();
		}
		return new Item(idiom);
	}

	private Item() {

		this.id = 0;
		this.title = "";
		this.equivalent = "";
		this.bodies = new Body[1];
		this.bodies[0] = new Body();
	}

	/**
	 * equivalent is null here, whereas the JSON path stores an empty string when "equ" is missing.
	 */
	private Item(Idiom idiom) {
		
		this.id = idiom.id;
		this.title = idiom.calvera;
		this.equivalent = null;
		this.bodies = new Body[1];
		this.bodies[0] = new Body(idiom);
	}

	private Item(JSONObject info) {

		this.id = info.optInt("id");
		this.title = info.optString("title");
		this.equivalent = info.optString("equ");

		// Without a "body" array, bodies stays null, and getBodies returns null.
		JSONArray array = info.optJSONArray("body");
		if (array != null) {
			int size = array.length();
			this.bodies = new Body[size];
			for (int i = 0; i < size; i++) {
				Body body = Body.parse(array.optJSONObject(i));
				this.bodies[i] = body;
			}
		}
	}

	/**
	 * Overwrites id and title. Only the first body is updated, and only when the bodies array
	 * exists and is not empty.
	 */
	public void update(Idiom idiom) {
		this.id = idiom.id;
		this.title = idiom.calvera;
		
		if (this.bodies != null && this.bodies.length > 0) {
			this.bodies[0].update(idiom);
		}
	}

	private int id;
	private String title;
	private Body[] bodies;
	private String equivalent;

	public Body[] getBodies() {
		return bodies;
	}

	public String getEquivalent() {
		return equivalent;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
}
