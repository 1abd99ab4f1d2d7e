/*
 * Decides whether an account can be sent a gift by rebuilding, on each check, the list of group
 * members flagged canSendGift and searching it for that account id.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.List;

public class GiftSender {
    private List<StormHashMap> giftableNeighbors = null;
    
    private static GiftSender handler;

    private GiftSender() 
    {
    }

    public static GiftSender instance() 
    {
        if (handler == null) 
            handler = new GiftSender();
        
        return handler;
    }
  
	/**
	 * Rebuilds the list with this account first, then reports whether any listed member has the
	 * same accountId.
	 */
	public boolean isPotentialGiftRecipient(int senderId){
		setPotentialRecipients(senderId);
		if(giftableNeighbors != null){
		    for (StormHashMap item : giftableNeighbors) {
		        if(item.getInt("accountId") == senderId){
		        	return true;
		        }
		    }		
		}
		return false;
	}
	
	/**
	 * Keeps only members whose canSendGift is true and puts the given account at the front. When
	 * groupMembers is null, the list built by the previous call stays in place.
	 */
	public void setPotentialRecipients(int foreignAccountId) {
	
	    ArrayList<StormHashMap> neighbors = GameContext.instance().groupMembers;
		if( neighbors == null)
			return;
		giftableNeighbors = new ArrayList(neighbors.size());
		for (StormHashMap item : neighbors) {
            if (item.getBoolean("canSendGift")) {
                // if foreignAccountId exists, put it at top of list
                if (foreignAccountId == item.getInt("accountId")) {
                    giftableNeighbors.add(0, item);
                } else {
                    giftableNeighbors.add(item);
                }
            }
        }
	}
}
