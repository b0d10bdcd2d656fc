/*
 * Renders messages as an unordered list of links, taken from an explicitly set list or from a
 * search response. shouldRender and prepare pick the source in the same order: the messages
 * attribute, then the response's messages of the comma-separated types, then all of its messages.
 * prepare turns the 1-based first and last attributes into an index range. It then wraps each
 * message in an ItemDTO with its position and edge flags and hands it to render. html chooses the
 * CSS classes and builds either a suggestion link or a message link, with an optional visible URL.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.servlet.jsp.JspException;

import renretia.html.ContainerTag;
import renretia.model.Response;
import renretia.model.messages.Message;
import renretia.model.messages.QuerySuggestion;
import renretia.model.messages.URLMessage;
import renretia.ui.jsp.util.CssClassAggregator;

/**
 * Renders a list of {@link renretia.model.messages.Message} objects contained in a {@link renretia.model.Response}.
 * 
 */
public class MessageListTag extends AbstractListTag<MessageListTag.ItemDTO> {

    private Response response;
    /**
     * Comma-separated message types. init also uses it to derive the default CSS class.
     */
    private String type;
    /**
     * A 1-based start position, where 0 means from the beginning. prepare rewrites it in place to
     * a 0-based index.
     */
    private int first;
    /**
     * A 1-based inclusive end. A value of 0, or one past the list, means up to the last message.
     */
    private int last;
    private boolean showUrl;
    private String target;
    private List<Message> messages;

    public static class ItemDTO {

        @BodyVariable private Message message;
        @BodyVariable private long position;
        @BodyVariable private boolean first;
        @BodyVariable private boolean last;

        private boolean showUrl;

        /**
         * Copies every field of item, including showUrl.
         */
        public ItemDTO(final ItemDTO item) {
            this(item.message,item.position,item.first,item.last,item.showUrl);
        }

        public ItemDTO(final Message message, final long position, final boolean first, final boolean last, final boolean showUrl) {
            this.message = message;
            this.position = position;
            this.first = first;
            this.last = last;
            this.showUrl = showUrl;
        }

        public Message getMessage() {
            return message;
        }

    }

    public MessageListTag() {
        super("message-list", MessageListTag.class);
    }

    @Override
    public boolean shouldRender() {
        if (messages != null) {
            return messages.size() > 0;
        }
        else if (response != null) {
            if (type != null) {
                // Renders only when at least one message matches the listed types.
                return response.getMessages(type.split(",")).size() > 0;
            } else {
                return response.hasMessages();
            }
        } else {
            return false;
        }
    }

    @Override
    public void init() {

        // An explicit cssClass wins. Otherwise the class is the type formatted as a CSS name plus
        // "-list"; with no type nothing is set here.
        if (type != null && getCssClass() == null) {
            setCssClass(getFormatter().formatAsCssName(type) + "-list");
        }
    }

    @Override
    public void open() throws JspException, IOException {
        container = ul(
                cls(getCssClassAggregator().getAggregated())
        );
    }

    @Override
    public void prepare(final Writer writer) throws JspException, IOException {

        Collection<Message> messageCollection;
        Message[] messages;

        if (this.messages != null) {
            messageCollection = this.messages;
        }
        else if (type != null) {
            messageCollection = response.getMessages(type.split(","));
        } else {
            messageCollection = response.getMessages();
        }

        messages = messageCollection.toArray(new Message[messageCollection.size()]);

        // Example with five messages, first 2 and last 3: first becomes index 1 and last stays 3.
        // The loop then renders the second and third messages at positions 1 and 2, flagged first
        // and last. A first beyond the list is left unchanged, and the loop renders nothing.
        if (first > 0 && first <= messages.length) {
            first--;
        }
        if (last == 0 || last > messages.length) {
            last = messages.length;
        }

        // position is the 0-based array index, not a count from the start of the slice.
        for (int i = first; i < last; i++) {
            Message message = messages[i];
            render(writer,new ItemDTO(message,i,i == first,(i+1) == last,showUrl));
        }

    }

    @Override
    public void html(final Writer writer, final ItemDTO item) throws JspException, IOException {

        Message message = item.message;
        CssClassAggregator cssClassAggregator;

        // Suggestions get the base class "suggestion", plus "auto-corrected" when isAutoCorrected
        // is true; every other message gets "message".
        if (message instanceof QuerySuggestion) {
            cssClassAggregator = new CssClassAggregator("suggestion","","");
            QuerySuggestion qs = (QuerySuggestion) message;
            if (qs.isAutoCorrected()) {
                cssClassAggregator.addCssClass("auto-corrected");
            }
        }
        else {
            cssClassAggregator = new CssClassAggregator("message","","");
        }

        cssClassAggregator.addCssClass("item_" + item.position);
        // Parity uses the 0-based position, so the first message of the whole list is even.
        cssClassAggregator.addCssClass((item.position % 2 == 0) ? "even" : "odd");

        if (item.first) {
            cssClassAggregator.addCssClass("first");
        }
        if (item.last) {
            cssClassAggregator.addCssClass("last");
        }

        if (message instanceof QuerySuggestion) {
            QuerySuggestion qs = (QuerySuggestion) message;
            // A suggestion links to the query string of its suggested query and is appended to the
            // list container.
            container.append(
                    li(cls(cssClassAggregator.getAggregated())).with(
                            a(href(queryFactory.getQueryString(qs.getQuery())))
                                    .with(text(qs.getLabel()))
                    ));
        } else {

            ContainerTag li = li(cls(cssClassAggregator.getAggregated()));

            // A URLMessage supplies its URL directly; otherwise a URL value is used. Any other
            // message leaves url null.
            String url = null;
            if (message instanceof URLMessage) {
                url = ((URLMessage) message).getUrl();
            }
            else if (message.getValue() instanceof URL) {
                url = ((URL) message.getValue()).toExternalForm();
            }

            li.append(
                    a(href(url)).with(
                            text(message.getLabel())
                    )
            );

            // The second link shows the URL itself as text, and it opens in target when one is
            // set.
            if (showUrl && url != null) {
                li.append(a(
                        href(url),
                        cls("url"),
                        when(target != null, target(target))
                ).with(text(url)));
            }

            li.close().validate();

        }

    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setShowUrl(boolean showUrl) {
        this.showUrl = showUrl;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
