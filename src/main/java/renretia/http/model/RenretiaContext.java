package renretia.http.model;

import java.util.HashMap;
import java.util.Locale;

import renretia.model.auth.User;

/**
 * The settings of a page (request scope) or tag (page scope). It is a map so that JSP EL can read
 * every entry, e.g. ${renretia.locale}; locale and user are kept as the entries "locale" and "user".
 */
public class RenretiaContext extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public Locale getLocale() {
        return (Locale) get("locale");
    }

    public void setLocale(Locale locale) {
        put("locale", locale);
    }

    public void setUser(User user) {
        put("user", user);
    }

    /**
     * A new context: a copy of this one with the entries of {@code local} laid on top. Neither is changed.
     */
    public RenretiaContext merge(RenretiaContext local) {
        RenretiaContext merged = new RenretiaContext();
        merged.putAll(this);
        for (Entry<String, Object> e : local.entrySet()) {
            // an unset local value (e.g. no locale given) leaves the global one
            if (e.getValue() != null || !merged.containsKey(e.getKey())) merged.put(e.getKey(), e.getValue());
        }
        return merged;
    }
}
