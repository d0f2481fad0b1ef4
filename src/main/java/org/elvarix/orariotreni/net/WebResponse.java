package org.elvarix.orariotreni.net;

/**
 * The answer to a WebClient request, after any redirects.
 */
public class WebResponse {

    private final int statusCode;
    private final String url;
    private final String body;

    WebResponse(int statusCode, String url, String body) {
        this.statusCode = statusCode;
        this.url = url;
        this.body = body;
    }

    /** The HTTP status of the last answer, e.g. 200 or 404. */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The address that answered last, as the code names it (before the server address setting
     * moved it), so a form found on the page can be posted back to it.
     */
    public String getUrl() {
        return url;
    }

    /** The text of the answer; null for a download that was written to its file. */
    public String getBody() {
        return body;
    }
}
