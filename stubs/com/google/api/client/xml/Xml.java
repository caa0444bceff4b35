/*
 * Stand-in helper for the XML part of google-api-java-client (com.google.api.client.xml.Xml): it
 * is a stand-in, not the real library. It reads an XML document into a new object of a given
 * class: each field marked @Key (com.google.api.client.util.Key) takes the value its name points at:
 *   "@url"          the attribute url of the element,
 *   "text()"        the element's text,
 *   "gphoto:id"     the child element(s) id in the namespace aliased "gphoto" (aliases come from
 *                   the dictionary: alias -> namespace URI; "" is the default namespace),
 *   no name given   the field's own name.
 * String fields take the text; List fields take every matching child (element type from the
 * generic parameter); other field types are read recursively. Fields with no match keep their
 * values. Used by the stand-in Picasa client.
 */
package com.google.api.client.xml;

import com.google.api.client.util.Key;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class Xml {

    private Xml() {
    }

    /** Parses the document in and maps its root element onto a new instance of type. */
    public static <T> T parse(InputStream in, Class<T> type, Map<String, String> namespaces) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // not supported by this parser: entity references stay unexpanded anyway
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException("malformed XML: " + e.getMessage(), e);
        }
        return map(document.getDocumentElement(), type, namespaces);
    }

    /** Maps element onto a new instance of type (see the class comment). */
    public static <T> T map(Element element, Class<T> type, Map<String, String> namespaces) {
        T result = newInstance(type);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                String name = keyOf(field);
                if (name == null) {
                    continue;
                }
                Object value = read(element, name, field, namespaces);
                if (value != null) {
                    field.setAccessible(true);
                    try {
                        field.set(result, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return result;
    }

    private static String keyOf(Field field) {
        String name = null;
        Key key = field.getAnnotation(Key.class);
        if (key != null) {
            name = key.value();
        }
        if ("##default".equals(name)) {
            name = field.getName();
        }
        return name;
    }

    private static Object read(Element element, String name, Field field, Map<String, String> namespaces) {
        Class<?> type = field.getType();
        if (name.startsWith("@")) {
            Attr attr = attribute(element, name.substring(1), namespaces);
            return attr == null ? null : convert(attr.getValue(), type);
        }
        if ("text()".equals(name)) {
            return convert(element.getTextContent(), type);
        }
        if (List.class.isAssignableFrom(type) || Collection.class.equals(type)) {
            Class<?> itemType = itemType(field);
            List<Object> items = new ArrayList<Object>();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(nameOf(n, namespaces))) {
                    items.add(value((Element) n, itemType, namespaces));
                }
            }
            return items.isEmpty() ? null : items;
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(nameOf(n, namespaces))) {
                return value((Element) n, type, namespaces);
            }
        }
        return null;
    }

    private static Object value(Element element, Class<?> type, Map<String, String> namespaces) {
        if (isSimple(type)) {
            return convert(element.getTextContent(), type);
        }
        return map(element, type, namespaces);
    }

    private static boolean isSimple(Class<?> type) {
        return type == String.class || type == Object.class || type == Integer.class || type == int.class
                || type == Long.class || type == long.class || type == Boolean.class || type == boolean.class;
    }

    /** Text to a String or a boxed number/boolean; null for other types. */
    private static Object convert(String text, Class<?> type) {
        if (text == null || !isSimple(type)) {
            return null;
        }
        String t = text.trim();
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(t);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(t);
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(t);
        }
        return text;
    }

    private static Attr attribute(Element element, String name, Map<String, String> namespaces) {
        int colon = name.indexOf(':');
        if (colon > 0 && namespaces != null && namespaces.containsKey(name.substring(0, colon))) {
            return element.getAttributeNodeNS(namespaces.get(name.substring(0, colon)), name.substring(colon + 1));
        }
        Attr attr = element.getAttributeNode(name);
        if (attr == null && colon < 0) {
            attr = element.getAttributeNodeNS(null, name);
        }
        return attr;
    }

    /** The element's name as the keys write it: "alias:local", or "local" for the "" alias. */
    private static String nameOf(Node node, Map<String, String> namespaces) {
        String uri = node.getNamespaceURI();
        String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        if (uri != null && namespaces != null) {
            for (Map.Entry<String, String> e : namespaces.entrySet()) {
                if (uri.equals(e.getValue())) {
                    return e.getKey().length() == 0 ? local : e.getKey() + ":" + local;
                }
            }
        }
        return node.getNodeName();
    }

    private static Class<?> itemType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return String.class;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type.getName() + ": " + e, e);
        }
    }
}
