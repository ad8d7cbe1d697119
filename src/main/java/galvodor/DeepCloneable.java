/*
 * Copies an object by writing it to an in-memory byte stream with Java serialization and reading
 * it straight back. This yields a new instance of the runtime subclass whose whole object graph is
 * copied, not shared.
 */
package galvodor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 深拷贝实现
 */
public class DeepCloneable implements Cloneable, Serializable {
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Each object reachable from this one must be Serializable. Otherwise writeObject throws
        // NotSerializableException, an IOException, which ends up as a CloneNotSupportedException
        // below.
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // 深拷贝核心代码
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
                objectOutputStream.writeObject(this);
            }
            try (ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray())) {
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // The write stream is closed before this point, so all serialized bytes are
                // flushed into the buffer before they are read back.
                return (Serializable) objectInputStream.readObject();
            }
        } catch (IOException | ClassNotFoundException exception) {
            // Both serialization failures and missing classes during reading surface only through
            // the standard clone exception, with the cause's message.
            throw new CloneNotSupportedException(exception.getLocalizedMessage());
        }
    }
}
