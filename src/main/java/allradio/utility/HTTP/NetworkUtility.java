/*
 * Fetches remote content over HTTP for the app. downloadUrl opens a GET connection and hands its
 * raw stream to BMLXmlParser in the two loadXmlFromNetwork methods, which turn it into category or
 * station model lists. When the server sends a last-modified header, downloadUrl also broadcasts
 * that value locally so other parts of the app can receive it. readFileFromUrl reads a whole text
 * resource into one string. prepareHttpRequestText builds a raw HTTP/1.0 request from the host and
 * path that PlainUrlParser holds in static fields.
 */
package allradio.utility.HTTP;

import allradio.streamer.parser.PlainUrlParser;
import allradio.utility.models.CategoryModel;
import allradio.utility.models.StationModel;
import allradio.utility.xml.BMLXmlParser;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NetworkUtility {

    public static String REDIRECT_URL_FOUND = "";
    public static String PLAIN_URL_FOUND = "";
    public static int SOCKET_TIMEOUT = 10000;

    /**
     * Given a string representation of a URL, sets up a connection and gets
     * an input stream.
     * @throws IOException

     */
    public static InputStream downloadUrl(Context context, String urlString) throws IOException {

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Caching is off, so each call reaches the server and the last-modified header describes
        // the resource as it is now.
        conn.setUseCaches(false);
        conn.setReadTimeout(5000 /* milliseconds */);
        conn.setConnectTimeout(5000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        // The connection is opened explicitly before the header lookup below; getHeaderField needs
        // the response headers to be present.
        conn.connect();

        // The broadcast action is STA by default and CAT when the URL contains "categories", so a
        // URL ending in /categories.xml sends CAT. The header text travels in the EXTRA extra.
        if (conn.getHeaderField("last-modified") != null)
        {
            Intent lastModifiedIntent = new Intent("STA");
            if (urlString.contains("categories"))
                lastModifiedIntent = new Intent("CAT");

            lastModifiedIntent.putExtra("EXTRA", String.valueOf(conn.getHeaderField("last-modified")));
            LocalBroadcastManager.getInstance(context).sendBroadcast(lastModifiedIntent);
        }

        // The caller owns the returned stream; this method does not disconnect the connection.
        return conn.getInputStream();
    }

    /**
     * Downloads and parses in one step. An IOException from the connection or an
     * XmlPullParserException from parsing reaches the caller unchanged.
     */
    public static List<CategoryModel> loadXmlFromNetworkForCategory(Context context, String urlString) throws XmlPullParserException, IOException
    {
        BMLXmlParser bmlXmlParser = new BMLXmlParser();

        return bmlXmlParser.parseCategory(downloadUrl(context, urlString));
    }


    public static List<StationModel> loadXmlFromNetworkForFullStationListing(Context context, String urlString) throws XmlPullParserException, IOException
    {
        BMLXmlParser bmlXmlParser = new BMLXmlParser();

        return bmlXmlParser.parseStations(downloadUrl(context, urlString));
    }


    public static String readFileFromUrl(String fileUrl)
    {
        URL url;
        StringBuilder result = new StringBuilder();
        String line;
        HttpURLConnection conn = null;
        try {
            url = new URL(fileUrl);
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // created afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000 /* milliseconds */);
            conn.setConnectTimeout(5000 /* milliseconds */);

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // readLine strips line terminators, so each line gets one "\n" appended; a CRLF source
            // comes back with LF endings only.
            while ((line = rd.readLine()) != null) {
                result.append(line + "\n");
            }
        }
        catch (IOException e) { e.printStackTrace(); }
        // Releases the connection and its stream, whether the read ended or failed.
        finally { if (conn != null) conn.disconnect(); }

        // On an IOException the text read so far is returned, possibly empty, instead of an
        // exception.
        return String.valueOf(result);
    }

    /**
     * The path and host come from PlainUrlParser's static fields, which must be set before this
     * runs. The icy-metadata:1 header asks an ICY stream server to interleave metadata with the
     * audio. The trailing CRLFs end the last header line and then the header block.
     */
    public static String prepareHttpRequestText(String encodedResourceName)
    {
        final String HOST = "Host: " + PlainUrlParser.urlIpToconnect + "\r\n";
        String sHttpRequest = "GET " + "/" + PlainUrlParser.resourceLocation + " HTTP/1.0" + "\r\n";
        sHttpRequest += HOST;
        sHttpRequest += "User-Agent:S60InternetRadio/2.0" + "\r\n";
        sHttpRequest += "Accept:*/*" + "\r\n";
        sHttpRequest += "icy-metadata:1" + "\r\n" + "\r\n" + "\r\n";

        return sHttpRequest;
    }

}
