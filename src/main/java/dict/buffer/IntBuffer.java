/*
 * Growable int array with a separate cursor position, either wrapping a given array or serving as
 * one lazily created shared buffer. size counts valid entries, and indexOf searches only those.
 */
package dict.buffer;

/**
 * Int array list/buffer
 */
public class IntBuffer {
	
	/**
	 * Uses the given array as storage without copying. position becomes the first index holding
	 * curId, or 0 if it is absent.
	 */
	public IntBuffer(int curId, int[] data) {
		this.data = data;
		this.size = data.length;
		this.position = 0;
		
		for (int i=0; i<this.size; i++) {
			if (curId == data[i]) {
				this.position = i;
				break;
			}
		}
	}
	
	private IntBuffer() {
		this.data = new int[30 * 1024];
		this.position = 0;
		this.size = 0;
	}
	static IntBuffer instance;
	
	/**
	 * Creates the shared buffer on the first call and returns the same object afterwards.
	 */
	public static IntBuffer getInstance() {
		if (instance == null) {
			instance = new IntBuffer();
		}
		return instance;
	}
	
	int[] data;
	int size;
	int position;
	
	/**
	 * Resets the counts only; old values stay in the array until overwritten.
	 */
	public void clear() {
		this.position = 0;
		this.size = 0;
	}
	
	public void add(int id) {
		ensureCapacity(1);
		this.data[this.size] = id;
		this.size++;
	}
	
	public void addAll(int[] ids) {
		ensureCapacity(ids.length);
		System.arraycopy(ids, 0, this.data, this.size, ids.length);
		this.size += ids.length;		
	}
	
	/**
	 * Grows to size + newSize + 1024 when needed. Example: size 30720 in a 30720-slot array,
	 * add(1) needs 30721, so the array becomes 31745 slots, with all old slots copied.
	 */
	void ensureCapacity(int newSize) {
		if (this.size + newSize > data.length) {
			int[] newData = new int[size + newSize + 1024];
			System.arraycopy(this.data, 0, newData, 0, this.data.length);
			this.data = newData;
		}
	}
	
	/**
	 * Returns the whole backing array, which can be longer than size.
	 */
	public int[] getData() {
		return data;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int indexOf(int id) {
		for (int i=0; i<this.size; i++) {
			if (id == this.data[i]) {
				return i;
			}
		}
		return -1;
	}
	
	public int size() {
		return this.size;
	}
	
	/**
	 * The value is stored without a range check.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
