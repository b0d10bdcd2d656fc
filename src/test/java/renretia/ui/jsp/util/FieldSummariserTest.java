package renretia.ui.jsp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldSummariserTest {

    @Test
    public void limitsLengthWithoutCountingEmphasis() {
        // Fits once the tags are left out, so it stays as it is.
        assertEquals("a <em>b</em> c", FieldSummariser.limitLength("a <em>b</em> c", 5));
        // Cut inside the emphasis: the ellipsis comes before the pending closing tag.
        assertEquals("Hello <em>w...</em>", FieldSummariser.limitLength("Hello <em>wonderful</em> world", 10));
        // Every tag inside the cut: the ellipsis goes at the end.
        assertEquals("<em>ab</em> cdef...", FieldSummariser.limitLength("<em>ab</em> cdefghijkl", 10));
    }

    @Test
    public void stripsOnlyEmphasisTags() {
        assertEquals("x <b>y</b>", FieldSummariser.stripTags("<em class=\"h\">x</em> <b>y</b>"));
    }
}
