/*
 * Sends session data to the server at Appsee.serverUrl as HTTP POSTs. buildReport collects device,
 * app and clock details into a JSON object and posts it. uploadFile wraps raw bytes in a multipart
 * body that it builds by hand, with text fields for a report id, pts and duration. Both paths
 * create a new DefaultHttpClient with 60-second connect and read timeouts, share this instance's
 * cookie store, add the same default headers, and pass the reply to parseResponse, which turns a
 * server error field into an exception. Each request is stored as currentRequest under the
 * class-wide lock before it runs, so runRequest can act on it from another thread; releaseClient
 * then shuts the client down and clears that field.
 */
package com.appsee;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jcodec.NALUnit;
import org.jcodec.PictureParameterSet;
import org.json.JSONArray;
import org.json.JSONObject;

class ReportSender {

  /**
   * Static, so every sender puts the same value into the last of the default headers.
   */
  private static String clientTag = "";
  /**
   * Static, so one monitor guards currentRequest for all instances; runRequest holds it for the
   * whole AbortTask run, so a new request's setCurrentRequest waits until that task finishes.
   */
  private static Object lock = new Object();
  private final int timeoutMs = 60000;
  /**
   * The request now executing, or null between requests; it is set before execute and reset by
   * releaseClient.
   */
  HttpRequestBase currentRequest = null;
  /**
   * One store per sender, attached to each new client, so cookies from one response go out with
   * later requests from this sender even though every request uses a fresh client.
   */
  private BasicCookieStore cookieStore = new BasicCookieStore();

  ReportSender() {

  }

  /**
   * Blocks the caller, holding lock, until an AbortTask started on a new thread for this sender
   * returns; an interrupt during the wait is logged and not rethrown.
   */
  public void runRequest() {
    synchronized (lock) {
      // Nothing to act on when no request is stored or the stored one is already aborted.
      if ((this.currentRequest == null) || (this.currentRequest.isAborted())) {
      } else {
        Thread t = new Thread(new AbortTask(this));
        try {
          t.start();
          t.join();
        } catch (InterruptedException e) {
          Logger.logError(e, NALUnit.I(""));
        }
      }
    }
  }

  /**
   * The fraction at index 0 is sent as frame time and the one at index 1 as pts, each split into
   * numerator and denominator fields. The result is the server's parsed JSON, or an exception if
   * the reply has an error field.
   */
  public JSONObject buildReport(String sessionId) throws Exception {
    String url = (new StringBuilder()).insert(0, Appsee.serverUrl).append(NALUnit.I("")).toString();
    JSONObject jsonData = new JSONObject();
    // Needs at least two entries; a shorter array throws ArrayIndexOutOfBoundsException before
    // anything is sent.
    Fraction[] fractions = Clock.getFractions();
    Fraction frameTime = fractions[0];
    Fraction pts = fractions[1];
    jsonData.put(PictureParameterSet.I(""), Clock.getModel());
    jsonData.put(NALUnit.I(""), Clock.getManufacturer());
    jsonData.put(PictureParameterSet.I(""), Clock.getOsVersion());
    jsonData.put(NALUnit.I(""), Clock.getApiLevel());
    jsonData.put(PictureParameterSet.I(""), Clock.getLanguage());
    // Sent as the enum ordinal, so reordering the orientation constants changes the number the
    // server receives.
    jsonData.put(NALUnit.I(""), Clock.getOrientation().ordinal());
    jsonData.put(PictureParameterSet.I(""), pts.numerator);
    jsonData.put(NALUnit.I(""), pts.denominator);
    // The timestamp is taken when the payload is built, not when it is sent.
    jsonData.put(PictureParameterSet.I(""), StringUtils.formatUtc(new Date()));
    jsonData.put(NALUnit.I(""), sessionId);
    // Added only when present, so the server must accept a payload without this key.
    Object freePool = ResourceCleaner.getFreePool();
    if (freePool != null) {
      jsonData.put(PictureParameterSet.I(""), freePool);
    }
    jsonData.put(NALUnit.I(""), Clock.getTimeZone());
    jsonData.put(PictureParameterSet.I(""), Clock.getCarrierName());
    jsonData.put(NALUnit.I(""), frameTime.denominator);
    jsonData.put(PictureParameterSet.I(""), frameTime.numerator);
    jsonData.put(NALUnit.I(""), Clock.getAppVersion());
    jsonData.put(PictureParameterSet.I(""), Clock.getAppName());
    jsonData.put(NALUnit.I(""), Clock.getNetworkType());
    jsonData.put(PictureParameterSet.I(""), Clock.getBuildNumber());
    // The encoder names become a JSON array, and the key is left out when the list is null.
    List<String> codecs = VideoEncoder.listEncoderNames();
    if (codecs != null) {
      jsonData.put(NALUnit.I(""), new JSONArray(codecs));
    }
    // Logs the whole payload at level 1 before it is posted.
    AppseeLog.log((new StringBuilder()).insert(0, PictureParameterSet.I("")).append(jsonData).toString(), 1);
    return postJson(url, jsonData);
  }

  /**
   * pts and duration are written as decimal strings because multipart fields are text; the reply
   * is parsed the same way as in buildReport.
   */
  public JSONObject uploadFile(byte[] data, String reportGuid, String fileType, long pts, long duration) throws Exception {
    String url = (new StringBuilder()).insert(0, Appsee.serverUrl).append(PictureParameterSet.I("")).toString();
    Map<String, String> keyValue = new HashMap<>();
    keyValue.put(NALUnit.I(""), reportGuid);
    keyValue.put(PictureParameterSet.I(""), Long.toString(pts));
    keyValue.put(NALUnit.I(""), Long.toString(duration));

    // The fields are written in HashMap iteration order, which does not have to match the order of
    // the put calls.
    return postMultipart(url, data, fileType, keyValue);
  }

  /**
   * Sends the JSON text as a string entity and parses the reply into a JSONObject.
   */
  private JSONObject postJson(String url, JSONObject json) throws Exception {
    DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpParams params = httpClient.getParams();
    // Both the connect timeout and the socket read timeout are 60000 ms, the same figure as
    // timeoutMs.
    HttpConnectionParams.setConnectionTimeout(params, 60000);
    HttpConnectionParams.setSoTimeout(params, 60000);
    HttpPost postRequest = new HttpPost(url);
    postRequest.setHeader(NALUnit.I(""), PictureParameterSet.I(""));
    postRequest.setHeader(NALUnit.I(""), PictureParameterSet.I(""));
    addDefaultHeaders(postRequest);
    StringEntity postString = new StringEntity(json.toString(), NALUnit.I(""));
    postRequest.setEntity(postString);

    String responseBody;
    BasicResponseHandler responseHandler = new BasicResponseHandler();
    httpClient.setCookieStore(this.cookieStore);

    setCurrentRequest(postRequest); // we need to track this so that we can abort if required
    // Blocks until the response arrives; BasicResponseHandler returns the body for a status below
    // 300 and throws HttpResponseException for any other status.
    responseBody = httpClient.execute(postRequest, responseHandler);


    // Passing null shuts this client's connections down and clears currentRequest, so a later
    // runRequest finds nothing to act on.
    releaseClient(null, httpClient);

    return parseResponse(responseBody);
  }


  /**
   * The body is a text preamble with one boundary-delimited part per key-value pair plus a part
   * header carrying the mime type, then the raw bytes, then the closing boundary. The boundary
   * ends in a random UUID, so it is unlikely to appear inside the data.
   */
  private JSONObject postMultipart(String url, byte[] multipartContent, String mime, Map<String, String> postKeyValue) throws Exception {
    StringBuilder keyValueBuilder = new StringBuilder();
    String Boundary = (new StringBuilder()).insert(0, PictureParameterSet.I("")).append(UUID.randomUUID().toString().replace(NALUnit.I(""), "")).toString();

    // Collect post key-values
    for (Map.Entry<String, String> entry : postKeyValue.entrySet()) {
      keyValueBuilder.append((new StringBuilder()).insert(0, PictureParameterSet.I("")).append(Boundary).append(NALUnit.I("")).toString());
      keyValueBuilder.append((new StringBuilder()).insert(0, PictureParameterSet.I("")).append(entry.getKey()).append(NALUnit.I("")).toString());
      keyValueBuilder.append((String) entry.getValue() + PictureParameterSet.I(""));
    }

    // Collect file stream
    keyValueBuilder.append((new StringBuilder()).insert(0, NALUnit.I("")).append(Boundary).append(PictureParameterSet.I("")).toString());
    keyValueBuilder.append((new StringBuilder()).insert(0, NALUnit.I("")).append(mime).append(PictureParameterSet.I("")).toString());
    keyValueBuilder.append(NALUnit.I(""));

    //Closing
    String endBoundary = (new StringBuilder()).insert(0, PictureParameterSet.I("")).append(Boundary).append(NALUnit.I("")).toString();

    // getBytes uses the platform default charset. Example: a 200-byte preamble, a 5000-byte file
    // and a 40-byte end give a 5240-byte array.
    byte[] pre = keyValueBuilder.toString().getBytes();
    byte[] end = endBoundary.getBytes();
    // Combine key-values and file stream
    byte[] result = new byte[pre.length + multipartContent.length + end.length];
    System.arraycopy(pre, 0, result, 0, pre.length);
    System.arraycopy(multipartContent, 0, result, pre.length, multipartContent.length);
    System.arraycopy(end, 0, result, pre.length + multipartContent.length, end.length);

    DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpParams params = httpClient.getParams();

    HttpConnectionParams.setConnectionTimeout(params, 60000);
    HttpConnectionParams.setSoTimeout(params, 60000);
    HttpPost postRequest = new HttpPost(url);
    postRequest.setHeader(PictureParameterSet.I(""), NALUnit.I(""));
    // This header carries the same Boundary string that separates the parts in the body; if the
    // two differ, the server cannot split the parts.
    postRequest.setHeader(PictureParameterSet.I(""), (new StringBuilder()).insert(0, NALUnit.I("")).append(Boundary).toString());
    // The length comes from the finished array, so with the example above the header value is
    // 5240.
    postRequest.setHeader(PictureParameterSet.I(""), Integer.toString(result.length));
    addDefaultHeaders(postRequest);
    ByteArrayEntity postString = new ByteArrayEntity(result);
    postRequest.setEntity(postString);

    String responseBody;
    BasicResponseHandler responseHandler = new BasicResponseHandler();
    httpClient.setCookieStore(this.cookieStore);
    setCurrentRequest(postRequest); // we need to track this so that we can abort if required
    responseBody = httpClient.execute(postRequest, responseHandler);

    releaseClient(null, httpClient);

    return parseResponse(responseBody);
  }

  /**
   * Throws if the body is not a JSON object. optString returns null when the error field is
   * missing, so the exception is thrown only when the field is present, with its text as the
   * message.
   */
  private JSONObject parseResponse(String responseBody) throws Exception {
    JSONObject response = new JSONObject(responseBody);
    String serverError = response.optString(PictureParameterSet.I(""), null);

    if (serverError != null)
      throw new Exception(serverError);
    return response;
  }

  /**
   * Adds five headers: the session id and API key from RemoteSettings, the SDK version, a fixed
   * value, and clientTag. addHeader appends and does not replace an existing header.
   */
  private void addDefaultHeaders(HttpRequestBase request) {
    request.addHeader(NALUnit.I(""), RemoteSettings.getInstance().getSessionId());
    request.addHeader(PictureParameterSet.I(""), RemoteSettings.getInstance().getApiKey());
    request.addHeader(NALUnit.I(""), Appsee.sdkVersion);
    request.addHeader(PictureParameterSet.I(""), NALUnit.I(""));
    request.addHeader(PictureParameterSet.I(""), ReportSender.clientTag);
  }

  private void setCurrentRequest(HttpRequestBase request) {
    synchronized (lock) {
      this.currentRequest = request;
    }
  }

  /**
   * The request argument becomes the new currentRequest; both callers pass null.
   */
  private void releaseClient(HttpRequestBase request, DefaultHttpClient client) {
    client.getConnectionManager().shutdown();
    setCurrentRequest(request);
  }
}
