/*
 * Merges one list into another without duplicates, using equals: one way keeps existing items in
 * place, the other moves a repeated item to the end.
 */
package com.elravo.common.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils
{

	/**
	 * 当在willAddList中只有这一个元素的时候才添加该元素（即 willAddList中已经有这个元素的时候将不添加） 达到该列表中出现不重复元素的效果
	 * 
	 * @param willAddList
	 *            待添加的list
	 * @param needToAddList
	 *            需要添加的List
	 */
	protected <T> void addOnlyListItemSkip(ArrayList<T> willAddList, List<T> needToAddList)
	{
		for (T genericType : needToAddList)
		{
			// contains scans the whole target, so merging m items into n costs about n×m equals
			// calls.
			if (!willAddList.contains(genericType))
			{
				willAddList.add(genericType);
			}
		}
	}

	/**
	 * willAddList中已经有这个元素的时候先移除再添加到末尾，达到更新元素且列表中不出现重复元素的效果
	 * 
	 * @param willAddList
	 *            待添加的list
	 * @param needToAddList
	 *            需要添加的List
	 */
	protected <T> void addOnlyListItemUpdate(ArrayList<T> willAddList, List<T> needToAddList)
	{
		// A null source leaves the target unchanged.
		if (needToAddList != null)
		{
			for (T genericType : needToAddList)
			{
				if (willAddList.contains(genericType))
				{
					// remove drops only the first equal item; merging [b] into [a, b, c] gives [a,
					// c, b].
					willAddList.remove(genericType);
				}
				willAddList.add(genericType);
			}
		}
	}

}
