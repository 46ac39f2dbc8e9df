/*
 * Makes a deep copy of an object by serializing it with Java object serialization into an
 * in-memory byte buffer, then deserializing those bytes into a new object graph. Failures are
 * logged and swallowed, so the caller gets null instead of an exception. Both object streams are
 * closed in the finally block whatever happened.
 */
package com.veltatix.engine.util;

import com.veltatix.base.utils.YOneLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 类描述 深拷贝工具类
 */
public class DeepCopyUtil {

    /**
     * 函数描述 对传入的对象进行深度拷贝
     *
     * @param serializable 需要被拷贝的对象
     * @return 拷贝后的对象
     */
    public static Object deepClone(Serializable serializable) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        ObjectInputStream objectInputStream = null;
        Object result = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Every object reachable from the argument must itself be serializable, or writeObject
            // throws NotSerializableException, an IOException, and the method returns null.
            // Transient fields come back with default values in the copy.
            objectOutputStream.writeObject(serializable);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            result = objectInputStream.readObject();
        } catch (IOException e) {
            YOneLogger.e("DeepCopyUtil --> IOException during deepClone: " + e.getMessage());
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            YOneLogger.e("DeepCopyUtil --> ClassNotFoundException during deepClone: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            YOneLogger.e("DeepCopyUtil --> Unexpected error during deepClone: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    YOneLogger.e("DeepCopyUtil --> Error closing ObjectOutputStream: " + e.getMessage());
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    YOneLogger.e("DeepCopyUtil --> Error closing ObjectInputStream: " + e.getMessage());
                }
            }
        }
        // Null means either a failure or a null argument, since serializing null reads back as
        // null; the caller casts the result to the expected type.
        return result;
    }
}
