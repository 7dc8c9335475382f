package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.zoolz_inteli_apis.SearchTag_API;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Search of the user's tags: typing lists the matching tags (SearchTag_API); a picked tag, the
 * typed words, or one of the emoji filters goes back to the caller as "mTag" (with
 * "isMultipleTags" and "selectedEmojiFilterId"). It opens with a circular reveal from (cx, cy).
 */
public class SearchTagsActivity extends BaseFragmentActivity {

    private static final int SUGGESTIONS_COUNT = 20;
    private final ArrayList<String> mSuggestions = new ArrayList<>();
    private ArrayAdapter<String> mSuggestionsAdapter;
    private String mLastQuery = "";

    public static void startActivityForResult(Fragment fragment, int requestCode, ArrayList<Filter> emojiFilters,
                                              int cx, int cy, int radius, String selectedEmojies) {
        // Filters don't travel in an Intent: each emoji goes as its id, name and tags.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> tags = new ArrayList<>();
        if (emojiFilters != null) {
            for (Filter filter : emojiFilters) {
                if (filter instanceof EmojiFilter && !((EmojiFilter) filter).getIsSearchFilter()) {
                    LifeEmojiObject emoji = ((EmojiFilter) filter).getLifeEmojiObject();
                    ids.add(filter.getId());
                    names.add(emoji == null ? filter.getName() : emoji.getDisplayName());
                    tags.add(emoji == null || emoji.getTags() == null || emoji.getTags().isEmpty()
                            ? filter.getName() : TextUtils.join(",", emoji.getTags()));
                }
            }
        }
        Intent intent = new Intent(fragment.getContext(), SearchTagsActivity.class);
        intent.putStringArrayListExtra("emojiIds", ids);
        intent.putStringArrayListExtra("emojiNames", names);
        intent.putStringArrayListExtra("emojiTags", tags);
        intent.putExtra("cx", cx);
        intent.putExtra("cy", cy);
        intent.putExtra("radius", radius);
        intent.putExtra("selectedEmojies", selectedEmojies);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tags);
        final ArrayList<String> emojiIds = extraList("emojiIds");
        final ArrayList<String> emojiTags = extraList("emojiTags");
        final EditText searchText = findViewById(R.id.et_search_tags);
        ListView suggestions = findViewById(R.id.lv_search_tags_suggestions);
        ListView emojis = findViewById(R.id.lv_search_tags_emojis);
        mSuggestionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSuggestions);
        suggestions.setAdapter(mSuggestionsAdapter);
        suggestions.setOnItemClickListener((parent, view, position, id) -> returnTags(new ArrayList<>(Arrays.asList(mSuggestions.get(position))), false, ""));
        emojis.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, extraList("emojiNames")));
        emojis.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> tags = new ArrayList<>(Arrays.asList(emojiTags.get(position).split(",")));
            returnTags(tags, tags.size() > 1, emojiIds.get(position));
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                requestSuggestions(s.toString().trim());
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String query = searchText.getText().toString().trim();
                if (!query.isEmpty()) returnTags(new ArrayList<>(Arrays.asList(query)), false, "");
                return true;
            }
            return false;
        });
        final View root = findViewById(R.id.search_tags_root);
        root.post(() -> {
            if (root.isAttachedToWindow()) {
                ViewAnimationUtils.createCircularReveal(root, getIntent().getIntExtra("cx", 0),
                        getIntent().getIntExtra("cy", 0), 0, getIntent().getIntExtra("radius", root.getHeight())).start();
            }
        });
    }

    private ArrayList<String> extraList(String name) {
        ArrayList<String> list = getIntent().getStringArrayListExtra(name);
        return list == null ? new ArrayList<String>() : list;
    }

    private void requestSuggestions(final String query) {
        mLastQuery = query;
        if (query.isEmpty()) {
            mSuggestions.clear();
            mSuggestionsAdapter.notifyDataSetChanged();
            return;
        }
        final SearchTag_API api = new SearchTag_API(this).setHeaderParameters();
        api.setSearchQueryt(query);
        api.setTagCount(SUGGESTIONS_COUNT);
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(final ServerResponse response) {
                runOnUiThread(() -> {
                    if (!query.equals(mLastQuery) || !(response.getData() instanceof String[])) return;
                    mSuggestions.clear();
                    mSuggestions.addAll(Arrays.asList((String[]) response.getData()));
                    mSuggestionsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
            }
        });
        new Thread(api::sendRequest).start();
    }

    private void returnTags(ArrayList<String> tags, boolean isMultipleTags, String emojiFilterId) {
        Intent result = new Intent();
        result.putStringArrayListExtra("mTag", tags);
        result.putExtra("isMultipleTags", isMultipleTags);
        result.putExtra("selectedEmojiFilterId", emojiFilterId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
