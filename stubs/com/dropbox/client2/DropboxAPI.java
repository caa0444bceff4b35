/*
 * Stand-in for the Dropbox client2 SDK class com.dropbox.client2.DropboxAPI: it is a stand-in, not
 * the real library. There is no network: the account is an in-memory file tree, empty unless a test
 * fills it through the static hooks addTestFile/addTestFolder/clearTestFiles (the project never
 * calls them). Every call needs a linked session (one holding an access token). metadata lists the
 * tree, getThumbnail/getThumbnailStream return a file's stored bytes unscaled, and media writes the
 * bytes to a local temporary file and links to it.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DropboxAPI<SESS_T extends Session> {

	public enum ThumbSize {
		ICON_128x128, BESTFIT_320x240, BESTFIT_480x320, BESTFIT_640x480, BESTFIT_960x640, BESTFIT_1024x768
	}

	public enum ThumbFormat {
		JPEG
	}

	/** Metadata of a file or folder. f is the same date text as modified. */
	public static class Entry {
		public String path;
		public boolean isDir;
		public String mimeType;
		public String modified;
		public String f;
		/** The folder's children when a listing was asked for, otherwise null. */
		public List<Entry> contents;

		/** The last part of the path; "" for the root. */
		public String fileName() {
			int slash = path.lastIndexOf('/');
			return slash < 0 ? path : path.substring(slash + 1);
		}

		/** The same as fileName(), under the name some callers use. */
		public String a() {
			return fileName();
		}
	}

	/** A link to a file's content, valid until expires. */
	public static class DropboxLink {
		public final String url;
		public final Date expires;

		DropboxLink(String url, Date expires) {
			this.url = url;
			this.expires = expires;
		}
	}

	private static final class Node {
		final String path;
		final boolean dir;
		final String mimeType;
		final Date modified;
		final byte[] data;

		Node(String path, boolean dir, String mimeType, Date modified, byte[] data) {
			this.path = path;
			this.dir = dir;
			this.mimeType = mimeType;
			this.modified = modified;
			this.data = data;
		}
	}

	/** The tree, keyed by lower-case path (Dropbox paths ignore case). */
	private static final TreeMap<String, Node> tree = new TreeMap<String, Node>();
	private static final Map<String, File> mediaFiles = new HashMap<String, File>();

	static {
		clearTestFiles();
	}

	/** Test hook: empties the tree (only the root folder is left). */
	public static synchronized void clearTestFiles() {
		tree.clear();
		mediaFiles.clear();
		tree.put("/", new Node("/", true, null, new Date(), null));
	}

	/** Test hook: adds a folder and its parents. */
	public static synchronized void addTestFolder(String path) {
		String p = normalize(path);
		if (p.equals("/")) {
			return;
		}
		addTestFolder(parentOf(p));
		if (!tree.containsKey(key(p))) {
			tree.put(key(p), new Node(p, true, null, new Date(), null));
		}
	}

	/** Test hook: adds (or replaces) a file with its MIME type, modification date and content. */
	public static synchronized void addTestFile(String path, String mimeType, Date modified, byte[] data) {
		String p = normalize(path);
		addTestFolder(parentOf(p));
		tree.put(key(p), new Node(p, false, mimeType != null ? mimeType : "application/octet-stream",
				modified != null ? modified : new Date(), data != null ? data : new byte[0]));
		mediaFiles.remove(key(p));
	}

	private static String normalize(String path) {
		String p = path == null ? "" : path.trim();
		if (!p.startsWith("/")) {
			p = "/" + p;
		}
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private static String key(String normalized) {
		return normalized.toLowerCase(Locale.US);
	}

	private static String parentOf(String normalized) {
		int slash = normalized.lastIndexOf('/');
		return slash <= 0 ? "/" : normalized.substring(0, slash);
	}

	private static Entry toEntry(Node node) {
		Entry entry = new Entry();
		entry.path = node.path;
		entry.isDir = node.dir;
		entry.mimeType = node.mimeType;
		entry.modified = RESTUtility.formatDate(node.modified);
		entry.f = entry.modified;
		return entry;
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null.");
		}
		this.session = session;
	}

	/** The session. */
	public SESS_T a() {
		return session;
	}

	private Node find(String path) throws DropboxException {
		if (!session.isLinked()) {
			throw new DropboxException("Dropbox session is not linked");
		}
		synchronized (DropboxAPI.class) {
			Node node = tree.get(key(normalize(path)));
			if (node == null) {
				throw new DropboxException("404 Not Found: " + path);
			}
			return node;
		}
	}

	/** Metadata of a path; with list true a folder's entry carries its children in contents. */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		Node node = find(path);
		Entry entry = toEntry(node);
		if (node.dir && list) {
			entry.contents = new ArrayList<Entry>();
			String prefix = node.path.equals("/") ? "/" : node.path + "/";
			synchronized (DropboxAPI.class) {
				for (Node child : tree.tailMap(key(prefix)).values()) {
					String k = key(child.path);
					if (!k.startsWith(key(prefix))) {
						break;
					}
					if (k.length() > prefix.length() && k.indexOf('/', prefix.length()) < 0) {
						entry.contents.add(toEntry(child));
					}
				}
			}
		}
		return entry;
	}

	public InputStream getThumbnail(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
		return getThumbnailStream(path, size, format);
	}

	public InputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
		Node node = find(path);
		if (node.dir || node.data.length == 0) {
			throw new DropboxException("404 No thumbnail: " + path);
		}
		return new ByteArrayInputStream(node.data);
	}

	/** A link to the file's content: a local temporary copy, valid for four hours. */
	public DropboxLink media(String path, boolean ssl) throws DropboxException {
		Node node = find(path);
		if (node.dir) {
			throw new DropboxException("404 Not a file: " + path);
		}
		synchronized (DropboxAPI.class) {
			File file = mediaFiles.get(key(node.path));
			if (file == null || !file.exists()) {
				try {
					String name = node.path.substring(node.path.lastIndexOf('/') + 1);
					int dot = name.lastIndexOf('.');
					file = File.createTempFile("dropbox", dot >= 0 ? name.substring(dot) : null);
					file.deleteOnExit();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(node.data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					throw new DropboxException("Could not write media copy of " + path, e);
				}
				mediaFiles.put(key(node.path), file);
			}
			return new DropboxLink("file://" + file.getAbsolutePath(), new Date(System.currentTimeMillis() + 4 * 3600 * 1000L));
		}
	}
}
