package com.renvadex.seller.support;

import android.annotation.TargetApi;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net.CookieManager that reads and writes cookies through the WebView cookie store.
 */
@TargetApi(9)
public class WebViewCookieManager extends CookieManager {
	
	private final String tag = WebViewCookieManager.class.getSimpleName();
	private android.webkit.CookieManager webViewCookies;

	public WebViewCookieManager() {
		this(null, null);
	}

	/**
	 * The store argument is not passed on, because super receives null. All cookie reads and
	 * writes go to the WebView's shared cookie manager.
	 */
	public WebViewCookieManager(CookieStore store, CookiePolicy policy) {
		super(null, policy);
		webViewCookies = android.webkit.CookieManager.getInstance();
	}

	/**
	 * Returns at most one "Cookie" header holding the WebView cookie string for the full URL, or
	 * an empty map. Null arguments throw.
	 */
	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		//	do pre-condition validation
		if (uri == null || requestHeaders == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		
		//	declare local variable
		String url = uri.toString();
		Map<String, List<String>> resultHeaders = new HashMap<String, List<String>>();
		
		//  get cookie in web view 
		String cookie = webViewCookies.getCookie(url);
		AppLogger.logInfo(tag, "get(URI: " + url + ", Map<String, List<String>> requestHeaders), cookie: " + cookie);
		
		//	only put in result header if one or more cookies existed
		if (cookie != null) {
			resultHeaders.put("Cookie", Arrays.asList(cookie));
		}
		
		return resultHeaders;
	}

	/**
	 * Throws because no java.net cookie store backs this manager.
	 */
	@Override
	public CookieStore getCookieStore() {
		//	unsupported method
		throw new UnsupportedOperationException();
	}

	/**
	 * Null arguments are ignored here, unlike get, which throws.
	 */
	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) {
		//	do pre-condition validation
		if (uri == null || responseHeaders == null) { return; }
		
		//	declaration local variables
		String url = uri.toString();
	
		AppLogger.logInfo(tag, "put(URI: " + url + ", Map<String, List<String>> responseHeaders)");
		
		//	save every cookie of the response to the web view.
		for (String headerKey : responseHeaders.keySet()) {
			//	checking key is null
			if (headerKey == null) { continue; }
			
			//	checking key is set-cookie2 or set-cookie
			if ("Set-Cookie2".equalsIgnoreCase(headerKey) || "Set-Cookie".equalsIgnoreCase(headerKey)) {
				List<String> cookies = responseHeaders.get(headerKey);
				
				//	iterate all cookies and save them
				for (String cookie : cookies) {
					webViewCookies.setCookie(url, cookie);
				}
			}
		}
	}
}
