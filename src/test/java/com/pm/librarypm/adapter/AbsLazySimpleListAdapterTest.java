package com.pm.librarypm.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsLazySimpleListAdapterTest {
	@Test
	public void aRowRequeuedDuringAFlingAndLoadedAfterATouchKeepsItsLastImage() {
		final List<String> loaded = new ArrayList<String>();
		AbsLazySimpleListAdapter<String> adapter = new AbsLazySimpleListAdapter<String>() {
			@Override
			public void displayImage(ImageView iv, String url) {
				loaded.add(url);
			}

			@Override
			public List<String> getList() {
				return null;
			}

			@Override
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
				return convertView;
			}
		};
		ImageView row = new ImageView(Robolectric.buildActivity(Activity.class).get());
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		adapter.addImageQueue(row, "old.png");
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		adapter.addImageQueue(row, "new.png");
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("[new.png]", loaded.toString());
	}
}
