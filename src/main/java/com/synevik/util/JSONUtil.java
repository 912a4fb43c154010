package com.synevik.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A utility class to make it easier to read/write JSON.
 */
public class JSONUtil {

	static final String RFC3339_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	public static interface ClassVisitor {
		/**
		 * Visits the class provided.
		 * 
		 * @param clazz
		 * @return true if the class should keep visiting. false otherwise.
		 */
		public boolean visit(Class<?> clazz);
	}

	/**
	 * Serializes a pojo to JSON.
	 * 
	 * @param pojo
	 * @return the JSON string
	 * @throws Exception
	 */
	static public String serialize(Object pojo) throws Exception {
		JSONWriter writer = new JSONWriter();

		return writer.write(pojo);
	}

	/**
	 * Serializes the pojo using the excludes provided as a list of property names
	 * relative to the root of the object graph.
	 * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.name" then the string "name" will be
	 * excluded from the serialization but "b" will remain. Excludes support
	 * wildcards.
	 * </p>
	 * * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.*" then all of the properties in "b" will
	 * be ignored. Excludes support wildcards.
	 * </p>
	 * 
	 * @param pojo
	 * @param excludes
	 * @return A JSON string, or null if serialization fails.
	 */
	public static String serialize(Object pojo, Collection<Pattern> excludes) {
		return JSONUtil.serialize(pojo, excludes, true);
	}

	/**
	 * Serializes the pojo using the excludes provided as a list of property names
	 * relative to the root of the object graph.
	 * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.name" then the string "name" will be
	 * excluded from the serialization but "b" will remain. Excludes support
	 * wildcards.
	 * </p>
	 * * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.*" then all of the properties in "b" will
	 * be ignored. Excludes support wildcards.
	 * </p>
	 * 
	 * @param pojo
	 * @param excludes
	 * @param ignoreHierarchy 是否忽略继承关系
	 * @return A JSON string, or null if serialization fails.
	 */
	public static String serialize(Object pojo, Collection<Pattern> excludes, boolean ignoreHierarchy) {
		JSONWriter writer = new JSONWriter();
		writer.setIgnoreHierarchy(ignoreHierarchy);

		try {
			return writer.write(pojo, excludes);
		} catch (JSONException e) {
		}

		return null;
	}
        
        /**
	 * Serializes the pojo using the excludes provided as a list of property names
	 * relative to the root of the object graph.
	 * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.name" then the string "name" will be
	 * excluded from the serialization but "b" will remain. Excludes support
	 * wildcards.
	 * </p>
	 * * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.*" then all of the properties in "b" will
	 * be ignored. Excludes support wildcards.
	 * </p>
	 * 
	 * @param pojo
	 * @param excludes
	 * @param ignoreHierarchy 是否忽略继承关系
	 * @param enumAsBean 是否将枚举型当做POJO对象,对枚举对象提取name属性及其它属性值
	 * @return A JSON string, or null if serialization fails.
	 */
	public static String serialize(Object pojo, Collection<Pattern> excludes, boolean ignoreHierarchy, boolean enumAsBean) {
		JSONWriter writer = new JSONWriter();
		writer.setIgnoreHierarchy(ignoreHierarchy);
                writer.setEnumAsBean(enumAsBean);

		try {
			return writer.write(pojo, excludes);
		} catch (JSONException e) {
		}

		return null;
	}

	static public void serialize(Writer out, Object pojo) throws Exception {
		out.write(serialize(pojo));
	}

	/**
	 * Serializes the pojo using the excludes provided as a list of property names
	 * relative to the root of the object graph.
	 * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.name" then the string "name" will be
	 * excluded from the serialization but "b" will remain. Excludes support
	 * wildcards.
	 * </p>
	 * * <p>
	 * For example, consider the graph represented by the following POJOs:
	 * <p/>
	 * 
	 * <pre>
	 * class A {
	 * 
	 * public B b;
	 * 
	 * }
	 * 
	 * class B {
	 * 
	 * public String name;
	 * 
	 * }
	 * </pre>
	 * 
	 * 
	 * If the excludes list contains "b.*" then all of the properties in "b" will
	 * be ignored. Excludes support wildcards.
	 * </p>
	 * 
	 * @param out
	 * @param pojo
	 * @param excludes
	 * @throws IOException
	 * @throws JSONException
	 */
	public static void serialize(Writer out, Object pojo, Collection<Pattern> excludes) throws IOException, JSONException {
		out.write(serialize(pojo, excludes, true));
	}

	/**
	 * Deserializes the JSON string into an object graph.
	 * <p>
	 * Note that you will need to cast your object into something meaningful.
	 * <p/>
	 * 
	 * <pre>
	 * String x = &quot;{a:2, b:{d:3.4, x:'text', y:false, z:[1,3]}}&quot;;
	 * Map a = (Map) JSONUtil.deserialize(x);
	 * </pre>
	 * 
	 * @param source
	 *          The JSON string
	 * @return The object graph
	 * @throws JSONException
	 */
	static public Object deserialize(String source) throws JSONException {
		JSONReader reader = new JSONReader();

		return reader.read(source);
	}

	static public Object deserialize(Reader rdr) throws JSONException {
		BufferedReader in = new BufferedReader(rdr);
		StringBuilder builder = new StringBuilder();

		try {
			String line;
			while ((line = in.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			return null;
		}

		return deserialize(builder.toString());
	}

	/**
	 * Turns a comma separated set of values into a list.
	 * 
	 * @param s
	 *          The comma separated set of values. May be null or blank, in
	 *          which case null is returned.
	 * @return A list of values
	 */
	public static List<String> asList(String s) {
		if ((s == null) || s.trim().length() == 0) {
			return null;
		}

		List<String> ret = new ArrayList<String>();

		String v[] = s.split(",");
		for (int i = 0; i < v.length; ++i) {
			String t = v[i].trim();

			if (t.length() > 0) {
				ret.add(t);
			}
		}
		return ret;
	}
	
	/**
	 * Visit the interfaces and superclasses of the provided class using
	 * the provided classVisitor. 
	 *
	 * @param pojoClass
	 * @param classVisitor The class visitor
	 * @return Value returned from classVisitor.
	 */
	public static boolean visitInterfaces(Class<?> pojoClass, ClassVisitor classVisitor) {
		List<Class<?>> visitedClasses = new LinkedList<Class<?>>();

		return JSONUtil.visitUniqueInterfaces(pojoClass, classVisitor, visitedClasses);
	}

	private static boolean visitUniqueInterfaces(Class<?> pojoClass, ClassVisitor classVisitor, List<Class<?>> uniqueClasses) {
		
		// Visit all interfaces and their interfaces without
		// ever revisiting an already visited interface
		if (!uniqueClasses.contains(pojoClass)) {
			uniqueClasses.add(pojoClass);
			
			if(!classVisitor.visit(pojoClass)) {
				return false;
			}
		
			Class<?>[] interfaces = pojoClass.getInterfaces();
			for (int i = 0; i < interfaces.length; ++i) {
				if (!JSONUtil.visitUniqueInterfaces(interfaces[i], classVisitor, uniqueClasses)) {
					return false;
				}
			}
			
			Class<?> superclass = pojoClass.getSuperclass();
			
			if(superclass != null && !Object.class.equals(superclass)) {
				if(!JSONUtil.visitUniqueInterfaces(superclass, classVisitor, uniqueClasses)) {
					return false;
				}
			}
		}
		
		return true;
	}	
}
