package prilador.client.gaming.moonga.android.api.functions;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import prilador.client.android.util.Log;
import prilador.client.gaming.moonga.android.MoongaStatus;
import prilador.client.gaming.moonga.android.MoongaStatus.StatusCode;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaAPIUnlogged;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.integration.PlatformProvider;

public abstract class MoongaFunction {

	/**
	 * Function inner class that uses AsyncTask to call the function
	 */
	public class FunctionExecute extends AsyncTask<HttpUriRequest, Void, MoongaStatus> {

		/** TAG for logging purposes */
		private final static String TAG = "FunctionExecute";
		private int retry = 0;
		private final static int maxRetry = 3;
		private MoongaFunction moongaFunction = null;
		private MoongaFunctionResult functionResult = null;
		private MoongaResponse moongaResponse = null;
		List<String> rewadsList = null;

		public FunctionExecute(MoongaFunction moongaFunction, MoongaFunctionResult functionResult) {
			this.moongaFunction = moongaFunction;
			this.functionResult = functionResult;
		}

		private MoongaStatus call(HttpUriRequest request) {
			retry++;
			MoongaStatus moongaStatus = null;
			boolean xml = false;
			boolean image = false;
			InputStream inputStream = null;
			BufferedReader bufferedReader = null;
			HeaderElement[] headerElements = null;
			try {
				Log.i(MoongaFunction.TAG, "Calling URL: " + request.getURI());
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),httpTimeout);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), httpTimeout);
				HttpResponse httpResponse = httpClient.execute(request);

				Log.i(TAG, request.getURI() + " HTTP code: "+ httpResponse.getStatusLine().getStatusCode());
				if(httpResponse.getStatusLine().getStatusCode()==404){
					// The page is read to its end, which gives its connection back to the pool.
					httpResponse.getEntity().consumeContent();
					moongaStatus = new MoongaStatus(StatusCode.NO_SESSION, MoongaFunction.TAG+".executeRequest");
					return moongaStatus;
				}
				inputStream = httpResponse.getEntity().getContent();
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				headerElements = httpResponse.getEntity().getContentType().getElements();
				retry = 0;
			} catch (ClientProtocolException e) {
				Log.e(MoongaFunction.TAG, "ClientProtocolException during request execution", e);
				if(retry<maxRetry){
					moongaStatus = call(request);
				} else {
					MoongaAPI.getInstance().checkNetWork();
					moongaStatus = new MoongaStatus(StatusCode.EXCEPTION, MoongaFunction.TAG+".executeRequest: ", e);
				}
				return moongaStatus;
			} catch (IOException e) {
				Log.e(MoongaFunction.TAG, "IOException during request execution", e);
				if(retry<maxRetry){
					moongaStatus = call(request);
				} else {
					MoongaAPI.getInstance().checkNetWork();
					moongaStatus = new MoongaStatus(StatusCode.EXCEPTION, MoongaFunction.TAG+".executeRequest: ", e);
				}
				return moongaStatus;
			} catch (Exception e) {
				Log.e(MoongaFunction.TAG, "Exception during request execution", e);
				if(retry<maxRetry){
					moongaStatus = call(request);
				} else {
					MoongaAPI.getInstance().checkNetWork();
					moongaStatus = new MoongaStatus(StatusCode.EXCEPTION, MoongaFunction.TAG+".executeRequest: ", e);
				}
				return moongaStatus;
			}
			for (HeaderElement element : headerElements) {
				if (element.getName().contains("image")) {
					image = true;
					break;
				} else {
					if (element.getName().contains("xml")) {
						xml = true;
						break;
					}
				}
			}
			moongaResponse = new MoongaResponse(MoongaFunction.this.getName());
			if (image) {
				moongaResponse.parse(inputStream);
			} else if(xml){
				moongaResponse.parseXml(inputStream);
			} else {
				moongaResponse.parse(bufferedReader);
			}

			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e(MoongaFunction.TAG, "Exception during inputstream closing", e);
			}
			if(moongaResponse.has(MoongaFunction.AUX)){
				moongaStatus = new MoongaStatus(StatusCode.NO_SESSION, MoongaFunction.TAG+".executeRequest");
				MoongaAPI.getInstance().saveReferenceProtocolFqdn(moongaResponse.getNextParameter(MoongaFunction.AUX));
				moongaStatus.addParameter(MoongaFunction.AUX, MoongaFunction.AUX);
			} else if(moongaResponse.has(MoongaFunction.FUNCTION_KO) && moongaResponse.has(MoongaFunction.NO_SESSION)){
				moongaStatus = new MoongaStatus(StatusCode.NO_SESSION, MoongaFunction.TAG+".executeRequest");
			} else {
				moongaStatus = new MoongaStatus(StatusCode.SUCCESS, MoongaFunction.TAG+".executeRequest");
				if(moongaResponse.has("NOTIFICATION")){
					rewadsList = new ArrayList<String>();
					while(true){
						String reward = moongaResponse.getNextParameter("NOTIFICATION");
						if (reward != null) {
							rewadsList.add(reward);
						} else {
							break;
						}
					}
					moongaStatus.addParameter("notification", rewadsList);
				}
			}
			return moongaStatus;
		}
		
		@Override
		protected MoongaStatus doInBackground(HttpUriRequest... params) {
			MoongaStatus returnStatus = call(params[0]);
			
			if (returnStatus.getStatusCode() != StatusCode.SUCCESS) {
				returnStatus = moongaFunction.setStatusParameter(returnStatus);
			} else {
				returnStatus = moongaFunction.parseResponse(moongaResponse);
			}
			return returnStatus;
		}

		@Override
		protected void onPostExecute(MoongaStatus result) {
			Log.i(TAG, moongaFunction.name + ": " + result.toString());
			if(result.getStatusCode() == StatusCode.NO_SESSION){
				MoongaAPI.getInstance().changeState(new MoongaAPIUnlogged());
			}
			if(rewadsList != null)
				MoongaAPI.getInstance().addRewards(rewadsList);
			if(!MoongaAPI.getInstance().isInGame()&&MoongaAPI.getInstance().getRewards().size()>0){
				MoongaAPI.getInstance().popRewards();
			}
			if (functionResult != null) {
				if (result.getStatusCode() == StatusCode.SUCCESS) {
					functionResult.functionSucceeded(result);
				} else {
					functionResult.functionFailed(result);
				}
			}
		}

	}

	private static final String AUX = "AUX";
	public static final String FUNCTION_KO = "KO";
	public static final String NO_SESSION = "NO SESSION";

	private static DefaultHttpClient httpClient = new DefaultHttpClient(){
		@Override
		protected ClientConnectionManager createClientConnectionManager() {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(
				new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams params = getParams();
			ClientConnectionManagerFactory ccmf = (ClientConnectionManagerFactory)params.getParameter( 
		              "http.connection-manager.factory-object"); 
		    if (ccmf == null) { 
		        String className = (String)params.getParameter( 
		                 ClientPNames.CONNECTION_MANAGER_FACTORY_CLASS_NAME); 
		        if (className != null) { 
		            try { 
		                Class<?> clazz = Class.forName(className); 
		                ccmf = (ClientConnectionManagerFactory)clazz.newInstance(); 
		            } catch (ClassNotFoundException ex) { 
		                throw new IllegalStateException("Invalid class name: " + 
		                                                 className); 
		            } catch (IllegalAccessException ex) { 
		                throw new IllegalAccessError(ex.getMessage()); 
		            } catch (InstantiationException ex) { 
		                throw new InstantiationError(ex.getMessage()); 
		            } 
		        } 
		    } 
		    if (ccmf != null) { 
		        return ccmf.newInstance(params, registry); 
		    } else { 
		        return new ThreadSafeClientConnManager(getParams(), registry); 
		    } 

		}
	};
	
	/** Function's TAG for logging purposes */
	private static final String TAG = "MoongaFunction";
	/** Function's address. Can be only the function's name or a full url */
	private String functionUrl = "";

	/** Function's protocol and uri */
	private String protocolFqdn = "";

	/** Function's properly formated name */
	private String name = "";

	/** Api version */
	protected static final String API_VERSION = "1";

	/** Name of the api version parameter in the url */
	protected static final String API = "api";

	/** Constant representation of DWARF DEAMON SLAYER */
	protected static final String CLIENT_NAME = "DwarfDaemonSlayer";
	
	/** Key used to generate the crypto hash */
	private static final String APIK = "YOUR_API_KEY";
	/** Constant used in the url */
	protected static final String IDSET = "0";

	/** Http request timeout */
	private static final int httpTimeout = 40000;
	
	/**
	 * Constructor of the class
	 * 
	 * @param functionUrl
	 *            Function's name or full url
	 * @param name
	 *            Properly formated function name
	 */
	public MoongaFunction(String functionUrl, String name) {
		this.protocolFqdn = MoongaAPI.getInstance().getReferenceProtocolFqdn();
		this.functionUrl = functionUrl;
		this.name = name;
	}

	/**
	 * Constructor of the class
	 * 
	 * @param protocolUri
	 *            Protocol and URI
	 * @param functionUrl
	 *            Function's name or full url
	 * @param name
	 *            Properly formated function name
	 */
	public MoongaFunction(String protocolUri, String functionUrl, String name) {
		this.protocolFqdn = protocolUri;
		this.functionUrl = functionUrl;
		this.name = name;
	}

	/**
	 * Abstract call to the function
	 * 
	 * @param functionResult
	 *            Object where the callback methods will be called
	 */
	public abstract void execute(MoongaFunctionResult functionResult);

	/**
	 * Function to call the API for each function
	 * 
	 * @param request
	 *            Http request
	 * @param functionResult
	 *            Object where the callback methods will be called
	 */
	public void execute(HttpUriRequest request, MoongaFunctionResult functionResult) {
		FunctionExecute functionExecute = new FunctionExecute(this,functionResult);
		functionExecute.execute(request);
	}

	/**
	 * Helper function to generate the crypto variable for each api function
	 * 
	 * @param context
	 *            Application context
	 * @return generated crypto string
	 */
	public String getCrypto(Context context) {
		StringBuilder returnValue = new StringBuilder();
		String stringKey = APIK + "/" + PlatformProvider.getInstance(context).getTierPlatform().getUdid(context) + "/" + IDSET;
		MessageDigest digest = null;
		byte[] result = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Exception during md5 creation");
			return returnValue.toString();
		}
		digest.update(stringKey.getBytes());
		result = digest.digest();
		String result1 = null;
		for (byte b : result) {
			result1 = Integer.toString(b & 0xFF, 16);
			if ((b & 0xFF) < 16) {
				result1 = "0" + result1;
			}
			returnValue.append(result1);
		}
		result1 = returnValue.toString().toUpperCase();
		return result1;
	}

	/**
	 * Get Moonga url for the function
	 * 
	 * @return function url/name
	 */
	public String getUrl() {
		String fullUrl;
		if (!this.functionUrl.contains("http")) {
			fullUrl = this.protocolFqdn + this.functionUrl;
		} else {
			fullUrl = this.functionUrl;
		}
		return fullUrl;
	}

	/**
	 * Get Moonga properly formated function name for the function
	 * 
	 * @return function name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Abstract method to parse the Moonga response
	 * 
	 * @param response
	 *            Moonga response to the function call
	 * @return Moonga Status code
	 */
	public abstract MoongaStatus parseResponse(MoongaResponse response);

	/**
	 * Called with the status of a call that did not succeed, so that subclasses can add extra parameters.
	 * By default the status is returned unchanged.
	 * 
	 * @param status
	 *            status to set the extra parameters.
	 * @return MoongaStatus with an extra parameter if needed.
	 */
	public MoongaStatus setStatusParameter(MoongaStatus status) {
		return status;
	}

}
