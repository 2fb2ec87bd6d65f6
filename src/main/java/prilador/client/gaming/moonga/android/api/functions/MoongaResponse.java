package prilador.client.gaming.moonga.android.api.functions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.http.util.ByteArrayBuffer;

import prilador.client.android.util.Log;

public class MoongaResponse {

	/** Class' TAG for logging purposes */
	private static final String TAG = "MoongaResponse";
	/** Variable used to map server response parameters */
	private Map<String, List<ArrayList<String>>> responseMap = new HashMap<String, List<ArrayList<String>>>();
	/** List used to store the response lines for parsing */
	private List<String> responseList = new ArrayList<String>();
	
	/** List used in conjunction with responseMap that holds values iterating them for parsing */
	private final Map<String, Iterator<String>> currentValueList = new HashMap<String, Iterator<String>>();
	/** List used in conjunction with responseMap that holds value lines iterating them for parsing */
	private final Map<String, Iterator<ArrayList<String>>> currentList = new HashMap<String, Iterator<ArrayList<String>>>();
	/** In case of a download image function, this variable will store the image */
	private ByteArrayOutputStream file = null;
	/** Function name associated to this response */
	private String functionName = "";
	/** Response line iterator that is used to parse the response lines */
	private Iterator<String> responseLineIterator = null;

	private String xmlContent = "";
	
	public MoongaResponse(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * Stores a downloaded file (e.g. an image)
	 * 
	 * @param inputStream
	 *            response from the server
	 */
	public void parse(InputStream inputStream) {
	    BufferedInputStream bis = new BufferedInputStream(inputStream);
	    ByteArrayBuffer baf = new ByteArrayBuffer(500);
		try {
		    int symbol;
		    while ((symbol = bis.read()) != -1) {
		    	baf.append(symbol);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception while trying to read downloaded file: ", e);
		}
		file = new ByteArrayOutputStream();
		try {
			file.write(baf.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "Exception while trying to write file in MoongaResponse file property: ", e);			
		}
	}

	public void parseXml(InputStream inputStream) {
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
		    Reader reader = new BufferedReader(
		            new InputStreamReader(inputStream, "ISO-8859-1"));
		    int n;
		    while ((n = reader.read(buffer)) != -1) {
		        writer.write(buffer, 0, n);
		    }
		} catch (IOException e) {
			Log.e(TAG, "Exception during request response parsing", e);
			return;
		}
		xmlContent = writer.toString();
	}
	
	/**
	 * Parse functions response
	 * 
	 * @param bufferedReader
	 *            response from the server
	 */
	public void parse(BufferedReader bufferedReader) {
			String line = "";
			while (line != null) {
				try {
					line = bufferedReader.readLine();
				} catch (IOException e) {
					// The lines read so far stay readable, by key and one by one.
					Log.e(TAG, "Exception during request response parsing", e);
					break;
				}
				if (line != null) {
					responseList.add(line);
					Log.i(TAG, functionName + " response line: " + line);
					String[] tempList = line.split("\t");
					if (tempList.length != 0) {
						ArrayList<String> valueList = new ArrayList<String>();
						for (int i = 1; i < tempList.length; i++) {
							valueList.add(tempList[i]);
						}

						String key = tempList[0];

						if (responseMap.containsKey(key)) {
							responseMap.get(key).add(valueList);
						} else {
							ArrayList<ArrayList<String>> tempArray = new ArrayList<ArrayList<String>>();
							tempArray.add(valueList);
							responseMap.put(key, tempArray);
						}
					}
				}
			}
			responseLineIterator = responseList.iterator();
			Log.i(TAG, "Response map for " + functionName + ": " + responseMap.toString());
	}

	/**
	 * Used to check if a parameter has values
	 * 
	 * @param value
	 *            parameter name
	 * @return true/false if the parameter has values or not
	 */
	public boolean has(String value) {
		return responseMap.containsKey(value);
	}

	/**
	 * Gets next parameter response line
	 * @return response line or null if ended
	 */
	public String getNextParameter() {
		String returnValue = null;
		try {
			returnValue = responseLineIterator.next();
		} catch (NoSuchElementException e) {
		}
		return returnValue;
	}

	/**
	 * Used to get next value of a parameter
	 * 
	 * @param value
	 *            parameter name
	 * @return value if it exists or null
	 */
	public String getNextParameter(String value) {
		String returnValue = null;
		if (this.has(value)) {
			try {
				if (responseMap.get(value) == null) {
					return null;
				}
				if (!currentList.containsKey(value)) {
					currentList.put(value, responseMap.get(value).iterator());
				}
				Iterator<ArrayList<String>> nowList = currentList.get(value);
				if (!currentValueList.containsKey(value)) {
					currentValueList.put(value, nowList.next().iterator());
				}
				Iterator<String> nowValue = currentValueList.get(value);
				if (nowValue.hasNext()) {
					returnValue = nowValue.next();
				}
				if (returnValue == null) {
					if (nowList.hasNext()) {
						currentValueList.remove(value);
						returnValue = getNextParameter(value);
					} else {
						currentList.remove(value);
					}
				}
			} catch (NoSuchElementException e) {
				Log.e(TAG, "Exception while trying to get element: ", e);
			}
		}
		return returnValue;
	}

	/**
	 * Gets file if downloaded from Moonga repository
	 * 
	 * @return downloaded file or null
	 */
	public ByteArrayOutputStream getFile() {
		return this.file;
	}

	public String getXmlContent() {
		return xmlContent;
	}

}
