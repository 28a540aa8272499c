package com.ibm.flr.java.util;

import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.java.api.dsm.data.RCException;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;

import org.apache.logging.log4j.Level;

/**
 * This class is responsible for getting the TCP port the CAD is listening on using the HTTP Port of the CAD.
 */
public class TCPPortFinder {

    private static final String httpPrefix = "http://";
    private static final String httpsPrefix = "https://";
    /**
     * The whole line must read, for example, <PARAM NAME=tcpp VALUE="1501">, which yields 1501.
     * Leading spaces or text after the closing marker prevent a match.
     */
    private static final String parseBegin = "<PARAM NAME=tcpp VALUE=\"";
    private static final String parseEnd = "\">";

    /**
     * Creates a connection to the CAD using the CAD HTTP port and gets the CAD TCP port.
     * 
     * @param httpHost
     *            the host associated with the CAD HTTP server.
     * @param httpPort
     *            the HTTP port used by the CAD.
     * @param hostname
     *            the hostname used in error messages.
     * 
     * @return the TCP port used by the CAD
     */
    public static int getTCPPort(String httpHost, int httpPort, String hostname) throws RCException {
        // Every failure surfaces as RCException with rc -50: no connection, no matching line, a
        // non-numeric value, or a read error.
        FLRTrace.entry(httpHost, httpPort, hostname);

        // This InputStream object is used to get the response back from the
        // server for the HTTP request
        try {
            InputStream response = getBAClientHTTPStream(httpHost, httpPort, hostname);
            FLRTrace.trace("Attempting to find the TCP port from the CAD HTTP stream.");
            String inputLine;
            // The reader decodes with the platform default charset, not the charset asked for in
            // the request.
            BufferedReader in = new BufferedReader(new InputStreamReader(response));
            StringBuilder builder = new StringBuilder();

            try {
            while ((inputLine = in.readLine()) != null) {
                if (inputLine.startsWith(parseBegin) && inputLine.endsWith(parseEnd)) {
                    String tcpPortStr = inputLine.substring(parseBegin.length(), inputLine.length() - parseEnd.length());
                    try {
                        // The reader is closed before parsing, so both the return and the
                        // parse-error path release the connection stream.
                        in.close();
                        int tcpPort = Integer.parseInt(tcpPortStr);
                        FLRTrace.exit(tcpPort);
                        return tcpPort;
                    } catch (NumberFormatException e) {
                        // The number was not parsed properly.
                        in.close();
                        FLRLog.log(Level.ERROR, e);
                        String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_INVALID_CAD_TCPPORT, new Object[] { tcpPortStr });
                        // Reached for a value such as "" or "abc" between the markers.
                        throw new RCException(new RCObject((short) -50, msg), e);
                    }
                } else {
                    // Lines that do not match are kept, so the not-found error carries the whole
                    // page received.
                    builder.append(inputLine + System.getProperty("line.separator"));
                }
            }
            } catch (IOException e) {
                in.close();
                throw e;
            }

            in.close();

            // If it could not be found.
            String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_NO_CAD_TCPPORT);
            throw new RCException(new RCObject((short) -50, msg, builder.toString()));
        } catch (RCException e) {
            FLRLog.log(Level.ERROR, e);
            // Pass along the original exception
            throw e;
        } catch (Exception e) {
            FLRLog.log(Level.ERROR, e);
            String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_CANNOT_RETRIEVE_CAD_TCPPORT);
            throw new RCException(new RCObject((short) -50, msg), e);
        }
    }

    /**
     * Creates a connection to the CAD specified by the httpHost and HttpPort and creates an InputStream back from the HTTP Server.
     * This method tries to connect using "http" prefix first and if that fails it tries connection using "https" prefix.
     * 
     * @param httpHost
     *            the host associated with the CAD HTTP server.
     * @param httpPort
     *            the HTTP port associated with the CAD HTTP server.
     * @param hostname
     *            the hostname associated with the host that is running on the CAD HTTP server (used for error messages).
     * 
     * @throws RCException
     */
    private static InputStream getBAClientHTTPStream(String httpHost, int httpPort, String hostname) throws RCException {
        // http is tried first, and any exception falls through to https. Only when both fail is an
        // error thrown, naming both URLs.
        FLRTrace.entry(httpHost, httpPort, hostname);

        String httpUrl = httpPrefix + httpHost + ":" + httpPort;
        String httpsUrl = httpsPrefix + httpHost + ":" + httpPort;

        // The error text shows hostname when it is set and falls back to httpHost when it is null
        // or empty. The connection itself always uses httpHost.
        String httpUrlMsg = httpPrefix + ((hostname == null || hostname.isEmpty()) ? httpHost : hostname) + ":" + httpPort;
        String httpsUrlMsg = httpsPrefix + ((hostname == null || hostname.isEmpty()) ? httpHost : hostname) + ":" + httpPort;

        InputStream inputStream = null;
        // See if we can connect with "http".
        try {
            FLRTrace.trace("Attempting to create a CAD HTTP connection stream. " + httpUrl);
            URLConnection httpConnection = URI.create(httpUrl).toURL().openConnection();
            httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // The connection is made here, so an unreachable host or an HTTP error status both
            // lead to the https attempt.
            inputStream = httpConnection.getInputStream();
        } catch (Exception e1) {
            // See if we can connect with "https".
            try {
                FLRTrace.trace("Attempting to create a CAD HTTPS connection stream. " + httpsUrl);
                URLConnection httpsConnection = URI.create(httpsUrl).toURL().openConnection();
                httpsConnection.setRequestProperty("Accept-Charset", "UTF-8");
                inputStream = httpsConnection.getInputStream();
            } catch (Exception e2) {
                // Couldn't connect with http or https.
                FLRLog.log(Level.ERROR, e2);
                String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_CAD_NOT_RUNNING, new Object[] { httpUrlMsg, httpsUrlMsg });
                throw new RCException(new RCObject((short) -50, msg), e2);
            }
        }
        FLRTrace.trace("CAD HTTP Connection stream created.");
        FLRTrace.exit(inputStream);
        return inputStream;
    }
}
