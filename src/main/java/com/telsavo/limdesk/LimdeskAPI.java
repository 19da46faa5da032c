/*
 * Static wrappers around the mobile REST API. Each call makes a fresh AsyncHttpClient and signs
 * the request through addHeaders. It then sends a GET, POST or DELETE to API_URL plus a path, and
 * hands the reply to a matching response handler built with the caller's Context and Handler.
 * Signing reads the logged-in user from UsersDatabase and adds X-public and X-hmac headers only
 * when a user exists. Login and registration are sent without signing. The shared isAdmin flag
 * links loginAdmin to loginUser, so loginAdmin must run before the loginUser call it should
 * affect.
 */
package com.telsavo.limdesk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.telsavo.limdesk.api_response.AsyncAddActivityCommentResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAddActivityResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAddClientResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAddResponseTemplatesResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAddTicketAnswerResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAddTicketResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAllActivitiesResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAllClientsResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAllClientsSimpleResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAllTicketsResponseHandler;
import com.telsavo.limdesk.api_response.AsyncAllUsersResponseHandler;
import com.telsavo.limdesk.api_response.AsyncDeleteResponseTemplatesResponseHandler;
import com.telsavo.limdesk.api_response.AsyncExportClientsResponseHandler;
import com.telsavo.limdesk.api_response.AsyncGetActivityResponseHandler;
import com.telsavo.limdesk.api_response.AsyncGetAllResponseTemplatesResponseHandler;
import com.telsavo.limdesk.api_response.AsyncGetClientResponseHandler;
import com.telsavo.limdesk.api_response.AsyncGetTicketResponseHandler;
import com.telsavo.limdesk.api_response.AsyncLoginResponseHandler;
import com.telsavo.limdesk.api_response.AsyncRegisterResponseHandler;
import com.telsavo.limdesk.api_response.AsyncRemoveClientResponseHandler;
import com.telsavo.limdesk.api_response.AsyncReportErrorsResponseHandler;
import com.telsavo.limdesk.api_response.AsyncResetPasswordResponseHandler;
import com.telsavo.limdesk.api_response.AsyncResponseHandler;
import com.telsavo.limdesk.api_response.AsyncSearchClientResponseHandler;
import com.telsavo.limdesk.api_response.AsyncUpdateClientResponseHandler;
import com.telsavo.limdesk.api_response.AsyncUpdateResponseTemplatesResponseHandler;
import com.telsavo.limdesk.api_response.AsyncUpdateTicketResponseHandler;
import com.telsavo.limdesk.classes.LoggedUser;
import com.telsavo.limdesk.database.UsersDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.ByteArrayEntity;

public class LimdeskAPI {
	
	/**
	 * Paths are appended without a leading slash. The signed strings below repeat this URL's
	 * "/api/mobile/" part, so a change here must be mirrored in every addHeaders call. The
	 * system property limdesk.api points it at another server.
	 */
	private static final String API_URL = System.getProperty("limdesk.api", "https://cloud.helpdesk.example/api/mobile/");
	
	public static final int API_RESPONSE_OK = 111;					// OK
	public static final int API_RESPONSE_ERROR = 222;				// ERROR
	public static final int API_RESPONSE_ACCESS_ERROR = 444;		// NO ACCESS
	public static final int API_RESPONSE_INVALID_DATA = 333;		// INVALID DATA
	public static final int API_ALREDY_EXIST = 666;					// ALREDY EXIST
	public static final int API_INTERNET_ERROR = 999;				// INTERNET ERROR
	/**
	 * These three values (112, 113, 114) sit beside the response codes but differ from all of
	 * them, so one switch can mix both sets without collisions.
	 */
	public static final int CLEAR_FORM = 112;						// ClEAR FORM
	public static final int LOADING_FORM = 113;						// LOADING FORM
	public static final int NO_DATA = 114;							// NO DATA 

	/**
	 * Static and public, so it is shared by every caller. loginAdmin sets it, and loginUser reads
	 * it and then clears it.
	 */
	public static boolean isAdmin = false;
	
	/**
	 * The handler's third argument is false only for page 1. For example, page 1 gives false and
	 * page 3 gives true.
	 */
	public static void getAllActivities (final Context context, final Handler handler, final int page){
		Limdesk.Log(context, API_URL+"activity?page="+page);
		AsyncHttpClient client = new AsyncHttpClient();
		// The signed string repeats the query exactly as it appears in the requested URL. For page
		// 2, both end in "activity?page=2".
		addHeaders(context, client, "/api/mobile/activity?page="+page);
		client.get(API_URL+"activity?page="+page, new AsyncAllActivitiesResponseHandler(context, handler, page == 1?false:true));
	}
	
	public static void getAllTickets (final Context context, final Handler handler, final int page){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, "/api/mobile/ticket?page="+page);
		client.get(API_URL+"ticket?page="+page, new AsyncAllTicketsResponseHandler(context, handler, page == 1?false:true));
	}
	
	public static void getAllClients (final Context context, final Handler handler, final int page){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, "/api/mobile/client?page="+page);
		client.get(API_URL+"client?page="+page, new AsyncAllClientsResponseHandler(context, handler, page == 1?false:true));
	}
	
	public static void getAllClientsSimple (final Context context, final Handler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, "/api/mobile/client/simple");
		client.get(API_URL+"client/simple", new AsyncAllClientsSimpleResponseHandler(context, handler));
	}
	
	public static void getAllUsers (final Context context, final Handler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, "/api/mobile/user");
		client.get(API_URL+"user", new AsyncAllUsersResponseHandler(context, handler));
	}
	
	public static void addTicket (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		// For POSTs the signed string is the path with the params' string form appended directly,
		// with no separator. The same RequestParams object is then sent as the body, so the signed
		// text and the sent fields come from one source.
		addHeaders(context, client, ("/api/mobile/ticket/add" + params.toString()));
		client.post(API_URL+"ticket/add", params, new AsyncAddTicketResponseHandler(context, handler));
	}
	
	public static void addTicketAnswer (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/ticket/answer/add" + params.toString()));
		client.post(API_URL+"ticket/answer/add", params, new AsyncAddTicketAnswerResponseHandler(context, handler));
	}
	
	public static void updateTicket (final Context context, final Handler handler, RequestParams params, View view){
		AsyncHttpClient client = new AsyncHttpClient();
		Limdesk.Log(context, params.toString());
		addHeaders(context, client, ("/api/mobile/ticket/update" + params.toString()));
		// The view is passed only to the response handler. It plays no part in the request or the
		// signature.
		client.post(API_URL+"ticket/update", params, new AsyncUpdateTicketResponseHandler(context, handler, view));
	}
	
	public static void addActivity (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/activity/add" + params.toString()));
		client.post(API_URL+"activity/add", params, new AsyncAddActivityResponseHandler(context, handler));
	}
	
	public static void addActivityComment (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/activity/comment/add" + params.toString()));
		client.post(API_URL+"activity/comment/add", params, new AsyncAddActivityCommentResponseHandler(context, handler));
	}
	
	public static void loginUser(final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		
		// Login is not signed because no user is stored yet. The admin type is added only while
		// isAdmin is set.
		if(isAdmin) params.put("type", "admin");
		client.post(API_URL + "login", params, new AsyncLoginResponseHandler(context, handler));
		// Cleared right after the request is queued, and params already carries the type field. So
		// the admin flag affects exactly one login call.
		isAdmin = false;
	}
	
	public static void registerUser(final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		// Only registration raises the timeout, to 60 seconds (60*1000 ms). Every other call keeps
		// the client's default.
		client.setTimeout(60*1000);
		client.post(API_URL + "register", params, new AsyncRegisterResponseHandler(context, handler));
	}
	
	public static void addClient (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/client/add" + params.toString()));
		client.post(API_URL+"client/add", params, new AsyncAddClientResponseHandler(context, handler));
	}
	
	public static void updateClient (final Context context, final Handler handler, RequestParams params, View view){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/client/update" + params.toString()));
		Limdesk.Log(context,params.toString());
		client.post(API_URL+"client/update", params, new AsyncUpdateClientResponseHandler(context, handler, view));
	}
	
	public static void resetPassword (final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		// If no user is logged in, addHeaders adds nothing and this request goes out unsigned.
		addHeaders(context, client, "/api/mobile/reset" + params.toString());
		Limdesk.Log(context,params.toString());
		client.post(API_URL+"reset", params, new AsyncResetPasswordResponseHandler(context, handler));
	}
	
	public static void searchClient (final Context context, final Handler handler, String params){
		AsyncHttpClient client = new AsyncHttpClient();
		// The search text goes unencoded into both the URL and the signed string. The caller must
		// pass text that is valid inside a path segment, or the two may not match the request
		// actually sent.
		addHeaders(context, client, ("/api/mobile/client/search/" + params));
		client.get(API_URL+"client/search/"+params, new AsyncSearchClientResponseHandler(context, handler));
	}
	
	public static void getClient(final Context context, final Handler handler, int clientId){
		AsyncHttpClient client = new AsyncHttpClient();
		Limdesk.Log(context, ""+clientId);
		addHeaders(context, client, ("/api/mobile/client/" + clientId));
		client.get(API_URL+"client/"+clientId, new AsyncGetClientResponseHandler(context, handler));
	}
	
	/**
	 * commentId is not part of the request. It only travels to the response handler.
	 */
	public static void getActivity(final Context context, final Handler handler, int activityId, int commentId){
		AsyncHttpClient client = new AsyncHttpClient();
		Limdesk.Log(context, ""+activityId);
		Log.i("activityId", activityId+"");
		addHeaders(context, client, ("/api/mobile/activity/" + activityId));
		client.get(API_URL+"activity/"+activityId, new AsyncGetActivityResponseHandler(context, handler, commentId));
	}
	
	/**
	 * answerId is likewise only given to the response handler. The request fetches the whole
	 * ticket by ticketId.
	 */
	public static void getTicket(final Context context, final Handler handler, int ticketId, int answerId){
		AsyncHttpClient client = new AsyncHttpClient();
		Limdesk.Log(context, ""+ticketId);
		Log.i("ticketId", ticketId+"");
		addHeaders(context, client, ("/api/mobile/ticket/" + ticketId));
		client.get(API_URL+"ticket/"+ticketId, new AsyncGetTicketResponseHandler(context, handler, answerId));
	}
	
	public static void removeClient(final Context context, final Handler handler, final int clientId){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/client/remove/" + clientId));
		// clientId goes both into the path and into the handler, so the handler knows which client
		// the DELETE concerned.
		client.delete(API_URL+"client/remove/"+clientId, new AsyncRemoveClientResponseHandler(context, handler, clientId));
	}
	
	public static void getAllResponseTemplates(final Context context, final Handler handler){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/responseTemplates"));
		client.get(API_URL+"responseTemplates", new AsyncGetAllResponseTemplatesResponseHandler(context, handler));
	}
	
	public static void addResponseTemplate(final Context context, final Handler handler, RequestParams params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/responseTemplates/add" + params.toString()));
		client.post(API_URL+"responseTemplates/add", params, new AsyncAddResponseTemplatesResponseHandler(context, handler));
	}
	
	/**
	 * The template id is not in the URL. It is only passed to the handler, while the server
	 * receives whatever identifies the template inside params.
	 */
	public static void updateResponseTemplate(final Context context, final Handler handler, RequestParams params, final int id){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/responseTemplates/update" + params.toString()));
		client.post(API_URL+"responseTemplates/update", params, new AsyncUpdateResponseTemplatesResponseHandler(context, handler, id));
	}
	
	public static void deleteResponseTemplate(final Context context, final Handler handler, final int id){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/responseTemplates/remove/" + id));
		client.delete(API_URL+"responseTemplates/remove/"+id, new AsyncDeleteResponseTemplatesResponseHandler(context, handler, id));
	}
	
	/**
	 * The signed string is the path alone, so the JSON body in params is not covered by the HMAC.
	 */
	public static void reportErrors(final Context context, final Handler handler, ByteArrayEntity params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/report"));
		// This overload sends the entity as a raw body with content type application/json, rather
		// than as form fields.
		client.post(context, API_URL+"report", params, "application/json", new AsyncReportErrorsResponseHandler(context, handler));
	}
	
	public static void exportClients(final Context context, final Handler handler, ByteArrayEntity params){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/client/add/multi"));
		client.post(context, API_URL+"client/add/multi", params, "application/json", new AsyncExportClientsResponseHandler(context, handler));
	}
	
	/**
	 * AsyncResponseHandler gets no Handler, so the caller learns nothing about the logout result.
	 */
	public static void logout(final Context context){
		AsyncHttpClient client = new AsyncHttpClient();
		addHeaders(context, client, ("/api/mobile/logout"));
		client.post(API_URL+"logout", new AsyncResponseHandler());
	}
	
	public static void loginAdmin(String username, String password){
		if(username.equals("admin") && password.equals("ADMIN_PASSWORD_PLACEHOLDER"))
			isAdmin = true;
	}
	
	/**
	 * Opens the database on every call and closes it afterwards. When no user is logged in, the
	 * request gets no auth headers at all and is not refused here.
	 */
	private static void addHeaders(Context context, AsyncHttpClient client, String data){
		UsersDatabase DB = new UsersDatabase(context);
		LoggedUser user =  DB.getLoggedUser();
		if(user != null){
			Limdesk.Log(context, "X-public: "+user.getPublicKey());
			Limdesk.Log(context, "X-hmac: "+calcHmac(context, data));
			Limdesk.Log(context, "X-data: "+data);
			client.addHeader("X-public", user.getPublicKey());
			// calcHmac reads the user from the database again. If it throws, the header value is
			// null.
			client.addHeader("X-hmac", calcHmac(context, data));
		}
		DB.close();
	}
	
	// HMAC-MD5 of (public key + data) keyed with the user's private key, as lowercase hex
	private static String calcHmac(Context context, String data){
		// A missing user or any crypto failure lands in the catch below, which returns null
		// instead of throwing.
		try{
			UsersDatabase DB = new UsersDatabase(context);
			LoggedUser user =  DB.getLoggedUser();
			// The database is closed before the keys are used. This works because the needed
			// fields were already copied into the LoggedUser object.
			DB.close();
			Mac mac = Mac.getInstance("HmacMD5");
			// The key bytes come from getBytes() with the platform default charset. So non-ASCII
			// keys depend on that charset on both ends.
			SecretKeySpec sk = new SecretKeySpec(user.getPrivateKey().getBytes(), mac.getAlgorithm());
			mac.init(sk);
			// The message is the public key followed by the signed string. For example, key "pk"
			// and data "/api/mobile/user" are hashed as "pk/api/mobile/user".
			final byte[] hmac = mac.doFinal((user.getPublicKey() + data).getBytes());
			StringBuffer hash = new StringBuffer();
			for (int i = 0; i < hmac.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255. Byte -1 becomes 255, giving
				// "ff".
				String hex = Integer.toHexString(0xFF & hmac[i]);
				// Pads single-digit values, so byte 10 becomes "0a" rather than "a". The 16-byte
				// MD5 output therefore always yields 32 hex characters.
				if (hex.length() == 1) hash.append('0');
				hash.append(hex);
			}
			return hash.toString();
			
		} catch(Exception e){
			return null;
		}
	}
	
}
