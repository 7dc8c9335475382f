/*
 * Hosts the sign-up fragment and serves as its cancel callback, which takes the same path as the
 * back key, slide animation included. The fragment is added only when savedInstanceState is null,
 * so recreation does not add a second copy.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

@SuppressLint("HandlerLeak")
public class SignupActivity  extends BaseSherlockFragmentActivity implements SignUpFrag.OnButtonClick{

	private Boolean Animate=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_up);
		
		if(!bIsTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle Extras = getIntent().getExtras();
		if(Extras!=null)
			Animate=Extras.getBoolean("Animate", false);

		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction=FM.beginTransaction();

			SignUpFrag viewPagerFrag = new SignUpFrag();
			fragmentTransaction.add(R.id.flSignUpFrag, viewPagerFrag);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onStart(){
		super.onStart();

		// The entry slide plays only when the launching intent set Animate, and it is cleared so a
		// later onStart does not replay it.
		if(Animate){
			overridePendingTransition(R.anim.right_to_left_slide,R.anim.left_to_right_slide);
			Animate=false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnimateBack(); // add back slide animation
	}

	private void AnimateBack(){
		overridePendingTransition(R.anim.right_to_left_slide,R.anim.left_to_right_slide);
	}

	@Override
	public void OnCancelClicked() {
		onBackPressed();
	}
}
