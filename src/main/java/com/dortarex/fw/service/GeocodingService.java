/*
 * Turns coordinates into a formatted address, and an address into coordinates plus a formatted
 * address, using a geocode JSON endpoint built with toServerUrl. Each method starts its own
 * Thread, so the callbacks run on that background thread rather than the caller's. Both methods
 * read only the first entry of the "results" array. An empty array, or any exception from the
 * network, encoding or JSON parsing, goes to the failure callback.
 */
package com.dortarex.fw.service;

import android.content.Context;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodingService extends AbstractServerControllerConnector {

	/**
	 * MessageFormat template in which {0} receives the language code and {1} the URL-encoded
	 * address.
	 */
	private final String GEOCODING_URL_TEMPLATE = toServerUrl("maps/api/geocode/json?language={0}iw&address={1}&sensor=false");
	/**
	 * Query prefix for reverse lookups; the language, latlng and sensor parameters are appended by
	 * string concatenation.
	 */
	private final String REVERSE_GEOCODING_URL_TEMPLATE = toServerUrl("maps/api/geocode/json?");
	
	public GeocodingService(Context context) {
		super(context);
	}
	/**
	 * This method finds string address from lat and lon parameters
	 * @param lat
	 * @param lon
	 * @param sucAction runs when success - runs with parameter (String fullAddress) 
	 * @param failAction
	 */
	public void getAddressString(final double lat, final double lon, final TAction<String> sucAction, final Action failAction) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String full_address = "";
				try {
					
					// For lat 32.1 and lon 34.8 this appends
					// "language=en&latlng=32.1,34.8&sensor=false"; the doubles are printed with
					// Java's default conversion and are not rounded.
					String url = REVERSE_GEOCODING_URL_TEMPLATE + "language=en" + "&latlng=" + lat + "," + lon + "&sensor=false";
					
					HttpClient client = getHTTPClient();
					HttpGet httpget = new HttpGet(url);

				      // Execute HTTP Get Request
				      HttpResponse response;
				      
			          response = client.execute(httpget);
					  HttpEntity entity = response.getEntity();
					  InputStream in = entity.getContent();
					  
					  // The whole body is read into one string before it is parsed as a JSON
					  // object.
					  String strResponse = convertStreamToString(in);
					  JSONObject jsonObj = new JSONObject(strResponse);
					  JSONArray jsonArray = jsonObj.getJSONArray("results");
					  // Only formatted_address from the first result is used; with no results
					  // failAction runs and sucAction does not.
					  if(jsonArray.length() != 0) {
						  full_address = jsonArray.getJSONObject(0).getString("formatted_address");
						  RLog.d("getAddressString", "full= " + full_address);
						  
						  sucAction.execute(full_address);
					  }
					  else {
						  failAction.execute();
					  }
				} catch (Exception e) {
					// Any exception inside the try reaches failAction, including one thrown by
					// sucAction itself.
					failAction.execute();
				}

			}
		}).start();
		
	}
	
	/**
	 * Finds full address string and coordinates from given string address.
	 * @param address
	 * @param onSuccess	passes the results set (LatLng latLng, String fullAddress)
	 * @param onFail
	 */
	public void getFullLocationAndCoordsFromAddress(final String address, final TAction2Params<LatLng,String> onSuccess, final TAction onFail) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// The address is URL-encoded as UTF-8 before it fills {1}, so spaces and
					// non-ASCII text are valid in the query; a null address throws and reaches
					// onFail.
					String addressToFind = URLEncoder.encode(address, "UTF-8");
					String url = MessageFormat.format(GEOCODING_URL_TEMPLATE, new Object[] { "en", addressToFind });
					
					HttpClient client = getHTTPClient();
					HttpGet httpget = new HttpGet(url);

				      // Execute HTTP Get Request
				      HttpResponse response;
				      
			          response = client.execute(httpget);
					  HttpEntity entity = response.getEntity();
					  InputStream in = entity.getContent();
					  
					  String strResponse = convertStreamToString(in);
					  JSONObject jsonObj = new JSONObject(strResponse);
					  JSONArray jsonArray = jsonObj.getJSONArray("results");
					  if(jsonArray.length() != 0) {
						    String full_address = jsonArray.getJSONObject(0).getString("formatted_address");
						    // Coordinates come from results[0].geometry.location, and the LatLng
						    // is built with 0 as its third argument.
						    JSONObject jsonGeometry = jsonArray.getJSONObject(0).getJSONObject("geometry");
						    double lng = jsonGeometry.getJSONObject("location").getDouble("lng");
						    double lat = jsonGeometry.getJSONObject("location").getDouble("lat");
						    
						  	onSuccess.execute(new LatLng(lat, lng, 0), full_address);
					  }
					  else {
						  // onFail gets "error" when there are no results, and the exception
						  // message, which may be null, otherwise.
						  onFail.execute("error");
					  }
				  
					} catch (Exception e) {
						onFail.execute(e.getMessage());
					}
			}
		}).start();
		
	}
	
}
