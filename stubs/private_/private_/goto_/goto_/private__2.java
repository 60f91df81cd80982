package private_.private_.goto_.goto_;

import arsc.core.ArscException;
import arsc.core.res.data.ResourceEntry;
import arsc.core.res.decoder.ArscDecoder;
import private_.private_.goto_.private_.import_;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ARSC decoder under a scrambled name; hands on to arsc.core.res.decoder.ArscDecoder.
 */
public class private__2 {

    private final ArscDecoder decoder;

    private private__2(ArscDecoder decoder) {
        this.decoder = decoder;
    }

    /** ArscDecoder.decode */
    public static private__2 private__6(InputStream in, boolean unused1, boolean unused2) throws private_.private_.private__2 {
        try {
            return new private__2(ArscDecoder.decode(in, unused1, unused2));
        } catch (ArscException e) {
            throw new private_.private_.private__2(e);
        }
    }

    /** getMainPackage */
    public Package private__5() {
        return new Package(decoder.getMainPackage());
    }

    public static class Package {

        private final ArscDecoder.Package pkg;

        Package(ArscDecoder.Package pkg) {
            this.pkg = pkg;
        }

        /** listEntries */
        public List<import_> private__5() {
            List<import_> list = new ArrayList<>();
            for (ResourceEntry entry : pkg.listEntries()) {
                list.add(new import_(entry));
            }
            return list;
        }
    }
}
