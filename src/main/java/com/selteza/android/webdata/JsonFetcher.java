/*
 * Sends a blocking HTTP GET through the Apache client and parses the whole response body as one
 * JSON object. fetchJson returns null when the response has no entity or when a protocol, I/O or
 * JSON error occurs; the error is printed, not thrown. The response status is not examined, so
 * only the body decides the result. Each call creates its own client and shuts down its connection
 * manager in the finally block. readStream gathers the body as text before parsing.
 */
package com.selteza.android.webdata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher{

 private static String readStream(InputStream is) {
   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
   StringBuilder sb = new StringBuilder();
   String line = null;
   try {
     while ((line = reader.readLine()) != null) {
       // Every line gets a newline appended, including the last one. After a read error the text
       // collected so far is still returned, and the JSON parse then decides whether it is usable.
       sb.append(line + "\n");
     }
   } catch (IOException e) {
     e.printStackTrace();
   } finally {
     try {
       is.close();
     } catch (IOException e) {
       e.printStackTrace();
     }
   }
   return sb.toString();
 }

 public static JSONObject fetchJson(String url){
  HttpClient client = new DefaultHttpClient();
  HttpGet request = new HttpGet(url);
  JSONObject object = null;

  try {
   HttpResponse response = client.execute(request);
   HttpEntity entity = response.getEntity();
   if (entity != null){
    InputStream stream = entity.getContent();
    object = new JSONObject(readStream(stream));
    stream.close();
   }
  } catch (ClientProtocolException e) {
   e.printStackTrace();
  } catch (IOException e) {
   e.printStackTrace();
  } catch (JSONException e) {
   e.printStackTrace();
  } finally {
   // Runs on success and on every caught failure, so connections are released either way.
   client.getConnectionManager().shutdown();
  }
  
  return object;
 }
}
