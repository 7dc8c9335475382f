/*
 * Stand-in for MaterialSearchView (com.miguelcatalan:materialsearchview), which is not served: a
 * search bar over the toolbar. It shows a text field and a list of suggestions; typing tells the
 * query listener of each change and the search key tells it the query.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText mSearchText;
    private final ListView mSuggestions;
    private OnQueryTextListener mQueryListener;
    private SearchViewListener mSearchViewListener;
    private boolean mOpen;
    private boolean mSilent;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mSearchText = new EditText(context);
        mSearchText.setSingleLine(true);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSuggestions = new ListView(context);
        column.addView(mSearchText);
        column.addView(mSuggestions);
        addView(column);
        setVisibility(GONE);
        mSearchText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mSilent && mQueryListener != null) {
                    mQueryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
    }

    private void submit() {
        String query = mSearchText.getText().toString();
        if (mQueryListener == null || !mQueryListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mQueryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mSuggestions.setOnItemClickListener(listener);
    }

    public void setSuggestions(String[] suggestions) {
        mSuggestions.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                suggestions == null ? new String[0] : suggestions));
    }

    /** Sets the text; with submit, the query listener is told it as a search. */
    public void setQuery(CharSequence query, boolean submit) {
        mSilent = true;
        mSearchText.setText(query);
        mSilent = false;
        if (query != null) {
            mSearchText.setSelection(query.length());
        }
        if (submit) {
            submit();
        }
    }

    public void showSearch(boolean animate) {
        showSearch();
    }

    public void showSearch() {
        if (mOpen) {
            return;
        }
        mOpen = true;
        setVisibility(VISIBLE);
        mSearchText.requestFocus();
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        mSilent = true;
        mSearchText.setText("");
        mSilent = false;
        clearFocus();
        setVisibility(GONE);
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return mOpen;
    }

    /** The toolbar item that opens the search. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setAnimationDuration(int duration) {
    }

    /** No speech recognizer is offered here. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setVoiceIcon(Drawable drawable) {
    }

    @Override
    public void clearFocus() {
        mSearchText.clearFocus();
        super.clearFocus();
    }
}
