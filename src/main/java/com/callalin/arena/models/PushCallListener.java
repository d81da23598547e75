package com.callalin.arena.models;

/*네비게이션 아답터 리스너 */
public interface PushCallListener {
/* 네비게이션에서 푸쉬설정화면 -> 키값 동작변경  */
	void onFragmentCall(int position, Boolean isCheck);
}
