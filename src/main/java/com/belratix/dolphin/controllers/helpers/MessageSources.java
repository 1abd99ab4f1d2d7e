/*
 * Builds the message-center inbox from the GameContext news and group invites, asking the server
 * again when the cached news is stale. It also tracks how much of the inbox has been seen.
 * resetUnreadNewsCount() snapshots the counts into seenMessages and seenGifts, and the unread
 * counts are the growth past those snapshots, never below zero.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox of the message center: received gifts and part requests from the news feed, and
 * neighbour invites. The RPG lists (attacks, protection, hitlist) stay empty in this title.
 */
public class MessageSources {
    public interface NewsCountCallback {
        void newsCount(int count);
    }

    public List<Object> receivedGifts = new ArrayList<Object>();
    public List<Object> groupInvites = new ArrayList<Object>();
    public List<Object> partRequests = new ArrayList<Object>();
    public List<Object> attacks = new ArrayList<Object>();
    public List<Object> protectionEvents = new ArrayList<Object>();
    public List<Object> hitlistNews = new ArrayList<Object>();
    /**
     * Holds newMessagesCount() as of the last reset; unread counts subtract it.
     */
    private int seenMessages;
    private int seenGifts;

    /** Uses the cached news while it is under 30 s old, else asks the server first. */
    public void fetchAll(final Runnable done) {
        if (GameContext.instance().isKeyValid("news", 30)) {
            load();
            done.run();
        } else {
            // The result argument is ignored; load() reads GameContext.news instead.
            StormApi.instance().getNewsFeed(result -> {
                load();
                done.run();
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        GameContext gc = GameContext.instance();
        StormHashMap news = gc.news;
        // Makes new lists on each load, so entries never pile up across fetches. groupInvites is
        // the GameContext list itself, not a copy.
        receivedGifts = new ArrayList<Object>();
        partRequests = new ArrayList<Object>();
        if (news != null) {
            if (news.getArray("receivedGifts") != null) {
                receivedGifts.addAll(news.getArray("receivedGifts"));
            }
            if (news.getArray("partRequests") != null) {
                partRequests.addAll(news.getArray("partRequests"));
            }
        }
        groupInvites = gc.groupInvites != null ? gc.groupInvites : new ArrayList<Object>();
    }

    public int unreadGiftNewsCount() {
        // With 5 pending gifts after 3 were seen, this gives 2. If gifts are then accepted and
        // pending drops to 1, it gives 0 rather than a negative number.
        return Math.max(0, pendingGifts() - seenGifts);
    }

    private int pendingGifts() {
        int count = 0;
        for (Object gift : receivedGifts) {
            // Casts every gift entry to ReceivedGiftItem; only gifts not yet accepted count as
            // pending.
            if (!((ReceivedGiftItem) gift).hasAcceptedGift) {
                count++;
            }
        }
        return count;
    }

    public int newMessagesCount() {
        return pendingGifts() + groupInvites.size() + partRequests.size();
    }

    public void unreadNewsCount(final NewsCountCallback callback) {
        fetchAll(() -> callback.newsCount(Math.max(0, newMessagesCount() - seenMessages)));
    }

    /** What is in the inbox now counts as read. */
    public void resetUnreadNewsCount() {
        seenMessages = newMessagesCount();
        seenGifts = pendingGifts();
    }

    public boolean hasNewMessages() {
        return newMessagesCount() > seenMessages;
    }
}
