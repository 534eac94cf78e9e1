/*
 * Builds request URLs for a remote web API. The base and image URLs come from a native library,
 * and each endpoint path and its query parameters are appended by string concatenation, with
 * arguments inserted as given. Most methods also append a key from getCodeStr, which hashes a
 * native code string. The single instance comes from getInstance. Its constructor fills the static
 * URL fields once, according to position, and every URL method reads them afterwards.
 */
package com.gc.gclibrary;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MyUrlClient {
	/**
	 * Selectors for getOrders(int, ...): OPEN_ORDER_TIME picks the timely-driver list,
	 * OPEN_ORDER_BID the bidding list and OPEN_ORDER_RESERVE the pending list.
	 */
	public static final int OPEN_ORDER_TIME = 110;
	public static final int OPEN_ORDER_BID = 111;
	public static final int OPEN_ORDER_RESERVE = 112;

	static {
		// The native library must be loaded before any native getter below can be bound; if it
		// cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("greatcontrol");
	}

	private static MyUrlClient client;
	/**
	 * Selects which set of native getters the constructor and getCodeStr use; getInstance resets
	 * it to 0 on every call.
	 */
	private static int position = 0;
	private static String BASE = "";
	private static String IMAGE_URL = "";
	private static String API_URL = "";
	/**
	 * Static initializers run in textual order, so BASE is still empty here and this holds only
	 * the relative path until the constructor overwrites it.
	 */
	private static String DOWNLOAD_URL = BASE + "app/android/";

	private native String getImageUrl();
	private native String getBaseUrl();
	private native String getCodeString();
	private native String getBaseUrl1();
	private native String getImageUrl1();
	private native String getCodeString2();
	private native String getBaseUrl2();
	private native String getImageUrl2();

	/**
	 * The instance is created on the first call only; because position is set to 0 first,
	 * construction always takes case 0, and later calls return the same object.
	 */
	public static MyUrlClient getInstance() {
		position =0;
		if (client == null) {
			client = new MyUrlClient();
		}
		return client;
	}

	private MyUrlClient() {

		// Each case reads the base and image URLs from a different pair of native getters, then
		// derives the other two fields from the base, e.g. base B gives API_URL B + "API/V10/".
		// The fields are static, so every URL method reads these values.
		switch (position) {
		case 0:
			BASE = getBaseUrl();
			IMAGE_URL = getImageUrl();
			API_URL = BASE + "API/V10/";
			DOWNLOAD_URL = BASE + "app/android/";

			break;

		case 1:
			BASE = getBaseUrl1();
			IMAGE_URL = getImageUrl1();
			API_URL = BASE + "API/V10/";
			DOWNLOAD_URL = BASE + "app/android/";

			break;
		case 2:
			BASE = getBaseUrl2();
			IMAGE_URL = getImageUrl2();
			API_URL = BASE + "API/V10/";
			DOWNLOAD_URL = BASE + "app/android/";

			break;
		default:
			break;
		}
	}

	/**
	 * Recomputed on every URL build: the native code string chosen by position is hashed with
	 * MD5.getMD5, where positions 1 and 2 both read getCodeString2.
	 */
	public String getCodeStr() {
		String result = "";
		try {
			switch (position) {
			case 0:
				result = MD5.getMD5(this.getCodeString());
				break;
			case 1:
				result = MD5.getMD5(this.getCodeString2());
				break;
			case 2:
				result = MD5.getMD5(this.getCodeString2());
				break;

			default:
				break;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = "";
		}
		// Keeps characters at indexes 8 through 23 of the hash text, sixteen characters in all.
		result = result.substring(8, 24);

		return result;

	}

	public final String getImage120() {
		return IMAGE_URL + "120x120/";
	}

	public final String getImage240() {
		return IMAGE_URL + "240x240/";
	}

	public final String login(String userName, String pwd, String mark,
			String version) {
		// With userName "a" and pwd "b", the query starts "LoginHandler.ashx?lname=a&pwd=b&Mark=",
		// followed by mark, key and version in that order.
		return API_URL + "LoginHandler.ashx?lname=" + userName + "&pwd=" + pwd
				+ "&Mark=" + mark + "&key=" + getCodeStr() + "&version="
				+ version;
	}

	public final String getVerificationCode(String tel, String version) {
		return API_URL + "SMSHandler.ashx?tel=" + tel + "&key=" + getCodeStr()
				+ "&version=" + version;
	}

	public final String checkVerificationCode(String tel, String code,
			String version) {
		return API_URL + "SMSCheckHandler.ashx?tel=" + tel + "&Code=" + code
				+ "&key=" + getCodeStr() + "&version=" + version;
	}

	public final String clientReg(String ReceptionName, String tel,
			String code, String pwd, String version) {
		return API_URL + "UserHandler.ashx?tel=" + tel + "&pwd=" + pwd
				+ "&Code=" + code + "&Name=" + ReceptionName + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	/**
	 * Get nearby drivers info.
	 */
	public final String getNearbyDrivers(String latitude, String longitude,
			String version, String city) {
		return API_URL + "Recent_driversHandler.ashx?XPoint=" + latitude
				+ "&YPoint=" + longitude + "&key=" + getCodeStr() + "&version="
				+ version + "&city=" + city;
	}

	public final String getDriverComment(int driverId, int size, int page,
			String version) {
		return API_URL + "CommentListHandler.ashx?DriverID=" + driverId
				+ "&pageSize=" + size + "&pageIndex=" + page + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	public final String getMyBiddingResults(String clientId, int size,
			int index, String version) {
		return API_URL + "Mybidandler.ashx?pageSize=" + size + "&pageIndex="
				+ index + "&ClientID=" + clientId + "&key=" + getCodeStr()
				+ "&version=" + version;
	}

	/**
	 * Produces exactly the same URL as biddingResult for the same number and version.
	 */
	public final String getMyBiddingResult(String biddingNo, String version) {
		return API_URL + "BidViewHandler.ashx?BiddingNo=" + biddingNo + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	public final String getPartnerHotels(int type, int id, int size, int page,
			String version) {
		return API_URL + "InforHandler.ashx?sourceType=" + type + "&sourceID="
				+ id + "&pageSize=" + size + "&pageIndex=" + page + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	public final String hotelDetail(String id, String version) {
		return API_URL + "InfoView.aspx?iid=" + id + "&key=" + getCodeStr()
				+ "&version=" + version;
	}

	/**
	 * Returns only the handler address, with no key or version, unlike the query-building methods.
	 */
	public final String publishBidding() {
		return API_URL + "BiddingHandler.ashx";
	}

	public final String biddingResult(String bidNo, String version) {
		return API_URL + "BidViewHandler.ashx?BiddingNo=" + bidNo + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	/**
	 * Like publishBidding, only the handler address, with no key or version.
	 */
	public final String publishAppointMent() {
		return API_URL + "PendingHandler.ashx";
	}

	public final String checkUpdate(String version) {
		return API_URL + "VersionGet.ashx?type=C&key=" + getCodeStr()
				+ "&version=" + version;
	}

	public final String officalWebsite() {

		return "http://www.company.example";
	}

	public final String detailWebsite(int id, String version) {
		return API_URL + "Single.aspx?id=" + id + "&key=" + getCodeStr()
				+ "&version=" + version;
	}

	/**
	 * Handler address only; no query string is added.
	 */
	public final String uploadFeedback() {
		return API_URL + "BoardHandler.ashx";
	}

	public final String uploadEvaluation(String userID, String info,
			String driverID, String grade, String orderID, String version) {
		return API_URL + "CommentHandler.ashx?UserID=" + userID + "&Info="
				+ info + "&DriverID=" + driverID + "&Grade=" + grade
				+ "&NoCode=" + orderID + "&key=" + getCodeStr() + "&version="
				+ version;
	}

	public final String endNearbyOrder(String userId, String driverId, String xpos,
			String ypos, String version) {
		return API_URL + "TimelyDriversHandler.ashx?ClientID=" + userId
				+ "&DriverID=" + driverId + "&XPoint=" + xpos + "&YPoint="
				+ ypos + "&key=" + getCodeStr() + "&version=" + version;
	}

	public final String downloadUrl() {
		return DOWNLOAD_URL + "/Daijia_Client.apk";
	}

	public final String countBiddingDrivers(String bidNo, String version) {
		return API_URL + "BidCountHandler.ashx?BiddingNo=" + bidNo + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	/**
	 * The handler and its parameter order depend on openDialogType; the key and version are
	 * appended after the switch for every type.
	 */
	public final String getOrders(int openDialogType, int pageSize,
			int pageIndex, String clientID, String version) {
		String part = "";
		switch (openDialogType) {
		case OPEN_ORDER_BID:
			part = "Mybidandler.ashx?pageSize=" + pageSize + "&pageIndex="
					+ pageIndex + "&ClientID=" + clientID;
			break;
		case OPEN_ORDER_RESERVE:
			part = "MyPendListHandler.ashx?pageSize=" + pageSize
					+ "&pageIndex=" + pageIndex + "&ClientID=" + clientID;
			break;
		case OPEN_ORDER_TIME:
			part = "MyTimelyDriversListHandler.ashx?ClientID=" + clientID
					+ "&pageSize=" + pageSize + "&pageIndex=" + pageIndex;
			break;

		}

		// For a type other than the three constants, part stays empty, so "&key=" follows API_URL
		// directly with no handler name.
		return API_URL + part + "&key=" + getCodeStr() + "&version=" + version;
	}

	public final String checkComm(String orderNo, String version) {
		return API_URL + "CommentCheckHandler.ashx?NoCode=" + orderNo + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	/**
	 * One id is sent as is and two are joined with a comma, e.g. ["5","9"] gives "5,9"; a list of
	 * any other size leaves DriverID empty.
	 */
	public final String getDriverInfo(List<String> items, String version) {
		String ids = "";
		if (items.size() == 1) {
			ids = items.get(0);
		} else if (items.size() == 2) {
			ids = items.get(0) + "," + items.get(1);
		}
		return API_URL + "DriverViewHandler.ashx?DriverID=" + ids + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	public final String cancelReservation(String clientId,
			String pendingOrderNo, String version) {
		return API_URL + "PendDeHandler.ashx?ClientID=" + clientId
				+ "&PengingNo=" + pendingOrderNo + "&key=" + getCodeStr()
				+ "&version=" + version;
	}

	/**
	 * An overload of getOrders told apart by its String first argument; it always sends type=1 to
	 * a different handler.
	 */
	public final String getOrders(String clientId, int pageSize, int pageIndex,
			String version) {
		return API_URL + "MyClientOrderHandler.ashx?ClientID=" + clientId
				+ "&pageSize=" + pageSize + "&pageIndex=" + pageIndex
				+ "&type=1" + "&key=" + getCodeStr() + "&version=" + version;
	}

	public final String getCompanies(int size, int index, String version,
			String city) {
		// Same handler as getPartnerHotels, with the source fixed at type 3 and id 0, plus a city
		// parameter.
		return API_URL
				+ "InforHandler.ashx?sourceType=3&sourceID=0&pageSize=" + size
				+ "&pageIndex=" + index + "&key=" + getCodeStr() + "&version="
				+ version + "&city=" + city;

	}

	/**
	 * Carries the key but no version parameter, as do contactCompany, getClientInfo, getTickets
	 * and bindingTicket.
	 */
	public final String getPendingDetail(String orderNo) {
		return API_URL + "GetOnePending.ashx?OrderNum=" + orderNo + "&key="
				+ getCodeStr();

	}

	public final String contactCompany(String clientID, String coID) {
		return API_URL + "DriverCoOrderInHandler.ashx?ClientID=" + clientID
				+ "&DriverCoID=" + coID + "&key=" + getCodeStr();
	}

	/******** Company *********/

	public String commentOnCompany(String clientID, String info, String coID,
			String grade, String version) {

		return API_URL + "CommentDriverCoInHandler.ashx?ClientID=" + clientID
				+ "&Info=" + info + "&DriverCoID=" + coID + "&Grade=" + grade
				+ "&key=" + getCodeStr() + "&version=" + version;
	}

	public String getCompanyComments(String clientID, String coID,
			String pageSize, String pageIndex, String version) {
		// Page size and index are taken as strings here, unlike the int paging parameters
		// elsewhere, and are appended as given.
		return API_URL + "GetOneDriverCo.ashx?ClientID=" + clientID
				+ "&DriverCoID=" + coID + "&pageSize=" + pageSize
				+ "&pageIndex=" + pageIndex + "&key=" + getCodeStr()
				+ "&version=" + version;

	}

	/******** Personal *********/

	public final String getClientInfo(String clientID) {
		return API_URL + "ClientInfoHandler.ashx?ClientID=" + clientID
				+ "&key=" + getCodeStr();
	}

	public final String getTickets(String clientID, int pageSize, int pageIndex) {
		// Paging follows the pageSize then pageIndex order used by the other list URLs, with the
		// key last.
		return API_URL + "VouchersHandler.ashx?ClientID=" + clientID
				+ "&pageSize=" + pageSize + "&pageIndex=" + pageIndex + "&key="
				+ getCodeStr();
	}

	public final String getRechargeRecord(String clientID, int pageSize,
			int pageIndex, String version) {
		return API_URL + "RechargeRecordHandler.ashx?ClientID=" + clientID
				+ "&pageSize=" + pageSize + "&pageIndex=" + pageIndex + "&key="
				+ getCodeStr() + "&version=" + version;
	}

	public final String bindingTicket(String clientID, String code) {
		return API_URL + "BindVouchersHandler.ashx?ClientID=" + clientID
				+ "&Code=" + code + "&key=" + getCodeStr();
	}

}
