/*
 * Fetches ICY in-stream metadata for one stream URL and splits its StreamTitle into artist and
 * title. A fetch asks for metadata and reads the icy-metaint interval from the response headers.
 * It then skips that many audio bytes, reads the length-prefixed block and parses its key='value'
 * pairs. The map is cached until setStreamUrl clears it, and isError marks a stream that sent no
 * interval.
 */
package allradio.streamer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyStreamMeta {
    protected URL streamUrl;

    /**
     * Stays null until a fetch succeeds, so each getter call reconnects until then.
     */
    private Map<String, String> metadata;
    private Map<String, String> data;
    private boolean isError = false;

    /**
     * The artist is the StreamTitle text before the first "-", e.g. "Band - Song" gives "Band";
     * with no "-" there is no artist and "" is returned.
     */
    public String getArtist() throws IOException {
        data = getMetadata();
        if (data == null || !data.containsKey("StreamTitle"))
            return "";
        String streamTitle = data.get("StreamTitle");
        int idx1 = streamTitle.indexOf("-");
        if (idx1 == -1)
            return "";

        return streamTitle.substring(0,idx1 ).trim();
    }
    public String getStreamTitle() throws IOException {
        data = getMetadata();
        if (data == null || !data.containsKey("StreamTitle"))
            return "";
        return data.get("StreamTitle");
    }
    /**
     * "Band - Song" gives "Song"; with no "-" idx1 is -1, so the whole trimmed StreamTitle is
     * returned.
     */
    public String getTitle() throws IOException {
        data = getMetadata();
        if (data == null || !data.containsKey("StreamTitle"))
            return "";
        String streamTitle = data.get("StreamTitle");
        int idx1 = streamTitle.indexOf("-");

        return streamTitle.substring(idx1+1 ).trim();
    }


    /**
     * Any failure of the fetch is printed and yields null instead of an exception.
     */
    public Map<String,String> getMetadata() throws IOException {
        if (metadata == null) {
            try {

                refreshMeta();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return metadata;
    }

    synchronized public Map<String,String> refreshMeta() throws IOException {
        return retreiveMetadata();
    }

    private synchronized Map<String,String> retreiveMetadata() throws IOException {
        URLConnection con = null;
        try {
            con = streamUrl.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        con.setRequestProperty("Icy-MetaData", "1");
        con.setRequestProperty("Connection", "close");
        con.setRequestProperty("Accept", null);
        con.connect();

        int metaDataOffset = 0;

        Map<String, List<String>> headers = con.getHeaderFields();
        InputStream stream = con.getInputStream();

        if (headers.containsKey("icy-metaint")) {
            // Headers are sent via HTTP

            metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));

        }

        // The stream sends no metadata
        if(metaDataOffset==0)
        {
            isError=true;
            stream.close();
            return null;
        }

        StringBuilder metaData = new StringBuilder();
        int b;
        int count=0;
        int metaDataLength= 4080; // 4080 is the max length


        try {
            while ((b = stream.read()) != -1) {

                count++;

                // The byte after metaDataOffset audio bytes gives the block length in 16-byte
                // units: with icy-metaint 16000 and byte 16001 equal to 2, bytes 16002 to 16033
                // are read.
                if(count==metaDataOffset+1)
                    metaDataLength=b*16;

                if(count>metaDataOffset+1 && count<=(metaDataOffset+1+metaDataLength))
                {
                    if(b!=0)
                        metaData.append((char) b);
                }

                // In that example the break comes at count 16033, after its last byte is kept; a
                // length byte of 0 stops the loop at count 16001.
                if (count > metaDataOffset + metaDataLength) {
                    break;
                }
            }
        } finally {
            stream.close();
        }


        metadata= parseMetadata(metaData.toString());
        return metadata;
    }

    public boolean isError() {
        return isError;
    }

    public URL getStreamUrl() {
        return streamUrl;
    }

    /**
     * Also resets the error flag, so the next getter fetches from the new stream.
     */
    public void setStreamUrl(URL url) {
        metadata=null;
        streamUrl = url;
        isError=false;

    }

    /**
     * For example "StreamTitle='Band - Song';StreamUrl='';" gives StreamTitle=Band - Song and an
     * empty StreamUrl; a value containing ";" is split there, fails the pattern and is dropped.
     */
    public static Map<String, String> parseMetadata(String metaString) {

        Map<String, String> metadata = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find()) {
                metadata.put(m.group(1), m.group(2));
            }

        }

        return metadata;
    }
}
