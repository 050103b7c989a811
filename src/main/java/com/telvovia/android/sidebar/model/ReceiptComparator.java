/*
 * Orders receipts by creation time, earliest first, for Message's replay of done and undo-done
 * receipts.
 */
package com.telvovia.android.sidebar.model;

import java.util.Comparator;
import java.util.Date;

class ReceiptComparator implements Comparator {

    final Message message;

    ReceiptComparator(final Message message) {
        this.message = message;
    }

    @Override public int compare(Object o1, Object o2) {
        return compare((Receipt) o1, (Receipt) o2);
    }

    public int compare(Receipt receipt1, Receipt receipt2) {
        // Seconds are scaled to milliseconds for Date; e.g. createdAt 5 against 7 compares
        // negative, so the receipt at 5 sorts first.
        return new Date(receipt1.createdAt * 1000).compareTo(new Date(receipt2.createdAt * 1000));
    }

}
