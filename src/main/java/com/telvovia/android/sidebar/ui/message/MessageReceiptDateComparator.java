/*
 * Orders receipts by createdAt, oldest first; MessageReceiptAdapter.sort uses it.
 */
package com.telvovia.android.sidebar.ui.message;

import java.util.Comparator;
import java.util.Date;

import com.telvovia.android.sidebar.model.Receipt;

class MessageReceiptDateComparator implements Comparator {
    final MessageReceiptAdapter adapter;

    MessageReceiptDateComparator(MessageReceiptAdapter adapter) {
        this.adapter = adapter;
    }

    public int compare(Object object1, Object object2) {
        return compare((Receipt) object1, (Receipt) object2);
    }

    public int compare(Receipt receipt1, Receipt receipt2) {
        // Date takes milliseconds, so createdAt is treated as seconds and scaled up; for example,
        // 1000 becomes 1000000 ms.
        Date date1 = new Date(receipt1.createdAt * 1000L);
        Date date2 = new Date(receipt2.createdAt * 1000L);
        return date1.compareTo(date2);
    }
}
