/*
 * Sends this game's requests to its server, one method per server call, each handing the inherited
 * call() a method name, the delegate and alternating parameter-name/value strings. Numbers are
 * turned into strings and sets of profile ids into one comma-joined string before sending. Login
 * alone reads shared state: it sends the system-data version stored in preferences. The received()
 * hook then keeps the raw login reply text and its version in the two public fields whenever the
 * reply carries a gameData dictionary.
 */
package com.belratix.dolphin;

import android.content.Context;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;

import java.util.Set;

/**
 * The calls of this game to its server (see StormApiBase for how a call travels).
 */
public class StormApi extends StormApiBase {
    /** The last login reply as sent, for the offline cache of the system data, and its version. */
    public String cachedJsonString;
    /**
     * Set only by received(); nothing in this class writes either field to preferences.
     */
    public String cachedSystemDataVersion;

    /**
     * Synchronized, so two threads asking at the same moment cannot each build a separate
     * StormApi; later calls return the one already built.
     */
    public static synchronized StormApi instance() {
        if (instance == null) {
            instance = new StormApi();
        }
        return (StormApi) instance;
    }

    /** Logs in; the server leaves out the system data when the cached version is still current. */
    public void login(Context context, StormApiRequestDelegate delegate) {
        // When no version has been stored yet, getString's given default is what gets sent.
        String cachedVersion = RootAppBase.instance().preferences.getString("systemDataVersion", "");
        call("login", delegate, "systemDataVersion", cachedVersion, "clientVersion", RootAppBase.getVersionName());
    }

    @Override
    protected void received(String method, String text, StormHashMap reply) {
        // Only a login reply that contains gameData replaces the cache. A reply where the server
        // left the system data out keeps the previously cached text and version, because the
        // cached one is still current.
        if (method.equals("login") && reply != null && reply.getDictionary("gameData") != null) {
            cachedJsonString = text;
            // The version is read from inside gameData, not from the top level of the reply.
            cachedSystemDataVersion = reply.getDictionary("gameData").getString("systemDataVersion");
        }
    }

    public void storedItems(StormApiRequestDelegate delegate) {
        call("storedItems", delegate);
    }

    public void getGroupData(StormApiRequestDelegate delegate) {
        call("getGroupData", delegate);
    }

    public void getNewsFeed(StormApiRequestDelegate delegate) {
        call("getNewsFeed", delegate);
    }

    public void ignoreGift(String giftId, StormApiRequestDelegate delegate) {
        call("ignoreGift", delegate, "giftId", giftId);
    }

    public void postComment(String userId, String message, StormApiRequestDelegate delegate) {
        call("postComment", delegate, "profileId", userId, "message", message);
    }

    /** The comments on a profile's wall (in the reply's "comments"). */
    public void getComments(String profileId, StormApiRequestDelegate delegate) {
        call("getComments", delegate, "profileId", profileId);
    }

    public void deleteComment(String commentId, StormApiRequestDelegate delegate) {
        call("deleteComment", delegate, "commentId", commentId);
    }

    public void sendGifts(int itemId, Set<String> profileIds, StormApiRequestDelegate delegate) {
        // String.join follows the set's iteration order; for example {"a", "b"} may go out as
        // "a,b". An empty set sends an empty value.
        call("sendGifts", delegate, "itemId", String.valueOf(itemId), "profileIds", String.join(",", profileIds));
    }

    public void sendSuggestedGifts(int itemId, Set<String> profileIds, StormApiRequestDelegate delegate) {
        call("sendSuggestedGifts", delegate, "itemId", String.valueOf(itemId), "profileIds", String.join(",", profileIds));
    }

    public void inviteWithAccountName(String accountName, StormApiRequestDelegate delegate) {
        call("inviteWithAccountName", delegate, "accountName", accountName);
    }

    public void rejectGroupInvite(String profileId, StormApiRequestDelegate delegate) {
        call("rejectGroupInvite", delegate, "profileId", profileId);
    }

    public void removeGroupMember(String profileId, StormApiRequestDelegate delegate) {
        call("removeGroupMember", delegate, "profileId", profileId);
    }

    /** Loads a neighbour's restaurant to visit (its board arrives in the reply). */
    public void visitNeighbor(String profileId, StormApiRequestDelegate delegate) {
        call("visitNeighbor", delegate, "profileId", profileId);
    }

    /**
     * The order id, signed data and signature are passed through unchanged as three separate
     * parameters.
     */
    public void processAndroidMarketTransactions(String orderId, String signedData, String signature, StormApiRequestDelegate delegate) {
        call("processAndroidMarketTransactions", delegate, "orderId", orderId, "signedData", signedData, "signature", signature);
    }
}
