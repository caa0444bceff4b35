/*
 * Forwards each matched request's path to DlnaHttpServer.handleThumbnailRequest, which decides the
 * reply.
 */
package com.selteza.android.dlnaserver;

class ThumbnailHandler implements com.c.a.c.c.r {
	final DlnaHttpServer server;
	
	ThumbnailHandler(DlnaHttpServer server) {
		this.server = server;
	}
	
	@Override
	public void a(com.c.a.c.c.g request,
			com.c.a.c.c.k response) {
		String path = request.c();
		this.server.handleThumbnailRequest(path, response);
	}
}
