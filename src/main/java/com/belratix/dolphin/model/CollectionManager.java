package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.ArrayList;
import java.util.Random;

/**
 * Collectibles: serving a dish may also find one collection item (category 70). The item goes to
 * storage and its id rides on the change event (collectionItemId) so the server adds it too.
 */
public class CollectionManager {
    /** One served dish in ten finds a collectible. */
    private static final int FIND_ONE_IN = 10;
    private static CollectionManager instance;
    private final Random random = new Random();

    public static synchronized CollectionManager instance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public void selectCollectibleItem(ChangeEvent event) {
        GameContext gc = GameContext.instance();
        if (!(event instanceof ChangeEvent.HarvestRestaurantContractCell) || gc.items == null
                || random.nextInt(FIND_ONE_IN) != 0) {
            return;
        }
        ArrayList<Item> collectibles = new ArrayList<Item>();
        for (Item item : gc.items.values()) {
            if (item.isCollection()) {
                collectibles.add(item);
            }
        }
        if (collectibles.isEmpty()) {
            return;
        }
        Item found = collectibles.get(random.nextInt(collectibles.size()));
        event.collectionItemId = found.id;
        String key = String.valueOf(found.id);
        UserItem stored = gc.storedItems().get(key);
        if (stored == null) {
            stored = new UserItem();
            stored.itemId = found.id;
            gc.storedItems().put(key, stored);
        }
        stored.count++;
    }
}
