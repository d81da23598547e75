/*
 * Stand-in for the two servers the code names, which can't be had here: the app's API
 * (http://arena.example/AppHome/) and the account API that NPAccount calls
 * (http://npacapi.portal.example/api/). The app and the SDK reach it through the JVM settings
 * http.proxyHost/http.proxyPort, so it reads the host from the request. Users, terms, coupons,
 * banners and games come from the data file given on the command line, and every banner image is
 * banner.png beside it; tokens are issued here.
 * Usage: java stubs.server.StubServer PORT DATA_FILE
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kr.co.callalin.crypto.NXMPCrypto;

public class StubServer {

	/** The account API's common key, as the SDK's NPRequest uses it. */
	private static final String COMMON_KEY = "NPAccountCommonK";
	private static final long TOKEN_LIFETIME = 12L * 60 * 60 * 1000;
	private static final int ERR_NO_TOKEN = 5001, ERR_EXPIRED_TOKEN = 5002, ERR_INVALID_TOKEN = 5003;
	private static final int ERR_IDPW = 20001, ERR_NXAUTH = 2012, ERR_TERMS = 20002;
	private static final int ERR_COUPON_INVALID = 30001, ERR_COUPON_USED = 30002;
	/** Requests encrypted with the user's key (the NPSN header names the user). */
	private static final Set<String> PRIVATE = new HashSet<String>(java.util.Arrays.asList(
			"GetUserInfo", "Logout", "UnregisterService", "GetFriends", "PutCoupon", "RegisterPush"));

	private final JsonObject data;
	private String appVersion;
	/** The placeholder served for every banner image, banner.png beside the data file. */
	private byte[] bannerImage;
	/** account key ("nx:id", "guest:uuid", ...) to its npsn, and back */
	private final Map<String, Long> npsnByAccount = new HashMap<String, Long>();
	private final Map<Long, JsonObject> accountByNpsn = new HashMap<Long, JsonObject>();
	private final Map<Long, String> tokens = new HashMap<Long, String>();
	private final Map<Long, Long> tokenTimes = new HashMap<Long, Long>();
	private final Set<Long> agreed = new HashSet<Long>();
	private final Set<String> usedCoupons = new HashSet<String>();
	private final Map<String, Boolean> gamePush = new HashMap<String, Boolean>();
	private long nextNpsn = 9000000001L;

	public StubServer(JsonObject data) {
		this.data = data;
		this.appVersion = data.get("appVersion").getAsString();
	}

	public static void main(String[] args) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		final StubServer server = new StubServer(JsonParser.parseString(json).getAsJsonObject());
		server.bannerImage = Files.readAllBytes(Paths.get(args[1]).resolveSibling("banner.png"));
		ServerSocket socket = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Stub server on port " + args[0]);
		while (true) {
			final Socket client = socket.accept();
			new Thread() {
				public void run() {
					server.serve(client);
				}
			}.start();
		}
	}

	// ---------------------------------------------------------------- HTTP

	static class Response {
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(String text) {
			body = text.getBytes(StandardCharsets.UTF_8);
		}

		Response(byte[] bytes) {
			body = bytes;
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			// The body is read only by Content-Length. A request sent with chunked transfer
			// encoding is read as empty here, unlike an HTTP/1.1 server, which has to accept
			// chunked bodies.
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = new byte[length];
			for (int read = 0; read < length;) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			URI uri = new URI(requestLine[1]);
			String host = headers.containsKey("host") ? headers.get("host").split(":")[0] : uri.getHost();
			Response response;
			synchronized (this) {
				response = route(host, uri, headers, body);
			}
			OutputStream out = s.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : " Error") + "\r\n");
			for (Map.Entry<String, String> h : response.headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("Content-Type: ").append(response.contentType).append("\r\nContent-Length: ")
					.append(response.body.length).append("\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(response.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	private Response route(String host, URI uri, Map<String, String> headers, byte[] body) throws Exception {
		String path = uri.getPath();
		if (host.startsWith("arena.")) {
			if (path.equals("/stub/appVersion")) {
				appVersion = uri.getQuery().replace("value=", "");
				return new Response("{}");
			}
			if (path.startsWith("/banner/")) {
				Response image = new Response(bannerImage);
				image.contentType = "image/png";
				return image;
			}
			if (path.startsWith("/AppHome/AppView")) {
				return page("Arena " + uri.getQuery());
			}
			JsonObject params = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
					: new JsonObject();
			return arena(path.substring(path.lastIndexOf('/') + 1), params);
		}
		if (path.startsWith("/api/")) {
			return account(path.substring("/api/".length()), headers.get("npsn"), body);
		}
		return page("Notice " + uri.getQuery());
	}

	private static Response page(String title) {
		Response response = new Response("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>");
		response.contentType = "text/html; charset=utf-8";
		return response;
	}

	// ---------------------------------------------------------------- app API

	private Response arena(String action, JsonObject params) {
		JsonObject answer = new JsonObject();
		if (action.equals("CheckAppVersion")) {
			answer.addProperty("_AppVersion", appVersion);
		} else if (action.equals("AppLogin")) {
			long npsn = params.has("npSN") ? params.get("npSN").getAsLong() : 0;
			String token = params.has("npToken") && !params.get("npToken").isJsonNull() ? params.get("npToken").getAsString() : "";
			JsonObject user = accountByNpsn.get(npsn);
			boolean valid = user != null && checkToken(npsn, token) == 0 && params.has("n8NexonSN")
					&& params.get("n8NexonSN").getAsLong() == accountNumber(user);
			answer.addProperty("Result", valid ? "Login" : "Fail");
			if (valid) {
				Response response = new Response(answer.toString());
				response.headers.put("set-Cookie", "ArenaAuth=" + UUID.nameUUIDFromBytes(token.getBytes()) + "; path=/");
				return response;
			}
		} else if (action.equals("GetPreferGameList")) {
			String user = params.get("n8NexonSN").getAsString();
			JsonArray result = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("games")) {
				JsonObject game = e.getAsJsonObject().deepCopy();
				Boolean push = gamePush.get(user + ":" + game.get("n4GameCode").getAsInt());
				game.addProperty("isPush", push == null || push);
				result.add(game);
			}
			answer.add("result", result);
		} else if (action.equals("SetUserPreferGamePushed")) {
			int code = params.get("n4GameCode").getAsInt();
			boolean known = false;
			for (JsonElement e : data.getAsJsonArray("games")) {
				known |= e.getAsJsonObject().get("n4GameCode").getAsInt() == code;
			}
			if (known) {
				gamePush.put(params.get("n8NexonSN").getAsString() + ":" + code, params.get("isPush").getAsBoolean());
			}
			answer.addProperty("Result", known);
		} else {
			Response response = new Response("{}");
			response.status = 404;
			return response;
		}
		return new Response(answer.toString());
	}

	// ---------------------------------------------------------------- account API

	/** The user's key, derived from the npsn as the SDK's NPPrefCtl derives it. */
	private static byte[] npsnKey(long npsn) throws Exception {
		String padded = String.format("%019d", npsn);
		return NXMPCrypto.AES128Encrypt(padded.substring(3), padded.substring(4).getBytes());
	}

	private Response account(String type, String npsnHeader, byte[] body) throws Exception {
		boolean isPrivate = PRIVATE.contains(type);
		long headerNpsn = npsnHeader == null ? 0 : Long.parseLong(npsnHeader);
		byte[] plain;
		try {
			plain = isPrivate ? NXMPCrypto.AES128Decrypt(npsnKey(headerNpsn), body) : NXMPCrypto.AES128Decrypt(COMMON_KEY, body);
		} catch (Exception e) {
			Response response = new Response("{}");
			response.status = 400;
			return response;
		}
		JsonObject params = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject answer = answer(type, isPrivate ? headerNpsn : 0, params);
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		if (type.equals("GetTerms")) {
			return new Response(out);
		}
		return new Response(isPrivate ? NXMPCrypto.AES128Encrypt(npsnKey(headerNpsn), out) : NXMPCrypto.AES128Encrypt(COMMON_KEY, out));
	}

	private static JsonObject result(int errorCode, String errorText, JsonObject result) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", errorCode);
		answer.addProperty("errorText", errorText);
		answer.add("result", result == null ? new JsonObject() : result);
		return answer;
	}

	private static String param(JsonObject params, String key) {
		return params.has(key) ? params.get(key).getAsString() : "";
	}

	private int checkToken(long npsn, String token) {
		if (token == null || token.isEmpty()) {
			return ERR_NO_TOKEN;
		}
		if (!token.equals(tokens.get(npsn))) {
			return ERR_INVALID_TOKEN;
		}
		if (System.currentTimeMillis() - tokenTimes.get(npsn) > TOKEN_LIFETIME) {
			return ERR_EXPIRED_TOKEN;
		}
		return 0;
	}

	private static long accountNumber(JsonObject user) {
		return user.has("nexonSN") ? user.get("nexonSN").getAsLong() : 0;
	}

	private JsonObject findUser(String id) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The account whose password matches; an ID with '@' sends its password HMAC-hashed. */
	private JsonObject checkPassword(String id, String passwd) throws Exception {
		JsonObject user = findUser(id);
		if (user == null) {
			return null;
		}
		String expected = user.get("passwd").getAsString();
		if (id.contains("@")) {
			expected = NXMPCrypto.encHmacSha256ToHexString("NexonUser", expected);
		}
		return expected.equals(passwd) ? user : null;
	}

	/** Finds or registers the account and issues a new token for it. */
	private JsonObject login(String accountKey, JsonObject user) {
		Long npsn = npsnByAccount.get(accountKey);
		if (npsn == null) {
			npsn = nextNpsn++;
			npsnByAccount.put(accountKey, npsn);
			if (user == null) {
				user = new JsonObject();
				user.addProperty("nickname", accountKey.substring(0, accountKey.indexOf(':')) + (npsn % 10000));
			}
			accountByNpsn.put(npsn, user);
		}
		user = accountByNpsn.get(npsn);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(npsn, token);
		tokenTimes.put(npsn, System.currentTimeMillis());
		JsonObject result = new JsonObject();
		result.addProperty("npsn", npsn);
		result.addProperty("npToken", token);
		result.addProperty("masterKey", UUID.randomUUID().toString().replace("-", ""));
		boolean needAgree = user.has("needAgree") && user.get("needAgree").getAsBoolean() && !agreed.contains(npsn);
		result.addProperty("needAgree", needAgree ? 1 : 0);
		return result(0, "", result);
	}

	private JsonObject answer(String type, long npsn, JsonObject params) throws Exception {
		if (PRIVATE.contains(type)) {
			int error = checkToken(npsn, param(params, "npToken"));
			if (error != 0) {
				return result(error, "세션이 유효하지 않습니다.", null);
			}
		}
		JsonObject result = new JsonObject();
		switch (type) {
			case "GetServiceInfo":
				result.addProperty("serviceID", data.get("serviceID").getAsString());
				result.addProperty("nxkATL", data.get("nxkATL").getAsInt());
				return result(0, "", result);
			case "GetInitData":
				return result(0, "", data.getAsJsonObject("initData"));
			case "Login": {
				JsonObject user = checkPassword(param(params, "userID"), param(params, "passwd"));
				if (user == null) {
					return result(ERR_IDPW, "아이디 또는 비밀번호 오류입니다.", null);
				}
				if (user.has("needAuth") && user.get("needAuth").getAsBoolean()) {
					result.addProperty("appcrypt", NXMPCrypto.AES128EncryptToHex(COMMON_KEY, user.get("id").getAsString().getBytes()));
					return result(ERR_NXAUTH, "NXAuth 2 인증이 필요합니다.", result);
				}
				return login("nx:" + user.get("id").getAsString(), user);
			}
			case "LoginGuest":
				return login("guest:" + param(params, "uuid"), null);
			case "LoginFacebook":
				return login("facebook:" + param(params, "fbid"), null);
			case "LoginGPlus":
				return login("gplus:" + param(params, "gplusid"), null);
			case "LoginKakao":
				return login("kakao:" + param(params, "kakaoID"), null);
			case "Logout":
				tokens.remove(npsn);
				return result(0, "", null);
			case "UnregisterService":
				tokens.remove(npsn);
				agreed.remove(npsn);
				return result(0, "", null);
			case "GetUserInfo": {
				JsonObject user = accountByNpsn.get(npsn);
				JsonObject info = new JsonObject();
				info.addProperty("NexonSN", accountNumber(user));
				info.addProperty("NickName", user.get("nickname").getAsString());
				result.add("nkUserInfo", info);
				return result(0, "", result);
			}
			case "GetFriends": {
				JsonArray friends = new JsonArray();
				JsonObject user = accountByNpsn.get(npsn);
				if (user.has("friends")) {
					for (JsonElement id : user.getAsJsonArray("friends")) {
						JsonObject friend = new JsonObject();
						Long friendNpsn = npsnByAccount.get("nx:" + id.getAsString());
						friend.addProperty("npsn", friendNpsn == null ? 0 : friendNpsn);
						friend.addProperty("nickname", findUser(id.getAsString()).get("nickname").getAsString());
						friends.add(friend);
					}
				}
				result.add("friends", friends);
				return result(0, "", result);
			}
			case "GetNexonSN": {
				JsonObject user = checkPassword(param(params, "userID"), param(params, "passwd"));
				if (user == null) {
					return result(ERR_IDPW, "아이디 또는 비밀번호 오류입니다.", null);
				}
				result.addProperty("nexonSN", accountNumber(user));
				return result(0, "", result);
			}
			case "GetTerms": {
				JsonArray terms = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("terms")) {
					JsonObject term = e.getAsJsonObject().deepCopy();
					term.addProperty("isAgree", 0);
					terms.add(term);
				}
				result.add("terms", terms);
				return result(0, "", result);
			}
			case "AgreeTerms": {
				long user = Long.parseLong(param(params, "npsn"));
				int error = checkToken(user, param(params, "npToken"));
				if (error != 0) {
					return result(error, "세션이 유효하지 않습니다.", null);
				}
				String agreedIDs = param(params, "termIDs");
				for (JsonElement e : data.getAsJsonArray("terms")) {
					String id = e.getAsJsonObject().get("termID").getAsString();
					if (!agreedIDs.matches(".*\\b" + id + "\\b.*")) {
						return result(ERR_TERMS, "모든 약관에 동의해야 합니다.", null);
					}
				}
				agreed.add(user);
				return result(0, "", null);
			}
			case "PutCoupon": {
				String coupon = param(params, "coupon");
				boolean known = false;
				for (JsonElement e : data.getAsJsonArray("coupons")) {
					known |= e.getAsString().equalsIgnoreCase(coupon);
				}
				if (!known) {
					return result(ERR_COUPON_INVALID, "유효하지 않은 쿠폰입니다.", null);
				}
				if (!usedCoupons.add(npsn + ":" + coupon.toUpperCase())) {
					return result(ERR_COUPON_USED, "이미 사용한 쿠폰입니다.", null);
				}
				return result(0, "쿠폰이 등록되었습니다.", null);
			}
			case "GetBannerList": {
				JsonArray banners = new JsonArray();
				for (JsonElement e : data.getAsJsonArray("banners")) {
					if (e.getAsJsonObject().get("group").getAsString().equals(param(params, "groupCode"))) {
						banners.add(e);
					}
				}
				result.add("bannerList", banners);
				return result(0, "", result);
			}
			case "EncryptForJoinNXKWithGPlus": {
				JsonObject join = new JsonObject();
				for (String key : new String[] { "email", "nexonName", "birth" }) {
					join.addProperty(key, param(params, key));
				}
				result.addProperty("encrypt", NXMPCrypto.AES128EncryptToHex(COMMON_KEY, join.toString().getBytes(StandardCharsets.UTF_8)));
				return result(0, "", result);
			}
			case "RegisterPush":
				return result(0, "", null);
			default:
				return result(-1, "unknown request " + type, null);
		}
	}
}
