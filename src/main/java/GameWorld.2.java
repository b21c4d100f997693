import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld {
   public GameCanvas game;
   ImageBank imageBank;
   private Image deadImage;
   Image mapImage;
   private byte[] tileFlags;
   private byte mapWidth;
   private byte mapHeight;
   private int cellIndex;
   int bitIndex;
   int toggleState;
   int entryX;
   int entryY;
   private int cooldown;
   int cameraY;
   Vector objects;
   /** Монстры (MapEntity) */
   Vector actors;

   Vector sprites;

   Vector entities;

   /**
    * Runs one player action against actors, sprites and map entries in front of the player;
    * returns the last result from interact or 1 when an item was picked up, and returns 0 at once
    * when a moving entry is touched.
    */
   final int checkCollisions(PlayerState p, MusicPlayer snd, boolean active) {
      int ret = 0;

      // зона перед игроком по направлению взгляда
      int x = p.posX;
      int y = p.posY;
      int zoneW = 0;
      int zoneH = 0;
      if(p.facing == 0) {
         x += 6;
         y -= 9;
         zoneW = 9;
         zoneH = 18;
      }

      if(p.facing == 1) {
         x += 17;
         y += 12;
         zoneW = 18;
         zoneH = 9;
      }

      if(p.facing == 2) {
         x += 12;
         y += 20;
         zoneW = 9;
         zoneH = 18;
      }

      if(p.facing == 3) {
         x -= 12;
         y += 12;
         zoneW = 18;
         zoneH = 9;
      }

      // Actors are tested with twice their bounds, while sprites and entries are tested with their
      // bounds as stored.
      for(int i = 0; i < this.actors.size(); ++i) {
         MapEntity enemy = (MapEntity)this.actors.elementAt(i);
         // interact is only called once the zone test passes and the type is not 128 or 129, so
         // ret keeps its earlier value for actors that are skipped.
         if(enemy.posX <= x + zoneW && enemy.posX + (enemy.boundsW << 1) >= x && enemy.posY <= y + zoneH && enemy.posY + (enemy.boundsH << 1) >= y
               && enemy.type != 128 && enemy.type != 129
               && (ret = enemy.interact(p, snd, this.game, true)) == 1) {
            // After removeElementAt the loop still increments i, so the actor that moves into slot
            // i is not checked on this pass.
            this.actors.removeElementAt(i);
            this.game.needsRedraw = true;
         }
      }

      for (int i = 0; i < sprites.size(); i++) {
         SpriteObject sprite = (SpriteObject)this.sprites.elementAt(i);
         // Sprites 132 and 135 act whenever active is set, whether or not they lie in the hit
         // zone.
         if (active
               && (sprite.passable || sprite.spriteId == 34 || sprite.spriteId == 135 || sprite.spriteId == 132)) {
            if (sprite.spriteId == 132) {
               if (this.game.player.hasCompass) {
                  if (this.game.player.hasCape) {
                     this.game.actionPending = true;
                     this.game.actionId = 32;
                  } else {
                     this.game.actionPending = true;
                     this.game.actionId = 31;
                     // Sets the same player flag bit as the hasCape field, so both stay in step
                     // for whatever reads either one.
                     this.game.player.flags |= 268435456;
                     this.game.player.hasCape = true;
                  }
               } else {
                  this.game.actionPending = true;
                  this.game.actionId = 30;
               }
               continue;
            }
            if (sprite.spriteId == 135) {
               // The upgrade needs flag 0x4000000 and a colorTheme other than 2; after it,
               // colorTheme is 2, so it cannot repeat.
               if ((this.game.player.flags & 0x4000000) > 0
                     && this.game.player.colorTheme != 2) {
                  GameCanvas gc = this.game;
                  gc.player.flags |= 0x8000000;
                  // Flag 0x8000000 is set before this check, so it stays set even when colorTheme
                  // is above 2 and no upgrade happens.
                  if (this.game.player.colorTheme <= 2) {
                     this.game.actionPending = true;
                     this.game.actionId = 27;
                     this.game.player.colorTheme = 2;
                     this.game.player.stepCount = 4;
                     this.game.player.sprite = null;
                     // The old images are set to null before the new ones load, so both are not
                     // held in memory at the same time; if loading fails, a field can be left
                     // null.
                     try {
                        this.game.player.sprite = null;
                        this.game.player.sprite = Image
                              .createImage("/Images/LinkWalk_Red.png");
                        this.game.player.stepCount = 4;
                        imageBank.mapImages[135] = null;
                        imageBank.mapImages[135] = Image
                              .createImage("/Images/GreenTingle.png");
                        System.out.println("tingle test");
                        System.gc();
                     } catch (IOException e) {
                        // On a failed load the action is already set to 27 and colorTheme is
                        // already 2.
                        continue;
                     }
                  }
               } else {
                  if (this.game.player.colorTheme == 2) {
                     this.game.actionId = 29;
                     this.game.actionPending = true;
                  } else {
                     this.game.actionId = 28;
                     this.game.actionPending = true;
                  }
               }
               continue;
            }
            if (!sprite.finished && sprite.posX <= x + zoneW
                  && sprite.posX + sprite.boundsW >= x
                  && sprite.posY <= y + zoneH
                  && sprite.posY + sprite.boundsH >= y) {
               if (sprite.spriteId != 17) {
                  if (sprite.spriteId == 34) {
                     this.game.actionPending = true;
                     this.game.actionId = 25;
                     // Integer division rounds maxMp down to a multiple of 4, e.g. maxMp 18 gives
                     // maxHp 16.
                     this.game.player.maxHp = (this.game.player.maxMp / 4) * 4;
                     this.game.needsRedraw = true;
                  } else {
                     // A positive timer blocks further damage; each hit that lands sets it to 5.
                     if (sprite.timer <= 0) {
                        boolean flag = false;
                        // Sprites 10 and 27 are shielded; the variant 0..3 names the one facing
                        // that only pushes the sprite back and does no damage.
                        if (sprite.spriteId != 10
                              && sprite.spriteId != 27) {
                           sprite.count -= p.jumpPower;
                           flag = true;
                           if (sprite.spriteId == 28
                                 && sprite.state == 3) {
                              sprite.state = 4;
                              sprite.phase = 0;
                           }
                           if (sprite.spriteId == 29
                                 && sprite.state == 3) {
                              sprite.state = 4;
                              sprite.phase = 0;
                           }
                        } else {
                           // такой спрайт получает урон только не со стороны своего щита
                           if (sprite.variant == 0) {
                              if (p.facing != 2) {
                                 sprite.count -= p.jumpPower;
                                 flag = true;
                              } else {
                                 sprite.speedDown = 5;
                                 sprite.speedUp = 0;
                                 sprite.extra = 2;
                              }
                           }
                           if (sprite.variant == 1) {
                              if (p.facing != 3) {
                                 sprite.count -= p.jumpPower;
                                 flag = true;
                              } else {
                                 sprite.speedUp = -5;
                                 sprite.speedDown = 0;
                                 sprite.extra = 2;
                              }
                           }
                           if (sprite.variant == 2) {
                              if (p.facing != 0) {
                                 sprite.count -= p.jumpPower;
                                 flag = true;
                              } else {
                                 sprite.speedUp = 0;
                                 sprite.speedDown = -5;
                                 sprite.extra = 2;
                              }
                           }
                           if (sprite.variant == 3) {
                              if (p.facing != 1) {
                                 sprite.count -= p.jumpPower;
                                 flag = true;
                              } else {
                                 sprite.speedUp = 5;
                                 sprite.speedDown = 0;
                                 sprite.extra = 2;
                              }
                           }
                        }
                        // A sprite whose count falls to 0 or below is marked finished and gets the
                        // dead image, which also keeps it out of later zone tests.
                        if (sprite.count <= 0) {
                           sprite.altFrame = 0;
                           sprite.finished = true;
                           sprite.spriteSheet = this.deadImage;
                           sprite.frame = 0;
                        } else if (flag) {
                           sprite.timer = 5;
                           // The listed sprite ids take damage but are never knocked back.
                           if (sprite.spriteId != 20
                                 && sprite.spriteId != 21
                                 && sprite.spriteId != 23
                                 && sprite.spriteId != 24
                                 && sprite.spriteId != 28
                                 && sprite.spriteId != 29
                                 && sprite.spriteId != 30
                                 && sprite.spriteId != 31
                                 && sprite.spriteId != 25) {
                              // отбрасывание в сторону удара
                              if (p.facing == 0) {
                                 sprite.speedDown = -5;
                                 sprite.speedUp = 0;
                              }
                              if (p.facing == 1) {
                                 sprite.speedUp = 5;
                                 sprite.speedDown = 0;
                              }
                              if (p.facing == 2) {
                                 sprite.speedUp = 0;
                                 sprite.speedDown = 5;
                              }
                              if (p.facing == 3) {
                                 sprite.speedUp = -5;
                                 sprite.speedDown = 0;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      for(int index = 0; index < this.entities.size(); ++index) {
         MapSpriteEntry entry = (MapSpriteEntry)this.entities.elementAt(index);
         // Every entry's state follows toggleState, so all toggle entries show the current switch
         // position.
         entry.state = this.toggleState;
         // Only entries that are dead or moving (speedY > 0) and also visible can be touched by
         // the zone.
         if((entry.dead || entry.speedY > 0) && entry.visible) {
            if(entry.posX + entry.offsetX <= x + zoneW && entry.posX + entry.width2 + entry.offsetX >= x && entry.posY + entry.offsetY <= y + zoneH && entry.posY + entry.height2 + entry.offsetY >= y) {
               // Touching a moving entry hands its index to the game and stops the whole check,
               // dropping ret.
               if(entry.speedY > 0) {
                  this.game.hitEntityIndex = index;
                  this.game.entityHit = true;
                  p.carryingItem = false;
                  return 0;
               }

               if(entry.hit) {
                  if(!active) {
                     continue;
                  }

                  // Type 11 becomes an armed type 8 entry with the event 8 image, and is no longer
                  // dead, so it turns from a hit target into an obstacle.
                  if(entry.type == 11) {
                     entry.armed = true;
                     entry.priority = 2;
                     entry.type = 8;
                     entry.image = this.imageBank.getEventImage(8);
                     entry.facingLeft = true;
                     entry.dead = false;
                     continue;
                  }
               }

               if(entry.solid) {
                  if(!active) {
                     continue;
                  }

                  // Types 3, 4 and 15 are not removed when hit; they start a 5-step countdown that
                  // ends with an item spawn further down.
                  if(entry.type != 3 && entry.type != 4 && entry.type != 15) {
                     // Removing here shifts later entries down, and the code below still uses this
                     // entry and the same index.
                     this.entities.removeElementAt(index);
                  } else if(!entry.charging) {
                     entry.charging = true;
                     entry.subFrame = 5;
                  }
               }

               if(entry.looping) {
                  if(entry.type == 78 || entry.type == 77) {
                     if((p.flags & 0x100000) > 0 && entry.type == 77) {
                        // The word comes from cellIndex while the bit comes from the entry's
                        // saveIndex, so each cell owns one 32-bit save word.
                        int word = this.cellIndex / 32;
                        int bit = entry.saveIndex % 32;
                        p.hideCounts[word] |= 1 << bit;
                        p.carryingItem = false;
                        this.entities.removeElementAt(index);
                        ret = 1;
                        this.game.needsRedraw = true;
                        snd.trackRequest = 6;
                        continue;
                     }

                     if((p.flags & 0x200000) > 0 && entry.type == 78) {
                        int word = this.cellIndex / 32;
                        int bit = entry.saveIndex % 32;
                        p.meatCounts[word] |= 1 << bit;
                        p.carryingItem = false;
                        this.entities.removeElementAt(index);
                        ret = 1;
                        this.game.needsRedraw = true;
                        snd.trackRequest = 6;
                        continue;
                     }

                     this.game.actionId = 9;
                     this.game.actionPending = true;
                     continue;
                  }

                  // Only possible while storedA is positive; each pickup uses one, and bitIndex
                  // picks which save array records it.
                  if(p.storedA > 0) {
                     // отметка подобранного предмета в битах текущего мира
                     int word = this.cellIndex / 32;
                     int bit = entry.saveIndex % 32;
                     if(this.bitIndex == 0) {
                        p.slotBits[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 1) {
                        p.slotLevels[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 3) {
                        p.pearlCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 4) {
                        p.shellCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 5) {
                        p.fishCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 6) {
                        p.oreCounts[word] |= 1 << bit;
                        System.out.println(new StringBuffer().append("Curent worl set ").append(bit).toString());
                     }

                     if(this.bitIndex == 7) {
                        p.woodCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 8) {
                        p.herbCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 9) {
                        p.meatCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 10) {
                        p.hideCounts[word] |= 1 << bit;
                     }

                     if(this.bitIndex == 11) {
                        p.scrapCounts[word] |= 1 << bit;
                     }

                     p.carryingItem = false;
                     --p.storedA;
                     this.entities.removeElementAt(index);
                     ret = 1;
                     this.game.needsRedraw = true;
                     snd.trackRequest = 6;
                  }
               }

               // The cooldown blocks the switch from flipping again on the frames that follow; it
               // is set to 15 here.
               if(entry.type == 30 && this.cooldown == 0) {
                  // toggleState alternates 0,1,0... and mirrors into bit bitIndex of turnCount;
                  // for example bitIndex 3 sets or clears 8.
                  ++this.toggleState;
                  if(this.toggleState > 1) {
                     this.toggleState = 0;
                  }

                  if(this.toggleState == 0) {
                     p.turnCount &= -1 - (1 << this.bitIndex);
                  }

                  if(this.toggleState == 1) {
                     p.turnCount |= 1 << this.bitIndex;
                  }

                  entry.state = this.toggleState;
                  this.cooldown = 15;
                  System.out.println(new StringBuffer().append("p.WorldStates= ").append(p.turnCount).toString());
               }
            }

            // When not active, the first entry that passes the moving/visible test ends the
            // method, so later entries are never checked.
            if(!active) {
               return ret;
            }

            // Counts subFrame down once per active pass; at 0 it spawns an item at the entry's
            // position and removes the entry.
            if(entry.type == 3 || entry.type == 4 || entry.type == 15) {
               if(entry.charging) {
                  --entry.subFrame;
                  if(entry.subFrame <= 0) {
                     this.spawnItem(entry.posX, entry.posY, p, entry.level);
                     this.entities.removeElementAt(index);
                  }
               }
            }
         }
      }

      return ret;
   }


   /**
    * Returns whether an object of the given kind can take one step of 8 in direction 0..3; for
    * kind 100 it may push sprites and move them by 1 as a side effect.
    */
   final boolean canMove(int x, int y, int direction, int kind, int selfIndex) {
      int posX = x;
      // The tile test works 32 above y; y is moved back by 32 before the entity test.
      int posY = y - 32;
      int baseOffset = 0;
      int dx = 0;
      int dy = 0;
      if(direction == 0) {
         dy = -8;
      }

      if(direction == 1) {
         dx = 8;
      }

      if(direction == 2) {
         dy = 8;
      }

      if(direction == 3) {
         dx = -8;
      }

      // смещение к центру объекта в зависимости от его вида
      if(kind == 0) {
         posX += 8;
         posY += 8;
      }

      if(kind == 1) {
         posX += 8;
         posY += 8;
      }

      if(kind == 2) {
         posX += 8;
         posY += 8;
      }

      if(kind == 3) {
         posX += 8;
         posY += 8;
      }

      if(kind == 4) {
         posX += 8;
         posY += 8;
      }

      if(kind == 5) {
         posX += 8;
         posY += 8;
      }

      if(kind == 6) {
         posX += 8;
         posY += 8;
      }

      if(kind == 7) {
         posX += 8;
         posY += 8;
      }

      if(kind == 8) {
         posX += 8;
         posY += 8;
      }

      if(kind == 9) {
         posX += 8;
         posY += 8;
      }

      if(kind == 10) {
         posX += 8;
         posY += 8;
      }

      if(kind == 11) {
         posX += 8;
         posY += 8;
      }

      if(kind == 12) {
         posX += 8;
         posY += 8;
      }

      if(kind == 13) {
         posX += 8;
         posY += 8;
      }

      if(kind == 15) {
         posX += 8;
         posY += 8;
      }

      if(kind == 16) {
         posX += 30;
         posY += 32;
      }

      if(kind == 19) {
         posX += 8;
         posY += 8;
      }

      if(kind == 25) {
         posX += 48;
         posY += 48;
      }

      if(kind == 26) {
         posX += 8;
         posY += 8;
      }

      if(kind == 28) {
         posX += 16;
         posY += 16;
      }

      if(kind == 27) {
         posX += 16;
         posY += 16;
      }

      if(kind == 29) {
         posX += 48;
         posY += 48;
      }

      if(kind == 30) {
         posX += 12;
         posY += 12;
      }

      if(kind == 31) {
         posX += 12;
         posY += 12;
      }

      if(kind == 32) {
         posX += 12;
         posY += 12;
      }

      if(kind == 100) {
         posX += 8;
         posY += 8;
      }

      // Each tile is 16 pixels, so >> 4 turns pixels into tile columns and rows; e.g. posX 40 with
      // dx 8 gives column 3.
      int tile = this.mapWidth * (posY + dy >> 4) + (posX + dx >> 4);
      // Tile 0 and tiles beyond the map skip the tile test; the upper check allows tile equal to
      // width times height.
      if(tile <= this.mapWidth * this.mapHeight && tile > 0) {
         byte flags = this.tileFlags[tile];
         // Bit 64 blocks every kind. Bit 128 lets only kinds 18, 26 and 33 through, and those
         // kinds are held to bit-128 tiles.
         if((flags & 64) == 64) {
            return false;
         }

         if((flags & 128) == 128) {
            if(kind != 18 && kind != 26 && kind != 33) {
               return false;
            }
         } else if(kind == 26 || kind == 33) {
            return false;
         }
      }

      posY += 32;
      for(int i = 0; i < this.entities.size(); ++i) {
         MapSpriteEntry entry = (MapSpriteEntry)this.entities.elementAt(i);
         // The entity test uses a 12-pixel box around the point; kind 100 skips the entry at
         // selfIndex. Priority 2 entries get armed but do not block, priority 3 entries get armed
         // and block only if they are not priority 2, and all others block.
         if((entry.facingLeft || entry.priority >= 2) && (selfIndex != i || kind != 100) && entry.visible
               && entry.posX + entry.offsetX <= posX + 6 && entry.posX + entry.offsetX + entry.width2 >= posX - 6
               && entry.posY + entry.offsetY <= posY + 6 && entry.posY + entry.offsetY + entry.height2 >= posY - 6) {
            if(entry.priority == 2) {
               entry.armed = true;
            } else {
               if(entry.priority != 3) {
                  return false;
               }

               entry.armed = true;
            }
         }
      }

      if(kind == 100) {
         // толкаемые объекты сдвигаются, если им есть куда двигаться
         for(int i = 0; i < this.sprites.size(); ++i) {
            SpriteObject npc = (SpriteObject)sprites.elementAt(i);
            if(npc.posX <= posX + dx && npc.posX + npc.boundsW >= posX + dx && npc.posY <= posY + dy && npc.posY + npc.boundsH >= posY + dy) {
               // Direction 4 makes any touched sprite block without pushing it.
               if(direction == 4) {
                  return false;
               }

               if(direction == 0) {
                  // The pushed sprite is checked 5 pixels ahead in the same direction using its
                  // own id as the kind, but it only moves 1 pixel.
                  if(!this.canMove(npc.posX, npc.posY - 5, 0, npc.spriteId, 0)) {
                     return false;
                  }

                  --npc.posY;
                  if(npc.spriteId == 9) {
                     npc.ready = true;
                  }
               }

               if(direction == 1) {
                  if(!this.canMove(npc.posX + 5, npc.posY, 1, npc.spriteId, 0)) {
                     return false;
                  }

                  ++npc.posX;
                  if(npc.spriteId == 9) {
                     npc.locked = true;
                  }
               }

               if(direction == 2) {
                  if(!this.canMove(npc.posX, npc.posY + 5, 2, npc.spriteId, 0)) {
                     return false;
                  }

                  ++npc.posY;
                  if(npc.spriteId == 9) {
                     npc.ready = true;
                  }
               }

               if(direction == 3) {
                  if(!this.canMove(npc.posX - 5, npc.posY, 3, npc.spriteId, 0)) {
                     return false;
                  }

                  --npc.posX;
                  if(npc.spriteId == 9) {
                     npc.locked = true;
                  }
               }
            }
         }
      } else if(this.findTileAt(posX, posY, true) > 0) {
         return false;
      }

      return true;
   }
}
