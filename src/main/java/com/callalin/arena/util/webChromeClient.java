/*
 * Shows a web page's fullscreen video over the activity. onShowCustomView adds the view to the
 * decor view at full size and sets MainActivity.isMovie. onHideCustomView removes the view, tells
 * the callback it is hidden and clears the flag. Only one custom view is held at a time.
 */
package com.callalin.arena.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.callalin.arena.MainActivity;

/**
 * 웹뷰 동영상 전체화면 처리
 */
public class webChromeClient extends WebChromeClient {
	private Activity activity;
	private View customView;
	private CustomViewCallback customViewCallback;

	public webChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second show request while one view is up is refused at once through its own callback.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		MainActivity.isMovie = true;
	}

	@Override
	public void onHideCustomView() {
		// A hide with nothing shown does nothing, so the callback is never called twice.
		if (customView == null) {
			return;
		}
		((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();
		MainActivity.isMovie = false;
	}
}
