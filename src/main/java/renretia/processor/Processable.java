package renretia.processor;

/**
 * Exposes a payload that nested tags or processors can read or replace.
 */
public interface Processable<T> {

    T getPayload();

    void setPayload(T payload);
}
