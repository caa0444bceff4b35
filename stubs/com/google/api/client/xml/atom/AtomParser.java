/*
 * Stand-in for the google-api-java-client (old GData generation) class
 * com.google.api.client.xml.atom.AtomParser: it is a stand-in, not the real library. Reads an
 * Atom response body into the @Key fields of the given class (see com.google.api.client.xml.Xml),
 * with element names written through namespaceDictionary (alias -> namespace URI).
 */
package com.google.api.client.xml.atom;

import com.google.api.client.http.HttpParser;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class AtomParser implements HttpParser {

    public Map<String, String> namespaceDictionary;

    public AtomParser() {
    }

    @Override
    public String getContentType() {
        return "application/atom+xml";
    }

    @Override
    public <T> T parse(HttpResponse response, Class<T> dataClass) throws IOException {
        InputStream in = response.getContent();
        try {
            return Xml.parse(in, dataClass, namespaceDictionary);
        } finally {
            in.close();
        }
    }
}
