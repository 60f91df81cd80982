package arsc.core.res.decoder;

import arsc.core.ArscException;
import arsc.core.res.data.ResourceEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for an ARSC decoder: a small reader of resources.arsc (the ResTable binary format:
 * chunk headers, string pools, package chunks with their type chunks) that lists each package's
 * entries with type name, resource id and key name. Values are not read.
 */
public class ArscDecoder {

    private static final int RES_TABLE_TYPE = 0x0002;
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final int RES_TABLE_TYPE_TYPE = 0x0201;
    private static final int UTF8_FLAG = 1 << 8;
    private static final int FLAG_SPARSE = 0x01;
    private static final int FLAG_OFFSET16 = 0x02;
    private static final int FLAG_COMPACT = 0x0008;
    private static final int NO_ENTRY = 0xFFFFFFFF;

    private final List<Package> packages = new ArrayList<>();

    /**
     * Reads the whole stream as a resource table. The two flags are taken for the callers' form
     * and change nothing here.
     */
    public static ArscDecoder decode(InputStream in, boolean findFlagsOffsets, boolean keepBroken) throws ArscException {
        ByteBuffer buf;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int len;
            while ((len = in.read(chunk)) != -1) {
                out.write(chunk, 0, len);
            }
            buf = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            throw new ArscException("cannot read resources.arsc", e);
        }

        ArscDecoder decoder = new ArscDecoder();
        try {
            if (buf.getShort(0) != RES_TABLE_TYPE) {
                throw new ArscException("not a resource table");
            }
            int end = Math.min(buf.getInt(4), buf.capacity());
            for (int pos = buf.getShort(2) & 0xffff; pos < end; pos += chunkSize(buf, pos)) {
                if (buf.getShort(pos) == RES_TABLE_PACKAGE_TYPE) {
                    decoder.packages.add(readPackage(buf, pos));
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new ArscException("broken resources.arsc", e);
        }
        return decoder;
    }

    /**
     * The package with the most entries, or null when the table holds none.
     */
    public Package getMainPackage() {
        Package main = null;
        for (Package pkg : packages) {
            if (main == null || pkg.entries.size() > main.entries.size()) {
                main = pkg;
            }
        }
        return main;
    }

    public static class Package {

        private final List<ResourceEntry> entries;

        Package(List<ResourceEntry> entries) {
            this.entries = entries;
        }

        /**
         * Every entry that has a value in at least one configuration, ordered by resource id.
         */
        public List<ResourceEntry> listEntries() {
            return entries;
        }
    }

    private static int chunkSize(ByteBuffer buf, int pos) throws ArscException {
        int size = buf.getInt(pos + 4);
        if (size < 8) {
            throw new ArscException("broken chunk at " + pos);
        }
        return size;
    }

    private static Package readPackage(ByteBuffer buf, int start) throws ArscException {
        // ResTable_package: header, id, name[128] (UTF-16), typeStrings, lastPublicType,
        // keyStrings, ...
        int packageId = buf.getInt(start + 8);
        List<String> types = readStringPool(buf, start + buf.getInt(start + 268));
        List<String> keys = readStringPool(buf, start + buf.getInt(start + 276));

        Map<Integer, ResourceEntry> entries = new TreeMap<>();
        int end = start + buf.getInt(start + 4);
        for (int pos = start + (buf.getShort(start + 2) & 0xffff); pos < end; pos += chunkSize(buf, pos)) {
            if (buf.getShort(pos) == RES_TABLE_TYPE_TYPE) {
                readType(buf, pos, packageId, types, keys, entries);
            }
        }
        return new Package(new ArrayList<>(entries.values()));
    }

    /**
     * One ResTable_type chunk (one configuration of a type): adds the entries not seen yet.
     */
    private static void readType(ByteBuffer buf, int start, int packageId, List<String> types,
                                 List<String> keys, Map<Integer, ResourceEntry> entries) {
        int typeId = buf.get(start + 8) & 0xff;
        int flags = buf.get(start + 9) & 0xff;
        int entryCount = buf.getInt(start + 12);
        int entriesStart = start + buf.getInt(start + 16);
        int offsets = start + (buf.getShort(start + 2) & 0xffff);
        String typeName = types.get(typeId - 1);

        for (int i = 0; i < entryCount; i++) {
            int index = i;
            int offset;
            if ((flags & FLAG_SPARSE) != 0) {
                index = buf.getShort(offsets + i * 4) & 0xffff;
                offset = (buf.getShort(offsets + i * 4 + 2) & 0xffff) * 4;
            } else if ((flags & FLAG_OFFSET16) != 0) {
                offset = buf.getShort(offsets + i * 2) & 0xffff;
                if (offset == 0xffff) {
                    continue;
                }
                offset *= 4;
            } else {
                offset = buf.getInt(offsets + i * 4);
                if (offset == NO_ENTRY) {
                    continue;
                }
            }

            int resId = packageId << 24 | typeId << 16 | index;
            if (entries.containsKey(resId)) {
                continue;
            }
            // ResTable_entry: size, flags, key; a compact entry keeps the key in place of size.
            int entry = entriesStart + offset;
            int key = (buf.getShort(entry + 2) & FLAG_COMPACT) != 0
                    ? buf.getShort(entry) & 0xffff : buf.getInt(entry + 4);
            entries.put(resId, new ResourceEntry(typeName, resId, keys.get(key)));
        }
    }

    /**
     * ResStringPool: header, stringCount, styleCount, flags, stringsStart, stylesStart, then the
     * string offsets. Strings are UTF-8 or UTF-16 after their length prefix.
     */
    private static List<String> readStringPool(ByteBuffer buf, int start) {
        int count = buf.getInt(start + 8);
        boolean utf8 = (buf.getInt(start + 16) & UTF8_FLAG) != 0;
        int stringsStart = start + buf.getInt(start + 20);
        int offsets = start + (buf.getShort(start + 2) & 0xffff);

        List<String> strings = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int pos = stringsStart + buf.getInt(offsets + i * 4);
            if (utf8) {
                // UTF-16 length first (skipped), then the UTF-8 byte length; each 1 or 2 bytes.
                pos += (buf.get(pos) & 0x80) != 0 ? 2 : 1;
                int len = buf.get(pos) & 0xff;
                if ((len & 0x80) != 0) {
                    len = (len & 0x7f) << 8 | buf.get(pos + 1) & 0xff;
                    pos++;
                }
                pos++;
                strings.add(new String(buf.array(), pos, len, StandardCharsets.UTF_8));
            } else {
                int len = buf.getShort(pos) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = (len & 0x7fff) << 16 | buf.getShort(pos + 2) & 0xffff;
                    pos += 2;
                }
                pos += 2;
                strings.add(new String(buf.array(), pos, len * 2, StandardCharsets.UTF_16LE));
            }
        }
        return strings;
    }
}
