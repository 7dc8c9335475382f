/*
 * Fragment with no behavior of its own: onCreate and onCreateView only call the BaseFragment
 * versions, so its view is whatever BaseFragment returns.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.intelli.base.BaseFragment;

public class DiscoverDetailsFragment extends BaseFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
