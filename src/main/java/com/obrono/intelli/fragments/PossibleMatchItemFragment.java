package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;

/**
 * One possible match: the face with "same person" / "not the same" answers for the matches
 * screen, and Done for the host.
 */
public class PossibleMatchItemFragment extends BaseFragment {

    private AiFace mFace;

    public static PossibleMatchItemFragment newInstance(AiFace face, boolean isLast) {
        PossibleMatchItemFragment fragment = new PossibleMatchItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("face", face);
        args.putBoolean("isLast", isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_possible_match_item, container, false);
        mFace = (AiFace) getArguments().getSerializable("face");
        ImageView faceImage = view.findViewById(R.id.img_possible_match);
        TextView faceName = view.findViewById(R.id.tv_possible_match_name);
        faceName.setText(mFace.getFaceName());
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(mFace.getFaceThumbPath(), faceImage,
                ImageLoadingUtility.getFacesDisplayOptions(mContext));
        view.findViewById(R.id.btn_possible_match_yes).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.btn_possible_match_no).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.btn_possible_match_done).setOnClickListener(v -> {
            if (getActivity() instanceof possibleMatchItem) ((possibleMatchItem) getActivity()).onDoneClicked();
        });
        return view;
    }

    private void answer(boolean isSamePerson) {
        if (getParentFragment() instanceof PossibleMatchesFragment) {
            ((PossibleMatchesFragment) getParentFragment()).onMatchAnswered(mFace, isSamePerson);
        }
    }

    public interface possibleMatchItem {
        void onDoneClicked();
    }
}
