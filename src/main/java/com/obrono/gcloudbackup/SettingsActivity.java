/*
 * Hosts the settings screens as a stack of fragments in one container, with SettingsFrag at the
 * bottom. list mirrors the fragments added to frame_layout_id: startFrag pushes, the back button
 * pops through popupStack until only the root is left, and activity results go to the top
 * fragment.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
	/**
	 * The last element is the top, visible fragment.
	 */
	private ArrayList<BaseFragment> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		setUpToolbar();
		setBackForToolbar();
		setToolbarTitle(R.string.settings_title);
		list = new ArrayList<BaseFragment>();
		// After recreation the fragment manager has already restored the fragments, so list is
		// rebuilt from those in the container instead of adding a second root.
		if (savedInstanceState != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof BaseFragment && f.getId() == R.id.frame_layout_id)
					list.add((BaseFragment) f);
			}
		}
		if (list.isEmpty()) {
			SettingsFrag settingsFragment = new SettingsFrag();
			startFrag(settingsFragment);
		}
	}

	public void startFrag(BaseFragment fragment) {
		startFrag(fragment, false);
	}
	
	public void startFrag(BaseFragment fragment, boolean anim) {
		// The simple class name is the tag, so two fragments of the same class share one tag.
		String TAG = fragment.getClass().getSimpleName();
		FragmentTransaction FT = getSupportFragmentManager().beginTransaction();
		if (anim)
			FT.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// add rather than replace keeps the lower fragments in the container under the new one;
		// commitAllowingStateLoss lets the commit go ahead even after state has been saved.
		FT.add(R.id.frame_layout_id, fragment, TAG).commitAllowingStateLoss();
		list.add(fragment);
	}
	
	private boolean popupStack(){
		boolean popped = true;
		// With only the root left this returns false, so onBackPressed falls back to the default
		// behaviour.
		if (list.size() > 1) {
			BaseFragment fragment = list.remove(list.size() - 1);
			FragmentTransaction FT = getSupportFragmentManager().beginTransaction();
			FT.remove(fragment).commitAllowingStateLoss();
			BaseFragment frag = list.get(list.size() - 1);
			if (frag != null) {
				// The fragment now on top is refreshed through updateView with a null argument.
				frag.updateView(null);
			}
		}else
			popped = false;
		return popped;
	}
	
	@Override
	public void onBackPressed() {
		if (!popupStack())
			super.onBackPressed();
	}
	
	public static void start(Context context){
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded only to the top fragment, and only if the stack is non-empty.
		if (list != null && list.size() > 0 && list.get(list.size() - 1) != null)
			list.get(list.size() - 1).onActivityResult(requestCode, resultCode, data);
	}
}
