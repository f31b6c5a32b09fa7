// Stand-in for the AndBase library's AbActivity: the frame activity (a support-v4
// FragmentActivity) holding the inflater, shared preferences, common layout params and the title
// bar, plus the id map used for view injection by field name.
package com.ab.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public abstract class AbActivity extends FragmentActivity {

	private static final HashMap<String, HashMap<String, Integer>> ID_MAPS = new HashMap<String, HashMap<String, Integer>>();

	/** Layout inflater, set in onCreate before any content view. */
	protected LayoutInflater mInflater;

	/** The library's shared preferences. */
	protected SharedPreferences abSharedPreferences;

	protected LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	protected LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private AbTitleBar mAbTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		abSharedPreferences = getSharedPreferences("ab_share", MODE_PRIVATE);
	}

	/** The library's title bar; it is not part of the content view. */
	public AbTitleBar getTitleBar() {
		if (mAbTitleBar == null) {
			mAbTitleBar = new AbTitleBar(this);
		}
		return mAbTitleBar;
	}

	/**
	 * The ids of packageName's R.id class, by name. Unknown packages give an empty map.
	 */
	public static HashMap<String, Integer> getGlobalIdMap(String packageName) {
		synchronized (ID_MAPS) {
			HashMap<String, Integer> map = ID_MAPS.get(packageName);
			if (map == null) {
				map = new HashMap<String, Integer>();
				try {
					Class<?> ids = Class.forName(packageName + ".R$id");
					for (Field f : ids.getFields()) {
						if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
							map.put(f.getName(), f.getInt(null));
						}
					}
				} catch (ClassNotFoundException e) {
					// no R.id in that package
				} catch (IllegalAccessException e) {
					// R fields are public
				}
				ID_MAPS.put(packageName, map);
			}
			return map;
		}
	}
}
