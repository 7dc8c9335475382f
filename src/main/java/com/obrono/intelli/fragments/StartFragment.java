/*
 * Start screen offering sign-in or new account creation. The choice is handed to the host
 * LoginActivity, which swaps in its login or signup fragment. Views are bound through ButterKnife
 * in onCreateView, then wired, optionally removed and, on tablets, enlarged in onViewCreated.
 * Destroying the fragment resets the stored logout reason.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.LoginActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.widget.Button;

import pl.droidsonroids.gif.GifTextView;

public class StartFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.btn_create_new_account)
    GifTextView btn_create_new_account;
    @BindView(R.id.btn_sign_in)
    Button btn_sign_in;
    @BindView(R.id.intelli_logo)
    ImageView mLogoImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, null);
        // Fills the @BindView fields through StartFragment_ViewBinding; they stay null until this
        // runs.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btn_create_new_account.setOnClickListener(this);
        btn_sign_in.setOnClickListener(this);

        // When the enable_SignUp boolean resource is false, the create-account button is set to
        // GONE, so it takes no layout space.
        if (!getResources().getBoolean(R.bool.enable_SignUp)) {
            //hide signup button if it's not enabled.
            btn_create_new_account.setVisibility(View.GONE);
        }
        handleViewsSize();

    }

    private void handleViewsSize() {
        // On tablets both buttons grow to 1.3 times their size through an animation started at
        // once; this scaling does not change their layout bounds.
        if (AppUtil.bIsTablet(mContext)) {
            btn_create_new_account.animate().scaleX(1.3f).scaleY(1.3f).start();
            btn_sign_in.animate().scaleX(1.3f).scaleY(1.3f).start();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The host must be LoginActivity; its replaceFragment swaps in the fragment instance the
        // activity already holds.
        if (id == R.id.btn_create_new_account) {
            ((LoginActivity) getActivity()).replaceFragment(((LoginActivity) getActivity()).signupFragment);
        } else if (id == R.id.btn_sign_in) {
            ((LoginActivity) getActivity()).replaceFragment(((LoginActivity) getActivity()).loginFragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this screen clears any stored force-logout reason back to NOT_SET.
        SharedPrefUtil.setLogoutReason(mContext, Enumeration.ForceLogoutReason.NOT_SET);
    }
}
