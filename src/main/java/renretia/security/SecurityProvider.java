package renretia.security;

import renretia.model.auth.User;

/**
 * Supplies the user of the current request. Nothing binds it by default.
 */
public interface SecurityProvider {

    User getUser();
}
