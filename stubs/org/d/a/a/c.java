/*
 * Stand-in for the obfuscated Matroska/WebM reader org.d.a.a.c as this project's code uses it (not
 * the real library; a small EBML reader written here). new c(stream) wraps a .mkv/.webm stream;
 * a(trackType) reads forward through the EBML header and the Segment to the Tracks element and
 * returns the first TrackEntry of that type (see d), without reading the clusters. It reads the
 * stream only forwards, so a file or an HTTP stream both work.
 */
package org.d.a.a;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class c {

	private static final long EBML = 0x1A45DFA3L;
	private static final long SEGMENT = 0x18538067L;
	private static final long TRACKS = 0x1654AE6BL;
	private static final long CLUSTER = 0x1F43B675L;
	private static final long TRACK_ENTRY = 0xAEL;
	private static final long TRACK_NUMBER = 0xD7L;
	private static final long TRACK_TYPE = 0x83L;
	private static final long CODEC_ID = 0x86L;
	private static final long DEFAULT_DURATION = 0x23E383L;
	private static final long VIDEO = 0xE0L;
	private static final long FRAME_RATE = 0x2383E3L;
	private static final long UNKNOWN = -1;

	private final InputStream in;
	private long pos;

	public c(InputStream in) {
		this.in = in;
	}

	/** The first track of the given Matroska track type (d.a = video); IOException if none. */
	public d a(int trackType) throws IOException {
		if (readId() != EBML) {
			throw new IOException("not an EBML (Matroska/WebM) stream");
		}
		skip(readSize());
		while (true) {
			long id = readId();
			long size = readSize();
			if (id == SEGMENT) {
				return findInSegment(size == UNKNOWN ? Long.MAX_VALUE : pos + size, trackType);
			}
			if (size == UNKNOWN) {
				throw new IOException("no Segment");
			}
			skip(size);
		}
	}

	private d findInSegment(long end, int trackType) throws IOException {
		while (pos < end) {
			long id = readId();
			long size = readSize();
			if (id == TRACKS) {
				if (size == UNKNOWN) {
					throw new IOException("Tracks of unknown size");
				}
				d track = findInTracks(pos + size, trackType);
				if (track != null) {
					return track;
				}
			} else if (id == CLUSTER) {
				// The track list comes before the media data.
				break;
			} else {
				if (size == UNKNOWN) {
					break;
				}
				skip(size);
			}
		}
		throw new IOException("no track of type " + trackType);
	}

	private d findInTracks(long end, int trackType) throws IOException {
		d found = null;
		while (pos < end) {
			long id = readId();
			long size = readSize();
			if (size == UNKNOWN) {
				throw new IOException("element of unknown size in Tracks");
			}
			if (id == TRACK_ENTRY && found == null) {
				d track = readTrack(pos + size);
				if (track.trackType == trackType) {
					found = track;
				}
			} else {
				skip(size);
			}
		}
		return found;
	}

	private d readTrack(long end) throws IOException {
		d track = new d();
		double frameRate = 0;
		while (pos < end) {
			long id = readId();
			long size = readSize();
			if (size == UNKNOWN) {
				throw new IOException("element of unknown size in TrackEntry");
			}
			if (id == TRACK_NUMBER) {
				track.trackNumber = readUnsigned(size);
			} else if (id == TRACK_TYPE) {
				track.trackType = (int) readUnsigned(size);
			} else if (id == CODEC_ID) {
				track.codecId = readString(size);
			} else if (id == DEFAULT_DURATION) {
				track.j = readUnsigned(size);
			} else if (id == VIDEO) {
				long videoEnd = pos + size;
				while (pos < videoEnd) {
					long vid = readId();
					long vsize = readSize();
					if (vsize == UNKNOWN) {
						throw new IOException("element of unknown size in Video");
					}
					if (vid == FRAME_RATE) {
						frameRate = readFloat(vsize);
					} else {
						skip(vsize);
					}
				}
			} else {
				skip(size);
			}
		}
		if (track.j <= 0 && frameRate > 0) {
			track.j = Math.round(1e9 / frameRate);
		}
		return track;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		pos++;
		return b;
	}

	/** An element ID, marker bits kept (e.g. 0x1A45DFA3). */
	private long readId() throws IOException {
		int first = readByte();
		int length = vintLength(first);
		if (length > 4) {
			throw new IOException("bad element ID at " + (pos - 1));
		}
		long value = first;
		for (int i = 1; i < length; i++) {
			value = (value << 8) | readByte();
		}
		return value;
	}

	/** An element size, marker bit removed; UNKNOWN when all value bits are set. */
	private long readSize() throws IOException {
		int first = readByte();
		int length = vintLength(first);
		if (length > 8) {
			throw new IOException("bad element size at " + (pos - 1));
		}
		long value = first & (0xFF >> length);
		boolean allOnes = value == (0xFF >> length);
		for (int i = 1; i < length; i++) {
			int b = readByte();
			allOnes &= b == 0xFF;
			value = (value << 8) | b;
		}
		return allOnes ? UNKNOWN : value;
	}

	private static int vintLength(int first) {
		for (int i = 0; i < 8; i++) {
			if ((first & (0x80 >> i)) != 0) {
				return i + 1;
			}
		}
		return 9;
	}

	private long readUnsigned(long size) throws IOException {
		if (size > 8) {
			throw new IOException("integer of " + size + " bytes");
		}
		long value = 0;
		for (long i = 0; i < size; i++) {
			value = (value << 8) | readByte();
		}
		return value;
	}

	private double readFloat(long size) throws IOException {
		if (size == 4) {
			return Float.intBitsToFloat((int) readUnsigned(4));
		}
		if (size == 8) {
			return Double.longBitsToDouble(readUnsigned(8));
		}
		skip(size);
		return 0;
	}

	private String readString(long size) throws IOException {
		if (size > 1024) {
			skip(size);
			return null;
		}
		byte[] bytes = new byte[(int) size];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) readByte();
		}
		int n = bytes.length;
		while (n > 0 && bytes[n - 1] == 0) {
			n--;
		}
		return new String(bytes, 0, n, "UTF-8");
	}

	private void skip(long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				readByte();
				skipped = 1;
			} else {
				pos += skipped;
			}
			n -= skipped;
		}
	}
}
