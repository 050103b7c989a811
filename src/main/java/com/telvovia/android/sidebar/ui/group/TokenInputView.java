/*
 * Abstract ScrollView that lays out picked objects as token views, flowing left to right inside a
 * RelativeLayout after a prefix TextView, with the TokenEditText input after the last token.
 * Subclasses supply each token view and the row height. Each view is positioned RIGHT_OF or BELOW
 * the view before it, so tokenizedViews and pickedObjects must stay aligned by index. Adding an
 * object lays out only the new token and the input, deleting lays out again from the removed
 * index, and a window focus change lays out everything. The measured height is capped at four
 * rows.
 */
package com.telvovia.android.sidebar.ui.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvovia.android.sidebar.R;

import java.util.ArrayList;
import java.util.List;

/*
 ScrollView
 |
 RelativeLayout
 - TextView (prefix)
 - token views
 - TokenEditText (input)
 */
public abstract class TokenInputView extends ScrollView {
    /**
     * Row cap used by onMeasure; content taller than this scrolls inside the view.
     */
    private static final int MAX_LINES = 4;
    /**
     * Space in raw pixels, unlike the dp margins, that the input needs left on a row before it
     * moves to a new row.
     */
    private static final int MIN_WIDTH_FOR_INPUT_FIELD = 40;
    /**
     * Token views in display order, matched by index with pickedObjects.
     */
    List tokenizedViews;

    TokenInputListener onChangeListener;

    private RelativeLayout relativeLayout;
    private TextView prefixTextView;

    TokenEditText inputEditText;

    /**
     * Token last touched, or null. It is shared with TokenClickListener, TokenKeyListener and
     * KeyboardVisibilityListener.
     */
    View selectedView;

    /**
     * Next child id. Ids must be unique within the RelativeLayout because the BELOW, RIGHT_OF and
     * ALIGN_BOTTOM rules refer to them; getViewId hands out one value per call and increments it.
     */
    private int viewId = 9999;

    /**
     * Row height in pixels. init replaces it with getHeightOfRow before any layout params are
     * created.
     */
    private int rowHeightInPx = 20;
    /**
     * Margins are held in dp and converted with dpToPx wherever they are applied.
     */
    private int verticalMargin = 10;
    private int horizontalMargin = 10;

    private List pickedObjects;

    public TokenInputView(Context context) {
        super(context);
        init(context);
    }

    public TokenInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TokenInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public String getText() {
        return inputEditText.getText().toString();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        inputEditText.addTextChangedListener(textWatcher);
    }

    public void setPrefix(String prefix) {
        prefixTextView.setText(prefix);
    }

    public void setOnObjectChangeListener(TokenInputListener listener) {
        this.onChangeListener = listener;
    }

    public List getObjects() {
        return pickedObjects;
    }

    private void init(Context context) {
        setFocusable(true);

        // This must run before the first getDefaultLayoutParams call below, because every child's
        // height comes from rowHeightInPx. getHeightOfRow is called on the subclass during
        // construction.
        rowHeightInPx = getHeightOfRow();

        tokenizedViews = new ArrayList();
        pickedObjects = new ArrayList();
        relativeLayout = new RelativeLayout(context);

        addView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        prefixTextView = new TextView(context);
        // The prefix gets an id so the first token can be positioned relative to it.
        prefixTextView.setId(getViewId());
        prefixTextView.setTextSize(20);
        relativeLayout.addView(prefixTextView, getDefaultLayoutParams());

        inputEditText = new TokenEditText(this, context);
        inputEditText.setHint(R.string.group_new_group_search_contacts_hint);
        inputEditText.setBackgroundColor(Color.TRANSPARENT);
        inputEditText.setSingleLine();
        inputEditText.setTextSize(16);
        inputEditText.setPadding(0,0,0,0);
        inputEditText.requestFocus();
        // The input is added with default params; its real position is set later by the layout
        // passes.
        relativeLayout.addView(inputEditText, getDefaultLayoutParams());

        setKeyboardListener();
    }

    /**
     * Casts the context to Activity, so this view must be created with an Activity context. The
     * listener is attached to the content view's tree observer and stays registered there.
     */
    public final void setKeyboardListener() {
        final View activityRootView = ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, activityRootView));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Widths and right edges are only meaningful after layout, so this full pass places every
        // token again using real sizes.
        updateAllLayouts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 60 px row and a 10 dp margin at 2 px per dp give (60 + 20) * 4 = 320 px.
        // AT_MOST lets shorter content stay shorter.
        int maxHeight = ( ( this.rowHeightInPx + dpToPx(this.verticalMargin) ) * MAX_LINES );
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // onLayoutChanged fires on every measure pass, which can happen several times per layout.
        if (onChangeListener != null) {
            onChangeListener.onLayoutChanged();
        }
    }

    /**
     * Removes the first object that matches by equals and ignores objects that are not in the
     * list. Unlike deleteSelectedView, it does not call onObjectDeleted.
     */
    public void removeObject(Object object) {
        if (pickedObjects.contains(object)) {
            deleteObjectAtIndex(pickedObjects.indexOf(object));
        }
    }

    public void addObject(Object object, boolean shouldClearInput) {
        // The hint is cleared once a token exists, and deleteObjectAtIndex restores it when the
        // last token is removed.
        if (inputEditText.getHint().toString().length() != 0) {
            inputEditText.setHint("");
        }
        if (shouldClearInput) {
            inputEditText.setText("");
        }
        // The object and its view are added to their lists in the same call, so the two lists stay
        // aligned by index.
        pickedObjects.add(object);

        View view = getViewForObject(object);
        view.setId(getViewId());

        view.setOnClickListener(new TokenClickListener(this, view));

        relativeLayout.addView(view, getDefaultLayoutParams());
        // The new token follows the last existing token, or the prefix if there is none. right is
        // that view's right edge from the last completed layout.
        View lastView = tokenizedViews.size() > 0 ? (View)tokenizedViews.get(tokenizedViews.size() - 1) : prefixTextView;
        int right = lastView.getRight();

        boolean needsNewRow = createNewRowAfterUpdateLayoutForView(view, lastView, right);
        tokenizedViews.add(view);

        // Input position: after a new row the token starts at x 0, so its right edge is just its
        // width; otherwise it is right + margin + width. For example, right 200 with a 20 px
        // margin and a 100 px token gives 320.
        createNewRowAfterUpdateLayoutForView(inputEditText, view, (needsNewRow ? 0 : right + dpToPx(horizontalMargin)) + view.getMeasuredWidth());
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Walks all tokens starting from the prefix, carrying a running right edge computed from
     * widths rather than read from each view, then places the input after the last token.
     */
    private void updateAllLayouts() {
        View lastView = prefixTextView;
        int right = lastView.getRight();

        for(Object tokenizedViewObj : tokenizedViews) {
            View tokenizedView = (View)tokenizedViewObj;
            boolean needsNewRow = createNewRowAfterUpdateLayoutForView(tokenizedView, lastView, right);
            right = (needsNewRow ? 0 : right + dpToPx(horizontalMargin)) + tokenizedView.getMeasuredWidth();
            lastView = tokenizedView;
        }
        createNewRowAfterUpdateLayoutForView(inputEditText, lastView, right);
    }

    /**
     * Places the tokens from index onward again after a deletion, anchored on the token before
     * index, or on the prefix when index is 0. If index is past the end, for example after the
     * last token was deleted, the loop does not run and the input is anchored on the new last
     * token or the prefix.
     */
    private void updateLayoutsFromIndex(int index) {
        View lastView = null;
        int right = 0;

        for (int i = index; i < tokenizedViews.size(); i++) {
            View currentView = (View)tokenizedViews.get(i);
            if (lastView == null) {
                lastView = (i == 0) ? prefixTextView : (View)tokenizedViews.get(i-1);
                right = lastView.getRight();
            }
            boolean needsNewRow = createNewRowAfterUpdateLayoutForView(currentView, lastView, right);
            right = (needsNewRow ? 0 : right + dpToPx(horizontalMargin)) + currentView.getMeasuredWidth();
            lastView = currentView;

        }

        if (lastView == null) {
            lastView = tokenizedViews.size() != 0 ? (View)tokenizedViews.get(tokenizedViews.size() - 1) : prefixTextView;
            right = lastView.getRight();
        }

        createNewRowAfterUpdateLayoutForView(inputEditText, lastView, right);
    }

    /**
     * Sets view's layout params so it follows lastView, moving it to a new row when the space left
     * after lastViewRightBorderPosition is too small, and returns whether it moved to a new row.
     */
    private boolean createNewRowAfterUpdateLayoutForView(View view, View lastView, int lastViewRightBorderPosition) {
        int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        RelativeLayout.LayoutParams params = getDefaultLayoutParams();

        // A view that has not been laid out yet has width 0, so it is measured here to get a width
        // for the space check.
        boolean isZero = view.getWidth() == 0;
        int viewWidth = view.getWidth();
        if (isZero) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeightInPx);
            viewWidth = view.getMeasuredWidth();
        }

        int requiredSpaceForView = viewWidth;
        // The input only needs a minimum amount of room on the row, whatever the length of its
        // text.
        if (view == inputEditText) {
            requiredSpaceForView = MIN_WIDTH_FOR_INPUT_FIELD;
        }

        // Space check example: a 720 px container, right edge 600 and a 20 px margin leave 100
        // free. A 120 px token moves to a new row, while the input, which needs 40, stays.
        boolean createNewRow = containerWidth - lastViewRightBorderPosition - dpToPx(horizontalMargin) < requiredSpaceForView;
        if (createNewRow) {
            // A new row starts at the left edge below lastView with a top margin, so each row is
            // placed by the previous view rather than by the row's first token.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.BELOW, lastView.getId());
            params.setMargins(dpToPx(horizontalMargin), dpToPx(verticalMargin), 0, 0);
        } else {
            // On the same row the view sits right of lastView and is bottom-aligned with it.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, lastView.getId());
            params.addRule(RelativeLayout.RIGHT_OF, lastView.getId());
            params.setMargins(dpToPx(horizontalMargin), 0, 0, 0);
        }
        if (view == inputEditText) {
            // The input is also pinned to the right edge, so between RIGHT_OF and the parent edge
            // it fills the rest of its row.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            inputEditText.setText(((TokenEditText)view).getText());
        }

        view.setLayoutParams(params);

        // Every placement posts a scroll to the bottom, so the newest row stays visible.
        new Handler().post(new ScrollToEndRunnable(this));

        return createNewRow;
    }

    protected abstract View getViewForObject(Object object);
    protected abstract int getHeightOfRow();

    /**
     * Every child gets wrap-content width and the fixed row height.
     */
    private RelativeLayout.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeightInPx);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Converts using xdpi, the physical horizontal density, divided by 160 rather than the
        // display density scale. For example, an xdpi of 320 turns 10 dp into 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private int getViewId() {
        int result = viewId;
        viewId += 1;
        return result;
    }

    /**
     * Removes the selected token after telling the listener which object is being removed. It does
     * nothing if no token is selected or the selected view is not among the tokens.
     */
    final void deleteSelectedView() {
        int index = tokenizedViews.indexOf(selectedView);
        if (index >= 0 && index < pickedObjects.size()) {
            if (onChangeListener != null) {
                onChangeListener.onObjectDeleted(pickedObjects.get(index));
            }
            deleteObjectAtIndex(index);
            selectedView = null;
        }
    }

    /**
     * Removes the view and its object at the same index so the lists stay aligned, clears the
     * selection if that token was selected, and then places the following tokens and the input
     * again.
     */
    private void deleteObjectAtIndex(int index) {
        relativeLayout.removeView((View)tokenizedViews.get(index));
        if (tokenizedViews.get(index) == selectedView) {
            selectedView = null;
        }
        tokenizedViews.remove(index);
        pickedObjects.remove(index);

        updateLayoutsFromIndex(index);

        if (pickedObjects.size() == 0) {
            inputEditText.setHint(R.string.group_new_group_search_contacts_hint);
        }
    }
}
