/*
 * One SharedPreferences file behind a process-wide singleton built from the application context,
 * so holding it does not keep an activity alive. String setters store null as "", and string
 * getters default to "", so "never set" and "set to null" read the same. Every write uses apply(),
 * which updates the in-memory values at once and writes the file in the background.
 */
package com.pelbevan.thehindu.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored session and choices, in one preferences file. Getters never return null.
 */
public class SharedPreferencesUtil {
    /**
     * These are the only keys clearAll removes, so a new session key must be added here or it
     * survives logout. InstallReferrer, SelectedEdition, LoginCount, SignupFailCount and
     * FirstInstall are not listed, so they outlive a logout.
     */
    private static final String[] SESSION_KEYS = {"PianoToken", "RefreshToken", "ExpiryTimestamp",
            "RefreshTimestamp", "UID", "AID", "Email", "UserState", "Access", "AccessType"};
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences("epaper_prefs", Context.MODE_PRIVATE);
    }

    /** A null context returns the instance made by an earlier call (the Application makes one). */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        // Only the first call uses the context, and it keeps the application context, not the
        // caller's. A null context on that first call throws NullPointerException here.
        if (instance == null) instance = new SharedPreferencesUtil(context.getApplicationContext());
        return instance;
    }

    private String str(String key) { return prefs.getString(key, ""); }
    /**
     * Because null is written as "", str never returns null for keys written through put.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value == null ? "" : value).apply(); }

    public String getPianoToken() { return str("PianoToken"); }
    public void setPianoToken(String v) { put("PianoToken", v); }
    public String getRefreshToken() { return str("RefreshToken"); }
    public void setRefreshToken(String v) { put("RefreshToken", v); }
    public String getExpiryTimestamp() { return str("ExpiryTimestamp"); }
    public void setExpiryTimestamp(String v) { put("ExpiryTimestamp", v); }
    /** Epoch milliseconds as text; "" when never set. */
    public String getRefreshTimestamp() { return str("RefreshTimestamp"); }
    public void setRefreshTimestamp(String v) { put("RefreshTimestamp", v); }
    public String getUID() { return str("UID"); }
    public void setUID(String v) { put("UID", v); }
    public String getAID() { return str("AID"); }
    public void setAID(String v) { put("AID", v); }
    public String getEmail() { return str("Email"); }
    public void setEmail(String v) { put("Email", v); }
    public String getInstallReferrer() { return str("InstallReferrer"); }
    public void setInstallReferrer(String v) { put("InstallReferrer", v); }
    public String getSelectedEdition() { return str("SelectedEdition"); }
    public void setSelectedEdition(String v) { put("SelectedEdition", v); }
    /** "ExpiredAccess", "FreeTrial" or "HasActiveAccess"; "" before the first access check. */
    public String getUserState() { return str("UserState"); }
    public void setUserState(String v) { put("UserState", v); }
    /** "FT" for a free trial, else "". */
    public String getAccessType() { return str("AccessType"); }
    public void setAccessType(String v) { put("AccessType", v); }
    /**
     * Access reads false until setAccess(true) is called, and clearAll resets it to false by
     * removing the key.
     */
    public boolean getAccess() { return prefs.getBoolean("Access", false); }
    public void setAccess(boolean v) { prefs.edit().putBoolean("Access", v).apply(); }
    /**
     * The counters read 0 until set, and clearAll leaves them unchanged.
     */
    public int getLoginCount() { return prefs.getInt("LoginCount", 0); }
    public void setLoginCount(int v) { prefs.edit().putInt("LoginCount", v).apply(); }
    public int getSignupFailCount() { return prefs.getInt("SignupFailCount", 0); }
    public void setSignupFailCount(int v) { prefs.edit().putInt("SignupFailCount", v).apply(); }
    /**
     * FirstInstall reads true until setFirstInstall(false) is called, and clearAll does not reset
     * it.
     */
    public boolean getFirstInstall() { return prefs.getBoolean("FirstInstall", true); }
    public void setFirstInstall(boolean v) { prefs.edit().putBoolean("FirstInstall", v).apply(); }

    /** Logout: drops the session (tokens, user, access); the edition and install facts stay. */
    public void clearAll() {
        // One editor collects all removals and is applied once, so readers see the session keys
        // disappear together.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SESSION_KEYS) editor.remove(key);
        editor.apply();
    }
}
