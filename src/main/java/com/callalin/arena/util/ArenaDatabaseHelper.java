package com.callalin.arena.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 지존천하 앱 푸쉬알람 DB Help
 * @usage 푸쉬알람 히스토리 DB
 */
public class ArenaDatabaseHelper extends SQLiteOpenHelper {

    public ArenaDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, "arena.db", factory, 1);
    }

    // DB를 새로 생성할 때 호출되는 함수
    public void onCreate(SQLiteDatabase db) {
        // chatData 테이블 작성
        db.execSQL("CREATE TABLE chatData (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +  // 일련번호
                "sendDate TEXT, " +                         // 현재일자
                "sendTime TEXT," +                          // 현재시간
                "msgTitle TEXT, " +                         // 메세지제목
                "msg TEXT, " +                              // 메세지
                "msgLink TEXT," +                           // 링크주소
                "status INTEGER DEFAULT 0" +                // 읽었는지 여부 Default 0 
                ");");
    }

    // DB를 업그레이드할 때 호출되는 함수
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 기존 테이블을 삭제하고 새로 생성
        db.execSQL("drop table if exists chatData");
        onCreate(db);
    }
    
    /*채팅 로그 추가하는 인잣값 정보.*/ 
    public void insertGcm(String msgTitle,String msg, String msgLink) {
        String sendDate = ArenaCommon.GetDate();
        String sendTime = ArenaCommon.GetTime();
       
        // 읽고 쓰기가 가능하게 DB 열기
        SQLiteDatabase db = getWritableDatabase();
        // 새 행 추가 (읽음표시 0)
        db.execSQL("insert into chatData (sendDate, sendTime, msgTitle, msg, msgLink, status) values (?, ?, ?, ?, ?, 0);",
                new Object[] {
                        sendDate,       // 현재일자
                        sendTime,       // 현재시간
                        msgTitle,       // 메세지제목
                        msg,            // 메세지
                        msgLink         // 메세지링크(인앱 or 외부)
                });
    }
   
}
