// Stand-in for the RenderScript support library's Type: the element of an allocation.
package android.support.v8.renderscript;

public class Type {
    private final Element element;

    Type(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
