/*
 * Unity-side entry point: constructing it creates the NPAccountForUnity singleton, and
 * ExecuteMethod routes the dismiss and show-ending-banner names to dedicated calls while passing
 * any other name and its JSON argument string to NPAccountForUnity.ExecuteMethod.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;

public class NPAccountForUnityObject {
	
	public NPAccountForUnityObject(Activity activity){
		NPAccountForUnity.getInstance(activity);
	}
	
	public void ExecuteMethod(Activity activity, String method, String argString){
		
		// Names here are matched case-sensitively, unlike the equalsIgnoreCase checks in the
		// forwarded handler.
		if ( method.equals("dismissBanner") ){
			dismissBanner(activity);
		} else
		if ( method.equals("dismissEndingBanner") ){
			dismissEndingBanner(activity);
		} else
		if ( method.equals("showEndingBanner") ){
			NPAccountForUnity.getInstance(activity).showEndingBanner(activity);
		} else
		{
			NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, method, argString);	
		}
		
	}
	
	public void dismissBanner(Activity activity){
		NPAccountForUnity.getInstance(activity).dismissBanner();
	}
	
	public void dismissEndingBanner(Activity activity){
		NPAccountForUnity.getInstance(activity).dismissEndingBanner();
	}
}
