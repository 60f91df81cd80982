// Stand-in for the Xposed framework's XSharedPreferences (the Xposed API is not served by a registry).
// Reads another app's preferences file (the standard shared_prefs XML) read-only; reload() reads it again.
package de.robv.android.xposed;

import android.content.SharedPreferences;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XSharedPreferences implements SharedPreferences {

    private final File file;
    private Map<String, Object> map = Collections.emptyMap();

    public XSharedPreferences(File prefFile) {
        file = prefFile;
        reload();
    }

    /** Reads the file again; a missing or unreadable file gives no values. */
    public synchronized void reload() {
        // Each call parses the whole file and replaces every value. The framework's reload reads
        // the file again only when it has changed since the last read.
        Map<String, Object> values = new HashMap<>();
        if (file.canRead()) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                NodeList entries = root.getChildNodes();
                for (int i = 0; i < entries.getLength(); i++) {
                    if (entries.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
                    Element entry = (Element) entries.item(i);
                    String name = entry.getAttribute("name");
                    String value = entry.getAttribute("value");
                    switch (entry.getTagName()) {
                        case "string":
                            values.put(name, entry.getTextContent());
                            break;
                        case "boolean":
                            values.put(name, Boolean.parseBoolean(value));
                            break;
                        case "int":
                            values.put(name, Integer.parseInt(value));
                            break;
                        case "long":
                            values.put(name, Long.parseLong(value));
                            break;
                        case "float":
                            values.put(name, Float.parseFloat(value));
                            break;
                        case "set":
                            Set<String> set = new HashSet<>();
                            NodeList items = entry.getElementsByTagName("string");
                            for (int j = 0; j < items.getLength(); j++) set.add(items.item(j).getTextContent());
                            values.put(name, set);
                            break;
                        // Tags other than these six, such as double or null, are dropped here. The
                        // framework's XML reader keeps those values as well.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                XposedBridge.log("XSharedPreferences: cannot read " + file + ": " + e);
                values.clear();
            }
        }
        map = values;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(map);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        String v = (String) map.get(key);
        return v != null ? v : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> v = (Set<String>) map.get(key);
        return v != null ? v : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Integer v = (Integer) map.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Long v = (Long) map.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Float v = (Float) map.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean v = (Boolean) map.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return map.containsKey(key);
    }

    /** Read-only, as the framework's: the owning app writes the file. */
    @Override
    public Editor edit() {
        throw new UnsupportedOperationException("read-only implementation");
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("listeners are not supported in this implementation");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("listeners are not supported in this implementation");
    }
}
