package com.callalin.arena.models;

/*
      약관 제목과 내용을 전달한다.
 */
public interface TermsCallListener {
    void onCall(String title, String contents);
}
