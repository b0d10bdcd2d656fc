/*
 * Decides whether to run its JSP body through several checks applied in a fixed order, where later
 * checks may overwrite earlier ones. The checks are response presence, dynamic-attribute filters
 * matched against the enclosing result, the active or registered tab, and an explicit test.
 * setParent finds that result from an enclosing ResultTag, or else from the current item of an
 * enclosing ResultListTag.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspTag;

import renretia.model.Filter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;

public class ConditionalTag extends AbstractTag implements DynamicAttributes {
	
	private Response response;
	private Result result;
	private final List<Filter> filters = new ArrayList<Filter>();
    private String tab;
	private boolean hasResponse;
	private boolean hasTest;
	private boolean test;
	
	public ConditionalTag() {
		super("", ConditionalTag.class);
	}

	@Override
	public void execute() throws JspException, IOException {

		boolean allow = false;

        // Set whenever setResponse was called, so a null response hides the body unless a later
        // check allows it.
        if (hasResponse) {
            allow = (response != null);
		}

        boolean hasResultAndFilters = false;
        
        if (result != null && filters != null && filters.size() > 0) {
            hasResultAndFilters = true;
			for (Filter filter : filters) {
				// Ends true if any filter matches the result, replacing the response check.
				if (allow = filter.matches(result)) {
					break;
				}
			}
		}

        if (tab != null) {
            // Tab checks can only turn allow on, never off.
            if (getParent() != null && getParent() instanceof TabsTag) {
                if (tab.equalsIgnoreCase(((TabsTag) getParent()).getActiveTab()))
                    allow = true;
            } else if (globalSettings != null && globalSettings.containsKey("tabs") && globalSettings.get("tabs") != null) {
                Map<String, String> tabRegistry = (Map<String, String>) globalSettings.get("tabs");
                for (String value : tabRegistry.values()) {
                    if (tab.equalsIgnoreCase(value))
                        allow = true;
                }
            }
        }

		if (hasTest) {
			// An explicit test overrides every check above.
			allow = test;
		}

        // Other allowed cases also need at least one hit when a response is present, so a response
        // with zero hits hides the body.
        if (allow && !hasTest && !hasResultAndFilters && response != null) allow = response.getHits().getActual() > 0L;

		if (allow) {
			getJspBody().invoke(null);
		}
	}
	
	@Override
	public void setParent(JspTag parent) {
		super.setParent(parent);
		
		boolean resultFound = false;
		if (parent != null && !(parent instanceof ResultTag) && !(parent instanceof ResultListTag)) {
			parent = findAncestorWithClass(this, ResultTag.class);
		}
		if (parent != null && parent instanceof ResultTag) {
			result = ((ResultTag)parent).getResult();
			resultFound = true;
		}
		if (!resultFound) {
			if (getParent() != null && !(parent instanceof ResultListTag)) {
				parent = findAncestorWithClass(this, ResultListTag.class);
			}
			if (parent != null && parent instanceof ResultListTag) {
				final ResultListTag rlt = (ResultListTag)parent;
				if (rlt.getCurrentItem() != null && rlt.getCurrentItem().result != null) {
					result = rlt.getCurrentItem().result;					
				}
			}
		}
	}

	@Override
	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		// Each undeclared attribute becomes a filter on that field with that value; the namespace
		// is ignored.
		filters.add(new Filter(name, new Value(value)));
	}
	
	public void setResponse(Response response) {
		hasResponse = true;
		this.response = response;
	}
	
	public void setTest(boolean test) {
		hasTest = true;
		this.test = test;
	}

    public void setTab(String tab) {
        this.tab = tab;
    }

}
