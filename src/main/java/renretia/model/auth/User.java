/*
 * Identifies the user a query runs for by an id fixed at construction; toString gives "null" when
 * that id is null.
 */
package renretia.model.auth;

import java.io.Serializable;

/**
 * The user a query runs for.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
