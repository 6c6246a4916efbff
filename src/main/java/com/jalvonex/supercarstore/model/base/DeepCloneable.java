/*
 * Gives subclasses a deepClone that writes the whole object to an in-memory Java serialization
 * stream and then reads a new, separate object graph back from those bytes.
 */
package com.jalvonex.supercarstore.model.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 深度复制类
 */

public class DeepCloneable implements Serializable {
    /**
     * 通过序列化实现深度复制，失败时返回null。
     * @return 返回一个新的对象
     */
    public Object deepClone() {
        Object clone = null;
        try {
            // 将对象写到流里
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // writeObject follows every non-transient field, so a field whose class is not
            // Serializable raises NotSerializableException, an IOException, and the method then
            // returns null.
            objectOutputStream.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectinputstream = new ObjectInputStream(byteArrayInputStream);
            // The copy comes back as Object, so callers cast it to their own subclass type.
            clone = objectinputstream.readObject();
        } catch (IOException ignored) {
        } catch (ClassNotFoundException ignored) {
        }
        return clone;
    }
}
