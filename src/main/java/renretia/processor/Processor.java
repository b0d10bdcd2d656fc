package renretia.processor;

/**
 * Post-processes a payload, e.g. a Response before it is written out.
 */
public interface Processor<T> {

    T change(T input);
}
