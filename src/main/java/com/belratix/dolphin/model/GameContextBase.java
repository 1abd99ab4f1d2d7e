/*
 * Holds the game's shared client state as public fields filled from server data, and derives
 * lookups from it. Incoming change maps go through mergeChanges, which writes fields by name
 * through reflection and hands item maps to setItems. setItems rebuilds the rotation, variation
 * and expansion indexes that the item lookup methods read. Local actions are queued as versioned
 * change events under the lock of the changeEvents list, and getChangeEvents drains them into one
 * string. The board type set through setBoardType decides which board currentBoard returns, and
 * several getters create empty collections on first use.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameContextBase extends RootGameContext
{
	public ArrayList<GameAppDescription> availableGameApps;
	public StormHashMap islandOverviews;
	public ArrayList<Object> levelSchedule;
	public StormHashMap appleStoreProductInfo;
	public ArrayList<ProductInfo> androidMarketProductInfos;
	public StormHashMap androidPointPackages;
	public StormHashMap energySchedule;
	public StormHashMap healthSchedule;
	public StormHashMap factorySchedule;
	public StormHashMap offerItems;
	public ArrayList<Object> karmaList;
	public HashMap<String, Object> djSets;
	public ArrayList<Ensemble> ensembles;
	public StormHashMap breedingSlotsSchedule;
	public HashMap<String, Object> catalogs;
	public HashMap<Integer, Item> items;
	public HashMap<String, ArrayList<ItemMastery>> itemMastery;
	public ArrayList<String> allAndroidStoreProductIds;
	public StormHashMap ensemblePartFrequencies;
	public ArrayList<StormHashMap> tutorialData;
	public String serverReferenceTime;  
	public ArrayList<ActiveNotice> activeNotices;
	public ArrayList<DisplayNotice> optionalNotices;
	public ArrayList<Object> groupInvites;
	/**
	 * Read by currentBoard and the isCurrentBoard checks; change it through setBoardType so the
	 * board's cells follow.
	 */
	protected CurrentBoardType boardType;	
	public Board board; // home board
	public HashMap<String, UserItem> storedItems;
	public StormHashMap cashRedemptionSchedule;
	public HashMap<String, Quest> quests;
	public ArrayList<Object> bankSchedule;
	public String systemDataVersion;
	public ArrayList<Object> contractCategories;
	public ArrayList<Object> giftCategories;
	public HashMap<String, GiftItem> giftItems;
	public  ArrayList<Integer> saleItems;
	public HashMap<String, Object> userAttractions;
	public HashMap<String, UserItemMastery> userItemMastery;
	public UserAchievement userAchievements;
	public HashMap<String,UserEnsembleMastery> userEnsembleMastery;  
    public Object currentIsland;
    public StormHashMap foreignUserAnimals;
    public Board foreignBoard;
    public ProfileInfo foreignProfileInfo;
    public HashMap<String, Achievement> achievements;
    public HashMap<String, Quest> cachedQuests;
    public StormHashMap crossBreedingInfos;
    public StormHashMap hotTip;
    public StormHashMap crossBreedingUnlockCostArray;
    public StormHashMap breedingUnlockCostArray;
    /**
     * Built lazily by crossBreedingParents() and kept afterwards; null means it has not been built
     * yet.
     */
    protected StormHashMap crossBreedingParents;
    /**
     * Queue of pending change events; the methods here synchronize on this list object and fill
     * and clear it in place.
     */
    public ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();
    
    public String offersHtml;
    
    public String groupMarker;    
    public ArrayList<Object> receivedGifts;
    public ArrayList<StormHashMap> groupMembers;
    public int lastSimulationTime;
    
    public Object currentUserIsland;

    public StormHashMap driveStarData;
	public ArrayList<Object> suggestedGroupInvites;
	public StormHashMap spriteGroupTypes;  
	public StormHashMap selectSpriteGroupTypeIds;
	
	public  ArrayList<AvatarMarketTab> avatarMarketTabs;
	public  ArrayList<MarketTab> marketTabs;
	public  HashMap<Integer, Item> cachedItems;
	public  HashMap<String, CategorySlot> cachedCategorySlots;
	public  String cachedSystemDataVersion;
	public  StormHashMap visitedIslandOverviews;
	public StormHashMap userPens;
	public   ArrayList<Object> microTappableRewardInfo;
	public  HashMap<String, CategorySlot> categorySlots;
	public StormHashMap appResources;
	/**
	 * Derived from items by buildItemIndexes and null until that has run with a map or after items
	 * are cleared; volatile so a reader sees each new index as soon as it is assigned whole.
	 */
	private volatile List<Item> expansionItems;
	private volatile HashMap<Long, List<Item>> rotationIndex;
	private volatile HashMap<Integer, List<Item>> variationIndex;
	public Quest tutorialQuest;
	public StormHashMap userSlots;
	public StormHashMap expansions;
	/**
	 * Supplies the clock offset for now() and the change event version counter; cacheUserInfo,
	 * now, addChangeEvent and the newbie delay use it without a null check.
	 */
	public volatile UserInfo userInfo;
	
    public StormHashMap userAnimals;
    
    private boolean rewardedVideoWatched = false;

    public LoginInfo loginInfo;   
    
    /**
     * Rebuilds all three item indexes from the given map, and a null map clears them. Everything
     * is built in local maps and assigned only at the end, so a reader of the volatile fields sees
     * either the old indexes or the complete new ones, never a half-filled map.
     */
    public  void buildItemIndexes(HashMap<Integer, Item> items) {
        
    	if (items == null) {
            rotationIndex = null;
            variationIndex = null;
            expansionItems = null;
            return;
        }
        
    	HashMap<Long, List<Item>> tmpRotationIndex = new HashMap<Long, List<Item>>();
        HashMap<Integer, List<Item>> tmpVariationIndex = new HashMap<Integer, List<Item>>();
        List<Item> tmpExpansionItems = new ArrayList<Item>();
        
        for (Item item : items.values()) {
            
        	// Rotation index: items sharing the same nonzero group and nonzero subgroup are listed
        	// together.
        	if (item.group != 0 && item.subgroup != 0) {
                // Packs group into the high 32 bits and subgroup into the low 32 bits; the mask
                // stops a negative subgroup from sign-extending over the group bits. Example:
                // group 5, subgroup 3 gives 5 × 2^32 + 3 = 21474836483.
                long key = ((long) item.group << 32) | ((long) item.subgroup & 0xFFFFFFFFL);
                List<Item> rotations = tmpRotationIndex.get(key);
                if (rotations == null) {
                    rotations = new ArrayList<Item>(4);
                    
                    tmpRotationIndex.put(key, rotations);
                }
                rotations.add(item);
            }
            
            // Variation index: under each nonzero group, only the items whose subgroup equals
            // their own id are listed.
            if (item.group != 0 && item.subgroup == item.id) {
                List<Item> variations = tmpVariationIndex.get(item.group);
                if (variations == null) {
                    variations = new ArrayList<Item>();
                    
                    tmpVariationIndex.put(item.group, variations);
                }
                variations.add(item);
            }
            
            // reward type 1 marks expansion items
            if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
                tmpExpansionItems.add(item);
            }
        }
        
        // Each rotation list is sorted by ascending getRotation() value, so list order follows
        // rotation order.
        for (List<Item> rotations : tmpRotationIndex.values()) {
            Collections.sort(rotations, (new Comparator<Item>() {
                @Override
                public int compare(Item x, Item y) {
                    return (x.getRotation() - y.getRotation());
                }
            }));
        }
        
        rotationIndex = tmpRotationIndex;
        variationIndex = tmpVariationIndex;
        expansionItems = tmpExpansionItems;
    }
	
    @Override
    public void cacheUserInfo()
    {
    	userInfo.cacheSettings();
    }
    
    public void setBoardType( CurrentBoardType bt ) {
    	boardType = bt;
    	// The field is set first because currentBoard() reads it; the board for the new type then
    	// has its cells switched. Arena, RpgArea or a missing board skip that step.
    	BoardBase board = currentBoard();
    	if ( board != null )
    	{
    		board.setCellsToBoardType( bt );
    	}
    }
    
    /**
     * Built once and cached: a map used as a set, with every value null, holding each item id in
     * crossBreedingInfos plus each id keyed inside that item's entry. If crossBreedingInfos is
     * null at that point an empty map is cached, and later changes to crossBreedingInfos are not
     * picked up while the cache exists.
     */
    public StormHashMap crossBreedingParents() {
        if (crossBreedingParents == null) {
            crossBreedingParents = new StormHashMap();
            if (crossBreedingInfos != null) {
                for (Object ikey : crossBreedingInfos.keySet()) {
                    String itemId = ikey.toString();
                    crossBreedingParents.put(itemId, null);
                    StormHashMap infoForItem = (StormHashMap) crossBreedingInfos.get(itemId);
                    if (infoForItem != null) {
                        for (Object jkey : infoForItem.keySet()) {
                            String parentItemId = jkey.toString();
                            crossBreedingParents.put(parentItemId, null);
                        }
                    }
                }
            }
        }
        return crossBreedingParents;
    }
    
    public CurrentBoardType boardType(){
    	return boardType;
     }
    
    /**
     * Home gives the home board, Foreign and Rival share foreignBoard, and Arena, RpgArea or an
     * unset type give null.
     */
    public Board currentBoard(){
    	if (boardType == CurrentBoardType.Home)
    		return board;
    		
    	if (boardType == CurrentBoardType.RpgArea || boardType == CurrentBoardType.Arena)
    		return null;
            
    	if (boardType == CurrentBoardType.Foreign)
    		return foreignBoard;
    		
    	if (boardType == CurrentBoardType.Rival)
    		return foreignBoard;
    	
    	return null;
    }
    
    public boolean isCurrentBoardHome() {
    	return boardType == CurrentBoardType.Home;
    }
    
    public boolean isCurrentBoardRival(){
    	return boardType == CurrentBoardType.Rival;
    }
    
    public boolean isCurrentBoardForeign() {
    	return boardType == CurrentBoardType.Foreign;
    }

    public boolean isCurrentBoardArena() {
    	return boardType == CurrentBoardType.Arena;
    }

    public boolean isCurrentBoardRpgArea(){
    	return boardType == CurrentBoardType.RpgArea;
    }
    
    /**
     * Creates an empty map on first call, so this getter returns an empty map instead of null;
     * storedItems, userAttractions and saleItems below follow the same pattern.
     */
    public HashMap<String, UserItemMastery> userItemMastery() {
        if (userItemMastery == null) {
        	userItemMastery = new HashMap<String, UserItemMastery>();
        }
        return userItemMastery;
    }
    
    @Override
    public float getZoomMinRatio(){
    	return appConstants.zoomMinRatio;
    }
    
    @Override
    public int getGuideImagePath(){
    	return appConstants.guideImagePath();
    }
    
    @Override
    public String getGameGuide(){
    	
    	if (appConstants != null){
    		return appConstants.gameGuide(); 	
    	}
    	return null;
    }
    
    public void setStoredItems(HashMap<String, UserItem> storedItems){
    	this.storedItems = storedItems;
    }
    
    public HashMap<String, UserItem> storedItems() {
        if (storedItems == null) {
            storedItems = new HashMap<String, UserItem>();
        }
        return storedItems;
    }
    
    /**
     * Created on first call from the user's achievement ranks, or from null when no user info is
     * loaded yet; the result is cached in either case.
     */
    public UserAchievement userAchievements() {
       if (userAchievements == null) {
    	   userAchievements = new UserAchievement(userInfo != null ? userInfo.achievementRanks : null);
       }
       return userAchievements;
    }
    
    public HashMap<String, Object> userAttractions() {
        if (userAttractions == null) {
            userAttractions = new HashMap<String, Object>();
        }
        return userAttractions;
    }
    
    public ArrayList<Integer> saleItems(){
    	if (saleItems == null){
    		saleItems = new ArrayList<Integer>();
    	}
    	return saleItems;
    		
    }
		
	public boolean isRewardedVideoWatched() {
		return rewardedVideoWatched;
	}
	
	public void setRewardedVideoWatched(boolean rewardedVideoWatched) {
		this.rewardedVideoWatched = rewardedVideoWatched;
	}
	
	@Override
	public float getNewbieHelpTextDelayMultiplierInSeconds() {
		// At or below the newbie level the configured multiplier is divided by 1000, e.g. 1500
		// gives 1.5; higher levels get 1.
		if (userInfo.getLevel() <= appConstants.newbieLevel){
			return appConstants.newbieHelpTextDelayMultiplier  / 1000.0F;
		}else{
			return 1;
		}
	}
	
	public void setCashRedemptionSchedule(StormHashMap cashRedemptionSchedule) {
            this.cashRedemptionSchedule = cashRedemptionSchedule;
        }
	
	@Override
	public void mergeChanges( StormHashMap changes ){
		Class<?> cls = getClass();
		
		for (String key: changes.keySet() ){
			Object value = changes.get(key);
			// An "items" value that is neither "[empty]" nor a StormHashMap leaves the items
			// untouched.
			if (key.equals("items")){
				// reset items
				if ("[empty]".equals(value)){
					items = null;
					buildItemIndexes(null);
				}else if (value.getClass() == StormHashMap.class ){
					setItems((StormHashMap)value);
				}
			}else{
				Field field = null;
				try {
					// getField finds only public fields, inherited ones included, so protected or
					// private fields such as boardType cannot be set from a change map.
					field = cls.getField(key);
					Class<?> fieldType = field.getType();
					if ("[empty]".equals(value)){
						field.set(this, null);
						// continue skips updateTimestampForKey, so a cleared key ends with no
						// timestamp, whereas JSONObject.NULL below also clears the field but gets
						// a fresh timestamp.
						removeTimestampForKey(key);
						continue;
					}else if (value == JSONObject.NULL){
						field.set(this, null);
					}else if (value == null || "null".equals(value)) {
						// Replaces the field with a new instance from its type's no-argument
						// constructor; if that fails, the exception is logged and the field keeps
						// its old value.
						field.set(this, fieldType.newInstance());
					}else{
						if (fieldType == String.class){
							// String fields take the value's text, so a number sent for a String
							// field is stored as its digits; any other type is assigned as is.
							field.set(this, value.toString());
							
						}else{
							field.set(this, value);
						}
					}
					updateTimestampForKey(key);
				} catch (InstantiationException e) {
					Log.e("Storm8", "unable to instantiate default empty constructor of type "+field.getType().toString()+" for "+key);
				}catch (SecurityException e){
					Log.e("Storm8", "", e);
				} catch (NoSuchFieldException e) {
					Log.d("Storm8", "need to add "+key +" into GameContext : "+ e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.e("Storm8", "wrong value type for "+key + "["+field.getType().toString() +"]: "+ value.getClass());
				} catch (IllegalAccessException e) {
					Log.e("Storm8", "", e);
				}
			}
		}
		// Called once after every key of the change map has been applied.
		removeGemDispenserFromStoredData();
	}
	
	public int now(){
		// Server time in whole seconds: client seconds elapsed since clientTime, plus serverTime.
		// Example: clientTime 1000, serverTime 5000 and a client clock of 1060.4 s give 5060. The
		// milliseconds are divided before subtracting, so the fraction is dropped, while
		// nowAsDouble keeps it.
		return (int)(System.currentTimeMillis() / 1000 - userInfo.clientTime) + userInfo.serverTime;
	}
	
	public double nowAsDouble(){
		return (double)System.currentTimeMillis() / 1000 - userInfo.clientTime + userInfo.serverTime;
	}
	
	/**
	 * Assigns the next change event version to the event and queues it.
	 */
	public void addChangeEvent(ChangeEvent evt) {
		// Incrementing the counter and queueing the event happen under one lock, so two threads
		// cannot get the same version or queue events out of version order.
		synchronized (changeEvents) {
			this.userInfo.changeEventVersion++;
			evt.version = userInfo.changeEventVersion;
			
			this.changeEvents.add(evt);
		}
		
		// Collection selection runs outside the lock, and only when collection is enabled and the
		// player is at level 4 or higher.
		if (appConstants.isCollectionEnabled && userInfo.getLevel() >= 4) {
			CollectionManager.instance().selectCollectibleItem(evt);
		}
	}
	
	@Override
	public boolean hasChangeEvents() {
		return !changeEvents.isEmpty();
	}
	
	/**
	 * Drops change events whose version has already been processed.
	 */
	public void validateChangeEvents(){
		
		if (userInfo == null) { 
			return;
		} 
		
		// Filters the list in place under its own lock, so every caller locks the one list. Only
		// events with version 0 or with a version above userInfo.changeEventVersion are kept.
		ArrayList<ChangeEvent> oldChangeEvents = changeEvents;
		synchronized(oldChangeEvents) {
			
			int version = userInfo.changeEventVersion;
			ArrayList<ChangeEvent> newChangeEvents = new ArrayList<ChangeEvent>(oldChangeEvents.size());
			
			for (ChangeEvent changeEvent : oldChangeEvents) {
				if ((changeEvent.version == 0) || (changeEvent.version > version)) {
					newChangeEvents.add(changeEvent);
				}
			}
			oldChangeEvents.clear();
			oldChangeEvents.addAll(newChangeEvents);
		}
	}
	
	/**
	 * Returns all queued change events as one string and clears the queue.
	 */
	public String getChangeEvents(){
			
		// Events are joined by ";", each written as its csv() text followed by "," and its
		// collectionItemId; e.g. events "a" with id 0 and "b" with id 7 give "a,0;b,7". An empty
		// queue gives "". Reading and clearing share one lock, so no event added in between is
		// cleared unsent.
		StringBuilder result = new StringBuilder(1000);
		
		synchronized (changeEvents) {
			
			if (!changeEvents.isEmpty()) {
				
				for (ChangeEvent changeEvent : changeEvents) {
					if (result.length() > 0) {
						result.append(";");
					}
					
					result.append(changeEvent.csv());	
					
					result.append("," + changeEvent.collectionItemId);
				}
				
				changeEvents.clear();
			}
		}
		
		return result.toString();
	}
	
	public int getNumberOfChangeEvents() {
		return changeEvents.size();
	}
	
	public void resetChangeEvents() {
		synchronized(changeEvents) {
			
			changeEvents.clear();
		}
	}
    public List<Item> getRotationsForItem(Item item) {
        
    	// Looks the item up with the same packed group/subgroup key as buildItemIndexes. An
    	// ungrouped item, a missing index or no entry all give a one-element list holding the item
    	// itself. Otherwise the index's own list is returned, so callers share it with the index.
    	if (item.group == 0 || item.subgroup == 0) {
            return Collections.singletonList(item);
        }
        
    	HashMap<Long, List<Item>> index = rotationIndex;
        if (index == null) {
            return Collections.singletonList(item);
        }
        List<Item> rotations = index.get(((long) item.group << 32) | ((long) item.subgroup & 0xFFFFFFFFL));
        if (rotations == null || rotations.isEmpty()) {
            return Collections.singletonList(item);
        }
        return rotations;
    }
    
    public List<Item> getVariationsForItem(Item item) {
        
    	// Returns the group's variation list from the index, or an empty list when the item has no
    	// group or nothing is indexed; the item itself is in the list only if its subgroup equals
    	// its id.
    	if (item.group == 0) {
            return Collections.emptyList();
        }
        
    	HashMap<Integer, List<Item>> index = variationIndex;
        if (index == null) {
            return Collections.emptyList();
        }
        List<Item> variations = index.get(item.group);
        if (variations == null) {
            return Collections.emptyList();
        }
        return variations;
    }
    
    public void setItems(StormHashMap itemMap) {
        // Map keys are parsed as integer ids and values cast to Item, and the gem dispenser entry
        // is dropped before the new map replaces items and the indexes are rebuilt from it. A key
        // that is not a number throws NumberFormatException.
        HashMap<Integer, Item> itemMapNew = new HashMap<Integer, Item>(itemMap.size());
        for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
        	if(((Item) entry.getValue()).id == GEM_DISPENSER_ITEM_ID()) {
        		Log.e("Storm8", "Found Gem Dispenser and remove it from items list!");
        		continue;
        	}
        	itemMapNew.put(Integer.parseInt(entry.getKey()), (Item) entry.getValue());
        }
        items = itemMapNew;
        buildItemIndexes(itemMapNew);
    }

    public List<Item> getExpansionItems() {
        // Never returns null: an empty list is returned while no index is built.
        List<Item> list = expansionItems;
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }
}
