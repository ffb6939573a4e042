/*
 * Stores objects of any type under string names in one shared map, with lookups falling back to a
 * caller-supplied default.
 */
package me.galnedor.Util;

import java.util.HashMap;

public class StorageData
{
	public StorageData()
	{
	}
	
	public void clearData()
	{
		data.clear();
	}
	
	public boolean contains(String name)
	{
		return data.containsKey(name);
	}
	
	HashMap<String, Object> data = new HashMap<String, Object>();
	
	public Object getData(String name, Object def)
	{
		Object ret = data.get(name);
		// A name stored with a null value also returns def, even though contains reports true for
		// it.
		if (ret == null)
			return def;
		return ret;
	}
	
	public void removeData(String name)
	{
		data.remove(name);
	}
	
	public void setData(String name, Object obj)
	{
		data.put(name, obj);
	}
}
