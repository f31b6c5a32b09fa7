/*
 * Reflection helpers that create instances from a class name, read and write fields, and find the
 * Class behind a superclass's generic arguments. The field helpers differ in scope: the Declared
 * ones see only fields declared by the exact class and force access, getFieldValue sees public
 * fields including inherited ones, and getDeclaredAncestorField climbs the superclass chain. The
 * generic helpers start from getGenericSuperclass and map each type argument to a Class: a
 * parameterized type to its raw type and a type variable to its first bound. Only the RawClass
 * family turns generic arrays into real array classes.
 */
package com.elravo.common.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * 反射工具类
 *
 *
 */
public class ReflectUtils {

	/**
	 * getConstructor finds only a public constructor whose parameter types equal paramsClass
	 * exactly; an exception thrown by the constructor itself arrives wrapped in
	 * InvocationTargetException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object newInstance(String className, Class[] paramsClass, Object... params)
	throws ClassNotFoundException, IllegalArgumentException, InstantiationException, 
	IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		Class clazz = Class.forName(className);
		return clazz.getConstructor(paramsClass).newInstance(params);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public static Object newInstance(String className) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
		Class clazz = Class.forName(className);
		return newInstance(clazz);
	}
	
	/**
	 * Needs a public no-argument constructor; otherwise getConstructor throws
	 * NoSuchMethodException.
	 */
	@SuppressWarnings({ "rawtypes"})
	public static Object newInstance(Class clazz) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException{
		return clazz.getConstructor().newInstance();
	}

    /**
     * get(null) reads a static field declared by that exact class; access is not forced, so a
     * field this class cannot normally reach raises IllegalAccessException.
     */
    @SuppressWarnings({ "rawtypes" })
	public static Object getDeclaredStaticFieldValue(String className, String filedName) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException{
        Class clazz = Class.forName(className);
        return   clazz.getDeclaredField(filedName).get(null);
    }    
	
	/**
	 * Reads the field from a freshly built instance, so the result is whatever the no-argument
	 * constructor and field initializers set.
	 */
	public static Object getDeclaredFieldValue(String className, String filedName) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException{
		return getDeclaredFieldValue(newInstance(className), filedName);
	}
	
	/**
	 * Only fields declared by the runtime class of o are found, so an inherited field gives
	 * NoSuchFieldException; setAccessible lets private fields be read.
	 */
	public static Object getDeclaredFieldValue(Object o, String filedName) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Field field = o.getClass().getDeclaredField(filedName);
		field.setAccessible(true);
		return field.get(o);
	}
	

	/**
	 * get receives null as the instance, so only a static field can be read here.
	 */
	@SuppressWarnings({"rawtypes" })
	public static Object getDeclaredFieldValue(Class clazz, String filedName) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Field field = clazz.getDeclaredField(filedName);
		field.setAccessible(true);
		return field.get(null);
	}
	
	public static Object getFieldValue(String className, String filedName) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException, NoSuchFieldException{
		return getFieldValue(newInstance(className), filedName);
	}
	
	/**
	 * A missing name does not throw here: getFields lists public fields including inherited ones,
	 * and when none matches the result is null, the same as for a field that holds null.
	 */
	public static Object getFieldValue(Object o, String filedName) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Object obj=null;
		Field[] fields = o.getClass().getFields();
		for(Field field : fields){
			if(field.getName().equals(filedName)){
				field.setAccessible(true);
				obj = field.get(o);
				break;
			}
		}
		return obj;
	}
	
	public static Object getFieldValue(Object object, Field field) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		field.setAccessible(true);
		return field.get(object);
	}
	
	public static Field getDeclaredField(Object object, String filedName) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Field field = object.getClass().getDeclaredField(filedName);
		field.setAccessible(true);
		return field;
	}
	
	@SuppressWarnings({"rawtypes" })
	public static Field getDeclaredField(Class clazz, String filedName) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Field field = clazz.getDeclaredField(filedName);
		field.setAccessible(true);
		return field;
	}
	
	public static void setFieldValue(Object object, Field field, Object value) throws IllegalArgumentException, IllegalAccessException{
		field.setAccessible(true);
		field.set(object, value);
	}
	
	/**
	 * getDeclaredField already forces access, so the field must be declared by the object's own
	 * class.
	 */
	public static void setFieldValue(Object object, String filedName, Object value) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException{
		Field field = getDeclaredField(object,filedName);
		field.setAccessible(true);
		field.set(object, value);
	}
	
	/**
	 * Starts at the runtime class and moves up through the superclasses, returning the first
	 * declared match, so a subclass field hides a parent field of the same name. Object itself is
	 * never searched, a miss returns null, and the field comes back without forced access.
	 */
	public static Field getDeclaredAncestorField(Object object, String filedName){
		Field field = null;
		Class clazz=object.getClass();
		while(clazz != Object.class){
			try{
				 field = clazz.getDeclaredField(filedName);
				 break;
			}catch(Exception e){
				clazz = clazz.getSuperclass();
			}
		}
		return field;
	}
	
	/**
	 * 获取父类的泛型类型
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Class[] getSuperclassGeneric(Object o){
		return getSuperclassGeneric(o.getClass());
	}
	
		/**
	 * 获取父类的泛型类型
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public static Class[] getSuperclassGeneric(Class clazz){
		// Stays null when the direct superclass is not parameterized. For Foo extends Base<String,
		// Integer> the result is {String.class, Integer.class}. An argument that is not a plain
		// Class, such as List<String>, fails the cast; the exception is printed and that slot and
		// the later ones stay null.
		Class[] c =null;
		try{
			Type t = clazz.getGenericSuperclass();
			if(t instanceof ParameterizedType){
				Type[] p =((ParameterizedType)t).getActualTypeArguments();
				c = new Class[p.length];
				for(int i=0; i< p.length; i++){
					c[i] = (Class) p[i];
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * 获取ParameterizedType类的实际泛型参数
	 * 若存在多个泛型参数（如：Map<K,V>）时，则返回多个。
	 * @param type
	 * @return Class<?>[]
	 */
	@SuppressWarnings("rawtypes")
	public static Class<?>[] getGenericClass(ParameterizedType type){
		// Maps each argument to one Class. List<String> gives List, T extends Number gives Number,
		// and an unbounded T gives Object. A generic array such as List<String>[] gives List, not
		// an array class.
		Type[] types = type.getActualTypeArguments();
		Class[] genericClasses=new Class[types.length];
		for (int i = 0; i < types.length; i++) {
			Type t=types[i];
			if(t instanceof ParameterizedType){
				genericClasses[i]=(Class)((ParameterizedType)t).getRawType();
			}else if(t instanceof GenericArrayType){
				Type c=((GenericArrayType)t).getGenericComponentType();
				genericClasses[i]=c instanceof ParameterizedType ? (Class)((ParameterizedType)c).getRawType() : getClass(c, 0);
			}else if(t instanceof TypeVariable){
				genericClasses[i]=getClass(((TypeVariable)t).getBounds()[0], 0);
			}else{
				genericClasses[i]=(Class)types[i];
			}
		}
		return genericClasses;
	}
	
	/**
	 * 获取父类的泛型类型
	 * @return
	 */
	public static Class<?> getSuperclassGeneric(Object object, int index){
		return getSuperclassGeneric(object.getClass(), index);
	}
	
		/**
	 * 获取父类的泛型类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Class<?> getSuperclassGeneric(Class clazz, int index){
		// If the superclass is not parameterized, getClass returns the superclass itself and index
		// is ignored; for Foo extends Base<String, Integer>, index 1 gives Integer.
		Type t = clazz.getGenericSuperclass();
		return getClass(t, index);
	}
	
	/**
	 * 取接口，父类或实现接口的类型
	 * @param type
	 * @param index
	 * @return
	 */
	public static Class<?> getClass(Type type, int index){
		// index picks a type argument only for a parameterized type; a type variable is replaced
		// by its first bound and resolved again at index 0.
		if(type instanceof ParameterizedType){
			return getGenericClass((ParameterizedType)type, index);
		}else if(type instanceof TypeVariable){
			return getClass(((TypeVariable)type).getBounds()[0], 0);
		}else{
			return (Class<?>)type;
		}
	}
	
		/**
	 * 获取ParameterizedType类的实际泛型参数
	 * 若存在多个泛型参数（如：Map<K,V>）时，则可传递index参数，返回第index个参数的Class<?>。 
	 * @param type
	 * @param index
	 * @return Class<?>
	 */
	public static Class<?> getGenericClass(ParameterizedType type,int index){
		// An index beyond the number of arguments throws ArrayIndexOutOfBoundsException.
		Type[] types = type.getActualTypeArguments();
		Type t=types[index];
		Class<?> genericClass;
		if(t instanceof ParameterizedType){
			genericClass= (Class<?>)((ParameterizedType)t).getRawType();
		}else if(t instanceof GenericArrayType){
			Type c=((GenericArrayType)t).getGenericComponentType();
			genericClass= c instanceof ParameterizedType ? (Class<?>)((ParameterizedType)c).getRawType() : getClass(c, 0);
		}else if(t instanceof TypeVariable){
			genericClass=getClass(((TypeVariable)t).getBounds()[0], 0);
		}  else{
			genericClass=(Class<?>)types[index];
		}
		return genericClass;
	}
	/**
	 * 获取父类的泛型类型
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static Class<?> getSuperclassGenericRawClass(Object object, int index){
		return getSuperclassGenericRawClass(object.getClass(), index);
	}
	
		/**
	 * 获取父类的泛型类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Class<?> getSuperclassGenericRawClass(Class clazz, int index){
		// Same lookup as getSuperclassGeneric, except for how generic array arguments are
		// resolved.
		Type t = clazz.getGenericSuperclass();
		return getGenericRawClass(t, index);
	}
	
	/**
	 * 取接口，父类或实现接口的最直接的类型
	 * @param type
	 * @param index
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Class<?> getGenericRawClass(Type type, int index){
		if(type instanceof ParameterizedType){
			return getGenericRawClass((ParameterizedType)type, index);
		}else if(type instanceof TypeVariable){
			return getGenericRawClass(((TypeVariable)type).getBounds()[0], 0);
		}else{
			return (Class<?>)type;
		}
	}
	
	/**
	 * 获取ParameterizedType类的实际泛型参数最直接的类型
	 * 若存在多个泛型参数（如：Map<K,V>）时，则可传递index参数，返回第index个参数的Class<?>。 
	 * @param type
	 * @param index
	 * @return Class<?>
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Class<?> getGenericRawClass(ParameterizedType type,int index){
		Type[] types = type.getActualTypeArguments();
		Type t=types[index];
		Class<?> genericClass;
		if(t instanceof ParameterizedType){
			genericClass= (Class<?>)((ParameterizedType)t).getRawType();
		}else if(t instanceof GenericArrayType){
			Type c=((GenericArrayType)t).getGenericComponentType();
			Class<?> clazz=c instanceof ParameterizedType ? (Class<?>)((ParameterizedType)c).getRawType() : getGenericRawClass(c, 0);
			// Building an empty array yields the matching array class: Base<List<String>[]> gives
			// List[].class, and T[] with T extends Number gives Number[].class, where
			// getGenericClass would give List and Number.
			genericClass=Array.newInstance(clazz, 0).getClass();
		}else if(t instanceof TypeVariable){
			genericClass=getGenericRawClass(((TypeVariable)t).getBounds()[0], 0);
		}  else{
			genericClass=(Class<?>)types[index];
		}
		return genericClass;
	}
}
