public final class RingCache
{
	// -1 - until the first element is added
	// current index will be next++ each time
	// until it reaches value equal to capacity
	// then it loops back to 0
	private int next = -1;
	private String[] keys;
	private Object[] values;
	// max number of entries
	private int capacity;
	// current number of entries
	private int count;

	public RingCache(int capacity)
	{
		this.capacity = capacity;
		values = new Object[this.capacity];
		keys = new String[this.capacity];
		count = 0;
		next = -1;
	}

	// Put a key/value pair in the cache but
	// potentially overwrite the oldest one
	public final void put(Object value, String key)
	{
		next++;
		if (next >= capacity)
			next = 0;

		values[next] = value;
		keys[next] = key;

		if (count < capacity) 
			count++;
	}

	// Get a value from the cache based on a key
	public final Object get(String key)
	{
		for (int i = 0; i < count; i++)
		{
			if (keys[i].equals(key))
				return values[i];
		}
		return null;
	}
}
