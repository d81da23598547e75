/*
 * Holds one entry of the push alarm history: an id, send date and time, title, message, link, read
 * status and two layout values, DateLayout and PreDate. The full constructor sets all nine fields
 * and the getters only return them.
 */
package com.callalin.arena.models;

/*
푸쉬알람 히스토리 정보를 함수로 전달받기위한 클래스
 */
public class AlarmInfo {
    private int DateLayout, StatusInfo, _id;
    private String SendDate, SendTime, MsgTitle, Msg, MsgLink, PreDate;

    /**
     * With this constructor the int fields stay 0 and the strings stay null.
     */
    public AlarmInfo(){
    }

    public AlarmInfo(int _id, int DateLayout, String sendDate, String sendTime, String msgTitle,
                     String msg, String msgLink, int status, String preDate){
        this._id = _id;
        this.DateLayout = DateLayout;
        this.SendDate = sendDate;
        this.SendTime = sendTime;
        this.MsgTitle = msgTitle;
        this.Msg = msg;
        this.MsgLink = msgLink;
        // Stored as StatusInfo; chatData inserts this status as 0.
        this.StatusInfo = status;
        this.PreDate = preDate;
    }

    public int getID(){return _id;}

    public int getDateLayout(){return DateLayout;}

    public String getSendDate(){
        return SendDate;
    }

    public String getSendTime(){
        return SendTime;
    }

    public String getMsgTitle(){
        return MsgTitle;
    }

    public String getMsg(){
        return Msg;
    }

    public String getmsgLink(){return MsgLink;}

    public int getStatusInfo(){
        return StatusInfo;
    }

    public String getPreDate(){return PreDate;}
}
