package com.nortetia.flyme.common.contacts;

import java.util.Comparator;

/**
 * Orders by sort letter, A to Z with '#' last (as the side bar lists them), then by pinyin.
 */
public class ContactComparator implements Comparator<ContactItem> {

    @Override
    public int compare(ContactItem lhs, ContactItem rhs) {
        char left = lhs.getSortLetter();
        char right = rhs.getSortLetter();
        if (left != right) {
            if (left == '#') {
                return 1;
            }
            if (right == '#') {
                return -1;
            }
            return left - right;
        }
        return lhs.getPinyin().compareTo(rhs.getPinyin());
    }
}
