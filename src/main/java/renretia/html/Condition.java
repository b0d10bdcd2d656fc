package renretia.html;

/**
 * The state of one {@code when(condition)} on its owner: {@code when(c).use(x).otherwise(y)}.
 * Content created between when(...) and use(...) is written only if the condition holds, content
 * created between use(...) and otherwise(...) only if it does not. An enclosing branch that is not
 * taken silences both.
 */
public class Condition implements Content {

    private final HtmlCapabilityImpl owner;
    private final boolean condition;
    /** Whether output was on where when(...) was called. */
    private final boolean parentWriting;
    private boolean writing;

    Condition(HtmlCapabilityImpl owner, boolean condition, boolean parentWriting) {
        this.owner = owner;
        this.condition = condition;
        this.parentWriting = parentWriting;
        this.writing = parentWriting && condition;
    }

    boolean isWriting() {
        return writing;
    }

    /**
     * Ends the branch taken when the condition holds; what follows until otherwise(...) is written
     * only when it does not.
     */
    public Condition use(Content... content) {
        writing = parentWriting && !condition;
        return this;
    }

    /**
     * Ends the condition; output goes back to what it was before when(...).
     */
    public Content otherwise(Content... content) {
        owner.endCondition(this);
        return this;
    }
}
