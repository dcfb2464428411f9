/*
 * Runs one turn-based fight between the shared player party and an enemy team built from a team
 * id, then tears it down. startBattle stores the flags and turn limit in static fields, builds one
 * unit list with player units first, loads sprites, lays out both sides and can show an intro
 * dialog. runTurns then alternates player and enemy turns until battleResult is nonzero, and
 * finishBattle updates the counters in GameData and releases the sprites, units and both armies.
 * The static fields carry state between these steps, and instance points at the live battle from
 * construction until finishBattle ends.
 */
package unnamed;

import java.util.Hashtable;

public final class Battle
{
  /**
   * Set by the constructor and set back to null at the end of finishBattle.
   */
  public static Battle instance;
  public static boolean enabledFlag = false;
  public static int pendingRounds = 0;
  /**
   * Rows are number pairs handed to initLayout: three for the player side here, five in formationB
   * and four in formationC, which startBattle picks by enemy count.
   */
  public static final int[][] formationA = { { 73, 56 }, { 82, 35 }, { 82, 77 } };
  public static final int[][] formationB = { { 20, 56 }, { 32, 35 }, { 32, 77 }, { 18, 32 }, { 18, 80 } };
  public static final int[][] formationC = { { 32, 40 }, { 32, 72 }, { 15, 32 }, { 15, 80 } };
  /**
   * Holds -1 outside a battle; startBattle stores the team id here and restores -1 before
   * returning.
   */
  public static int battleId = -1;

  public static int mapIndex = 1;
  public static int bgColor = 0;
  public static Image background = null;
  public static Image shadowImage = null;
  /**
   * Math.min(0, 60) and Math.max(0, -60) both give 0, so angleMax and angleMin are each 0, and the
   * static block starts angleX at 0.
   */
  public static final int angleMax = Math.min(0, 60);
  public static final int angleMin = Math.max(0, -60);
  public static int angleX;
  public static int angleY = 0;
  /**
   * Bits read in this class: 0x2 marks the player's turns as scheduled, 0x4 blocks the early enemy
   * escape, 0x10 and 0x20 set the enemy and player phase to maxTurns, 0x40 or 0x400 reset the
   * player army afterwards, and 0x80 ends the fight as a win once the player's turn count reaches
   * maxTurns.
   */
  public static int battleFlags;
  public static int maxTurns;
  /**
   * Stays 0 while fighting; 1 is a win that pays rewards, 2 is set when no player unit is alive, 3
   * when the player army is finished and 4 when the enemy army is.
   */
  public static int battleResult = 0;
  public int turn;
  public boolean interactive;
  public static String caption;
  public Combatant[] units;
  public Actor battleSprites;
  public Squad playerArmy;
  public Squad enemyArmy;
  private Canvas graphics = GameData.graphics;

  static
  {
    angleX = angleMax;

  }
  
  public Battle()
  {
	this.turn = 1;
    this.interactive = true;
    instance = this;
  }
  /**
   * Before the cleanup, the loop clears the status, buff and effect queue fields of every player
   * unit so none carry into the next battle; the loop's exit branch sits at its top.
   */
  private void finishBattle(int result)
  {
    GameData.battleCount = (1 + GameData.battleCount);
    GameData.lastTurn = this.playerArmy.turn;
    for (int i = 0; ; i++)
    {
      if (i >= this.playerArmy.units.length)
      {
        GameMenu.repeatDraw(6);
        switch (result)
        {
        case 1:
          ((PlayerParty)this.playerArmy).settleBattleRewards();
          GameData.victoryCount = (1 + GameData.victoryCount);
          break;
        case 4:
          GameMenu.showTimedNotice("敌人逃跑", 10);
          break;
        case 2:
          GameMenu.showTimedNotice("我方战败", 10);
          break;
        case 3:
          GameData.escapeCount = (1 + GameData.escapeCount);
          GameMenu.showTimedNotice("我方逃跑", 10);
          break;
        }
        // Flag 0x40 or 0x400 resets the player army once the result has been handled.
        if (((battleFlags & 0x40) != 0) || ((battleFlags & 0x400) != 0))
          this.playerArmy.reset();
        else if (((battleFlags & 0x40) != 0) && (!GameData.scene.heroActor.alive))
          GameData.scene.heroActor.alive = true;
        GameUtil.playSoundId(1);
        // Clears the unit array before units is nulled, and releases both armies before their
        // fields are dropped.
        GameUtil.clearArray(this.units);
        this.battleSprites.release();
        this.battleSprites = null;
        this.units = null;
        this.playerArmy.release();
        this.enemyArmy.release();
        this.playerArmy = null;
        this.enemyArmy = null;
        background = null;
        GameUtil.noOp();
        instance = null;
        UiScreen.resetKeyState();
        return;
      }
      Combatant unit = this.playerArmy.units[i];
      unit.statusSprite.setAlive(false);
      unit.statusTurns = 0;
      unit.statusType = 0;
      unit.buffTurns = 0;
      unit.buffType = 0;
      unit.effectTail = 0;
      unit.effectHead = 0;
    }
  }

  // Steps the view angle towards the combatant, redrawing after each step.
  public static void rotateToTarget(Combatant unit, int step)
  {
    // Aims at posX - 88 when facingLeft, otherwise posX + 88 - 360: posX 200 gives 112 facing left
    // and -72 facing right.
    int targetX = unit.facingLeft ? unit.sprite.posX - 88 : unit.sprite.posX + 88 - 360;
    int targetY = unit.sprite.posY;
    int toX = GameUtil.clamp(targetX, angleMax, angleMin);
    int toY = GameUtil.clamp(targetY, 0, 0);
    // Each axis moves by +step or -step towards its target, or not at all when already there; a
    // step of 0 makes both zero and the method returns at once.
    int stepX = angleX == toX ? 0 : (angleX > toX ? -step : step);
    int stepY = angleY == toY ? 0 : (angleY > toY ? -step : step);
    while (true)
    {
      // Once the remaining distance is below one step, setRotation jumps both axes to the target
      // and that axis stops; a distance of 10 with step 4 takes two steps, leaves 2 and then
      // snaps.
      if (Math.abs(angleX - toX) < Math.abs(stepX))
      {
        setRotation(toX, toY);
        stepX = 0;
      }
      if (Math.abs(angleY - toY) < Math.abs(stepY))
      {
        setRotation(toX, toY);
        stepY = 0;
      }
      if ((stepX == 0) && (stepY == 0))
        return;
      rotateBy(stepX, stepY);
      GameMenu.repeatDraw(1);
    }
  }

  public static void rotateBy(int dx, int dy)
  {
    setRotation(angleX + dx, angleY + dy);
  }

  public static void setRotation(int x, int y)
  {
    // Every angle change after the static block passes through here, so both axes always go
    // through GameUtil.clamp with the bounds above.
    int i = GameUtil.clamp(x, angleMax, angleMin);
    int j = GameUtil.clamp(y, 0, 0);
    angleX = i;
    angleY = j;
  }

  public static void setBackgroundByName(String name)
  {
    // Only a /b_ name followed by a digit changes mapIndex, and then always to 1; a /b_ name
    // without .png makes indexOf return -1 so substring throws, and a non-numeric tail makes
    // parseInt throw.
    if (name.startsWith("/b_"))
    {
      String str = name.substring(3, name.indexOf(".png"));
      if (Character.isDigit(str.charAt(0)))
      {
        // the number is only parsed; background set 1 is always used
        Integer.parseInt(str);
        mapIndex = 1;
      }
    }
    // mapIndex picks one of four values, so it must stay in 0..3 or this throws
    // ArrayIndexOutOfBoundsException.
    bgColor = new int[] { 0, 5777943, 5600906, 14734686 }[mapIndex];
  }

  public static void setCaption(String text)
  {
    // Compares references, not contents: a different String with the same text still redraws the
    // title, while passing null twice redraws only once.
    if (caption != text)
    {
      caption = text;
      UiRenderer.drawMapTitle(GameData.graphics);
    }
  }

  private void rebuildUnitList()
  {
    // Sized from the count fields, not the array lengths; 3 player and 2 enemy units fill indices
    // 0-2 and 3-4.
    this.units = new Combatant[this.playerArmy.count + this.enemyArmy.count];
    int i = 0;
    int j = 0;
    while (j < this.playerArmy.count)
    {
      this.playerArmy.units[j].mirrored = false;
      this.units[i] = this.playerArmy.units[j];
      j++;
      i++;
    }
    int k = 0;
    while (k < this.enemyArmy.count)
    {
      this.units[i] = this.enemyArmy.units[k];
      k++;
      i++;
    }
  }

  private void runTurns()
  {
    // Early exit before any turn: the player average must be more than 10 above the enemy's, flag
    // 0x4 clear and interactive set, then the random draw must fall below that excess over 10;
    // averages 50 and 30 need randomUpTo(99) below 10.
    if ((this.enemyArmy.averageValue + 10 < this.playerArmy.averageValue)
        && ((battleFlags & 0x4) == 0)
        && this.interactive
        && (GameUtil.randomUpTo(99) < this.playerArmy.averageValue - this.enemyArmy.averageValue - 10))
    {
      battleResult = 4;
    }
    else
    {
        // Flag 0x2 sets the second argument of the player's runTurn; the enemy side always passes
        // true.
        boolean scheduled = (battleFlags & 0x2) != 0;
        int b = 1;
        while (true)
        {
            if (b == 0) {
                break;
            }

            this.playerArmy.runTurn(this.enemyArmy, scheduled);

            // With flag 0x80, reaching maxTurns player turns counts as a win before the enemy acts
            // in that round.
            if ((battleFlags & 0x80) != 0 && this.playerArmy.turn >= maxTurns) {
                battleResult = 1;
            } else if (battleResult == 0) {
                this.enemyArmy.runTurn(this.playerArmy, true);
            }

            // The enemy acts only if the player's turn left battleResult at 0; the loop ends once
            // it is nonzero, for example after checkBattleEnd sets it.
            if (battleResult == 0) {
                UiRenderer.drawBackground(this.graphics);
                GameMenu.flushFrame();
            } else {
                System.err.println("战斗完毕 " + battleResult);
                b = 0;
            }
        }
    }

    return;
  }

  private void loadUnitSprites()
  {
    int i = 0;
    // Keyed by description plus targetId, so units with the same key share one SpriteAnimation; a
    // failed load is swallowed and not cached, so the next unit with that key tries again.
    Hashtable spriteCache = new Hashtable();
    this.battleSprites = new Actor("f_helm", 0, true);
    Actor effectActor = new Actor("f_effect", 0, true);
    Actor tipActor = new Actor("f_tip", 0, true);
    Actor debuffActor = new Actor("f_debuff", 0, true);
    for (; i < this.units.length; i++)
    {
      GameMenu.drawAndWait(i + 60);
      Combatant unit = this.units[i];
      unit.sprite = new Actor();
      String str = unit.description + unit.targetId;
      if (spriteCache.containsKey(str))
      {
        unit.sprite.spriteData = (SpriteAnimation)spriteCache.get(str);
      }
      else
        try
        {
          unit.sprite.spriteData = new SpriteAnimation(unit.description, unit.targetId, true);
          spriteCache.put(str, unit.sprite.spriteData);
        }
        catch (Exception e)
        {
        }
      // Each unit gets its own copy of the three shared helper actors.
      unit.actionSprite = effectActor.copy();
      unit.attackSprite = tipActor.copy();
      unit.statusSprite = debuffActor.copy();
      unit.width = (short)unit.sprite.getBoxWidth();
      unit.height = (short)unit.sprite.getBoxHeight();
    }
  }

  // Sorts the units by vertical position, then draws them in that order.
  public final void sortUnits()
  {
    // Exchange sort into ascending posY, so units with larger posY are drawn later and over the
    // others; equal posY values are not swapped.
    for (int i = 0; i < this.units.length - 1; i++)
    {
      for (int j = i + 1; j < this.units.length; j++)
      {
        if (this.units[i].sprite.posY > this.units[j].sprite.posY)
        {
          Combatant unit = this.units[i];
          this.units[i] = this.units[j];
          this.units[j] = unit;
        }
      }
    }
    for (int n = 0; n < this.units.length; n++)
    {
    	this.units[n].draw(this.graphics);
    }
  }

  public final int startBattle(int teamId, int flags, int turns, String title, int unusedInt, int style, String text, boolean unusedFlag)
  {
    battleId = teamId;
    // interactive is set false here, and runTurns allows the early enemy escape only while it is
    // true.
    this.interactive = false;
    battleFlags = flags;
    maxTurns = turns;
    GameMenu.drawAndWait(7);
    GameData.scene.heroActor.advanceFrame();
    GameUtil.collectGarbage(200);
    GameMenu.drawAndWait(8);
    GameMenu.drawAndWait(10);
    // mapIndex picks the background file: 1 loads /b_bat1.png.
    background = GameUtil.getCachedImageAlt("/b_bat" + mapIndex + ".png");
    GameMenu.drawAndWait(20);
    EnemyTeam team = new EnemyTeam(teamId);
    GameMenu.drawAndWait(30);
    team.load();
    GameMenu.drawAndWait(40);
    GameData.party.refreshMembers();
    // The party object itself becomes playerArmy, so turn results act directly on GameData.party.
    this.playerArmy = GameData.party;
    this.enemyArmy = team;
    GameMenu.markLearned(this.enemyArmy);
    GameMenu.drawAndWait(50);
    // rebuildUnitList must run before loadUnitSprites, which walks units.
    rebuildUnitList();
    loadUnitSprites();
    GameMenu.drawAndWait(80);
    // Two or four enemies use the four-row formationC; any other count uses the five-row
    // formationB.
    if ((this.enemyArmy.count == 2) || (this.enemyArmy.count == 4))
    {
      this.enemyArmy.initLayout(formationC, this.playerArmy);
    }
    else
    {
      this.enemyArmy.initLayout(formationB, this.playerArmy);
    }
    this.playerArmy.initLayout(formationA, team);
    GameMenu.drawAndWait(100);
    GameMenu.repeatDraw(3);
    if ((battleFlags & 0x20) != 0)
      this.playerArmy.phase = maxTurns;
    if ((battleFlags & 0x10) != 0)
      this.enemyArmy.phase = maxTurns;
    // Reset before any turn so a result left from an earlier battle cannot end this one at once.
    battleResult = 0;
    // The intro dialog appears only when text is non-empty.
    if ((text != null) && (text.length() != 0))
    {
      setCaption(null);
      UiRenderer.drawBackground(GameData.graphics);
      GameMenu.showDialog(title, text, null, null, style, false);
      GameUtil.noOp();
      UiScreen.drawBackground();
      GameMenu.repeatDraw(1);
    }
    // finishBattle runs before battleId goes back to -1, and the result is read from the static
    // field it leaves behind.
    runTurns();
    finishBattle(battleResult);
    GameData.scene.heroActor.setActive(false);
    battleId = -1;
    return battleResult;
  }

  public final int startQuickBattle(int teamId, int flags, int turns)
  {
    // Uses flags 1, zero turns and no dialog, whatever flags and turns hold.
    return startBattle(teamId, 1, 0, null, 0, 0, null, false);
  }

  /**
   * Only living units: their sprites become active, state returns to 0 and each sprite moves back
   * to its unit's own posX and posY.
   */
  public final void applyUnitResults()
  {
    for (int i = 0; i < this.units.length; i++)
    {
      if (this.units[i].alive)
      {
        this.units[i].sprite.active = true;
        this.units[i].setState(0);
        this.units[i].sprite.posX = this.units[i].posX;
        this.units[i].sprite.posY = this.units[i].posY;
      }
    }
  }

  /**
   * The checks run in order, so if both sides have no living units the result is 2; the finished
   * flags count only while both sides still have living units, and if no check holds battleResult
   * keeps its value.
   */
  public final void checkBattleEnd()
  {
    for (int i = 0; i < this.units.length; i++)
    {
      if (this.units[i].alive)
        this.units[i].setState(0);
    }
    if (this.playerArmy.countAlive() <= 0)
      battleResult = 2;
    else if (this.enemyArmy.countAlive() <= 0)
      battleResult = 1;
    else if (this.playerArmy.finished)
      battleResult = 3;
    else if (this.enemyArmy.finished)
      battleResult = 4;
    setCaption(null);
  }
}
