/*
 * Callbacks for an event-driven markup parser, covering document bounds, elements with their
 * attributes, text and parse errors.
 */
package app.net;

import java.util.Map;

public interface ParseCallback {

    void startDocument();
    void endDocument();
    void startElement(String tag, Map<String, String> attributes);
    void text(String text);
    void endElement(String tag);
    void onError(ParseErrorType error);
}
