/*
 * Builds a DELETE request that can carry an entity body, because it extends the entity-enclosing
 * base class that plain HttpDelete does not.
 */
package com.obnenia.app.manager;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * 带请求体的 DELETE
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
	public static final String METHOD_NAME = "DELETE";

	public HttpDeleteWithBody(String uri) {
		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
