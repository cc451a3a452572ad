/*
 * Builds signed request payloads for a web service with OAuth 1.0-style HMAC-SHA1 signatures. The
 * constructor loads fixed settings and takes the session ID from AppManager. prepareRequest turns
 * a method into a full URL and makes a fresh nonce and timestamp. It signs the sorted oauth
 * parameters with a key made from the app secret plus the session ID. It returns a JSONObject
 * carrying the session ID, the URL, those parameters, the signature and the caller's JSON. Nonces
 * are recorded per instance so that one instance never reuses one.
 */
package com.zenradex.phototrial.authentication;

import android.util.Base64;

import com.zenradex.phototrial.AppManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class oAuth {
	String webServiceHost;
	String purchasePackageName;
	int courseId;
	String gAnalyticsID;
	int sessionTimeout;
	int webServiceSessionTimeout;
	String oAuthParameterPrefix;
	String oAuthVersion;
	String allowedChars;
	char[] allowChar;
	/**
	 * Every nonce this instance has issued; it grows by one per request and is never cleared.
	 */
	List<Integer> nounces;
	int lastRequest = 0;
	String sessionID = "-1";
	
	public oAuth()
	{
		init();
		sessionID = AppManager.sessionId;
	}
	private void init()
	{	    
	    courseId=1014;
	    this.webServiceHost = "https://api.service.example";
	    webServiceSessionTimeout=550000;
	    gAnalyticsID = "UA-00000000-0"; 
	    purchasePackageName = AppManager.getAppName();
	    
	    nounces=new ArrayList<Integer>();
	    sessionTimeout = webServiceSessionTimeout;
	    oAuthParameterPrefix = "oauth_";
	    oAuthVersion = "1.0";
	    allowedChars="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
	    allowChar=allowedChars.toCharArray();   
	}
	
	/**
	 * nextInt(8888888) yields 0..8888887, so after adding 1111111 each nonce lies in
	 * 1111111..9999998, always seven digits; draws repeat until an unused value appears.
	 */
	private String getNounce()
	{
		int nounce;
		do
		{
			nounce = new Random().nextInt(8888888) + 1111111;
		}
		while(nounces.contains(nounce));
		nounces.add(nounce);
		return nounce+"";
	}		
	
	/**
	 * Each character outside allowedChars becomes % plus its code point in uppercase hex, padded
	 * to two digits, e.g. tab (9) gives "%09" and space gives "%20"; code points above 255 give
	 * three or more hex digits rather than UTF-8 bytes.
	 */
	private String urlEncode(String str)
	{
		String res = "";
		char[] strArr = str.toCharArray();
		int i;
		for (i = 0; i < strArr.length; i++)
		{
			if(allowedChars.contains(""+strArr[i]))
				res+=strArr[i];
			else
			{
				String hex = Integer.toHexString(Character.codePointAt(""+strArr[i], 0)).toUpperCase();
				if (hex.length() == 1)
					hex = '0' + hex;
					
				res+='%'+hex;
			}
		}
		return res;
	}
	/**
	 * Joins pairs in the map's iteration order without encoding, putting & between entries but not
	 * after the last; an empty map gives "".
	 */
	private String buildQuery(Map<String, String> params)
	{
		String query = "";
		int i = 0;
		for (Map.Entry<String, String> kv : params.entrySet())
		{
			query += kv.getKey() + '=' + kv.getValue();

			if (i < params.size() - 1)
				query += '&';
			i++;
		}
		return query;

	}
	/**
	 * Base64.DEFAULT wraps lines and ends the output with a newline, so the signature carries a
	 * trailing line break.
	 */
	public static String sha1(String clearString, String key)
	{
		byte[] result_;
		result_ = null;
        try
        {
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"),
					"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			result_ = mac.doFinal(clearString.getBytes("UTF-8"));
		}
       	catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				  }
		return Base64.encodeToString(result_, Base64.DEFAULT);
	}
	public Object prepareRequest(String method, String json)
	{
		// Quotes are stripped so a session ID stored as a JSON string, e.g. "\"42\"", gives the
		// same key as 42.
		String consumerSecretFinal = AppManager.getSecret() + sessionID.replace("\"", "");
		String normUrl = webServiceHost;
		// "/user" becomes host + "/user", "user" becomes host + "/user", and anything starting
		// with "http" is used unchanged.
		if (method.indexOf('/') == 0)
			method = normUrl + method;
		else if (method.indexOf("http") != 0)
			method = normUrl + '/' + method;

		String nounce = getNounce();
		String timestamp = new Date().getTime() + "";
		// With no token the oauth_token parameter is left out and the signing key ends in a bare
		// "&".
		String token = null;
		String tokenSecret = null;
		String consumerKey = AppManager.getAppName();
		
		String httpMethod = "POST";
		
		Map<String, String> query = new HashMap<String, String>();
		query.put("oauth_consumer_key", consumerKey);
		query.put("oauth_nonce", nounce);
		query.put("oauth_signature_method", "HMAC-SHA1");
		query.put("oauth_timestamp", timestamp);
		query.put("oauth_version", oAuthVersion);
		if (token != null)
			query.put("oauth_token", token);

		// The signature base string needs the parameters in sorted order
		Map<String, String> sortedQuery = new TreeMap<String, String>(query);
		// The lowercased URL is both signed and sent as normurl, so the server must sign the same
		// lowercase form.
		String normMethod = method.toLowerCase();
		String normQuery = buildQuery(sortedQuery);
		
		// The query is encoded as a whole, so its '=' and '&' become %3D and %26 inside the base
		// string.
		String sbs = httpMethod.toUpperCase() + '&' + urlEncode(normMethod) + '&' + urlEncode(normQuery);
		String key = urlEncode(consumerSecretFinal) + '&' + ((tokenSecret == null) ? ""
				: urlEncode(tokenSecret));
		String oAuthSignature = sha1(sbs, key);
		
		JSONObject reqData = new JSONObject();
		try
		{
			reqData.put("sessionID", sessionID);
			reqData.put("normurl", normMethod);
			
			// Copying from the unsorted map is fine because JSONObject lookups do not depend on
			// key order.
			for (Map.Entry<String, String> kv : query.entrySet())
			{
				reqData.put(kv.getKey(), kv.getValue());
			}
			reqData.put("oauth_signature", oAuthSignature);
			reqData.put("json", json);
			
			Iterator<String> myIter = reqData.keys();
			
			List<String> sortKey=new ArrayList<String>();
			while(myIter.hasNext()) sortKey.add(myIter.next());
			Collections.sort(sortKey);
			
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
		// If a JSONException occurs, the partly filled object is still returned.
		return reqData;
	}
	
}
