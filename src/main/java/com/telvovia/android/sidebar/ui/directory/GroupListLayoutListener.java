/*
 * Runs once, after the fragment's main layout has its first measured size, and fills that layout
 * with as many group rows as fit. It pins the layout's height, clears it, and adds a thin gradient
 * edge at the top and the add-group header. It then keeps inflating rows until the next one would
 * overflow, and records the rows in the fragment's groupViews and groupHeight. Finally it asks the
 * fragment to fill them.
 */
package com.telvovia.android.sidebar.ui.directory;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvovia.android.sidebar.R;

class GroupListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GroupListFragment fragment;

    GroupListLayoutListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        int totalHeight = fragment.mainLayout.getHeight();
        ((ViewGroup.MarginLayoutParams) fragment.mainLayout.getLayoutParams()).height = totalHeight;
        fragment.mainLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View edgeView = new View(fragment.activity);
        edgeView.setBackgroundResource(R.drawable.gradient_group_top_edge);
        // Converts 3dp to pixels with rounding: a density of 2.0 gives 6.5, which truncates to 6.
        int edgeHeight = (int) (3.0f * fragment.getResources().getDisplayMetrics().density
                + 0.5f);
        fragment.mainLayout.addView(edgeView, ViewGroup.LayoutParams.MATCH_PARENT, edgeHeight);
        totalHeight -= edgeHeight;

        RelativeLayout addLayout = (RelativeLayout) inflater.inflate(R.layout.directory_group_list_add,
                null);
        fragment.mainLayout.addView(addLayout);
        // measure(0, 0) asks for the unconstrained size, because the header has not been laid out
        // yet.
        addLayout.measure(0, 0);
        totalHeight -= addLayout.getMeasuredHeight();

        LinearLayout addButton = (LinearLayout) addLayout.findViewById(R.id.directory_group_list_add_add);
        addButton.setOnClickListener(new AddGroupClickListener(this));

        // Add group rows until the remaining height is used up
        while (true) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.directory_group_fragment_list_entry,
                    null);
            layout.setOnClickListener(new GroupEntryClickListener(this));
            // Index 1 puts each new row just below the edge view and above earlier rows and the
            // add header. groupViews.add(0, ...) below keeps the list in the same top-to-bottom
            // order.
            fragment.mainLayout.addView(layout, 1);
            layout.measure(0, 0);
            fragment.groupHeight = layout.getMeasuredHeight();
            totalHeight -= fragment.groupHeight;
            // Example: a 500 px layout with a 3 px edge and a 60 px header leaves 437. Four 100 px
            // rows fit with 37 px left, and the fifth takes the total to -63, so it is removed.
            if (totalHeight < 0) {
                fragment.mainLayout.removeView(layout);
                break;
            }
            fragment.groupViews.add(0, layout);
        }

        fragment.fillGroupViews();

        ViewTreeObserver observer = fragment.mainLayout.getViewTreeObserver();
        // removeGlobalOnLayoutListener was renamed in API 16. Removing the listener stops the rows
        // from being rebuilt on every later layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(this);
        } else {
            observer.removeGlobalOnLayoutListener(this);
        }
    }
}
