/*
 * Resolves a radio URL according to its ending. For .m3u it downloads the list and keeps the first
 * entry if PlainUrlParser classifies it as SHOUTCAST, following redirects. For .pls it collects
 * the File entries into the static plsUrlList and returns the first one whose probe leaves
 * non-empty stream headers and is not forbidden by StreamerService. Any other URL is probed
 * directly and its classification string is returned. The two inner classes turn downloaded m3u or
 * pls text into lists of entry URLs.
 */
package allradio.streamer.parser;

import allradio.HomeActivityActivity;
import allradio.streamer.streamer.StreamerService;
import allradio.utility.HTTP.NetworkUtility;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Vector;

public class UrlParser {

    /**
     * Static and shared by all calls; it is cleared when a pls file is read and when a playable pls
     * entry is found, so it holds only entries of the last pls read.
     */
    public static ArrayList<String> plsUrlList = new ArrayList<String>();

    /**
     * The suffix test is case-sensitive and sees any query string, so "list.M3U" or "list.pls?x=1"
     * count as plain URLs.
     */
    private static String getUrlType(String urlToPreocess) {

        String urType = "plain_url";

		/*
		 * urls ending in .m3u or .pls are playlists, anything else is handled
		 * as a plain stream url
		 */
        if (urlToPreocess.endsWith(".m3u")) {
            urType = ".m3u";
        } else if (urlToPreocess.endsWith(".pls")) {
            urType = ".pls";
        }
        return urType;
    }

    /**
     * What the result means depends on the branch. For .m3u it is a stream URL, or null when the
     * first entry fails. For .pls it is a stream URL, the first entry when none is playable, or ""
     * when the file has none. For a plain URL it is a type string such as "SHOUTCAST" or
     * "URL_REDIRECT".
     */
    public String parseUrl(String urlToParse, Context context) {

        String foundUrl = "";
        String urlType = getUrlType(urlToParse);

        switch (urlType) {

            case ".m3u":
                foundUrl = processM3u(urlToParse);
                // Probed again only so that currentStreamHeader reflects the chosen URL.
                setHeaderInfoForUrl(foundUrl);
                break;

            case ".pls":
                foundUrl = processPls(urlToParse);
                boolean isPlayable = false;
                for (String url : plsUrlList) {
                    setHeaderInfoForUrl(url);
                    // Each probe rewrites currentStreamHeader, so this reads the entry just
                    // probed; a failed connection leaves the previous entry's headers, which can
                    // still pass the size check.
                    isPlayable = !StreamerService.checkIfForbidden(context, false)
                            && HomeActivityActivity.currentStreamHeader.size() != 0;
                    if (isPlayable) {
                        Log.i("PLS-PLAYABLE", url);
                        foundUrl = url;
                        plsUrlList.clear();
                        break;
                    } else {
                        Log.i("PLS-NON-PLAYABLE", url);
                        continue;
                    }
                }
                break;

            case "plain_url":
                if (urlToParse != null) {
                    PlainUrlParser urlHandler = new PlainUrlParser();
                    foundUrl = urlHandler.getTypeForPlainUrl(urlToParse);
                    // One redirect is followed: the URL in the static
                    // NetworkUtility.REDIRECT_URL_FOUND is probed and its type replaces the first.
                    // That field holds whatever was stored last, possibly for an earlier URL.
                    if (foundUrl.equalsIgnoreCase("URL_REDIRECT")
                            && NetworkUtility.REDIRECT_URL_FOUND != null) {
                        foundUrl = urlHandler
                                .getTypeForPlainUrl(NetworkUtility.REDIRECT_URL_FOUND);
                    }
                } else {
                    foundUrl = "";
                }

                break;
            default:
                foundUrl = "error";
        }
        return foundUrl;
    }

    /**
     * Runs a probe only for its side effect of storing the URL's response headers in
     * HomeActivityActivity.currentStreamHeader; the returned type is dropped, and a null URL does
     * nothing.
     */
    private void setHeaderInfoForUrl(String url) {
        if (url != null) {
            PlainUrlParser urlHandler = new PlainUrlParser();
            urlHandler.getTypeForPlainUrl(url);
        }
    }

    /**
     * Internally parses the m3u file and returns its first url if that url is
     * working
     *
     * @return String : the working url, or null
     */
    private String processM3u(String urlToParseComplete) {
        m3uContentParser m3uParser = new m3uContentParser(
                urlToParseComplete);
        String resultStreamingSource = "";

        Vector<String> listResult = m3uParser
                .procssM3UContent(urlToParseComplete);
        String urlToConnect = "";

        // Only the first entry is tried; later entries are never checked even if the first fails.
        if (listResult != null && listResult.size() > 0) {
            urlToConnect = listResult.elementAt(0);
        }
        if (!urlToConnect.equals("") && findWorkingUrl(urlToConnect)) {
            resultStreamingSource = urlToConnect;
        } else {
            resultStreamingSource = null;
        }
        return resultStreamingSource;
    }

    private String processPls(String plsUrl) {
        PlsContentParser parsePls = new PlsContentParser();
        String url = "";
        Vector<String> listResult = new Vector<String>();
        try {
            listResult = parsePls.processPlsList(new Vector<String>(), plsUrl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listResult = null;
        }
        if (listResult != null && listResult.size() > 0) {
            url = listResult.elementAt(0);
        }

        return url;
    }

    /**
     * findWorkingUrl parse the url type and check for resource working on that
     * url
     **/
    public boolean findWorkingUrl(String urlToParse) {
        PlainUrlParser urlHandler = new PlainUrlParser();
        String getType = urlHandler.getTypeForPlainUrl(urlToParse);

        // == compares references; it holds because getTypeForPlainUrl returns the "SHOUTCAST"
        // literal itself, and string literals are interned.
        if (getType == "SHOUTCAST") {
            return true;
        } else if (getType != null && getType.equals("URL_REDIRECT")) {
            // Recurses into a redirect target only when it is non-empty and differs from the URL
            // just tried, so a redirect to the same URL ends with false.
            if (NetworkUtility.REDIRECT_URL_FOUND != null
                    && !NetworkUtility.REDIRECT_URL_FOUND
                    .equalsIgnoreCase("")
                    && !NetworkUtility.REDIRECT_URL_FOUND.equals(urlToParse)) {
                return findWorkingUrl(NetworkUtility.REDIRECT_URL_FOUND);
            }
        }
        return false;
    }

    /** Internal Class to parse the Url Content for M3u file **/
    public class m3uContentParser {

        Scanner scanner;
        String m3uToParse;
        Vector<String> mcontentVctr;
        final int M3USTREAMING = 0x1;
        final int M3UPLAYLIST = 0x2;
        final int EXTENDEDM3U = 0x3;

        final String EXTENDEDM3U_TAG = "#EXTM3U";
        final String EXTENDEDM3U_SUB_TAG = "EXTINF";

        int m3uStatus = 0;
        PlainUrlParser plainParser = null;

        public m3uContentParser(String m3uToParse) {
            this.m3uToParse = m3uToParse;
            mcontentVctr = new Vector<String>();
        }

        /**
         * Downloads and parses the URL given here, not the one stored by the constructor; entries
         * are added to mcontentVctr, so a second call on one instance returns both lists together.
         */
        public Vector<String> procssM3UContent(String m3uToParse2) {
            String fileContent = NetworkUtility
                    .readFileFromUrl(m3uToParse2);
            return parse(fileContent);
        }

        /**
         * Null content gives null. A plain m3u keeps every trimmed line longer than one character,
         * '#' lines included, while an extended m3u also drops lines containing EXTINF.
         */
        private Vector<String> parse(String content) {
            if (content != null) {

                if (!content.contains(EXTENDEDM3U_TAG)) {
                    scanner = new Scanner(content);
                    scanner.useDelimiter("\n");
                    String lineText = null;
                    // Lines are split on "\n" only, and trim removes a trailing "\r"; an exception
                    // from the scanner ends reading but keeps the lines gathered so far.
                    try {
                        while (scanner.hasNextLine()) {
                            lineText = scanner.next();
                            if (lineText.trim().length() > 1 && lineText != "\n") {
                                mcontentVctr.addElement(lineText.trim());

                            }
                        }

                    } catch (Exception ex) {
                    }
                    // Sets only the status: more than one entry whose first ends in ".mp3" counts
                    // as a playlist, more than one otherwise as a stream, and zero or one entries
                    // as a playlist.
                    if (mcontentVctr.size() > 1) {
                        String singleUrl = mcontentVctr.elementAt(0);
                        if (singleUrl.endsWith(".mp3")) {
                            m3uStatus = M3UPLAYLIST;
                        } else {
                            m3uStatus = M3USTREAMING;
                        }

                    } else {
                        m3uStatus = M3UPLAYLIST;
                    }

                } else {
                    int indexofExtendedTag = content.indexOf(EXTENDEDM3U_TAG);
                    // skip the tag and the character following it
                    String contentAfterTag = content
                            .substring(indexofExtendedTag
                                    + EXTENDEDM3U_TAG.length() + 1);

                    scanner = new Scanner(contentAfterTag);
                    scanner.useDelimiter("\n");
                    String lineText = null;

                    try {
                        while (scanner.hasNextLine()) {
                            lineText = scanner.next();
                            if (lineText.trim().length() > 1 && lineText != "\n"
                                    && !lineText.contains(EXTENDEDM3U_SUB_TAG)) {
                                mcontentVctr.addElement(lineText.trim());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Exactly one entry counts as a stream; zero or several count as a playlist.
                    if (mcontentVctr.size() == 1) {
                        m3uStatus = M3USTREAMING;

                    } else {
                        m3uStatus = M3UPLAYLIST;
                    }
                }

            } else {
                mcontentVctr = null;
            }

            return mcontentVctr;
        }
    }

    public class PlsContentParser {

        /**
         * plsUrlList is emptied, then each File entry is appended to it in file order; a failed
         * read is printed and yields no entries.
         */
        public Vector<String> processPlsList(Vector<String> contentsPls,
                                             String plsUrl) throws FileNotFoundException {
            plsUrlList.clear();
            String content = null;
            try {
                content = NetworkUtility.readFileFromUrl(plsUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (content != null) {
                String contentLine = null;

                Scanner contenScanner = null;
                contenScanner = new Scanner(content);
                try {
                    while (contenScanner.hasNextLine()) {
                        contentLine = contenScanner.nextLine();
                        // contentsPls is replaced by each line's result, so after the loop it
                        // holds only the last line's File value, if it had one.
                        contentsPls = processListItemOfPlsFile(contentLine);
                        if (contentsPls != null && contentsPls.size() > 0) {
                            plsUrlList.add(contentsPls.get(0));
                        }
                    }
                } finally {
                    if (contenScanner != null)
                        contenScanner.close();
                }
            }
            if (plsUrlList != null && plsUrlList.size() > 0) {
                // The first File entry is appended to that last-line vector. For a file ending in
                // a non-File line such as Version=2, the result is just the first entry, which
                // processPls then returns.
                contentsPls.add(plsUrlList.get(0));
            }
            return contentsPls;
        }

        protected Vector<String> processListItemOfPlsFile(String scannerInput) {
            Vector<String> fileUrlVector = new Vector<String>();
            String keyItem = null;
            String valueItem = null;

            Scanner keyValueScanner = new Scanner(scannerInput);
            keyValueScanner.useDelimiter("=");

            try {
                if (keyValueScanner.hasNext()) {
                    keyItem = keyValueScanner.next();
                    if (keyValueScanner.findInLine("=") != null) {
                        if (keyValueScanner.hasNext()) {
                            // reset restores the whitespace delimiter, so the value is read up to
                            // the first whitespace and keeps any "=" inside it; an empty value
                            // makes next throw, which is printed and leaves the vector empty.
                            keyValueScanner.reset();
                        }

                        valueItem = keyValueScanner.next();
                        if (keyItem.contains("File1") || keyItem.contains("File")) {
                            if (valueItem != null) {
                                fileUrlVector.add(valueItem);
                            }
                        }
                    }
                }
                keyValueScanner.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return fileUrlVector;
        }

    }

}
