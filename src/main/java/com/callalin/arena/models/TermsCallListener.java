package com.callalin.arena.models;

/*
      회원 키값과 이름을 전달한다.
 */
public interface TermsCallListener {
    void onCall(String MemberKey, String MemberName);
}
