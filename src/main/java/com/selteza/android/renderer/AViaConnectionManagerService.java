package com.selteza.android.renderer;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.ProtocolInfos;

/**
 * ConnectionManager of the renderer: it sends nothing (no source protocols) and accepts audio,
 * video and pictures fetched over HTTP GET (the sink protocols).
 */
public class AViaConnectionManagerService extends ConnectionManagerService {

	public AViaConnectionManagerService() {
		super(new ProtocolInfos(), new ProtocolInfos(
				"http-get:*:audio/*:*,http-get:*:video/*:*,http-get:*:image/*:*"));
	}
}
