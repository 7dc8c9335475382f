package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.SelectedPossibleMatchesAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.EmptyFace;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.zoolz_inteli_apis.CombineFaces_API;
import com.obrono.intelli.zoolz_inteli_apis.PossibleMachManager_API;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces that may be the same person as faceToMatch (PossibleMachManager_API), one page each;
 * the ones the user confirms join the strip of chosen faces, and Done (or Back) combines them
 * with faceToMatch on the server (CombineFaces_API) and tells the host.
 */
public class PossibleMatchesFragment extends BaseFragment implements RecyclerViewClickListener,
        SelectedPossibleMatchesAdapter.relatedFacesLoadListener {

    private AiFace faceToMatch;
    private final List<AiFace> candidates = new ArrayList<>();
    private final List<AiFace> chosenFaces = new ArrayList<>();
    private SelectedPossibleMatchesAdapter mSelectedAdapter;
    private ViewPager mPager;
    private TextView mEmptyView;
    private View mLoadingView;
    private possibleMatchesResult mListener;
    private boolean isCombining;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceToMatch = (AiFace) getArguments().getSerializable("faceToMatch");
        mListener = (possibleMatchesResult) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_possible_matches, container, false);
        RecyclerView selected = view.findViewById(R.id.rv_selected_possible_matches);
        mPager = view.findViewById(R.id.vp_possible_matches);
        mEmptyView = view.findViewById(R.id.possible_matches_empty_view);
        mLoadingView = view.findViewById(R.id.possible_matches_loading_view);
        mSelectedAdapter = new SelectedPossibleMatchesAdapter(mContext, this, this);
        selected.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        selected.setAdapter(mSelectedAdapter);
        mSelectedAdapter.addEmptyHolder(new EmptyFace());
        mSelectedAdapter.addAdapterData(faceToMatch);
        mPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PossibleMatchItemFragment.newInstance(candidates.get(position), position == candidates.size() - 1);
            }

            @Override
            public int getCount() {
                return candidates.size();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestPossibleMatches();
    }

    private void requestPossibleMatches() {
        mLoadingView.setVisibility(View.VISIBLE);
        final PossibleMachManager_API api = new PossibleMachManager_API(mContext);
        api.setHeaderParameters("");
        api.setUniqueDBIndex(faceToMatch.getUniqueDBIndex(), faceToMatch.getFaceDBIndex());
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                if (!isAdded()) return;
                mLoadingView.setVisibility(View.GONE);
                candidates.clear();
                for (AiFace face : api.getAiFacesList()) {
                    if (!face.getUniqueDBIndex().equals(faceToMatch.getUniqueDBIndex())) candidates.add(face);
                }
                mPager.getAdapter().notifyDataSetChanged();
                mEmptyView.setVisibility(candidates.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                if (!isAdded()) return;
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        });
        api.sendRequest();
    }

    /** The user's answer for one candidate: a match joins the chosen faces; then the next one shows. */
    public void onMatchAnswered(AiFace face, boolean isSamePerson) {
        if (isSamePerson && !chosenFaces.contains(face)) {
            chosenFaces.add(face);
            mSelectedAdapter.addEmptyHolder(new EmptyFace());
            mSelectedAdapter.addAdapterData(face);
        }
        if (mPager.getCurrentItem() < candidates.size() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        } else {
            onDoneClicked();
        }
    }

    public void onDoneClicked() {
        BackAndCombine();
    }

    /** Combines the chosen faces with faceToMatch, or just closes when none was chosen. */
    public void BackAndCombine() {
        if (isCombining) return;
        if (chosenFaces.isEmpty()) {
            mListener.close();
            return;
        }
        isCombining = true;
        ArrayList<AiFace> faces = new ArrayList<>();
        faces.add(faceToMatch);
        faces.addAll(chosenFaces);
        vShowProgressDialog(getString(R.string.general_please_wait), false);
        CombineFaces_API api = new CombineFaces_API(mContext, RequestManager.SendResponseBroadcast.FALSE).setHeaderParameters();
        api.setFaceIndexName(faceToMatch.getFaceName());
        api.setFaces(faces);
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                vRemoveProgressDialog();
                AiFace dominant = response.getData() instanceof AiFace ? (AiFace) response.getData() : faceToMatch;
                mListener.onPossibleMatchesDataChanged(true, dominant);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                vRemoveProgressDialog();
                isCombining = false;
                showToast(getString(R.string.general_GeneralError_msg));
            }
        });
        api.sendRequest();
    }

    @Override
    public void onItemClicked(View v) {
    }

    @Override
    public boolean onItemLongClicked(View v) {
        return false;
    }

    @Override
    public void onLoadSuccess(View view) {
    }

    public interface possibleMatchesResult {
        void onPossibleMatchesDataChanged(boolean combined, AiFace face);

        void close();
    }
}
