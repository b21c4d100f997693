import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Player state kept with the Drawable position fields: posX is used as the screen X origin and
 * posY as the screen Y origin when drawing, and both are saved.
 */
public final class PlayerState extends Drawable {

	private GameCanvas canvas;
	Image sprite, swordImage, hookshotImage, glowImage;
	private Image raftImage, shieldImage, fishingLinkImage, ringsImage, itemGetImage, digImage;
	int facing, animFrame;
	boolean swinging, boomerangOut, hasLine, hookRetracting;
	private boolean pendingLoad;

	int offsetX = 0;
	int hitHeight= 24;

	int hookX= 100;
	int hookY= 75;
	int rodAngle = 2;

	boolean shielded, hasSword, hasBoomerang, bagUnlocked, hasBow, hasCandle, hasPotion;
	boolean hasHookshot;
	boolean hasRaft;
	boolean hasShovel;
	boolean hasFishingRod;
	boolean candleLit;
	boolean onRaft;
	boolean hasShield;
	boolean fishing;
	boolean showingItem;
	int itemGetTimer;
	boolean digging;
	int digTimer = 0;
	int layer;
	
	int health, maxHealth, rupees, maxRupees;

	int keys, currentMap, currentRoom;
	
	int hurtTimer, defense;
	byte bombs, maxBombs, arrows, maxArrows;
	byte swordLevel;
	byte tunicColor;
	byte swordDamage;
	int hookPause;

	// result of countBadges
	int badgeCount = 0;

	// when set, the player is not drawn
	boolean locked;

	boolean hookAnchored;

	Vector hookedSegments;

	// flags bitmask:
	// 0x100=hookshot 0x1000=raft 0x20000=shield 0x80000=candle lit 0x10000000=fishing rod
	// 0x2000=sword level 1 0x10000=sword level 2 0x40=tunic color 1 0x8000000=tunic color 2
	// badges: 0x200 0x400 0x800 0x4000 0x8000 0x40000 0x400000 0x800000
	int flags;

	int heartBits;
	int keyBits;
	int rupeeBits;
	int mapToggles;

	int arrowCooldown = 0;

	int[] map0Bits = new int[4];
	int[] map1Bits  = new int[4];

	int[] map3Bits = new int[2];

	int[] map4Bits = new int[2];

	int[] map5Bits = new int[2];

	int[] map6Bits = new int[2];

	int[] map7Bits = new int[2];

	int[] map8Bits = new int[2];

	int[] map9Bits = new int[2];

	int[] map10Bits = new int[2];

	int[] map11Bits = new int[2];
	boolean[] badgeEarned = new boolean[8];

	/**
	 * Later assignments override earlier ones here, so every unlock flag ends up false after
	 * construction.
	 */
	PlayerState(){
		mapToggles = 0;
		swordLevel = 0;
		tunicColor = 0;
		currentMap = 0;
		currentRoom = 120;
		hitHeight=24; 
		layer = 0;
		keys = 0;
		flags = 0;
		posX= 75;
		swordDamage = 1;
		posY=85;
		facing = 0; 
		animFrame = 0;
		health = 12;
		maxHealth = 12;
		maxRupees = 99;
		maxBombs = 0;
		bombs = 0;
		arrows = 0;
		maxArrows = 0;
		rupees= 0;
		radiusX=12;
		radiusY= 16;
		rupeeBits = 0;
		badgeCount = 0;
		fishing = false;
		onRaft = false;
		swinging = false;
		pendingLoad = false;
		hasSword = true;
		bagUnlocked =true;
		hasBoomerang = true;
		hasBow = true;
		hasCandle = true;
		hasHookshot = false;
		hasShield = false;
		shielded = false;
		candleLit = false;
		hasSword = false;
		bagUnlocked =false;
		hasBoomerang = false;
		hasBow = false;
		hasCandle = false;
		hasPotion = false;
		hasRaft = false;
		hasFishingRod = false;
		hasShovel = false;
		locked = false;
		hurtTimer= 0;
		defense = 1;
		hookedSegments = new Vector();
		hookAnchored = false;
	}

	/**
	 * badgeEarned is only ever set, never cleared, so a badge counted once stays counted even if
	 * its flag bit is later cleared. With all 8 badges, bit 0x40 of map0Bits[0] is set as a side
	 * effect.
	 */
	public final int countBadges(){
		if((flags&0X200)>0)   {badgeEarned[0] = true;}
		if((flags&0X400)>0)   {badgeEarned[1] = true;} 
		if((flags&0X800)>0)   {badgeEarned[2] = true;}
		if((flags&0X4000)>0)  {badgeEarned[3] = true;} 
		if((flags&0X8000)>0)  {badgeEarned[4] = true;}
		if((flags&0X40000)>0) {badgeEarned[5] = true;} 
		if((flags&0X400000)>0){badgeEarned[6] = true;}
		if((flags&0X800000)>0){badgeEarned[7] = true;}

		int totalBadgesOwned = 0;
		for(int i = 0; i < 8; i++){
			if(badgeEarned[i]){totalBadgesOwned++;}
		}
		// This runs before map0Bits is fully used by callers, so a load that calls this after
		// reading map0Bits adds 0x40 on top of the saved value.
		if(totalBadgesOwned == 8){map0Bits[0] = map0Bits[0] | 0X40;}
		return totalBadgesOwned;
	}


	/**
	 * When restart is true, only the canvas reference is stored and every field keeps its
	 * constructor default. The read order must match save() field for field; any change to one
	 * needs the same change to the other.
	 */
	public final void load(byte[] data, boolean restart,GameCanvas gameCanvas)
	{
		canvas=gameCanvas;
		System.out.println("enter load player");
		
		if(restart)
		{

			return;
		}
		

		// ByteArrayInputStream throws NullPointerException on null data, and that happens outside
		// the try block, so it reaches the caller.
		ByteArrayInputStream bais = new ByteArrayInputStream (data);
		DataInputStream in = new DataInputStream (bais);
		bais.reset();
		try 
		{
			posX=in.readInt();
			posY=in.readInt();
			hasSword = in.readBoolean();
			hasBoomerang = in.readBoolean();
			bagUnlocked = in.readBoolean();
			hasBow = in.readBoolean();
			hasCandle = in.readBoolean();
			hasPotion = in.readBoolean();
			health=in.readInt();
			maxHealth=in.readInt();
			rupees=in.readInt();
			maxRupees=in.readInt();
			keys= in.readInt();
			currentMap= in.readInt();
			currentRoom= in.readInt();
			bombs = (byte)in.read();
			maxBombs = (byte)in.read();
			arrows = (byte)in.read();
			maxArrows = (byte)in.read();
			// The saved sword level and tunic color bytes are read to keep the stream aligned, then
			// discarded; both are rebuilt from flags below.
			swordLevel = (byte)in.read();
			swordLevel = 0;
			tunicColor = (byte)in.read();
			tunicColor = 0;

			flags = in.readInt();
			if((flags&0X100)>0){ hasHookshot=true;}
			if((flags&0X1000)>0){ hasRaft=true;}
			if((flags&0X20000)>0){ hasShield=true;}
			// Both sword bits may be set; the tier 2 check runs later, so it wins, giving swordLevel
			// 2 and swordDamage 4.
			if((flags&0X2000)>0){ swordLevel=1; swordDamage=2;}
			if((flags&0X10000)>0){ swordLevel=2; swordDamage=4;}
			// Likewise tunic color 2 is checked after color 1 and overrides it when both bits are
			// set.
			if((flags&0X40)>0){tunicColor=1;}
			if((flags&0X80000)>0){candleLit=true;}	
			if((flags&0X10000000)>0){hasFishingRod = true;}
			if((flags&0X8000000)>0){tunicColor=2;}
			heartBits= in.readInt();
			keyBits= in.readInt();
			for(int i=0;i<4;i++){this.map0Bits[i]= in.readInt();}
			for(int i=0;i<4;i++){this.map1Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map3Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map4Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map5Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map6Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map7Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map8Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map9Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map10Bits[i]= in.readInt();}
			for(int i=0;i<2;i++){this.map11Bits[i]= in.readInt();}
			// Called after map0Bits is read so the all-badges bit it may set is not overwritten by
			// the loaded value.
			badgeCount = countBadges();

			rupeeBits= in.readInt();
			mapToggles= in.readInt();

			bais.reset();
			bais.close();
			in.close();
			// Dropping sprite and swordImage forces them to be reloaded, so a loaded tunic color
			// takes effect. draw() uses both without a null check.
			sprite= null;
			swordImage= null;
			System.gc();
		} 
		catch (Exception e)
		{
			return; 
		}
	}
	
	/**
	 * The layout is fixed: 2 ints, 6 booleans, 7 ints, 6 bytes, 3 ints, 8 ints, 18 ints, 2 ints.
	 * That is 8+6+28+6+12+32+72+8 = 172 bytes. Returns null if writing fails.
	 */
	public final byte[] save() 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream (baos);
		baos.reset();
		try 
		{
			out.writeInt(posX);
			out.writeInt(posY);
			out.writeBoolean(hasSword);
			out.writeBoolean(hasBoomerang);
			out.writeBoolean(bagUnlocked);
			out.writeBoolean(hasBow);
			out.writeBoolean(hasCandle);
			out.writeBoolean(hasPotion);
			out.writeInt(health);
			out.writeInt(maxHealth);
			out.writeInt(rupees);
			out.writeInt(maxRupees);
			out.writeInt(keys);
			out.writeInt(currentMap);
			out.writeInt(currentRoom);
			// write() stores only the low 8 bits of each value, which matches the single byte read
			// back in load().
			out.write(bombs);
			out.write(maxBombs);
			out.write(arrows);
			out.write(maxArrows);
			out.write(swordLevel);
			out.write(tunicColor);
			out.writeInt(flags);
			out.writeInt(heartBits);
			out.writeInt(keyBits);
			for(int i=0;i<4;i++){out.writeInt(this.map0Bits[i]);}
			for(int i=0;i<4;i++){out.writeInt(this.map1Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map3Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map4Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map5Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map6Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map7Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map8Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map9Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map10Bits[i]);}
			for(int i=0;i<2;i++){out.writeInt(this.map11Bits[i]);}
			out.writeInt(rupeeBits);
			out.writeInt(mapToggles);
			out.flush();
			byte[] buffer= baos.toByteArray();
			baos.reset();
			baos.close();
			out.close();
			return buffer;
		} 
		catch (Exception e)
		{	
			return null;
		}
	}
	
	

	/**
	 * viewWidth and viewHeight are not used. Each pass resets translation and clip from the absolute
	 * origin, because translate() adds to the current offset.
	 */
	final void draw(Graphics g,int xOffset,int yOffset, int viewWidth, int viewHeight)
	{
		g.translate(-g.getTranslateX(),-g.getTranslateY());
		g.translate((posX-xOffset), (posY-yOffset));
		g.setClip(0,0,24, 24);
		g.clipRect(0, 0, 24, 24);

		// Odd hurtTimer values skip drawing entirely, which makes the player blink.
		if(hurtTimer%2==1)
			return;
		if(locked)

			return;

		// The item-get pose takes priority over every other state and returns early. itemGetTimer
		// counts down once per drawn frame; the pose is cleared after it goes negative.
		if(showingItem)
		{

			if(itemGetImage==null)
			{
				try
				{
					itemGetImage= Image.createImage("/Images/ItemGet.png");

				}
				catch (IOException e)
				{
					System.out.println("error loadin raft image");
					return;
				}
			}

			itemGetTimer--;

			if(itemGetTimer<0)
			{
				showingItem=false;
			}

			g.translate (2, -3);
			g.setClip(0, 0, 18,27);
			g.clipRect(0, 0, 18,27);
			// Above 10 the left 18-pixel frame is shown, then the right one. Each tunic color
			// occupies a 27-pixel-high row, so color 2 starts at y = -54.
			if (itemGetTimer>10)
			{
				g.drawImage(itemGetImage, 0, -27*tunicColor, 0);
			}
			else{
				g.drawImage(itemGetImage, -18, -27*tunicColor, 0);
			}
			return;
		}

		// The dig image is chosen by tunicColor only when first loaded, so a later tunic color change
		// keeps the old image until digImage is cleared. Any tunicColor outside 0 to 2 leaves it
		// null.
		if(digging)
		{
			if(digImage==null)
			{
				try
				{
					if(tunicColor==0)
					{
						digImage= Image.createImage("/Images/Dig_Green.png");
					}
					if(tunicColor==1)
					{
						digImage= Image.createImage("/Images/Dig_Blue.png");
					}
					if(tunicColor==2)
					{
						digImage= Image.createImage("/Images/Dig_Red.png");
					}


				}
				catch (IOException e)
				{
					System.out.println("error loadin dig image");
					itemGetImage=null;
					raftImage =null;
					return;
				}
			}

			// digTimer counts down once per drawn frame; above 5 the first frame is shown, then
			// the second. Rows are at y 0, 24, 49 and 76 for facings 0 to 3 because the frames
			// have different heights.
			digTimer--;

			if(digTimer<=0)
			{
				digging=false;
			}
			if (facing==0)
			{
				if(digTimer>5)
				{
					g.setClip(0, 0, 21, 24);
					g.clipRect(0, 0, 21, 24);
					g.drawImage(digImage, 0, 0, 0);
				}
				else
				{
					g.setClip(0, 0, 18, 24);
					g.clipRect(0, 0, 18, 24);
					g.drawImage(digImage, -21, 0, 0);
				}
			}
			if (facing==1)
			{
				if(digTimer>5)
				{
					g.setClip(0, 0, 20, 25);
					g.clipRect(0, 0, 20, 25);
					g.drawImage(digImage, 0,-24, 0);
				}
				else
				{
					g.setClip(0, 0, 19, 25);
					g.clipRect(0, 0, 19, 25);
					g.drawImage(digImage, -20,-24, 0);
				}
			}
			if (facing==2)
			{
				if(digTimer>5)
				{
					g.setClip(0, 0, 18, 27);
					g.clipRect(0, 0, 18, 27);
					g.drawImage(digImage,0,-49, 0);
				}
				else
				{
					g.setClip(0, 0, 21, 27);
					g.clipRect(0, 0,21, 27);
					g.drawImage(digImage,-18,-49, 0);
				}
			}
			if (facing==3)
			{
				if(digTimer>5)
				{
					g.setClip(0, 0, 20, 26);
					g.clipRect(0, 0, 20, 26);
					g.drawImage(digImage,0,-76, 0);
				}
				else
				{
					g.setClip(0, 0, 19, 26);
					g.clipRect(0, 0, 19, 26);
					g.drawImage(digImage,-20,-76, 0);
				}
			}
			return;
		}

		// Images are freed when their state ends, so they are reloaded on the next entry.
		if(onRaft) {
			if(raftImage==null)
			{
				try
				{
					raftImage= Image.createImage("/Images/raft.png");
				}
				catch (IOException e)
				{
					System.out.println("error loadin raft image");
				}
			}
			if(fishing)
			{
				if(fishingLinkImage==null || ringsImage ==null)
				{
					try
					{
						if(tunicColor==0)
						{
							fishingLinkImage= Image.createImage("/Images/GreenLinkFishing.png");
						}
						if(tunicColor==1)
						{
							fishingLinkImage= Image.createImage("/Images/BlueLinkFishing.png");
						}
						if(tunicColor==2)
						{
							fishingLinkImage= Image.createImage("/Images/RedLinkFishing.png");
						}
						ringsImage= Image.createImage("/Images/RingsOnWater.png");

					}
					catch (IOException e)
					{
						System.out.println("error loadin fishing image image");
					}
				}
			}
			else
			{
				fishingLinkImage=null;
				ringsImage=null;
			}

		}else
		{
			raftImage=null;
		}

		if(shielded) {
			if(shieldImage==null)
			{
				try
				{
					shieldImage= Image.createImage("/Images/Shield.png");
				}
				catch (IOException e)
				{
					System.out.println("error loadin raft image");
				}
			}
		}
		else
		{
			shieldImage =null;
		}
		
		// Facing 3 draws the sprite before the sword and line, so they appear on top of it.
		// The other facings draw the sprite last.
		if((swinging)||(hasLine)){
			if (facing==0){
				if(onRaft&&raftImage!=null)
				{

					g.translate(3,-4);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-32,0, 0);
					g.translate(0,16);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-50,0, 0);

					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((posX-xOffset), (posY-yOffset));
					g.setClip(0,0,24, 24);
					g.clipRect(0, 0, 24, 24);
				}

				if(swinging){
					g.translate (6,-9);
					g.setClip(0, 0, 9,18);
					g.clipRect(0, 0, 9,18);
					g.drawImage(swordImage,0,0, 0);	
				}
				if(hasLine){
					// The last segment uses the wider end-of-line hookshot frame. Other segments
					// alternate between two 8-pixel rows by index parity.
					for(int i=0; i<hookedSegments.size();i++){
						Slot segment= (Slot)hookedSegments.elementAt(i);

						g.translate (-g.getTranslateX(),-g.getTranslateY());
						g.translate ((segment.posX-xOffset), (segment.posY-yOffset));
						if(i==hookedSegments.size()-1){
							g.translate (-2,0);
							g.setClip(0, 0, 12, 8);
							g.clipRect(0, 0, 12, 8);
							g.drawImage(hookshotImage, 0,-16, 0);
						}
						else{
							g.setClip(0, 0, 8, 8);
							g.clipRect(0, 0, 8, 8);
							// Unary minus binds tighter than the shift, so this is (-(i%2))<<3: 0
							// for even i and -8 for odd i.
							g.drawImage(hookshotImage, 0,-(i%2)<<3, 0);
						}
					}
				}
				g.translate (-g.getTranslateX(),-g.getTranslateY());
				g.translate ((posX-xOffset), (posY-yOffset));
				g.setClip(0,0,24, 24);
				g.clipRect(0, 0, 24, 24);
				g.drawImage(sprite, -72,-this.facing*24, 0);
			}
			if(this.facing==1){
				if(onRaft&&raftImage!=null)
				{
					g.translate(-3,12);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,0,0, 0);
					g.translate(16,0);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,-16,0, 0);

					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((posX-xOffset), (posY-yOffset));
					g.setClip(0,0,24, 24);
					g.clipRect(0, 0, 24, 24);
				}
				if(swinging){
					g.translate (17,12);
					g.setClip(0, 0, 18,8);
					g.clipRect(0, 0, 18,8);
					g.drawImage(swordImage,-18,0, 0);	
				}
				if(hasLine){
					for(int i=0; i<hookedSegments.size();i++){
						Slot segment= (Slot)hookedSegments.elementAt(i);
						g.translate (-g.getTranslateX(),-g.getTranslateY());
						g.translate ((segment.posX-xOffset), (segment.posY-yOffset));
						if(i==hookedSegments.size()-1){
							g.translate (0,-4);
							g.setClip(0, 0, 8,16);
							g.clipRect(0, 0, 8,16);
							g.drawImage(hookshotImage, -8,0, 0);
						}
						else{
							g.setClip(0, 0, 8, 8);
							g.clipRect(0, 0, 8, 8);
							g.drawImage(hookshotImage, 0,-(i%2)<<3, 0);
						}
					}
				}
				g.translate (-g.getTranslateX(),-g.getTranslateY());
				g.translate ((posX-xOffset), (posY-yOffset));
				g.setClip(0,0,24, 24);
				g.clipRect(0, 0, 24, 24);
				g.drawImage(sprite, -72,-this.facing*24, 0);
			}
			if (this.facing==2)
			{
				if(onRaft&&raftImage!=null)
				{
					g.translate(3,-4);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-32,0, 0);
					g.translate(0,16);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-50,0, 0);

					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((posX-xOffset), (posY-yOffset));
					g.setClip(0,0,24, 24);
					g.clipRect(0, 0, 24, 24);
				}
				if(swinging){
					g.translate (12,20);
					g.setClip(0, 0, 9,18);
					g.clipRect(0, 0, 9,18);
					g.drawImage(swordImage,-9,0, 0);	
				}
				if(hasLine){
					for(int i=0; i<hookedSegments.size();i++){
						Slot segment= (Slot)hookedSegments.elementAt(i);
						g.translate (-g.getTranslateX(),-g.getTranslateY());
						g.translate ((segment.posX-xOffset), (segment.posY-yOffset));
						if(i==hookedSegments.size()-1){
							g.translate (-2,0);
							g.setClip(0, 0, 12,8);
							g.clipRect(0, 0, 12,8);
							g.drawImage(hookshotImage, -12,-16, 0);
						}
						else{
							g.setClip(0, 0, 8, 8);
							g.clipRect(0, 0, 8, 8);
							g.drawImage(hookshotImage, 0,-(i%2)<<3, 0);
						}
					}
				}
				g.translate (-g.getTranslateX(),-g.getTranslateY());
				g.translate ((posX-xOffset), (posY-yOffset));
				g.setClip(0,0,24, 24);
				g.clipRect(0, 0, 24, 24);
				g.drawImage(sprite, -72,-this.facing*24, 0);
			}
			if (this.facing==3){
				if(onRaft&&raftImage!=null)
				{
					g.translate(-3,12);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,0,0, 0);
					g.translate(16,0);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,-16,0, 0);

					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((posX-xOffset), (posY-yOffset));
					g.setClip(0,0,24, 24);
					g.clipRect(0, 0, 24, 24);
				}

				g.drawImage(sprite, -72,-this.facing*24, 0);

				if(swinging){
					g.translate (-12,12); 
					g.setClip(0,0, 18,9);
					g.clipRect(0, 0, 18,9);
					g.drawImage(swordImage,-18,-9, 0);	
				}
				if(hasLine){
					for(int i=0; i<hookedSegments.size();i++){
						Slot segment= (Slot)hookedSegments.elementAt(i);
						g.translate (-g.getTranslateX(),-g.getTranslateY());
						g.translate ((segment.posX-xOffset), (segment.posY-yOffset));
						if(i==hookedSegments.size()-1){
							g.translate (0,-4);
							g.setClip(0, 0, 8,16);
							g.clipRect(0, 0, 8,16);
							g.drawImage(hookshotImage, -16,0, 0);
						}
						else{
							g.setClip(0, 0, 8, 8);
							g.clipRect(0, 0, 8, 8);
							g.drawImage(hookshotImage, 0,-(i%2)<<3, 0);
						}
					}
				}
			}
		}
		else{
			if(onRaft&&raftImage!=null)
			{
				// On the raft the walk frame is pinned to 2, so animFrame>>1 selects sprite column
				// 1.
				animFrame=2;
				if(facing==0)
				{
					g.translate(3,0);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-32,0, 0);
					g.translate(0,16);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-50,0, 0);
				}
				if(facing==1)
				{
					g.translate(-3,12);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,0,0, 0);
					g.translate(16,0);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,-16,0, 0);
				}
				if(facing==2)
				{
					g.translate(3,0);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-32,0, 0);
					g.translate(0,16);
					g.setClip(0, 0, 18,16);
					g.clipRect(0, 0, 18,16);
					g.drawImage(raftImage,-50,0, 0);
				}
				if(facing==3)
				{
					g.translate(-3,12);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,0,0, 0);
					g.translate(16,0);
					g.setClip(0, 0, 16,16);
					g.clipRect(0, 0, 16,16);
					g.drawImage(raftImage,-16,0, 0);
				}
				if(fishing){
					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((posX-xOffset), (posY-yOffset));
					int tipX=0;
					int tipY=0;
					// tipX and tipY set where the line meets the rod tip. Facings 0 and 1 use mirrored
					// frames with the tip on the right side. Any rodAngle outside 1 to 6 draws no
					// rod but still draws the line.
					if((facing!=2)&&(facing!=3))
					{
						g.translate(-4,0);
						tipX=20;
					}
					else
					{g.translate(-4,0);
					tipX=-4;
					}



					if(rodAngle==1){
						tipY= 3;
						g.setClip(0,0, 28, 23);
						g.clipRect(0, 0, 28, 23);
						if((facing==0)||(facing==1)){
							// Each rod frame sits 27 pixels in from its column start. Columns are
							// 28 pixels wide up to angle 4, which is 29 wide, so angle 5 starts at
							// 113 and angle 6 at 138.
							g.drawRegion(fishingLinkImage, 0+27, 0, 28, 23, Sprite.TRANS_MIRROR,0,0, 0);
						}
						else{
							g.drawRegion(fishingLinkImage, 0+27, 0, 28, 23, Sprite.TRANS_NONE,0,0, 0);
						}
					}
					if(rodAngle==2){
						tipY=4;
						g.setClip(0,0, 28, 23);
						g.clipRect(0, 0, 28, 23);
						if((facing==0)||(facing==1)){
							g.drawRegion(fishingLinkImage, 28+27, 0, 28, 23, Sprite.TRANS_MIRROR,0,0, 0);
						}
						else{
							g.drawRegion(fishingLinkImage, 28+27, 0, 28, 23, Sprite.TRANS_NONE,0,0, 0);
						}	
					}
					if(rodAngle==3){
						tipY=5;
						g.setClip(0,0, 28, 23);
						g.clipRect(0, 0, 28, 23);
						if((facing==0)||(facing==1)){
							g.drawRegion(fishingLinkImage, 56+27, 0, 28, 23, Sprite.TRANS_MIRROR,0,0, 0);	
						}
						else{
							g.drawRegion(fishingLinkImage, 56+27, 0, 28, 23, Sprite.TRANS_NONE,0,0, 0);	
						}
					}
					if(rodAngle==4){
						tipY=5;
						g.setClip(0,0, 29, 23);
						g.clipRect(0, 0, 29, 23);
						if((facing==0)||(facing==1)){
							g.drawRegion(fishingLinkImage, 84+27, 0, 29, 23, Sprite.TRANS_MIRROR,0,0, 0);
						}
						else{
							g.drawRegion(fishingLinkImage, 84+27, 0, 29, 23, Sprite.TRANS_NONE,0,0, 0);
						}
					}
					if(rodAngle==5){
						tipY=6;
						g.translate(3,0);
						g.setClip(0,0, 25, 23);
						g.clipRect(0, 0, 25, 23);
						if((facing==0)||(facing==1)){
							g.drawRegion(fishingLinkImage, 113+27, 0, 25, 23, Sprite.TRANS_MIRROR,0,0, 0);	
							tipX=16;
						}
						else{
							g.drawRegion(fishingLinkImage, 113+27, 0, 25, 23, Sprite.TRANS_NONE,0,0, 0);	
							tipX=-1;
						}
					}
					if(rodAngle==6){
						tipY=6;
						g.translate(3,0);
						g.setClip(0,0, 25, 23);
						g.clipRect(0, 0, 25, 23);
						if((facing==0)||(facing==1)){
							tipX=16;
							g.drawRegion(fishingLinkImage, 138+27, 0, 25, 23, Sprite.TRANS_MIRROR,0,0, 0);	
						}
						else{
							tipX=1;
							g.drawRegion(fishingLinkImage, 138+27, 0, 25, 23, Sprite.TRANS_NONE,0,0, 0);
						}
					}
					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate ((hookX-xOffset), (hookY-yOffset));
					// A new Random each frame picks one of the two ring frames. nextInt() can be
					// negative, and then %2 gives -1, so the second frame is chosen about three
					// times in four.
					Random random= new Random();
					if(random.nextInt()%2==1)
					{
						g.translate (-7,-4);
						g.setClip(0,0, 14, 8);
						g.clipRect(0, 0, 14, 8);
						g.drawImage(ringsImage, 0,0, 0);
					}
					else
					{
						g.translate (-6,-4);
						g.setClip(0,0, 12, 8);
						g.clipRect(0, 0, 12, 8);
						g.drawImage(ringsImage, -14,0, 0);
					}
					g.translate (-g.getTranslateX(),-g.getTranslateY());
					// The clip is widened to 256 by 176 so the line can reach from the hook to the
					// rod.
					g.setClip(0, 0, 256, 176);
					g.clipRect(0, 0, 256, 176);
					g.setColor(0,0,0);
					g.drawLine(hookX-xOffset,hookY-yOffset, (posX-xOffset)+tipX , (posY-yOffset)+tipY);
					// let the hook drift right while the map allows it
					if(canvas.world.canMove(hookX+1,hookY,1,26,0)){
						hookX++;}
					// While fishing, the shield and player sprite are not drawn; the rod frame
					// replaces them.
					return;
				}
			}
			// The shield is drawn behind the sprite only when facing 0. For the other facings it
			// is drawn after the sprite, on top of it.
			if(shielded&&facing==0){
				g.translate (-g.getTranslateX(),-g.getTranslateY());
				g.translate((posX-xOffset)+14, (posY-yOffset)+8);
				g.setClip(0,0, 10, 12);
				g.clipRect(0, 0, 10, 12);
				g.drawImage(shieldImage, -33, 0, 0);
				// animFrame wraps after 3, so animFrame>>1 steps through sprite columns 0 and 1,
				// each lasting two frames.
				if(animFrame>3)
				{
					animFrame=0;	
				}
			}
			g.translate (-g.getTranslateX(),-g.getTranslateY());
			g.translate ((posX-xOffset), (posY-yOffset));
			g.setClip(0,0,24, 24);
			g.clipRect(0, 0, 24, 24);
			// Columns are 24 pixels wide and each facing uses a 24-pixel row.
			g.drawImage(sprite, (-(animFrame>>1)*24),-this.facing*24, 0);

			if(shielded){
				if(this.facing==1)
				{g.translate (-g.getTranslateX(),-g.getTranslateY());
				g.translate((posX-xOffset)+17, (posY-yOffset)+7);
				g.translate(0,-(animFrame>>1));
				g.setClip(0,0, 6, 12);
				g.clipRect(0, 0, 6, 12);
				g.drawImage(shieldImage, -18-(animFrame>>1)*6, -12, 0);				
				}
				if(this.facing==2)
				{
					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate((posX-xOffset)+3, (posY-yOffset)+12);
					g.setClip(0,0, 10, 12);
					g.clipRect(0, 0, 10, 12);
					g.drawImage(shieldImage, -(animFrame>>1)*(12), 0, 0);	
				}
				if(this.facing==3)
				{
					g.translate (-g.getTranslateX(),-g.getTranslateY());
					g.translate((posX-xOffset)+1, (posY-yOffset)+7);
					g.translate(0,-(animFrame>>1));
					g.setClip(0,0, 6, 12);
					g.clipRect(0, 0, 6, 12);
					g.drawImage(shieldImage, -(animFrame>>1)*6, -12, 0);

				}
			}
		}
	}
}
