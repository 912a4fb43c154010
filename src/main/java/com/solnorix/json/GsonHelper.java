/*
 * Wraps one shared Gson set up for complex map keys, null fields and pretty printing, reached
 * through getInstance. toJson and both fromJson overloads catch every Throwable and return null
 * instead of throwing. fromJson handles String, Void, and the boxed and primitive number and
 * boolean types itself, and hands all other types to Gson.
 */
package com.solnorix.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonHelper {

    private final Gson gson;

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private GsonHelper() {
        gson = new GsonBuilder()
                //是否开启复杂Map键值的序列化
                .enableComplexMapKeySerialization()
                //是否序列化值为空的字段
                .serializeNulls()
                //格式化输出
                .setPrettyPrinting()
                .create();
    }

    public static GsonHelper getInstance() {
        // The holder class loads on the first call, so the instance is built lazily and once, with
        // JVM class initialization covering concurrent first calls.
        return SingletonHolder.instance;
    }

    /**
     * 序列化对象.
     *
     * @param object 要序列化的数据
     * @return 返回序列化后的json串
     */
    public String toJson(Object object) {
        try {
            // A null return means serialization threw; the error is only printed.
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 反序列化对象.
     *
     * @param json     字符串化的json
     * @param classOfT 反序化后的类型
     * @return 返回反序列化后的对象
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        // Null or empty input returns null for every target type.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // String targets get the text unchanged, with no JSON unquoting; for example, the
            // input "\"a\"" keeps its quotes.
            if (String.class.equals(classOfT)) {
                return (T) json;
            } else if (Void.class.equals(classOfT)) {
                return null;
            }
            if (Boolean.class.equals(classOfT) || boolean.class.equals(classOfT)) {
                // Boolean.valueOf gives true only for "true" in any letter case and false for any
                // other text. Number text that fails to parse throws NumberFormatException, which
                // the catches turn into null.
                return (T) Boolean.valueOf(json);
            } else if (Integer.class.equals(classOfT) || int.class.equals(classOfT)) {
                return (T) Integer.valueOf(json);
            } else if (Long.class.equals(classOfT) || long.class.equals(classOfT)) {
                return (T) Long.valueOf(json);
            } else if (Float.class.equals(classOfT) || float.class.equals(classOfT)) {
                return (T) Float.valueOf(json);
            } else if (Double.class.equals(classOfT) || double.class.equals(classOfT)) {
                return (T) Double.valueOf(json);
            } else {
                return gson.fromJson(json, classOfT);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 反序列化对象.
     * <p/>
     * 本方法用于满足因泛型擦除带来的无法反序化的问题
     *
     * @param json     字符串化的json
     * @param typeOfT  T的实际类型
     * @return 返回反序列化后的对象
     */
    public <T> T fromJson(String json, Type typeOfT) {
        // Same rules as the Class overload; a Type matches these checks only when it is that plain
        // class, so parameterized types such as List<Foo> go straight to Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            if (String.class.equals(typeOfT)) {
                return (T) json;
            } else if (Void.class.equals(typeOfT)) {
                return null;
            }
            if (Boolean.class.equals(typeOfT) || boolean.class.equals(typeOfT)) {
                return (T) Boolean.valueOf(json);
            } else if (Integer.class.equals(typeOfT) || int.class.equals(typeOfT)) {
                return (T) Integer.valueOf(json);
            } else if (Long.class.equals(typeOfT) || long.class.equals(typeOfT)) {
                return (T) Long.valueOf(json);
            } else if (Float.class.equals(typeOfT) || float.class.equals(typeOfT)) {
                return (T) Float.valueOf(json);
            } else if (Double.class.equals(typeOfT) || double.class.equals(typeOfT)) {
                return (T) Double.valueOf(json);
            } else {
                return gson.fromJson(json, typeOfT);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    private static final class SingletonHolder {
        /**
         * Created during class initialization of the holder, which happens once.
         */
        private static final GsonHelper instance = new GsonHelper();
    }
}
