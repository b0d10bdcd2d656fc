/*
 * A Platform whose search and load both throw an INTERNAL_ERROR PlatformException with the message
 * "engine down", so pages can show how tags handle an engine that fails; it reports the name
 * "failing" and no fields.
 */
package renretia.ui.jsp.tag;

import java.util.Collection;
import java.util.Collections;

import renretia.model.Content;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.platform.PlatformException;

/**
 * A platform whose engine cannot be reached: search and load fail.
 */
public class FailingPlatform extends Parameters implements Platform {

    private static final long serialVersionUID = 1L;

    @Override
    public Response search(Query query) throws PlatformException {
        throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, "engine down");
    }

    @Override
    public Content load(String uuid) throws PlatformException {
        throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, "engine down");
    }

    @Override
    public String getName() {
        return "failing";
    }

    /**
     * The name stays "failing", so any configured name is dropped.
     */
    @Override
    public void setName(String name) {
    }

    @Override
    public Collection<String> getFields() {
        return Collections.emptyList();
    }
}
