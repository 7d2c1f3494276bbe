/*
 * Probes a radio URL to classify it. getTypeForPlainUrl first splits the URL into the static host,
 * port and path fields. It then opens a URLConnection, stores the response headers in
 * HomeActivityActivity.currentStreamHeader and maps the content type to "SHOUTCAST",
 * "URL_REDIRECT", "format_not_supported" or "". detectAccType instead sends NetworkUtility's
 * request text over a raw socket and reads the header lines one at a time. It records a Location
 * and a playlist type in NetworkUtility statics and reports whether the stream is AAC. The static
 * fields are shared by every instance, so each parse overwrites the last.
 */
package allradio.streamer.parser;

import allradio.HomeActivityActivity;
import allradio.utility.HTTP.NetworkUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class PlainUrlParser {

	/**
	 * Set by setUrlParts; a URL with a colon but no digits after it keeps the port from the
	 * previous call.
	 */
	public static int port;
	public static String urlIpToconnect="";
	public static String resourceLocation="";

	public static final String MIME_TYPE_MPEG = "audio/mpeg";
	public static final String MIME_TYPE_ACC = "audio/aac";
	public static final String MIME_TYPE_AACP = "audio/aacp";
	public static final String MIME_TYPE_X_SCPLS = "audio/x-scpls";
	public static final String MIME_TYPE_XSCPLS = "audio/x-scpls";
	public static final String MIME_TYPE_AUDIOSCPLS = "audio/scpls";
	public static final String MIME_TYPE_PLAYLIST = "audio/playlist";
	
	
	final String ICYHTTPOK = "ICY 200 OK";
	final String HTTP_OK_HEADER_V10 = "HTTP/1.0 200 OK";
	final String HTTP_OK_HEADER_V11 = "HTTP/1.1 200 OK";
	final String HTTP_HEADER_TEMP_MOVED = "HTTP/1.0 302 Temporarily Moved";
	final String HTTP_HEADER302 = "HTTP/1.1 302 Found";
	final String REDIRECT_LOCATION = "Location:";
	public static final String ICY_METAINT = "icy-metaint";
	public static final String ICY_GENERE = "icy-genre";
	public static final String ICY_NAME = "icy-name";
	public static final String ICY_BR = "icy-br";
	public static final String CONTENT_TYPE = "content-type";
	
	/**
	 * Only detectAccType sets this and only getTypeForPlainUrl reads it, so it counts only when
	 * both run on the same instance.
	 */
	boolean error_format_support=false;
	String url_Name="";
	String url_Gener="";
	String bitrate="";
	
	Socket requestSocket;
	OutputStream out;
	InputStream in;
	/**
	 * Last byte read, kept outside the read loop so the newline or -1 that ended a line can be
	 * appended and tested afterwards.
	 */
	int c=0;
	public String getTypeForPlainUrl(String urlToParse) {

		setUrlParts(urlToParse);
		int status = connectToDefineType(urlToParse);
	// connectToDefineType gives 2 for an audio content type, 0 for any other and 4 when connecting
	// or reading headers throws. A 4 is reported as "URL_REDIRECT", which UrlParser answers by
	// probing NetworkUtility.REDIRECT_URL_FOUND.
	if(status==2 || status==1)
	{
		return "SHOUTCAST";
	}
	else if(status==4)
		{
			return "URL_REDIRECT";
		}
		else if(status==0 && error_format_support)
		{
			return "format_not_supported";
		}
		return "";
	}

	/**
	 * Connects to the url and decides from its content-type header whether it is
	 * a playable stream (2), something else (0) or could not be reached (4).
	 */
	
	public int connectToDefineType(String urlToParse) {
		
		try {
			URL url = new URL(urlToParse);
			java.net.URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			// Connecting and reading each give up after 4000 ms, after which the exception leads
			// to status 4.
			connection.setReadTimeout(4000);
			connection.setConnectTimeout(4000);
            connection.setRequestProperty("icy-metadata", "1");
			connection.setDoInput(true);
			connection.connect();
			Map<String, List<String>> headerMap = connection
					.getHeaderFields();
			// Only the headers are needed, so the stream's connection is closed at once.
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();

            // UrlParser's pls loop reads this shared snapshot. It is written only when headers
            // were obtained, so after a failure it still holds the previous stream's headers.
            HomeActivityActivity.currentStreamHeader=headerMap;


            List<String> meta =headerMap
					.get(CONTENT_TYPE);

			boolean isPlayableStream=false;
			if(meta != null && meta.size()>0) {
                isPlayableStream = meta.get(0).toLowerCase().contains("audio") || meta.get(0).toLowerCase().contains("application/ogg");
            }

			if(isPlayableStream)
			{
				return 2;
			}
			else
				return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 4;
	}

	/**
	 * Returns true as soon as a line inside the content-type block below contains "audio/aac". Any
	 * other outcome returns false after the streams and socket are closed, including a timeout, an
	 * unknown host or reaching the end of the headers.
	 */
	public boolean detectAccType(String urlToParse) {
		try {

			setUrlParts(urlToParse);

			StringBuffer sb = new StringBuffer();

			String request = NetworkUtility.prepareHttpRequestText(urlToParse);
			InetSocketAddress sockaddr = new InetSocketAddress(
					urlIpToconnect, port);
			requestSocket = new Socket();

			try {
				// A connect timeout closes and nulls the socket, which skips the exchange and
				// returns false; other connect failures land in the outer catch blocks.
				requestSocket.connect(sockaddr,
						NetworkUtility.SOCKET_TIMEOUT);
			} catch (SocketTimeoutException ste) {
				if (requestSocket != null){
					requestSocket.close();
					requestSocket = null;
				}
			}

			if (requestSocket != null) {
				out = requestSocket.getOutputStream();

				in = requestSocket.getInputStream();

				out.write(request.getBytes());
				out.write("\r\n".getBytes());

				out.flush();


				do {
					try {
						sb = new StringBuffer();
						// Reads one header line byte by byte, each byte cast straight to a char,
						// up to '\n' or the end of the stream.
						while ((c = in.read()) != '\n' && c != -1) {
							sb.append((char) c);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// The terminator is kept, so a CRLF line ends in "\r\n", which the substring
					// calls below cut each value at; the blank line after the headers becomes
					// exactly "\r\n".
					sb.append((char) c);

					String lowerCaseLine = String.valueOf(sb).toLowerCase();
					boolean isIcyStream = lowerCaseLine.startsWith(ICYHTTPOK
							.toLowerCase());
					boolean isOggStream = lowerCaseLine
							.startsWith(HTTP_OK_HEADER_V10.toLowerCase())
							|| lowerCaseLine.startsWith(HTTP_OK_HEADER_V11
									.toLowerCase());
					boolean isForwardTo = lowerCaseLine
							.startsWith(HTTP_HEADER_TEMP_MOVED.toLowerCase())
							|| lowerCaseLine.startsWith(HTTP_HEADER302
									.toLowerCase());
					
					boolean isRedirectLocation = lowerCaseLine
							.startsWith(REDIRECT_LOCATION.toLowerCase());

					
					
					if (isRedirectLocation) {
						/* to set the new url if the location found in http header redirect to next url*/
							int indexofio = lowerCaseLine.indexOf("\r\n");
							NetworkUtility.REDIRECT_URL_FOUND= sb.substring(REDIRECT_LOCATION.length()+1,indexofio);					
						}
					
					if (lowerCaseLine.startsWith(ICY_NAME
							.toLowerCase())) {
	
							// The value after the key and colon is lower-cased, e.g.
							// "icy-name:Jazz FM\r\n" gives "jazz fm"; a space after the colon is
							// kept.
							url_Name=lowerCaseLine.substring(ICY_NAME.length()+1, lowerCaseLine.indexOf("\r\n"));
			
					}
					
						
					if (lowerCaseLine.startsWith(ICY_GENERE
							.toLowerCase())) {

							url_Gener=lowerCaseLine.substring(ICY_GENERE.length()+1, lowerCaseLine.indexOf("\r\n"));

					}
					
					if (lowerCaseLine.startsWith(ICY_BR
							.toLowerCase())) {
							
							bitrate=lowerCaseLine.substring(ICY_BR.length()+1, lowerCaseLine.indexOf("\r\n"));
					}
				
					
						String contentType="";
					// Entered on the content-type line and also on every later line once icy-name
					// or icy-br has been seen, so those lines are searched for MIME strings too.
					if (lowerCaseLine.startsWith(CONTENT_TYPE
							.toLowerCase()) || !url_Name.equalsIgnoreCase("")
                            || !bitrate.equalsIgnoreCase("")){

							if(lowerCaseLine.startsWith(CONTENT_TYPE.toLowerCase())) {
                                contentType=lowerCaseLine.substring(CONTENT_TYPE.length()+1,lowerCaseLine.indexOf("\r\n"));
							}

                            contentType.equalsIgnoreCase("");

						if (lowerCaseLine.contains(MIME_TYPE_X_SCPLS) || lowerCaseLine.contains(MIME_TYPE_AUDIOSCPLS)) {
							/*
							 * audio/x-scpls or audio/scpls is found for the pls format
							 */
							NetworkUtility.PLAIN_URL_FOUND = "Inner_Pls";
						} else if (lowerCaseLine.contains(MIME_TYPE_PLAYLIST)) {
							/*
							 * audio/playlist is found for the m3u format
							 */
							NetworkUtility.PLAIN_URL_FOUND = "Inner_M3u";
						}
						// "audio/aacp" also contains "audio/aac", so an AAC+ content type returns
						// true here as well.
						if (lowerCaseLine.contains(MIME_TYPE_ACC)) {
							/*
							 * audio/aac this type of string found for acc format
							 */
							return true;

						} else {

							boolean isMpegTypefound = lowerCaseLine
									.contains(MIME_TYPE_ACC);
							boolean isMpegTypeAACP = lowerCaseLine
									.contains(MIME_TYPE_AACP);
							boolean isMpegTypeMp = lowerCaseLine
									.contains(MIME_TYPE_MPEG);

							if (isMpegTypefound || isMpegTypeAACP) {
	                            error_format_support=true;
	                        }
						}
					}

					if (lowerCaseLine.equals("\r\n")) {
						break;
					}
					
						if (c == -1)
							break;

				} while (true);

			}
		} catch (UnknownHostException unknownHost) {
			unknownHost.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
			ioException.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();

		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (requestSocket != null)
					requestSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;

	}
	
	public void setUrlParts(String requestUrl) {

		if (requestUrl != null && requestUrl.endsWith(".pls")) {

		} else {
			int startIndex = 0;
			int indexOfHttp = requestUrl.indexOf("http://");
			if (indexOfHttp != -1) {
				startIndex = 7;
			}
			// The first slash after the scheme ends the host part; with no slash the rest is all
			// host, and with a trailing slash the path is empty.
			int lastIndexofSlah = requestUrl.indexOf("/", startIndex);

			int endIndexofResource = 0;
			if (lastIndexofSlah == -1) {
				endIndexofResource = requestUrl.length();
				resourceLocation = "";
			} else {
				endIndexofResource = lastIndexofSlah;
				if ((endIndexofResource + 1) < requestUrl.length()) {
					resourceLocation = requestUrl.substring((endIndexofResource + 1),
							requestUrl.length());
				} else {
					resourceLocation = "";
				}
			}

			int indexOfColon = requestUrl.indexOf(":", startIndex);
			if (indexOfColon == -1) {
				port = (Integer.valueOf("80"));
				urlIpToconnect = requestUrl.substring(startIndex,
						endIndexofResource);
			} else {
				if (!(requestUrl.substring(indexOfColon + 1, endIndexofResource)).equalsIgnoreCase("")) {
					port = (Integer.valueOf(requestUrl.substring(indexOfColon + 1, endIndexofResource)));
				}
				urlIpToconnect = requestUrl.substring(startIndex, indexOfColon);
			}
		}
	}
}
