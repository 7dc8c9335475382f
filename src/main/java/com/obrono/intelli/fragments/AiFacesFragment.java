package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.AIFacesRecyclerAdapter;
import com.obrono.intelli.adapters.InfiniteLoadMoreRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.managers.AiFacesManager;

import java.util.List;

/**
 * Grid of the faces found in the user's photos (AiFacesManager, page by page as the grid
 * scrolls); a tap hands the face to the click listener.
 */
public class AiFacesFragment extends BaseFragment implements AiFacesManager.AiFacesListener, RecyclerViewClickListener,
        AIFacesRecyclerAdapter.DataUpdatedListener {

    private AiFacesManager aiFacesManager;
    private AIFacesRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private View mEmptyView;
    private View mLoadingView;
    private AiFacesClickListener aiFaceClickListener;

    public void setAiFaceClickListener(AiFacesClickListener listener) {
        aiFaceClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_faces, container, false);
        mRecycler = view.findViewById(R.id.rv_ai_faces);
        mEmptyView = view.findViewById(R.id.ai_faces_empty_view);
        mLoadingView = view.findViewById(R.id.ai_faces_loading_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aiFacesManager = new AiFacesManager(mContext, this);
        mAdapter = new AIFacesRecyclerAdapter(mContext, this, new InfiniteLoadMoreRecyclerAdapter.LoaderCallbacks() {
            @Override
            public void loadNextItems() {
                if (aiFacesManager.stillHasMore()) {
                    aiFacesManager.requestAIFaces(false);
                }
            }
        }, this);
        mRecycler.setLayoutManager(new GridLayoutManager(mContext, aiFacesManager.getGridSpanCount()));
        mRecycler.setAdapter(mAdapter);
        reqestAIFaces(true);
    }

    public void reqestAIFaces(boolean fullRefresh) {
        if (aiFacesManager != null) {
            aiFacesManager.requestAIFaces(fullRefresh);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestAIFacesStarted(boolean fullRefresh) {
        if (fullRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mAdapter.removeErrorView();
            mAdapter.addLoader();
        }
    }

    @Override
    public void onRequestAIFacesSuccess(List<AiFace> aiFacesList, boolean fullRefresh) {
        mLoadingView.setVisibility(View.GONE);
        mAdapter.updateData(aiFacesList, fullRefresh, aiFacesManager.stillHasMore());
    }

    @Override
    public void onRequestAIFacesFailed(ServerResponse response, boolean fullRefresh) {
        mLoadingView.setVisibility(View.GONE);
        if (fullRefresh) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mAdapter.addErrorView();
        }
    }

    @Override
    public void onAdaptersDataUpdated() {
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(View v) {
        View row = v.getTag() instanceof View ? (View) v.getTag() : v;
        int position = mRecycler.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) return;
        Object item = mAdapter.getDataSet().get(position);
        if (item instanceof AiFace) {
            if (aiFaceClickListener != null) aiFaceClickListener.onAiFaceClick((AiFace) item);
        } else {
            // The error row: try the next page again.
            mAdapter.removeErrorView();
            aiFacesManager.requestAIFaces(false);
        }
    }

    @Override
    public boolean onItemLongClicked(View v) {
        return false;
    }

    public interface AiFacesClickListener {
        void onAiFaceClick(AiFace aiFace);
    }
}
