/*
 * Orders messages newest first: createdAt seconds become milliseconds and the second date is
 * compared to the first, so createdAt 200 sorts before 100.
 */
package com.telvovia.android.sidebar.ui.directory;

import com.telvovia.android.sidebar.model.Message;

import java.util.Comparator;
import java.util.Date;

class CreatedAtComparator implements Comparator<Message> {

  final BriefTaskListAdapter adapter;

  CreatedAtComparator(BriefTaskListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public int compare(Message m1, Message m2) {

    Date d1 = new Date(m1.createdAt*1000);
    Date d2 = new Date(m2.createdAt*1000);
    return d2.compareTo(d1);
  }
}
