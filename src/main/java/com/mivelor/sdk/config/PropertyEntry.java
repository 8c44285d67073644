package com.mivelor.sdk.config;

/**
 * One key/value line of a section. The comment is kept encoded through Config.encode and decoded
 * only when the entry is printed.
 */
final class PropertyEntry
{
    private String comment;
    private String key;
    private String value;
	final Config config;
    
    private PropertyEntry(Config config, String key, String value)
    {
        this.config = config;
        this.key = key;
        this.value = value;
    }

    public PropertyEntry(Config config, String key, String value, String comment)
    {
        this.config = config;        
    	this.key = key;
        this.value = value;
        this.comment = Config.encode(comment);
    }
    
    private void setKey(String key)
    {
    	this.key = key;
    }
    
    private String getKey()
    {
    	return this.key;
    }
    
    private void setValue(String value)
    {
    	this.value = value;
    }

    private String getComment()
    {
        return this.comment;
    }
    
    private void setComment(String comment)
    {
    	this.comment = Config.encode(comment);
    }
    
    // Replaces the first %name% placeholder in the value with the matching property, if one is set
    public final String getResolvedValue()
    {
        // Only the first %name% pair is replaced. With HOME set to "/usr", "%HOME%/bin" becomes
        // "/usr/bin", but "%A%%B%" keeps "%B%". An unset name leaves the value as it was.
        String resolved = value;
        int checkStart = resolved.indexOf("%");
        if (checkStart >= 0 && resolved.indexOf("%", checkStart + 1) >= 0)
        {   
            int checkEnd = resolved.indexOf("%", checkStart + 1);
            String key = resolved.substring(checkStart + 1, checkEnd);
            String keyValue = this.config.properties.getProperty(key);
            if (keyValue != null)
            {
                resolved = resolved.substring(0, checkStart) + keyValue + resolved.substring(checkEnd + 1);
            }
        }
        return resolved;
    }
    
    @Override
    public final String toString()
    {
    	String commentStr = "";
    	if (this.comment != null)
    	{
    		commentStr = this.config.decode(this.comment);
    	}
    	
    	// No line ending is added here; ConfigSection appends CRLF after each entry.
    	return commentStr + this.key + " = " + this.value;
    }
}
