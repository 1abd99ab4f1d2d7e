/*
 * Turns org.json trees into Java values: arrays become ArrayLists, and objects become
 * StormHashMaps unless their "type" key names a class registered in RootAppConfig.nameClassMap, in
 * which case an instance is built and filled by reflection. parseTree is the hub; it coerces
 * scalars to a requested type, sends arrays and objects to their parsers, and otherwise tries
 * numeric forms. parseTypedJSONObject recurses into parseTree for each member, passing the public
 * field's declared type and generic arguments so nested lists and maps come out typed. The
 * setMethodName buffer is shared by every setter-name lookup on one instance.
 */
package com.belratix.base;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelObjectManager {
	/**
	 * Cleared and rebuilt on every getSetterName call, so each returned String is copied out
	 * before the next call reuses the buffer.
	 */
	private StringBuilder setMethodName = new StringBuilder();

	/**
	 * Any lookup failure, including a missing method or a null name, is swallowed and reported as
	 * null.
	 */
	private Method getSetter (String setMethodName, Class<?> objClass, Class<?> fromClass){
		try {
			return objClass.getMethod(setMethodName, fromClass);
		}catch (Exception e) {
		}
		return null;
	}

	/**
	 * Capitalises only the first character and prefixes "set", so "score" becomes "setScore"; null
	 * or empty names give null.
	 */
	private String getSetterName (String name){
		if (name == null || name.length()==0) {
			return null;
		}
		setMethodName.setLength(0);
		setMethodName.append("set").append(Character.toUpperCase(name.charAt(0))).append(name.substring(1));
		return setMethodName.toString();
	}

	/**
	 * Accepts "true" in any case, and also any text whose first character is a digit other than
	 * '0', so "1" and "7x" are true while "0", "01" and "yes" are false.
	 */
	private boolean parseBoolean(Object value) {
		String str = value.toString();
		boolean b = Boolean.parseBoolean(str);
		if ((!b) && (str.length() > 0)) {
			char c = str.charAt(0);
			if ((Character.isDigit(c)) && (c != '0'))
				b = true;
		}
		return b;
	}

	Class<?> findType(String typeName) {
		return RootAppConfig.nameClassMap.get(typeName);
	}

	/**
	 * Null when the data parsed to anything but a StormHashMap, such as an ArrayList or a
	 * registered typed object.
	 */
	public StormHashMap parseHashMap(Object jsonData) {
		Object retValue = parseTree(jsonData);
		if (retValue instanceof StormHashMap) return (StormHashMap) retValue;
		return null;
	}

	ArrayList<Object> parseJSONArray(JSONArray jsonArray) {
		return parseJSONArray(jsonArray, null);
	}

	Object parseJSONObject(JSONObject jsonObject) {
		return parseJSONObject(jsonObject, null, null);
	}

	public Object parseTree(Object jsonData) {
		return parseTree(jsonData, null, null);
	}

	/**
	 * Needs an accessible no-argument constructor, otherwise null; the "type" key is skipped
	 * because it only chose the class.
	 */
	Object parseTypedJSONObject (final JSONObject jsonData, final Class<?> type) {
		Object mObj = null;
		try{
			mObj = type.newInstance();
		}catch (IllegalAccessException e) {
		}catch (InstantiationException e) {
		}
		if (mObj == null) return null;

		Iterator<String> keys = jsonData.keys();
		String fieldName;
		while (keys.hasNext()) {
			fieldName = keys.next();
			if (fieldName.equals("type") || fieldName.length()==0) {
				continue;
			}
			Object jsonChild = jsonData.opt(fieldName);
			if (jsonChild == null) {
				continue;
			}
			boolean called=false;
			String setMName = getSetterName(fieldName);

			Class<?> itemType = null;
			Type[] itemTypeArguments = null;
			try{
				// The public field supplies the target type and generic arguments for the child,
				// so a List<Integer> field gets Integer elements; with no such field both stay
				// null and the child is parsed untyped.
				Field f = type.getField(fieldName);
				itemType = f.getType();
				// StormHashMap fields are parsed without type arguments; other List or HashMap
				// fields pass theirs on to parseTree.
				if ((List.class.isAssignableFrom(itemType) || HashMap.class.isAssignableFrom(itemType)) && (StormHashMap.class!=itemType)){
					itemTypeArguments = ((ParameterizedType) f.getGenericType()).getActualTypeArguments();

					if (itemType == HashMap.class) {
						if (itemTypeArguments != null && itemTypeArguments.length == 2) {
							Class<?> keyType = (Class<?>) itemTypeArguments[0];
							Class<?> valueType = (Class<?>) itemTypeArguments[1];
							if (keyType != String.class) {
								getSetter(setMName, type,StormHashMap.class);
							}
						}
					}
				}
			}catch (Exception e){
			}

			// Recursion happens before the setter lookup, so the setter chosen depends on the
			// already converted child.
			Object child = this.parseTree(jsonChild, itemType, itemTypeArguments);

			Method setter = null;
			// a null child makes getClass() throw; it is logged like a failed call
			try{
				// Setter choice uses the child's exact runtime class: StormHashMap, then
				// ArrayList, else a String setter and finally an Object setter; a subclass of
				// either collection takes the scalar path.
				if (child.getClass() == StormHashMap.class){
					try{
						setter = type.getMethod(setMName, StormHashMap.class);
						setter.invoke(mObj, (StormHashMap) child);
						called = true;
					}catch (NoSuchMethodException e) {
					}catch(Exception e){
						Log.d("Storm8","error on calling " + type.getName() + "." + setMName.toString(), e);
					}
				}else if (child.getClass() == ArrayList.class){
					try{
						setter = type.getMethod(setMName, ArrayList.class);
						setter.invoke(mObj, (ArrayList<?>) child);
						called = true;
					}catch (NoSuchMethodException e) {
					}catch(Exception e){
						Log.d("Storm8","error on calling " + type.getName() + "." + setMName.toString(), e);
					}
				}else{
					try{
						setter = type.getMethod(setMName, String.class);
						setter.invoke(mObj, child.toString());
						called = true;
					}catch (NoSuchMethodException ee) {
						// no String setter, try one taking Object
						try{
							setter = type.getMethod(setMName, Object.class);
							setter.invoke(mObj, child);
							called = true;
						}catch (NoSuchMethodException e) {
						}catch(Exception e){
							Log.d("Storm8","error on calling " + type.getName() + "." + setMName.toString(), e);
						}
					}catch(Exception e){
						Log.d("Storm8","error on calling " + type.getName() + "." + setMName.toString(), e);
					}
				}
			}catch(Exception e){
				Log.d("Storm8","error on calling " + type.getName() + "." + setMName.toString(), e);
			}

			// fall back to setting the public field directly
			if (called==false){
				try{
					Field childField;
					childField = type.getField(fieldName);
					if (childField == null) {
						continue;
					}
					Class<?> fieldType = childField.getType();
					// Primitive fields are filled from the child's string form, so a value that
					// fails to parse is logged and the field keeps its default.
					if (fieldType == int.class) {
						childField.setInt(mObj, Integer.parseInt(child.toString()));
					} else if (fieldType == long.class) {
						childField.setLong(mObj, Long.parseLong(child.toString()));
					} else if (fieldType == float.class) {
						childField.setFloat(mObj, Float.parseFloat(child.toString()));
					} else if (fieldType == double.class) {
						childField.setDouble(mObj, Double.parseDouble(child.toString()));
					} else if (fieldType == boolean.class) {
						childField.setBoolean(mObj, parseBoolean(child));
					} else if (fieldType == String.class) {
						childField.set(mObj, child.toString());
					}
					else {
						childField.set(mObj, child);
					}
				}
				catch (NoSuchFieldException e) {}
				catch (Exception e) {
					Log.d("Storm8","error on setting " + type.getName() + "." + fieldName, e);
				}
			}
		}
		
		return mObj;
	}

	/**
	 * Fills an existing object from a map; unlike parseTypedJSONObject, no field types are passed
	 * to parseTree, so children are parsed untyped.
	 */
	public void setTypedJSONObject(StormHashMap mapData, Object mObj) {
		if (mObj==null) return;
		Class<?> type = mObj.getClass();
		String fieldName;
		for (Object keyObj: mapData.keySet()){
			// Keys must be Strings; any other key type throws ClassCastException out of this
			// method.
			fieldName = (String)keyObj;
			if (fieldName.equals("type") || fieldName.length()==0) {
				continue;
			}
			Object jsonChild = mapData.get(fieldName);
			if (jsonChild == null) {
				continue;
			}
			// Values already converted pass through parseTree unchanged except numeric-looking
			// ones: a String "42" becomes Integer 42 before reaching the setter.
			Object child = this.parseTree(jsonChild);
			String setMName = getSetterName(fieldName);
			Method setter = null;
			boolean called=false;
			// A missing collection setter throws here and skips the String and Object setters,
			// going straight to the field fallback below.
			try{
				if (child.getClass() == StormHashMap.class){
					setter = type.getMethod(setMName, StormHashMap.class);
					if (setter != null) setter.invoke(mObj, (StormHashMap) child);
					called = true;
				}else if (child.getClass() == ArrayList.class){
					setter = type.getMethod(setMName, ArrayList.class);
					if (setter != null) setter.invoke(mObj, (ArrayList<?>) child);
					called = true;
				}
				if (called == false) {
					try{
						setter = type.getMethod(setMName, String.class);
						if (setter != null) setter.invoke(mObj, child.toString());
						called = true;
					}catch (NoSuchMethodException e) {
						// no String setter, try one taking Object
						setter = type.getMethod(setMName, Object.class);
						if (setter != null) setter.invoke(mObj, child);
						called = true;
					}
				}
			}
			catch(Exception e){
				// any failed setter falls back to setting the public field below
			}
			if (called==false){
				try{	
					Field childField;
					childField = type.getField(fieldName);
					if (childField == null) {
						continue;
					}
					Class<?> fieldType = childField.getType();
					if (fieldType == int.class) {
						childField.setInt(mObj, Integer.parseInt(child.toString()));
					} else if (fieldType == long.class) {
						childField.setLong(mObj, Long.parseLong(child.toString()));
					} else if (fieldType == float.class) {
						childField.setFloat(mObj, Float.parseFloat(child.toString()));
					} else if (fieldType == double.class) {
						childField.setDouble(mObj, Double.parseDouble(child.toString()));
					} else if (fieldType == boolean.class) {
						childField.setBoolean(mObj, parseBoolean(child));
					} else if (fieldType == String.class) {
						childField.set(mObj, child.toString());
					}
					else {
						childField.set(mObj, child);
					}
				}
				catch (NoSuchFieldException e) {}
				catch (Exception e) {
					Log.d("Storm8","error on setting " + type.getName() + "." + fieldName, e);
				}
			}
				
		}
	}

	/**
	 * Only a plain Class element type is used; a parameterized element such as List<String> is
	 * dropped and its items parse untyped.
	 */
	ArrayList<Object> parseJSONArray(JSONArray jsonArray, Type itemType) {
		Class<?> itemClass = null;

		if ((itemType != null) && (itemType instanceof Class<?>)) {
			itemClass = (Class<?>) itemType;
		}

		ArrayList<Object> result = new ArrayList<Object>();

		for (int i = 0; i < jsonArray.length(); i++) {
			Object obj = jsonArray.opt(i);
			Object t = this.parseTree(obj, itemClass, null);
			result.add(t);
		}

		return result;
	}

	/**
	 * Keys stay as strings; only the second type argument, the map's value type, steers child
	 * parsing.
	 */
	Object parseJSONObject(JSONObject jsonData, Class<?> hashValueType, Type[] itemTypeArguments) {
		StormHashMap map = new StormHashMap();
		Class<?> hashItemType = null;

		if ((itemTypeArguments != null) && (itemTypeArguments.length == 2)) {
			hashItemType = (Class<?>) itemTypeArguments[1];
		}
		Iterator<String> keys = jsonData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object jsonChild = jsonData.opt(key);
			if (jsonChild == null) {
				continue;
			}
			Object child = this.parseTree(jsonChild, hashItemType, null);

			map.put(key, child);
		}
		return map;
	}

	/**
	 * Order matters: requested scalar coercion first, then arrays, then objects, then untyped
	 * numeric guessing.
	 */
	public Object parseTree(Object jsonData, Class<?> itemType, Type[] itemTypeArguments) {
		if (jsonData == null) {
			return jsonData;
		}
		// When coercion fails, for example "abc" requested as int, the exception is swallowed and
		// parsing falls through to the structural and untyped paths.
		if (itemType != null){
			try{
				String jsonValue = jsonData.toString();
				if (itemType==int.class || itemType==Integer.class){
					return Integer.valueOf(jsonValue);
				}else if (itemType==long.class || itemType==Long.class){
					return Long.valueOf(jsonValue);
				}else if (itemType==float.class || itemType==Float.class){
					return Float.valueOf(jsonValue);
				}else if (itemType==double.class || itemType==Double.class){
					return Double.valueOf(jsonValue);
				}else if (itemType==boolean.class || itemType==Boolean.class){
					return parseBoolean(jsonData);
				}else if (itemType == String.class){
					return jsonValue;
				}
			}catch (Exception e) {
			}
		}
		if ((jsonData instanceof JSONArray)) {
			// The first generic argument is the list's element type, as in List<Integer>.
			Type jsonItemType = itemTypeArguments != null && itemTypeArguments.length > 0 ? itemTypeArguments[0] : null;
			return parseJSONArray((JSONArray) jsonData, jsonItemType);
		}
		if ((jsonData instanceof JSONObject)) {
			JSONObject jsonObject = (JSONObject) jsonData;

			Object object = null;
			// Names not found in the registry fall back to a plain StormHashMap.
			String typeName = jsonObject.optString("type");
			Class<?> typedClass = null;

			if (typeName != null) {
				typedClass = findType(typeName);
			}

			if ((typedClass != null)) {
				if (itemType != null) {
					// A registered class that cannot be assigned to the declared type yields null
					// instead of a map.
					if (itemType.isAssignableFrom(typedClass) == false) {
						return null;
					}
				}
				object = parseTypedJSONObject(jsonObject, typedClass);
			} else {
				object = parseJSONObject(jsonObject, itemType, itemTypeArguments);
			}

			return object;
		}
		// Untyped scalars try Integer, Long, then Float: "7" gives Integer 7, "5000000000"
		// overflows int and gives a Long, "2.5" gives Float 2.5, and a Boolean fails all three.
		try{
			return Integer.valueOf(jsonData.toString());
		}catch (NumberFormatException e ) {
		}
		try{
			return Long.valueOf(jsonData.toString());
		}catch (NumberFormatException e ) {
		}
		try{
			return Float.valueOf(jsonData.toString());
		}catch (NumberFormatException e ) {
		}

		// Values no numeric parse accepts, such as "abc" or a Boolean, come back as the original
		// object.
		return jsonData;
	}	
}
