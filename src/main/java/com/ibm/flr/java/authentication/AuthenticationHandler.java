package com.ibm.flr.java.authentication;

import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.log.FLRTrace;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;

/**
 * Checks that a request comes from the client that signed on: its address and user agent give
 * the session's security token, and its referer has the origin of the sign-on's referer.
 */
public class AuthenticationHandler {

	public static boolean isSecureRequest(FlrSessionContext ctx, HttpHeaders headers, HttpServletRequest request) {
		List<String> agent = headers.getRequestHeader("User-Agent");
		List<String> referer = headers.getRequestHeader("referer");
		if (ctx == null || agent == null || referer == null) {
			FLRTrace.trace("isSecureRequest: no session, user agent or referer");
			return false;
		}
		String token = SecurityToken.generate(ctx.getContextId(), request.getRemoteAddr() + "|" + agent.get(0));
		boolean secure = token.equals(ctx.getSecurityToken()) && origin(referer.get(0)).equals(origin(ctx.getReferer()));
		FLRTrace.trace("isSecureRequest: " + secure);
		return secure;
	}

	private static String origin(String url) {
		try {
			URI uri = URI.create(url);
			return uri.getScheme() + "://" + uri.getAuthority();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
