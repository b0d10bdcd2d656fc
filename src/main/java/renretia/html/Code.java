package renretia.html;

import java.io.IOException;

/**
 * A piece of code that writes to the same writer as the HTML helpers. {@code exec(Code)} runs it
 * at the point where it appears among the other content, unless output is suppressed there.
 */
public abstract class Code implements Content {

    public abstract void run() throws IOException;

}
