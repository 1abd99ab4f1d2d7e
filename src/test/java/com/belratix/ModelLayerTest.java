/*
 * Feeds a fixed login reply through JsonParserJackson and GameContext.mergeChanges, then checks
 * the typed model that comes out. The tests also cover the text form of queued change events, how
 * a cleared key drops lookups that depend on it, the offline cache round trip, and how
 * ModelObjectManager types array elements. Only the first test merges into the shared
 * GameContext.instance(); every other test that merges uses a new GameContext of its own. The
 * cache test writes the whole login reply but reads back only the system data, with userInfo left
 * out.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.JsonParserJackson;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: server JSON becomes typed model objects in GameContext, and the system data survives the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class ModelLayerTest {
    /**
     * Two items, one category slot, one quest with one task, a three-entry level schedule, a user
     * with cash 1234 and experience 120, and a sync interval of 5; each object names its model
     * class in type.
     */
    private static final String LOGIN = "{\"success\": true, \"gameData\": {\"systemDataVersion\": \"7\","
            + "\"items\": {\"101\": {\"type\": \"Item\", \"id\": 101, \"name\": \"Brick Oven\", \"category\": 7, \"cost\": 500},"
            + "  \"401\": {\"type\": \"Item\", \"id\": 401, \"name\": \"Wooden Chair\", \"category\": 2, \"cost\": 50}},"
            + "\"categorySlots\": {\"7\": {\"type\": \"CategorySlot\", \"id\": 7, \"name\": \"Stoves\"}},"
            + "\"quests\": {\"1\": {\"type\": \"Quest\", \"questId\": 1, \"title\": \"Open\","
            + "  \"tasks\": {\"0\": {\"type\": \"QuestTask\", \"questId\": 1, \"taskIndex\": 0, \"value\": 1}}}},"
            + "\"levelSchedule\": [0, 100, 250],"
            + "\"userInfo\": {\"type\": \"UserInfo\", \"id\": 5, \"name\": \"Chef\", \"cash\": 1234, \"experience\": 120},"
            + "\"appConstants\": {\"type\": \"AppGameConstants\", \"changeEventSyncInterval\": 5},"
            + "\"news\": {\"content\": []}}}";

    @Test
    public void loginReplyBecomesTypedObjects() throws Exception {
        StormHashMap reply = JsonParserJackson.instance().parse(LOGIN);
        GameContext gc = GameContext.instance();
        // Only the gameData dictionary is merged, so its keys become GameContext's fields while
        // success stays in the reply.
        gc.mergeChanges(reply.getDictionary("gameData"));

        Item oven = gc.items.get(101);
        assertEquals("Brick Oven", oven.name);
        assertEquals(7, oven.category);
        assertEquals(2, gc.items.get(401).category);
        assertEquals("Stoves", gc.categorySlots.get("7").name);
        Quest quest = gc.quests.get("1");
        assertEquals("Open", quest.title);
        assertTrue(quest.tasks.get("0") instanceof QuestTask);
        assertEquals(1234, gc.userInfo.cash);
        assertEquals(3, gc.userInfo.getLevel());
        assertEquals(5, gc.appConstants.changeEventSyncInterval);
        assertEquals("7", gc.systemDataVersion);
        // missing keys read as 0 / false: callers such as receiveSaveFarmStateResponse rely on it
        assertEquals(0, reply.getInt("groupSize"));
        assertFalse(reply.getBoolean("connectionError"));

        // merged keys are fresh for a while (the news and neighbour lists refetch when not); "[empty]" drops them
        assertTrue(gc.isKeyValid("news", 30));
        // groupMarker was never merged, so it has no freshness at all.
        assertFalse(gc.isKeyValid("groupMarker", 30));
        StormHashMap clear = new StormHashMap();
        clear.put("news", "[empty]");
        // The "[empty]" marker sets news to null rather than to an empty object, and it also ends
        // the key's freshness.
        gc.mergeChanges(clear);
        assertNull(gc.news);
        assertFalse(gc.isKeyValid("news", 30));
    }

    /** The queued change events as the save call sends them: numbered, text encoded, queue emptied. */
    @Test
    public void changeEventForm() throws Exception {
        GameContext gc = new GameContext();
        gc.mergeChanges(JsonParserJackson.instance().parse(LOGIN).getDictionary("gameData"));

        ChangeEvent.UserInfo name = new ChangeEvent.UserInfo();
        name.time = 100;
        name.setting = "name";
        name.value = "A,B;C";
        gc.addChangeEvent(name);
        ChangeEvent.BuyItem buy = new ChangeEvent.BuyItem();
        buy.time = 101;
        buy.itemId = 401;
        buy.quantity = 2;
        gc.addChangeEvent(buy);
        // Each event is written as its type, a running number, its time, its fields and a final 0,
        // with commas inside an event and semicolons between events; the name A,B;C is
        // percent-encoded to A%2CB%3BC so that its comma and semicolon can't split the record.
        assertEquals("UserInfo,1,100,name,A%2CB%3BC,0;BuyItem,2,101,401,2,0", gc.getChangeEvents());
        // Reading the events empties the queue, so they are sent once.
        assertFalse(gc.hasChangeEvents());
    }

    /** A change set that clears the items ("[empty]") clears the item lookups too. */
    @Test
    public void clearedItemsLeaveNoLookups() throws Exception {
        GameContext gc = new GameContext();
        gc.mergeChanges(JsonParserJackson.instance().parse("{\"items\": {"
                + "\"950\": {\"type\": \"Item\", \"id\": 950, \"group\": 950, \"subgroup\": 950, \"name\": \"Corner Shelf\"},"
                + "\"1050\": {\"type\": \"Item\", \"id\": 1050, \"group\": 950, \"subgroup\": 950, \"name\": \"Corner Shelf\"}}}"));
        Item shelf = gc.items.get(950);
        // Items 950 and 1050 share group and subgroup 950, so the shelf has two rotations.
        assertEquals(2, gc.getRotationsForItem(shelf).size());
        StormHashMap clear = new StormHashMap();
        clear.put("items", "[empty]");
        gc.mergeChanges(clear);
        // Once the items are cleared, the shelf's rotations fall back to the shelf alone and its
        // variations to none, even though this test still holds the Item object.
        assertEquals(List.of(shelf), gc.getRotationsForItem(shelf));
        assertTrue(gc.getVariationsForItem(shelf).isEmpty());
    }

    @Test
    public void offlineCacheKeepsSystemData() throws Exception {
        GameContextOfflineCacheManager cache = GameContextOfflineCacheManager.instance();
        // The cache is read back at the gameData level, so systemDataVersion sits at the top of
        // what readJsonFromDisk returns.
        assertTrue(cache.writeJsonToDisk(LOGIN));
        StormHashMap read = cache.readJsonFromDisk();
        assertEquals("7", read.getString("systemDataVersion"));
        assertNull(read.get("userInfo"));

        GameContext gc = new GameContext();
        gc.mergeChanges(read);
        assertEquals("Wooden Chair", gc.items.get(401).name);
        assertEquals("Stoves", gc.categorySlots.get("7").name);
        assertEquals("Open", gc.quests.get("1").title);
    }

    /** Elements declared double come back as Doubles, like those declared float come back as Floats. */
    @Test
    public void doubleElementsStayDoubles() throws Exception {
        // With Double as the element type, the integer 2 comes back as 2.0, so the list equals
        // List.of(0.1, 2.0).
        Object parsed = new ModelObjectManager().parseTree(new JSONArray("[0.1, 2]"), ArrayList.class, new Type[] {Double.class});
        assertEquals(List.of(0.1, 2.0), parsed);
    }
}
