/*
 * Runs one battle level on a full-screen canvas: a grid of LevelState tiles, a Vector of Sprite
 * units for both sides, and the gold, population, selection and menu state the player acts on.
 * loadLevel has to run before anything reads tiles or units, because it installs both and resets
 * the counters, yet the constructor already starts a Timer that schedules GameTickTask every 150
 * ms. For each unit, updateUnits removes the dead and hands the rest to moveUnit, which attacks,
 * mines, builds, heals or takes a step chosen by chooseStep. meleeHit, engage and damageBuilding
 * apply the damage, and updateGameState settles the win or loss. keyPressed moves the cursor,
 * changes the selection and drives the menus, whose choices handleCommand carries out, and paint
 * draws the map in layers with the open overlays on top.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen battle view. It owns the level's tile grid (indexed [col][row]), the unit list, the
 * economy counters and every menu flag. Units keep pixel positions; tiles are 24 pixels square.
 * A tile's building is the building type 0..3 or -1 for none, its owner the owning side (0 player,
 * 1 enemy), and its timer is build progress and also hit points.
 */
public class BattleCanvas extends FullCanvas {
   /**
    * Host object: it supplies random numbers, image loading, the fog switch, music control, saved
    * chapter progress and the screen changes that end or leave a battle.
    */
   Empire empire;
   /**
    * Map height in tiles; it bounds the second index of tiles.
    */
   public int mapRows;
   /**
    * Map width in tiles; it bounds the first index of tiles.
    */
   public int mapCols;
   /**
    * Sprites of both sides in one list. Selection is held as indexes into this Vector, so
    * updateUnits moves selectedUnit back when a unit in front of it is removed.
    */
   Vector units;
   /**
    * keyPressed checks the command menu, then the build menu, then the recruit menu, then the
    * demolish prompt, so only the first open one handles a key.
    */
   boolean commandMenuOpen;
   boolean buildMenuOpen;
   boolean recruitMenuOpen;
   /**
    * Spent on buildings and recruits; it grows through mining and through demolition refunds.
    */
   int gold;
   /**
    * Population cap. loadLevel starts it at the number of player units, and each finished player
    * type 1 building adds 2.
    */
   int houseCapacity;
   /**
    * While set, the arrow keys pan the view instead of moving the cursor, and paint draws the
    * minimap over the map.
    */
   boolean scrollMode;
   /**
    * Index into units of the single selected unit, or -1.
    */
   public int selectedUnit;
   /**
    * Unit kind whose whole player group is selected, or -1. The selection paths clear selectedUnit
    * when they set this, and the other way round.
    */
   public int selectedGroup;
   /**
    * Set by the '#' key: every player unit except kind 0 is selected, and FIRE orders all of them
    * at once.
    */
   public boolean allSelected;
   /**
    * Cursor position relative to the view. The map tile under it is (viewCol + cursorCol, viewRow
    * + cursorRow).
    */
   public int cursorCol;
   public int cursorRow;
   /**
    * Index into buildingCosts and buildingNames while the build menu is open. It is reset to 0
    * after every build attempt.
    */
   int buildChoice;
   /**
    * Index into soldierCosts and soldierNames, and it becomes the kind of the trained unit.
    */
   int recruitChoice;
   /**
    * Command menu row, 0 to 4. handleCommand(1) acts on it.
    */
   int menuIndex;
   Timer refreshTimer;
   /**
    * Death and destruction effects as Bounds. posX is the unit kind, or 10 for a destroyed
    * building; posY is the side; boxWidth and boxHeight hold a pixel position, or a tile for posX
    * 10. Only loadLevel clears this list.
    */
   Vector effects;
   /**
    * MovingPiece shots. paint draws each one and drops it once advance returns false.
    */
   Vector projectiles;
   /**
    * Ticks that finishTraining has counted toward trainingTime.
    */
   int trainingProgress;
   /**
    * Row counts used to wrap the menu choices in keyPressed. drawBuildMenu and drawRecruitMenu set
    * them to 4.
    */
   int buildMenuSize;
   int recruitMenuSize;
   int spareCounter;
   /**
    * Counts spawnEnemy calls. A spawn happens when the count is a multiple of the level's
    * interval.
    */
   int tickCount;
   /**
    * Tile of the barracks doing the training. It is set to -1 when that building is destroyed or
    * demolished mid-training.
    */
   int trainCol;
   int trainRow;
   /**
    * Kind being trained, or -1 when the training slot is free. There is one slot for the whole
    * map, so only one unit trains at a time.
    */
   int trainingType;
   /**
    * Ticks a recruit takes; handleCommand(4) sets it to 24.
    */
   int trainingTime;
   /**
    * Number of mining calls per gold piece.
    */
   int miningDelay;
   /**
    * 0 while playing, -1 after a win, -2 after a loss.
    */
   int gameResult;
   /**
    * Enemy buildings destroyed and enemy units killed, as shown on the result screen.
    */
   int destroyedBuildings;
   int killCount;
   /**
    * When set, paint calls drawShadow on each visible tile to show the build zone.
    */
   boolean showHighlights;
   /**
    * Demolish prompt is open; confirming it acts on the building under the cursor.
    */
   boolean demolishConfirm;
   /**
    * When set, paint draws 24-pixel grid lines over the view.
    */
   boolean showGrid;
   /**
    * Story dialog is open. It pages through storyTexts, and storyPortraitIndexes gives each page's
    * portrait, or -1 or less for none.
    */
   boolean storyOpen;
   /**
    * Player population. It counts recruits as soon as they are paid for and drops when a player
    * unit dies.
    */
   int currentPopulation;
   int storyPage;
   int[] storyPortraitIndexes;
   String[] storyTexts;
   /**
    * Number of story pages, taken from the length of the portrait array.
    */
   int storyLength;
   /**
    * Set while a menu, the story or the result screen has focus, and cleared when it closes.
    * handleCommand(5) also copies it into paused.
    */
   boolean menuActive;
   /**
    * Soft key codes. keyPressed never passes these to getGameAction.
    */
   final int leftSoftKey = -6;
   final int rightSoftKey = -7;
   /**
    * Top-left visible tile. Pixel positions become screen positions by subtracting viewCol *
    * tileSize and viewRow * tileSize.
    */
   public int viewCol;
   public int viewRow;
   public int tileSize;
   /**
    * Visible tiles: 176 / 24 = 7 columns and 208 / 24 = 8 rows, as set by loadLevel.
    */
   public int viewCols;
   public int viewRows;
   public int screenWidth;
   public int screenHeight;
   /**
    * While paused, keyPressed ignores every key except the right soft key.
    */
   boolean paused;
   /**
    * A message is on screen. drawMessage covers the whole view, and only the left soft key
    * dismisses it.
    */
   boolean messageShown;
   String messageText;
   int menuHover;
   /**
    * Two lines per portrait: portrait p uses entries 2p and 2p + 1.
    */
   String[] heroNames;
   /**
    * Indexed by unit kind 0 to 3.
    */
   String[] soldierNames;
   int[] soldierCosts;
   /**
    * Indexed by building type 0 to 3. buildingCounts counts completed buildings of each type.
    */
   String[] buildingNames;
   int[] buildingCosts;
   int[] buildingCounts;
   /**
    * Level number 1 to 6. Levels 3 to 6 spawn enemies, and level 2 is won by killing units rather
    * than destroying buildings.
    */
   public int levelType;
   Image menuImage;
   /**
    * Type of the selected own building, or -1.
    */
   public int selectedBuildingType;
   public LevelState[][] tiles;
   /**
    * Player units, recounted by updateGameState on the levels won by destroying buildings.
    */
   int playerUnitCount;
   /**
    * Terrain frames 0 to 27, indexed by tile index.
    */
   private Image[] terrainImages;
   /**
    * Frames indexed as [building type][owner].
    */
   private Image[][] buildingImages;
   /**
    * Story portraits, indexed by the values in storyPortraitIndexes.
    */
   private Image[] portraitImages;
   /**
    * Player unit sheets, one per kind.
    */
   private Image[] headImages;
   /**
    * Enemy unit sheets, one per kind.
    */
   private Image[] soldierImages;
   private Image cursorImage;
   /**
    * Full-tile fog overlay; drawGameResult also uses it to dim the whole view.
    */
   private Image fogImage;
   /**
    * Overlay for tiles in the build zone.
    */
   private Image shadowImage;
   private Image[] projectileImages;
   private Image[] effectImages;
   private Image armyMenuImage;
   private Image arrowImage;
   private Image moneyImage;
   private Image electricImage;
   private Image rowImage;
   private Image rowImageAlt;
   private Image panelImage;

   /**
    * Loads every image, fills the name and cost tables and starts the tick timer. tiles and units
    * stay null until loadLevel runs.
    */
   public BattleCanvas(Empire empire) {
      this.paused = false;
      this.messageShown = false;
      this.menuImage = null;
      this.playerUnitCount = 0;
      this.showGrid = false;
      this.empire = empire;
      this.loadImages();

      try {
         // menuImage was set to null above and loadImages does not assign it, so this load always
         // runs.
         if(this.menuImage == null) {
            this.menuImage = Image.createImage("/res/menuD.png");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Fixed view geometry: 24-pixel tiles on a 176 by 208 screen.
      this.tileSize = 24;
      this.screenWidth = 176;
      this.screenHeight = 208;
      // Kind 0 is the only kind that mines and builds (see moveUnit); kinds 1 to 3 fight.
      this.soldierNames = new String[4];
      this.soldierCosts = new int[4];
      this.soldierNames[0] = "平民";
      this.soldierNames[1] = "铁甲兵";
      this.soldierNames[2] = "突骑兵";
      this.soldierNames[3] = "火枪手";
      this.soldierCosts[0] = 50;
      this.soldierCosts[1] = 100;
      this.soldierCosts[2] = 120;
      this.soldierCosts[3] = 100;
      // Type 0 widens the build zone when finished, type 1 raises the population cap, type 2
      // trains units, and type 3 restores energy to units beside it.
      this.buildingNames = new String[4];
      this.buildingCosts = new int[4];
      this.buildingCounts = new int[4];
      this.buildingNames[0] = "要塞";
      this.buildingNames[1] = "帐篷";
      this.buildingNames[2] = "兵营";
      this.buildingNames[3] = "补给营";
      this.buildingCosts[0] = 300;
      this.buildingCosts[1] = 100;
      this.buildingCosts[2] = 300;
      this.buildingCosts[3] = 100;
      this.buildingCounts[0] = 0;
      this.buildingCounts[1] = 0;
      this.buildingCounts[2] = 0;
      this.buildingCounts[3] = 0;
      // Sixteen name lines for the eight portraits.
      this.heroNames = new String[16];
      this.heroNames[0] = "光辉大帝";
      this.heroNames[1] = "李贝留斯";
      this.heroNames[2] = "光辉将军";
      this.heroNames[3] = "巴鲁斯";
      this.heroNames[4] = "圣辉将军";
      this.heroNames[5] = "夫雷特";
      this.heroNames[6] = "战狼将军";
      this.heroNames[7] = "奥克斯";
      this.heroNames[8] = "血狮将军";
      this.heroNames[9] = "鲁迪";
      this.heroNames[10] = "翔鹰将军";
      this.heroNames[11] = "卡斯特";
      this.heroNames[12] = "魔域帝王";
      this.heroNames[13] = "帕特里克";
      this.heroNames[14] = "魔域大将军";
      this.heroNames[15] = "迦太";
      this.effects = new Vector();
      this.projectiles = new Vector();
      // The timer starts here, before any call to loadLevel.
      this.startTimer();
   }

   /**
    * Melee hit. Both sides go into their busy frame. The attacker turns toward the target, a
    * target that is neither kind 0 nor kind 3 is knocked 8 pixels back, and energy is reduced.
    * Example: hitting a side 1, kind 3 target from behind costs 6 + 4 + 3 = 13 energy.
    */
   public void meleeHit(int direction, Sprite attacker, Sprite target) {
      attacker.busy = true;
      target.busy = true;
      attacker.facing = direction;
      int bonus = 0;
      // Facing the same way means the attacker stands behind the target.
      if(attacker.facing == target.facing) {
         bonus += 4;
      }

      if(target.kind != 3 && target.kind != 0) {
         // Direction 0 is up, 1 down, 2 left and 3 right. A push happens only if it keeps the
         // target on the map, and the pushed target turns to face the attacker.
         switch(direction) {
         case 0:
            if(target.tileY() > 0) {
               target.facing = 1;
               target.pixelY -= 8;
            }
            break;
         case 1:
            if(target.tileY() < this.mapRows - 1) {
               target.facing = 0;
               target.pixelY += 8;
            }
            break;
         case 2:
            if(target.tileX() > 0) {
               target.facing = 3;
               target.pixelX -= 8;
            }
            break;
         case 3:
            if(target.tileX() < this.mapCols - 1) {
               target.facing = 2;
               target.pixelX += 8;
            }
         }
      }

      if(target.kind == 3) {
         bonus += 3;
      }

      // Damage depends only on the target's side: 6 + bonus against side 1 and 4 + bonus
      // against side 0.
      if(target.side == 1) {
         target.energy -= 6 + bonus;
      }

      if(target.side == 0) {
         target.energy -= 4 + bonus;
      }

   }

   /**
    * Scrolls so that tile (col, row) sits near the middle of the screen, clamped to the map.
    * Example on a 20 by 20 map: centring on (18, 2) gives left 432 - 88 = 344, which is clamped to
    * 480 - 176 = 304, so viewCol is 12; top is 48 - 104, below 0, so viewRow is 0.
    */
   public void centerView(int col, int row) {
      int left = col * this.tileSize - this.screenWidth / 2;
      int top = row * this.tileSize - this.screenHeight / 2;
      if(left < 0) {
         left = 0;
      }

      if(top < 0) {
         top = 0;
      }

      if(left + this.screenWidth > this.mapCols * this.tileSize) {
         left = this.mapCols * this.tileSize - this.screenWidth;
      }

      if(top + this.screenHeight > this.mapRows * this.tileSize) {
         top = this.mapRows * this.tileSize - this.screenHeight;
      }

      // Integer division rounds down, so a clamped pixel offset selects the tile that contains it.
      this.viewCol = left / this.tileSize;
      this.viewRow = top / this.tileSize;
   }

   /**
    * Marks every walkable tile within Manhattan distance `radius` as buildable, one diamond ring at
    * a time. The centre tile itself is never marked. handleCommand(2) refuses every building type
    * except 0 on tiles that are not buildable.
    */
   public void markBuildZone(int col, int row, int radius) {
      // Ring n holds the 4n tiles at exactly distance n.
      for(int ring = 1; ring <= radius; ++ring) {
         // Each step takes (dx, dy) = (step, ring - step) and marks its mirror images. Ring 2,
         // step 1 is (1, 1), which marks (+1,+1), (-1,+1), (-1,-1) and (+1,-1).
         for(int step = 1; step <= ring; ++step) {
            int dx = step;
            int dy = ring - step;
            if(col + dx >= 0 && col + dx < this.mapCols && row + dy >= 0 && row + dy < this.mapRows && this.isWalkable(col + dx, row + dy)) {
               this.tiles[col + dx][row + dy].buildable = true;
            }

            if(col - dx >= 0 && col - dx < this.mapCols && row + dy >= 0 && row + dy < this.mapRows && this.isWalkable(col - dx, row + dy)) {
               this.tiles[col - dx][row + dy].buildable = true;
            }

            // When dy is 0, the mirrors would repeat (+dx, 0) and (-dx, 0), so the point is turned
            // onto the vertical axis instead: ring 2, step 2 also marks (0, -2) and (0, +2).
            if(dy == 0) {
               if(col - dy >= 0 && col - dy < this.mapCols && row - dx >= 0 && row - dx < this.mapRows && this.isWalkable(col - dy, row - dx)) {
                  this.tiles[col - dy][row - dx].buildable = true;
               }

               if(col + dy >= 0 && col + dy < this.mapCols && row + dx >= 0 && row + dx < this.mapRows && this.isWalkable(col + dy, row + dx)) {
                  this.tiles[col + dy][row + dx].buildable = true;
               }
            } else {
               if(col - dx >= 0 && col - dx < this.mapCols && row - dy >= 0 && row - dy < this.mapRows && this.isWalkable(col - dx, row - dy)) {
                  this.tiles[col - dx][row - dy].buildable = true;
               }

               if(col + dx >= 0 && col + dx < this.mapCols && row - dy >= 0 && row - dy < this.mapRows && this.isWalkable(col + dx, row - dy)) {
                  this.tiles[col + dx][row - dy].buildable = true;
               }
            }
         }
      }

   }

   /**
    * Selects one unit by index and centres the view on it. Every other unit's flag is cleared, so
    * -1 or an index past the end leaves nothing selected and the view unchanged.
    */
   public void selectUnit(int index) {
      this.selectedUnit = index;
      this.selectedGroup = -1;
      this.allSelected = false;
      this.selectedBuildingType = -1;

      for(int i = 0; i < this.units.size(); ++i) {
         ((Sprite)this.units.elementAt(i)).selected = false;
         if(i == index) {
            ((Sprite)this.units.elementAt(i)).selected = true;
            this.centerView(((Sprite)this.units.elementAt(i)).tileX(), ((Sprite)this.units.elementAt(i)).tileY());
         }
      }

   }

   /**
    * Selects every player unit whose kind equals group. The view ends centred on the last such
    * unit in list order. An empty group leaves nothing selected.
    */
   public void selectGroup(int group) {
      this.selectedUnit = -1;
      this.selectedGroup = group;
      this.allSelected = false;
      this.selectedBuildingType = -1;

      for(int i = 0; i < this.units.size(); ++i) {
         ((Sprite)this.units.elementAt(i)).selected = false;
         if(((Sprite)this.units.elementAt(i)).side == 0 && ((Sprite)this.units.elementAt(i)).kind == group) {
            ((Sprite)this.units.elementAt(i)).selected = true;
            this.centerView(((Sprite)this.units.elementAt(i)).tileX(), ((Sprite)this.units.elementAt(i)).tileY());
         }
      }

   }

   /**
    * Deals one hit from an adjacent unit to the building at (col, row). The unit turns toward it
    * when they share a row or column; a diagonal neighbour keeps its facing. A hostile building
    * loses one timer point, and at 0 its tile is cleared and a destruction effect is queued. A
    * unit hitting its own side's building only turns.
    */
   public void damageBuilding(Sprite unit, int col, int row) {
      if(unit.tileX() == col && unit.tileY() > row) {
         unit.facing = 0;
      } else if(unit.tileX() == col && unit.tileY() < row) {
         unit.facing = 1;
      } else if(unit.tileY() == row && unit.tileX() > col) {
         unit.facing = 2;
      } else if(unit.tileY() == row && unit.tileX() < col) {
         unit.facing = 3;
      }

      if(this.tiles[col][row].building != -1 && unit.side != this.tiles[col][row].owner) {
         unit.busy = true;
         this.tiles[col][row].showBar = true;
         --this.tiles[col][row].timer;
         if(this.tiles[col][row].timer <= 0) {
            // Losing the barracks that is training cancels the training. The gold and population
            // already counted for the recruit are not given back.
            if(this.tiles[col][row].building == 2 && this.tiles[col][row].owner == 0 && this.trainingType != -1 && this.trainCol == col && this.trainRow == row) {
               this.trainingType = -1;
               this.trainCol = -1;
               this.trainRow = -1;
            }

            // This mirrors the +2 capacity given when a player type 1 building completes, so an
            // unfinished one takes nothing. It is clamped so that capacity never goes negative.
            if(this.tiles[col][row].building == 1 && this.tiles[col][row].owner == 0 && this.tiles[col][row].finished) {
               this.houseCapacity -= 2;
               if(this.houseCapacity < 0) {
                  this.houseCapacity = 0;
               }
            }

            if(this.tiles[col][row].owner == 1) {
               ++this.destroyedBuildings;
            }

            // Terrain index 0 passes both isWalkable and chooseStep, so units can walk over the
            // ruin.
            this.tiles[col][row].index = 0;
            this.tiles[col][row].building = -1;
            this.tiles[col][row].owner = 0;
            this.tiles[col][row].timer = 0;
            this.effects.addElement(new Bounds(10, 0, col, row));
            // This can end the game when it was the last enemy building.
            this.updateGameState();
         }
      }

   }

   /**
    * Runs once per spawnTick. Levels 1 and 2 never spawn. Levels 3 to 6 spawn one enemy every 5,
    * 4, 3 or 2 calls, at a random enemy barracks with no unit on it, and send it toward the first
    * player building that findTargetTile finds.
    */
   public void spawnEnemy() {
      ++this.tickCount;
      int interval = 0;
      int kindRange = 0;
      if(this.levelType != 1 && this.levelType != 2) {
         if(this.levelType == 3) {
            interval = 5;
            kindRange = 3;
         }

         if(this.levelType == 4) {
            interval = 4;
            kindRange = 3;
         }

         if(this.levelType == 5) {
            interval = 3;
            kindRange = 3;
         }

         if(this.levelType == 6) {
            interval = 2;
            kindRange = 3;
         }

         // This holds only when tickCount is a multiple of interval. Level 5, with interval 3,
         // spawns on ticks 3, 6, 9 and so on.
         if(interval * (this.tickCount / interval) == this.tickCount) {
            Vector barracks = new Vector();
            this.collectIdleBuildings(barracks);
            // With no free barracks there is no spawn this time, but the tick still counts.
            if(barracks.size() == 0) {
               return;
            }

            int pick = this.empire.randomInt(barracks.size());
            int kind = this.empire.randomInt(kindRange) + 1;
            int spawnCol = ((Bounds)barracks.elementAt(pick)).boxWidth;
            int spawnRow = ((Bounds)barracks.elementAt(pick)).boxHeight;
            Sprite enemy = new Sprite(kind, spawnCol, spawnRow, 1, 2);
            this.units.addElement(enemy);
            // The target starts at -1, so an untouched result means the player has no building,
            // and the new enemy keeps the destination it was created with.
            Bounds target = new Bounds(-1, -1, -1, -1);
            this.findTargetTile(target);
            if(target.boxWidth != -1 || target.boxHeight != -1) {
               enemy.col = target.boxWidth;
               enemy.row = target.boxHeight;
            }
         }
      }

   }

   /**
    * Scans columns left to right and each column top to bottom, so the player building with the
    * smallest column, then the smallest row, is written to boxWidth and boxHeight. target is left
    * unchanged when there is none.
    */
   public void findTargetTile(Bounds target) {
      for(int col = 0; col < this.mapCols; ++col) {
         for(int row = 0; row < this.mapRows; ++row) {
            if(this.tiles[col][row].building != -1 && this.tiles[col][row].owner == 0) {
               target.boxWidth = col;
               target.boxHeight = row;
               return;
            }
         }
      }

   }

   public boolean inBounds(int col, int row) {
      return col >= 0 && row >= 0 && col < this.mapCols && row < this.mapRows;
   }

   /**
    * Installs a level and resets the per-level state. The arrays and the Vector are stored by
    * reference, so the canvas works directly on the caller's tiles and units. storyLength comes
    * from portraits alone, so texts needs at least as many entries.
    */
   public void loadLevel(int rows, int cols, LevelState[][] levelTiles, Vector levelUnits, int startGold, int level, int[] portraits, String[] texts) {
      this.mapRows = rows;
      this.mapCols = cols;
      this.tiles = levelTiles;
      this.units = levelUnits;
      this.gold = startGold;
      this.levelType = level;

      // The whole map starts fogged; revealForPlayerUnits clears the fog around player units.
      for(int col = 0; col < this.mapCols; ++col) {
         for(int row = 0; row < this.mapRows; ++row) {
            this.tiles[col][row].fogged = true;
         }
      }

      this.viewCols = this.screenWidth / this.tileSize;
      this.viewRows = this.screenHeight / this.tileSize;
      this.viewCol = 0;
      this.viewRow = 0;
      // Level 4 opens with the view at tile (4, 8).
      if(this.levelType == 4) {
         this.viewCol = 4;
         this.viewRow = 8;
      }

      this.cursorCol = 4;
      this.cursorRow = 4;
      this.selectedUnit = -1;
      this.selectedGroup = -1;
      this.selectedBuildingType = -1;
      this.allSelected = false;
      this.effects.removeAllElements();
      int playerUnits = 0;

      for(int i = 0; i < this.units.size(); ++i) {
         if(((Sprite)this.units.elementAt(i)).side == 0) {
            ++playerUnits;
         }
      }

      // The cap equals the starting population, so no recruit is possible until a type 1 building
      // is finished. Example: 3 starting player units give 3/3.
      this.houseCapacity = playerUnits;
      this.currentPopulation = this.houseCapacity;
      this.commandMenuOpen = false;
      this.menuIndex = 0;
      this.scrollMode = false;
      this.showHighlights = false;
      this.demolishConfirm = false;
      this.buildMenuOpen = false;
      this.buildChoice = 0;
      this.recruitMenuOpen = false;
      this.recruitChoice = 0;
      this.menuHover = -1;
      this.trainingType = -1;
      this.trainingTime = 0;
      this.trainingProgress = 0;
      this.gameResult = 0;
      this.killCount = 0;
      this.destroyedBuildings = 0;
      // Every level opens on its story, with menuActive set while the story shows.
      this.storyOpen = true;
      this.storyPortraitIndexes = portraits;
      this.storyTexts = texts;
      this.storyPage = 0;
      this.storyLength = this.storyPortraitIndexes.length;
      this.menuActive = true;
      this.tickCount = 0;
      this.miningDelay = 3;
   }

   /**
    * Collects enemy barracks (type 2, owner 1) with no unit standing on them, as spawn points. The
    * column goes in boxWidth and the row in boxHeight.
    */
   public void collectIdleBuildings(Vector result) {
      for(int col = 0; col < this.mapCols; ++col) {
         for(int row = 0; row < this.mapRows; ++row) {
            if(this.tiles[col][row].building == 2 && this.tiles[col][row].owner == 1 && this.unitIndexAt(col, row) == -1) {
               result.addElement(new Bounds(-1, -1, col, row));
            }
         }
      }

   }

   /**
    * Decides the win or loss after a unit or building is removed. It only ever sets gameResult to
    * a non-zero value; loadLevel resets it.
    */
   public void updateGameState() {
      if(this.levelType == 1 || this.levelType == 3 || this.levelType == 4 || this.levelType == 5 || this.levelType == 6) {
         this.playerUnitCount = 0;
         int enemyBuildings = 0;

         for(int i = 0; i < this.units.size(); ++i) {
            if(((Sprite)this.units.elementAt(i)).side == 0) {
               ++this.playerUnitCount;
            }
         }

         for(int col = 0; col < this.mapCols; ++col) {
            for(int row = 0; row < this.mapRows; ++row) {
               if(this.tiles[col][row].building != -1 && this.tiles[col][row].owner == 1) {
                  ++enemyBuildings;
               }
            }
         }

         if(enemyBuildings == 0) {
            this.gameResult = -1;
         }

         // The loss is checked second, so when both sides are wiped out at once the result is a
         // loss. The same order holds for level 2 below.
         if(this.playerUnitCount == 0) {
            this.gameResult = -2;
         }
      }

      // Level 2 is decided by units alone: no enemy units means a win, and no player units a loss.
      if(this.levelType == 2) {
         int playerUnits = 0;
         int enemyUnits = 0;

         for(int i = 0; i < this.units.size(); ++i) {
            if(((Sprite)this.units.elementAt(i)).side == 0) {
               ++playerUnits;
            } else {
               ++enemyUnits;
            }
         }

         if(enemyUnits == 0) {
            this.gameResult = -1;
         }

         if(playerUnits == 0) {
            this.gameResult = -2;
         }
      }

      if(this.gameResult != 0) {
         this.menuActive = true;
      }

   }

   /**
    * Terrain 0 to 8 counts as walkable for the build zone and its shadow. By contrast, chooseStep
    * lets units enter tiles 0 to 9, and recruits and workers can be placed on tiles 0 to 11.
    */
   public boolean isWalkable(int col, int row) {
      return this.tiles[col][row].index >= 0 && this.tiles[col][row].index < 9;
   }

   /**
    * Squared grid distance. A result of 1 means an orthogonal neighbour and 2 a diagonal one,
    * which is why callers compare it with 1 or 2. Example: (2, 3) to (3, 5) is 1 + 4 = 5.
    */
   public int distanceSquared(int x1, int y1, int x2, int y2) {
      return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
   }

   /**
    * Cuts sprite sheets into single frames by drawing each sheet into a small mutable image at a
    * negative offset, so only one frame lands inside it. empire must already be set, as the
    * constructor does before calling this.
    */
   public void loadImages() {
      this.terrainImages = new Image[28];
      int frameSize = 24;
      Image terrainSheet = this.empire.loadImage("/res/dx.png");

      // Frame i is the 24-pixel square starting at x = 24i on the one-row terrain sheet, so the 28
      // frames match tile indexes 0 to 27.
      for(int i = 0; i < 28; ++i) {
         this.terrainImages[i] = Image.createImage(frameSize, frameSize);
         this.terrainImages[i].getGraphics().drawImage(terrainSheet, -1 * frameSize * i, 0, 0);
      }

      int buildingSize = 30;
      this.buildingImages = new Image[4][2];
      Image buildingSheet = this.empire.loadImage("/res/building.png");

      // Building frames are 30 x 30. The column is the building type and the row is the owner,
      // matching paint's [building][owner] lookup.
      for(int type = 0; type < 4; ++type) {
         for(int owner = 0; owner < 2; ++owner) {
            this.buildingImages[type][owner] = Image.createImage(buildingSize, buildingSize);
            this.buildingImages[type][owner].getGraphics().drawImage(buildingSheet, -1 * buildingSize * type, -1 * buildingSize * owner, 0);
         }
      }

      this.portraitImages = new Image[8];
      Image roleSheet = this.empire.loadImage("/res/role.png");

      // Portraits are 30 wide and 36 tall, laid side by side on one sheet.
      for(int i = 0; i < 8; ++i) {
         this.portraitImages[i] = Image.createImage(30, 36);
         this.portraitImages[i].getGraphics().drawImage(roleSheet, -30 * i, 0, 0);
      }

      // drawUnit picks frames out of these sheets by facing, state and pose.
      this.headImages = new Image[4];
      this.headImages[0] = this.empire.loadImage("/res/h0.png");
      this.headImages[1] = this.empire.loadImage("/res/h1.png");
      this.headImages[2] = this.empire.loadImage("/res/h2.png");
      this.headImages[3] = this.empire.loadImage("/res/h3.png");
      this.soldierImages = new Image[4];
      this.soldierImages[0] = this.empire.loadImage("/res/r1.png");
      // Kinds 0 and 1 share one enemy sheet. Side 1 units are drawn from soldierImages and
      // side 0 units from headImages.
      this.soldierImages[1] = this.soldierImages[0];
      this.soldierImages[2] = this.empire.loadImage("/res/r2.png");
      this.soldierImages[3] = this.empire.loadImage("/res/r3.png");
      this.cursorImage = this.empire.loadImage("/res/point.png");
      this.fogImage = this.empire.loadImage("/res/wu.png");
      this.shadowImage = this.empire.loadImage("/res/wu2.png");
      // Projectile frames by direction 0 to 3.
      this.projectileImages = new Image[4];
      this.projectileImages[0] = this.empire.loadImage("/res/C0.png");
      this.projectileImages[1] = this.empire.loadImage("/res/C1.png");
      this.projectileImages[2] = this.empire.loadImage("/res/C2.png");
      this.projectileImages[3] = this.empire.loadImage("/res/C3.png");
      // Death frames: 0 to 2 for player kinds 0 to 2, 3 to 5 for enemy kinds 0 to 2, and 6 for a
      // destroyed building. Kind 3 of either side reuses frame 0 in paint.
      this.effectImages = new Image[7];
      this.effectImages[0] = this.empire.loadImage("/res/ph0.png");
      this.effectImages[1] = this.empire.loadImage("/res/ph1.png");
      this.effectImages[2] = this.empire.loadImage("/res/ph2.png");
      this.effectImages[3] = this.empire.loadImage("/res/pr0.png");
      this.effectImages[4] = this.empire.loadImage("/res/pr1.png");
      this.effectImages[5] = this.empire.loadImage("/res/pr2.png");
      this.effectImages[6] = this.empire.loadImage("/res/p00.png");
      this.armyMenuImage = this.empire.loadImage("/res/armymenu.png");
      this.arrowImage = this.empire.loadImage("/res/jiantou.png");
      this.moneyImage = this.empire.loadImage("/res/money.png");
      this.electricImage = this.empire.loadImage("/res/elec.png");
      this.rowImage = this.empire.loadImage("/res/row.png");
      this.rowImageAlt = this.empire.loadImage("/res/row1.png");
      this.panelImage = this.empire.loadImage("/res/panel.png");
   }

   /**
    * Clears the fog around every player unit. After loadLevel, nothing in this class sets fog
    * again, so revealed tiles stay clear.
    */
   public void revealForPlayerUnits() {
      for(int i = 0; i < this.units.size(); ++i) {
         if(((Sprite)this.units.elementAt(i)).side == 0) {
            this.revealAround((Sprite)this.units.elementAt(i));
         }
      }

   }

   /**
    * One behaviour step for a unit heading to its destination (col, row). A kind 3 unit first
    * shoots an enemy standing at its destination. A unit already at its destination looks for
    * nearby enemies. Otherwise the unit attacks a hostile building, mines, builds, heals, or takes
    * one step chosen by chooseStep. Each branch returns, so a unit does one kind of thing per
    * call.
    */
   public void moveUnit(Sprite unit) {
      // Example: a kind 3 unit at tile (5, 5) with range 3, whose destination (5, 3) holds an
      // enemy, shares the column and is 2 rows away, so it shoots upward (direction 0) without
      // moving.
      if(unit.kind == 3) {
         int targetIndex = this.unitIndexAt(unit.col, unit.row);
         if(targetIndex != -1 && ((Sprite)this.units.elementAt(targetIndex)).side != unit.side) {
            Sprite target = (Sprite)this.units.elementAt(targetIndex);
            // && binds tighter than ||, so this reads: same column and within range, or same row
            // and within range.
            if(unit.tileX() == target.tileX() && this.abs(unit.tileY() - target.tileY()) <= unit.range || unit.tileY() == target.tileY() && this.abs(unit.tileX() - target.tileX()) <= unit.range) {
               int direction = unit.facing;
               if(unit.tileX() == target.tileX() && unit.tileY() > target.tileY()) {
                  direction = 0;
               } else if(unit.tileX() == target.tileX() && unit.tileY() < target.tileY()) {
                  direction = 1;
               } else if(unit.tileY() == target.tileY() && unit.tileX() > target.tileX()) {
                  direction = 2;
               } else if(unit.tileY() == target.tileY() && unit.tileX() < target.tileX()) {
                  direction = 3;
               }

               this.engage(unit, target, direction);
               return;
            }
         }
      }

      // Unit has reached its destination: look for something to attack nearby
      if(unit.col == unit.tileX() && unit.row == unit.tileY()) {
         unit.busy = false;
         // A kind 3 unit can shoot in several directions in one call, once for each direction with
         // an enemy within range - 1 tiles (see findUnitInDirection).
         if(unit.kind == 3) {
            unit.col = unit.tileX();
            unit.row = unit.tileY();
            unit.busy = false;

            for(int direction = 0; direction < 4; ++direction) {
               int enemy = this.findUnitInDirection(unit.side, unit.tileX(), unit.tileY(), direction, unit.range);
               if(enemy != -1) {
                  this.engage(unit, (Sprite)this.units.elementAt(enemy), direction);
               }
            }
         }

         // Any non-civilian retargets to the first enemy among the eight neighbouring tiles,
         // checking up, down, left, right and then the diagonals; a kind 0 unit stays idle.
         if(unit.kind != 0) {
            int up = this.unitIndexAt(unit.tileX(), unit.tileY() - 1);
            if(up != -1 && ((Sprite)this.units.elementAt(up)).side != unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY() - 1;
               return;
            }

            int down = this.unitIndexAt(unit.tileX(), unit.tileY() + 1);
            if(down != -1 && ((Sprite)this.units.elementAt(down)).side != unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY() + 1;
               return;
            }

            int left = this.unitIndexAt(unit.tileX() - 1, unit.tileY());
            if(left != -1 && ((Sprite)this.units.elementAt(left)).side != unit.side) {
               unit.col = unit.tileX() - 1;
               unit.row = unit.tileY();
               return;
            }

            int right = this.unitIndexAt(unit.tileX() + 1, unit.tileY());
            if(right != -1 && ((Sprite)this.units.elementAt(right)).side != unit.side) {
               unit.col = unit.tileX() + 1;
               unit.row = unit.tileY();
               return;
            }

            int upLeft = this.unitIndexAt(unit.tileX() - 1, unit.tileY() - 1);
            if(upLeft != -1 && ((Sprite)this.units.elementAt(upLeft)).side != unit.side) {
               unit.col = unit.tileX() - 1;
               unit.row = unit.tileY() - 1;
               return;
            }

            int upRight = this.unitIndexAt(unit.tileX() + 1, unit.tileY() - 1);
            if(upRight != -1 && ((Sprite)this.units.elementAt(upRight)).side != unit.side) {
               unit.col = unit.tileX() + 1;
               unit.row = unit.tileY() - 1;
               return;
            }

            int downLeft = this.unitIndexAt(unit.tileX() - 1, unit.tileY() + 1);
            if(downLeft != -1 && ((Sprite)this.units.elementAt(downLeft)).side != unit.side) {
               unit.col = unit.tileX() - 1;
               unit.row = unit.tileY() + 1;
               return;
            }

            int downRight = this.unitIndexAt(unit.tileX() + 1, unit.tileY() + 1);
            if(downRight != -1 && ((Sprite)this.units.elementAt(downRight)).side != unit.side) {
               unit.col = unit.tileX() + 1;
               unit.row = unit.tileY() + 1;
               return;
            }

            unit.busy = false;
         }

         return;
      }

      // Flipping pose on every call gives the two-frame walk and work animation.
      if(unit.pose == 0) {
         unit.pose = 1;
      } else {
         unit.pose = 0;
      }

      // A distanceSquared of at most 1 means the unit is beside its destination in a row or
      // column; a unit standing diagonally cannot hit the building.
      if(this.tiles[unit.col][unit.row].owner != unit.side && this.tiles[unit.col][unit.row].building != -1 && this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY()) <= 1) {
         this.damageBuilding(unit, unit.col, unit.row);
         return;
      }

      // Civilians next to a gold tile mine it
      if(unit.kind == 0 && this.tiles[unit.col][unit.row].index == 22 && this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY()) <= 1) {
         // With miningDelay 3, a civilian earns one gold and takes one unit off the tile's timer
         // on every third call.
         ++unit.mineTicks;
         unit.busy = true;
         if(unit.mineTicks >= this.miningDelay) {
            ++this.gold;
            unit.mineTicks = 0;
            --this.tiles[unit.col][unit.row].timer;
            // The tile's timer holds the gold left. At 0 the tile becomes terrain index 0 and can
            // no longer be mined.
            if(this.tiles[unit.col][unit.row].timer == 0) {
               this.tiles[unit.col][unit.row].index = 0;
            }
         }

         return;
      }

      // Any call that does not mine restarts the count, so an interrupted miner starts over.
      unit.mineTicks = 0;
      // Civilians next to an unfinished own building construct it
      if(unit.kind == 0 && this.tiles[unit.col][unit.row].timer < 24 && this.tiles[unit.col][unit.row].owner == 0 && this.tiles[unit.col][unit.row].building != -1 && this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY()) <= 1) {
         // The timer < 24 test also lets civilians repair a damaged own building back up to 24.
         unit.busy = true;
         ++this.tiles[unit.col][unit.row].timer;
         // Construction completes at exactly 24: the bar hides, the type is counted, and a type 0
         // building marks a build zone of radius 3 around itself.
         if(this.tiles[unit.col][unit.row].timer == 24) {
            this.tiles[unit.col][unit.row].showBar = false;
            ++this.buildingCounts[this.tiles[unit.col][unit.row].building];
            if(this.tiles[unit.col][unit.row].building == 0) {
               this.markBuildZone(unit.col, unit.row, 3);
               this.showHighlights = true;
            }

            // Each finished player type 1 building raises the population cap by 2, once: a repair
            // back to 24 adds nothing. damageBuilding and demolishing take the 2 back.
            if(this.tiles[unit.col][unit.row].building == 1 && !this.tiles[unit.col][unit.row].finished) {
               this.houseCapacity += 2;
            }

            this.tiles[unit.col][unit.row].finished = true;

            // Setting the destination to the worker's own tile stops it once the job is done.
            unit.col = unit.tileX();
            unit.row = unit.tileY();
         }

         return;
      }

      // Units near a supply camp recover energy
      if(unit.energy < unit.maxEnergy && this.tiles[unit.col][unit.row].building == 3 && this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY()) <= 2 && this.tiles[unit.col][unit.row].timer <= 24) {
         // A distance of up to 2 includes diagonals, so a unit anywhere in the 3 by 3 block around
         // the camp gains 1 energy per call until it reaches maxEnergy. The camp must be the
         // unit's destination.
         ++unit.energy;
         return;
      }

      // Distance from each neighbouring tile to the destination, by direction. A direction off the
      // map keeps 0 and so sorts first, but chooseStep's edge checks then refuse it.
      int[] distances = new int[4];
      int[] order = new int[4];
      if(unit.pixelY > 0) {
         distances[0] = this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY() - 1);
      }

      if(unit.pixelY < this.mapRows * this.tileSize) {
         distances[1] = this.distanceSquared(unit.col, unit.row, unit.tileX(), unit.tileY() + 1);
      }

      if(unit.pixelX > 0) {
         distances[2] = this.distanceSquared(unit.col, unit.row, unit.tileX() - 1, unit.tileY());
      }

      if(unit.pixelX < this.mapCols * this.tileSize) {
         distances[3] = this.distanceSquared(unit.col, unit.row, unit.tileX() + 1, unit.tileY());
      }

      for(int i = 0; i < 4; ++i) {
         order[i] = i;
      }

      // Sort directions by distance to the destination
      for(int last = 3; last >= 0; --last) {
         for(int i = 0; i < last; ++i) {
            if(distances[i] > distances[i + 1]) {
               int distance = distances[i + 1];
               distances[i + 1] = distances[i];
               distances[i] = distance;
               int direction = order[i + 1];
               order[i + 1] = order[i];
               order[i] = direction;
            }
         }
      }

      // chooseStep may melee an adjacent enemy instead and still return that direction. A return
      // of -1 means every way is blocked and the unit stays where it is this call.
      int step = this.chooseStep(unit, order);
      if(step == -1) {
         return;
      }

      // The unit turns even when immobile, but only a mobile unit moves, by speed pixels.
      unit.facing = step;
      if(!unit.immobile) {
         switch(unit.facing) {
         case 0:
            unit.pixelY -= unit.speed;
            break;
         case 1:
            unit.pixelY += unit.speed;
            break;
         case 2:
            unit.pixelX -= unit.speed;
            break;
         case 3:
            unit.pixelX += unit.speed;
         }
      }

   }

   public void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception ex) {
         ;
      }

   }

   public int abs(int value) {
      return value < 0?value * -1:value;
   }

   /**
    * Per-tick pass over every unit. Dead units become effects and are removed; the rest may pick a
    * fight and then move. Exceptions are caught per unit, so one failure does not stop the rest of
    * the pass.
    */
   public void updateUnits() {
      for(int i = 0; i < this.units.size(); ++i) {
         try {
            Sprite unit = (Sprite)this.units.elementAt(i);
            if(unit.energy <= 0) {
               // The death effect is drawn at the unit's last pixel position, with its image
               // chosen by kind and side.
               this.effects.addElement(new Bounds(unit.kind, unit.side, unit.pixelX, unit.pixelY));
               // Removing the unit shifts later indexes down by one. If it was the selected unit
               // the selection becomes -1; a selection after it moves back one so it still points
               // at the same Sprite.
               if(this.selectedUnit == i) {
                  this.selectedUnit = -1;
               }

               if(this.selectedUnit > i) {
                  --this.selectedUnit;
               }

               if(this.selectedUnit < 0) {
                  this.selectedUnit = -1;
               }

               // Kills count only enemy deaths, and population drops only for player deaths.
               if(unit.side == 1) {
                  ++this.killCount;
               } else {
                  --this.currentPopulation;
               }

               this.units.removeElement(unit);
               this.updateGameState();
            } else {
               // Reads as side 1 || (kind != 0 && side 0 && at destination). Enemies always
               // look for a fight; player soldiers only once they have arrived. An opposing unit
               // on the same tile is hit; otherwise the last opposing unit found within range
               // becomes the new destination.
               if(unit.side == 1 || unit.kind != 0 && unit.side == 0 && unit.col == unit.tileX() && unit.row == unit.tileY()) {
                  int enemyIndex = this.findUnitAt(unit.side, unit.tileX(), unit.tileY());
                  // findUnitAt found an opposing unit on the same tile, so the unit hits it in its
                  // current facing.
                  if(enemyIndex >= 0 && enemyIndex < this.units.size()) {
                     this.meleeHit(unit.facing, unit, (Sprite)this.units.elementAt(enemyIndex));
                  } else {
                     int nearest = this.findNearestUnit(unit.side, unit.tileX(), unit.tileY(), unit.range);
                     if(nearest >= 0 && nearest < this.units.size()) {
                        // The destination is taken from the target's current tile on every tick,
                        // so a chase follows a moving target.
                        unit.col = ((Sprite)this.units.elementAt(nearest)).tileX();
                        unit.row = ((Sprite)this.units.elementAt(nearest)).tileY();
                     }
                  }
               }

               this.moveUnit(unit);
            }
         } catch (Exception ex) {
            ;
         }
      }

   }

   /**
    * Ranged attack used by kind 3 units. A shot, with 4 damage, happens only on attackFrame 0 or
    * 5, and the frame then counts up. Starting from frame 0, the unit fires on calls 1, 6, 11 and
    * so on. Both units are marked selected so their health bars show.
    */
   public void engage(Sprite attacker, Sprite target, int direction) {
      attacker.selected = true;
      target.selected = true;
      attacker.facing = direction;
      attacker.busy = true;
      if(attacker.attackFrame == 5 || attacker.attackFrame == 0) {
         this.projectiles.addElement(new MovingPiece(direction, attacker.pixelX, attacker.pixelY, target.pixelX, target.pixelY));
         if(attacker.attackFrame == 5) {
            attacker.attackFrame = 0;
         }

         target.energy -= 4;
         // An enemy that is shot turns on the shooter by taking the shooter's tile as its
         // destination.
         if(target.side == 1) {
            target.col = attacker.tileX();
            target.row = attacker.tileY();
         }
      }

      ++attacker.attackFrame;
      if(attacker.pose == 0) {
         attacker.pose = 1;
      } else {
         attacker.pose = 0;
      }

   }

   /**
    * GameTickTask receives this canvas and first runs after 150 ms, then every 150 ms, on the
    * Timer's own thread.
    */
   public void startTimer() {
      this.refreshTimer = new Timer();
      this.refreshTimer.schedule(new GameTickTask(this), 150L, 150L);
   }

   /**
    * Picks the first usable direction from order, which moveUnit sorted nearest first. A soldier
    * first looks for an enemy on an adjacent tile in that order and melees it. Otherwise the
    * result is the first direction whose tile is on the map, has terrain index 9 or less, and
    * holds no building and no unit. Returns -1 when no direction qualifies.
    */
   public int chooseStep(Sprite unit, int[] order) {
      if(unit.kind != 0) {
         for(int i = 0; i < 4; ++i) {
            if(order[i] == 0) {
               int enemy = this.unitIndexAt(unit.tileX(), unit.tileY() - 1);
               if(enemy != -1 && ((Sprite)this.units.elementAt(enemy)).side != unit.side) {
                  this.meleeHit(order[i], unit, (Sprite)this.units.elementAt(enemy));
                  return 0;
               }
            }

            if(order[i] == 1) {
               int enemy = this.unitIndexAt(unit.tileX(), unit.tileY() + 1);
               if(enemy != -1 && ((Sprite)this.units.elementAt(enemy)).side != unit.side) {
                  this.meleeHit(order[i], unit, (Sprite)this.units.elementAt(enemy));
                  return 1;
               }
            }

            if(order[i] == 2) {
               int enemy = this.unitIndexAt(unit.tileX() - 1, unit.tileY());
               if(enemy != -1 && ((Sprite)this.units.elementAt(enemy)).side != unit.side) {
                  this.meleeHit(order[i], unit, (Sprite)this.units.elementAt(enemy));
                  return 2;
               }
            }

            if(order[i] == 3) {
               int enemy = this.unitIndexAt(unit.tileX() + 1, unit.tileY());
               if(enemy != -1 && ((Sprite)this.units.elementAt(enemy)).side != unit.side) {
                  this.meleeHit(order[i], unit, (Sprite)this.units.elementAt(enemy));
                  return 3;
               }
            }
         }
      }

      // Movement pass, used by every kind.
      for(int i = 0; i < 4; ++i) {
         if(order[i] == 0) {
            if(unit.tileY() <= 0 || this.tiles[unit.tileX()][unit.tileY() - 1].index > 9 || this.tiles[unit.tileX()][unit.tileY() - 1].building != -1) {
               continue;
            }

            int occupant = this.unitIndexAt(unit.tileX(), unit.tileY() - 1);
            if(unit.tileY() > 0 && occupant == -1) {
               // Clearing busy makes drawUnit show the walking frames rather than the fighting
               // ones.
               unit.busy = false;
               return 0;
            }

            // A friendly unit standing on the destination right next door ends the trip. The
            // destination is reset to the current tile, but the direction is still returned, so
            // moveUnit moves the unit that way this call.
            if(unit.tileY() > 0 && occupant != -1 && unit.tileX() == unit.col && unit.tileY() - 1 == unit.row && ((Sprite)this.units.elementAt(occupant)).side == unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY();
               return 0;
            }
         }

         if(order[i] == 1) {
            if(unit.tileY() >= this.mapRows - 1 || this.tiles[unit.tileX()][unit.tileY() + 1].index > 9 || this.tiles[unit.tileX()][unit.tileY() + 1].building != -1) {
               continue;
            }

            int occupant = this.unitIndexAt(unit.tileX(), unit.tileY() + 1);
            if(unit.tileY() < this.mapRows - 1 && occupant == -1) {
               unit.busy = false;
               return 1;
            }

            if(unit.tileY() < this.mapRows - 1 && occupant != -1 && unit.tileX() == unit.col && unit.tileY() + 1 == unit.row && ((Sprite)this.units.elementAt(occupant)).side == unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY();
               return 1;
            }
         }

         if(order[i] == 2) {
            if(unit.tileX() <= 0 || this.tiles[unit.tileX() - 1][unit.tileY()].index > 9 || this.tiles[unit.tileX() - 1][unit.tileY()].building != -1) {
               continue;
            }

            int occupant = this.unitIndexAt(unit.tileX() - 1, unit.tileY());
            if(unit.tileX() > 0 && occupant == -1) {
               unit.busy = false;
               return 2;
            }

            if(unit.tileX() > 0 && occupant != -1 && unit.tileX() - 1 == unit.col && unit.tileY() == unit.row && ((Sprite)this.units.elementAt(occupant)).side == unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY();
               return 2;
            }
         }

         if(order[i] == 3 && unit.tileX() < this.mapCols - 1 && this.tiles[unit.tileX() + 1][unit.tileY()].index <= 9 && this.tiles[unit.tileX() + 1][unit.tileY()].building == -1) {
            int occupant = this.unitIndexAt(unit.tileX() + 1, unit.tileY());
            if(unit.tileX() < this.mapCols - 1 && occupant == -1) {
               unit.busy = false;
               return 3;
            }

            if(unit.tileX() < this.mapCols - 1 && occupant != -1 && unit.tileX() + 1 == unit.col && unit.tileY() == unit.row && ((Sprite)this.units.elementAt(occupant)).side == unit.side) {
               unit.col = unit.tileX();
               unit.row = unit.tileY();
               return 3;
            }
         }
      }

      return -1;
   }

   /**
    * Carries out a menu choice. Command 1 acts on the command menu row in menuIndex, 2 places the
    * building chosen in the build menu, 4 starts training the chosen recruit, and 5 toggles the
    * pause. A refusal sets a message and returns early.
    */
   public void handleCommand(int command) {
      if(command == 1) {
         // Rows: 0 resumes play, 1 replays the story from page 0, 2 builds or demolishes, 3
         // toggles scroll mode, and 4 leaves through empire.showGame.
         switch(this.menuIndex) {
         case 0:
            this.commandMenuOpen = false;
            this.menuActive = false;
            MainCanvas.animStep = 0;
            break;
         case 1:
            this.commandMenuOpen = false;
            this.storyOpen = true;
            this.menuActive = false;
            this.storyPage = 0;
            MainCanvas.animStep = 0;
            break;
         case 2:
            // Level 1 neither builds nor demolishes; only the message is shown.
            if(this.levelType == 1) {
               this.setMessage("第一关不提供建筑物的建设功能!");
               this.messageShown = true;
               this.menuActive = false;
               return;
            }

            // On an own building with some timer left, and with nothing training anywhere, this
            // opens the demolish prompt. Anywhere else it opens the build menu, but only for a
            // single selected civilian.
            if(this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building != -1 && this.trainingType == -1 && this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].owner == 0 && this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].timer > 0) {
               this.commandMenuOpen = false;
               MainCanvas.animStep = 0;
               // A type 0 building can never be demolished.
               if(this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building == 0) {
                  this.setMessage("主城不能拆除!");
                  this.messageShown = true;
                  this.menuActive = false;
                  return;
               }

               this.demolishConfirm = true;
            } else {
               if(this.selectedUnit < 0 || this.selectedUnit >= this.units.size() || ((Sprite)this.units.elementAt(this.selectedUnit)).kind != 0) {
                  this.setMessage("请您先单独选择一个平民!");
                  this.messageShown = true;
                  this.menuActive = false;
                  return;
               }

               this.buildMenuOpen = true;
               this.commandMenuOpen = false;
               MainCanvas.animStep = 0;
            }

            this.repaint();
            this.serviceRepaints();
            break;
         case 3:
            this.scrollMode = !this.scrollMode;
            this.menuActive = false;
            break;
         case 4:
            this.menuActive = true;
            MainCanvas.menuOpen = false;
            MainCanvas.animStep = 0;
            this.empire.showGame();
         }
      }

      if(command == 2) {
         // Every type except 0 must go on a buildable tile, within reach of a finished type 0
         // building (see markBuildZone). Type 0 may be placed anywhere that passes the next check.
         if(this.buildChoice != 0 && !this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].buildable) {
            this.setMessage("请您在基地附近建筑！");
            this.messageShown = true;
            this.menuActive = false;
            return;
         }

         // Only bare terrain index 0 with no building can take a new building.
         if(this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].index != 0 || this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building != -1) {
            this.setMessage("此地无法修建建筑物！");
            this.messageShown = true;
            this.menuActive = false;
            return;
         }

         if(this.buildingCosts[this.buildChoice] > this.gold) {
            this.setMessage("金钱不足，无法建造该建筑物！");
            this.messageShown = true;
            this.menuActive = false;
            return;
         }

         int col = this.cursorCol + this.viewCol;
         int row = this.cursorRow + this.viewRow;
         // The cost is paid up front. The site starts as an unfinished player building with timer
         // 0, and showBar shows its progress bar.
         this.gold -= this.buildingCosts[this.buildChoice];
         this.tiles[col][row].building = this.buildChoice;
         this.tiles[col][row].owner = 0;
         this.tiles[col][row].timer = 0;
         this.tiles[col][row].showBar = true;
         this.tiles[col][row].finished = false;
         // A worker standing on the site moves to the first free neighbour, trying below, left,
         // above and right, with terrain index 0 to 11; if none is free it stays put. Either way
         // it is then sent to the site, and it builds from beside it.
         if(((Sprite)this.units.elementAt(this.selectedUnit)).tileX() == col && ((Sprite)this.units.elementAt(this.selectedUnit)).tileY() == row) {
            Sprite worker = (Sprite)this.units.elementAt(this.selectedUnit);

            // Step the worker off the building site
            try {
               if(row < this.mapRows - 1 && this.unitIndexAt(col, row + 1) == -1 && this.tiles[col][row + 1].index >= 0 && this.tiles[col][row + 1].index < 12) {
                  worker.pixelX = col * this.tileSize;
                  worker.pixelY = (row + 1) * this.tileSize;
               } else if(col > 0 && this.unitIndexAt(col - 1, row) == -1 && this.tiles[col - 1][row].index >= 0 && this.tiles[col - 1][row].index < 12) {
                  worker.pixelX = (col - 1) * this.tileSize;
                  worker.pixelY = row * this.tileSize;
               } else if(row > 0 && this.unitIndexAt(col, row - 1) == -1 && this.tiles[col][row - 1].index >= 0 && this.tiles[col][row - 1].index < 12) {
                  worker.pixelX = col * this.tileSize;
                  worker.pixelY = (row - 1) * this.tileSize;
               } else if(col < this.mapCols - 1 && this.unitIndexAt(col + 1, row) == -1 && this.tiles[col + 1][row].index >= 0 && this.tiles[col + 1][row].index < 12) {
                  worker.pixelX = (col + 1) * this.tileSize;
                  worker.pixelY = row * this.tileSize;
               }
            } catch (Exception ex) {
               ;
            }

            worker.col = col;
            worker.row = row;
         } else {
            ((Sprite)this.units.elementAt(this.selectedUnit)).col = col;
            ((Sprite)this.units.elementAt(this.selectedUnit)).row = row;
         }

         this.menuActive = false;
      }

      if(command == 4) {
         // Gold is checked before population, so a player short of both sees the gold message.
         if(this.soldierCosts[this.recruitChoice] > this.gold) {
            this.setMessage("金钱不足，无法招募部队！");
            this.messageShown = true;
            this.menuActive = false;
            return;
         }

         // Population counts paid orders, not finished units. Example: with a cap of 5 and 5 units
         // or orders, the recruit is refused.
         if(this.currentPopulation >= this.houseCapacity) {
            this.setMessage("人口已达到上限,请建造房屋!");
            this.messageShown = true;
            this.menuActive = false;
            return;
         }

         if(this.recruitChoice >= 0 && this.recruitChoice < 4) {
            this.trainingType = this.recruitChoice;
            this.trainingTime = 24;
            this.trainingProgress = 0;
            // The cursor still sits on the barracks chosen with FIRE, so training happens there.
            this.trainCol = this.cursorCol + this.viewCol;
            this.trainRow = this.cursorRow + this.viewRow;
            this.gold -= this.soldierCosts[this.recruitChoice];
            ++this.currentPopulation;
         }

         this.menuActive = false;
      }

      // paused copies the new menuActive value, so this call both enters and leaves the pause.
      if(command == 5) {
         this.menuActive = !this.menuActive;
         this.paused = this.menuActive;
         this.repaint();
      }

   }

   /**
    * Draws each tile as a 4-pixel square coloured by its terrain range, with own buildings in red
    * and enemy buildings in blue over it. Then it draws unit dots, the map border and the view
    * rectangle.
    */
   public void drawMinimap(Graphics graphics) {
      for(int col = 0; col < this.mapCols; ++col) {
         for(int row = 0; row < this.mapRows; ++row) {
            switch(this.tiles[col][row].index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
               graphics.setColor(128, 255, 128);
               break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               graphics.setColor(0, 141, 217);
               break;
            case 20:
            case 21:
               graphics.setColor(215, 0, 217);
               break;
            case 22:
               graphics.setColor(255, 255, 0);
               break;
            case 23:
            case 24:
            case 25:
            case 26:
               graphics.setColor(0, 128, 0);
               break;
            case 27:
               graphics.setColor(0, 0, 0);
            }

            if(this.tiles[col][row].building != -1 && this.tiles[col][row].owner == 0) {
               graphics.setColor(255, 0, 0);
            }

            if(this.tiles[col][row].building != -1 && this.tiles[col][row].owner == 1) {
               graphics.setColor(0, 0, 255);
            }

            graphics.fillRect(col * 4, row * 4, 4, 4);
            // Fog is drawn only while empire.fogShown is set; the same flag controls fog in paint.
            if(this.tiles[col][row].fogged && this.empire.fogShown) {
               graphics.setColor(0, 0, 0);
               graphics.fillRect(col * 4, row * 4, 4, 4);
            }
         }
      }

      // Units are 2-pixel dots, drawn only on tiles that are not fogged, whatever the fog switch
      // says.
      for(int i = 0; i < this.units.size(); ++i) {
         if(((Sprite)this.units.elementAt(i)).side == 0) {
            graphics.setColor(255, 0, 0);
         }

         if(((Sprite)this.units.elementAt(i)).side == 1) {
            graphics.setColor(0, 0, 225);
         }

         if(!this.tiles[((Sprite)this.units.elementAt(i)).tileX()][((Sprite)this.units.elementAt(i)).tileY()].fogged) {
            graphics.fillRect(((Sprite)this.units.elementAt(i)).tileX() * 4, ((Sprite)this.units.elementAt(i)).tileY() * 4, 2, 2);
         }
      }

      graphics.setColor(255, 255, 0);
      graphics.drawRect(0, 0, this.mapCols * 4, this.mapRows * 4);
      graphics.setColor(255, 0, 0);
      // The view rectangle is (176 + 1) / 24 = 7 tiles wide and 208 / 24 = 8 tiles tall, so 28 by
      // 32 pixels at 4 pixels a tile.
      graphics.drawRect(this.viewCol * 4, this.viewRow * 4, (this.screenWidth + 1) / this.tileSize * 4, this.screenHeight / this.tileSize * 4);
   }

   /**
    * Setting the size here means keyPressed wraps over 4 rows once the menu has been drawn.
    */
   public void drawRecruitMenu(Graphics graphics) {
      this.recruitMenuSize = 4;
      this.drawItemList(graphics, this.recruitMenuSize, this.recruitChoice, 1);
   }

   /**
    * translate(-4, 0) undoes the horizontal part of paint's translate(4, 8) for the fog layer and
    * the box; the closing translate(4, 0) restores it for the overlays drawn afterwards.
    */
   public void drawGameResult(Graphics graphics) {
      graphics.translate(-4, 0);

      // One extra column and row cover the edges that the 7 by 8 tile view leaves.
      for(int col = 0; col < this.viewCols + 1; ++col) {
         for(int row = 0; row < this.viewRows + 1; ++row) {
            graphics.drawImage(this.fogImage, col * this.tileSize, row * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }
      }

      graphics.setColor(0, 0, 0);
      graphics.fillRect(34, 50, 108, 95);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(34, 50, 108, 95);
      if(this.gameResult == -1) {
         graphics.drawString("战役胜利!", 88, 58, Graphics.HCENTER | Graphics.TOP);
      }

      if(this.gameResult == -2) {
         graphics.drawString("战斗失败!", 88, 58, Graphics.HCENTER | Graphics.TOP);
      }

      graphics.drawString("杀敌人数:" + this.killCount, 88, 78, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("摧毁建筑物:" + this.destroyedBuildings, 88, 98, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("按任意键继续", 88, 118, Graphics.HCENTER | Graphics.TOP);
      graphics.translate(4, 0);
   }

   /**
    * The prompt puts confirm on the left and cancel on the right, matching the soft keys that
    * keyPressed checks.
    */
   public void drawDemolishConfirm(Graphics graphics) {
      int left = 6;
      int top = 120;
      int width = 155;
      int height = 80;
      graphics.setColor(255, 255, 255);
      graphics.fillRect(left, top, width, height);
      graphics.setColor(0, 0, 255);
      graphics.fillRect(left, top, width, 20);
      graphics.setColor(0, 0, 0);
      graphics.drawRect(left, top, width, height);
      graphics.setColor(255, 255, 255);
      graphics.drawString("注意！！", left + 2, top + 2, 0);
      graphics.setColor(0, 0, 0);
      graphics.drawString("你确定拆除该建筑", 84, top + 22, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("物么?", 84, top + 42, Graphics.HCENTER | Graphics.TOP);
      graphics.setColor(0, 0, 255);
      graphics.fillRect(left + 3, top + height - 22, 38, 20);
      graphics.fillRect(left + 114, top + height - 22, 38, 20);
      graphics.setColor(0, 0, 0);
      graphics.drawString("确 定", left + 5, top + height - 4, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawString("取 消", left + 116, top + height - 4, Graphics.BOTTOM | Graphics.LEFT);
      graphics.setColor(0, 0, 0);
      graphics.drawRect(left, top, width, height);
   }

   /**
    * Mode 1 draws a right-pointing triangle and mode 0 two vertical bars, both in the bottom-right
    * corner.
    */
   public void drawArrowIndicator(Graphics graphics, int mode) {
      graphics.setColor(0, 255, 0);
      if(mode == 1) {
         int end = 8;

         // Each pass draws two 1-pixel columns while start rises and end falls, so the columns
         // shrink toward the tip. Pass 0 spans y 190 to 182 at x 158 and 159; pass 4 is a single
         // point at y 186, x 166 and 167.
         for(int start = 0; start <= end; --end) {
            graphics.drawLine(2 * start + 158, 190 - start, 2 * start + 158, 190 - end);
            graphics.drawLine(2 * start + 1 + 158, 190 - start, 2 * start + 1 + 158, 190 - end);
            ++start;
         }
      } else if(mode == 0) {
         graphics.fillRect(158, 182, 3, 8);
         graphics.fillRect(163, 182, 3, 8);
         graphics.setColor(255, 255, 0);
         graphics.drawRect(158, 182, 3, 8);
         graphics.drawRect(163, 182, 3, 8);
      }

   }

   /**
    * Passes top 100 and left 2, since drawMenuBox takes top before left.
    */
   public void drawCommandMenu(Graphics graphics) {
      this.drawMenuBox(graphics, this.menuImage, 100, 2, 52, 12, this.menuIndex);
   }

   /**
    * With entryAnimation set, menuImage slides up from y = 2 * top by 25 pixels per paint. With
    * top 100 it is drawn at 200, 175, 150 and 125, then stops at 100 on the fifth paint, when
    * animStep * 25 reaches top. Only then does it draw the highlight and set menuActive.
    */
   public void drawMenuBox(Graphics graphics, Image image, int top, int left, int width, int height, int selected) {
      if(MainCanvas.entryAnimation) {
         int step = 25;
         graphics.drawImage(this.menuImage, left, top - step * MainCanvas.animStep + top, 0);
         if(MainCanvas.animStep * step >= top) {
            graphics.setColor(104, 252, 252);
            // In the animated form, rows are height + 2 apart, starting 16 pixels below the top.
            graphics.drawRect(left + 8, selected * (height + 2) + top + 16, width, height);
            this.menuActive = true;
         } else {
            ++MainCanvas.animStep;
         }
      } else {
         // Without the animation the passed image is drawn, and rows are height apart starting at
         // top + 2.
         graphics.drawImage(image, left, top, 0);
         graphics.setColor(104, 252, 252);
         graphics.drawRect(left + 3, selected * height + top + 2, width + 2, height);
      }

   }

   /**
    * Shared list for the build menu (type 0: 30-pixel rows, each with a player frame of one
    * building) and the recruit menu (type 1: 24-pixel rows over one army image). It also draws an
    * info box with the selected entry's name and cost. selected must be 0 to 3, since it indexes
    * the four-entry tables.
    */
   public void drawItemList(Graphics graphics, int count, int selected, int type) {
      this.menuHover = -1;
      int boxWidth;
      int itemHeight;
      if(type == 0) {
         boxWidth = 30;
         itemHeight = 30;
      } else {
         boxWidth = 24;
         itemHeight = 24;
      }

      // A grey rectangle offset by 4 pixels under the white one gives a drop shadow.
      graphics.setColor(198, 198, 198);
      graphics.fillRect(8, 4, boxWidth, count * itemHeight);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(4, 0, boxWidth, count * itemHeight);
      graphics.setColor(0, 0, 0);
      graphics.drawRect(4, 0, boxWidth, count * itemHeight);
      int row = 0;
      if(type == 0) {
         for(int i = 0; i < 4; ++i) {
            graphics.drawImage(this.buildingImages[i][0], 6, 2 + row * itemHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(6, 2 + row++ * itemHeight, 30, 30);
         }
      }

      if(type == 1) {
         graphics.drawImage(this.armyMenuImage, 6, 2, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(255, 0, 0);
      graphics.drawRect(5, selected * itemHeight, boxWidth, itemHeight);
      graphics.drawRect(4, selected * itemHeight + 1, boxWidth + 2, itemHeight);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(110, 160, 60, 35);
      graphics.setColor(0, 0, 0);
      graphics.drawRect(110, 160, 60, 35);
      if(type == 0) {
         graphics.drawString(this.buildingNames[selected], 114, 162, 0);
         graphics.drawString("$" + this.buildingCosts[selected], 114, 180, 0);
      }

      if(type == 1) {
         graphics.drawString(this.soldierNames[selected], 114, 162, 0);
         graphics.drawString("$" + this.soldierCosts[selected], 114, 180, 0);
      }

   }

   /**
    * Fills from (-4, -8) to cancel paint's translate and cover the whole screen. Text longer than
    * 8 characters is split after the eighth: a 12-character message shows 8 characters ending at y
    * 98 and 4 starting at y 102.
    */
   public void drawMessage(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(-4, -8, 176, 208);
      graphics.setColor(0xFFFFFF);
      if(this.messageText.length() > 8) {
         graphics.drawString(this.messageText.substring(0, 8), 84, 98, Graphics.HCENTER | Graphics.BOTTOM);
         graphics.drawString(this.messageText.substring(8, this.messageText.length()), 84, 102, Graphics.HCENTER | Graphics.TOP);
      } else {
         graphics.drawString(this.messageText, 84, 98, Graphics.HCENTER | Graphics.BOTTOM);
      }

      graphics.drawString("确定", 2, 198, Graphics.LEFT | Graphics.BOTTOM);
   }

   /**
    * Draws the current story page: an optional portrait with its two name lines, and the text
    * wrapped at 9 characters per line for at most 4 lines, so characters past the 36th are not
    * shown. Example: a 20-character text shows lines of 9, 9 and 2.
    */
   public void drawStoryDialog(Graphics graphics) {
      int left = -1;
      int top = 40;
      int width = 170;
      int height = 140;
      graphics.drawImage(this.panelImage, left, top, 0);
      graphics.setColor(196, 142, 84);
      graphics.fillRect(left + 3, top + height - 2, 36, 18);
      graphics.fillRect(left + 124, top + height - 2, 36, 18);
      graphics.setColor(255, 255, 255);
      graphics.drawRect(left + 3, top + height - 2, 36, 18);
      graphics.drawRect(left + 124, top + height - 2, 36, 18);
      graphics.setColor(0, 0, 0);
      // The left button's label changes on the last page, where the left soft key closes the
      // story.
      if(this.storyPage < this.storyLength - 1) {
         graphics.drawString("翻页", left + 10, top + height + 1, 0);
      } else {
         graphics.drawString("结束", left + 10, top + height + 1, 0);
      }

      graphics.drawString("取消", left + 131, top + height + 1, 0);
      int portraitTop = 20;
      // A portrait index of -1 or lower means no portrait and no names. Portrait 3 uses heroNames
      // 6 and 7.
      if(this.storyPortraitIndexes[this.storyPage] > -1) {
         graphics.drawImage(this.portraitImages[this.storyPortraitIndexes[this.storyPage]], left + 8, top + portraitTop, 0);
         graphics.setColor(255, 255, 255);
         graphics.drawRect(left + 8, top + portraitTop, 30, 40);

         for(int line = 0; line < 2; ++line) {
            graphics.drawString(this.heroNames[this.storyPortraitIndexes[this.storyPage] * 2 + line], left + 50, top + 25 + 18 * line, 0);
         }
      }

      int lineLength = 9;
      int lineHeight = 18;
      String text = this.storyTexts[this.storyPage];
      graphics.setColor(255, 255, 255);
      if(text.length() <= lineLength) {
         graphics.drawString(text, left + 8, top + 68 + 0 * lineHeight, 0);
      } else {
         graphics.drawString(text.substring(0, lineLength), left + 8, top + 68 + 0 * lineHeight, 0);
         if(text.length() < 2 * lineLength) {
            graphics.drawString(text.substring(lineLength, text.length()), left + 8, top + 68 + 1 * lineHeight, 0);
         } else {
            graphics.drawString(text.substring(lineLength, 2 * lineLength), left + 8, top + 68 + 1 * lineHeight, 0);
            if(text.length() < 3 * lineLength) {
               graphics.drawString(text.substring(2 * lineLength, text.length()), left + 8, top + 68 + 2 * lineHeight, 0);
            } else {
               graphics.drawString(text.substring(2 * lineLength, 3 * lineLength), left + 8, top + 68 + 2 * lineHeight, 0);
               if(text.length() < 4 * lineLength) {
                  graphics.drawString(text.substring(3 * lineLength, text.length()), left + 8, top + 68 + 3 * lineHeight, 0);
               } else {
                  graphics.drawString(text.substring(3 * lineLength, 4 * lineLength), left + 8, top + 68 + 3 * lineHeight, 0);
               }
            }
         }
      }

   }

   /**
    * col and row are view-relative. The shadow marks buildable, walkable tiles, meaning the build
    * zone.
    */
   public void drawShadow(Graphics graphics, int col, int row) {
      if(this.tiles[this.viewCol + col][this.viewRow + row].buildable && this.isWalkable(this.viewCol + col, this.viewRow + row)) {
         graphics.drawImage(this.shadowImage, col * this.tileSize, row * this.tileSize, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws one unit frame from its sheet, clipped to a single frame at (x - 5, y - 15). Frames are
    * 30 pixels, or 40 for kind 2; the column depends on facing and state, the row on pose.
    * Example: a busy kind 1 unit facing 2 with pose 1 uses column 6, so the sheet is drawn at (x -
    * 185, y - 45).
    */
   public void drawUnit(Graphics graphics, int kind, int side, int facing, boolean busy, int pose, int x, int y, int energy, int maxEnergy, boolean selected) {
      int frameSize = 30;
      if(kind == 2) {
         frameSize = 40;
      }

      int clipX = 0;
      int clipY = 0;
      int height = this.getHeight();
      int width = this.getWidth();
      int frameColumn;
      // Idle frames are columns 0 to 3 by facing; a busy soldier uses columns 4 to 7, and a busy
      // civilian always uses column 4.
      if(!busy) {
         frameColumn = facing;
      } else if(kind != 0) {
         frameColumn = facing + 4;
      } else {
         frameColumn = 4;
      }

      graphics.setClip(x - 5, y - 15, frameSize, frameSize);
      if(side == 0) {
         graphics.drawImage(this.headImages[kind], x - frameSize * frameColumn - 5, y - frameSize * pose - 15, Graphics.TOP | Graphics.LEFT);
      }

      if(side == 1) {
         graphics.drawImage(this.soldierImages[kind], x - frameSize * frameColumn - 5, y - frameSize * pose - 15, Graphics.TOP | Graphics.LEFT);
      }

      // Restores a clip the size of the canvas for the health bar and the drawing that follows.
      graphics.setClip(clipX, clipY, width, height);
      // The bar shows for a fighting soldier or any selected unit. Its fill is frameSize * energy
      // / maxEnergy, so 15 of 30 energy on a 30-pixel frame fills 15 pixels.
      if(busy && kind != 0 || selected) {
         if(side == 0) {
            graphics.setColor(255, 0, 0);
         } else {
            graphics.setColor(0, 0, 255);
         }

         graphics.fillRect(x - 5, y - 15, frameSize * energy / maxEnergy, 2);
         graphics.setColor(0, 0, 0);
         graphics.drawRect(x - 5, y - 15, frameSize, 2);
      }

   }

   /**
    * Status line at the top of the screen: gold, then population over cap.
    */
   public void drawStatusBar(Graphics graphics) {
      // The 10 by 5 clip shows only rows 5 to 9 of the arrow image, which is drawn 5 pixels above
      // the clip.
      graphics.setClip(2, this.screenHeight - 23, 10, 5);
      graphics.drawImage(this.arrowImage, 2, this.screenHeight - 28, 0);
      // In paint's translated coordinates this clip covers the whole 176 by 208 screen.
      graphics.setClip(-4, -8, 176, 208);
      graphics.drawImage(this.moneyImage, 30, 0, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString(this.gold + " ", 44, 0, 0);
      graphics.drawImage(this.electricImage, 100, 0, 0);
      graphics.drawString(this.currentPopulation + "/" + this.houseCapacity, 120, 0, 0);
   }

   public void drawBuildMenu(Graphics graphics) {
      this.buildMenuSize = 4;
      this.drawItemList(graphics, this.buildMenuSize, this.buildChoice, 0);
   }

   public void spawnTick() {
      this.spawnEnemy();
   }

   /**
    * Returns the first unit in list order that stands on (col, row) and belongs to a side other
    * than side. Returns -1 when the tile is off the map or holds no such unit.
    */
   public int findUnitAt(int side, int col, int row) {
      if(col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
         for(int i = 0; i < this.units.size(); ++i) {
            Sprite unit = (Sprite)this.units.elementAt(i);
            if(unit.tileX() == col && unit.tileY() == row && side != unit.side) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Scans the diamond of cells within Manhattan distance radius and returns the last opposing
    * unit found, which is not necessarily the closest. cellCount is 2r^2 + 2r + 1, the size of
    * that diamond: 5 for r = 1, 13 for r = 2, and only the centre for r = 0.
    */
   public int findNearestUnit(int side, int col, int row, int radius) {
      int result = -1;
      int cellCount = radius * (4 + (radius - 1) * 2) + 1;
      int dx = radius * -1;
      int dy = 0;

      // Walk every cell of the diamond with the given radius
      for(int i = 0; i < cellCount; ++i) {
         int found = this.findUnitAt(side, col + dx, row + dy);
         if(found != -1) {
            result = found;
         }

         // Walks each column top to bottom, leftmost column first. At a column's bottom edge it
         // steps right and jumps to the top of the next column. For r = 1 the cells are visited as
         // (-1, 0), (0, -1), (0, 0), (0, 1), (1, 0).
         if(this.abs(dx) + this.abs(dy) == radius && dy >= 0) {
            ++dx;
            dy = this.abs(dx) - radius;
         } else {
            ++dy;
         }
      }

      return result;
   }

   /**
    * Looks along one direction at steps 1 to distance - 1 and returns the first opposing unit it
    * finds, or -1. With distance 3 it checks the tiles 1 and 2 away; an unknown direction returns
    * -1.
    */
   public int findUnitInDirection(int side, int col, int row, int direction, int distance) {
      if(direction == 0) {
         for(int step = 1; step < distance; ++step) {
            int found = this.findUnitAt(side, col, row - step);
            if(found != -1) {
               return found;
            }
         }
      }

      if(direction == 1) {
         for(int step = 1; step < distance; ++step) {
            int found = this.findUnitAt(side, col, row + step);
            if(found != -1) {
               return found;
            }
         }
      }

      if(direction == 2) {
         for(int step = 1; step < distance; ++step) {
            int found = this.findUnitAt(side, col - step, row);
            if(found != -1) {
               return found;
            }
         }
      }

      if(direction == 3) {
         for(int step = 1; step < distance; ++step) {
            int found = this.findUnitAt(side, col + step, row);
            if(found != -1) {
               return found;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Returns the first unit of either side on (col, row), or -1 when the tile is off the map or
    * empty. Callers use it as the occupancy test.
    */
   public int unitIndexAt(int col, int row) {
      if(col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
         for(int i = 0; i < this.units.size(); ++i) {
            Sprite unit = (Sprite)this.units.elementAt(i);
            if(unit.tileX() == col && unit.tileY() == row) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * When the canvas is hidden, a right soft key press is sent unless the game is already paused;
    * during plain play that clears the selection and pauses through handleCommand(5). Music stops
    * when it is enabled and empire.phase is 2, the phase showNotify sets.
    */
   public void hideNotify() {
      if(!this.paused) {
         this.keyPressed(this.rightSoftKey);
      }

      if(this.empire.musicEnabled && this.empire.phase == 2) {
         System.out.println("M_S");
         this.empire.stopMusic();
      }

   }

   /**
    * Key handling: the soft keys by key code, the arrows and FIRE by game action.
    */
   public void keyPressed(int keyCode) {
      // While paused, only the right soft key gets through; in plain play it turns the pause off
      // again through handleCommand(5).
      if(!this.paused || keyCode == this.rightSoftKey) {
         // A message is handled before anything else, and dismissing it opens the command menu.
         if(this.messageShown && keyCode == this.leftSoftKey) {
            this.messageShown = false;
            this.commandMenuOpen = true;
            MainCanvas.animStep = 0;
            return;
         }

         // Once the game is decided, any key leaves to the chapter list.
         if(this.gameResult != 0) {
            // After a win, lastChapter advances only when this level is the next one to unlock and
            // lastChapter is still below 5. Replaying an earlier level therefore changes nothing.
            if(this.gameResult == -1 && (this.empire.lastChapter < 5 && this.empire.lastChapter + 1 == this.levelType)) {
               ++this.empire.lastChapter;
               this.empire.saveProgress();
            }

            this.empire.showChapterList(0, true);
         } else {
            int action = 0;
            // Soft key codes are negative device codes, so only the other keys are passed to
            // getGameAction.
            if(keyCode != this.leftSoftKey && keyCode != this.rightSoftKey) {
               action = this.getGameAction(keyCode);
            }

            // In the story, the left soft key turns the page and closes the story after the last
            // page; the right soft key skips the rest.
            if(this.storyOpen) {
               if(keyCode == this.leftSoftKey) {
                  ++this.storyPage;
                  if(this.storyPage == this.storyLength) {
                     this.storyOpen = false;
                     this.menuActive = false;
                  }

                  this.repaint();
                  this.serviceRepaints();
               }

               if(keyCode == this.rightSoftKey) {
                  this.storyOpen = false;
                  this.menuActive = false;
               }

            } else if(!this.commandMenuOpen && !this.buildMenuOpen && !this.recruitMenuOpen && !this.demolishConfirm && !this.messageShown) {
               // With no overlay open, keys drive scrolling, selection and orders.
               if(this.scrollMode) {
                  if(action == LEFT && this.viewCol > 0) {
                     --this.viewCol;
                  }

                  // viewCol stays within 0 to mapCols - viewCols, so the 7-column view never
                  // passes the map edge.
                  if(action == RIGHT && this.viewCol < this.mapCols - this.viewCols) {
                     ++this.viewCol;
                  }

                  if(action == UP && this.viewRow > 0) {
                     --this.viewRow;
                  }

                  if(action == DOWN && this.viewRow < this.mapRows - this.viewRows) {
                     ++this.viewRow;
                  }

                  if(action == FIRE || keyCode == this.leftSoftKey || keyCode == this.rightSoftKey) {
                     this.scrollMode = false;
                  }

               } else {
                  // '*' cycles through the player's units
                  if(keyCode == KEY_STAR) {
                     // Steps to the next player unit after the current selection, wrapping past
                     // the end to -1 and on to 0, and stops if it comes back to where it started.
                     // Example: with units player, enemy, player and unit 2 selected, next runs 3,
                     // -1, 0 and selects 0.
                     int next = this.selectedUnit;

                     try {
                        while(++next < 0 || next >= this.units.size() || ((Sprite)this.units.elementAt(next)).side != 0) {
                           if(next >= this.units.size() - 1) {
                              next = -1;
                           }

                           if(next == this.selectedUnit) {
                              break;
                           }
                        }

                        this.selectUnit(next);
                     } catch (Exception ex) {
                        ;
                     }

                     return;
                  }

                  // '#' toggles selection of all player soldiers
                  if(keyCode == KEY_POUND) {
                     // Leaving building selection first hides every building bar.
                     if(this.selectedBuildingType != -1) {
                        for(int col = 0; col < this.mapCols; ++col) {
                           for(int row = 0; row < this.mapRows; ++row) {
                              this.tiles[col][row].showBar = false;
                           }
                        }

                        this.selectedBuildingType = -1;
                     }

                     // The first press selects every player soldier; the second clears all
                     // selection.
                     if(!this.allSelected) {
                        this.allSelected = true;

                        for(int i = 0; i < this.units.size(); ++i) {
                           if(((Sprite)this.units.elementAt(i)).side == 0 && ((Sprite)this.units.elementAt(i)).kind != 0) {
                              ((Sprite)this.units.elementAt(i)).selected = true;
                           }
                        }
                     } else {
                        this.selectedUnit = -1;
                        this.selectedGroup = -1;
                        this.allSelected = false;

                        for(int i = 0; i < this.units.size(); ++i) {
                           ((Sprite)this.units.elementAt(i)).selected = false;
                        }
                     }

                     return;
                  }

                  // Keys 1 to 3 select all player units of kinds 1 to 3.
                  if(keyCode == KEY_NUM1) {
                     this.selectGroup(1);
                     return;
                  }

                  if(keyCode == KEY_NUM2) {
                     this.selectGroup(2);
                     return;
                  }

                  if(keyCode == KEY_NUM3) {
                     this.selectGroup(3);
                     return;
                  }

                  // Returning here stops keys 4, 6 and 8 from reaching the getGameAction checks
                  // below, so they neither move the cursor nor fire.
                  if(keyCode == KEY_NUM4) {
                     return;
                  }

                  if(keyCode == KEY_NUM6) {
                     return;
                  }

                  if(keyCode == KEY_NUM8) {
                     return;
                  }

                  if(action == LEFT || action == RIGHT || action == UP || action == DOWN) {
                     // The cursor moves within the visible area; at an edge the view scrolls
                     // instead and the cursor stays where it is.
                     if(action == LEFT) {
                        if(this.cursorCol > 0) {
                           --this.cursorCol;
                           return;
                        }

                        if(this.viewCol > 0) {
                           --this.viewCol;
                        }
                     }

                     // Moving right or down stops at the last map column or row.
                     if(action == RIGHT && this.cursorCol + this.viewCol < this.mapCols - 1) {
                        if(this.cursorCol < this.viewCols - 1) {
                           ++this.cursorCol;
                           return;
                        }

                        if(this.viewCol < this.mapCols) {
                           ++this.viewCol;
                        }
                     }

                     if(action == UP) {
                        if(this.cursorRow > 0) {
                           --this.cursorRow;
                           return;
                        }

                        if(this.viewRow > 0) {
                           --this.viewRow;
                        }
                     }

                     if(action == DOWN && this.cursorRow + this.viewRow < this.mapRows - 1) {
                        if(this.cursorRow < this.viewRows - 1) {
                           ++this.cursorRow;
                           return;
                        }

                        if(this.viewRow < this.mapRows) {
                           ++this.viewRow;
                        }
                     }

                     return;
                  }

                  if(action == FIRE) {
                     try {
                        // FIRE acts on the tile under the cursor. The checks run in order and most
                        // of them return, so the first match usually decides.
                        int clicked = -1;
                        int index = this.unitIndexAt(this.cursorCol + this.viewCol, this.cursorRow + this.viewRow);
                        // With everything selected, an own building switches to building
                        // selection, and any other tile becomes the destination of every player
                        // soldier.
                        if(this.allSelected) {
                           if(this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].building != -1 && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].owner == 0) {
                              this.selectedUnit = -1;
                              this.selectedGroup = -1;
                              this.allSelected = false;

                              for(int i = 0; i < this.units.size(); ++i) {
                                 ((Sprite)this.units.elementAt(i)).selected = false;
                              }

                              this.selectedBuildingType = this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].building;

                              for(int col = 0; col < this.mapCols; ++col) {
                                 for(int row = 0; row < this.mapRows; ++row) {
                                    this.tiles[col][row].showBar = false;
                                 }
                              }

                              this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].showBar = true;
                              // Here type 2 opens recruiting, once it is more than half built
                              // (timer above 12 of 24) and nothing else is training.
                              if(this.selectedBuildingType == 2 && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].timer > 12 && this.trainingType == -1) {
                                 this.recruitMenuOpen = true;
                                 this.menuActive = true;
                                 this.repaint();
                                 this.serviceRepaints();
                              }

                              return;
                           }

                           for(int i = 0; i < this.units.size(); ++i) {
                              if(((Sprite)this.units.elementAt(i)).side == 0 && ((Sprite)this.units.elementAt(i)).kind != 0) {
                                 ((Sprite)this.units.elementAt(i)).col = this.cursorCol + this.viewCol;
                                 ((Sprite)this.units.elementAt(i)).row = this.cursorRow + this.viewRow;
                              }
                           }

                           return;
                        }

                        // An own building on a tile with no unit becomes the selected building.
                        // This branch does not return, so the unit checks below still run
                        // afterwards.
                        if(index == -1 && this.inBounds(this.viewCol + this.cursorCol, this.viewRow + this.cursorRow) && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].building != -1 && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].owner == 0) {
                           // The unit selection is kept only when the building is type 3 or
                           // selectedUnit is 0.
                           if(this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].building != 3 && this.selectedUnit != 0) {
                              for(int i = 0; i < this.units.size(); ++i) {
                                 ((Sprite)this.units.elementAt(i)).selected = false;
                              }

                              this.selectedUnit = -1;
                              this.selectedGroup = -1;
                              this.allSelected = false;
                           }

                           this.selectedBuildingType = this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].building;

                           for(int col = 0; col < this.mapCols; ++col) {
                              for(int row = 0; row < this.mapRows; ++row) {
                                 this.tiles[col][row].showBar = false;
                              }
                           }

                           this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].showBar = true;
                           if(this.selectedBuildingType == 2 && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].timer > 12 && this.trainingType == -1) {
                              this.recruitMenuOpen = true;
                              this.menuActive = true;
                              this.repaint();
                              this.serviceRepaints();
                           }

                           // A type 0 building with any timer left shows the build zone.
                           if(this.selectedBuildingType == 0 && this.tiles[this.viewCol + this.cursorCol][this.viewRow + this.cursorRow].timer > 0) {
                              this.showHighlights = true;
                           }
                        }

                        // With nothing selected and an own unit under the cursor, that unit is
                        // selected and any building selection is dropped.
                        if(this.selectedUnit == -1 && this.selectedGroup == -1 && index != -1 && ((Sprite)this.units.elementAt(index)).side == 0) {
                           if(this.selectedBuildingType != -1) {
                              for(int col = 0; col < this.mapCols; ++col) {
                                 for(int row = 0; row < this.mapRows; ++row) {
                                    this.tiles[col][row].showBar = false;
                                 }
                              }

                              this.selectedBuildingType = -1;
                           }

                           if(this.units.size() != 0 && index >= 0 && index < this.units.size()) {
                              this.selectedUnit = index;
                              ((Sprite)this.units.elementAt(index)).selected = true;
                           }

                           return;
                        }

                        // With one unit selected and the cursor on another tile, an enemy there or
                        // an empty tile becomes its destination, while an own unit there takes
                        // over the selection.
                        if(this.selectedUnit != -1 && this.selectedGroup == -1 && this.selectedUnit != index) {
                           if(index != -1) {
                              if(this.units.size() != 0 && index >= 0 && index < this.units.size() && ((Sprite)this.units.elementAt(index)).side == 1) {
                                 ((Sprite)this.units.elementAt(this.selectedUnit)).col = this.cursorCol + this.viewCol;
                                 ((Sprite)this.units.elementAt(this.selectedUnit)).row = this.cursorRow + this.viewRow;
                                 return;
                              }

                              if(((Sprite)this.units.elementAt(index)).side == 0) {
                                 if(this.selectedUnit < 0 || this.selectedUnit >= this.units.size()) {
                                    for(int i = 0; i < this.units.size(); ++i) {
                                       ((Sprite)this.units.elementAt(i)).selected = false;
                                    }

                                    this.selectedGroup = -1;
                                    index = this.unitIndexAt(this.cursorCol + this.viewCol, this.cursorRow + this.viewRow);
                                 } else {
                                    ((Sprite)this.units.elementAt(this.selectedUnit)).selected = false;
                                 }

                                 this.selectedUnit = index;
                                 this.allSelected = false;
                                 if(this.selectedUnit >= 0 && this.selectedUnit < this.units.size()) {
                                    ((Sprite)this.units.elementAt(this.selectedUnit)).selected = true;
                                    return;
                                 }
                              }

                              return;
                           }

                           if(this.units.size() != 0 && this.selectedUnit >= 0 && this.selectedUnit < this.units.size()) {
                              ((Sprite)this.units.elementAt(this.selectedUnit)).col = this.cursorCol + this.viewCol;
                              ((Sprite)this.units.elementAt(this.selectedUnit)).row = this.cursorRow + this.viewRow;
                           }

                           return;
                        }

                        // FIRE on the selected unit itself: a soldier widens the selection to
                        // every own unit of its kind, while a civilian opens the build menu.
                        if(this.selectedUnit != -1 && this.selectedGroup == -1 && this.selectedUnit == index && index >= 0 && index < this.units.size()) {
                           if(((Sprite)this.units.elementAt(index)).kind != 0) {
                              if(((Sprite)this.units.elementAt(index)).side == 0) {
                                 this.selectedGroup = ((Sprite)this.units.elementAt(index)).kind;

                                 for(int i = 0; i < this.units.size(); ++i) {
                                    if(((Sprite)this.units.elementAt(i)).kind == this.selectedGroup && ((Sprite)this.units.elementAt(i)).side == 0) {
                                       ((Sprite)this.units.elementAt(i)).selected = true;
                                    }
                                 }
                              }

                              this.selectedUnit = -1;
                              return;
                           }

                           this.buildMenuOpen = true;
                           return;
                        }

                        // With a group selected, an enemy or an empty tile becomes the group's
                        // destination, and an own unit there replaces the group as a single
                        // selection.
                        if(this.selectedGroup != -1) {
                           if(index != -1) {
                              if(((Sprite)this.units.elementAt(index)).side == 1) {
                                 for(int i = 0; i < this.units.size(); ++i) {
                                    if(((Sprite)this.units.elementAt(i)).side == 0 && ((Sprite)this.units.elementAt(i)).kind == this.selectedGroup) {
                                       ((Sprite)this.units.elementAt(i)).col = this.cursorCol + this.viewCol;
                                       ((Sprite)this.units.elementAt(i)).row = this.cursorRow + this.viewRow;
                                    }
                                 }

                                 return;
                              }

                              if(this.units.size() != 0 && index >= 0 && index < this.units.size() && index != -1 && this.selectedGroup != -1) {
                                 for(int i = 0; i < this.units.size(); ++i) {
                                    if(((Sprite)this.units.elementAt(i)).kind == this.selectedGroup) {
                                       ((Sprite)this.units.elementAt(i)).selected = false;
                                    }
                                 }

                                 this.selectedUnit = index;
                                 ((Sprite)this.units.elementAt(this.selectedUnit)).selected = true;
                                 this.selectedGroup = -1;
                                 return;
                              }

                              return;
                           }

                           for(int i = 0; i < this.units.size(); ++i) {
                              if(((Sprite)this.units.elementAt(i)).side == 0 && ((Sprite)this.units.elementAt(i)).kind == this.selectedGroup) {
                                 ((Sprite)this.units.elementAt(i)).col = this.cursorCol + this.viewCol;
                                 ((Sprite)this.units.elementAt(i)).row = this.cursorRow + this.viewRow;
                              }
                           }

                           return;
                        }
                     } catch (Exception ex) {
                        // Any exception while handling FIRE drops every selection and building
                        // bar, back to a plain state.
                        System.out.println("error");

                        for(int i = 0; i < this.units.size(); ++i) {
                           ((Sprite)this.units.elementAt(i)).selected = false;
                        }

                        this.selectedUnit = -1;
                        this.selectedGroup = -1;
                        this.selectedBuildingType = -1;
                        this.allSelected = false;

                        for(int col = 0; col < this.mapCols; ++col) {
                           for(int row = 0; row < this.mapRows; ++row) {
                              this.tiles[col][row].showBar = false;
                           }
                        }
                     }
                  }

                  // The left soft key opens the command menu.
                  if(keyCode == this.leftSoftKey) {
                     this.commandMenuOpen = true;
                     return;
                  }

                  // The right soft key clears all selection and toggles the pause.
                  if(keyCode == this.rightSoftKey) {
                     for(int i = 0; i < this.units.size(); ++i) {
                        ((Sprite)this.units.elementAt(i)).selected = false;
                     }

                     this.selectedUnit = -1;
                     this.selectedGroup = -1;
                     this.selectedBuildingType = -1;
                     this.allSelected = false;

                     for(int col = 0; col < this.mapCols; ++col) {
                        for(int row = 0; row < this.mapRows; ++row) {
                           this.tiles[col][row].showBar = false;
                        }
                     }

                     this.handleCommand(5);
                     return;
                  }

               }
            } else {
               if(this.commandMenuOpen) {
                  if(action == UP) {
                     // (menuIndex + 4) % 5 steps back one row with wrap-around, so row 0 becomes
                     // row 4.
                     this.menuIndex = (this.menuIndex + 4) % 5;
                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  if(action == DOWN) {
                     this.menuIndex = (this.menuIndex + 1) % 5;
                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  // menuIndex is reset after the command runs, so the menu reopens on row 0.
                  if(keyCode == this.leftSoftKey || action == FIRE) {
                     this.handleCommand(1);
                     this.menuIndex = 0;
                     this.commandMenuOpen = false;
                     MainCanvas.animStep = 0;
                  }
               } else if(this.buildMenuOpen) {
                  if(action == UP) {
                     --this.buildChoice;
                     if(this.buildChoice == -1) {
                        this.buildChoice = this.buildMenuSize - 1;
                     }

                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  if(action == DOWN) {
                     ++this.buildChoice;
                     if(this.buildChoice == this.buildMenuSize) {
                        this.buildChoice = 0;
                     }

                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  if(keyCode == this.leftSoftKey || action == FIRE) {
                     this.handleCommand(2);
                     // The choice resets after every attempt, whether the building was placed or
                     // refused.
                     this.buildChoice = 0;
                     this.buildMenuOpen = false;
                  }
               } else if(this.recruitMenuOpen) {
                  if(action == UP) {
                     --this.recruitChoice;
                     if(this.recruitChoice == -1) {
                        this.recruitChoice = this.recruitMenuSize - 1;
                     }

                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  if(action == DOWN) {
                     ++this.recruitChoice;
                     if(this.recruitChoice == this.recruitMenuSize) {
                        this.recruitChoice = 0;
                     }

                     this.repaint();
                     this.serviceRepaints();
                     return;
                  }

                  if(keyCode == this.leftSoftKey || action == FIRE) {
                     this.handleCommand(4);
                     this.recruitChoice = 0;
                     this.recruitMenuOpen = false;
                  }
               } else if(this.demolishConfirm && (keyCode == this.leftSoftKey || action == FIRE)) {
                  // Confirming demolishes the building under the cursor, first cancelling the
                  // training if this is the barracks doing it.
                  if(this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building == 2 && this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].owner == 0 && this.trainingType != -1 && this.trainCol == this.cursorCol + this.viewCol && this.trainRow == this.cursorRow + this.viewRow) {
                     this.trainingType = -1;
                     this.trainCol = -1;
                     this.trainRow = -1;
                  }

                  // Gives back the 2 capacity a finished type 1 building added. The refund that
                  // follows is half the cost: 150 for 300, or 50 for 100.
                  if(this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building == 1 && this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].owner == 0 && this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].finished) {
                     this.houseCapacity -= 2;
                     if(this.houseCapacity < 0) {
                        this.houseCapacity = 0;
                     }
                  }

                  // Demolishing refunds half of the building cost
                  this.gold += this.buildingCosts[this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building] / 2;
                  this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].building = -1;
                  this.tiles[this.cursorCol + this.viewCol][this.cursorRow + this.viewRow].timer = 0;
                  this.demolishConfirm = false;
                  this.menuActive = false;
               }

               // The right soft key closes whichever menu or prompt is open and resets every
               // choice.
               if(keyCode == this.rightSoftKey) {
                  this.menuActive = false;
                  this.menuIndex = 0;
                  this.commandMenuOpen = false;
                  this.buildChoice = 0;
                  this.buildMenuOpen = false;
                  this.recruitChoice = 0;
                  this.recruitMenuOpen = false;
                  this.demolishConfirm = false;
                  MainCanvas.animStep = 0;
               }

            }
         }
      }
   }

   /**
    * Draws a frame in layers. First come terrain, build-zone shadows and buildings, then fog, the
    * training bar, effects, units, projectiles and the cursor. Then come the border strips and the
    * status bar, and last the overlays, so a message covers everything.
    */
   public void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      // All map drawing is shifted by (4, 8). Overlays that draw at (-4, -8) undo the shift to
      // reach the screen corner.
      graphics.translate(4, 8);

      for(int col = 0; col < this.viewCols; ++col) {
         for(int row = 0; row < this.viewRows; ++row) {
            // Indexes outside 0 to 27 have no terrain frame, so those tiles stay black.
            if(this.tiles[this.viewCol + col][this.viewRow + row].index >= 0 && this.tiles[this.viewCol + col][this.viewRow + row].index < 28) {
               graphics.drawImage(this.terrainImages[this.tiles[this.viewCol + col][this.viewRow + row].index], col * this.tileSize, row * this.tileSize, Graphics.TOP | Graphics.LEFT);
            }

            if(this.showHighlights) {
               this.drawShadow(graphics, col, row);
            }

            if(this.tiles[this.viewCol + col][this.viewRow + row].building != -1) {
               // Building frames are 30 pixels and are drawn 6 up and 6 left, so they overhang the
               // 24-pixel tile.
               graphics.drawImage(this.buildingImages[this.tiles[this.viewCol + col][this.viewRow + row].building][this.tiles[this.viewCol + col][this.viewRow + row].owner], col * this.tileSize - 6, row * this.tileSize - 6, Graphics.TOP | Graphics.LEFT);
               // Progress or health bar: the green fill is timer pixels wide out of 24, so timer
               // 12 fills half.
               if(this.tiles[this.viewCol + col][this.viewRow + row].showBar) {
                  graphics.setColor(255, 255, 255);
                  graphics.fillRect(col * this.tileSize - 2, row * this.tileSize, 24, 5);
                  graphics.setColor(0, 255, 0);
                  graphics.fillRect(col * this.tileSize - 2, row * this.tileSize, this.tiles[this.viewCol + col][this.viewRow + row].timer, 4);
                  graphics.setColor(0, 0, 0);
                  graphics.drawRect(col * this.tileSize - 2, row * this.tileSize, 24, 4);
               }
            }
         }
      }

      // Fog is drawn in its own pass so it lies over every building.
      for(int col = 0; col < this.viewCols; ++col) {
         for(int row = 0; row < this.viewRows; ++row) {
            if(this.empire.fogShown && col + this.viewCol < this.mapCols && row + this.viewRow < this.mapRows && this.tiles[col + this.viewCol][row + this.viewRow].fogged) {
               graphics.drawImage(this.fogImage, col * this.tileSize, row * this.tileSize, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      if(this.trainingType != -1) {
         this.drawTrainingProgress(graphics);
      }

      // Death effects hold pixel positions and are offset by the view in pixels. Building effects
      // (posX 10) hold tiles and are offset in tiles.
      for(int i = 0; i < this.effects.size(); ++i) {
         Bounds effect = (Bounds)this.effects.elementAt(i);
         if(effect.posX == 0 && effect.posY == 0) {
            graphics.drawImage(this.effectImages[0], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 1 && effect.posY == 0) {
            graphics.drawImage(this.effectImages[1], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 2 && effect.posY == 0) {
            graphics.drawImage(this.effectImages[2], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 3 && effect.posY == 0) {
            graphics.drawImage(this.effectImages[0], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 0 && effect.posY == 1) {
            graphics.drawImage(this.effectImages[3], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 1 && effect.posY == 1) {
            graphics.drawImage(this.effectImages[4], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 2 && effect.posY == 1) {
            graphics.drawImage(this.effectImages[5], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 3 && effect.posY == 1) {
            graphics.drawImage(this.effectImages[0], effect.boxWidth - this.viewCol * this.tileSize, effect.boxHeight - this.viewRow * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }

         if(effect.posX == 10) {
            graphics.drawImage(this.effectImages[6], (effect.boxWidth - this.viewCol) * this.tileSize, (effect.boxHeight - this.viewRow) * this.tileSize, Graphics.TOP | Graphics.LEFT);
         }
      }

      for(int i = 0; i < this.units.size(); ++i) {
         Sprite unit = (Sprite)this.units.elementAt(i);
         // Own units are always drawn; enemy units only when fog is off or their tile is clear.
         // Units outside the view's pixel range are skipped.
         if((unit.side == 0 || unit.side == 1 && (!this.empire.fogShown || !this.tiles[unit.tileX()][unit.tileY()].fogged)) && unit.pixelX >= this.viewCol * this.tileSize && unit.pixelX <= this.viewCol * this.tileSize + this.screenWidth && unit.pixelY >= this.viewRow * this.tileSize && unit.pixelY <= this.viewRow * this.tileSize + this.screenHeight) {
            int screenX = unit.pixelX - this.viewCol * this.tileSize;
            int screenY = unit.pixelY - this.viewRow * this.tileSize;
            this.drawUnit(graphics, unit.kind, unit.side, unit.facing, unit.busy, unit.pose, screenX, screenY, unit.energy, unit.maxEnergy, unit.selected);
         }
      }

      // Projectiles advance once per paint, so their speed follows the repaint rate.
      for(int i = 0; i < this.projectiles.size(); ++i) {
         graphics.drawImage(this.projectileImages[((MovingPiece)this.projectiles.elementAt(i)).direction], ((MovingPiece)this.projectiles.elementAt(i)).x - this.viewCol * this.tileSize - 9, ((MovingPiece)this.projectiles.elementAt(i)).y - this.viewRow * this.tileSize - 23, 0);
         if(!((MovingPiece)this.projectiles.elementAt(i)).advance()) {
            this.projectiles.removeElement(this.projectiles.elementAt(i));
         }
      }

      // The cursor position is view-relative, so no view offset is subtracted.
      graphics.drawImage(this.cursorImage, this.cursorCol * this.tileSize + 5, this.cursorRow * this.tileSize, 0);
      graphics.setClip(-4, -8, 176, 208);

      for(int row = 0; row <= this.viewRows; ++row) {
         graphics.drawImage(this.rowImage, this.getWidth() - 8, row * this.tileSize - 4, 0);
         graphics.drawImage(this.rowImage, 0, row * this.tileSize - 4, Graphics.RIGHT | Graphics.TOP);
      }

      this.drawStatusBar(graphics);

      for(int col = 0; col < this.viewCols; ++col) {
         graphics.drawImage(this.rowImageAlt, col * this.tileSize, -8, 0);
         graphics.drawImage(this.rowImageAlt, col * this.tileSize, this.getHeight() - 16, 0);
      }

      if(this.commandMenuOpen) {
         this.drawCommandMenu(graphics);
      }

      if(this.scrollMode) {
         this.drawMinimap(graphics);
      }

      if(this.showGrid) {
         graphics.setColor(0);

         for(int col = 0; col < this.viewCols; ++col) {
            graphics.drawLine(col * 24, 0, col * 24, this.screenHeight);
         }

         for(int row = 0; row < this.viewRows; ++row) {
            graphics.drawLine(0, row * 24, this.screenWidth, row * 24);
         }
      }

      if(this.buildMenuOpen) {
         this.drawBuildMenu(graphics);
      }

      if(this.recruitMenuOpen) {
         this.drawRecruitMenu(graphics);
      }

      if(this.demolishConfirm) {
         this.drawDemolishConfirm(graphics);
      }

      if(this.gameResult != 0) {
         this.drawGameResult(graphics);
      }

      if(this.storyOpen) {
         this.drawStoryDialog(graphics);
      }

      if(this.paused) {
         graphics.setColor(0);
         graphics.fillRect(64, 102, 40, 20);
         graphics.setColor(0xFFFFFF);
         graphics.drawString("暂停", 84, 104, Graphics.HCENTER | Graphics.TOP);
         this.drawArrowIndicator(graphics, 0);
      }

      // The arrow indicator shows only in plain play with no overlay open.
      if(!this.scrollMode && !this.commandMenuOpen && !this.buildMenuOpen && !this.recruitMenuOpen && !this.demolishConfirm && !this.storyOpen && !this.paused && !this.messageShown && this.gameResult == 0) {
         this.drawArrowIndicator(graphics, 1);
      }

      if(this.messageShown) {
         this.drawMessage(graphics);
      }

   }

   /**
    * Bar above the training barracks. Its fill is the barracks' timer scaled by progress: with
    * timer 24 and 12 of 24 ticks done it is 12 pixels, while a barracks damaged to timer 12 fills
    * at most 12.
    */
   public void drawTrainingProgress(Graphics graphics) {
      if(this.trainingProgress < this.trainingTime) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect((this.trainCol - this.viewCol) * this.tileSize - 2, (this.trainRow - this.viewRow) * this.tileSize - 5, 24, 5);
         graphics.setColor(0, 0, 255);
         graphics.fillRect((this.trainCol - this.viewCol) * this.tileSize - 2, (this.trainRow - this.viewRow) * this.tileSize + 1 - 5, this.tiles[this.trainCol][this.trainRow].timer * this.trainingProgress / this.trainingTime, 3);
         graphics.setColor(0, 0, 0);
         graphics.drawRect((this.trainCol - this.viewCol) * this.tileSize - 2, (this.trainRow - this.viewRow) * this.tileSize - 5, 24, 4);
      }

   }

   /**
    * Stores the text that drawMessage shows and returns it; callers set messageShown themselves.
    */
   public String setMessage(String text) {
      this.messageText = text;
      return this.messageText;
   }

   /**
    * Starts the music when it is enabled and records phase 2, which hideNotify checks before
    * stopping it.
    */
   public void showNotify() {
      if(this.empire.musicEnabled) {
         System.out.println("M_p");
         this.empire.playMusic();
         this.empire.phase = 2;
      }

   }

   /**
    * Clears the fog within Manhattan distance unit.range of the unit, walking the same diamond as
    * findNearestUnit; inBounds skips cells off the map.
    */
   public void revealAround(Sprite unit) {
      int range = unit.range;
      int cellCount = range * (4 + (range - 1) * 2) + 1;
      int dx = range * -1;
      int dy = 0;

      // Clear fog on every cell of the diamond around the unit
      for(int i = 0; i < cellCount; ++i) {
         int col = unit.tileX() + dx;
         int row = unit.tileY() + dy;
         if(this.inBounds(col, row)) {
            this.tiles[col][row].fogged = false;
         }

         if(this.abs(dx) + this.abs(dy) == range && dy >= 0) {
            ++dx;
            dy = this.abs(dx) - range;
         } else {
            ++dy;
         }
      }

   }

   /**
    * Training step for each tick. Progress rises by 1 until it equals trainingTime, so with 24 the
    * recruit appears on the 25th call, and only once no unit stands on the barracks tile; until
    * then it waits. The recruit then heads for the first free neighbour (below, left, above,
    * right) with terrain 0 to 11, or stays on the barracks if none is free.
    */
   public void finishTraining() {
      if(this.trainingType != -1) {
         if(this.trainingTime > this.trainingProgress) {
            ++this.trainingProgress;
         } else if(this.unitIndexAt(this.trainCol, this.trainRow) == -1) {
            Sprite recruit = new Sprite(this.trainingType, this.trainCol, this.trainRow, 0, 1);
            this.units.addElement(recruit);

            // Send the new unit to a free neighbouring tile
            try {
               if(this.trainRow < this.mapRows - 1 && this.unitIndexAt(this.trainCol, this.trainRow + 1) == -1 && this.tiles[this.trainCol][this.trainRow + 1].index >= 0 && this.tiles[this.trainCol][this.trainRow + 1].index < 12) {
                  recruit.col = this.trainCol;
                  recruit.row = this.trainRow + 1;
               } else if(this.trainCol > 0 && this.unitIndexAt(this.trainCol - 1, this.trainRow) == -1 && this.tiles[this.trainCol - 1][this.trainRow].index >= 0 && this.tiles[this.trainCol - 1][this.trainRow].index < 12) {
                  recruit.col = this.trainCol - 1;
                  recruit.row = this.trainRow;
               } else if(this.trainRow > 0 && this.unitIndexAt(this.trainCol, this.trainRow - 1) == -1 && this.tiles[this.trainCol][this.trainRow - 1].index >= 0 && this.tiles[this.trainCol][this.trainRow - 1].index < 12) {
                  recruit.col = this.trainCol;
                  recruit.row = this.trainRow - 1;
               } else if(this.trainCol < this.mapCols - 1 && this.unitIndexAt(this.trainCol + 1, this.trainRow) == -1 && this.tiles[this.trainCol + 1][this.trainRow].index >= 0 && this.tiles[this.trainCol + 1][this.trainRow].index < 12) {
                  recruit.col = this.trainCol + 1;
                  recruit.row = this.trainRow;
               }
            } catch (Exception ex) {
               ;
            }

            // Frees the training slot. The recruit was already counted in currentPopulation when
            // it was ordered.
            this.trainingType = -1;
         }
      }

   }
}
