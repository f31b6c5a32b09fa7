/*
 * A String-keyed map that holds one parsed JSON object, with typed getters that read an entry and
 * return null instead of throwing when the key is missing or the stored value has another type.
 * Each failure is caught and logged under TAG. toString returns the raw text set through setValue
 * rather than the map's entries, so a PMap can be printed back as the JSON it came from.
 * getInteger and getString convert values as text, while the other getters only cast.
 */
package com.peltetec.mezone.b.https;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PMap extends HashMap<String, Object> implements Serializable,Parcelable {
	private static final long serialVersionUID = 7077437533183459309L;
	/**
	 * Raw text reported by toString; it stays null until setValue is called, even if entries have
	 * been put.
	 */
	private String value;
	public static final String TAG = "PMap";
	@Override
	public String toString() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getBoolean(String key) {
		Boolean result = null;
		try {
			// The cast succeeds only when the stored object really is a Boolean; a missing key
			// yields null without an exception, and a wrong type is caught and logged.
			result = (Boolean) get(key);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Byte getByte(String key) {
		Byte result = null;
		try {
			result = (Byte) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Integer getInteger(String key) {
		Integer result = null;
		try {
			// Reading through getString and parsing the text means both a stored Integer 12 and
			// the string "12" give 12, while "12.5" fails to parse and yields null.
			String str = getString(key);
			if(str!=null)
			result = Integer.parseInt(str);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Long getLong(String key) {
		Long result = null;
		try {
			// Unlike getInteger this is a plain cast, so a value stored as an Integer makes
			// getLong return null.
			result = (Long) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Short getShort(String key) {
		Short result = null;
		try {
			result = (Short) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Float getFloat(String key) {
		Float result = null;
		try {
			result = (Float) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Double getDouble(String key) {
		Double result = null;
		try {
			result = (Double) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Character getChar(String key) {
		Character result = null;
		try {
			result = (Character) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public String getString(String key) {
		String result = null;
		try {
			Object obj = get(key);
			// Any non-null value becomes text, so a stored Boolean true gives "true" and a nested
			// PMap gives its raw JSON text.
			if(obj!= null)
			result = obj.toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	

	public Serializable getSerializable(String key) {
		Serializable result = null;
		try {
			result = (Serializable) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public PMap getPMap(String key) {
		PMap result = null;
		try {
			result = (PMap) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public List<PMap> getPMapList(String key) {
		List<PMap> result = null;
		try {
			// The cast checks only that the value is a List and does not check its elements; an
			// entry held as a String[] fails the cast and yields null.
			result = (List<PMap>) get(key);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
