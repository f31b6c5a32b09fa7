/*
 * Turns JSON text into nested PMaps and then fills plain Java objects from those PMaps by
 * reflection. parseJsonToPMap walks each key. Objects become child PMaps, and an array becomes a
 * List of PMaps when it is empty or its first element is an object or array. Any other array
 * becomes a String[], and all remaining values are stored as JSONObject.get returns them.
 * parsePMapToObject then matches fields to entries by name, converting scalars through setField,
 * arrays and collections through the list helpers, and any other field type by recursion.
 */
package com.peltetec.mezone.b.https;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMapUtils {
	private PMapUtils() {

	}
	/**
	 * 基础类对象
	 */
	private static final List<Class> baseClazz = new ArrayList<Class>();
	static {
		// Both the boxed and primitive form of each type are listed so that contains recognises
		// fields of either kind as scalars; String is listed so it takes the scalar path too.
		baseClazz.add(Integer.class);
		baseClazz.add(int.class);
		baseClazz.add(Byte.class);
		baseClazz.add(byte.class);
		baseClazz.add(Boolean.class);
		baseClazz.add(boolean.class);
		baseClazz.add(Short.class);
		baseClazz.add(short.class);
		baseClazz.add(Long.class);
		baseClazz.add(long.class);
		baseClazz.add(Float.class);
		baseClazz.add(float.class);
		baseClazz.add(Double.class);
		baseClazz.add(double.class);
		baseClazz.add(Character.class);
		baseClazz.add(char.class);
		baseClazz.add(String.class);
		
		
		
	}
	public static final String TAG = "PMapUtils";

	/**
	 * 将指定的Json转换成为PMap对象
	 * 
	 * @param json
	 * @return
	 */
	public static PMap parseJsonToPMap(String json) throws JSONException {
		PMap result = null;
		// Text that is not a JSON object, such as "[1]" or "abc", gives null; the array loop below
		// relies on this null to detect elements that are not objects.
		if (isJSONObject(json)) {
			result = parseJsonToPMap(new JSONObject(json));
		}
		return result;
	}

	/**
	 * 将指定的Json对象转换成为PMap对象
	 * 
	 * @param json
	 * @return
	 */
	public static PMap parseJsonToPMap(JSONObject json) throws JSONException {
		PMap result = new PMap();
		// The object's own text is kept so that the resulting PMap's toString returns it.
		result.setValue(json.toString());
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Each value is read as text first so its shape can be tested by its first and last
			// characters; numbers and booleans come back as their text.
			String str_json = json.getString(key);
			if (isJSONArray(str_json)) {
				JSONArray childJsar = json.getJSONArray(key);
				// The first element decides the form of the whole array: [{"a":1}] becomes a List
				// of PMaps, [1,2] becomes String[]{"1","2"}, and [] becomes an empty List.
				if(childJsar.length() == 0 || isJSONObject(childJsar.getString(0))||isJSONArray(childJsar.getString(0))){
					List<Object> mapList = new ArrayList<Object>();
					for (int i = 0, size = childJsar.length(); i < size; i++) {
						String str = childJsar.getString(i);
						PMap childMap = parseJsonToPMap(str);
						// Elements that are not JSON objects, such as a nested "[1]", are wrapped
						// in an empty PMap holding only their text, so the list holds PMaps
						// throughout.
						if (childMap == null) {
							childMap = new PMap();
							childMap.setValue(str);
						}
						mapList.add(childMap);
					}
					result.put(key, mapList);
				}else{
					int size = childJsar.length();
					String[] strArray = new String[size];
					for (int i = 0; i < size; i++) {
						strArray[i] = childJsar.getString(i);
					}
					result.put(key, strArray);
				}
				
			} else if (isJSONObject(str_json)) {
				JSONObject childJson = json.getJSONObject(key);
				PMap childMap = parseJsonToPMap(childJson);
				result.put(key, childMap);
			} else {
				// A JSON null is stored as JSONObject.NULL, which setField then handles like a
				// missing value.
				result.put(key, json.get(key));
			}
		}
		return result;
	}

	/**
	 * 将PMap对象转换成Java对象
	 * 
	 * @param <T>
	 * @param map
	 * @param clazz
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T parsePMapToObject(PMap map, Class<T> clazz) throws InstantiationException, IllegalAccessException {
		T t = null;
		if (null != map && null != clazz) {
			// Only the class and its direct superclass are searched, and a superclass field
			// replaces a subclass field of the same name.
			List<Field> fields = joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
			try {
				// Requires an accessible no-argument constructor; otherwise the error is logged
				// and null is returned.
				t = clazz.newInstance();
			} catch (InstantiationException e1) {
				Log.e(TAG, e1.getMessage());
				return null;
			} catch (IllegalAccessException e2) {
				Log.e(TAG, e2.getMessage());
				return null;
			}
			Class<Number> number = Number.class;
			for (Field f : fields) {
				Class<?> cType = f.getType();
				// The Number check sends types such as BigDecimal down this path; they are not in
				// baseClazz, so setField assigns the raw value and a mismatched type is only
				// logged.
				if (baseClazz.contains(cType) || number.isAssignableFrom(cType)) {
					// Primitive, Number and String fields take the entry whose key equals the field name.
					Object value = map.get(f.getName());
					setField(f, cType, t, value);
				} else if (cType.isArray() && cType.isInstance(map.get(f.getName()))) {
					// Arrays of strings or numbers are kept as String[], which such a field takes as it is.
					setField(f, t, map.get(f.getName()));
				} else if (cType.isArray()) {
					// 如果对象类型是一个数组
					List<PMap> mapList = map.getPMapList(f.getName());
					Class cClass = cType.getComponentType();
					// A missing list makes the helper return null, so the field is set to null.
					Object[] tt = parsePMapListToArray(mapList, cClass);
					setField(f, t, tt);
				} else if (Collection.class.isAssignableFrom(cType)) {
					// 如果属于Collection体系则将相关集合存放到整体中
					List<PMap> mapList = map.getPMapList(f.getName());
					Collection c;
					// The field must be declared with a class as its type argument, as in
					// List<Item>, because that argument is used as the element class.
					ParameterizedType pt = (ParameterizedType) f.getGenericType();
					Type tp = pt.getActualTypeArguments()[0];
					c = parsePMapListToConllection(mapList, (Class<T>) tp);
					setField(f, t, c);
				} else if (Map.class.isAssignableFrom(cType)) {
					// A Map field receives the whole current PMap, not the entry stored under the
					// field's name.
					setField(f, t, map);
				} else {
					// A missing entry gives null here, so the field keeps its default.
					Object tt = parsePMapToObject(map.getPMap(f.getName()), cType);
					if (tt != null) {
						setField(f, t, tt);
					}
				}
			}
		}
		return t;
	}

	/**
	 * 解析PMap对象集合对象转换成Java对象
	 * 
	 * @param <T>
	 * @param mapList
	 * @param clazz
	 * @return
	 */
	public static <T> T[] parsePMapListToArray(List<PMap> mapList, Class clazz) throws InstantiationException,
			IllegalAccessException {
		T[] tt = null;
		if (null != mapList && null != clazz) {
			// Building the array from the component class lets it be assigned to the field; for
			// example, three maps with Item.class give an Item[3].
			tt = (T[]) Array.newInstance(clazz, mapList.size());
			for (int i = 0, len = tt.length; i < len; i++) {
				tt[i] = (T) parsePMapToObject(mapList.get(i), clazz);
			}
		}
		return tt;
	}

	public static Collection<?> parsePMapListToConllection(List<PMap> mapList, Class<?> clazz)
			throws InstantiationException, IllegalAccessException {
		Collection c = null;
		// A null list gives null, while an empty list gives an empty ArrayList.
		if (null == mapList) {
			return c;
		}
		c = new ArrayList<Object>();
		Iterator<PMap> it = mapList.iterator();
		while (it.hasNext()) {
			PMap map = it.next();
			c.add(parsePMapToObject(map, clazz));
		}
		return c;
	}

	/**
	 * 设置成员变量的值，出错时只记录日志
	 */
	private static Field setField(Field f, Object o, Object v) {
		// A value of the wrong type is logged and the field is left unchanged; the field itself is
		// returned.
		try {
			f.setAccessible(true);
			f.set(o, v);
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage());
		}
		return f;
	}

	/**
	 * 设置类中成员变量的值 涉及反射转换的类型不多，因此采用if-else方式进行，这样易读且效率较高。
	 * 
	 * @param f
	 *            指定的类中的成员对象
	 * @param type
	 *            成员变量的类型
	 * @param o
	 *            需要被类转换的对象，例如：在做学生对象转换的过程如此方法填写的返回值就为Student对象本身
	 * @param v
	 *            PMap类对象通过Get方式拿到的Value值
	 * @return 返回转换后的类对象
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private static Field setField(Field f, Class<?> type, Object o, Object v) throws IllegalAccessException,
			IllegalArgumentException {
		// Primitive and boxed values are parsed from v.toString(), so both "12" and 12 set an int
		// or Integer field. A missing or JSON null v is set as it is, which a primitive field refuses
		// and keeps its default.
		f.setAccessible(true);
		if (!baseClazz.contains(type) || v == null || v == JSONObject.NULL) {
			setField(f, o, v);
		} else if (type == Integer.class || type == int.class) {
			// Parse failures are not caught here and propagate to the caller; for example, a value
			// stored as 12.0 gives "12.0", which parseInt rejects.
			Integer vv = Integer.parseInt(v.toString());
			f.set(o, vv);
		} else if (type == Boolean.class || type == boolean.class) {
			// Any text other than "true" in any case gives false, so "1" sets false.
			Boolean vv = Boolean.parseBoolean(v.toString());
			f.set(o, vv);
		} else if (type == Byte.class || type == byte.class) {
			Byte vv = Byte.parseByte(v.toString());
			f.set(o, vv);
		} else if (type == Short.class || type == short.class) {
			Short vv = Short.parseShort(v.toString());
			f.set(o, vv);
		} else if (type == Long.class || type == long.class) {
			Long vv = Long.parseLong(v.toString());
			f.set(o, vv);
		} else if (type == Double.class || type == double.class) {
			Double vv = Double.parseDouble(v.toString());
			f.set(o, vv);
		} else if (type == Float.class || type == float.class) {
			Float vv = Float.parseFloat(v.toString());
			f.set(o, vv);
		} else if (type == Character.class || type == char.class) {
			// Only the first character is kept, and an empty string throws.
			Character vv = v.toString().charAt(0);
			f.set(o, vv);
		} else {
			// String fields end up here and take v as it is, so a number stored under a String
			// field's key is rejected and logged.
			setField(f, o, v);
		}

		return f;
	}

	/**
	 * 检索到当前类中所有的变量数据，同时合并父类中的成员变量，同名时父类成员覆盖子类成员，
	 * 将该结果返回到集合中
	 * 
	 * @param fs1
	 * @param fs2
	 * @return
	 */
	private static List<Field> joinFields(Field[] fs1, Field[] fs2) {
		// The LinkedHashMap keeps subclass fields in declaration order; a superclass field with an
		// existing name replaces the value but keeps the original position.
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		for (Field f : fs1) {
			map.put(f.getName(), f);
		}
		for (Field f : fs2) {
			map.put(f.getName(), f);
		}
		List<Field> list = new ArrayList<Field>();
		for (String key : map.keySet()) {
			list.add(map.get(key));
		}
		return list;
	}

	/**
	 * 检查指定的字符串是否符合Json对象格式的规定
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isJSONObject(String json) {
		boolean result = false;
		if (json == null || json.length() < 1) {
			return result;
		}
		// The bracket test is a cheap check before the full parse, so leading whitespace such as "
		// {}" gives false.
		if (json.charAt(0) == '{' && json.charAt(json.length() - 1) == '}') {
			try {
				new JSONObject(json);
				result = true;
			} catch (JSONException e) {
				return result;
			}
		}
		return result;
	}

	/**
	 * 检查指定的字符串是否符合Json数组格式的规定
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isJSONArray(String json) {
		boolean result = false;
		if (json == null || json.length() < 1) {
			return result;
		}
		// The same two-step test is used for arrays: the brackets first, then a full parse.
		if (json.charAt(0) == '[' && json.charAt(json.length() - 1) == ']') {
			try {
				new JSONArray(json);
				result = true;
			} catch (JSONException e) {
				return result;
			}
		}
		return result;
	}
}
