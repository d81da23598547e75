package kr.co.callalin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class NXUtil {

	/**
	 * 입력받은 Url로 마켓 어플리케이션을 실행한다. <br>
	 * 실행할 수 있는 어플리케이션이 없을 경우 리소스 아이디의 메시지를 토스트로 표시한다.
	 * 
	 * @param context
	 *            현재 context
	 * @param strLandingUrl
	 *            마켓 url
	 * @param ntlNoInetStrId
	 *            리소스 아이디
	 */
	public static void moveToMarket(Context context, String strLandingUrl,
			int ntlNoInetStrId) {
		try {
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setData(Uri.parse(strLandingUrl));

			// FLAG_ACTIVITY_NEW_TASK lets any Context start it.
			if (isIntentAvailable(context, mIntent))
				context.startActivity(mIntent);
			else
				Toast.makeText(context, ntlNoInetStrId, Toast.LENGTH_SHORT)
						.show();

		} catch (Exception e) {
		}
	}

	/**
	 * landing 주소에서 App패키지명 정보를 추출해낸다. <br>
	 * 
	 * @param strLandingUrl
	 *            packagename 정보를 추출하고자 하는 url
	 * @return Sting
	 */
	public static String getPackagNameFromLandingUrl(String strLandingUrl) {
		// The text after the last '=' is returned, so "details?id=a.b" gives "a.b". With no '=',
		// lastIndexOf is -1 and the whole string comes back.
		int startPos = strLandingUrl.lastIndexOf('=') + 1;
		return (strLandingUrl.substring(startPos, strLandingUrl.length()));
	}

	/**
	 * Launch 이벤트를 전달한다
	 * 
	 * @param context
	 * @param strAction
	 */

	public static void sendNXPBroadCast(Context context, String strAction) {
		Intent intent = new Intent();
		intent.setAction(strAction);
		context.sendBroadcast(intent);
	}

	/**
	 * 스트링형태로 입력된 국제 전화번호를 국내전화번호로 변화한다.
	 * 
	 * @param strPhoneNumber
	 * @return 국내 전화번호
	 */
	public static String getDomesticPhoneNumber(String strPhoneNumber) {
		// The first two characters are replaced with "0", so "821012345678" becomes "01012345678".
		// The input needs at least two characters.
		return "0" + strPhoneNumber.substring(2, strPhoneNumber.length());
	}

	/**
	 * 전화번호에서 숫자 이외의 문자를 제거한다.
	 * 
	 * @param strPhoneNumber
	 * @return 숫자형태로 이루어진 전화번호
	 */
	public static String getDigitPhoneNumber(String strPhoneNumber) {
		return strPhoneNumber.replaceAll("[^\\p{Digit}]", "");
	}

	/**
	 * 스트링형태로 전화번호를 입력받아 국제 전화번호에 맞게 변환하여준다.
	 * 
	 * @param strPhoneNumber
	 * @return 국제 전화번호, 숫자가 없으면 null
	 */
	public static String getInterNationalPhoneNumber(String strPhoneNumber) {
		String strReturn = null;

		strReturn = NXUtil.getDigitPhoneNumber(strPhoneNumber);

		if (strReturn != null && !strReturn.equalsIgnoreCase("")) {
			// Digits already starting with "82" are returned as they are. Otherwise the first
			// digit is swapped for "82", so "010-1234-5678" becomes "821012345678".
			int pos = strReturn.indexOf("82", 0);

			if (pos == 0) {
				strReturn = strReturn;
			} else {
				strReturn = "82"
						+ strReturn.substring(1, strReturn.length());
			}
		} else {
			strReturn = null;
		}

		return strReturn;
	}

	/**
	 * 입력받은 Email의 아이디 가운데 두 글자를 **(별)로 가린다. <br>
	 * '@'가 없으면 문자열 전체의 가운데 두 글자를 가린다.
	 * 
	 * @param strEMail
	 * @return 가려진 Email
	 */
	public static String getNexonEmail(String strEMail) {

		String strReturnEmail = "";

		if (StringUtil.isNotNull(strEMail)) {
			int lastCharPos = 0;

			lastCharPos = strEMail.indexOf('@');

			if (lastCharPos < 0) {
				String strFirst = strEMail.substring(0,
						Math.max(0, (strEMail.length() / 2) - 1));
				String strSecond = strEMail.substring(
						(strEMail.length() / 2) + 1, strEMail.length());
				strReturnEmail = strFirst + "**" + strSecond;
			} else {
				String strId = strEMail.substring(0, lastCharPos);
				String strDomain = strEMail.substring(lastCharPos,
						strEMail.length());

				String strFirst = strId.substring(0, Math.max(0, (strId.length() / 2) - 1));
				String strSecond = strId.substring((strId.length() / 2) + 1,
						strId.length());

				strReturnEmail = strFirst + "**" + strSecond + strDomain;
			}

		}

		return strReturnEmail;
	}

	public static String getThumUrl(String strUrl) {
		return getThumUrl(strUrl, "_s");
	}

	public static String getOfficialContentThumbURL(String strUrl) {
		return getThumUrl(strUrl, "_hs");
	}

	public static String getOfficialMessageThumbURL(String strUrl) {
		return getThumUrl(strUrl, "_ms");
	}

	/**
	 * 확장자 앞에 suffix를 붙여 썸네일 Url을 만든다.
	 */
	public static String getThumUrl(String strUrl, String suffix) {
		String returnUrl = strUrl;

		if (strUrl != null && !strUrl.equalsIgnoreCase("")
				&& strUrl.length() > 4) {

			// The last four characters, dot included, are taken as the extension. "a/img.jpg" with
			// "_s" becomes "a/img_s.jpg". The indexOf search starts at length-4, so endPos is
			// always length-4.
			String strExt = strUrl.substring(strUrl.length() - 4,
					strUrl.length());
			int endPos = strUrl.indexOf(strExt, strUrl.length() - 4);

			returnUrl = strUrl.substring(0, endPos) + suffix + strExt;
		}

		return returnUrl;
	}

	public static String getOriginalUrl(String strUrl) {
		String returnUrl = strUrl;

		if (strUrl != null && !strUrl.equalsIgnoreCase("")
				&& strUrl.length() > 4) {

			String strExt = strUrl.substring(strUrl.length() - 4,
					strUrl.length());
			int endPos = strUrl.indexOf(strExt, strUrl.length() - 4);

			// Same four-character extension rule as getThumUrl, with "_o" as the suffix.
			returnUrl = strUrl.substring(0, endPos) + "_o" + strExt;
		}

		return returnUrl;
	}

	// 채팅 썸네일 이미지 url
	public static String getChatThumbUrl(String strUrl) {
		String returnUrl = "";

		if (StringUtil.isNotNull(strUrl)) {

			// Without "::" there is no size part, and the whole url is used.
			int endPos = strUrl.indexOf("::");
			if (endPos < 0) endPos = strUrl.length();
			returnUrl = strUrl.substring(0, endPos).replace("__imgtype__",
					"thumbnail");

		}
		return returnUrl;
	}

	// 섬네일 size가져오기
	public static String getChatThumbURLSize(String strUrl) {

		String returnUrl = "";

		try {
			// Without "::" the index is -1, so all but the first character is returned. A null
			// input makes indexOf throw, and the catch then returns null.
			int thumbSizePos = strUrl.indexOf("::");
			returnUrl = strUrl.substring(thumbSizePos + 2, strUrl.length());

		} catch (Exception ex) {
			returnUrl = strUrl;

		}

		return returnUrl;

	}

	// 채팅 원본 이미지 url
	public static String getChatOriginalUrl(String strUrl) {
		String returnUrl = strUrl;

		if (returnUrl != null) {
			try {
				if (!returnUrl.equals("")) {

					// A missing "::" throws here and is caught, so the input comes back unchanged.
					int endPos = strUrl.indexOf("::");

					returnUrl = strUrl.substring(0, endPos);
					returnUrl = returnUrl.replace("__imgtype__", "origin");

				}
			} catch (Exception e) {
			}
		}

		return returnUrl;
	}

	public static String getCurrentTimeFormat(String strFormat) {
		long now = System.currentTimeMillis();
		Date dateNow = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat(strFormat);
		String strNow = sdfNow.format(dateNow);
		return strNow;
	}

	/**
	 * 현재의 날짜를 기준으로 이벤트의 종료 일시에 도달하였는지를 판단한다.
	 * 
	 * @param end_date
	 * @return true 이벤트 종료<br />
	 *         false 이벤트 유지
	 */
	public static boolean isEndEvent(Calendar end_date) {
		Calendar currentDate = Calendar.getInstance();
		// The end instant itself counts as ended, whereas getEventState still returns 1 at exactly
		// end_date.
		if (currentDate.getTimeInMillis() >= end_date.getTimeInMillis())// 현재일이 종료일시보다 같거나, 이후일 경우.
			return true;
		else
			return false;
	}

	/**
	 * 현재 날짜를 기준으로 시작 일시와 종료 일시 사이인지를 판단한다.
	 * 
	 * @param start_date
	 * @param end_date
	 * @return true 두 날짜 사이<br />
	 *         false 두날짜 범위에서 이탈
	 */
	public static boolean isBetweenDate(Calendar start_date, Calendar end_date) {
		Calendar currentDate = Calendar.getInstance();
		// Both bounds are inclusive.
		if (currentDate.getTimeInMillis() >= start_date.getTimeInMillis()
				&& currentDate.getTimeInMillis() <= end_date.getTimeInMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * 시작일시, 종료일시를 기준으로 이벤트의 발생,진행, 종료를 알려준다.
	 * 
	 * @param start_date
	 *            : 시작일시
	 * @param end_date
	 *            : 종료일시
	 * @return -1 : 현재일자가 시작일 이전인 경우<br/>
	 *         0 : 현재일자가 종료일 이후인 경우<br/>
	 *         1 : 현재일자 시작,종료 사이에 있을 경우
	 */
	public static int getEventState(Calendar start_date, Calendar end_date) {
		Calendar currentDate = Calendar.getInstance();
		if (currentDate.getTimeInMillis() < start_date.getTimeInMillis()) {
			return -1;
		} else if (currentDate.getTimeInMillis() > end_date.getTimeInMillis()) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * 밀리세컨드로 입력 받은 시각이 오늘과 같은 날짜인지 판단하는 함수
	 */
	public static boolean isCheckedToday(long showTime) {

		Calendar mCalendar = Calendar.getInstance();
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String today_day = sdf.format(mCalendar.getTime());
		String show_day = sdf.format(new Date(showTime));

		// Days are compared as yyyyMMdd in the device's default time zone.
		return today_day.equalsIgnoreCase(show_day);

	}

	public static Date DateStringToDate(String strDate) {

		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(date);

		} catch (Exception e) {

			e.printStackTrace();
		}

		// ZONE_OFFSET is the raw offset in milliseconds and excludes daylight saving. Integer
		// division keeps whole hours only, so in UTC+9 the parsed time moves 9 hours later and in
		// UTC+5:30 it moves 5 hours. If parsing fails, date stays null, setTime throws and is
		// caught, and the result is the current time plus the offset.
		int timezoneoffest = c.get(Calendar.ZONE_OFFSET) / 3600000;

		c.add(Calendar.HOUR, timezoneoffest);

		Date retDate = c.getTime();

		return retDate;
	}
	
	
	/**
	 * String Format이 가변 적인
	 * @param strDate
	 * @param strFormat
	 */
	
	public static Date DateStringToDateFormat(String strDate,String strFormat) {

		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(strFormat);
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(date);

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Same hour shift as DateStringToDate, applied after parsing with the caller's pattern.
		int timezoneoffest = c.get(Calendar.ZONE_OFFSET) / 3600000;

		c.add(Calendar.HOUR, timezoneoffest);

		Date retDate = c.getTime();

		return retDate;
	}
	
	
	
	

	/**
	 * 현재시간 시간대 보정시간 으로 돌리기 보정위해
	 */
	public static Date getGMTZeroDate() {
		Calendar c = Calendar.getInstance();
		// This is the inverse of the shift in DateStringToDate. In UTC+9 it moves now back 9
		// hours, and partial-hour offsets are dropped.
		c.add(Calendar.HOUR, c.get(Calendar.ZONE_OFFSET) / 3600000 * -1);

		return c.getTime();
	}

	/**
	 * 현재시간 ->사용자 시간대 보정
	 * 
	 * @param datetimeGMTZero
	 * @param strFormat
	 */
	public static String getDateTimeToFormat(long datetimeGMTZero,
			String strFormat) {

		SimpleDateFormat formatter = new SimpleDateFormat(strFormat);

		Calendar c = Calendar.getInstance();

		try {
			c.setTimeInMillis(datetimeGMTZero);

		} catch (Exception e) {

			e.printStackTrace();
		}

		// This adds the whole-hour offset back, so a value from getGMTZeroDate formats as local
		// wall-clock time.
		int timezoneoffest = c.get(Calendar.ZONE_OFFSET) / 3600000;

		c.add(Calendar.HOUR, timezoneoffest);

		return formatter.format(c.getTime());

	}

	/**
	 * 현재 시각과 비교하려는 날과의 날짜 차이를 구하기 위한 것입니다
	 * 
	 * @param strGMTZeroDate
	 * @param strFormat
	 * @return 현재시간 - getDiffCurrentGMTZero(과거에 . 설정한 Date , Format) = 시간차
	 */

	public static long getDiffCurrentGMTZero(String strGMTZeroDate,
			String strFormat) {

		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(strFormat);
		try {
			date = format.parse(strGMTZeroDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The string is parsed as local time and compared with getGMTZeroDate, so both sides are
		// read in the same shifted frame. The result is in milliseconds and is positive when the
		// parsed time is earlier.
		long sourceMillisecond = c.getTime().getTime();// 이게 등록할 강제 넣은 Date
		long currentMillisecond = getGMTZeroDate().getTime();

		long diffValue = currentMillisecond - sourceMillisecond;

		return diffValue;
	}

	public static HashMap<String, String> parseQueryString(String queryString) {

		HashMap<String, String> retMap = new HashMap<String, String>();

		// Only segments with exactly one '=' are kept, so "a=" and "a=b=c" are skipped. Keys are
		// not decoded, and a repeated key keeps its last value.
		String[] sets = queryString.split("&");

		for (int i = 0; i < sets.length; i++) {
			String[] kvPair = sets[i].split("=");

			if (kvPair.length == 2) {

				try {

					retMap.put(kvPair[0],
							URLDecoder.decode(kvPair[1], "UTF8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return retMap;
	}

	public static boolean isContainBytesFromFile(File file) {

		// Relative paths, directories and empty files are rejected, so a non-null result always
		// has at least one byte.
		return (file != null && file.exists() && file.canRead()
				&& file.isDirectory() == false && file.isAbsolute() && file.length() >= 1L);
	}

	public static byte[] getBytesFromFilePath(String strFilePath) {

		byte[] bytesResult = null;
		File imageFile = null;

		if (strFilePath != null) {
			imageFile = new File(strFilePath);

			if (isContainBytesFromFile(imageFile)) {
				try {
					FileInputStream fis = new FileInputStream(imageFile);
					ByteArrayOutputStream baos = new ByteArrayOutputStream(
							(int) imageFile.length());
					byte[] tmpBuffer = new byte[65535];
					int len = 0;

					while ((len = fis.read(tmpBuffer)) != -1) {
						baos.write(tmpBuffer, 0, len);
					}

					baos.flush();
					bytesResult = baos.toByteArray();

					baos.close();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bytesResult = null;
				} catch (IOException e) {
					e.printStackTrace();
					bytesResult = null;
				}

			}

		}

		return bytesResult;
	}

	/**
	 * 현재 시각을 GMT 0으로 변환 후 특정 포멧으로 변환한다.
	 * 
	 * @param format
	 */
	public static String getCurrentGMZZeroTimeToFormatString(String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(NXUtil.getGMTZeroDate());
	}

	/**
	 * 랜덤 UUID를 스트링으로 리턴합니다.
	 */
	public static String genRandomUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 랜덤 UUID 스트링을 Base64로 인코딩하여 얻는다
	 */
	public static String getRandomUUIDToBase64String() {
		// NO_WRAP leaves out line breaks. The 36-character UUID text encodes to 48 Base64
		// characters.
		return Base64.encodeToString(genRandomUUID().getBytes(), Base64.NO_WRAP);

	}

	/**
	 * 입력받은 corner, maxThumnailSize를 이용하여 리얼 라운드 썸네일을 생성
	 * 
	 * @param a_orgBitmap
	 *            : 썸내일을 생성할 원본 bitmap 객체
	 * @param maxThumnailSize
	 *            : 썸내일의 maxsize 최대 크기를 지정
	 * @param corner
	 *            : 썸내일의 라운드 처리
	 * @return Bitmap
	 */
	public static Bitmap makeThumnailBitmap(Bitmap a_orgBitmap,
			int maxThumnailSize, int corner) {
		int srcWidth, srcHeight, destWidth, destHeight;
		Bitmap result = null, toRoundBitmap = null;

		if (a_orgBitmap == null || maxThumnailSize < 1)
			return null;

		srcWidth = destWidth = a_orgBitmap.getWidth();
		srcHeight = destHeight = a_orgBitmap.getHeight();

		NXLog.debug("srcWidth : " + srcWidth + " srcHeight : " + srcHeight);

		double ratio, originalSize;

		if (srcWidth > srcHeight) {
			originalSize = srcWidth;
		} else {
			originalSize = srcHeight;
		}

		// The longer side is scaled to maxThumnailSize, and smaller images are enlarged. For
		// example, 800x400 with max 200 gives ratio 4 and 200x100.
		ratio = originalSize / maxThumnailSize;

		NXLog.info("ratio = " + ratio);

		System.out.println(ratio);

		// A side never scales below one pixel, which createScaledBitmap needs.
		destWidth = Math.max(1, (int) (destWidth / ratio));
		destHeight = Math.max(1, (int) (destHeight / ratio));

		try {
			NXLog.debug("destWidth : " + destWidth + " destHeight : "
					+ destHeight);
			result = Bitmap.createScaledBitmap(a_orgBitmap, destWidth,
					destHeight, false);

			// 둥근 사각형을 그린 뒤 SRC_IN으로 축소한 비트맵을 덮어 모서리를 라운드 처리
			toRoundBitmap = Bitmap.createBitmap(result.getWidth(),
					result.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(toRoundBitmap);

			// Only this colour's alpha matters. SRC_IN replaces its RGB with the bitmap's pixels.
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, result.getWidth(),
					result.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = corner;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// This must follow drawRoundRect. SRC_IN keeps source pixels only where the canvas
			// already has alpha, so the corners outside the rounded rect stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(result, rect, rect, paint);

		} catch (Exception pe) {
			pe.printStackTrace();
		}

		NXLog.info("roundBitmap width = " + toRoundBitmap.getWidth()
				+ " : height = " + toRoundBitmap.getHeight());

		return toRoundBitmap;
	}

	public static Bitmap convertScaleBitmap(Bitmap a_orgBitmap, int maxWidth,
			int maxHeight) {
		int srcWidth, srcHeight, destWidth, destHeight;
		Bitmap result = null;

		if (a_orgBitmap == null || maxWidth < 1 || maxHeight < 1)
			return null;

		srcWidth = destWidth = a_orgBitmap.getWidth();
		srcHeight = destHeight = a_orgBitmap.getHeight();

		NXLog.debug("srcWidth : " + srcWidth + " srcHeight : " + srcHeight);

		if (srcWidth > maxWidth) {
			destWidth = maxWidth;
			destHeight = Math.max(1, (int) (srcHeight * ((double) destWidth / srcWidth)));
		}

		NXLog.debug("destWidth : " + destWidth + " destHeight : " + destHeight);

		if (destHeight > maxHeight) {
			destHeight = maxHeight;
			destWidth = Math.max(1, (int) (srcWidth * ((double) destHeight / srcHeight)));
		}

		NXLog.debug("destWidth : " + destWidth + " destHeight : " + destHeight);

		try {
			result = Bitmap.createScaledBitmap(a_orgBitmap, destWidth,
					destHeight, false);
		} catch (Exception pe) {
			pe.printStackTrace();
		}

		return result;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
		// startActivity resolves against.
		if (list == null || list.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * 토스트 메시지 세팅 메소드
	 * 
	 * @param g_context
	 * @param toastlayoutResourceID
	 */
	@SuppressWarnings("unused")
	public static void showCustomToast(Context g_context,
			int toastlayoutResourceID) {
		showCustomToast(g_context, toastlayoutResourceID, -1, -1);
	}

	@SuppressWarnings("unused")
	public static void showCustomToast(Context g_context,
			int toastlayoutResourceID, int contentResourceID,
			int titleResourceID) {
		View convertView = LayoutInflater.from(g_context).inflate(
				toastlayoutResourceID, null);

		// The text is set only when both ids are given. The two-argument overload passes -1 and
		// shows the layout as inflated.
		if (contentResourceID != -1 && titleResourceID != -1) {

			TextView content = (TextView) convertView
					.findViewById(contentResourceID);
			content.setText(titleResourceID);
		}

		// The empty text only satisfies makeText; setView replaces the content.
		Toast mToast = Toast.makeText(g_context, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(convertView);
		mToast.show();
	}
}
