/*
 * Accepts or ignores gifts in the news list of received gifts, matched by gift id, where a null id
 * matches only a null id. Accepting stores the item on the board, removes the gift unless a gift
 * can be sent back to its sender, and queues an AcceptGift change event stamped with server time.
 * Ignoring removes a gift not yet accepted and queues an IgnoreGift event.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;

import java.util.List;

public class GiftReceiver 
{
    private static GiftReceiver handler;

    private GiftReceiver() 
    {
    }

    /**
     * Created on first call and reused after that.
     */
    public static GiftReceiver instance() 
    {
        if (handler == null) 
            handler = new GiftReceiver();
        
        return handler;
    }

    public void acceptGift(String giftId) 
    {
    	if( GameContext.instance().news == null)
    		return;
    	List listReceivedGifts = GameContext.instance().news.getArray("receivedGifts");
    	if(listReceivedGifts == null)
    		return;
    	int nCount = listReceivedGifts.size();
    	for(int i = 0; i < nCount; i++){
    		ReceivedGiftItem gift = (ReceivedGiftItem)listReceivedGifts.get(i);
    		if(gift == null)
    			continue;
    		// Only the first matching gift is handled; the method returns after it whether or not
    		// anything changed.
    		if(gift.giftId == null ? giftId == null : gift.giftId.equals(giftId)){
    			// The gift is flagged as accepted before storing. If storing fails, the flag is
    			// cleared again, nothing is removed and no change event is queued.
    			if(!gift.hasAcceptedGift) {
    				gift.hasAcceptedGift = true;

    				String senderName = gift.senderName;
    				if (senderName == null) { 
    					senderName = "";
    				}

    				if (!BoardManager.instance().storeItem(gift.itemId, gift.itemQuantity, senderName)) {
    					gift.hasAcceptedGift = false;
    					return;
    				}

    				if(GiftSender.instance().isPotentialGiftRecipient(gift.senderAccountId) == false){
    					listReceivedGifts.remove(i);  // keep the gift listed only if a gift can be sent back
    				}

    				ChangeEvent.AcceptGift changeEvent = new ChangeEvent.AcceptGift();
    				changeEvent.time = GameContext.instance().now();
    				changeEvent.giftId = giftId;
    				GameContext.instance().addChangeEvent(changeEvent);
    			
    			}
    			return;
    		}
    	}
	}
    
    public void ignoreGift(String giftId) 
    {
    	if( GameContext.instance().news == null)
    		return;
    	List listReceivedGifts = GameContext.instance().news.getArray("receivedGifts");
    	if( listReceivedGifts == null)
    		return;
    	int nCount = listReceivedGifts.size();
    	for(int i = 0; i < nCount; i++){
    		ReceivedGiftItem gift = (ReceivedGiftItem)listReceivedGifts.get(i);
    		if(gift == null)
    			continue;
    		if(gift.giftId == null ? giftId == null : gift.giftId.equals(giftId)){
    			// A gift already accepted stays listed and no event is queued for it.
    			if(!gift.hasAcceptedGift) {
    				listReceivedGifts.remove(i);
    				
    				ChangeEvent.IgnoreGift changeEvent = new ChangeEvent.IgnoreGift();
    				changeEvent.time = GameContext.instance().now();
    				changeEvent.giftId = giftId;
    				GameContext.instance().addChangeEvent(changeEvent);
    			}
    			return;
    		}
    	}
        
	}    
}
