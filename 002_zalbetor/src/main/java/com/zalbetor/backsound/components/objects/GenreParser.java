/*
 * Keeps a list of genre names, stored upper-case, that is built by splitting a delimited string
 * and written back out with toRaw. Lookups compare case-insensitively. smartAdd and smartRemove
 * keep the list free of duplicates when it is changed one item at a time.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.utils.Tools;

import java.util.ArrayList;

public class GenreParser
{

	private ArrayList<String> items = new ArrayList<>();

	public void parseString(String raw, String DELIMITER)
	{
		// Replaces the whole list; if the parser returns null, the other methods treat the list as
		// absent and return false or an empty string.
		items = Tools.parseString(raw, DELIMITER);

		if (items != null && items.size() > 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				items.set(i, items.get(i).toUpperCase());
			}
		}
	}

	public void Clear()
	{
		items.clear();
		items.trimToSize();
	}

	public boolean hasItem(String it)
	{
		boolean hasit = false;
		if (items != null)
		{
			for (String item : items)
			{
				if (item.toUpperCase().equals(it.toUpperCase()))
				{
					hasit = true;
					break;
				}
			}
		}

		return hasit;
	}

	public boolean smartAdd(String it)
	{
		if (items != null)
		{
			if (hasItem(it))
			{
				return false;
			}

			// Stored upper-case, so the later exact-match removal in smartRemove still finds it.
			items.add(it.toUpperCase());

			return true;
		}

		return false;
	}

	public boolean hasGenre(String genre)
	{
		if (items != null && items.size() > 0)
		{
			for (String item : items)
			{
				if (item.toUpperCase().equals(genre.toUpperCase()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean smartRemove(String it)
	{
		if (items != null && !items.isEmpty())
		{
			// Items are stored upper-case, so upper-casing the argument lets this exact-match
			// removal ignore case; it removes only the first match.
			return items.remove(it.toUpperCase());
		}

		return false;
	}

	public String toRaw(String DELIMITER)
	{
		String raw = "";

		if (items != null && !items.isEmpty())
		{
			for (String item : items)
			{
				// Every item is followed by the delimiter, so ["ROCK", "POP"] with ";" gives
				// "ROCK;POP;".
				raw += item + DELIMITER;
			}
		}

		return raw;
	}

	public ArrayList<String> getItems()
	{
		// Returns the live list, so changes made by the caller change this parser.
		return items;
	}

}
