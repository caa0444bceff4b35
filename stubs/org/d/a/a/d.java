/*
 * Stand-in for the obfuscated Matroska track type org.d.a.a.d as this project's code uses it (not
 * the real library): one TrackEntry read by the stand-in reader org.d.a.a.c. The constant a is
 * the Matroska track type of video tracks (1); j is the track's frame duration in nanoseconds
 * (DefaultDuration, else worked out from the video FrameRate; 0 when the file gives neither).
 */
package org.d.a.a;

public class d {

	/** Matroska TrackType of a video track. */
	public static final int a = 1;

	public long trackNumber;
	public int trackType;
	public String codecId;
	/** Frame duration in nanoseconds, 0 if unknown. */
	public long j;
}
