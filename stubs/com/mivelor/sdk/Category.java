/*
 * Stand-in for com.mivelor.sdk.Category of the Mivelor URL-category SDK (no served package): one
 * web-security category of Cturlfsdk.getWebSecCatList.
 */
package com.mivelor.sdk;

public class Category
{
	private final int category;
	private final String name;
	private final String description;

	public Category(int category, String name, String description)
	{
		this.category = category;
		this.name = name;
		this.description = description;
	}

	public int getCategory()
	{
		return category;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}
}
