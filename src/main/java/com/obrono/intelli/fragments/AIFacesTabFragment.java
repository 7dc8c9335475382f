/*
 * Hosts a faces list and, on top of it, a browse screen for one selected face, both as child
 * fragments in one container. The list is added once the view exists and reports face clicks back
 * here. A click adds a browse fragment on the back stack with the face in its arguments. Back
 * presses go to the browse screen first, then pop it and may reload the list. Update, removal,
 * menu-visibility and favorite events are passed on to the children or to an outer listener.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.ai.AiFace;

import java.util.ArrayList;

public class AIFacesTabFragment extends BaseFragment implements AiFacesFragment.AiFacesClickListener,BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {


    private AiFacesFragment aiFacesFragment;
    private AIFacesBrowseFragment aiFacesBrowseFragment;
    /**
     * Outer receiver for favorite changes made in the browse screen; when it is unset, those
     * events are dropped.
     */
    private BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;


    public void setOnUpdateFavoriteStatusInActivityListener(BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener) {
        this.onUpdateFavoriteStatusInActivityListener = onUpdateFavoriteStatusInActivityListener;
    }

    public AIFacesTabFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Dropping the saved child-fragment state means the child manager does not restore old
        // children, so only the fresh list fragment created below gets added.
        if ((savedInstanceState != null) && (savedInstanceState.get("android:support:fragments")) != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);
        // The retained instance keeps both child references across configuration changes.
        setRetainInstance(true);
        aiFacesFragment = new AiFacesFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.fragment_aifaces_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list sits at the bottom with no back-stack entry, so popping the stack never removes
        // it.
        replaceFragment(aiFacesFragment, false, true);
        aiFacesFragment.setAiFaceClickListener(this);

    }

    @Override
    public void OnUpdateView() {
        // Goes to the topmost child: the browse screen while it is shown, otherwise the list.
        super.OnUpdateView();

        //send Event To Child Fragmnet
        getCurrentFragment().OnUpdateView();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        if (aiFacesFragment != null)
            aiFacesFragment.OnViewRemoved();
        if (aiFacesBrowseFragment != null)
            aiFacesBrowseFragment.OnViewRemoved();

    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (aiFacesFragment != null)
            aiFacesFragment.setMenuVisibility(visible);
        if (aiFacesBrowseFragment != null)
            aiFacesBrowseFragment.setMenuVisibility(visible);

    }

    // <editor-fold desc="Fragment Navigation">
    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // This uses add, not replace, so the list stays under the browse screen and reappears when
        // the stack pops.
        ft.add(R.id.faces_fragments_container, fragment, fragment.getClass().getName());

        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    public BaseFragment getCurrentFragment() {

        // findFragmentById returns the most recently added fragment in the container, which is the
        // topmost screen.
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.faces_fragments_container);
    }
    // </editor-fold>

    // <editor-fold desc="OnClickListeners">


    @Override
    public void onAiFaceClick(AiFace aiFace) {
        //NavigateToBrowseFragment
        aiFacesBrowseFragment = new AIFacesBrowseFragment();
        // Routing the browse screen's favorite events through this fragment lets them reach the
        // outer listener.
        aiFacesBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        Bundle b = new Bundle();
        b.putSerializable("SelectedFace", aiFace);
        aiFacesBrowseFragment.setArguments(b);
        // Adding to the back stack is what lets onBackPressed pop back to the list.
        replaceFragment(aiFacesBrowseFragment, true, true);
    }

    @Override
    public boolean onBackPressed() {

        if (aiFacesBrowseFragment != null) {

            //let the browse fragment handle back first
            if (aiFacesBrowseFragment.onBackPressed()) {
                return true;
            } else {   // Faces List> pop and refresh when required
                // Back was not consumed by the browse screen. The refresh flag is read before the
                // reference is cleared, and clearing it sends later back presses to the list.
                getChildFragmentManager().popBackStack();

                boolean refresh = aiFacesBrowseFragment.shouldRefreshFaces;
                aiFacesBrowseFragment.onNavigationUpdate(getString(R.string.title_AIPageFragment), true);
                aiFacesBrowseFragment = null;
                // The list reloads only if the browse screen set shouldRefreshFaces, e.g. after
                // favorites changed there.
                if (refresh) {
                    aiFacesFragment.reqestAIFaces(true);
                }
                return true;
            }
        }
        if (aiFacesFragment != null) {
            if (aiFacesFragment.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void OnUnFavoriteItems(ArrayList<String> IDs) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(IDs);
        }

    }

    @Override
    public void OnFavoriteItems(ArrayList<String> IDs) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnFavoriteItems(IDs);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 with RESULT_OK reaches the top child; every other result stops here
        // and is not passed to super.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (getCurrentFragment() != null) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
// </editor-fold>

}
