/*
 * A static client for the app's server. Each public call builds form fields, POSTs them to a base
 * URL from string resources plus an endpoint path, and turns the JSON reply into entity objects.
 * doGet and doPost share one lazily built Apache HttpClient, and doPost serialises its requests by
 * locking on that client. doPost turns a non-200 reply or an exception into "-1", which fails the
 * later JSON parse, so list methods return empty lists and single-object methods return null, 0 or
 * "". Every call blocks its thread except login and sendMessage, which each start a new thread.
 */
package com.bellebex.zouba.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.bellebex.zouba.R;
import com.bellebex.zouba.entity.AbstractRecommendation;
import com.bellebex.zouba.entity.AbstractStory;
import com.bellebex.zouba.entity.Activity;
import com.bellebex.zouba.entity.DetailStore;
import com.bellebex.zouba.entity.SimpleStore;
import com.bellebex.zouba.entity.UserEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {
	
	/**
	 * Built by getHttpClient on first use and kept for the life of the process; doPost also uses
	 * this instance as its lock.
	 */
	private static HttpClient httpClient = null;
	
	/**
	 * Public result codes; no method in this class reads any of the three.
	 */
	public static final int NET_ERROR = -1;
	public static final int LOGIN_FAILED = 0;
	public static final int LOGIN_SUCCESS = 1;
	
	/**
	 * 以Get方式获取请求
	 * @param url
	 * @param params
	 * @return http请求返回数据
	 */
	public static String doGet(String url, Map params) {
		
		// Builds the query string from the map. For entries a=1 and b=2 this gives "&a=1&b=2",
		// which becomes "?a=1&b=2". Entry order follows the map's iterator. Keys and values are
		// percent-encoded, so a space or "&" in a value stays inside that value.
		String paramStr = "";
		String strResult = "";
		
		// params must not be null, since entrySet is called on it directly; an empty map leaves
		// url unchanged because paramStr stays "".
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			paramStr += ("&" + Uri.encode(String.valueOf(key)) + "=" + Uri.encode(String.valueOf(val)));
		}
		if(!paramStr.equals("")) {
			paramStr = paramStr.replaceFirst("&", "?");
			url += paramStr;
		}
		
		HttpGet httpRequest = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = getHttpClient().execute(httpRequest);
			
			// Only status 200 returns the body. Any other status returns the text "Error Response:
			// " plus the status line, so the caller gets a string either way and must check for
			// that prefix.
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = "Error Response: " + httpResponse.getStatusLine().toString();
				// Reading the body hands the connection back to the shared client's pool.
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			// On an exception the returned string is the exception's message instead of a response
			// body.
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (IOException e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (Exception e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * 以Post方式获取请求
	 * @param url
	 * @param params
	 * @return http请求返回数据
	 */
	public static String doPost(String url, List<NameValuePair> params) {
		
		String strResult = "";
		
		HttpPost httpRequest = new HttpPost(url);
		HttpClient httpCli = getHttpClient();
		
		try {
			// With null params no entity is set, so the POST has an empty body;
			// getFirstActivityItem and getLastVersion call it this way.
			if(params != null) {
				// Fields are form-encoded as UTF-8, so non-ASCII text such as a Chinese nickname
				// goes out as percent-escaped UTF-8 bytes.
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			// Holding the client's monitor lets only one POST run at a time across all threads,
			// even though the thread-safe connection manager could serve several; doGet does not
			// take this lock.
			synchronized (httpCli) {
				HttpResponse httpResponse = httpCli.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				} else {
					// "-1" is not a JSON array or object, so when a caller parses it the parse
					// throws and the caller falls back to its default result.
					strResult = "-1";
					EntityUtils.consume(httpResponse.getEntity());
				}
			}
			
		} catch (ClientProtocolException e) {
			strResult = "-1";
			e.printStackTrace();
		} catch (IOException e) {
			strResult = "-1";
			e.printStackTrace();
		} catch (Exception e) {
			strResult = "-1";
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * Builds the client once and returns the same instance on every later call, also when two
	 * threads make their first request at once.
	 */
	private static synchronized HttpClient getHttpClient() {
		
		if(httpClient == null) {
			//Create an HttpClient with the ThreadSafeClientConnManager.   
	        //This connection manager must be used if more than one thread will  
	        //be using the HttpClient.  
	        HttpParams params = new BasicHttpParams();  
	      //设置连接超时和 Socket 超时  
	        HttpConnectionParams.setConnectionTimeout(params, 200000);  
	        // Both values are in milliseconds: 200000 ms allows 200 seconds to connect and 200
	        // seconds of read silence before an IOException.
	        HttpConnectionParams.setSoTimeout(params, 200000);  
	        HttpConnectionParams.setSocketBufferSize(params, 8192);  
	      //允许重定向  
	        HttpClientParams.setRedirecting(params, true);  
	       
	        //设置 User-Agent 用来发送给HTTP服务端,有些页面需要这个参数才能显示..  
	        final String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";  
	        //设置浏览器标识  
	        HttpProtocolParams.setUserAgent(params, userAgent);  
	      
	        //设置 HttpClient 支持 HTTP 和 HTTPS 两种模式  
	        SchemeRegistry schReg = new SchemeRegistry();  
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));  
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
	      
	        //使用线程安全的连接管理来创建HttpClient  
	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
	        // DefaultHttpClient keeps a cookie store, so a cookie set by one response is sent with
	        // later requests made through this shared instance.
	        httpClient = new DefaultHttpClient(conMgr, params);
		}
		
		return httpClient;
	}
	
	/**
	 * Blocks the caller for the whole POST and discards the reply, so the caller gets no sign of
	 * success or failure.
	 */
	public static void setName(String name, Context context) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.url)+resources.getString(R.string.setName);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("nickName", name));
		doPost(url, params);
	}
	
	/**
	 * Works like setName but sends iconStr unchanged in the "userIcon" field; the reply is
	 * likewise discarded.
	 */
	public static void setIcon(String iconStr, Context context) {
		Resources resources = context.getResources();
		String url = resources.getString(R.string.url)+resources.getString(R.string.setIcon);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userIcon", iconStr));
		doPost(url, params);
	}
	
	/**
	 * Base URL and endpoint path both come from string resources and are joined directly, so any
	 * "/" between them must be in one of the two strings. Parsing goes through getSimpleStores, so
	 * a failed request gives an empty list, not null.
	 */
	public static List<SimpleStore> getStoreItemList(Context context, int limitStart, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limitStart", String.valueOf(limitStart)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getStoreItemList), params);
		return getSimpleStores(result, context);
	}
	
	/**
	 * Uses the same paging fields as getStoreItemList, with the search text added as the "name"
	 * field.
	 */
	public static List<SimpleStore> searchStore(Context context, int limitStart, int pageCount, String searchName) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limitStart", String.valueOf(limitStart)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
        params.add(new BasicNameValuePair("name", searchName));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.searchStore), params);
		return getSimpleStores(result, context);
	}
	
	/**
	 * No user field is sent; on the shared DefaultHttpClient, any cookies from earlier replies go
	 * along with this request.
	 */
	public static List<SimpleStore> getUserCollections(Context context, int limitStart, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limitStart", String.valueOf(limitStart)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getUserCollections), params);
		return getSimpleStores(result, context);
	}
	
	/**
	 * Filters by the numeric area sent as "businessArea"; paging and parsing match
	 * getStoreItemList.
	 */
	public static List<SimpleStore> getStoreByBusinessArea(Context context, int area,
			int limitStart, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("businessArea", String.valueOf(area)));
        params.add(new BasicNameValuePair("limitStart", String.valueOf(limitStart)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getStoreByBusinessArea), params);
		return getSimpleStores(result, context);
	}
	
	/**
	 * Filters by the numeric theme sent as "theme"; paging and parsing match getStoreItemList.
	 */
	public static List<SimpleStore> getStoreByTheme(Context context, int theme, int limitStart, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("theme", String.valueOf(theme)));
        params.add(new BasicNameValuePair("limitStart", String.valueOf(limitStart)));
        params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getStoreByTheme), params);
		return getSimpleStores(result, context);
	}
	
	/**
	 * Parses a JSON array of store objects. A reply that is not an array, such as the "-1" from a
	 * failed doPost, is caught and yields an empty list.
	 */
	public static List<SimpleStore> getSimpleStores(String result, Context context) {
		List<SimpleStore> simpleStores = new ArrayList<SimpleStore>();
		Resources resources = context.getResources();
		try {
			JSONArray simpleStoresArray = new JSONArray(result);
			int length = simpleStoresArray.length();
			int id = 0;
			String storeName = "";
			String storeTheme = "";
			String storeSquareIcon = "";
			int collectCount = 0;
			String collected = null;
			int headLine = 0;
			JSONObject item = null;
			for(int i = 0; i < length; i++) {
				// A non-object element throws JSONException, which ends the loop. Stores parsed
				// before it are still returned because the catch falls through to the same list.
				item = simpleStoresArray.getJSONObject(i);
				// Each key is read in its own try, so a missing or mistyped key keeps that field's
				// current value and the rest of the item is still read.
				try {
					id = item.getInt("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					storeName = item.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					storeTheme = item.getString("theme");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					storeSquareIcon = item.getString("square_icon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// org.json's getInt also accepts a numeric string, so "12" gives 12; any other
					// value keeps 0.
					collectCount = item.getInt("collect_count");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// getString turns any non-null JSON value into text, so a boolean true arrives
					// as "true" and a number 1 as "1".
					collected = item.getString("collected");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					headLine = item.getInt("headline");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The square icon path is appended to the base URL, so the server must send it
				// relative to that base; for example, a base ending in "/" plus "img/a.png" gives
				// the full address.
				simpleStores.add(new SimpleStore(id, storeName, storeTheme, resources.getString(R.string.url)+storeSquareIcon, collectCount, collected, headLine));
				// Resets the fields after each item so a key missing from one item does not carry
				// over the previous item's value.
				storeName = storeTheme = storeSquareIcon = collected = null;
				id = collectCount = headLine = 0;
			}
			return simpleStores;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return simpleStores;
	}
	
	/**
	 * Returns null when the reply is not a JSON object. Otherwise each missing string key becomes
	 * "" and collectors may be short or empty.
	 */
	public static DetailStore getDetailStore(Context context, int id) {
		DetailStore detailStore = null;
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", String.valueOf(id)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getDetailStore), params);
		try {
			JSONObject detailStoreObject = new JSONObject(result);
			String address = "";
			String city = "";
			String shoptime = "";
			String price = "";
			String phone = "";
			String mobilephone = "";
			String discount = "";
			String detail_icon = "";
			// Each entry maps "name" to a String and "icon" to the Bitmap returned by
			// returnBitMap, which may be null.
			List<HashMap<String, Object>> collectors = new ArrayList<HashMap<String, Object>>();
			
			try {
				address = detailStoreObject.getString("address");
			} catch (Exception e) {
			}
			try {
				city = detailStoreObject.getString("city");
			} catch (Exception e) {
			}
			try {
				shoptime = detailStoreObject.getString("shoptime");
			} catch (Exception e) {
			}
			try {
				price = detailStoreObject.getString("price");
			} catch (Exception e) {
			}
			try {
				phone = detailStoreObject.getString("phone");
			} catch (Exception e) {
			}
			try {
				mobilephone = detailStoreObject.getString("mobilephone");
			} catch (Exception e) {
			}
			try {
				discount = detailStoreObject.getString("discount");
			} catch (Exception e) {
			}
			try {
				detail_icon = detailStoreObject.getString("detail_icon");
			} catch (Exception e) {
			}
			
			try {
				// Each collector's icon is downloaded here, one blocking request per collector,
				// using the URL exactly as sent, without the base URL prefix.
				JSONArray collectorArray = detailStoreObject.getJSONArray("collectors");
				// An error on any collector ends the loop through the outer catch; collectors
				// already added are kept and still passed to DetailStore.
				for(int i = 0; i < collectorArray.length(); i++) {
					HashMap<String, Object> collector = new HashMap<String, Object>();
					collector.put("name", collectorArray.getJSONObject(i).getString("name"));
					collector.put("icon", returnBitMap(collectorArray.getJSONObject(i).getString("icon")));
					collectors.add(collector);
				}
			} catch (Exception e) {
			}
			
			try {
				detailStore = new DetailStore(address, city, shoptime, price, phone, mobilephone, discount,
						resources.getString(R.string.url)+detail_icon, collectors);
			} catch (Exception e) {
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailStore;
	}
	
	/**
	 * Downloads and decodes an image with a plain HttpURLConnection, outside the shared client and
	 * its lock. Returns null for a null or malformed URL, an IOException, or bytes BitmapFactory
	 * cannot decode.
	 */
	public static Bitmap returnBitMap(String string_url) {   
		Bitmap bitmap = null;
		if(string_url != null) {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(string_url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return bitmap;
			}
			try {  
				HttpURLConnection conn;
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;   
	}   
	
	/**
	 * Parses like getDetailStore: null for a reply that is not an object, and "" or 0 for each
	 * missing key. The author icon and all three abstract icons get the base URL prefix; the last
	 * three constructor arguments are passed as null.
	 */
	public static AbstractStory getAbstractStory(Context context, int storeId) {
		AbstractStory abstractStory = null;
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", String.valueOf(storeId)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getAbstractStory), params);
		try {
			JSONObject abstractStoryObject = new JSONObject(result);
			int id = 0;
			String author_icon = "";
			String author_name = "";
			String title = "";
			String abstractStr = "";
			int pv = 0;
			String abstract_icon1 = "";
			String abstract_icon2 = "";
			String abstract_icon3 = "";
			
			try {
				id = abstractStoryObject.getInt("id");
			} catch (Exception e) {
			}
			try {
				author_icon = abstractStoryObject.getString("author_icon");
			} catch (Exception e) {
			}
			try {
				author_name = abstractStoryObject.getString("author_name");
			} catch (Exception e) {
			}
			try {
				title = abstractStoryObject.getString("title");
			} catch (Exception e) {
			}
			try {
				abstractStr = abstractStoryObject.getString("abstract");
			} catch (Exception e) {
			}
			try {
				pv = abstractStoryObject.getInt("pv");
			} catch (Exception e) {
			}
			try {
				abstract_icon1 = abstractStoryObject.getString("abstract_icon1");
			} catch (Exception e) {
			}
			try {
				abstract_icon2 = abstractStoryObject.getString("abstract_icon2");
			} catch (Exception e) {
			}
			try {
				abstract_icon3 = abstractStoryObject.getString("abstract_icon3");
			} catch (Exception e) {
			}
			
			try {
				abstractStory = new AbstractStory(id, resources.getString(R.string.url)+author_icon, author_name, title, abstractStr, pv,
						resources.getString(R.string.url)+abstract_icon1, resources.getString(R.string.url)+abstract_icon2,
						resources.getString(R.string.url)+abstract_icon3,
						null, null, null);
			} catch (Exception e) {
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return abstractStory;
	}
	
	/**
	 * Same keys, defaults and constructor shape as getAbstractStory, but against the
	 * recommendation endpoint.
	 */
	public static AbstractRecommendation getAbstractRecommendation(Context context, int storeId) {
		AbstractRecommendation abstractRecommendation = null;
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", String.valueOf(storeId)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getAbstractRecommendation), params);
		try {
			JSONObject abstractRecommendationObject = new JSONObject(result);
			int id = 0;
			String author_icon = "";
			String author_name = "";
			String title = "";
			String abstractStr = "";
			int pv = 0;
			String abstract_icon1 = "";
			String abstract_icon2 = "";
			String abstract_icon3 = "";
			
			try {
				id = abstractRecommendationObject.getInt("id");
			} catch (Exception e) {
			}
			try {
				author_icon = abstractRecommendationObject.getString("author_icon");
			} catch (Exception e) {
			}
			try {
				author_name = abstractRecommendationObject.getString("author_name");
			} catch (Exception e) {
			}
			try {
				title = abstractRecommendationObject.getString("title");
			} catch (Exception e) {
			}
			try {
				abstractStr = abstractRecommendationObject.getString("abstract");
			} catch (Exception e) {
			}
			try {
				pv = abstractRecommendationObject.getInt("pv");
			} catch (Exception e) {
			}
			try {
				abstract_icon1 = abstractRecommendationObject.getString("abstract_icon1");
			} catch (Exception e) {
			}
			try {
				abstract_icon2 = abstractRecommendationObject.getString("abstract_icon2");
			} catch (Exception e) {
			}
			try {
				abstract_icon3 = abstractRecommendationObject.getString("abstract_icon3");
			} catch (Exception e) {
			}
			
			try {
				abstractRecommendation = new AbstractRecommendation(id, resources.getString(R.string.url)+author_icon, author_name, title, abstractStr, pv,
						resources.getString(R.string.url)+abstract_icon1, resources.getString(R.string.url)+abstract_icon2,
						resources.getString(R.string.url)+abstract_icon3,
						null, null, null);
			} catch (Exception e) {
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return abstractRecommendation;
	}
	
	
	/**
	 * Returns collect_count from the reply. It returns 0 when the request fails, the reply is not
	 * an object or the key is missing, so a result of 0 also covers those cases.
	 */
	public static int collectStore(Context context, int storeId) {
		int collectCount = 0;
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", String.valueOf(storeId)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.collectStore), params);
		try {
			JSONObject collectCountJSONObject = new JSONObject(result);
			collectCount = collectCountJSONObject.getInt("collect_count");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectCount;
	}
	
	
	/**
	 * startLimit is sent under the key "limitStart", the same name the store listings use.
	 */
	public static List<Activity> getActivityItemList(Context context, int startLimit, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limitStart", String.valueOf(startLimit)));
		params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getActivityItemList), params);
		return getActivities(result, context);
	}
	
	/**
	 * Fields are declared inside the loop, so each activity starts from null or 0 and no value
	 * carries over from the previous element. A non-array reply gives an empty list; a non-object
	 * element ends the loop with the activities parsed so far.
	 */
	public static List<Activity> getActivities(String result, Context context) {
		List<Activity> activities = new ArrayList<Activity>();
		Resources resources = context.getResources();
		try {
			JSONArray activitiesArray = new JSONArray(result);
			int length = activitiesArray.length();
			for(int i = 0; i < length; i++) {
				int id = 0;
				String name = null;
				String type = null;
				int storeId = 0;
				String storeName = null;
				String address = null;
				String participation = null;
				String note = null;
				String startTime = null;
				String endTime = null;
				String content = null;
				String listIcon = null;
				String themeIcon = null;
				String icon1 = null;
				String icon2 = null;
				String icon3 = null;
				String icon4 = null;
				
				JSONObject activityObject = activitiesArray.getJSONObject(i);
				try {
					id = activityObject.getInt("id");
				} catch (Exception e) {
				}
				try {
					name = activityObject.getString("name");
				} catch (Exception e) {
				}
				try {
					type = activityObject.getString("type");
				} catch (Exception e) {
				}
				try {
					storeId = activityObject.getInt("storeId");
				} catch (Exception e) {
				}
				try {
					storeName = activityObject.getString("storeName");
				} catch (Exception e) {
				}
				try {
					address = activityObject.getString("address");
				} catch (Exception e) {
				}
				try {
					participation = activityObject.getString("participation");
				} catch (Exception e) {
				}
				try {
					note = activityObject.getString("note");
				} catch (Exception e) {
				}
				try {
					startTime = activityObject.getString("startTime");
				} catch (Exception e) {
				}
				try {
					endTime = activityObject.getString("endTime");
				} catch (Exception e) {
				}
				try {
					content = activityObject.getString("content");
				} catch (Exception e) {
				}
				try {
					listIcon = activityObject.getString("listIcon");
				} catch (Exception e) {
				}
				try {
					themeIcon = activityObject.getString("themeIcon");
				} catch (Exception e) {
				}
				try {
					icon1 = activityObject.getString("icon1");
				} catch (Exception e) {
				}
				try {
					icon2 = activityObject.getString("icon2");
				} catch (Exception e) {
				}
				try {
					icon3 = activityObject.getString("icon3");
				} catch (Exception e) {
				}
				try {
					icon4 = activityObject.getString("icon4");
				} catch (Exception e) {
				}
				
				// The second constructor argument is a literal 0. Each of the six icon paths gets
				// the base URL prefix, even when its key was missing.
				activities.add(new Activity(id, 0, storeId, storeName, name, type, startTime, endTime, address,
						participation, note, content, 
						resources.getString(R.string.url)+listIcon,
						resources.getString(R.string.url)+themeIcon,
						resources.getString(R.string.url)+icon1,
						resources.getString(R.string.url)+icon2,
						resources.getString(R.string.url)+icon3,
						resources.getString(R.string.url)+icon4));
			}
			return activities;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activities;
	}
	
	/**
	 * Any exception, including a reply that is not an array, ends parsing, and the users added
	 * before it are returned. Each icon is kept exactly as the server sent it, without the base
	 * URL.
	 */
	public static List<UserEntity> getCollectors(Context context, int storeId, int startLimit, int pageCount) {
		Resources resources = context.getResources();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("storeId", String.valueOf(storeId)));
		params.add(new BasicNameValuePair("limitStart", String.valueOf(startLimit)));
		params.add(new BasicNameValuePair("pageCount", String.valueOf(pageCount)));
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getCollectors), params);
		List<UserEntity> users = new ArrayList<UserEntity>();
		try {
			JSONArray collectorsArray = new JSONArray(result);
			UserEntity userEntity;
			int length = collectorsArray.length();
			for(int i = 0; i < length; i++) {
				String name = null;
				String icon = null;
				JSONObject collectorObject = collectorsArray.getJSONObject(i);
				try {
					name = collectorObject.getString("name");
				} catch (Exception e) {
				}
				try {
					icon = collectorObject.getString("icon");
				} catch (Exception e) {
				}
				userEntity = new UserEntity(name, icon);
				users.add(userEntity);
			}
			return users;
		} catch (Exception e) {
		}
		return users;
	}
	
	/**
	 * Posts with null params, so no form body is sent. Reads the same keys as getActivities but
	 * from a single JSON object, and returns null if the reply is not one.
	 */
	public static Activity getFirstActivityItem(Context context) {
		Activity resultActivity = null;
		Resources resources = context.getResources();
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getFirstActivityItem), null);
		try {
			JSONObject activityObject = new JSONObject(result);
			int id = 0;
			String name = null;
			String type = null;
			int storeId = 0;
			String storeName = null;
			String address = null;
			String participation = null;
			String note = null;
			String startTime = null;
			String endTime = null;
			String content = null;
			String listIcon = null;
			String themeIcon = null;
			String icon1 = null;
			String icon2 = null;
			String icon3 = null;
			String icon4 = null;
			try {
				id = activityObject.getInt("id");
			} catch (Exception e) {
			}
			try {
				name = activityObject.getString("name");
			} catch (Exception e) {
			}
			try {
				type = activityObject.getString("type");
			} catch (Exception e) {
			}
			try {
				storeId = activityObject.getInt("storeId");
			} catch (Exception e) {
			}
			try {
				storeName = activityObject.getString("storeName");
			} catch (Exception e) {
			}
			try {
				address = activityObject.getString("address");
			} catch (Exception e) {
			}
			try {
				participation = activityObject.getString("participation");
			} catch (Exception e) {
			}
			try {
				note = activityObject.getString("note");
			} catch (Exception e) {
			}
			try {
				startTime = activityObject.getString("startTime");
			} catch (Exception e) {
			}
			try {
				endTime = activityObject.getString("endTime");
			} catch (Exception e) {
			}
			try {
				content = activityObject.getString("content");
			} catch (Exception e) {
			}
			try {
				listIcon = activityObject.getString("listIcon");
			} catch (Exception e) {
			}
			try {
				themeIcon = activityObject.getString("themeIcon");
			} catch (Exception e) {
			}
			try {
				icon1 = activityObject.getString("icon1");
			} catch (Exception e) {
			}
			try {
				icon2 = activityObject.getString("icon2");
			} catch (Exception e) {
			}
			try {
				icon3 = activityObject.getString("icon3");
			} catch (Exception e) {
			}
			try {
				icon4 = activityObject.getString("icon4");
			} catch (Exception e) {
			}
			
			resultActivity = new Activity(id, 0, storeId, storeName, name, type, startTime, endTime, address,
					participation, note, content, 
					resources.getString(R.string.url)+listIcon,
					resources.getString(R.string.url)+themeIcon,
					resources.getString(R.string.url)+icon1,
					resources.getString(R.string.url)+icon2,
					resources.getString(R.string.url)+icon3,
					resources.getString(R.string.url)+icon4);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultActivity;
	}
	
	/**
	 * Returns version_code as a string, or "" when the request or parse fails. version_name is
	 * read only after version is set, so a missing version_name still lets the code be returned.
	 */
	public static String getLastVersion(Context context) {
		Resources resources = context.getResources();
		String result = doPost(resources.getString(R.string.url)+resources.getString(R.string.getLastVersion), null);
		String version = "";
		try {
			JSONObject versionObject = new JSONObject(result);
			version = versionObject.getString("version_code");
			versionObject.getString("version_name");
		} catch (Exception e) {
		}
		return version;
	}
	
	
	
	/**
	 * Returns at once: each call starts a new thread running HttpClientLoginRunnable, which
	 * receives the handler and context.
	 */
	public static void login(String userName, String userMDPassword, Handler handler, Context context) {
		HttpClientLoginRunnable httpClientLoginRunnable = new HttpClientLoginRunnable(userName, userMDPassword, handler, context);
		Thread thread = new Thread(httpClientLoginRunnable);
		thread.start();
	}
	
	/**
	 * Callback type handed to sendMessage's runnable. Because the interface is package-private,
	 * only classes in this package can implement it.
	 */
	static interface MessageGettedLinstener {
		public void messageGetted(String messageValue);
	}
	
	/**
	 * Returns before any reply: each call starts a new thread running HttpClientMessageRunnable
	 * with the user, content, context and listener.
	 */
	public static void sendMessage(String user, String content, Context context, MessageGettedLinstener messageGettedLinstener) {
		HttpClientMessageRunnable httpClientMessageRunnable = new HttpClientMessageRunnable(user, content, context, messageGettedLinstener);
		Thread thread = new Thread(httpClientMessageRunnable);
		thread.start();
	}
	
	public static String blockSendMessage(String user, String content, Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("content", content));
		// Posts to the base URL itself with no endpoint path appended. Blocks the calling thread
		// and returns the raw reply, or "-1" on a non-200 reply or any exception.
		String messageValue = doPost(context.getResources().getString(R.string.url), params);
		return messageValue;
	}

}
