package com.callalin.arena.models;

/*웹뷰 화면 호출 리스너 */
public interface LoginCallListener {
/* 메인화면 -> 웹뷰 지정

	3= 액션바 타이틀 설정
 
 */
	void onWebFragmentCall(int type);
}
