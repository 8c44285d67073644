package com.mivelor.sdk.config;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A named section whose entries keep insertion order because they sit in a LinkedHashMap. Adding
 * an existing key replaces its entry but keeps its original position.
 */
final class ConfigSection
{
	final Config config;
	private String name;
	private String comment;
	private LinkedHashMap entries;
    
	public ConfigSection(Config config, String sectionName)
    {
        this.config = config;
		this.name = sectionName;
   		this.entries = new LinkedHashMap();
    }

    public ConfigSection(Config config, String sectionName, String sectionComment)
    {
        this.config = config;
		this.name = sectionName;
        this.comment = Config.encode(sectionComment);
    	this.entries = new LinkedHashMap();
    }
    
    private String getComment()
    {
    	return this.comment;
    }    

    private String getName()
    {
    	return this.name;
    }    
    
    private void setName(String newName)
    {
    	this.name = newName;
    }
    
    /**
     * Read-only view, so callers cannot change entries. Later addEntry and removeEntry calls still
     * show through it.
     */
    public final Map getEntries()
	{
        return Collections.unmodifiableMap(this.entries);
    }

    public final void setComment(String comment)
    {
    	this.comment = config.encode(comment);
    }    
    
    public final void addEntry(String key, String value, String comment)
    {
        this.entries.put(key, new PropertyEntry(this.config, key, value, comment));
    }

    public final void removeEntry(String key)
    {
        // Removing a key that is not present does nothing.
        if (entries.containsKey(key))
        {
            this.entries.remove(key);
        }
    }
    
    /**
     * Returns null, not an empty array, when the section has no entries. Keys come back in
     * insertion order.
     */
    public final String[] getEntryKeys()
    {
		String[] keys = null;
        try
        {
            if (this.entries.size() > 0)
            {
                keys = new String[this.entries.size()];
                Iterator it = this.entries.keySet().iterator();
                int i = 0;
                for (; it.hasNext(); i++)
                {
                    String key = (String)it.next();
                    keys[i] = key;
                }
            }
        }
        catch (NoSuchElementException e)
        {
            keys = null;
        }
        return keys;
    }
    
    public final PropertyEntry getEntry(String key)
    {
		// Returns null for an unknown key, so callers must check before use.
		if (this.entries.containsKey(key)) {
			return ((PropertyEntry)this.entries.get(key));
		}
		return null;
    }
    
    @Override
    public final String toString()
    {
    	// Writes the decoded comment, then the "[name]" header, then one "key = value" line per
    	// entry, each line ending in CRLF.
    	StringBuffer buff = new StringBuffer();
    	if (comment != null)
            buff.append(this.config.decode(this.comment));
    		
    	buff.append("[" + this.name + "]\r\n");
    	Set set = this.entries.keySet();
    	if (set != null)
    	{
			Iterator it = set.iterator();
			if (it != null)	
			{
				while (it.hasNext())
				{
					Object key = it.next();
					PropertyEntry entry = (PropertyEntry) this.entries.get(key);
					buff.append(entry.toString());
					buff.append("\r\n");
				}
			}
    	}
    	return buff.toString();
    }
}
