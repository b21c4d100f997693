/*
 * Represents one pickup, shop offer or collectible on the map. interact() applies its effect to
 * the shared PlayerState and signals sound and dialog by writing fields on MusicPlayer and
 * GameCanvas. draw() culls against the camera and renders the entity. Both methods dispatch on the
 * integer type fixed at construction: 0–5 are small consumables, and 128 and up are one-time
 * items, shop offers and rupee bonuses. One-time entries record themselves in a bit of
 * player.flags, heartBits, keyBits or rupeeBits chosen by bitIndex, and many set triggered so this
 * instance ignores later touches. interact() replaces the player reference that draw() later
 * reads, and draw() advances the shared frame counter, so animation speed follows the draw rate.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapEntity extends Drawable {
	
	/**
	 * Read only to pick the jitter offset when an animated type 4 is drawn with a nonzero
	 * shakeTimer.
	 */
	private Random random;
	/**
	 * Once true, interact() returns 0 at once, and draw() switches container types to their opened
	 * look and hides several other types.
	 */
	boolean triggered = false;
	/**
	 * Selects both the interact() case and the draw() branch. Values 6–127 and above 155 match no
	 * case, so interact() returns 0 and draw() only advances frame.
	 */
	public int type;
	/**
	 * Never assigned in this class, so it must be set before draw() runs for types 130, 132–134,
	 * 136, 139, 142, 143, 153 and 155. Those branches draw its top 24 rows while untriggered, and
	 * the rows from 24 down once triggered.
	 */
	Image altSprite;
	/**
	 * A sprite sheet. Each branch clips to one cell and shifts the image by a negative offset to
	 * choose it: 8x15 cells for rupees and hearts, 16x16 cells for most others.
	 */
	private Image sprite;
	/**
	 * Counter kept in 0–31 by draw(). It decides which animation cell is shown for rupees, type 4,
	 * 144 and 145.
	 */
	private byte frame;
	/**
	 * Assigned in the constructor and overwritten on every interact() call. draw() reads
	 * showingItem and posX/posY from it to place the held-item icon.
	 */
	private PlayerState player;
	/**
	 * For type 4 this blocks pickup in interact() and selects the two-cell or shaking drawing.
	 * Nothing in this class sets it to true except the type 4, flagBit 1 case.
	 */
	boolean animated;
	public int fuseTimer;
	/**
	 * Used as a shift amount into int bit fields. Java masks an int shift to 0–31, so a value of
	 * 33 would address the same bit as 1.
	 */
	int bitIndex;
	/**
	 * When false, interact() returns 0 and draw() returns before drawing, without advancing frame.
	 */
	boolean visible = true;
	/**
	 * Not changed in this class. Any nonzero value makes an animated type 4 draw its jittered
	 * five-copy pattern instead of the two-cell loop.
	 */
	int shakeTimer;
	
	/**
	 * posX holds the screen-space x and posY the y (y plus 32). radiusX and radiusY act as
	 * half-extents for culling in draw(). For example, posX=100 with radiusX=8 gives a cull span from
	 * x=100 to x=116.
	 */
	public MapEntity(Image image, int entityType, int x, int y, int flagBit, PlayerState playerState) {
		// Defaults below are set first. The type checks that follow then override them, and later
		// checks win when more than one applies.
		sprite = image;
		player = playerState;
		posX = x;
		// The 32 is undone only in draw()'s top-edge cull test. Drawing itself translates by the
		// stored posY.
		posY = y + 32;
		bitIndex = flagBit;
		type = entityType;
		radiusX = 8;
		radiusY = 8;
		depthBias = 0;
		animated = false;
		random = new Random();
		// Seeding from the clock puts entities out of phase. For example, a clock ending in 1234
		// ms gives 1234 % 31 = 25, so a rupee shows its second cell at once.
		frame = (byte) (System.currentTimeMillis() % 31);
		// A type 4 object with flagBit 1 starts in its animated state, which makes interact() return 0
		// until something clears animated.
		if(type == 4 && flagBit == 1) {
			animated = true;
			frame = 0;
			fuseTimer = 50;
			radiusX = 8;
			radiusY = 8;
		}
		// Type 5 gets the same 8x8 extents as the default, and frame starts at 0 rather than at
		// the clock seed.
		if(type == 5) {
			animated = false;
			frame = 0;
			radiusX = 8;
			radiusY = 8;
		}
		// Rupees and hearts use half extents of 4 by 6, so the cull span is 8 wide by 12 tall,
		// close to their 8x15 cell.
		if(type <= 3) {
			radiusX = 4;
			radiusY = 6;
			fuseTimer = 100;
		}
		// Types 128 and up keep 8x8 half extents, giving a 16x16 cull span.
		if(type >= 128) {
			radiusX = 8;
			radiusY = 8;
		}
		// This check runs after the general ones, so only the position changes. For example, y=40
		// gives posY 72 and then 48, which is y plus 8.
		if(type == 145) {
			posX += 9;
			posY -= 24;
		}
	}
	
	// returns 0 when nothing happens, 1 when the entity is used up, 2 when an item-get sequence starts
	public final int interact(final PlayerState playerState, MusicPlayer music, final GameCanvas canvas, final boolean lanternEnabled) {
		// Storing the caller's state here means draw() later reads the same object this call
		// modified.
		player = playerState;
		if(!visible)
			return 0;
		if(triggered)
			return 0;
		switch(type) {
		case 0: //+1
			// At a full wallet the coin still returns 1 and is consumed, with no sound and no
			// change.
			if(player.rupees == player.maxRupees)
				return 1;
			// The clamp handles overshoot. For example, with maxRupees 500, 497 plus 5 gives 502,
			// which is cut to 500.
			player.rupees++;
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 1: //+5
			if(player.rupees == player.maxRupees)
				return 1;
			player.rupees += 5;
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 2: //+10
			if(player.rupees == player.maxRupees)
				return 1;
			player.rupees += 10;
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 3: //+4 health
			// Health is capped at maxHealth rounded down to a multiple of 4. For example, maxHealth=30
			// caps health at 28.
			if(player.health == ((player.maxHealth/4) << 2))
				return 1;
			// For example, health 26 with maxHealth 30 rises to 30 and is then clamped to 28.
			player.health += 4;
			music.sfxRequest = 3;
			if(player.health > ((player.maxHealth/4) << 2))
				player.health = ((player.maxHealth/4) << 2);
			return 1;
		case 4:
			// An animated type 4 is never collected. It returns 0 on every touch and stays in
			// place.
			if(animated) return 0;
			if(player.bombs == player.maxBombs)
				return 1;
			// Unlike the rupee and heart cases, the bomb and arrow pickups make no sound request.
			player.bombs++;
			if(player.bombs > player.maxBombs)
				player.bombs = player.maxBombs;
			return 1;
		case 5:
			if(animated) return 0;
			if(player.maxArrows == player.arrows)
				return 1;
			// For example, 28 arrows with maxArrows 30 rise to 33 and are clamped to 30.
			player.arrows += 5;
			if(player.arrows > player.maxArrows)
				player.arrows = player.maxArrows;
			return 1;
		case 128:
			// The item's bit in heartBits is checked first, so a recorded container never grants
			// again.
			if((player.heartBits & (1 << bitIndex)) > 0)
				return 0;
			// With bitIndex 0 nothing is recorded in heartBits. Only triggered then stops this
			// instance from granting a second time.
			if(bitIndex > 0)
				player.heartBits |= (1 << bitIndex);
			player.maxHealth++;
			if(player.maxHealth > 80)
				player.maxHealth = 80;
			// Raising maxHealth also refills health to the new rounded cap. For example, maxHealth going
			// from 27 to 28 sets health to 28.
			player.health = (player.maxHealth/4) << 2;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			// The effect id is taken after the increment, so it follows the new maxHealth modulo 4.
			canvas.messageIndex = player.maxHealth % 4;
			music.sfxRequest = 5;
			return 2;
		case 129:
			if((player.heartBits & (1 << bitIndex)) > 0)
				return 0;
			if(bitIndex > 0)
				player.heartBits |= (1 << bitIndex);
			// For example, maxHealth 78 becomes 82, is clamped to 80, and health is refilled to
			// 80.
			player.maxHealth += 4;
			if(player.maxHealth > 80)
				player.maxHealth = 80;
			player.health = (player.maxHealth/4) << 2;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 24;
			music.sfxRequest = 5;
			return 2;
		case 130: //sword pickup
			// Item pickups set their flag bit without the bitIndex > 0 test the heart cases use,
			// so bit 0 is recorded too.
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasSword = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 4;
			music.sfxRequest = 5;
			return 2;
		case 131:
			// Keys use their own keyBits field and do not set triggered. They return 1, so the key
			// is consumed without an item-get dialog.
			if((player.keyBits & (1 << bitIndex)) > 0)
				return 0;
			player.keyBits |= (1 << bitIndex);
			player.keys++;
			if(player.keys > 99)
				player.keys = 99;
			return 1;
		case 132: //boomerang pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasBoomerang = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 7;
			music.sfxRequest = 5;
			return 2;
		case 133: //bow pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasBow = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 5;
			music.sfxRequest = 5;
			// Picking up the bow sets both the capacity and the current amount to 30. This is the
			// amount that case 5 and case 152 refill toward.
			player.maxArrows = 30;
			player.arrows = 30;
			return 2;
		case 134: //candle pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasCandle = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 14;
			music.sfxRequest = 5;
			return 2;
		case 135: //bought blue walk sprite
			if((player.flags & (1 << bitIndex)) > 0) {
				return 0;
			}
			// The checks are ordered so that an owned or unaffordable offer returns 0 before any
			// rupees are taken.
			if(player.rupees < 255) return 0;
			player.rupees -= 255;
			player.flags |= (1 << bitIndex);
			// Tunic colors above 1 are kept, so the purchase is charged but the sprite is not replaced.
			if(player.tunicColor > 1)
				return 1;
			player.tunicColor = 1;
			player.defense = 2;
			// If loading throws, the charge, flag, tunicColor and defense stay applied, sprite
			// remains null and 0 is returned.
			player.sprite = null;
			try {
				player.sprite = null;
				player.sprite = Image.createImage("/Images/LinkWalk_Blue.png");
				player.defense = 2;
				System.gc();
				return 1;
			}catch(IOException ioe) {
				return 0;
			}
		case 136: //bag pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			// The bag sets both bomb capacity and count to 10. Case 151 refuses refills until
			// bagUnlocked is true.
			player.bagUnlocked = true;
			player.maxBombs = 10;
			player.bombs = 10;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 11;
			music.sfxRequest = 5;
			return 2;
		case 137:
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			// Only the capacity is raised to 500. The current rupee count is left as it is.
			player.maxRupees = 500;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 6;
			music.sfxRequest = 5;
			return 2;
		case 138: //potion
			// The potion is guarded by its own boolean rather than a flag bit, so every potion
			// offer shares one purchase.
			if(player.hasPotion) return 0; //disallow if the potion is already here
			// Refused without a charge below 50 rupees, and the 50 is taken before hasPotion is
			// set.
			if(player.rupees < 50) return 0;
			player.rupees -= 50;
			player.hasPotion = true;
			return 1;
		case 139: //hookshot pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasHookshot = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 13;
			music.sfxRequest = 5;
			return 2;
		case 140: //second weapon tier
			// This tier needs maxHealth of at least 20, and tier 145 needs at least 40. Below that the
			// player is refused without a charge.
			if(player.maxHealth < 20)
				return 0;
			// There is no flag check first, so every touch that passes the health test returns 1.
			// At swordLevel above 1 nothing is replaced, and at level 1 the same image is
			// reloaded. If loading throws, swordImage stays null at level 1 and swordDamage is
			// left unchanged.
			player.flags |= (1 << bitIndex);
			try {
				if(player.swordLevel > 1)
					return 1;
				player.swordImage = null;
				player.swordLevel = 1;
				System.gc();
				player.swordImage = Image.createImage("/Images/Sword02.png");
				player.swordDamage = 2;
				return 1;
			}catch(IOException ioe) {
				return 1;
			}
		case 141:
			// Sets its flag and returns 1 on every touch. triggered is never set here.
			player.flags |= (1 << bitIndex);
			return 1;
		case 142: //raft pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasRaft = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 12;
			music.sfxRequest = 5;
			return 2;
		case 143: //shield pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.hasShield = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 15;
			music.sfxRequest = 5;
			return 2;
		case 144: //badge pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			// countBadges() is called after this item's bit is set. The message index is 15 plus
			// its result, so a result of 2 gives message 17.
			int badgeCount = player.countBadges();
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 15 + badgeCount;
			music.sfxRequest = 5;
			return 2;
		case 145: //third weapon tier
			// Unlike case 140 there is no swordLevel test, so any current level is replaced by
			// level 2 with damage 4.
			if(player.maxHealth < 40)
				return 0;
			player.flags |= (1 << bitIndex);
			try {
				player.swordImage = null;
				player.swordLevel = 2;
				System.gc();
				player.swordImage = Image.createImage("/Images/Sword03.png");
				player.swordDamage = 4;
				return 1;
			}catch(IOException ioe) {
				return 1;
			}
		case 146:
			// The key is bought with 99 rupees and nothing is recorded in keyBits, so the offer
			// can be bought again while rupees last.
			if(player.rupees < 99)
				return 0;
			player.rupees -= 99;
			player.keys++;
			if(player.keys > 99)
				player.keys = 99;
			return 1;
		case 147: //+50
			// These bonuses record pickup in rupeeBits rather than flags, using their own bit
			// space.
			if((player.rupeeBits & (1 << bitIndex)) > 0)
				return 0;
			// Unlike cases 0–2 there is no early return at a full wallet. The bit is still
			// recorded, so the bonus is spent even when the clamp removes all of it.
			player.rupees += 50;
			if(bitIndex > 0)
				player.rupeeBits |= (1 << bitIndex);
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 148: //+100
			if((player.rupeeBits & (1 << bitIndex)) > 0)
				return 0;
			player.rupees += 100;
			if(bitIndex > 0)
				player.rupeeBits |= (1 << bitIndex);
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 149: //+200
			if((player.rupeeBits & (1 << bitIndex)) > 0)
				return 0;
			player.rupees += 200;
			if(bitIndex > 0)
				player.rupeeBits |= (1 << bitIndex);
			music.sfxRequest = 2;
			if(player.rupees > player.maxRupees)
				player.rupees = player.maxRupees;
			return 1;
		case 150: //bought: +12 health
			// A full-health check comes before the price check, so a player at the cap is not
			// charged.
			if(player.health == ((player.maxHealth/4) << 2))
				return 0;
			if(player.rupees < 10)
				return 0;
			player.rupees -= 10;
			player.health += 12;
			music.sfxRequest = 3;
			if(player.health > ((player.maxHealth/4) << 2))
				player.health = ((player.maxHealth/4) << 2);
			return 1;
		case 151: //bought refill, needs the bag
			// Every refusal test runs before the 25-rupee charge. For example, 7 bombs rise to 17
			// and are clamped to a max of 10.
			if(!player.bagUnlocked)
				return 0;
			if(player.bombs == player.maxBombs)
				return 0;
			if(player.rupees < 25)
				return 0;
			player.rupees -= 25;
			player.bombs += 10;
			if(player.bombs > player.maxBombs)
				player.bombs = player.maxBombs;
			return 1;
		case 152: //bought refill, needs the bow
			// Arrows are added before the charge, but all refusals happen earlier. For example, 25
			// of 30 rises to 35 and is clamped to 30.
			if(!player.hasBow)
				return 0;
			if(player.maxArrows == player.arrows)
				return 0;
			if(player.rupees < 15)
				return 0;
			player.arrows += 10;
			player.rupees -= 15;
			if(player.arrows > player.maxArrows)
				player.arrows = player.maxArrows;
			return 1;
		case 153: //shovel pickup
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			// The shovel can only be collected while lanternEnabled is true.
			if(!lanternEnabled) return 0;
			player.flags |= (1 << bitIndex);
			// Collecting clears swinging, so the item-get display is not drawn over
			// something held.
			player.swinging = false;
			player.hasShovel = true;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 8;
			music.sfxRequest = 5;
			return 2;
		case 154:
			// Cases 154 and 155 record only their flag and show messages 10 and 26. No inventory
			// field is set.
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.swinging = false;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 10;
			music.sfxRequest = 5;
			return 2;
		case 155:
			if((player.flags & (1 << bitIndex)) > 0) return 0;
			player.flags |= (1 << bitIndex);
			player.swinging = false;
			triggered = true;
			player.itemGetTimer = 25;
			player.showingItem = true;
			canvas.dialogPending = true;
			canvas.messageIndex = 26;
			music.sfxRequest = 5;
			return 2;
		}
		// Any type without a case leaves the player unchanged.
		return 0;
	}

	/**
	 * Culling is done against the camera rectangle before any drawing. Vertically, the 32 added to
	 * posY in the constructor is subtracted back out.
	 */
	final void draw(final Graphics g, final int camX, final int camY, final int viewWidth, final int viewHeight) {
		// The left and right tests use posX to posX + 2*radiusX. For example, camX 0, viewWidth
		// 176 and posX 180 gives 176 < 180, so the entity is culled.
		if((viewWidth + camX) < posX)
			return;
		if((posX + radiusX + radiusX) < camX)
			return;
		if((viewHeight + camY) < posY)
			return;
		// For example, posY 72 with radiusY 8 gives 72 + 16 - 32 = 56. With camY 60 that is above
		// the view, so the entity is culled.
		if(((posY + radiusY + radiusY) - 32) < camY)
			return;
		if(!visible)
			return;
		// The translation is reset to the absolute origin, then moved to the entity's screen
		// position. Each branch can then clip at (0,0) and pick a sheet cell by offsetting
		// drawImage.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(posX - camX, posY - camY);
		// The column is 0 for frames 0–24, 1 for 25–28 and 2 for 29–31. The row is the type. For
		// example, type 2 at frame 30 draws at (-16, -30).
		if(type < 3) {
			int index = 0;
			g.setClip(0, 0, 8, 15);
			g.clipRect(0, 0, 8, 15);
			if(frame > 24) index++;
			if(frame > 28) index++;
			g.drawImage(sprite, -8 * (index), -15 * type, 0);
		}
		// Hearts always use column 0 of row 3 in the same sheet as the rupees.
		if(type == 3) {
			g.setClip(0, 0, 8, 15);
			g.clipRect(0, 0, 8, 15);
			g.drawImage(sprite, 0, -3 * 15, 0);
		}
		if(type == 4) {
			// This early return skips the frame++ at the end, so a resting type 4 never advances
			// frame.
			if(!animated) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
				return;
			}
			// frame % 2 alternates cells 0 and 1 on each draw.
			if(shakeTimer == 0) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -16 * (frame % 2), 0, 0);
			} else {
				// draws the frame around the position with a random jitter, then at the position itself
				final int offset = (random.nextInt() % 5);
				// nextInt() may be negative, so the offset is -4 to 4. The relative translates
				// leave the copies at (0, offset-12), (offset-12, 0), (0, offset+12) and
				// (offset+12, 0). For example, offset 0 gives copies 12 pixels above, left, below
				// and right, all using the cell at x 32.
				g.translate(0, offset - 12);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
				g.translate(offset - 12, 12 - offset);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
				g.translate(12 - offset, offset + 12);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
				g.translate(offset + 12, -12 - offset);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(posX - camX, posY - camY);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		if(type == 5) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, 0, 0, 0);
		}
		if(type == 128) {
			// While the item-get display runs, the icon is drawn above the player's head at
			// posX+4, posY-16, not at the entity's position.
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			} else if(!triggered) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		if(type == 129) {
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				// Same layout as type 128, but using the second 16x16 cell.
				g.drawImage(sprite, -16, 0, 0);
			} else if(!triggered) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -16, 0, 0);
			}
		}
		if(type == 130) {
			// Untriggered shows the closed 32x24 region. Once triggered, the clip is moved up 12
			// and made 38 tall to show the sheet from row 24.
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			// The held icon is redrawn relative to the player and not the entity, so it follows
			// the player while showingItem is true.
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		if(type == 131) {
			if(!triggered) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		if(type == 132) { //boomerang
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -16, 0, 0);
			}
		}
		if(type == 133) { //bow
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		if(type == 134) { //candle
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		// This return also skips frame++. While untriggered, the icon is drawn with its price
		// label beneath it.
		if(type == 135) {
			if(triggered) return;
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, -16, 0, 0);
			g.translate(0, 16);
			// The label is white text in a 50x50 clip placed 16 pixels below the icon.
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("255:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(type == 136) { //bag
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		if(type == 137) {
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				// This type uses its own held offset of +3, -18 instead of the +4, -16 the others
				// use.
				g.translate(player.posX - camX + 3, player.posY - camY - 18);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			} else if(!triggered) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		// Drawn with its price on every frame, whether or not a potion has been bought.
		if(type == 138) { //potion
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, -16, 0, 0);
			g.translate(0, 16);
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("50:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(type == 139) { //hookshot
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		// Type 140 has no triggered test and is always drawn.
		if(type == 140) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, 0, 0, 0);
		}
		if(type == 141) {
			if(triggered) return;
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, -16, 0, 0);
		}
		if(type == 142) { // raft
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -32, 0, 0);
			}
		}
		if(type == 143) { // shield
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		// While untriggered, an animated cell is drawn 16 above the entity and a fixed cell 9 at
		// the entity.
		if(type == 144) {
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 21);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
			if(!triggered) {
				g.translate(0, -16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				// This branch has its own frame++ with a wrap after 25, and the frame++ at the end
				// runs too, so frame moves by 2 per draw. frame/3 then spans 0–8, for example 26/3
				// = 8, which keeps clear of cell 9.
				g.drawImage(sprite, -16 * (frame / 3), 0, 0);
				frame++;
				if(frame > 25)
					frame = 0;
				g.translate(0, 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -16 * 9, 0, 0);
			}
		}
		// 12x22 cells cycled by frame % 3. The constructor's +9/-24 shift places this sprite.
		if(type == 145) {
			g.setClip(0, 0, 12, 22);
			g.clipRect(0, 0, 12, 22);
			g.drawImage(sprite, -12 * (frame % 3), 0, 0);
		}
		if(type == 146) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, 0, 0, 0);
			g.translate(0, 16);
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("99:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Bonus rupees reuse the small-rupee layout, with row type - 147.
		if(type >= 147 && type <= 149) {
			if(triggered) return;
			int index = 0;
			g.setClip(0, 0, 8, 15);
			g.clipRect(0, 0, 8, 15);
			if(frame > 24) index++;
			if(frame > 28) index++;
			g.drawImage(sprite, -8 * index, -15 * (type - 147), 0);
		}
		// Shop offers 150–152 draw cell 0, 1 or 2 of the sheet with the price label below.
		if(type == 150) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, 0, 0, 0);
			g.translate(0, 16);
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("10:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(type == 151) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, -16, 0, 0);
			g.translate(0, 16);
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("25:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(type == 152) {
			g.setClip(0, 0, 16, 16);
			g.clipRect(0, 0, 16, 16);
			g.drawImage(sprite, -32, 0, 0);
			g.translate(0, 16);
			g.setColor(0xffffff);
			g.setClip(0, 0, 50, 50);
			g.clipRect(0, 0, 50, 50);
			g.drawString("15:-", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if(type == 153) {
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, -16, 0, 0);
			}
		}
		// Unlike the container types, type 154 shows its plain 16x16 cell until triggered.
		if(type == 154) {
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
			if(!triggered) {
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		if(type == 155) {
			if(!triggered) {
				g.setClip(0, 0, 32, 24);
				g.clipRect(0, 0, 32, 24);
				g.drawImage(altSprite, 0, 0, 0);
			} else {
				g.translate(0, -12);
				g.setClip(0, 0, 32, 38);
				g.clipRect(0, 0, 32, 38);
				g.drawImage(altSprite, 0, -24, 0);
			}
			if(player.showingItem) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(player.posX - camX + 4, player.posY - camY - 16);
				g.setClip(0, 0, 16, 16);
				g.clipRect(0, 0, 16, 16);
				g.drawImage(sprite, 0, 0, 0);
			}
		}
		// Wraps frame to 0–31. Branches that return earlier skip this step: a resting type 4, a
		// triggered 135, 141 or 147–149, and culled or invisible entities.
		frame++;
		if(frame > 31)
			frame = 0;
	}
	
}
