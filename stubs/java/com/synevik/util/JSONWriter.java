// Stand-in for the vendor's JSON writer (com.synevik.util.JSONWriter), with Gson: writes an object's
// fields, leaves out the properties whose dotted path ("b.name") matches an exclude pattern, with
// ignoreHierarchy writes only the root class's own fields, with enumAsBean writes enums as
// {"_name": name, fields...}.
package com.synevik.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

public class JSONWriter {
    private boolean ignoreHierarchy = true;
    private boolean enumAsBean;

    public void setIgnoreHierarchy(boolean ignoreHierarchy) {
        this.ignoreHierarchy = ignoreHierarchy;
    }

    public void setEnumAsBean(boolean enumAsBean) {
        this.enumAsBean = enumAsBean;
    }

    public String write(Object pojo) throws JSONException {
        return write(pojo, Collections.<Pattern>emptyList());
    }

    public String write(Object pojo, Collection<Pattern> excludes) throws JSONException {
        try {
            Gson gson = gson();
            JsonElement tree = gson.toJsonTree(pojo);
            if (ignoreHierarchy && pojo != null && tree.isJsonObject()) {
                for (String name : new ArrayList<>(tree.getAsJsonObject().keySet())) {
                    if (!declares(pojo.getClass(), name)) {
                        tree.getAsJsonObject().remove(name);
                    }
                }
            }
            exclude(tree, "", excludes == null ? Collections.<Pattern>emptyList() : excludes);
            return gson.toJson(tree);
        } catch (JsonParseException e) {
            throw new JSONException(e);
        }
    }

    private Gson gson() {
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        if (enumAsBean) {
            builder.registerTypeHierarchyAdapter(Enum.class, (JsonSerializer<Enum<?>>) (value, type, context) -> {
                JsonObject bean = new JsonObject();
                bean.addProperty("_name", value.name());
                for (Field field : value.getDeclaringClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        try {
                            field.setAccessible(true);
                            bean.add(field.getName(), context.serialize(field.get(value)));
                        } catch (IllegalAccessException e) {
                            throw new JsonParseException(e);
                        }
                    }
                }
                return bean;
            });
        }
        return builder.create();
    }

    private static boolean declares(Class<?> clazz, String name) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void exclude(JsonElement element, String path, Collection<Pattern> excludes) {
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                exclude(item, path, excludes);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String name : new ArrayList<>(object.keySet())) {
                String child = path.isEmpty() ? name : path + "." + name;
                if (matches(child, excludes)) {
                    object.remove(name);
                } else {
                    exclude(object.get(name), child, excludes);
                }
            }
        }
    }

    private static boolean matches(String path, Collection<Pattern> excludes) {
        for (Pattern pattern : excludes) {
            if (pattern.matcher(path).matches()) {
                return true;
            }
        }
        return false;
    }
}
