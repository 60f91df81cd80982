// Stand-in for the Xposed framework's android.content.res.XResources (the Xposed API is not served by a
// registry): the resources of a hooked package, as handed to handleInitPackageResources. A plain
// Resources that records setReplacement calls; a replaced resource gets an id from getIdentifier and
// getInteger/getDimension/getDimensionPixelSize/getColor/getText/getString/getDrawable answer the
// replacement for it, as they do for a package's own resource that was replaced by its name.
package android.content.res;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class XResources extends Resources {
    private static final int REPLACED_ID_BASE = 0x7e000000;
    /** "package:type/name" of each replacement, and the value at the same index. */
    private final List<String> replacedNames = new ArrayList<>();
    private final List<Object> replacements = new ArrayList<>();

    public XResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    public void setReplacement(String pkg, String type, String name, Object replacement) {
        String fullName = pkg + ":" + type + "/" + name;
        int index = replacedNames.indexOf(fullName);
        if (index >= 0) {
            replacements.set(index, replacement);
        } else {
            replacedNames.add(fullName);
            replacements.add(replacement);
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int index = replacedNames.indexOf(defPackage + ":" + defType + "/" + name);
        return index >= 0 ? REPLACED_ID_BASE + index : super.getIdentifier(name, defType, defPackage);
    }

    private Object replacement(int id) {
        int index = id - REPLACED_ID_BASE;
        if (index >= 0 && index < replacements.size()) return replacements.get(index);
        try {
            index = replacedNames.indexOf(getResourceName(id));
        } catch (NotFoundException e) {
            return null;
        }
        return index >= 0 ? replacements.get(index) : null;
    }

    @Override
    public int getColor(int id) {
        Object value = replacement(id);
        return value instanceof Integer ? (Integer) value : super.getColor(id);
    }

    @Override
    public int getColor(int id, Theme theme) {
        Object value = replacement(id);
        return value instanceof Integer ? (Integer) value : super.getColor(id, theme);
    }

    @Override
    public CharSequence getText(int id) {
        Object value = replacement(id);
        return value instanceof CharSequence ? (CharSequence) value : super.getText(id);
    }

    @Override
    public String getString(int id) {
        return getText(id).toString();
    }

    @Override
    public int getInteger(int id) {
        Object value = replacement(id);
        return value instanceof Integer ? (Integer) value : super.getInteger(id);
    }

    @Override
    public float getDimension(int id) {
        Object value = replacement(id);
        return value instanceof DimensionReplacement ? ((DimensionReplacement) value).getDimension(getDisplayMetrics())
                : super.getDimension(id);
    }

    @Override
    public int getDimensionPixelSize(int id) {
        Object value = replacement(id);
        return value instanceof DimensionReplacement ? Math.round(((DimensionReplacement) value).getDimension(getDisplayMetrics()))
                : super.getDimensionPixelSize(id);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        Object value = replacement(id);
        if (value instanceof DrawableLoader) {
            try {
                return ((DrawableLoader) value).newDrawable(this, id);
            } catch (Throwable t) {
                throw new NotFoundException(t.toString());
            }
        }
        return super.getDrawableForDensity(id, density, theme);
    }

    /** Makes the drawable that replaces a resource, as setReplacement takes it for a drawable. */
    public static abstract class DrawableLoader {
        public abstract Drawable newDrawable(XResources res, int id) throws Throwable;
    }

    /** A dimension value with its unit, as setReplacement takes it for a dimen. */
    public static class DimensionReplacement {
        private final float value;
        private final int unit;

        public DimensionReplacement(float value, int unit) {
            this.value = value;
            this.unit = unit;
        }

        float getDimension(DisplayMetrics metrics) {
            return TypedValue.applyDimension(unit, value, metrics);
        }
    }
}
