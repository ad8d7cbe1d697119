package eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FindStateCache {
    /**
     * Shared by every thread; ConcurrentHashMap accepts neither null keys nor null values.
     */
    public static final ConcurrentHashMap methodCache  = new ConcurrentHashMap();
    /**
     * Fixed at four slots, all null until filled.
     */
    public static final FindState[]       findStatePool = new FindState[4];

    /**
     * Scratch state for one scan of a subscriber class; its maps and builder are reused, so a
     * single instance must not serve two scans at once.
     */
    public static final class FindState {
        public final ArrayList subscriberMethods = new ArrayList();
        public final HashMap anyMethodByEventType = new HashMap();
        public final HashMap subscriberClassByMethodKey = new HashMap();
        public final StringBuilder methodKeyBuilder = new StringBuilder(128);
        public boolean skipSuperClasses;
        public Class<?> subscriberClass;

        /**
         * Records the declaring class for the key "methodName>eventTypeName".
         * Returns false if the key is already held by a class that is not a superclass of this method's class.
         */
        public final boolean checkAdd(Method method, Class<?> eventType) {
            HashMap          hashMap;
            StringBuilder    stringBuilder;
            stringBuilder = methodKeyBuilder;
            // The builder is reused across calls; without the reset each key would carry the
            // previous key's text.
            stringBuilder.setLength(0);
            stringBuilder.append(method.getName());
            stringBuilder.append('>').append(eventType.getName());
            
            String methodKey = stringBuilder.toString();
            Class  methodClass = method.getDeclaringClass();
            hashMap = subscriberClassByMethodKey;
            // Put first, then restore below if needed, so a new key costs one map operation.
            Class methodClassOld = (Class)hashMap.put(methodKey, methodClass);
            // The new entry stays when the old class is the same class or a superclass of the new
            // one.
            if (methodClassOld != null   &&   !methodClassOld.isAssignableFrom(methodClass)) {
                // Revert the put, old class is further down the class hierarchy
                hashMap.put(methodKey, methodClassOld);
                return false;
            }

            return true;
        }
    }

}
