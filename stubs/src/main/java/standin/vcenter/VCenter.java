/*
 * Stand-in for a vCenter server, a host that can't be had: an HTTPS service that answers the SOAP
 * SessionManager Login that FR_API sends to check vCenter credentials. A login with the user and
 * password it was given succeeds (200); any other is refused with the InvalidLogin fault (500).
 *
 * Settings (key=value arguments): port (443), user, password, keystore (a PKCS12 file; made with the
 * JDK's keytool for CN=localhost when missing, store password "changeit").
 */
package standin.vcenter;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VCenter {

	private static final Pattern LOGIN = Pattern.compile("<vim:userName>(.*?)</vim:userName><vim:password>(.*?)</vim:password>", Pattern.DOTALL);

	public static HttpsServer start(Properties settings) throws Exception {
		File keystore = new File(settings.getProperty("keystore", "standin-vcenter.p12"));
		char[] secret = "changeit".toCharArray();
		if (!keystore.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			new ProcessBuilder(keytool, "-genkeypair", "-alias", "vcenter", "-keyalg", "RSA", "-dname", "CN=localhost",
					"-validity", "3650", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit")
					.inheritIO().start().waitFor();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, secret);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, secret);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("port", "443"))), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/sdk", exchange -> {
			Matcher login = LOGIN.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean valid = login.find() && login.group(1).equals(settings.getProperty("user"))
					&& login.group(2).equals(settings.getProperty("password"));
			String reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ (valid ? "<LoginResponse xmlns=\"urn:vim25\"><returnval><userName>" + login.group(1) + "</userName></returnval></LoginResponse>"
							: "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>Cannot complete login due to an incorrect user name or password.</faultstring>"
									+ "<detail><InvalidLoginFault xmlns=\"urn:vim25\"/></detail></soapenv:Fault>")
					+ "</soapenv:Body></soapenv:Envelope>";
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(valid ? 200 : 500, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		for (String arg : args) {
			settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		start(settings);
	}
}
