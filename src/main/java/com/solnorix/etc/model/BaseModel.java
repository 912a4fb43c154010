/*
 * Keeps one instance of each model subclass per process in a map keyed by class, creating it
 * through its no-argument constructor the first time it is asked for.
 */
package com.solnorix.etc.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型单例的基类：{@code XxxModel.getInstance(XxxModel.class)} 每个类只建一个实例
 */
public class BaseModel {

    private static final Map<Class<?>, BaseModel> INSTANCES = new HashMap<>();

    /**
     * Synchronized, so two threads asking at once cannot each build an instance; a subclass
     * without an accessible no-arg constructor fails here with IllegalStateException.
     */
    public static synchronized <T extends BaseModel> T getInstance(Class<T> cls) {
        BaseModel model = INSTANCES.get(cls);
        if (model == null) {
            try {
                model = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            INSTANCES.put(cls, model);
        }
        return cls.cast(model);
    }

    /**
     * Same as getInstance.
     */
    public static <T extends BaseModel> T get(Class<T> cls) {
        return getInstance(cls);
    }
}
