package telvoto.fitandfix.services;

/**
 * Root of the REST API. Points at this machine by default; tests and the start command assign it.
 */
public class SiteUrls {
    /**
     * Not final, so AppTest can point it at its local server before any request.
     */
    public static String baseUrl = "http://127.0.0.1:8080";
}
