package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;

import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.StaggeredTextViewAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.zoolz_inteli_apis.AITags_API;

/**
 * Shows the AI tags found in the user's photos (AITags_API), the heavier ones in bigger letters;
 * a tap hands the tag to the click listener.
 */
public class AITagsFragment extends BaseFragment implements StaggeredTextViewAdapter.TagClickListener {

    private static final int TAG_COUNT = 100;
    public IntelliShowCaseSequense sequence;
    private TagClickedListener tagClickedListener;
    private GridView mTagsGrid;
    private View mEmptyView;
    private View mLoadingView;

    public void setTagClickedListener(TagClickedListener listener) {
        tagClickedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sequence = new IntelliShowCaseSequense(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_tags, container, false);
        mTagsGrid = view.findViewById(R.id.gv_ai_tags);
        mEmptyView = view.findViewById(R.id.ai_tags_empty_view);
        mLoadingView = view.findViewById(R.id.ai_tags_loading_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestTags(true);
    }

    public void requestTags(final boolean showProgress) {
        if (mLoadingView == null) return;
        if (showProgress) mLoadingView.setVisibility(View.VISIBLE);
        final AITags_API api = new AITags_API(mContext);
        api.setHeaderParameters("");
        api.setTagCount(TAG_COUNT);
        api.setTagType(Enumeration.TagsType.AITags);
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                post(() -> showTags(api));
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                post(() -> {
                    mLoadingView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                });
            }
        });
        new Thread(api::sendRequest).start();
    }

    private void post(Runnable action) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if (isAdded()) action.run();
        });
    }

    private void showTags(AITags_API api) {
        mLoadingView.setVisibility(View.GONE);
        boolean empty = api.getAITags() == null || api.getAITags().getTags().isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            StaggeredTextViewAdapter adapter = new StaggeredTextViewAdapter(mContext, api.getAITags());
            adapter.setOnTagClickListner(this);
            mTagsGrid.setAdapter(adapter);
        }
    }

    /** Fades the tags back in when the user comes back from a tag's files. */
    public void animateTagsReversed() {
        if (mTagsGrid == null) return;
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(300);
        mTagsGrid.startAnimation(fade);
    }

    @Override
    public void onTagClick(View view, SmartTag smartTag, int position) {
        if (tagClickedListener != null) tagClickedListener.onTagClickedListener(smartTag);
    }

    @Override
    public boolean onBackPressed() {
        if (sequence != null && sequence.isShowCaseVisibile()) {
            sequence.dismissAllShowCases();
            return true;
        }
        return false;
    }

    public interface TagClickedListener {
        void onTagClickedListener(SmartTag smartTag);
    }
}
