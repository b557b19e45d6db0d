// Stand-in for the app's web service: writes its replies, an XML declaration and plain elements,
// in the shape the app's SAX handlers read them.
package standin;

final class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>");

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    /** One element with text; a null value writes no element at all. */
    Xml el(String name, Object value) {
        if (value == null) return this;
        open(name);
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return close(name);
    }

    /** The usual status block: result_id (or result), result_text and timeout. */
    Xml status(String element, boolean ok, String text) {
        return el(element, ok ? 1 : 0).el("result_text", text).el("timeout", 0);
    }

    @Override
    public String toString() {
        return sb + "</response>\n";
    }
}
