package com.telvovia.android.sidebar.ui.message;

import java.util.Comparator;
import java.util.Date;

import com.telvovia.android.sidebar.model.Receipt;

class MessageReceiptDateComparator implements Comparator {
    final MessageReceiptAdapter adapter;

    MessageReceiptDateComparator(MessageReceiptAdapter paramMessageReceiptAdapter) {
        adapter = paramMessageReceiptAdapter;
    }

    public int compare(Object paramObject1, Object paramObject2) {
        return compare((Receipt) paramObject1, (Receipt) paramObject2);
    }

    /**
     * createdAt is in seconds; scaling to milliseconds keeps the same order, so this equals
     * comparing the raw values unless the multiplication overflows.
     */
    public int compare(Receipt paramReceipt1, Receipt paramReceipt2) {
        Date localDate1 = new Date(paramReceipt1.createdAt * 1000L);
        Date localDate2 = new Date(paramReceipt2.createdAt * 1000L);
        return localDate1.compareTo(localDate2);
    }
}
