/*
 * Maps a fixed set of message identifiers to user-facing text in Korean or English. Request
 * classes pass an NPRES constant's getText output into their error results. The language is chosen
 * from the default locale at the moment each message is built.
 */
package kr.co.callalin.npaccount;

import java.util.Locale;

public class NPResource {
	
	public static enum NPRES
	{
		npres_already_login,
		npres_loginsuccess,
		npres_loginfailed,
		npres_need_input_email,
		npres_need_input_nickname,
		npres_idpw_error,
		npres_request_failed,
		npres_check_network,
		npres_need_refresh_gplus_token,
		npres_plusclient_loading,
		npres_banner_not_registered,
		npres_fbsession_error,
		npres_fbappid_or_hashkey_invalid,
		npres_fbunknown_error;
		
		
		public String getText()
		{
			// The locale is read on every call, so a locale change affects the next message. Any
			// language other than "ko" gets the English text.
			String currentLang = Locale.getDefault().getLanguage();
			
			if(currentLang.equals("ko"))
				return getKor();
			else
				return getEng();
		}
		
		/**
		 * Every constant has a case here; the trailing "" would be returned only for a constant
		 * added later without a case.
		 */
		public String getKor()
		{			
			switch(this)
			{
				case npres_already_login: return "이미 로그인되어 있는 사용자입니다.";
				case npres_loginsuccess: return "로그인되었습니다.";
				case npres_loginfailed: return "로그인에 실패하였습니다.";
				case npres_need_input_email: return "이메일 정보가 필요합니다.";
				case npres_need_input_nickname: return "닉네임 정보가 필요합니다.";
				case npres_idpw_error: return "아이디 또는 비밀번호 오류입니다.";
				case npres_check_network: return "요청에 실패하였습니다. 네트워크 환경을 체크해주세요.";
				case npres_request_failed: return "요청에 실패하였습니다.";
				case npres_need_refresh_gplus_token: return "잠시 후 다시 시도해주십시오.";
				case npres_plusclient_loading: return "G+ 로그인 중입니다.";
				case npres_banner_not_registered: return "등록되어 있는 배너가 없습니다.";
				case npres_fbsession_error: return "페이스북 연동이 해제되었습니다.";
				case npres_fbappid_or_hashkey_invalid: return "페이스북 앱 설정 오류입니다.";
				case npres_fbunknown_error: return "페이스북 연동중 오류가 발생하였습니다.";
			}
			
			return "";
		}

		/**
		 * English text in the same pattern, with "" as the fallback for any constant that has no
		 * case.
		 */
		public String getEng()
		{
			switch(this)
			{
				case npres_already_login: return "User already logged in.";
				case npres_loginsuccess: return "You're logged in.";
				case npres_loginfailed: return "Login failed";
				case npres_need_input_email: return "Need email information";
				case npres_need_input_nickname: return "Need nickname information";
				case npres_idpw_error: return "ID or password error";
				case npres_check_network: return "Request failed. Please check your network settings.";
				case npres_request_failed: return "Request failed.";
				case npres_need_refresh_gplus_token: return "Please try again later.";
				case npres_plusclient_loading: return "Loading...";
				case npres_banner_not_registered: return "Do not show banner today";
				case npres_fbsession_error: return "Facebook unlinked";
				case npres_fbappid_or_hashkey_invalid: return "Facebook application setting Error";
				case npres_fbunknown_error: return "An error occurred during a connect to facebook";
			}
			
			return "";
		}
	}
}
