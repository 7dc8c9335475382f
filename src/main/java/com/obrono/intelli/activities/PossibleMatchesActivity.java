/*
 * Hosts the possible matches fragment for a face passed in the "faceToPass" extra and relays the
 * fragment's outcome to the caller as an activity result. Back presses and the done action are
 * forwarded to the fragment. The fragment answers through the callbacks, which either return a
 * result and finish or just finish.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.fragments.PossibleMatchItemFragment;
import com.obrono.intelli.fragments.PossibleMatchesFragment;

/**
 * Activity that consists of Possible matches fragment. Also, this binds it's own view
 */
public class PossibleMatchesActivity extends BaseFragmentActivity implements PossibleMatchesFragment.possibleMatchesResult,PossibleMatchItemFragment.possibleMatchItem{
    private PossibleMatchesFragment possibleMatchesFragment;
    private AiFace faceToMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_possible_matches);
        ButterKnife.bind(this);

        // The extras are dereferenced directly, so the activity must be started with a bundle
        // holding the face.
        faceToMatch = (AiFace) getIntent().getExtras().getSerializable("faceToPass");

        // After recreation the framework restores the fragment, so it is looked up by container id
        // instead of being re-added; its arguments still carry the face.
        if (savedInstanceState == null) {
            possibleMatchesFragment = new PossibleMatchesFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("faceToMatch", faceToMatch);
            possibleMatchesFragment.setArguments(arguments);

            final FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.possible_matches_frag, possibleMatchesFragment);
            fragmentTransaction.commit();
        } else
            possibleMatchesFragment = (PossibleMatchesFragment) oFragmentManager.findFragmentById(R.id.possible_matches_frag);
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the fragment; the activity finishes only when one of the
        // callbacks below runs.
        possibleMatchesFragment.BackAndCombine();
    }

    @Override
    public void onPossibleMatchesDataChanged(boolean combined, AiFace face) {
        Intent returnIntent = new Intent();
        // The result code is always RESULT_OK. "result" holds the combined flag, and "aiFace" is
        // present only when a face was supplied.
        returnIntent.putExtra("result", combined);
        if (face != null)
            returnIntent.putExtra("aiFace", face);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onDoneClicked() {
        possibleMatchesFragment.onDoneClicked();
    }
}
