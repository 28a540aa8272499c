package com.ibm.flr.ve.vmware.auth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The vCenter web service as far as FR_API uses it: a login with a user's credentials at the
 * service URL (the SOAP SessionManager Login of the vSphere API).
 */
public class ServiceInstance {

	private static final Pattern FAULT = Pattern.compile("<faultstring>(.*?)</faultstring>.*?<detail>\\s*<(\\w+)", Pattern.DOTALL);

	/**
	 * @param trustAll whether a certificate the JVM does not trust is accepted
	 * @return OK when the login succeeds
	 * @throws Exception naming the fault (such as InvalidLoginFaultMsg) when the service refuses the
	 *             login, or the transport error when it cannot be reached
	 */
	public static VimRC connectVerify(URL url, String userName, String password, boolean trustAll) throws Exception {
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:vim=\"urn:vim25\">"
				+ "<soapenv:Body><vim:Login><vim:_this type=\"SessionManager\">SessionManager</vim:_this>"
				+ "<vim:userName>" + escape(userName) + "</vim:userName><vim:password>" + escape(password)
				+ "</vim:password></vim:Login></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
			if (trustAll && connection instanceof HttpsURLConnection) {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "urn:vim25/6.0");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() == 200) {
				return VimRC.OK;
			}
		} catch (java.io.IOException e) {
			throw new Exception("ClientTransportException: " + e, e);
		}
		String reply = read(connection.getErrorStream());
		Matcher fault = FAULT.matcher(reply);
		throw new Exception(fault.find() ? fault.group(2) + "Msg: " + fault.group(1) : "HTTP " + connection.getResponseCode() + ": " + reply);
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				stream.transferTo(bytes);
			}
		}
		return bytes.toString("UTF-8");
	}
}
