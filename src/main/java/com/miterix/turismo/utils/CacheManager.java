/*
 * Stores string values as files in the app's cache directory, each named from a class's simple
 * name and an attribute name joined by an underscore. saveData finds the getter named "get" plus
 * the attribute and writes its String result. getData builds a fresh instance through its
 * no-argument constructor and feeds the stored string to its String setters, and deleteData
 * removes the file. For example, saving attribute "Token" of a User with getToken writes the file
 * User_Token, which getData(User.class, "Token") reads back.
 */
package com.miterix.turismo.utils;

import android.content.Context;

import com.miterix.turismo.TurismoSantaFeApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private CacheManager() {
    }

    public <T> void deleteData(final Class<T> clazz, final String attrName) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            File file = context.getCacheDir();
            // Uses the same Class_attr naming as saveData and getData, so a delete matches only a
            // save made with the same class and attribute name.
            File cachedTokenFile = new File(file.getPath(), clazz.getSimpleName() + "_" + attrName);
            if ((cachedTokenFile.exists()) && (!cachedTokenFile.isDirectory())) {
                cachedTokenFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public <T> T getData(final Class<T> clazz, final String attrName) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            T object = clazz.newInstance();
            // Every one-argument method starting with "set" is called; each String setter gets the
            // same stored string, and any other setter gets null, which fails for primitive
            // parameters and is ignored by the inner catch.
            for (Method m : clazz.getMethods()) {
                try {
                    if ((m.getName().startsWith("set")) && (m.getParameterTypes().length == 1)) {
                        Object parameter = null;
                        Class<?> parameterClass = m.getParameterTypes()[0];
                        if (String.class == parameterClass) {
                            parameter = readString(clazz.getSimpleName() + "_" + attrName);
                            // A missing or unreadable file makes the whole lookup return null
                            // rather than a half-filled object.
                            if (parameter == null) {
                                return null;
                            }
                        }
                        m.invoke(object, parameter);
                    } else if (clazz.getName().equals("java.lang.String")) {
                        object = (T) readString(clazz.getSimpleName() + "_" + attrName);
                        if (object == null) {
                            return (T) "";
                        }
                    }
                } catch (Exception e) {
                }
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> void saveData(final T data, String attrName) {
        for (Method m : data.getClass().getMethods()) {
            try {
                // The attribute must match the getter's suffix exactly, including case, e.g.
                // "Token" for getToken; getters that do not return String are skipped.
                if ((m.getName().startsWith("get")) && (m.getName().substring(3).equals(attrName))) {
                    Class<?> returnType = m.getReturnType();
                    if (returnType == String.class) {
                        String string = (String) m.invoke(data, null);
                        writeString(data.getClass().getSimpleName() + "_" + attrName, string);
                    }
                } else if (data.getClass().getName().equals("java.lang.String")) {
                    try {
                        writeString(data.getClass().getSimpleName() + "_" + attrName, (String) data);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    private void writeString(String fileName, String cadena) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            File file = context.getCacheDir();
            File cachedTokenFile = new File(file, fileName);
            FileOutputStream fos = new FileOutputStream(cachedTokenFile);
            // Uses the platform's default charset; the file is overwritten, not appended to.
            byte[] contentInBytes = cadena.getBytes();
            fos.write(contentInBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readString(String fileName) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            File file = context.getCacheDir();
            File cachedTokenFile = new File(file, fileName);
            // Opening a missing file throws before the exists check, so a missing file goes
            // through the catch and yields null.
            FileInputStream fis = new FileInputStream(cachedTokenFile);
            if (cachedTokenFile.exists()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));

                String s;
                StringBuilder sb = new StringBuilder();
                // Line breaks are dropped, so a stored "a\nb" reads back as "ab".
                while ((s = in.readLine()) != null) {
                    sb.append(s);
                }
                in.close();
                fis.close();
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
