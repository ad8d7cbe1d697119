/*
 * Reflected class that is both a classifier and annotated, adding no members of its own.
 */
package reflection;

public interface ReflectClass<T> extends ReflectClassifier, Annotated {

}
