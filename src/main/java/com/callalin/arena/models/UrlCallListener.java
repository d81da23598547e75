package com.callalin.arena.models;

/**
 로그인창 호출 전 미리 설정된 화면의 url주소를 메인화면의 Position값을 비교하기위한 전달하는 함수
 */
public interface UrlCallListener {
    void onUrlCall(String Url);
}
