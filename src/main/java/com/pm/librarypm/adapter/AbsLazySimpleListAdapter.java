/*
 * Backs a list adapter with a list supplied by the subclass, and holds back image loading while
 * the list is flung. As the list's scroll listener it records the scroll state. addImageQueue
 * either shows an image at once or parks the view and its URL in a map. When scrolling goes idle,
 * every parked pair is handed to displayImage and the map is emptied.
 */
package com.pm.librarypm.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public abstract class AbsLazySimpleListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener
{
	/**
	 * 滑动状态
	 */
	int scrollState;
	/**
	 * 保存滑动时暂停加载的ImageView
	 */
	HashMap<ImageView, String> imageDownloaderQueue = new HashMap<ImageView, String>();

	@Override
	public int getCount()
	{
		return this.getList() == null ? 0 : this.getList().size();
	}

	@Override
	public T getItem(int position)
	{
		return this.getList() == null ? null : this.getList().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;

		// 如果滑动停止
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			for (ImageView iv : imageDownloaderQueue.keySet())
			{
				if (iv != null)
				{
					// 显示图片
					displayImage(iv, imageDownloaderQueue.get(iv));
				}
			}

			imageDownloaderQueue.clear();
			return;
		}
	}

	/**
	 * 自动选择将下载提交调度
	 * 
	 * @param iv
	 * @param url
	 */
	public void addImageQueue(ImageView iv, String url)
	{
		if (iv != null)
		{
			// Images load at once when the list is idle or being dragged by touch; only a fling
			// defers them.
			if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			{
				// A request still queued from the fling is stale now.
				imageDownloaderQueue.remove(iv);
				this.displayImage(iv, url);
			}
			else
			{
				// The map keeps one URL per view, so a recycled view queued twice during a fling
				// loads only its latest URL.
				imageDownloaderQueue.put(iv, url);
			}
		}
	}

	/**
	 * 
	 * 将下载提交调度
	 * 
	 * @param iv
	 * @param url
	 */
	public abstract void displayImage(ImageView iv, String url);

	/**
	 * 当前列表
	 * 
	 * @return
	 */
	public abstract List<T> getList();
}
