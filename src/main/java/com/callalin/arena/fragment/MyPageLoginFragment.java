/*
 * Shows the signed-in user with an auto-login checkbox and a logout button. The checkbox writes
 * its state to shared preferences and to MainActivity.isAutoLogin. The logout button calls Logout,
 * which asks NPAccount to sign out and reports the outcome to the activity through LoginCall, set
 * in onAttach.
 */
package com.callalin.arena.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.models.LoginCallListener;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

public class MyPageLoginFragment extends Fragment {
	
	private View view;
	LoginCallListener LoginCall;
	private NPAccount npAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mypage_preference_login, null);

		npAccount = MainActivity.npAccount;

		CheckBox LoginAuto = (CheckBox) view.findViewById(R.id.login_auto);
		// The checkbox starts from MainActivity.isAutoLogin, which each change below also updates,
		// so the two stay in step.
		LoginAuto.setChecked(MainActivity.isAutoLogin);
		LoginAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The value is stored under "auto_login" in a private preferences file named after
				// MainActivity's simple class name; commit writes it synchronously before the
				// static field changes.
				final SharedPreferences prefs = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("auto_login", isChecked);
				editor.commit();
				MainActivity.isAutoLogin = isChecked;
			}
		});

		TextView checkboxText = (TextView) view.findViewById(R.id.login_auto_checkbox_text);
		TextView titleText = (TextView) view.findViewById(R.id.login_title_text);

		TextView nicknameText = (TextView) view.findViewById(R.id.mypage_login_nickname);
		nicknameText.setText(MainActivity.nxName);
		nicknameText.setTypeface(MainActivity.nanumBarunGothicFace);
		titleText.setTypeface(MainActivity.nanumBarunGothicFace);
		checkboxText.setTypeface(MainActivity.nanumBarunGothicFace);

		ImageButton logout = (ImageButton) view.findViewById(R.id.mypage_login_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception thrown while starting the logout is dropped without feedback.
					Logout();
				} catch (Exception e) {}
			}
		});

		return view;

	}

	@Override
	public void onAttach(Activity activity) {
       super.onAttach(activity);
       // The cast throws ClassCastException if the hosting activity does not implement
       // LoginCallListener.
       LoginCall = (LoginCallListener)activity;
	}

	public void Logout() {
		
		npAccount.logout(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult result) {
				// The result is handled on the UI thread because it may show a toast; getActivity
				// is read only when the result arrives.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						// Success and an auth crash error both count as logged out and send the
						// activity code 2; any other error code only shows a Korean toast saying
						// logout failed.
						if(result.errorCode == 0){
							LoginCall.onWebFragmentCall(2);
						}else{
							if(npAccount.isAuthCrashError(result.errorCode)){
								LoginCall.onWebFragmentCall(2);
							}
							else{
								Toast.makeText(getActivity(), "로그아웃에 실패 하였습니다.", Toast.LENGTH_LONG).show();
							}
						}					
					}
				});			
			}
		});
	}

}
