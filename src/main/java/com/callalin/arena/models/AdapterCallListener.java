package com.callalin.arena.models;

/*네비게이션 아답터 리스너 */
public interface AdapterCallListener {
/* 네비게이션화면 -> 메인화면이동 위치 지정 */
	void onFragmentCall(int position);
}
