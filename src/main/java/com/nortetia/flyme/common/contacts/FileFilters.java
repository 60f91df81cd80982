package com.nortetia.flyme.common.contacts;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilters {

    /**
     * Accepts names ending in one of the given suffixes, in any case, e.g. ".ttf" accepts "A.TTF".
     */
    public static class ExtensionFilter implements FilenameFilter {

        private final String[] extensions;

        public ExtensionFilter(String... extensions) {
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File dir, String fileName) {
            String name = fileName.toLowerCase();
            for (String extension : extensions) {
                if (name.endsWith(extension.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }
}
