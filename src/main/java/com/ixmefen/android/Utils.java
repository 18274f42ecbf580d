/*
 * Gathers static helpers for the rest of the SDK: cookie parsing and building, stream reading and
 * closing, UTF-8 conversion, URL domain extraction, and JSON assembly for content-loading events.
 * Every view, menu item, fragment and RecyclerView lookup, as well as WebView device-id sharing
 * and the session alert, is delegated to one swappable AbstractIntegrationService held in an
 * AtomicReference. That reference begins as DefaultIntegrationService, and replacing it with
 * setIntegrationService changes all those helpers at once. Lookup results that come back as
 * CharSequence are turned into String by toString, keeping null as null.
 */
package com.ixmefen.android;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixmefen.android.personalization.ContentPlacement;
import com.ixmefen.commons.privacy.ConsentType;
import com.ixmefen.util.ControlType;
import com.ixmefen.util.ObjectUtils;
import com.ixmefen.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Starts non-null and setIntegrationService refuses null, so getIntegrationService never
     * returns null; the AtomicReference makes a swap on one thread visible to readers on others.
     */
    private static final AtomicReference<AbstractIntegrationService> integrationServiceRef = new AtomicReference<>(new DefaultIntegrationService());

    /**
     * Expects pairs joined by exactly "; " and returns the value of the first pair whose name
     * matches; for key b and "a=1; b=2" it returns "2". A value containing '=' splits into three
     * tokens and an empty value such as "b=" into one, so both are skipped; no match or null input
     * gives null.
     */
    static String getCookieValue(String cookieKey, String allCookies) {

        if (allCookies == null) {
            return null;
        }

        final String[] cookiePairs = allCookies.split("; ");

        for (final String cookiePair : cookiePairs) {
            final String[] cookieTokens = cookiePair.split("=");
            if ((cookieTokens.length == 2) && ObjectUtils.safeEquals(cookieKey, cookieTokens[0])) {
                return cookieTokens[1];
            }
        }
        return null;
    }

    /**
     * Create a cookie value wit a P3P privacy header value.
     * 
     * @param name the name of the cookie to create.
     * @param currentCookies An existing cookie value to append the new value to.
     * @param consent the ConsentType to use for the P3P value
     * @return the new cookie value.
     */
    static String createCookie(final String name, final String currentCookies, final ConsentType consent) {
        final StringBuilder cookie = new StringBuilder();

        if (!StringUtil.isEmpty(currentCookies)) {
            // keep any preexisting cookie value, the new value is appended after it
            cookie.append(currentCookies);
        }

        if (consent != null) {
            if (cookie.length() > 0) {
                // append the cookie separator
                cookie.append("; ");
            }

            // With name x, existing cookies "a=1" and a consent, the result is "a=1; xP3P="
            // followed by the consent's P3P value; a null consent leaves the existing cookies
            // unchanged.
            cookie.append(name + "P3P=");
            cookie.append(consent.getP3pCookieValue());
        }

        // Returns null instead of an empty string when there were no existing cookies and no
        // consent.
        return (cookie.length() == 0) ? null : cookie.toString();
    }

    /**
     * Reads the content at a URL as a UTF-8 string.
     */
    public static String getString(URL url) throws IOException {

        InputStream inputStream = null;
        try {
            // The finally block closes the stream even when reading fails; if openStream itself
            // throws, inputStream is still null and closeQuietly ignores it.
            inputStream = FirebasePerfUrlConnection.openStream(url);
            return getString(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Reads an InputStream to its end as a UTF-8 string.
     */
    public static String getString(InputStream inputStream) throws IOException {

        // Collects the whole stream in memory in 1024-byte chunks and decodes only at the end, so
        // a multi-byte character split across chunks still decodes correctly; the stream is left
        // open for the caller.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }

        return getStringFromUtf8Bytes(outputStream.toByteArray());
    }

    public static String getStringFromUtf8Bytes(byte[] utf8Bytes) {
        if (utf8Bytes == null) {
            return null;
        }

        String string = null;
        try {
            // If the runtime lacks the UTF8 charset the exception is swallowed and null is
            // returned, the same result as for null input.
            string = new String(utf8Bytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return string;
    }

    public static byte[] getUtf8Bytes(String string) {
        if (string == null) {
            return null;
        }

        byte[] bytes = null;
        try {
            bytes = string.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return bytes;
    }

    public static AbstractIntegrationService getIntegrationService() {
        // Each call logs an API call, so every delegated helper below also produces a log line.
        AndroidCSA.getLogger().logApiCall("getIntegrationService");
        return integrationServiceRef.get();
    }

    /**
     * @param integrationService an AbstractIntegrationService implementation.
     */
    public static void setIntegrationService(AbstractIntegrationService integrationService) {
        if (integrationService == null) {
            throw new IllegalArgumentException("Cannot set null " + AbstractIntegrationService.class.getName());
        }

        integrationServiceRef.set(integrationService);
    }

    private Utils() {
    }

    public static boolean isEquals(final Object a, final Object b) {
        // Two nulls count as equal, one null never equals a non-null, and otherwise the left
        // object's equals decides; safeEquals below behaves the same.
        return (a == b) || ((a != null) && (b != null) && a.equals(b));
    }

    static boolean safeEquals(final Object a, final Object b) {
        return (a == b) || ((a != null) && (b != null) && a.equals(b));
    }

    /**
     * Closes each stream in turn; because each failure is swallowed, one failing close does not
     * stop the rest.
     */
    static void closeQuietly(final OutputStream... streams) {
        for (final OutputStream stream : streams) {
            closeQuietly(stream);
        }
    }

    static void closeQuietly(final OutputStream stream) {
        if (stream == null) {
            return;
        }

        // Close failures are swallowed, so a call in a finally block cannot replace an exception
        // already in flight.
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    static void closeQuietly(final HttpURLConnection httpURLConnection) {
        if (httpURLConnection == null) {
            return;
        }

        httpURLConnection.disconnect();
    }

    static void closeQuietly(final InputStream... streams) {
        for (final InputStream stream : streams) {
            closeQuietly(stream);
        }
    }

    static void closeQuietly(final InputStream stream) {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * Unlike getString, reads one byte per call and maps each byte value 0 to 255 straight to the
     * char with that code, so no UTF-8 decoding takes place; the stream is not closed.
     */
    static String readString(final InputStream inputStream) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();
        int inByte = 0;
        while (-1 != (inByte = inputStream.read())) {
            stringBuilder.append((char) inByte);
        }

        return stringBuilder.toString();
    }

    static void delay(final long delay) {
        try {
            // sleep is static and always pauses the calling thread; an interrupt ends the wait
            // early and is swallowed, with the interrupted status already cleared by sleep.
            Thread.currentThread().sleep(delay);
        } catch (final InterruptedException e) {
        }
    }

    /**
     * Splits a comma-separated list and trims each entry, so "a.invalid, b.invalid" gives two
     * clean names; null or empty input gives null, while empty entries such as those in "a,,b"
     * stay as empty strings.
     */
    static String[] getDomains(String domains) {

        if ((domains == null) || domains.isEmpty()) {
            return null;
        }

        String[] domainArray = domains.split(",");

        for (int i = 0; i < domainArray.length; i++) {
            domainArray[i] = domainArray[i].trim();
        }

        return domainArray;
    }

    private static String getDomainComponentForUrl(final String url) {
        // strip off the query string
        final int indexOfQueryString = url.indexOf('?');
        return (indexOfQueryString != -1) ? url.substring(0, indexOfQueryString) : url;
    }

    static String getDomainForUrl(String url) {
        String domain = getDomainComponentForUrl(url);

        final int schemeSeparatorIndex = domain.indexOf("://");
        if (schemeSeparatorIndex != -1) {
            // strip off the protocol
            domain = domain.substring(schemeSeparatorIndex + "://".length());
        }

        // strip off the trailing /
        final int indexOfSlashAfterDomainName = domain.indexOf('/');
        if (indexOfSlashAfterDomainName != -1) {
            domain = domain.substring(0, indexOfSlashAfterDomainName);
        }

        // strip the port off the domain
        final int indexOfColonForPort = domain.indexOf(":");

        if (indexOfColonForPort > -1) {
            domain = domain.substring(0, indexOfColonForPort);
        }

        return domain;
    }

    static void shareDeviceIdWithWebViewDomains(final String[] domains, final String deviceId) throws Throwable {
        // Both methods delegate to the current integration service and let any Throwable it raises
        // reach the caller.
        getIntegrationService().shareDeviceIdWithWebViewDomains(domains, deviceId);
    }

    static void showSessionIdentificationAlert(final Activity activity, final String title, final String message) throws Throwable {
        getIntegrationService().showSessionIdentificationAlert(activity, title, message);
    }

    /**
     * Null strings are stored as JSONObject.NULL because put with a null value removes the key in
     * org.json, so every field stays present. Placements go in as a JSON array encoded into a
     * string, not as a nested array, and the event is returned wrapped as {"events":[event]} by
     * getPayload.
     */
    static JSONObject createContentLoadingJsonEvent(final String contentName, final boolean contentEnabled, final String hints, final String contentInteractionPoint,
        final String contentLanguage, final ContentPlacement... placements) throws JSONException {
        final JSONObject contentLoadedEvent = new JSONObject();
        contentLoadedEvent.put("eventGroup", "Scenario");
        contentLoadedEvent.put("eventType", "ContentLoading");
        contentLoadedEvent.put("ContentName", getNullSafeJsonValue(contentName));
        contentLoadedEvent.put("ContentEnabled", contentEnabled);

        contentLoadedEvent.put("ContentHints", getNullSafeJsonValue(hints));
        contentLoadedEvent.put("ContentInteractionPoint", getNullSafeJsonValue(contentInteractionPoint));
        contentLoadedEvent.put("ContentLanguage", getNullSafeJsonValue(contentLanguage));
        contentLoadedEvent.put("ContentPlacement", toJsonString(placements));

        return getPayload(contentLoadedEvent);
    }

    public static String toJsonString(final ContentPlacement... placements) throws JSONException {
        final JSONArray jsonArray = new JSONArray();

        // A null varargs array, as when a caller passes null explicitly, yields "[]", the same as
        // calling with no placements.
        if (placements != null) {
            for (final ContentPlacement placement : placements) {
                jsonArray.put(placement.toJson());
            }
        }

        return jsonArray.toString();
    }

    public static Object getNullSafeJsonValue(final String value) {
        return (value == null) ? JSONObject.NULL : value;
    }

    /**
     * Keeps the events in argument order inside one array under the events key.
     */
    private static JSONObject getPayload(final JSONObject... eventJSONs) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        jsonObject.put("events", jsonArray);

        for (final JSONObject eventJSONObject : eventJSONs) {
            jsonArray.put(eventJSONObject);
        }
        return jsonObject;
    }

    /**
     * Only keys() is overridden: it collects the parent's names and returns them sorted by
     * String's natural ordering.
     */
    public static class OrderedJSONObject extends JSONObject {
        @Override
        public Iterator<String> keys() {
            final List<String> keys = new ArrayList<>();
            Iterator<String> keysIterator = super.keys();

            while (keysIterator.hasNext()) {
                keys.add(keysIterator.next());
            }

            Collections.sort(keys);
            return keys.iterator();
        }
    }

    /**
     * CookieSyncManager.getInstance throws IllegalStateException until createInstance has been
     * called, so catching that exception is the test.
     */
    public static boolean isCookieSyncManagerInitialized() {
        try {
            CookieSyncManager.getInstance();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static String getFormName(View view) {
        return toString(getIntegrationService().getFormName(view));
    }

    public static String getFormIdentifier(View view) {
        return toString(getIntegrationService().getFormIdentifier(view));
    }

    public static String getIdentifier(View view) {
        return toString(getIntegrationService().getIdentifier(view));
    }

    public static String getName(View view) {
        return toString(getIntegrationService().getName(view));
    }

    public static String getValue(View view) {
        return toString(getIntegrationService().getValue(view));
    }

    public static String getValueForAdapterView(AdapterView parent, View view, int position, long id) {
        return toString(getIntegrationService().getValueForAdapterView(parent, view, position, id));
    }

    public static ControlType getControlType(View view) {
        return getIntegrationService().getControlType(view);
    }

    public static InstrumentationType getInstrumentationPermitted(View view) {
        return getIntegrationService().getInstrumentationPermitted(view);
    }

    public static CharSequence getTitleForActivity(Activity activity) {
        return getIntegrationService().getTitleForActivity(activity);
    }

    public static String getFormName(MenuItem menuItem) {
        return toString(getIntegrationService().getFormName(menuItem));
    }

    public static String getFormIdentifier(MenuItem menuItem) {
        return toString(getIntegrationService().getFormIdentifier(menuItem));
    }

    public static String getIdentifier(MenuItem menuItem) {
        return toString(getIntegrationService().getIdentifier(menuItem));
    }

    public static String getName(MenuItem menuItem) {
        return toString(getIntegrationService().getName(menuItem));
    }

    public static String getValue(MenuItem menuItem) {
        return toString(getIntegrationService().getValue(menuItem));
    }

    public static ControlType getControlType(MenuItem menuItem) {
        return getIntegrationService().getControlType(menuItem);
    }

    public static CharSequence getTitleForFragment(Object fragment) {
        return getIntegrationService().getTitleForFragment(fragment);
    }

    public static String getValueForRecyclerView(Object parent, int position) {
        return toString(getIntegrationService().getValueForRecyclerView(parent, position));
    }

    /**
     * Keeps null as null, which String.valueOf alone would turn into the text "null".
     */
    static String toString(final CharSequence charSequence) {
        if (charSequence == null) {
            return null;
        }
        return String.valueOf(charSequence);
    }

    static String toString(final boolean boolValue) {
        return String.valueOf(boolValue);
    }

    /**
     * Returns null instead of throwing when the class is absent or fails to link, letting callers
     * test whether a class is available.
     */
    public static Class getSafeClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }

    public static Object getSafeClassInstanceForName(String className) {
        try {
            // Uses the public no-argument constructor; an exception thrown by that constructor
            // itself is not among those caught and passes to the caller.
            return Class.forName(className).newInstance();
        } catch (final ClassNotFoundException | IllegalAccessException | InstantiationException | NoClassDefFoundError e) {
            return null;
        }
    }
}
