/*
 * Builds objects from org.json data by reflection. map(JSONObject) creates the class through its
 * no-argument constructor and calls each public one-argument setter with the value stored under
 * the rest of the setter's name, so setAddress reads "Address". Primitives and String are passed
 * as read, arrays go through map(JSONArray), and other types recurse into map(JSONObject).
 * map(JSONArray) fills an array of the component type the same way, element by element.
 */
package com.miterix.turismo.services;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mapper {
    public static <T> T map(JSONObject object, Class<T> clazz) {
        T t;
        // An array type cannot be built from an object, so it gives null, as does a class that
        // cannot be instantiated.
        if(clazz.isArray()) {
            t = null;
        } else {
            try {
                t = clazz.newInstance();
                for (Method method : clazz.getMethods()) {
                    if (method.getName().startsWith("set")) {
                        int nArgs = method.getParameterTypes().length;
                        try {
                            if (nArgs == 1) {
                                String attrName = method.getName().substring(3);

                                Class attrType = method.getParameterTypes()[0];
                                Object attrValue;
                                if (attrType.isPrimitive() || attrType == String.class) {
                                    attrValue = object.get(attrName);
                                } else if (attrType.isArray()) {
                                    attrValue = map(object.getJSONArray(attrName), attrType);
                                } else {
                                    attrValue = map(object.getJSONObject(attrName), attrType);
                                }
                                // Any failure for one setter, such as a missing key or a value of
                                // the wrong type, is swallowed; that property keeps its default
                                // and mapping carries on with the next setter.
                                method.invoke(t, attrValue);
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
            } catch (Exception exception) {
                t = null;
            }
        }
        return t;
    }

    public static <T> T map(JSONArray array, Class<T> clazz) {
        T a;
        if(clazz.isArray()) {
            Class subType = clazz.getComponentType();
            a = (T) Array.newInstance(subType, array.length());
            for(int i = 0; i < array.length(); i++) {
                try {
                    Object attrValue;
                    if (subType.isPrimitive() || subType == String.class || Number.class.isAssignableFrom(subType)) {
                        attrValue = array.get(i);
                    } else if (subType.isArray()) {
                        attrValue = map(array.getJSONArray(i), subType);
                    } else {
                        attrValue = map(array.getJSONObject(i), subType);
                    }
                    // An element that fails to convert leaves its slot at the array's default,
                    // which is null for objects and zero for primitives.
                    Array.set(a, i, attrValue);
                } catch (Exception ignored) {
                }
            }
        } else {
            a = (T)Array.newInstance(clazz, 0);
        }
        return a;
    }
}
