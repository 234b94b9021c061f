// Stand-in for the RenderScript support library's Element: a named data kind.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Element {
    private final String kind;

    private Element(String kind) {
        this.kind = kind;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION");
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32");
    }

    public static Element F32(RenderScript rs) {
        return new Element("F32");
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4");
    }

    public static Element A_8(RenderScript rs) {
        return new Element("A_8");
    }

    /**
     * Any config but ARGB_8888 gives A_8 here; the library gives RGB_565 its own element.
     */
    static Element of(RenderScript rs, Bitmap.Config config) {
        return config == Bitmap.Config.ARGB_8888 ? U8_4(rs) : A_8(rs);
    }

    public boolean isCompatible(Element element) {
        return kind.equals(element.kind);
    }
}
