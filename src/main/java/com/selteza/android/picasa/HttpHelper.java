/*
 * Wraps one Apache DefaultHttpClient that sends a form POST or a GET and returns the response body
 * stream, plus a reader that turns a stream into a String. GoogleAuth feeds Request's stream
 * straight into StreamToString. Caught failures are printed and become a null stream or an empty
 * or partial string instead of exceptions.
 */
package com.selteza.android.picasa;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

    /**
     * One client serves every request made through this helper instance.
     */
    private HttpClient httpClient = null;

    public HttpHelper(){
        httpClient = new DefaultHttpClient();
    }

    /**
     * Converts each Pair to a BasicNameValuePair, keeping the list order.
     */
    private List<NameValuePair> GetHttpPostParams(ArrayList<Pair<String, String>> paramList) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(paramList.size());
        int i;
        if(paramList != null)
        {
            for(i = 0; i < paramList.size(); i++)
                params.add(new BasicNameValuePair(paramList.get(i).first, paramList.get(i).second));
        }

        return params;
    }


    /**
     * Returns null when building or executing the request throws one of the caught exceptions.
     */
    public InputStream Request(String url, ArrayList<Pair<String, String>> postParams) {
        HttpResponse response = null;
        HttpEntity entity = null;
        InputStream stream = null;

        // A non-null list, even an empty one, selects POST with a URL-encoded form body, and null
        // selects GET.
        if(postParams != null)
        {
            HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(GetHttpPostParams(postParams)));
                response = httpClient.execute(post);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return stream;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return stream;
            } catch (IOException e) {
                e.printStackTrace();
                return stream;
            } catch (IllegalStateException e){
                e.printStackTrace();
                return stream;
            }
        }
        else
        {
            HttpGet get = new HttpGet(url);
            try {
                response = httpClient.execute(get);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return stream;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return stream;
            } catch (IOException e) {
                e.printStackTrace();
                return stream;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return stream;
            }
        }

        // Reached only after execute succeeded; a response with no entity returns null, and the
        // returned stream is not closed here.
        try {
            entity = response.getEntity();
            if (entity != null) {
                stream =  entity.getContent();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * Reads one byte at a time and writes each value 0 to 255 as one char. A null stream gives "",
     * and an IOException mid-read keeps what was read so far.
     */
    public String StreamToString(InputStream stream){
        StringWriter writer = new StringWriter();
        int nextByte = 0;
        String retStr = "";

        if(stream != null)
        {
            // Read string from stream
            try {
                nextByte = stream.read();
                while (nextByte != -1) {
                    writer.write(nextByte);
                    nextByte = stream.read();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            retStr = writer.toString();
        }

        return retStr;
    }
}
