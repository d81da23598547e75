/*
 * A singleton front for the account SDK that turns game calls into encrypted POST requests and SDK
 * screens. Every server call goes through sendRequest, which adds the stored token and NPSN, and
 * ends in finish, which tags the result and hands it to the request's onPostExec. Login happens in
 * two steps. A successful reply is stored under temp keys and in pendingLogin, and completeLogin
 * copies it into the live session, either at once or after the terms screen returns through
 * onActivityResult. Banner and coupon listeners are kept in fields between starting a screen and
 * its callbacks.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSignIn;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.crypto.NXMPCrypto;
import kr.co.callalin.network.NXHttpURLRequestDelegate;
import kr.co.callalin.network.NXHttpURLRequestResult;
import kr.co.callalin.network.NXHttpURLRequestTask;
import kr.co.callalin.npaccount.request.NPAccountRequest;
import kr.co.callalin.npaccount.request.NPGetNexonSNRequest;
import kr.co.callalin.npaccount.request.NPGetSvcInfoRequest;
import kr.co.callalin.npaccount.request.NPGetTermsRequest;
import kr.co.callalin.npaccount.request.NPGetUserInfoRequest;
import kr.co.callalin.npaccount.request.NPRequest;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResult;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetInitDataResult;
import kr.co.callalin.npaccount.resultset.NPGetInitDataResultSet;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPLoginResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.npaccount.storage.NPAStorage;
import kr.co.callalin.util.NXUtil;

/**
 * 계정 SDK의 진입점. 결과는 리스너로 전달되며, 리스너는 UI 스레드가 아닐 수도 있다.
 */
public class NPAccount {

	/**
	 * The single callback for every request result. The result has the class the request was built
	 * with, so listeners cast it.
	 */
	public interface NPListener {
		void onResult(NPResult result);
	}

	/**
	 * Callbacks from the full-screen banner: a click, a dismissal, or a failure before any screen
	 * opens.
	 */
	public interface NPBannerListener {
		void onFailed(NPResult result);

		void onDismissBanner();

		void onBannerClick(Activity activity, String landInfo);
	}

	/**
	 * Adds onExit, which clickEndingBanner calls for click type 2.
	 */
	public interface NPEndingBannerListener extends NPBannerListener {
		void onExit();
	}

	/**
	 * Login type codes. loginListener stores the chosen code as the temp login type, and
	 * clearSession resets the stored type to -1.
	 */
	private static final int LOGIN_ID = 1;
	private static final int LOGIN_FACEBOOK = 101;
	private static final int LOGIN_GPLUS = 103;
	private static final int LOGIN_KAKAO = 104;
	private static final int LOGIN_GUEST = 9999;

	/** 화면들이 쓰는 request code */
	private static final int REQ_NXCOM_LOGIN = 38931;
	private static final int REQ_TERMS = 38932;
	private static final int REQ_LOGIN_SELECT = 38933;
	/**
	 * onActivityResult handles the first three codes alike and 38934 on its own.
	 */
	private static final int REQ_NXAUTH = 38934;

	/**
	 * Each request is posted to this base followed by its request type's name.
	 */
	private static final String SERVER_URL = "http://npacapi.portal.example/api/";
	private static final String JOIN_URL = "https://accounts.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=";
	/**
	 * screen() puts this in front of a class name, and completeLogin checks an activity's class
	 * name against it to decide whether to close that activity.
	 */
	private static final String SCREEN_PACKAGE = "com.callalin.npaccount.";
	private static final String NOTICE_BOARD_ID = "notice";
	private static final String FAQ_BOARD_ID = "faq";

	/** 토큰이 없거나, 만료되었거나, 알 수 없는 경우의 에러 코드 */
	private static final int ERR_NO_TOKEN = 5001;
	/**
	 * isAuthCrashError groups these three codes, and clearSession drops the stored session on any
	 * of them, just as on success.
	 */
	private static final int ERR_EXPIRED_TOKEN = 5002;
	private static final int ERR_INVALID_TOKEN = 5003;

	/**
	 * Created once, from the first context passed to getInstance(Context). getInstance() returns
	 * null until then.
	 */
	private static NPAccount instance;

	/**
	 * Loaded from prefs at construction and replaced by each successful service-info reply.
	 */
	public String serviceID;
	/**
	 * Set by showInputCoupon and left in place afterwards.
	 */
	public NPListener couponListener;

	private Context context;
	private NPPrefCtl pref;
	private NPBannerListener bannerListener;
	private NPEndingBannerListener endingBannerListener;
	/** 약관 동의를 기다리는 로그인 결과 */
	private NPLoginResult pendingLogin;

	/**
	 * synchronized, so two first calls cannot build two instances. Only the application context is
	 * kept, never the activity.
	 */
	public static synchronized NPAccount getInstance(Context context) {
		if (instance == null) {
			instance = new NPAccount(context.getApplicationContext());
		}
		return instance;
	}

	public static NPAccount getInstance() {
		return instance;
	}

	/**
	 * Storage is loaded here, before any guest or ID login reads the GUID from it.
	 */
	private NPAccount(Context context) {
		this.context = context;
		pref = NPPrefCtl.getInstance(context, context.getPackageName());
		NPAStorage.getInstance().load(context);
		serviceID = pref.getServiceID();
	}

	/**
	 * onPreExec -> 인자 -> 암호화 -> HTTP -> 복호화 -> makeResult -> onPostExec. 네트워크 실패는
	 * makeDefaultResult(npres_check_network)로 전달된다.
	 */
	public void sendRequest(final NPRequest request) {
		// If onPreExec returns false, the request stops here with no HTTP call and no call to
		// finish.
		if (!request.onPreExec()) {
			return;
		}
		// A request that set its own npToken, as agree does, keeps it. Any other request gets the
		// live session token.
		if (!request.hasParam("npToken")) {
			request.addParam("npToken", pref.getNPToken());
		}

		NXHttpURLRequestTask task = new NXHttpURLRequestTask("POST", new NXHttpURLRequestDelegate() {
			@Override
			public void requestComepete(NXHttpURLRequestResult result) {
				NPResult npResult = null;
				// Only a 200 body is decrypted. Any other status, a null decrypt or a parse
				// exception leaves npResult null, and it becomes npres_request_failed with the
				// status in the text, for example "HTTP 500".
				byte[] response = result.httpStatus == 200 ? request.decrypt(result.bytes) : null;
				if (response != null) {
					try {
						npResult = request.makeResult(new String(response, "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (npResult == null) {
					npResult = request.makeDefaultResult(-1, NPResource.NPRES.npres_request_failed.getText(),
							"HTTP " + result.httpStatus);
				}
				finish(request, npResult);
			}

			@Override
			public void requestError(Exception e) {
				// A transport failure becomes npres_check_network with the exception's text. Both
				// paths end in finish, so onPostExec sees either outcome the same way.
				finish(request, request.makeDefaultResult(-1, NPResource.NPRES.npres_check_network.getText(), e.toString()));
			}
		}, SERVER_URL + request.requestType.name(), request.requestType.getCode());
		// The header carries the live NPSN even when the body holds temp keys, as it does in
		// agree.
		task.setHeader("NPSN", String.valueOf(pref.getNPSN()));
		// The body is built and encrypted here, so every parameter must be added before
		// sendRequest is called.
		task.setHTTPBody(request.encrypt(request.makeBody()));
		task.execute();
	}

	private void finish(NPRequest request, NPResult result) {
		// requestTag is set to the request type's code, the same value the task was given as its
		// tag.
		result.requestTag = request.requestType.getCode();
		request.onPostExec(result);
	}

	private NPAccountRequest request(NPRequestType type, Class<? extends NPResult> resultClass, boolean isPrivate,
			NPListener listener) {
		return new NPAccountRequest(type, resultClass, isPrivate, listener);
	}

	/**
	 * Screens are looked up by name, so a missing class shows up only at call time, as an
	 * IllegalStateException.
	 */
	private static Class<?> screen(String name) {
		try {
			return Class.forName(SCREEN_PACKAGE + name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 서비스 정보(서비스 ID)와 초기화 데이터(로그인 버튼, 종료 배너)를 받아 저장한다.
	 */
	public void initAccount() {
		// Neither reply is passed to the caller, and a non-zero errorCode leaves the stored values
		// as they were.
		sendRequest(new NPGetSvcInfoRequest(new NPListener() {
			@Override
			public void onResult(NPResult result) {
				if (result.errorCode == 0) {
					serviceID = ((NPServiceInfoResult) result).result.serviceID;
					pref.setServiceID(serviceID);
				}
			}
		}));
		sendRequest(request(NPRequestType.GetInitData, NPGetInitDataResult.class, false, new NPListener() {
			@Override
			public void onResult(NPResult result) {
				if (result.errorCode == 0) {
					// The whole init result set is stored as JSON in the ending-banner pref. login
					// reads that same pref back as NPGetInitDataResultSet to get its button flags.
					pref.setEndingBanner(new Gson().toJson(((NPGetInitDataResult) result).result));
				}
			}
		}));
	}

	/**
	 * 로그인 선택 화면을 연다. 결과는 onActivityResult(38933)로 돌아온다.
	 */
	public void login(Activity activity, NPListener listener) {
		// With no stored init data, Gson returns null, and the defaults offer only useNexonCom and
		// useGuest.
		NPGetInitDataResultSet initData = new Gson().fromJson(pref.getEndingBanner(), NPGetInitDataResultSet.class);
		if (initData == null) {
			initData = new NPGetInitDataResultSet();
			initData.useNexonCom = initData.useGuest = true;
		}
		// The outcome comes back through onActivityResult with REQ_LOGIN_SELECT, using the
		// listener passed there.
		Intent intent = new Intent(activity, screen("NPLoginSelectActivity"));
		intent.putExtra("useNexonCom", initData.useNexonCom);
		intent.putExtra("useFacebook", initData.useFacebook);
		intent.putExtra("useGPlus", initData.useGPlus);
		intent.putExtra("useGuest", initData.useGuest);
		activity.startActivityForResult(intent, REQ_LOGIN_SELECT);
	}

	/**
	 * 1 아이디(로그인 화면), 101 페이스북, 103 구글+, 9999 게스트
	 */
	public void login(final Activity activity, final int loginType, final NPListener listener) {
		// ID login only opens NPLoginActivity. Guest, social and G+ logins send a request whose
		// reply goes through loginListener. Kakao has its own method, so type 104 falls to the
		// failure branch here.
		if (loginType == LOGIN_ID) {
			activity.startActivityForResult(new Intent(activity, screen("NPLoginActivity")), REQ_NXCOM_LOGIN);
		} else if (loginType == LOGIN_GUEST) {
			NPAccountRequest request = request(NPRequestType.LoginGuest, NPLoginResult.class, false,
					loginListener(activity, loginType, listener));
			// The guest identity is the device GUID from NPAStorage.
			request.addParam("uuid", NPAStorage.getInstance().getGUID());
			sendRequest(request);
		} else if (loginType == LOGIN_FACEBOOK) {
			FacebookSignIn.signIn(activity, new FacebookSignIn.Callback() {
				@Override
				public void onSignedIn(String userID, String accessToken) {
					pref.setFBID(userID);
					// The token is stored as its bytes in the platform's default charset.
					pref.setFBSession(accessToken.getBytes());
					NPAccountRequest request = request(NPRequestType.LoginFacebook, NPLoginResult.class, false,
							loginListener(activity, loginType, listener));
					request.addParam("fbid", userID);
					request.addParam("accessToken", accessToken);
					sendRequest(request);
				}

				@Override
				public void onError(String message) {
					// A sign-in failure reports -1 with the session error text and the callback's
					// message, and no request is sent.
					listener.onResult(new NPLoginResult(-1, NPResource.NPRES.npres_fbsession_error.getText(), message));
				}
			});
		} else if (loginType == LOGIN_GPLUS) {
			loginForGPlus(activity, listener);
		} else {
			listener.onResult(new NPLoginResult(-1, NPResource.NPRES.npres_loginfailed.getText()));
		}
	}

	private void loginForGPlus(final Activity activity, final NPListener listener) {
		// A one-element array lets the callbacks, which are created before build returns, reach
		// the client.
		final GoogleApiClient[] client = new GoogleApiClient[1];
		client[0] = new GoogleApiClient.Builder(activity).addApi(Plus.API, null).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						final String account = Plus.AccountApi.getAccountName(client[0]);
						// getToken blocks and may not run on the main thread, so the token fetch
						// and the login request that follows run on a new thread.
						new Thread() {
							public void run() {
								String token;
								try {
									token = GoogleAuthUtil.getToken(activity, account, "oauth2:" + Plus.SCOPE_PLUS_LOGIN);
								} catch (Exception e) {
									// Any exception from getToken, not only an auth error, reports
									// npres_need_refresh_gplus_token.
									listener.onResult(new NPLoginResult(-1, NPResource.NPRES.npres_need_refresh_gplus_token.getText()));
									return;
								}
								pref.setGPlusID(account);
								pref.setGPlusToken(token);
								NPAccountRequest request = request(NPRequestType.LoginGPlus, NPLoginResult.class, false,
										loginListener(activity, LOGIN_GPLUS, listener));
								request.addParam("gplusid", account);
								request.addParam("accessToken", token);
								sendRequest(request);
							}
						}.start();
					}

					@Override
					public void onConnectionSuspended(int cause) {
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						// The connection error code becomes the result's errorCode.
						listener.onResult(new NPLoginResult(result.getErrorCode(), NPResource.NPRES.npres_loginfailed.getText()));
					}
				}).build();
		client[0].connect();
	}

	public void loginForKakao(Activity activity, String kakaoID, String kakaoAccessToken, NPListener listener) {
		NPAccountRequest request = request(NPRequestType.LoginKakao, NPLoginResult.class, false,
				loginListener(activity, LOGIN_KAKAO, listener));
		request.addParam("kakaoID", kakaoID);
		request.addParam("accessToken", kakaoAccessToken);
		sendRequest(request);
	}

	/**
	 * 계정 ID/비밀번호 로그인. ID에 '@'가 있으면 비밀번호를 해시해 보낸다. 2012는 goNXAuth로 NXAuth 2 인증을 받아야 한다.
	 */
	public void NXLogin(Activity activity, String id, String pw, NPListener listener) {
		NPAccountRequest request = request(NPRequestType.Login, NPLoginResult.class, false,
				loginListener(activity, LOGIN_ID, listener));
		request.addParam("userID", id);
		try {
			// If the id contains '@', the password is sent as an HMAC-SHA256 hex string from
			// encHmacSha256ToHexString. If hashing throws, the plain password is sent instead.
			request.addParam("passwd", id.contains("@") ? NXMPCrypto.encHmacSha256ToHexString("NexonUser", pw) : pw);
		} catch (Exception e) {
			request.addParam("passwd", pw);
		}
		request.addParam("uuid", NPAStorage.getInstance().getGUID());
		// The id is remembered before any reply arrives, so it is kept even when the login fails.
		pref.setLastNexonComID(id);
		sendRequest(request);
	}

	/**
	 * 로그인 응답을 임시 키에 저장한다. 서버가 약관 동의를 요구하면 NPTermsActivity(38932)가 RESULT_OK로 돌아온
	 * 뒤에, 아니면 바로 로그인을 완료한다.
	 */
	private NPListener loginListener(final Activity activity, final int loginType, final NPListener listener) {
		return new NPListener() {
			@Override
			public void onResult(NPResult result) {
				NPLoginResult loginResult = (NPLoginResult) result;
				// An error goes straight to the caller and leaves the live session untouched.
				if (loginResult.errorCode != 0) {
					listener.onResult(loginResult);
					return;
				}
				NPLoginResultSet resultSet = loginResult.result;
				// The reply goes to temp keys, so the previous session stays live until
				// completeLogin copies these over.
				pref.setTempNPSN(resultSet.npsn);
				pref.setTempNPToken(resultSet.npToken);
				pref.setTempMasterKey(resultSet.masterKey);
				pref.setTempLoginType(loginType);
				pendingLogin = loginResult;
				// When needAgree is 1, completion waits for the terms screen's result under
				// REQ_TERMS. Any other value completes the login now.
				if (resultSet.needAgree == 1) {
					activity.startActivityForResult(new Intent(activity, screen("NPTermsActivity")), REQ_TERMS);
				} else {
					completeLogin(activity, listener);
				}
			}
		};
	}

	/**
	 * 임시 키를 복사하여 로그인을 끝낸다. SDK의 로그인 화면은 RESULT_OK로 닫힌다.
	 */
	private void completeLogin(Activity activity, NPListener listener) {
		// The pending result is taken and cleared at once. If it is already null, as when
		// onActivityResult completes on an existing NPSN, a success result is rebuilt from the
		// prefs after the copy, so it shows the copied NPSN and token.
		NPLoginResult result = pendingLogin;
		pendingLogin = null;
		pref.copyFromTempKeys();
		if (result == null) {
			result = new NPLoginResult(0, NPResource.NPRES.npres_loginsuccess.getText());
			result.result = new NPLoginResultSet();
			result.result.npsn = pref.getNPSN();
			result.result.npToken = pref.getNPToken();
		}
		// The text is always set to the success text, even on a server result that carried its own
		// text.
		result.errorText = NPResource.NPRES.npres_loginsuccess.getText();
		if (listener != null) {
			listener.onResult(result);
		}
		// Only SDK screens, whose classes start with SCREEN_PACKAGE, are closed with RESULT_OK. A
		// game activity passed in stays open.
		if (activity.getClass().getName().startsWith(SCREEN_PACKAGE)) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/**
	 * NXAuth 2 인증 화면(38934)을 연다. 인증 뒤 로그인 화면이 다시 로그인한다.
	 */
	public void goNXAuth(Activity activity, NPResult result, NPListener listener) {
		Intent intent = new Intent(activity, screen("NXUserAuthWebActivity"));
		NPLoginResult loginResult = (NPLoginResult) result;
		if (loginResult.result != null) {
			// appcrypt is added only when the login result carried a result set.
			intent.putExtra("appcrypt", loginResult.result.appcrypt);
		}
		activity.startActivityForResult(intent, REQ_NXAUTH);
		// The listener is told 0 as soon as the screen starts, before any authentication. The real
		// outcome comes later under REQ_NXAUTH.
		listener.onResult(new NPResult(0, ""));
	}

	/**
	 * 이메일 가입: 서비스 정보의 인증 레벨로 가입 페이지를 연다.
	 */
	public void goNXEmailJoin(final Activity activity, final ProgressDialog progressDialog) {
		progressDialog.show();
		sendRequest(new NPGetSvcInfoRequest(new NPListener() {
			@Override
			public void onResult(NPResult result) {
				// The dialog is dismissed whatever the result, and the join page opens even when
				// the request failed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				NPServiceInfoResult serviceInfo = (NPServiceInfoResult) result;
				// Verification is asked for only when the request succeeded and nxkATL is 2. The
				// errorCode check comes first, so a failed result's fields are never read.
				boolean needVerify = result.errorCode == 0 && serviceInfo.result.nxkATL == 2;
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_URL + (needVerify ? "1" : "0"))));
			}
		}));
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		boolean ok = resultCode == Activity.RESULT_OK;
		switch (requestCode) {
			case REQ_NXCOM_LOGIN:
			case REQ_TERMS:
			case REQ_LOGIN_SELECT:
				// Completes when the screen returned OK and either a login is waiting on terms or
				// a live NPSN exists. Anything else, a cancel included, drops the pending login
				// and reports -1.
				if (ok && (pendingLogin != null || pref.getNPSN() != 0)) {
					completeLogin(activity, listener);
				} else {
					pendingLogin = null;
					listener.onResult(new NPLoginResult(-1, NPResource.NPRES.npres_loginfailed.getText()));
				}
				break;
			case REQ_NXAUTH:
				// Maps RESULT_OK to 0 and anything else to -1, with empty text.
				listener.onResult(new NPResult(ok ? 0 : -1, ""));
				break;
			default:
				// An unknown request code is ignored, and no listener is called.
				break;
		}
	}

	public int getLoginType() {
		return pref.getLoginType();
	}

	public String getLastNexonComID() {
		return pref.getLastNexonComID();
	}

	public void getUserInfo(NPListener listener) {
		sendRequest(new NPGetUserInfoRequest(listener));
	}

	public boolean isAuthCrashError(int errorCode) {
		return errorCode == ERR_NO_TOKEN || errorCode == ERR_EXPIRED_TOKEN || errorCode == ERR_INVALID_TOKEN;
	}

	public void logout(NPListener listener) {
		// Logout and unregister both send with isPrivate set to true and pass their result through
		// clearSession.
		sendRequest(request(NPRequestType.Logout, NPResult.class, true, clearSession(listener)));
	}

	public void unregisterService(NPListener listener) {
		sendRequest(request(NPRequestType.UnregisterService, NPResult.class, true, clearSession(listener)));
	}

	/** 성공하거나 세션이 이미 없으면 저장된 세션을 지운다 */
	private NPListener clearSession(final NPListener listener) {
		return new NPListener() {
			@Override
			public void onResult(NPResult result) {
				// Success and the three auth errors reset the NPSN to 0, the token and master key
				// to empty, and the login type to -1. Any other failure keeps the stored session.
				if (result.errorCode == 0 || isAuthCrashError(result.errorCode)) {
					pref.setNPSN(0);
					pref.setNPToken("");
					pref.setMasterKey("");
					pref.setLoginType(-1);
				}
				listener.onResult(result);
			}
		};
	}

	public void getFriends(NPListener listener) {
		sendRequest(request(NPRequestType.GetFriends, NPGetFriendsResult.class, true, listener));
	}

	public void getNexonSN(String id, String pw, NPListener listener) {
		NPGetNexonSNRequest request = new NPGetNexonSNRequest(listener);
		request.set(id, pw);
		sendRequest(request);
	}

	public void loadTerms(NPListener listener) {
		sendRequest(new NPGetTermsRequest(listener));
	}

	/**
	 * 동의한 약관을 보낸다. 약관 동의를 기다리는 로그인이 있으면 그 임시 세션으로 보낸다.
	 */
	public void agree(Activity activity, List<NPTerm> terms, NPListener listener) {
		NPAccountRequest request = request(NPRequestType.AgreeTerms, NPResult.class, false, listener);
		List<Integer> termIDs = new ArrayList<Integer>();
		for (NPTerm term : terms) {
			// Only terms with isAgree equal to 1 are sent, as a list string such as [1, 3].
			if (term.isAgree == 1) {
				termIDs.add(term.termID);
			}
		}
		request.addParam("termIDs", termIDs.toString());
		// While a login is pending, the temp NPSN and token are used, because the live ones still
		// belong to the previous session. Setting npToken here also stops sendRequest from adding
		// the live token.
		request.addParam("npsn", String.valueOf(pendingLogin != null ? pref.getTempNPSN() : pref.getNPSN()));
		request.addParam("npToken", pendingLogin != null ? pref.getTempNPToken() : pref.getNPToken());
		sendRequest(request);
	}

	public void showInputCoupon(Activity activity, NPListener listener) {
		couponListener = listener;
		activity.startActivity(new Intent(activity, screen("NPCouponActivity")));
	}

	public void putCoupon(String couponNumber, NPListener listener) {
		NPAccountRequest request = request(NPRequestType.PutCoupon, NPResult.class, true, listener);
		request.addParam("coupon", couponNumber);
		sendRequest(request);
	}

	/**
	 * 그룹의 배너 중 오늘 보지 않기로 한 것을 빼고 NPFullBannerActivity로 보여준다.
	 */
	public void showBanner(final Activity activity, int groupCode, final NPBannerListener listener) {
		NPAccountRequest request = request(NPRequestType.GetBannerList, NPGetBannerListResult.class, false,
				new NPListener() {
					@Override
					public void onResult(NPResult result) {
						// A failed request passes the server result to onFailed and opens nothing.
						if (result.errorCode != 0) {
							listener.onFailed(result);
							return;
						}
						NPGetBannerListResult bannerResult = (NPGetBannerListResult) result;
						// A banner whose stored not-show date equals today's yyyyMMdd string is
						// skipped. Any other stored date lets it show again.
						String today = NXUtil.getCurrentTimeFormat("yyyyMMdd");
						List<NPBanner> banners = new ArrayList<NPBanner>();
						if (bannerResult.result.bannerList != null) {
							for (NPBanner banner : bannerResult.result.bannerList) {
								if (!today.equals(pref.getNotShowDateForBanner(banner.sn))) {
									banners.add(banner);
								}
							}
						}
						// If no banners came back or all were filtered out, onFailed gets -1 with
						// npres_banner_not_registered.
						if (banners.isEmpty()) {
							listener.onFailed(new NPResult(-1, NPResource.NPRES.npres_banner_not_registered.getText()));
							return;
						}
						bannerResult.result.bannerList = banners;
						// bannerListener is replaced only when a screen will open, and clickBanner
						// and dismissBannerActivity use it afterwards.
						bannerListener = listener;
						Intent intent = new Intent(activity, screen("NPFullBannerActivity"));
						// The filtered set goes to the screen as JSON.
						intent.putExtra("NPGetBannerListResultSet", new Gson().toJson(bannerResult.result));
						activity.startActivity(intent);
					}
				});
		request.addParam("groupCode", String.valueOf(groupCode));
		sendRequest(request);
	}

	/** 0 이미지, 1 바로가기 버튼 */
	public void clickBanner(Activity activity, NPBanner banner, int clickType) {
		if (bannerListener != null) {
			// Click type 0 leads to imgLandURL, and any other value leads to landURL.
			bannerListener.onBannerClick(activity, clickType == 0 ? banner.imgLandURL : banner.landURL);
		}
	}

	public void dismissBannerActivity(Activity activity) {
		// The screen is finished before onDismissBanner runs.
		activity.finish();
		if (bannerListener != null) {
			bannerListener.onDismissBanner();
		}
	}

	public void setNotShowDateForBanner(int sn, String yyyyMMdd) {
		pref.setNotShowDateForBanner(sn, yyyyMMdd);
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
		endingBannerListener = listener;
		Intent intent = new Intent(activity, screen("NPEndingBannerActivity"));
		intent.putExtra("endingBanner", pref.getEndingBanner());
		activity.startActivity(intent);
	}

	/** 0 이미지, 1 버튼, 2 게임 종료, 3 뒤로가기 */
	public void clickEndingBanner(Activity activity, NPBanner banner, int clickType) {
		// If no ending banner was shown through showEndingBanner, clicks are ignored.
		if (endingBannerListener == null) {
			return;
		}
		// Click type 0 picks imgLandURL and 1 picks landURL. Type 2 calls onExit, and any other
		// value, 3 included, dismisses.
		if (clickType == 0) {
			endingBannerListener.onBannerClick(activity, banner.imgLandURL);
		} else if (clickType == 1) {
			endingBannerListener.onBannerClick(activity, banner.landURL);
		} else if (clickType == 2) {
			endingBannerListener.onExit();
		} else {
			endingBannerListener.onDismissBanner();
		}
	}

	public void showNotice(Activity activity) {
		showBoard(activity, NOTICE_BOARD_ID);
	}

	public void showFAQ(Activity activity) {
		showBoard(activity, FAQ_BOARD_ID);
	}

	/**
	 * Notice and FAQ use the same screen, told apart only by the boardID extra.
	 */
	private void showBoard(Activity activity, String boardID) {
		Intent intent = new Intent(activity, screen("NPNoticeActivity"));
		intent.putExtra("boardID", boardID);
		activity.startActivity(intent);
	}

	public void commonShare(Activity activity, String title, String content, String link) {
		Intent intent = new Intent(activity, screen("NPShareActivity"));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The link travels under url, separate from the standard subject and text extras.
		intent.putExtra("url", link);
		activity.startActivity(intent);
	}

	/**
	 * GCM에 등록하고 등록 ID를 계정 서버에 보낸다.
	 */
	public void gcmInit(final Activity activity, final String senderID) {
		// register blocks, so it runs on its own thread. Any exception is printed and not reported
		// to the caller.
		new Thread() {
			public void run() {
				try {
					String regID = GoogleCloudMessaging.getInstance(activity).register(senderID);
					// Sent with no listener and a private flag, after a successful registration
					// only.
					NPAccountRequest request = request(NPRequestType.RegisterPush, NPResult.class, true, null);
					request.addParam("regID", regID);
					sendRequest(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
