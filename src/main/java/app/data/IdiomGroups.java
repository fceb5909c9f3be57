/*
 * Loads groups, each a sequence of condition strings plus a list of idiom ids, and arranges the
 * strings into a trie. The constructor pads every group to the longest sequence, then inserts each
 * one as a root-to-leaf path, so all paths have the same depth. Callers walk the trie from
 * getRoot. findGroup maps a chosen prefix back to a group, and getCharsFor and getReducedFor find
 * a group from an idiom id.
 */
package app.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdiomGroups {
	public static class TrieNode {
		public TrieNode(String key) {
			this.key = key;
			children = new ArrayList<TrieNode>(29);
			childMap = new HashMap<String, TrieNode>(29);
		}
		
		public TrieNode getChild(String key) {
			if (TextUtils.isEmpty(key))
				return null;
			return childMap.get(key);
		}
		
		/**
		 * Ignores a child whose key is already present, so the first node added for a key is kept
		 * and children stays in first-insertion order.
		 */
		public void addChild(TrieNode child) {
			if (childMap.get(child.key) != null) {
				return;
			}
			
			children.add(child);
			childMap.put(child.key, child);
		}
		
		public String key;
		public ArrayList<TrieNode> children;
		public HashMap<String, TrieNode> childMap;
	}
	
	public static class GroupEntry {
		private GroupEntry(JSONArray chars, JSONArray ids) {
			int size = chars == null ? 0 : chars.length();
			this.chars = new ArrayList<String>(size + 1);
			for (int i = 0; i < size; i++)
				this.chars.add(chars.optString(i));
			
			size = ids == null ? 0 : ids.length();
			indexes = new int[size];
			for (int i = 0; i < size; i++)
				indexes[i] = ids.optInt(i);
			
			// reduced keeps each condition once, skips the fixed literal in the check below, and
			// skips any item contained in one already kept: ["ab", "a", "c"] gives ["ab", "c"].
			reduced = new ArrayList<String>(this.chars.size());
			for (String item : this.chars) {
				if (item.equals("其他") || reduced.indexOf(item) >= 0)
					continue;
				
				boolean like = false;
				for (String check : reduced) {
					if (check.indexOf(item) >= 0) {
						like = true;
						break;
					}
				}
				if (!like)
					reduced.add(item);
			}
		}
		
		/**
		 * Requires both arrays to be present and non-empty, which guarantees that chars has an
		 * element for pad to repeat and that indexes has the element 0 read by toString.
		 */
		static GroupEntry fromJson(JSONObject json) {
			if (json == null || json.optJSONArray("condition") == null ||
					json.optJSONArray("array") == null)
				return null;
			JSONArray chars = json.optJSONArray("condition");
			JSONArray ids = json.optJSONArray("array");
			if (chars == null || chars.length() == 0 ||
					ids == null || ids.length() == 0)
				return null;
			return new GroupEntry(chars, ids);
		}
		
		/**
		 * Compares the prefix with the leading condition strings, ignoring case. A null or empty
		 * prefix matches any group, and a prefix longer than the group matches none.
		 */
		public GroupEntry matches(List<String> prefix) {
			if (prefix == null || prefix.isEmpty())
				return this;
			
			if (prefix.size() > chars.size())
				return null;
			
			int len = prefix.size();
			for (int i = 0; i < len; ++i)
				if (!chars.get(i).equalsIgnoreCase(prefix.get(i)))
					return null;
			
			return this;
		}
		
		/**
		 * Repeats the last string until the size is reached: ["a", "b"] padded to 4 becomes ["a",
		 * "b", "b", "b"].
		 */
		void pad(int size) {
			while (chars.size() < size)
				chars.add(chars.get(chars.size() - 1));
		}
		
		int indexOfValue(int value) {
			int len = indexes.length;
			for (int i = 0; i < len; i++) {
				if (indexes[i] == value)
					return i;
			}
			return -1;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(super.toString()).append('[');
			for (String ch : chars)
				sb.append(ch).append(", ");
			sb.append(indexes[0]).append(']');
			return sb.toString();
		}

		public ArrayList<String> chars;
		public int[] indexes;
		ArrayList<String> reduced;
	}
	
	public enum SortMode {
		Pinyin,
		Stroke,
		Category,
		Count,
	}
	
	private IdiomGroups(SortMode mode) {
		groups = new ArrayList<GroupEntry>();
		root = new TrieNode("");
		maxLength = 0;
	}
	
	private IdiomGroups(SortMode mode, JSONObject json) {
		JSONArray array = json.optJSONArray("grouplist");
		int len = array == null ? 0 : array.length();
		groups = new ArrayList<GroupEntry>(1 + len);
		for (int i = 0; i < len; i++) {
			GroupEntry entry = GroupEntry.fromJson(array.optJSONObject(i));
			if (entry != null)
				groups.add(entry);
		}
		
		// The padding length is the longest condition list among the parsed groups; with no groups
		// it stays 0.
		int max = 0;
		for (GroupEntry group : groups) {
			int sz = group.chars.size();
			if (sz > max)
				max = sz;
		}
		
		for (GroupEntry group : groups)
			group.pad(max);
		
		maxLength = max;
		root = new TrieNode("");
		for (GroupEntry group : groups) {
			List<String> chars = group.chars;
			TrieNode parent = root;
			// Groups that start with the same strings reuse the existing nodes, so their paths
			// branch only where the strings differ.
			for (String ch : chars) {
				TrieNode node = parent.getChild(ch);
				if (node == null) {
					node = new TrieNode(ch);
					parent.addChild(node);
				}
				parent = node;
			}
		}
	}
	
	static IdiomGroups fromJson(SortMode mode, JSONObject json) {
		if (json == null || json.optJSONArray("grouplist") == null)
			return new IdiomGroups(mode);
		return new IdiomGroups(mode, json);
	}
	
	public TrieNode getRoot() {
		return root;
	}
	
	/**
	 * Returns the first group in load order whose leading strings match, or null.
	 */
	public GroupEntry findGroup(List<String> chars) {
		for (GroupEntry group : groups) {
			if (group.matches(chars) != null)
				return group;
		}
		return null;
	}
	
	public List<String> getReducedFor(int id) {
		for (GroupEntry group : groups) {
			if (group.indexOfValue(id) >= 0)
				return group.reduced;
		}
		return null;
	}
	
	public int getMaxLength() {
		return maxLength;
	}
	
	public ArrayList<String> getCharsFor(int id) {
		for (GroupEntry group : groups) {
			if (group.indexOfValue(id) >= 0)
				return group.chars;
		}
		return null;
	}
	
	public List<GroupEntry> getGroups() {
		return groups;
	}
	
	ArrayList<GroupEntry> groups;
	TrieNode root;
	int maxLength;
}
