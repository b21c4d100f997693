/*
 * Loads sprite images on demand into four tables (events, items, map objects and projectiles) and
 * holds them until their usage counts run out. Each getter maps a caller's id to a slot and a
 * resource path under /Images/. It loads the image only when that slot is empty, and on the slot's
 * first request since the table's last decay pass it adds 3 to the slot's count. Each decay method
 * lowers the count of every held slot in its table by one, drops images whose count reaches zero
 * and clears the round marks, so callers are expected to alternate rounds of getter calls with
 * decay calls. A missing resource yields null, while running out of memory empties all four tables
 * and tries the request again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Every table is indexed by slot, not by the caller's id. Several ids can fold onto one slot, such
 * as item ids 0 to 3 onto slot 0, and they then share one Image, one count and one round mark. Ids
 * that no branch accepts get null and leave every table untouched, so callers must be ready for a
 * null image.
 */
public final class ImageCache {
    /**
     * Read only by getMapImage, which follows world.game to choose between sprite variants for map
     * slots 14, 21 and 135. It is assigned only in the constructor.
     */
    private GameWorld world;
    /**
     * An entry is null until its getter loads it, and it becomes null again after a decay pass
     * runs its count down to zero or after releaseImages clears it.
     */
    private Image[] eventImages;
    private Image[] itemImages;
    /**
     * Unlike the other tables, this one is not private, so classes in the same package can read or
     * replace entries directly. Entries changed that way bypass the count and mark bookkeeping
     * done by getMapImage and decayMapImages.
     */
    Image[] mapImages;
    /**
     * Has 16 entries, while getProjectileImage fills only slots 0 to 11. Slots 12 to 15 stay null,
     * and the loops that walk this table stop at 16.
     */
    private Image[] projectileImages;
    /**
     * Usage counts kept parallel, by index, to the image tables of the same kind. A getter adds 3
     * to a count on the slot's first request in a round, and a decay pass takes 1 away only while
     * the slot holds an image.
     */
    private int[] eventCounts;
    private int[] itemCounts;
    private int[] mapCounts;
    private int[] projectileCounts;
    /**
     * Round marks, parallel by index to the image tables of the same kind. A mark set to true
     * means the slot has already been counted since the last decay pass, so repeated requests in
     * one round add 3 only once. Only the decay methods reset these marks.
     */
    private boolean[] eventFlags;
    private boolean[] itemFlags;
    private boolean[] mapFlags;
    private boolean[] projectileFlags;

    public ImageCache(GameWorld world) {
        Runtime.getRuntime().totalMemory();
        // The array lengths set the slot range that every loop in this class walks: 256 for
        // events, items and map objects and 16 for projectiles. Each getter indexes only constant
        // slots that lie inside these bounds.
        eventImages = new Image[256];
        itemImages = new Image[256];
        mapImages = new Image[256];
        projectileImages = new Image[16];
        eventCounts = new int[256];
        itemCounts = new int[256];
        mapCounts = new int[256];
        projectileCounts = new int[16];
        eventFlags = new boolean[256];
        itemFlags = new boolean[256];
        mapFlags = new boolean[256];
        projectileFlags = new boolean[16];
        // The reference is stored as given, with no null check. A null world would surface only
        // when getMapImage reaches slot 14, 21 or 135 and follows world.game.
        this.world = world;
    }

    /**
     * Loader used by getItemImage and also by getProjectileImage, so a projectile file that cannot
     * be read prints the item error message.
     */
    private Image setupImage(String path) {
        return setupImage(path, "error loadin item img");
    }

    /**
     * Loader for getEventImage. It differs from the other loaders only in the message printed when
     * the resource cannot be read.
     */
    private Image setupEventImage(String path) {
        return setupImage(path, "error loadin Event img");
    }

    /**
     * Loader for getMapImage. On failure it returns null with a message naming map images.
     */
    private Image setupMapImage(String path) {
        return setupImage(path, "error loadin Map img");
    }

    // Loads an image, printing the given message and returning null when the resource can't be read
    private Image setupImage(String path, String errorMessage) {
        try {
            // Image.createImage(String) reads a resource bundled with the application and throws
            // IOException when the resource is missing or cannot be decoded. An OutOfMemoryError
            // is not caught here, so it passes up to the calling getter's catch block, which frees
            // memory and tries again.
            return Image.createImage(path);
        } catch (IOException ex) {
            System.out.println(errorMessage);
            // Returning null leaves the getter's slot empty. Every later request for that slot
            // therefore tries to read the resource again and prints the message again, even within
            // the same round.
            return null;
        }
    }

    /**
     * Drops every held image of the four tables, whatever its count, so that a load that ran out
     * of memory can be tried again; the getters load each one again when it is next requested.
     * Returns false when no image was held, and the getters then pass the error on.
     */
    private boolean releaseImages() {
        // Becomes true as soon as any slot in any of the four tables is found holding an image.
        // For example, with only item slot 4 loaded, the loop sets it at i = 4 and the method
        // returns true after clearing everything.
        boolean released = false;
        for (int i = 0; i < 256; i++) {
            // The i < 16 test must come before the projectile read because that array has only 16
            // entries. Because && short-circuits, the read is skipped for i from 16 to 255, so no
            // ArrayIndexOutOfBoundsException occurs.
            if (eventImages[i] != null || itemImages[i] != null || mapImages[i] != null
                    || (i < 16 && projectileImages[i] != null)) {
                released = true;
            }
            eventImages[i] = null;
            itemImages[i] = null;
            mapImages[i] = null;
            // The same 16-entry bound guards the write. One loop up to 256 covers all four tables,
            // and only the shorter projectile table needs the guard.
            if (i < 16) {
                projectileImages[i] = null;
            }
        }
        // Only image references are dropped here. Counts and marks keep their values, so an image
        // reloaded later in the same round is not counted again, and its old count carries on.
        // Callers that still hold a returned Image keep their own reference to it.
        return released;
    }

    /**
     * Ends a round for the item table. Trace for a slot requested in two straight rounds: the
     * first request gives 3, decay brings it to 2, the next round's request gives 5 and decay
     * brings it to 4. With no further requests, four more passes take it through 3, 2, 1 and 0,
     * and the fourth pass drops the image.
     */
    public final void decayItemImages() {
        for (int i = 0; i < 256; i++) {
            if (itemImages[i] != null) {
                // Only held slots are decremented. A slot whose load failed, or that releaseImages
                // cleared, keeps its count unchanged until an image is held there again.
                itemCounts[i] -= 1;
                if (itemCounts[i] <= 0) {
                    // Clamping to 0 keeps the count from going negative. A slot requested again
                    // after release then starts from 0 + 3.
                    itemCounts[i] = 0;
                    itemImages[i] = null;
                }
            }
            // Marks are cleared for every slot, held or not. The next request to any slot after
            // this pass is therefore the first of a new round and adds 3 again.
            itemFlags[i] = false;
        }
        // Asks the VM to reclaim the images that were just dropped. The call is only a request, so
        // memory may not be freed at once.
        System.gc();
    }

    /**
     * Ends a round for the event table under the same count rules as decayItemImages. It also
     * prints a line for each slot it releases.
     */
    public final void decayEventImages() {
        for (int i = 0; i < 256; i++) {
            if (eventImages[i] != null) {
                eventCounts[i] -= 1;
                if (eventCounts[i] <= 0) {
                    eventCounts[i] = 0;
                    eventImages[i] = null;
                    // Printed once for each released slot, and only in the pass where the count
                    // reaches zero. Slots that were empty beforehand print nothing.
                    System.out.println(new StringBuffer().append("removed event ").append(i).toString());
                }
            }
            eventFlags[i] = false;
        }
        System.gc();
    }

    /**
     * Walks only the 16 projectile slots and otherwise follows the same rules as the other decay
     * passes.
     */
    public final void decayProjectileImages() {
        for (int i = 0; i < 16; i++) {
            if (projectileImages[i] != null) {
                projectileCounts[i] -= 1;
                if (projectileCounts[i] <= 0) {
                    projectileCounts[i] = 0;
                    projectileImages[i] = null;
                }
            }
            projectileFlags[i] = false;
        }
        System.gc();
    }

    /**
     * Ends a round for the map table. A map slot that picked a variant from game state gets a
     * fresh choice only after this pass drops it and a later request loads it again.
     */
    public final void decayMapImages() {
        for (int i = 0; i < 256; i++) {
            if (mapImages[i] != null) {
                mapCounts[i] -= 1;
                if (mapCounts[i] <= 0) {
                    mapCounts[i] = 0;
                    mapImages[i] = null;
                }
            }
            mapFlags[i] = false;
        }
        System.gc();
    }

    /**
     * Each branch follows the same steps: count the slot once per round, set its mark, load the
     * image if the slot is empty, then return the held image. A null return means the id has no
     * branch or the file could not be read. The id ranges in this chain do not overlap, so only
     * one branch can match any id.
     */
    public final Image getItemImage(int id) {
        try {
            // Ids 0 to 3 all use slot 0. If id 2 and then id 3 are requested in one round, the
            // count rises by 3 only for the first request, because the mark is already set for the
            // second. Both calls return the same Image object.
            if (id <= 3 && id >= 0) {
                if (!itemFlags[0]) {
                    // The 3 is added before any load is tried, so the slot is counted even if its
                    // load then fails.
                    itemCounts[0] += 3;
                }
                // The mark is set whatever the load's outcome, so a failed load still counts as
                // the slot's request for this round.
                itemFlags[0] = true;
                // Loading happens only on an empty slot. A slot that is already held returns at
                // once with no resource read.
                if (itemImages[0] == null) {
                    itemImages[0] = setupImage("/Images/item_Rupies.png");
                    if (itemImages[0] == null) {
                        // Returning here leaves the slot empty while its count and mark stay
                        // updated, so the next request tries the load again.
                        return null;
                    }
                }
                return itemImages[0];
            } else if (id == 4) {
                if (!itemFlags[id]) {
                    itemCounts[id] += 3;
                }
                itemFlags[id] = true;
                if (itemImages[id] == null) {
                    itemImages[id] = setupImage("/Images/Bomb.png");
                    if (itemImages[id] == null) {
                        return null;
                    }
                }
                return itemImages[id];
            } else if (id >= 5 && id <= 7) {
                if (!itemFlags[5]) {
                    itemCounts[5] += 3;
                }
                itemFlags[5] = true;
                if (itemImages[5] == null) {
                    itemImages[5] = setupImage("/Images/Item5-7.png");
                    if (itemImages[5] == null) {
                        return null;
                    }
                }
                return itemImages[5];
            } else if (id >= 128 && id <= 130) {
                if (!itemFlags[128]) {
                    itemCounts[128] += 3;
                }
                itemFlags[128] = true;
                if (itemImages[128] == null) {
                    itemImages[128] = setupImage("/Images/Item128-131.png");
                    if (itemImages[128] == null) {
                        return null;
                    }
                }
                return itemImages[128];
            } else if (id >= 131 && id <= 133) {
                if (!itemFlags[131]) {
                    itemCounts[131] += 3;
                }
                itemFlags[131] = true;
                if (itemImages[131] == null) {
                    itemImages[131] = setupImage("/Images/Item131-133.png");
                    if (itemImages[131] == null) {
                        return null;
                    }
                }
                return itemImages[131];
            } else if (id >= 134 && id <= 136) {
                if (!itemFlags[134]) {
                    itemCounts[134] += 3;
                }
                itemFlags[134] = true;
                if (itemImages[134] == null) {
                    itemImages[134] = setupImage("/Images/Item134-136.png");
                    if (itemImages[134] == null) {
                        return null;
                    }
                }
                return itemImages[134];
            } else if (id >= 137 && id <= 139) {
                if (!itemFlags[137]) {
                    itemCounts[137] += 3;
                }
                itemFlags[137] = true;
                if (itemImages[137] == null) {
                    itemImages[137] = setupImage("/Images/Item137-139.png");
                    if (itemImages[137] == null) {
                        return null;
                    }
                }
                return itemImages[137];
            } else if (id >= 140 && id <= 142) {
                if (!itemFlags[140]) {
                    itemCounts[140] += 3;
                }
                itemFlags[140] = true;
                if (itemImages[140] == null) {
                    itemImages[140] = setupImage("/Images/Item140-142.png");
                    if (itemImages[140] == null) {
                        return null;
                    }
                }
                return itemImages[140];
            } else if (id == 143 || id == 153) {
                if (!itemFlags[143]) {
                    itemCounts[143] += 3;
                }
                itemFlags[143] = true;
                if (itemImages[143] == null) {
                    itemImages[143] = setupImage("/Images/Item153-155.png");
                    if (itemImages[143] == null) {
                        return null;
                    }
                }
                return itemImages[143];
            } else if (id == 144) {
                if (!itemFlags[144]) {
                    itemCounts[144] += 3;
                }
                itemFlags[144] = true;
                if (itemImages[144] == null) {
                    itemImages[144] = setupImage("/Images/Triforce2.png");
                    if (itemImages[144] == null) {
                        return null;
                    }
                }
                return itemImages[144];
            } else if (id == 145) {
                if (!itemFlags[145]) {
                    itemCounts[145] += 3;
                }
                itemFlags[145] = true;
                if (itemImages[145] == null) {
                    itemImages[145] = setupImage("/Images/Mastersword.png");
                    if (itemImages[145] == null) {
                        return null;
                    }
                }
                return itemImages[145];
            } else if (id == 146) {
                if (!itemFlags[id]) {
                    itemCounts[id] += 3;
                }
                itemFlags[id] = true;
                if (itemImages[146] == null) {
                    itemImages[146] = setupImage("/Images/Item131-133.png");
                    if (itemImages[146] == null) {
                        return null;
                    }
                }
                return itemImages[146];
            } else if (id >= 147 && id <= 149) {
                if (!itemFlags[147]) {
                    itemCounts[147] += 3;
                }
                itemFlags[147] = true;
                if (itemImages[147] == null) {
                    itemImages[147] = setupImage("/Images/Rupies2.png");
                    if (itemImages[147] == null) {
                        return null;
                    }
                }
                return itemImages[147];
            } else if (id >= 150 && id <= 152) {
                if (!itemFlags[150]) {
                    itemCounts[150] += 3;
                }
                itemFlags[150] = true;
                if (itemImages[150] == null) {
                    itemImages[150] = setupImage("/Images/Item150-152.png");
                    if (itemImages[150] == null) {
                        return null;
                    }
                }
                return itemImages[150];
            } else if (id == 154) {
                if (!itemFlags[id]) {
                    itemCounts[id] += 3;
                }
                itemFlags[id] = true;
                if (itemImages[154] == null) {
                    itemImages[154] = setupImage("/Images/BigKey.png");
                    if (itemImages[154] == null) {
                        return null;
                    }
                }
                return itemImages[154];
            }
            // Any id not matched above ends here with null and leaves every table untouched.
            // Examples are negative ids, ids from 8 to 127 and ids above 155.
            if (id != 155) {
                return null;
            }
            // This handles id 155 and follows the same steps as the branches above, reached by
            // falling through instead of through an else-if.
            if (!itemFlags[id]) {
                itemCounts[id] += 3;
            }
            itemFlags[id] = true;
            if (itemImages[155] == null) {
                itemImages[155] = setupImage("/Images/Outfit.png");
                if (itemImages[155] == null) {
                    return null;
                }
            }
            return itemImages[155];
        } catch (OutOfMemoryError out) {
            System.out.println("Error... out of memory");
            // releaseImages empties every table, not just the item table. If it found nothing
            // held, no memory can be freed here, so the original error is thrown on to the caller.
            if (!releaseImages()) {
                throw out;
            }
            // Gives the VM a chance to reclaim the images that were just dropped before the load
            // is tried again.
            System.gc();
            // The retry keeps the mark set before the failure, so the slot is not counted a second
            // time. If the retry runs out of memory as well, every table is already empty, so
            // releaseImages returns false and the error is thrown. The recursion therefore goes at
            // most one level deep.
            return getItemImage(id);
        }
    }

    /**
     * Ids 0 to 11 each map to the slot of the same number, and any other id returns null. Slots
     * are loaded through setupImage, so read failures print the item message.
     */
    public final Image getProjectileImage(int id) {
        try {
            // Every branch indexes by id, and each one is reached only for its own constant, so
            // the index always lies between 0 and 11.
            if (id == 0) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/ProjStone.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 1) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/ProjBall.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 2) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/Bomerang1.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 3) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/Arrows.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 4) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    // Ids 3, 4 and 5 each load their own file into their own slot. Between rounds,
                    // each is evicted separately by its own count.
                    projectileImages[id] = setupImage("/Images/HookShot.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 5) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/WandShot01.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 6) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/Smoke01.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 7) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    // Ids 7 to 10 follow the same pattern. Each slot's image lives until
                    // decayProjectileImages has run its count down to zero.
                    projectileImages[id] = setupImage("/Images/Shot7.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 8) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/Boomerang01.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 9) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/ProjFire.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id == 10) {
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/ProjIce.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            } else if (id != 11) {
                return null;
            } else {
                // This handles id 11, the highest slot that this method fills.
                if (!projectileFlags[id]) {
                    projectileCounts[id] += 3;
                }
                projectileFlags[id] = true;
                if (projectileImages[id] == null) {
                    projectileImages[id] = setupImage("/Images/LightArrow.png");
                    if (projectileImages[id] == null) {
                        return null;
                    }
                }
                return projectileImages[id];
            }
        } catch (OutOfMemoryError out) {
            System.out.println("Error... out of memory");
            if (!releaseImages()) {
                throw out;
            }
            System.gc();
            // The mark for the id is already set, so the retry does not add to the count again. A
            // second failure ends with the error being thrown because nothing is left to free.
            return getProjectileImage(id);
        }
    }

    /**
     * Package-private getter that maps ids 3 to 255 onto slots. Many ranges fold onto their first
     * id, such as 34 to 42 onto slot 34. The branches are not in numeric order, but none of their
     * ranges overlap, so the order does not change any result. A new branch added earlier in the
     * chain would take over any ids it overlaps.
     */
    final Image getEventImage(int id) {
        try {
            // The chain starts at 3, so ids 0 to 2 match nothing and reach the final null return.
            if (id == 3) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Bush.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 4) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/TealBush.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 5) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/const1.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 6) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/GreenFlowers.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 7) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/TealFlowers.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 8) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Candle1.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 9) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    // Slot 9 loads the same file as slots 208 to 211 use, and slot 10 the same
                    // file as slots 212 to 215. Each slot holds its own decoded copy with its own
                    // count.
                    eventImages[id] = setupEventImage("/Images/Waterfall02.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 10) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Waterfall01.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 11) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Candle2.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 12) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Gravestone.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 13 || id == 14) {
                if (!eventFlags[13]) {
                    eventCounts[13] += 3;
                }
                eventFlags[13] = true;
                if (eventImages[13] == null) {
                    eventImages[13] = setupEventImage("/Images/Fence.png");
                    if (eventImages[13] == null) {
                        return null;
                    }
                }
                return eventImages[13];
            } else if (id == 15) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/BrownBush.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 16) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Sign.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 19) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/HappyFlowers.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 20) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/HookTarget.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 21 && id <= 24) {
                if (!eventFlags[21]) {
                    eventCounts[21] += 3;
                }
                eventFlags[21] = true;
                if (eventImages[21] == null) {
                    eventImages[21] = setupEventImage("/Images/Brygga.png");
                    if (eventImages[21] == null) {
                        return null;
                    }
                }
                return eventImages[21];
            } else if (id == 25) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/GreenWaterTest01.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 26 && id <= 27) {
                if (!eventFlags[26]) {
                    eventCounts[26] += 3;
                }
                eventFlags[26] = true;
                if (eventImages[26] == null) {
                    eventImages[26] = setupEventImage("/Images/Bridge.png");
                    if (eventImages[26] == null) {
                        return null;
                    }
                }
                return eventImages[26];
            } else if (id == 28) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/WaterTest01.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 29) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Pedestal.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 30) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Globes.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 32) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    // Slot 32 loads the same file as slot 46. Neither reuses the other's Image, so
                    // both can be held at once, each under its own count. Id 31 and id 33 have no
                    // branch and return null.
                    eventImages[id] = setupEventImage("/Images/Stone.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 34 && id <= 42) {
                if (!eventFlags[34]) {
                    eventCounts[34] += 3;
                }
                eventFlags[34] = true;
                if (eventImages[34] == null) {
                    eventImages[34] = setupEventImage("/Images/Net.png");
                    if (eventImages[34] == null) {
                        return null;
                    }
                }
                return eventImages[34];
            } else if (id >= 43 && id <= 45) {
                if (!eventFlags[43]) {
                    eventCounts[43] += 3;
                }
                eventFlags[43] = true;
                if (eventImages[43] == null) {
                    eventImages[43] = setupEventImage("/Images/Stairs.png");
                    if (eventImages[43] == null) {
                        return null;
                    }
                }
                return eventImages[43];
            } else if (id == 46) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Stone.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 47) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Warp.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 48) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Trigger01.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 52 && id <= 59) {
                if (!eventFlags[52]) {
                    eventCounts[52] += 3;
                }
                eventFlags[52] = true;
                if (eventImages[52] == null) {
                    eventImages[52] = setupEventImage("/Images/Claws.png");
                    if (eventImages[52] == null) {
                        return null;
                    }
                }
                return eventImages[52];
            } else if (id == 60) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/WallEye.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 61) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    // Event slot 61 and map slot 9 load the same file. They sit in different
                    // tables, so each keeps its own copy and its own eviction schedule.
                    eventImages[id] = setupEventImage("/Images/Monster10.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 62) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Gravestone2.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 63) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Ball.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 64 && id <= 67) {
                if (!eventFlags[64]) {
                    eventCounts[64] += 3;
                }
                eventFlags[64] = true;
                if (eventImages[64] == null) {
                    eventImages[64] = setupEventImage("/Images/Dungeon Doors.png");
                    if (eventImages[64] == null) {
                        return null;
                    }
                }
                return eventImages[64];
            } else if (id >= 68 && id <= 71) {
                if (!eventFlags[68]) {
                    eventCounts[68] += 3;
                }
                eventFlags[68] = true;
                if (eventImages[68] == null) {
                    eventImages[68] = setupEventImage("/Images/Dungeon Doors 2.png");
                    if (eventImages[68] == null) {
                        return null;
                    }
                }
                return eventImages[68];
            } else if (id >= 72 && id <= 75) {
                if (!eventFlags[72]) {
                    eventCounts[72] += 3;
                }
                eventFlags[72] = true;
                if (eventImages[72] == null) {
                    eventImages[72] = setupEventImage("/Images/Wall.png");
                    if (eventImages[72] == null) {
                        return null;
                    }
                }
                return eventImages[72];
            } else if (id >= 104 && id <= 107) {
                if (!eventFlags[104]) {
                    eventCounts[104] += 3;
                }
                eventFlags[104] = true;
                if (eventImages[104] == null) {
                    eventImages[104] = setupEventImage("/Images/Wall2.png");
                    if (eventImages[104] == null) {
                        return null;
                    }
                }
                return eventImages[104];
            } else if (id >= 108 && id <= 111) {
                if (!eventFlags[108]) {
                    eventCounts[108] += 3;
                }
                eventFlags[108] = true;
                if (eventImages[108] == null) {
                    eventImages[108] = setupEventImage("/Images/BehindTree02.png");
                    if (eventImages[108] == null) {
                        return null;
                    }
                }
                return eventImages[108];
            } else if (id >= 120 && id <= 123) {
                if (!eventFlags[120]) {
                    eventCounts[120] += 3;
                }
                eventFlags[120] = true;
                if (eventImages[120] == null) {
                    eventImages[120] = setupEventImage("/Images/Wall3.png");
                    if (eventImages[120] == null) {
                        return null;
                    }
                }
                return eventImages[120];
            } else if (id == 76) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/BombWall.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 77) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/BossDoor01.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 78) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/BossDoor02.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id == 79) {
                if (!eventFlags[id]) {
                    eventCounts[id] += 3;
                }
                eventFlags[id] = true;
                if (eventImages[id] == null) {
                    eventImages[id] = setupEventImage("/Images/Lightning05.png");
                    if (eventImages[id] == null) {
                        return null;
                    }
                }
                return eventImages[id];
            } else if (id >= 96 && id <= 99) {
                if (!eventFlags[96]) {
                    eventCounts[96] += 3;
                }
                eventFlags[96] = true;
                if (eventImages[96] == null) {
                    eventImages[96] = setupEventImage("/Images/Dungeon Doors 3.png");
                    if (eventImages[96] == null) {
                        return null;
                    }
                }
                return eventImages[96];
            } else if (id >= 100 && id <= 103) {
                if (!eventFlags[100]) {
                    eventCounts[100] += 3;
                }
                eventFlags[100] = true;
                if (eventImages[100] == null) {
                    eventImages[100] = setupEventImage("/Images/Dungeon Doors 4.png");
                    if (eventImages[100] == null) {
                        return null;
                    }
                }
                return eventImages[100];
            } else if (id >= 112 && id <= 115) {
                if (!eventFlags[112]) {
                    eventCounts[112] += 3;
                }
                eventFlags[112] = true;
                if (eventImages[112] == null) {
                    eventImages[112] = setupEventImage("/Images/Dungeon Doors 5.png");
                    if (eventImages[112] == null) {
                        return null;
                    }
                }
                return eventImages[112];
            } else if (id >= 116 && id <= 119) {
                if (!eventFlags[116]) {
                    eventCounts[116] += 3;
                }
                eventFlags[116] = true;
                if (eventImages[116] == null) {
                    eventImages[116] = setupEventImage("/Images/Dungeon Doors 6.png");
                    if (eventImages[116] == null) {
                        return null;
                    }
                }
                return eventImages[116];
            } else if (id >= 124 && id <= 127) {
                if (!eventFlags[124]) {
                    eventCounts[124] += 3;
                }
                eventFlags[124] = true;
                if (eventImages[124] == null) {
                    eventImages[124] = setupEventImage("/Images/FairyStatue.png");
                    if (eventImages[124] == null) {
                        return null;
                    }
                }
                return eventImages[124];
            } else if (id >= 128 && id <= 131) {
                if (!eventFlags[128]) {
                    eventCounts[128] += 3;
                }
                eventFlags[128] = true;
                if (eventImages[128] == null) {
                    eventImages[128] = setupEventImage("/Images/Dungeon Doors 7.png");
                    if (eventImages[128] == null) {
                        return null;
                    }
                }
                return eventImages[128];
            } else if (id >= 132 && id <= 135) {
                if (!eventFlags[132]) {
                    eventCounts[132] += 3;
                }
                eventFlags[132] = true;
                if (eventImages[132] == null) {
                    eventImages[132] = setupEventImage("/Images/Dungeon Doors 8.png");
                    if (eventImages[132] == null) {
                        return null;
                    }
                }
                return eventImages[132];
            } else if (id >= 136 && id <= 139) {
                if (!eventFlags[136]) {
                    eventCounts[136] += 3;
                }
                eventFlags[136] = true;
                if (eventImages[136] == null) {
                    eventImages[136] = setupEventImage("/Images/Wall4.png");
                    if (eventImages[136] == null) {
                        return null;
                    }
                }
                return eventImages[136];
            } else if (id >= 140 && id <= 143) {
                if (!eventFlags[140]) {
                    eventCounts[140] += 3;
                }
                eventFlags[140] = true;
                if (eventImages[140] == null) {
                    eventImages[140] = setupEventImage("/Images/Statue02.png");
                    if (eventImages[140] == null) {
                        return null;
                    }
                }
                return eventImages[140];
            } else if (id >= 144 && id <= 147) {
                if (!eventFlags[144]) {
                    eventCounts[144] += 3;
                }
                eventFlags[144] = true;
                if (eventImages[144] == null) {
                    eventImages[144] = setupEventImage("/Images/Dungeon Doors 10.png");
                    if (eventImages[144] == null) {
                        return null;
                    }
                }
                return eventImages[144];
            } else if (id >= 148 && id <= 151) {
                if (!eventFlags[148]) {
                    eventCounts[148] += 3;
                }
                eventFlags[148] = true;
                if (eventImages[148] == null) {
                    eventImages[148] = setupEventImage("/Images/Dungeon Doors 9.png");
                    if (eventImages[148] == null) {
                        return null;
                    }
                }
                return eventImages[148];
            } else if (id == 152) {
                if (!eventFlags[152]) {
                    eventCounts[152] += 3;
                }
                eventFlags[152] = true;
                if (eventImages[152] == null) {
                    eventImages[152] = setupEventImage("/Images/Lightning01.png");
                    if (eventImages[152] == null) {
                        return null;
                    }
                }
                return eventImages[152];
            } else if (id == 153) {
                if (!eventFlags[153]) {
                    eventCounts[153] += 3;
                }
                eventFlags[153] = true;
                if (eventImages[153] == null) {
                    eventImages[153] = setupEventImage("/Images/Lightning02.png");
                    if (eventImages[153] == null) {
                        return null;
                    }
                }
                return eventImages[153];
            } else if (id == 154) {
                if (!eventFlags[154]) {
                    eventCounts[154] += 3;
                }
                eventFlags[154] = true;
                if (eventImages[154] == null) {
                    eventImages[154] = setupEventImage("/Images/Lightning03.png");
                    if (eventImages[154] == null) {
                        return null;
                    }
                }
                return eventImages[154];
            } else if (id == 155) {
                if (!eventFlags[155]) {
                    eventCounts[155] += 3;
                }
                eventFlags[155] = true;
                if (eventImages[155] == null) {
                    eventImages[155] = setupEventImage("/Images/Lightning04.png");
                    if (eventImages[155] == null) {
                        return null;
                    }
                }
                return eventImages[155];
            } else if (id >= 80 && id <= 83) {
                if (!eventFlags[80]) {
                    eventCounts[80] += 3;
                }
                eventFlags[80] = true;
                if (eventImages[80] == null) {
                    eventImages[80] = setupEventImage("/Images/GreenBombTree.png");
                    if (eventImages[80] == null) {
                        return null;
                    }
                }
                return eventImages[80];
            } else if (id >= 84 && id <= 87) {
                if (!eventFlags[84]) {
                    eventCounts[84] += 3;
                }
                eventFlags[84] = true;
                if (eventImages[84] == null) {
                    eventImages[84] = setupEventImage("/Images/TealBombTree.png");
                    if (eventImages[84] == null) {
                        return null;
                    }
                }
                return eventImages[84];
            } else if (id >= 88 && id <= 91) {
                if (!eventFlags[88]) {
                    eventCounts[88] += 3;
                }
                eventFlags[88] = true;
                if (eventImages[88] == null) {
                    eventImages[88] = setupEventImage("/Images/BehindTree01.png");
                    if (eventImages[88] == null) {
                        return null;
                    }
                }
                return eventImages[88];
            } else if (id == 92) {
                if (!eventFlags[92]) {
                    eventCounts[92] += 3;
                }
                eventFlags[92] = true;
                if (eventImages[92] == null) {
                    eventImages[92] = setupEventImage("/Images/PalmTree.png");
                    if (eventImages[92] == null) {
                        return null;
                    }
                }
                return eventImages[92];
            } else if (id >= 160 && id <= 168) {
                if (!eventFlags[160]) {
                    eventCounts[160] += 3;
                }
                eventFlags[160] = true;
                if (eventImages[160] == null) {
                    eventImages[160] = setupEventImage("/Images/Carpet2.png");
                    if (eventImages[160] == null) {
                        return null;
                    }
                }
                return eventImages[160];
            } else if (id >= 169 && id <= 170) {
                if (!eventFlags[169]) {
                    eventCounts[169] += 3;
                }
                eventFlags[169] = true;
                if (eventImages[169] == null) {
                    eventImages[169] = setupEventImage("/Images/Pillar.png");
                    if (eventImages[169] == null) {
                        return null;
                    }
                }
                return eventImages[169];
            } else if (id >= 171 && id <= 174) {
                if (!eventFlags[171]) {
                    eventCounts[171] += 3;
                }
                eventFlags[171] = true;
                if (eventImages[171] == null) {
                    eventImages[171] = setupEventImage("/Images/Statue.png");
                    if (eventImages[171] == null) {
                        return null;
                    }
                }
                return eventImages[171];
            } else if (id >= 176 && id <= 184) {
                if (!eventFlags[176]) {
                    eventCounts[176] += 3;
                }
                eventFlags[176] = true;
                if (eventImages[176] == null) {
                    eventImages[176] = setupEventImage("/Images/Carpet1.png");
                    if (eventImages[176] == null) {
                        return null;
                    }
                }
                return eventImages[176];
            } else if (id == 185) {
                if (!eventFlags[185]) {
                    eventCounts[185] += 3;
                }
                eventFlags[185] = true;
                if (eventImages[185] == null) {
                    eventImages[185] = setupEventImage("/Images/Spikes.png");
                    if (eventImages[185] == null) {
                        return null;
                    }
                }
                return eventImages[185];
            } else if (id >= 186 && id <= 187) {
                if (!eventFlags[186]) {
                    eventCounts[186] += 3;
                }
                eventFlags[186] = true;
                if (eventImages[186] == null) {
                    eventImages[186] = setupEventImage("/Images/FloorThingy.png");
                    if (eventImages[186] == null) {
                        return null;
                    }
                }
                return eventImages[186];
            } else if (id >= 188 && id <= 191) {
                if (!eventFlags[188]) {
                    eventCounts[188] += 3;
                }
                eventFlags[188] = true;
                if (eventImages[188] == null) {
                    eventImages[188] = setupEventImage("/Images/WallLamps.png");
                    if (eventImages[188] == null) {
                        return null;
                    }
                }
                return eventImages[188];
            } else if (id >= 192 && id <= 204) {
                if (!eventFlags[192]) {
                    eventCounts[192] += 3;
                }
                eventFlags[192] = true;
                if (eventImages[192] == null) {
                    eventImages[192] = setupEventImage("/Images/AnimatedWater01.png");
                    if (eventImages[192] == null) {
                        return null;
                    }
                }
                return eventImages[192];
            } else if ((id >= 205 && id <= 207) || id == 221) {
                if (!eventFlags[205]) {
                    eventCounts[205] += 3;
                }
                eventFlags[205] = true;
                if (eventImages[205] == null) {
                    eventImages[205] = setupEventImage("/Images/Stairs01.png");
                    if (eventImages[205] == null) {
                        return null;
                    }
                }
                return eventImages[205];
            } else if (id >= 208 && id <= 211) {
                if (!eventFlags[208]) {
                    eventCounts[208] += 3;
                }
                eventFlags[208] = true;
                if (eventImages[208] == null) {
                    // This is the same resource path as slot 9, stored separately in slot 208.
                    // Slot 212 likewise repeats the file of slot 10.
                    eventImages[208] = setupEventImage("/Images/Waterfall02.png");
                    if (eventImages[208] == null) {
                        return null;
                    }
                }
                return eventImages[208];
            } else if (id >= 212 && id <= 215) {
                if (!eventFlags[212]) {
                    eventCounts[212] += 3;
                }
                eventFlags[212] = true;
                if (eventImages[212] == null) {
                    eventImages[212] = setupEventImage("/Images/Waterfall01.png");
                    if (eventImages[212] == null) {
                        return null;
                    }
                }
                return eventImages[212];
            } else if (id >= 216 && id <= 220) {
                if (!eventFlags[216]) {
                    eventCounts[216] += 3;
                }
                eventFlags[216] = true;
                if (eventImages[216] == null) {
                    eventImages[216] = setupEventImage("/Images/FloorObjects.png");
                    if (eventImages[216] == null) {
                        return null;
                    }
                }
                return eventImages[216];
            } else if ((id >= 222 && id <= 223) || (id >= 237 && id <= 238)) {
                if (!eventFlags[222]) {
                    eventCounts[222] += 3;
                }
                eventFlags[222] = true;
                if (eventImages[222] == null) {
                    eventImages[222] = setupEventImage("/Images/BigDoor01.png");
                    if (eventImages[222] == null) {
                        return null;
                    }
                }
                return eventImages[222];
            } else if (id >= 224 && id <= 228) {
                if (!eventFlags[224]) {
                    eventCounts[224] += 3;
                }
                eventFlags[224] = true;
                if (eventImages[224] == null) {
                    eventImages[224] = setupEventImage("/Images/HouseTop.png");
                    if (eventImages[224] == null) {
                        return null;
                    }
                }
                return eventImages[224];
            } else if (id >= 229 && id <= 232) {
                if (!eventFlags[229]) {
                    eventCounts[229] += 3;
                }
                eventFlags[229] = true;
                if (eventImages[229] == null) {
                    eventImages[229] = setupEventImage("/Images/BehindTree03.png");
                    if (eventImages[229] == null) {
                        return null;
                    }
                }
                return eventImages[229];
            } else if (id >= 233 && id <= 236) {
                if (!eventFlags[233]) {
                    eventCounts[233] += 3;
                }
                eventFlags[233] = true;
                if (eventImages[233] == null) {
                    eventImages[233] = setupEventImage("/Images/AboveDoor01.png");
                    if (eventImages[233] == null) {
                        return null;
                    }
                }
                return eventImages[233];
            } else if (id < 240 || id > 255) {
                return null;
            } else {
                if (!eventFlags[240]) {
                    eventCounts[240] += 3;
                }
                eventFlags[240] = true;
                if (eventImages[240] == null) {
                    eventImages[240] = setupEventImage("/Images/Entrance.png");
                    if (eventImages[240] == null) {
                        return null;
                    }
                }
                return eventImages[240];
            }
        } catch (OutOfMemoryError out) {
            System.out.println("Error... out of memory");
            if (!releaseImages()) {
                throw out;
            }
            System.gc();
            return getEventImage(id);
        }
    }

    /**
     * Package-private getter in which ids 0 to 38 and 131 to 135 each use the slot of the same
     * number, and ids 128 to 130 share slot 128. Ids 39 to 127, ids above 135 and negative ids
     * return null. Slots 14, 21 and 135 read world.game, so the game and its player must be set
     * before those ids are requested.
     */
    final Image getMapImage(int id) {
        try {
            if (id == 0) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Octo2.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 1) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Fire.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 2) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster3.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 3) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster4.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 4) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster5.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 5) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster6.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 6) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster7.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 7) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster8.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 8) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Moldorm.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 9) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // This file is also loaded by event slot 61. The map copy is counted and
                    // evicted only by this table's own passes.
                    mapImages[id] = setupMapImage("/Images/Monster10.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 10) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster11.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 11) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster12.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 12) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // Map slot 12 and map slot 131 load the same file into two slots, each with
                    // its own count.
                    mapImages[id] = setupMapImage("/Images/Monster13.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 13) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster16.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 14) {
                if (!mapFlags[id]) {
                    // The count and mark are updated before the variant is chosen, so both
                    // variants share the same bookkeeping in slot 14.
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // The variant is chosen only when the slot is empty. Once it is loaded,
                    // changing alphaEffects has no effect until decayMapImages releases the
                    // slot.
                    if (world.game.alphaEffects) {
                        mapImages[id] = setupMapImage("/Images/Ghost2.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    } else {
                        mapImages[id] = setupMapImage("/Images/Ghost2-2.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    }
                }
                return mapImages[id];
            } else if (id == 15) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster19.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 16) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Boss1.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 17) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Boss2-2.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 18) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Boss3.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 19) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster18.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 20) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Boss4-2.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 21) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // alphaEffects selects one of two files for slot 21 and is read only when the
                    // slot is empty. A null world.game would raise NullPointerException here,
                    // which the OutOfMemoryError catch does not handle.
                    if (world.game.alphaEffects) {
                        mapImages[id] = setupMapImage("/Images/Boss5-2.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    } else {
                        mapImages[id] = setupMapImage("/Images/Boss5-3.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    }
                }
                return mapImages[id];
            } else if (id == 22) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Boss6.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 23) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Ganondorf.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 24) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Ganon.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 25) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/BigOcto.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 26) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/waterfly.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 27) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Knight2.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 28) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/wormbabies.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 29) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/WormBoss.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 30) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Komune.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 31) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Kotakune.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 32) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster32.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 33) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Monster33.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 34) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Fairy.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 35) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Moblin01.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 36) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/GreenFlames.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 37) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Digdogger.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 38) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Gooma.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id >= 128 && id <= 130) {
                if (!mapFlags[128]) {
                    mapCounts[128] += 3;
                }
                mapFlags[128] = true;
                if (mapImages[128] == null) {
                    mapImages[128] = setupMapImage("/Images/Monster128-130.png");
                    if (mapImages[128] == null) {
                        return null;
                    }
                }
                return mapImages[128];
            } else if (id == 131) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // Loads the same file as map slot 12, into its own slot 131.
                    mapImages[id] = setupMapImage("/Images/Monster13.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 132) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Fisherman01.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 133) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/Zelda01.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id == 134) {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    mapImages[id] = setupMapImage("/Images/ZeldaBow.png");
                    if (mapImages[id] == null) {
                        return null;
                    }
                }
                return mapImages[id];
            } else if (id != 135) {
                return null;
            } else {
                if (!mapFlags[id]) {
                    mapCounts[id] += 3;
                }
                mapFlags[id] = true;
                if (mapImages[id] == null) {
                    // Tunic color 2 selects the green sprite and any other value the red one. The
                    // choice holds until decayMapImages releases the slot.
                    if (world.game.player.tunicColor == 2) {
                        mapImages[id] = setupMapImage("/Images/GreenTingle.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    } else {
                        mapImages[id] = setupMapImage("/Images/RedTingle.png");
                        if (mapImages[id] == null) {
                            return null;
                        }
                    }
                }
                return mapImages[id];
            }
        } catch (OutOfMemoryError out) {
            System.out.println("Error... out of memory");
            if (!releaseImages()) {
                throw out;
            }
            System.gc();
            // The retry re-enters this method with the same id. The marks already set keep the
            // count from rising twice, and a second failure with empty tables throws the error.
            return getMapImage(id);
        }
    }
}
