/*
 * Holds one tracking session's numbers, licence and realtime identifiers, session key,
 * configuration flags and exception rules, all fixed at construction. The only mutable state is an
 * atomic event-index counter seeded from the protocol version, which getNextIndex advances and
 * which equals compares alongside the fixed fields. isValid and isNull classify the session,
 * createNullSession builds the all-empty form, and two JSON renderings expose the fields: a full
 * one with flags and rules and a reduced one without them.
 */
package com.ixmefen.android;

import com.ixmefen.collection.commons.AppCommsProtocolVersion;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    
    
    private final AtomicInteger nextIndexRef = new AtomicInteger(3);
    private final boolean isDeviceTrackingPermitted;
    private final long csaNumber;
    private final long sessionNumber;
    private final String licenceNumber;
    private final String databaseId;

    private final String realTimeId;
    private final long configFlags;
    private final String sessionKey;
    private final ExceptionRule[] exceptionRules;
    private final boolean isPersonallyIdentifiableInformationAllowed;
    
    Session(AppCommsProtocolVersion appCommsProtocolVersion, boolean isDeviceTrackingPermitted, long sessionNumber, long csaNumber, String licenceNumber, String databaseId, String realTimeId, String sessionKey, boolean isTrackingStartsInPage, long configFlags, ExceptionRule... exceptionRules) {
        this.isDeviceTrackingPermitted = isDeviceTrackingPermitted;
        this.csaNumber = csaNumber;
        this.sessionNumber = sessionNumber;
        this.licenceNumber = licenceNumber;
        this.databaseId = databaseId;

        this.realTimeId = realTimeId;
        this.configFlags = configFlags;
        this.sessionKey = sessionKey;
        // Cloning keeps later changes to the caller's array out of this session; an omitted
        // varargs list gives an empty array, so rule lookup simply finds nothing.
        this.exceptionRules = exceptionRules.clone();
        // PII recording flag
        this.isPersonallyIdentifiableInformationAllowed = (configFlags & 0x8000000000L) == 0x8000000000L;
        // The starting index depends on the protocol version and on whether tracking starts in
        // page, replacing the field's initial value.
        final int startIndex = appCommsProtocolVersion.getStartingInPageEventIndex(isTrackingStartsInPage);
        nextIndexRef.set(startIndex);
        
    }
    
    /**
     * The null session has zero numbers, null identifiers and zero flags, so isNull is true,
     * isValid is false, every nonzero feature flag reports disabled and getNextIndex throws.
     */
    static Session createNullSession() {
        return new Session(AppCommsProtocolVersion.getLatest(), true, 0, 0, null, null, null, null, false, 0);
    }
    
    /**
     * Returns the first rule in array order that matches, or null when none does.
     */
    public ExceptionRule getExceptionRule(CharSequence id, CharSequence className) {
        for (ExceptionRule exceptionRule : exceptionRules) {
            if (exceptionRule.matches(id, className)) {
                return exceptionRule;
            }
        }
        return null;
    }

    public boolean isDeviceTrackingPermitted() {
        return isDeviceTrackingPermitted;
    }
    
    /**
     * True only when every bit of featureFlag is set: with flags 0b0110, feature 0b0010 passes and
     * 0b0011 fails; a featureFlag of 0 always passes.
     */
    public boolean isCollectionEnabled(long featureFlag) {
        return (this.getConfigFlags() & featureFlag) == featureFlag;
    }
    
    public long getConfigFlags() {
        return configFlags;
    }
    
    long getCsaNumber() {
        return csaNumber;
    }
    
    long getSessionNumber() {
        return sessionNumber;
    }
    
    String getLicenceNumber() {
        return licenceNumber;
    }
    
    String getDatabaseId() {
        return databaseId;
    }
    

    String getRealTimeId() {
        return realTimeId;
    }

    String getSessionKey() {
        return sessionKey;
    }
    
    /**
     * getAndIncrement gives concurrent callers distinct indices: a counter at 5 returns 5 and then
     * 6.
     */
    int getNextIndex() {
        if (sessionNumber <= 0 || csaNumber <= 0) {
            throw new IllegalStateException("Cannot retrieve next index when the session context is invalid with a session or csa number <= 0");
        }
        return nextIndexRef.getAndIncrement();
    }
    
    /**
     * isValid and isNull are not opposites: positive numbers with a null session key are neither;
     * databaseId affects neither check.
     */
    boolean isValid() {
        // we are not valid if we have any -ve numbers...
        return sessionNumber > 0 && csaNumber > 0 && licenceNumber != null && realTimeId != null && sessionKey != null;
    }
    
    boolean isNull() {
        return sessionNumber == 0 && csaNumber == 0 && licenceNumber == null && realTimeId == null && sessionKey == null;
    }
    
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object.getClass() != this.getClass()) {
            return false;
        }
        final Session otherSession = (Session)object;
        // The live index counter is compared first, so two sessions with the same identifiers stop
        // being equal once one hands out an index.
        if (nextIndexRef.get() != otherSession.nextIndexRef.get()) {
            return false;
        }
        return equalsIgnoreIndex(otherSession);
    }

    public boolean isPersonallyIdentifiableInformationAllowed() {
        return isPersonallyIdentifiableInformationAllowed;
    }
    
    /**
     * Compares numbers, licence, realtime id, session key and config flags; databaseId and
     * exception rules do not take part.
     */
    boolean equalsIgnoreIndex(Session otherSession) {
        if (sessionNumber != otherSession.sessionNumber) {
            return false;
        }
        if (csaNumber != otherSession.csaNumber) {
            return false;
        }
        if (!Utils.safeEquals(licenceNumber, otherSession.licenceNumber)) {
            return false;
        }
        if (!Utils.safeEquals(realTimeId, otherSession.realTimeId)) {
            return false;
        }
        if (!Utils.safeEquals(sessionKey, otherSession.sessionKey)) {
            return false;
        }
        return configFlags == otherSession.configFlags;
    }
    
    @Override
    public String toString() {
        return "csaNumber=" + csaNumber + "; sessionNumber;=" + sessionNumber + "; licenceNumber=" + licenceNumber + "; databaseId=" + databaseId + "; realTimeId="+realTimeId+"; sessionKey="+sessionKey;
    }
    
    @Override
    public int hashCode() {
        // Truncates sessionNumber to int; equal sessions always share sessionNumber, so this
        // agrees with equals.
        return (int)sessionNumber;
    }
    
    /**
     * org.json drops a key whose value is null, so a null session's JSON lacks the identifier keys
     * rather than holding null.
     */
    public String toJsonString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionNumber", sessionNumber);
        jsonObject.put("csaNumber", csaNumber);
        jsonObject.put("licenceId", licenceNumber);
        jsonObject.put("configFlags", configFlags);
        jsonObject.put("databaseId", databaseId);
        jsonObject.put("realTimeId", realTimeId);
        jsonObject.put("sessionKey", sessionKey);
        if (exceptionRules != null){
        	final JSONArray jsonArray = new JSONArray();
        	for(ExceptionRule e : exceptionRules){
        		jsonArray.put(e.toJson());
        	}
        	jsonObject.put("exceptionRules", jsonArray);
        }
        return jsonObject.toString();
    }
    
    /**
     * Same identifiers as toJsonString minus configFlags and exceptionRules.
     */
    public String getAppBridgeSessionInformationString() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("sessionNumber", sessionNumber);
        jsonObject.put("csaNumber", csaNumber); 
        jsonObject.put("licenceId", licenceNumber);
        jsonObject.put("databaseId", databaseId);
        jsonObject.put("realTimeId", realTimeId);
        jsonObject.put("sessionKey", sessionKey);
        return jsonObject.toString();
    }
    
    
    
}
