package com.selteza.android.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.selteza.android.logging.Logger;

public class JsonUtils {

	/**
	 * Reads the whole stream as platform-default text and parses it. Line breaks are dropped when
	 * lines are joined. Returns null if reading or parsing fails.
	 */
	public static JSONObject readJsonFromStream(InputStream stream){
		String jsonString = "";

		//grab a reader to parse the json
		InputStreamReader streamReader = new InputStreamReader(stream);
		BufferedReader bufferedReader = new BufferedReader(streamReader, 1024);

		//read the entire file and put its contents in a string.
		StringBuilder jsonBuilder = new StringBuilder();
		String jsonLine;
		try {
			while ((jsonLine = bufferedReader.readLine()) != null){
				jsonBuilder.append(jsonLine);
			}

			//coerce this into a string
			jsonString = jsonBuilder.toString();
			streamReader.close();
			stream.close();
			bufferedReader.close();
		} catch (IOException e) {
			Logger.logError("IO Error reading file "+e.toString());
		} finally {
			try { bufferedReader.close(); } catch (IOException e) {}
		}


		//parse and return the json object
		JSONObject jsonObject=null;

		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			Logger.logError("Error parsing data "+e.toString());
		}

		return jsonObject;
	}

	/**
	 * GETs url and parses the body as one JSON object. Any exception, including one from a
	 * response without a body, or a parse error returns null.
	 */
	public static JSONObject fetchJson(String url){
		
		InputStream iStream = null;
		String json = "";
		
		HttpClient httpClient = new DefaultHttpClient(); 
		//fetch the data from the server
		try { 
		    HttpGet httpPost = new HttpGet(url); 
		    HttpResponse httpResponse = httpClient.execute(httpPost); 
		    HttpEntity httpEntity = httpResponse.getEntity(); 
		    iStream = httpEntity.getContent(); 		              
		  
		} catch(Exception e){ 
			Logger.logError("Error in http connection "+e.toString()); 
			httpClient.getConnectionManager().shutdown();
		}
		
		//now convert the json to a string
		if (iStream != null){
			
			try {
				// JSON is UTF-8 text. Each line is rejoined with a trailing newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"),8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			        sb.append(line + "\n");
			    }
			    iStream.close();
			    json = sb.toString();
			    
			} catch (Exception e) { 
			    Logger.logError("Error converting result "+e.toString());
			} finally {
			    try { iStream.close(); } catch (IOException e) {}
			    httpClient.getConnectionManager().shutdown();
			}			
			
			//now parse the json string into a JsonObject
			try{
	        	return  new JSONObject(json);
			}catch(JSONException e){
		        Logger.logError("Error parsing data "+e.toString());
			}
		}
		
		return null;

	}
	
	/**
	 * Reads fileDir/fileName fully and parses it. Returns null if the file is missing, unreadable
	 * or not a JSON object.
	 */
	public static JSONObject readJsonFromFile(String fileDir, String fileName){

		//coerce into a json object
		JSONObject jsonObject = null;
		String jsonString = null;

		//read the json from the file
		File file = new File(fileDir,fileName);
		FileReader reader;
		int size =1024;

		char[] data = new char[size];
		int charsRead =0;
		StringBuilder jsonBuilder = new StringBuilder();

		//read the file into a string
		try {
			reader = new FileReader(file);

			while (charsRead !=-1){
				charsRead = reader.read(data, 0, size);

				if (charsRead > 0) {
					jsonBuilder.append(data, 0, charsRead);
				}
			}

			//close the stream
			reader.close();


			//coerce this into a string
			jsonString = jsonBuilder.toString();
		} catch (FileNotFoundException e) {
			Logger.logError("File was not found exception"+e.toString());
			return jsonObject;
		} catch (IOException e) {
			Logger.logError("Error reading from file "+e.toString());
			return jsonObject;
		}

		//parse and return the json object
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			Logger.logError("Error parsing data "+e.toString());
		}

		return jsonObject;
	}

	/**
	 * Replaces any existing file with data in the platform default charset. Failures are only
	 * logged.
	 */
	public static void writeStringToFile(String data, String dirName, String fileName){
		FileWriter jsonFileWriter = null;
		File file = new File(dirName,fileName);
		try {
			jsonFileWriter = new FileWriter(file);
			jsonFileWriter.write(data);
			jsonFileWriter.flush();
			jsonFileWriter.close();
		} catch (FileNotFoundException e) {
			Logger.logError("File was not found exception "+e.toString());
		} catch (IOException e) {
			Logger.logError("Error IO Exception "+e.toString());
		} finally {
			if (jsonFileWriter != null) {
				try { jsonFileWriter.close(); } catch (IOException e) {}
			}
		}		
	}
}
