/*
 * Runs one map scene. loadScene reads a scene record from an archive stream, and readMap parses
 * its name, dependency hashes, actor layers, strings, actors, cutscene tracks and trigger scripts.
 * loadMap then builds the tile map and binds sprite data to each actor. runGameLoop drives the
 * scene in frames of at least 80 ms: tickWorld handles input, triggers and actor updates, and
 * render draws the camera view, the tile buffer and the y-sorted actor layers, until running turns
 * false and unloadMap drops everything. Behaviour comes from a bytecode of shorts that
 * triggerEvent and opcode 25 load into the shared scriptCode and scriptPosition; evalCondition and
 * readValue decode operands, runOpcode dispatches actions, and pushScript and popScript save and
 * restore the cursor so scripts can nest.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class MapScene {
    /**
     * True when GameData.skipAllowed is set, which opcode 87 switches; otherwise the answer comes
     * from GameData.hasSwitch(3).
     */
    public static boolean hasPermission() {
        return GameData.skipAllowed ? true : GameData.hasSwitch(3);
    }

    public boolean running;
    /**
     * Height in pixels of the black bars drawBorders paints at top and bottom. openLetterbox grows
     * it to screenHeight / 6, which is 60 on the 360-pixel screen; closeLetterbox and a fade-out
     * bring it back to 0.
     */
    private int letterboxHeight;
    public int sceneFlags;
    public boolean loaded;
    public boolean transitioning;
    private final boolean initialized;
    /**
     * Number of slots in actors that are in use. The array keeps spare room, because readMap
     * allocates actorTotal + 10, and spawnActor appends at this index.
     */
    public int actorCount;
    /**
     * How many entries of sortedDrawQueue the last render filled; drawLayer walks only this many.
     */
    public int visibleActorCount;
    public int eventCount;
    private int soundTimer;
    private int effectTimer;

    public int speedMultiplier;

    /**
     * Only sets defaults; the scene holds no data until readMap and loadMap run, which loadScene
     * does. scriptStack has eight saved frames, so script nesting must stay within eight levels.
     * The nine state registers start at -1, which is what readValue returns for registers 1 to 9
     * while they keep their defaults. cameraMaxX and cameraMaxY stay unbounded until loadMap
     * derives them from the map size.
     */
    public MapScene() {
        this.running = true;
        this.letterboxHeight = 0;
        this.sceneFlags = 0;
        this.loaded = false;
        this.transitioning = false;
        this.initialized = true;
        this.displayFlags = 0;
        this.cameraSpeed = 8;
        this.cameraMinX = 0;
        this.cameraMaxX = Integer.MAX_VALUE;
        this.cameraMinY = 0;
        this.cameraMaxY = Integer.MAX_VALUE;
        // snapCamera true makes the first updateCameraPosition jump straight to the focus actor
        // instead of stepping toward it.
        this.snapCamera = true;
        this.cameraLocked = false;
        this.scriptStep = -1;
        this.scriptEnded = true;
        this.actionDone = true;
        this.scriptStack = new short[8][];
        this.scriptStackPositions = new int[8];
        this.scriptDepth = 0;
        this.stateVar1 = -1;
        this.stateVar2 = -1;
        this.stateVar3 = -1;
        this.stateVar4 = -1;
        this.stateVar5 = -1;
        this.stateVar6 = -1;
        this.stateVar7 = -1;
        this.stateVar8 = -1;
        this.stateVar9 = -1;
        this.opcodeLimit = 53;
        this.slotActors = new Actor[4];
        this.pendingSlots = 0;
        this.hitCount = 0;
        this.tickCount = 0;
        this.eventCount = 0;
        this.animDelay = 12;
        this.spawnCount = 0;
        this.spawnIndex = 0;
        this.pauseTimer = 0;
        this.soundTimer = 0;
        this.effectTimer = 0;
        this.speedMultiplier = 2;
    }

    /**
     * Every script read goes through this post-increment, so scriptPosition always points at the
     * next unread short of scriptCode. Callers must therefore consume operands in exactly the
     * encoded order.
     */
    private int readOperand() {
        return this.scriptCode[this.scriptPosition++];
    }

    /**
     * Operands are encoded as a pair of shorts, a type and a value. Type 1 selects a built-in
     * register, type 2 reads GameData.vars[value], and any other type returns value itself as a
     * literal.
     */
    private int readValue() {
        int type = readOperand();
        int value = readOperand();
        switch (type) {
            case 1:
                switch (value) {
                    case 0:
                        value = this.frameCounter;
                        break;
                    case 1:
                        value = this.stateVar1;
                        break;
                    case 2:
                        value = this.stateVar2;
                        break;
                    case 3:
                        value = this.stateVar3;
                        break;
                    case 4:
                        value = this.stateVar4;
                        break;
                    case 5:
                        value = this.stateVar5;
                        break;
                    case 6:
                        value = this.stateVar6;
                        break;
                    case 7:
                        value = this.stateVar7;
                        break;
                    case 8:
                        value = this.stateVar8;
                        break;
                    case 9:
                        value = this.stateVar9;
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
                    case 20: 
                    case 21: 
                    case 22:
                    case 23:
                        // Shift binds looser than subtraction, so this is 1 << (value - 10);
                        // register 12, for example, tests key mask 4. Codes 10 to 23 therefore map
                        // to key bits 0 to 13 and read 1 only on the frame the key is newly
                        // pressed.
                        value = UiScreen.isNewlyPressed(1 << value - 10) ? 1 : 0;
                        break;
                    // Codes 24 and 25 return 360, the same size loadScene gives screenWidth and
                    // screenHeight; 26 to 28 read 0 and 29 reads 50. A type-1 code outside 0 to 29
                    // falls through and comes back as its raw value.
                    case 24:
                        value = 360;
                        break;
                    case 25:
                        value = 360;
                        break;
                    case 26:
                        value = 0;
                        break;
                    case 27:
                        value = 0;
                        break;
                    case 28:
                        value = 0;
                        break;
                    case 29:
                        value = 50;
                }
                break;
            case 2:
                value = GameData.vars[value];
        }
        return value;
    }

    /**
     * Destination variables are encoded like a value pair, but only the second short is used, as
     * an index into GameData.vars. The type short is read and dropped.
     */
    private int readVarIndex() {
        readOperand();
        return readOperand();
    }
    public int mapId;
    /**
     * The stream being executed and its cursor. readOperand, triggerEvent, opcode 25 and
     * runScriptTick all share them, and pushScript saves them.
     */
    public short[] scriptCode;
    public int scriptPosition;
    /**
     * For actor layer k, which is an actor's kind, this holds the index of the map element the
     * layer is drawn after. loadScene pins the last entry to the top map element.
     */
    public byte[] layerOrder;
    public String[] stringTable;
    public short[][] currentScriptBlocks;
    public byte[][] triggerIds;
    public short[][] scriptEntries;
    public short[][][] scriptBlocks;
    public short[][] triggerScripts;
    public String mapName;
    public int drawQueueCount;
    public TileMap currentMap;
    public SpriteAnimation[] resources;
    /**
     * Map size in pixels; both stay unbounded until loadMap measures the map.
     */
    public int boundsWidth = Integer.MAX_VALUE;
    public int boundsHeight = Integer.MAX_VALUE;
    public int screenWidth;
    public int screenHeight;
    /**
     * Counts main-loop frames; scripts read it as register 0.
     */
    public int frameCounter = 0;
    public Actor previousFocusActor;
    public Actor focusActor;
    public Actor heroActor;

  
    /**
     * Must run after readMap and after screenWidth and screenHeight are set, since it uses
     * dependencyHashes, layerOrder, actors and the screen size. The drawAndWait calls advance a
     * loading display between steps. Any Throwable is reported through GameUtil.showError and
     * swallowed, so a failed load leaves the scene partly built.
     */
    private void loadMap() {
        // Picks one loading tip at random for the loading screen.
        GameData.tipIndex = GameUtil.randomRange(0, GameData.loadingTips.length - 1);
        try {
            int i;
            if (this.mapId >= 0) {
                GameMenu.drawAndWait(70);
                this.currentMap = TileMap.loadLevel(this.mapId, this.screenWidth, this.screenHeight);
                GameMenu.drawAndWait(75);
                this.boundsWidth = this.currentMap.cellWidth * this.currentMap.columns;
                this.boundsHeight = this.currentMap.cellHeight * this.currentMap.rows;
                // The camera may scroll only as far as the map is larger than the screen, and a
                // map smaller than the screen gets a limit of 0. Example: 40 columns of 24 pixels
                // give a width of 960, so cameraMaxX is 960 - 360 = 600.
                this.cameraMaxX = Math.max(0, this.boundsWidth - this.screenWidth);
                this.cameraMaxY = Math.max(0, this.boundsHeight - this.screenHeight);
                // buffered ends up true only when every element up to lastLayer is null or of type 2
                // or 3. render then takes the buffered scrolling path.
                int lastLayer = this.layerOrder.length > 0 ? this.layerOrder[0] : this.currentMap.elementCount - 1;
                
                GameMenu.drawAndWait(77);
                // lastLayer, chosen above, is the map element the first actor layer sits on, or
                // the last element when layerOrder is empty. The scan below stops after it.
                if (this.currentMap.elements != null) {
                    i = 0;
                    boolean allPlain;
                    while (true) {
                        if (i > lastLayer) {
                            allPlain = true;
                            break;
                        }
                        if (this.currentMap.elements[i] != null) {
                            if (this.currentMap.elements[i].type == 2 || this.currentMap.elements[i].type == 3) {
                                i++;
                            } else {
                                allPlain = false;
                                break;
                            }
                        } else {
                            i++;
                        }
                    }
                    GameMenu.drawAndWait(78);
                    this.currentMap.buffered = allPlain;
                }
            }
            GameMenu.drawAndWait(80);
            // resources is indexed by each actor's savedX. The loop below uses it to hand every
            // actor its SpriteAnimation before init and setAnim, and Actor.slotIndex is reset to 0
            // before any actor is initialised.
            this.resources = SpriteAnimation.loadAll(this.dependencyHashes);
            Actor.slotIndex = 0;
            GameMenu.drawAndWait(85);
            i = 0;
            while (i < this.actorCount) {
                this.actors[i].spriteData = this.resources[this.actors[i].savedX];
                this.actors[i].init();
                this.actors[i].setAnim(this.actors[i].animIndex, true);
                i++;
            }
            // Scene monsters are loaded and the party chain rebuilt only after every actor has
            // sprite data, since relinkActors marks party actors alive.
            GameMenu.loadSceneMonsters();
            
            relinkActors();
            GameMenu.drawAndWait(90);
        } catch (Throwable e) {
            GameUtil.showError("loadDepend ", e);
            e.printStackTrace();
        }
    }

    /**
     * Actor flag bit for wandering actors. placeActor starts their patrol, updateVisibility leaves
     * their onScreen value alone, and opcode 65 switches all of them at once.
     */
    static final int FLAG_PATROL = 2048;
    
    /**
     * actors holds every actor of the scene by index, and savedY equals that index. drawQueue and
     * sortedDrawQueue are per-frame scratch lists that render refills, so readMap and spawnActor
     * keep all three the same length.
     */
    public Actor[] actors;
    public Actor[] drawQueue;
    
    public Actor[] sortedDrawQueue;
    
    public Actor spareActor;

    /**
     * Hashes read by readMap that SpriteAnimation.loadAll turns into the resources array, both in
     * loadMap and in refreshAssets.
     */
    public long[] dependencyHashes;

    /**
     * Type 0 compares two values with op 0 to 5 (==, !=, <, >, <=, >=), and any other op gives
     * false. Type 1 is an AND and any other type an OR over a following count of nested
     * conditions; a count of 0 gives true for AND and false for OR. Every nested condition is
     * evaluated even after the answer is known, because each must be read to leave scriptPosition
     * past the whole expression. Example: an AND of two comparisons takes 1 + 1 + 2 × 6 = 14
     * shorts.
     */
    private boolean evalCondition() {
        int type = readOperand();
        
        boolean result;
        if (type == 0) {
            int left = readValue();
            int op = readOperand();
            int right = readValue();
            switch (op) {
                case 0:
                    result = left == right;
                    break;
                case 1:
                    result = left != right;
                    break;
                case 2:
                    result = left < right;
                    break;
                case 3:
                    result = left > right;
                    break;
                case 4:
                    result = left <= right;
                    break;
                case 5:
                    result = left >= right;
                    break;
                default:
                    result = false;
            }
        } else {
            int i;
            int count;
            if (type == 1) {
                count = readOperand();
                i = 0;
                result = true;
                while (i < count) {
                    if (!evalCondition()) {
                        result = false;
                    }
                    i++;
                }
            } else {
                count = readOperand();
                i = 0;
                result = false;
                while (i < count) {
                    if (evalCondition()) {
                        result = true;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Only exactly 1 counts as true; 2 or -1 read as false.
     */
    private boolean readBool() {
        return readValue() == 1;
    }

    /**
     * Blocks while a sprite crosses a vertical band of random red stripes, size pixels high and
     * centred on the screen. The loop variable angle serves as the sprite's x position. It grows
     * by step, which rises by accel up to maxStep, until it reaches percent of angleLimit; it is
     * then held there for holdCount frames before moving on to 360. reverse mirrors the path as
     * angleLimit - angle. Example: hitBox[2] of 40 and percent 50 give angleLimit 320 and a hold
     * at x 160.
     */
    private void playSpinEffect(int index, int animId, int size, int step, int accel,
            int maxStep, int percent, int holdCount, boolean reverse) {
        Actor actor = this.actors[index];
        actor.setAnim(animId, true);
        int angleLimit = 360 - actor.hitBox[2];
        int centerY = this.screenHeight / 2 + (this.actors[index].hitBox[3] - this.actors[index].hitBox[1]) / 2;
        Canvas graphics = GameData.graphics;
        
        int top = (this.screenHeight - size) / 2;
        // UiScreen.scrollOffset and UiScreen.screenWidth are set to the band's top and bottom for
        // the duration of the effect, and are put back to 0 and 360 after the loop.
        UiScreen.scrollOffset = top;
        UiScreen.screenWidth = top + size;
        int angle = 0;
        while (angle < 360) {
            // With holdCount already 0 the position just keeps advancing, so the sprite passes the
            // hold point without stopping.
            if (angle < angleLimit * percent / 100 || holdCount <= 0) {
                angle += step;
                step = Math.min(step + accel, maxStep);
            } else {
                angle = angleLimit * percent / 100;
                holdCount--;
            }
            int bandTop = (this.screenHeight - size) / 2;
            int remaining = size;
            while (remaining > 0) {
                int shade = GameUtil.randomRange(100, 255);
                graphics.setColorRgb(shade, 0, 0);
                int bandHeight = GameUtil.randomRange(1, 5);
                // The last stripe is trimmed so the stripes end exactly at the band's bottom edge.
                if (bandTop + bandHeight > (this.screenHeight - size) / 2 + size) {
                    bandHeight = (this.screenHeight - size) / 2 + size - bandTop;
                }
                graphics.fillRect(0, bandTop, this.screenWidth, bandHeight);
                bandTop += bandHeight;
                remaining -= bandHeight;
            }
            if (!reverse) {
                this.actors[index].spriteData.draw(GameData.graphics, angle, centerY, this.actors[index].flipX, this.actors[index].flipY,
                        this.actors[index].frame);
            } else {
                this.actors[index].spriteData.draw(GameData.graphics, angleLimit - angle, centerY, this.actors[index].flipX,
                        this.actors[index].flipY, this.actors[index].frame);
            }
            this.actors[index].advanceFrame();
            GameData.uiScreen.reset();
            GameData.pause(60);
        }
        UiScreen.scrollOffset = 0;
        UiScreen.screenWidth = 360;
    }

    /**
     * Draws, in the y order render built, each visible actor whose kind equals layerIndex. In
     * buffered mode the map was blitted as one image below all actors. So every map element above
     * this actor's layer, from layerOrder[kind] + 1 to the end, is drawn again over the actor
     * where they overlap: type 2 through drawOverlappingTiles and type 0 through
     * drawOverlappingSprite.
     */
    private void drawLayer(Canvas canvas, int layerIndex) {
        int i = 0;
        while (i < this.visibleActorCount) {
            Actor actor = this.sortedDrawQueue[i];
            if (!(actor == null || actor.kind != layerIndex)) {
                actor.draw(canvas, this.cameraX, this.cameraY);
                if (this.currentMap != null && this.currentMap.buffered && this.layerOrder.length != 0) {
                    int j = this.layerOrder[actor.kind] + 1;
                    while (j < this.currentMap.elementCount) {
                        if (this.currentMap.elements[j].type == 2) {
                            actor.drawOverlappingTiles(j, canvas);
                        } else if (this.currentMap.elements[j].type == 0) {
                            actor.drawOverlappingSprite(j, canvas);
                        }
                        j++;
                    }
                }
            }
            i++;
        }
    }

    /**
     * The previous focus is kept so that opcode 25 can hand the camera back to it after a
     * cutscene.
     */
    private void setFocusActor(Actor focus) {
        this.previousFocusActor = this.focusActor;
        this.focusActor = focus;
    }

    /**
     * Revives the actor, shows it and moves it to (x, y), recording the old position in prevX and
     * prevY; a null actor is ignored.
     */
    private void placeActor(Actor actor, int animId, int x, int y) {
        if (actor != null) {
            actor.alive = true;
            actor.active = true;
            actor.onScreen = true;
            actor.setAnim(animId, true);
            actor.prevX = actor.posX;
            actor.prevY = actor.posY;
            actor.posX = x;
            actor.posY = y;
            // Placing the hero with an animation below 8 also resets Actor.phase and sets its kind
            // to 1, the actor layer it draws on. It then rebuilds the party chain and calls
            // checkGround.
            if (actor == this.heroActor && animId < 8) {
                Actor.phase = 0;
                actor.kind = 1;
                relinkActors();
                actor.checkGround();
            }
            // Actors with FLAG_PATROL start wandering at speed 2 with a 64 x 64 attack box
            // centred on them.
            if ((actor.flags & FLAG_PATROL) != 0) {
                actor.speed = 2;
                actor.running = false;
                actor.initPatrol();
                actor.attackBox[0] = -32;
                actor.attackBox[1] = -32;
                actor.attackBox[2] = 32;
                actor.attackBox[3] = 32;
            }
        }
    }

    /**
     * Reads one scene record in this order: UTF name, map id as a short, a byte count of 8-byte
     * dependency hashes, a byte count of layer bytes, and a short count of UTF strings. Then come
     * a short count of actors, each read by Actor.load, and a short count of cutscenes with their
     * track blocks. The same number of cutscene action streams follows, and last a short count of
     * triggers. Every script length is stored in bytes and halved to a count of shorts, so a
     * stored 12 means 6 shorts.
     */
    private void readMap(DataInputStream stream) throws IOException {
        // Scene data held by GameMenu is reset before anything is read.
        GameMenu.resetSceneData();
        this.mapName = stream.readUTF();
        this.mapId = stream.readShort();
        int hashCount = stream.readByte();
        this.dependencyHashes = new long[hashCount];
        int i = 0;
        while (i < hashCount) {
            this.dependencyHashes[i] = stream.readLong();
            i++;
        }
        GameMenu.drawAndWait(35);
        int layerCount = stream.readByte();
        this.layerOrder = new byte[layerCount];
        i = 0;
        while (i < layerCount) {
            this.layerOrder[i] = stream.readByte();
            i++;
        }
        int stringCount = stream.readShort();
        this.stringTable = new String[stringCount];
        i = 0;
        while (i < stringCount) {
            this.stringTable[i] = stream.readUTF();
            i++;
        }
        GameMenu.drawAndWait(45);
        int actorTotal = stream.readShort();
        
        this.actorCount = actorTotal;
        // Ten spare slots leave room for spawnActor to append copies before it has to grow the
        // arrays.
        this.actors = new Actor[actorTotal + 10];
        this.drawQueue = new Actor[actorTotal + 10];
        this.sortedDrawQueue = new Actor[actorTotal + 10];
        i = 0;
        while (i < actorTotal) {
            this.actors[i] = new Actor(this);
            this.actors[i].load(stream);
            // savedY records the actor's own index; cutscene tracks and opcodes 23 and 24 identify
            // actors by it.
            this.actors[i].savedY = (short) i;
            i++;
        }
        GameMenu.drawAndWait(55);
        int scriptCount = stream.readShort();
        // scriptBlocks[i] holds the actor tracks of cutscene i, one short array per track, in the
        // layout runScriptTick reads: the actor index followed by 5-short keyframes.
        this.scriptBlocks = new short[scriptCount][][];
        i = 0;
        while (i < scriptCount) {
            int blockCount = stream.readByte();
            this.scriptBlocks[i] = new short[blockCount][];
            int j = 0;
            while (j < blockCount) {
                int length = stream.readShort() >> 1;
                this.scriptBlocks[i][j] = new short[length];
                int k = 0;
                while (k < length) {
                    this.scriptBlocks[i][j][k] = stream.readShort();
                    k++;
                }
                j++;
            }
            i++;
        }
        GameMenu.drawAndWait(60);
        // scriptEntries[i] is the action stream of cutscene i. Opcode 25 runs it alongside
        // scriptBlocks[i], so both arrays share scriptCount.
        this.scriptEntries = new short[scriptCount][];
        i = 0;
        while (i < scriptCount) {
            int length = stream.readShort() >> 1;
            this.scriptEntries[i] = new short[length];
            int j = 0;
            while (j < length) {
                this.scriptEntries[i][j] = stream.readShort();
                j++;
            }
            i++;
        }
        GameMenu.drawAndWait(65);
        int triggerCount = stream.readShort();
        // Trigger i fires for any event id listed in triggerIds[i] and runs triggerScripts[i]
        // through triggerEvent.
        this.triggerIds = new byte[triggerCount][];
        this.triggerScripts = new short[triggerCount][];
        i = 0;
        while (i < triggerCount) {
            int idCount = stream.readByte();
            this.triggerIds[i] = new byte[idCount];
            int j = 0;
            while (j < idCount) {
                this.triggerIds[i][j] = stream.readByte();
                j++;
            }
            int length = stream.readShort() >> 1;
            this.triggerScripts[i] = new short[length];
            int k = 0;
            while (k < length) {
                this.triggerScripts[i][k] = stream.readShort();
                k++;
            }
            i++;
        }
        GameMenu.drawAndWait(70);
    }

    /**
     * Blocking screen transition; opcode 32 passes fadeIn true and opcode 33 false. Fading in
     * clears displayFlags bit 0 first, so render shows the scene again. Fading out sets bit 0 at
     * the end and drops the letterbox, after which render paints the whole screen black. Style 0
     * is a horizontal wipe and style 1 a grid of shrinking or growing squares; any other style
     * only changes the flags.
     */
    private void playFade(boolean fadeIn, int style) {
        Canvas graphics = GameData.graphics;
        if (fadeIn) {
            this.displayFlags &= -2;
        }
        int i;
        if (style == 0) {
            i = 0;
            // The wipe edge i moves 13 pixels per frame between 0 and screenWidth + 13. Fading in
            // runs it from the right end back to 0, so black recedes; fading out runs it from 0
            // rightward, so black covers the screen. Each frame fills 0 to i plus two thin bars
            // just ahead of the edge.
            int limit = this.screenWidth + 13;
            if (fadeIn) {
                i = limit;
            }
            while (i >= -13 && i <= limit) {
                render(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0,i, 360);
                graphics.fillRect(i + 3, 0, 9, 360);
                graphics.fillRect((i + 3 + 9) + 7, 0, 4, 360);
                if (fadeIn) {
                    i -= 13;
                } else {
                    i += 13;
                }
                drawBorders(graphics);
                GameData.uiScreen.reset();
                GameData.pause(60);
            }
        } else if (style == 1) {
            // Grid style: 19 × 19 cells of 20 pixels, 380 pixels in all, which covers the
            // 360-pixel screen, over 36 frames. Mode 5 or 6 gives each cell a diagonal offset of
            // -gridX - gridY or gridX - gridY, so cells change at staggered times. Only fading in
            // re-renders the scene each frame; fading out keeps painting over the previous frame,
            // so black accumulates.
            int mode;
            if (fadeIn) {
                mode = 5;
            } else {
                mode = 6;
            }
            int j = 0;
            while (true) {
                int timer = j + 1;
                if (j < 36) {
                    if (fadeIn) {
                        render(graphics);
                    }
                    graphics.setColor(0);
                    int gridY = 0;
                    while (gridY < 19) {
                        int offsetY = 0;
                        if (mode == 1 || mode == 5 || mode == 6) {
                            offsetY = -gridY;
                        } else if (mode == 2 || mode == 7 || mode == 8) {
                            offsetY = gridY;
                        }
                        int gridX = 0;
                        while (gridX < 19) {
                            int offsetX = 0;
                            if (mode == 3 || mode == 5 || mode == 7) {
                                offsetX = -gridX;
                            } else if (mode == 4 || mode == 6 || mode == 8) {
                                offsetX = gridX;
                            }
                            int offset = offsetX + offsetY;
                            int base;
                            if (fadeIn) {
                                base = timer;
                            } else {
                                base = 18 - timer;
                            }
                            // Each cell's black square is inset by base + offset on every side, so
                            // its side is 20 - 2 × (base + offset). Fading in, base grows with the
                            // timer and the squares shrink; fading out, base = 18 - timer shrinks
                            // and the squares grow. Example: fading out at timer 1, cell gridX 0,
                            // gridY 10 in mode 6 has offset -10, inset 7 and a 6-pixel square.
                            graphics.fillRect((gridX * 20) + 0 + base + offset, (gridY * 20) + 0 + base + offset, (20 - ((base + offset) << 1)),
                                    (20 - ((offset + base) << 1)));
                            gridX++;
                        }
                        gridY++;
                    }
                    drawBorders(graphics);
                    GameData.uiScreen.reset();
                    GameData.pause(60);
                    j = timer;
                } else {
                    break;
                }
            }
        }
        if (!fadeIn) {
            this.displayFlags |= 1;
            this.letterboxHeight = 0;
        }
    }

    /**
     * Prepares cutscene tracks before playback. Bit 15 of each track's actor index is cleared, so
     * runScriptTick treats the track as active, and the first track's actor becomes the focus. The
     * first keyframe's x and y (shorts 2 and 3) are overwritten with the actor's current position,
     * so every track starts from where its actor stands.
     */
    private void linkActors(short[][] links) {
        int i = 0;
        while (i < links.length) {
            links[i][0] = (short) (links[i][0] & -32769);
            Actor actor = this.actors[links[i][0]];
            if (i == 0) {
                setFocusActor(actor);
            }
            links[i][2] = (short) actor.posX;
            links[i][3] = (short) actor.posY;
            i++;
        }
    }

    /**
     * Advances every cutscene track to time tick. Each keyframe holds a time, x, y, flags and an
     * action marker. Flags bit 14 kills the actor, and bit 15 hides it, otherwise it is shown.
     * Bits 13 and 12 set flipX and flipY, and the low 8 bits pick the animation.
     */
    private void runScriptTick(short[][] links, int tick) {
        if (this.currentMap != null) {
            this.currentMap.update();
        }
        int i = 0;
        while (i < links.length) {
            boolean leader = i == 0;
            if ((links[i][0] & 32768) == 0) {
                Actor actor = this.actors[links[i][0]];
                // Keyframes are 5 shorts each; find the last one reached and the next one ahead
                int keyframe = -1;
                int next = 1;
                while (true) {
                    if (next >= links[i].length) {
                        next = -1;
                        break;
                    }
                    if (tick < links[i][next + 0]) {
                        break;
                    }
                    keyframe = next;
                    next += 5;
                }
                short flags = links[i][keyframe + 3];
                if ((flags & 16384) != 0) {
                    actor.alive = false;
                }
                if ((flags & -32768) != 0) {
                    actor.active = false;
                } else {
                    actor.active = true;
                    actor.onScreen = true;
                }
                if ((flags & 8192) != 0) {
                    actor.flipX = true;
                } else {
                    actor.flipX = false;
                }
                if ((flags & 4096) != 0) {
                    actor.flipY = true;
                } else {
                    actor.flipY = false;
                }
                int targetX = actor.posX;
                int targetY = actor.posY;
                if (next > 0) {
                    // The actor moves a 1/(ticks left) share of the remaining distance each tick,
                    // so it arrives on the tick before the next keyframe. Example: posX 100 and a
                    // next keyframe at x 160, time 10; at tick 4 this gives 100 + 60 / 6 = 110.
                    // The divisor is never 0, because the next keyframe's time is always greater
                    // than tick. Past the last keyframe, next is -1 and the actor stays put.
                    targetX += (links[i][next + 1] - targetX) / (links[i][next + 0] - tick);
                    targetY += (links[i][next + 2] - targetY) / (links[i][next + 0] - tick);
                }
                // The animation is restarted every tick and fast-forwarded by the ticks elapsed
                // since the keyframe, so its frame always matches the track time.
                int frameIndex = links[i][keyframe + 3] & 255;
                int delta = tick - links[i][keyframe + 0];
                actor.setAnim(frameIndex, true);
                int k = 0;
                while (k < delta) {
                    actor.advanceFrame();
                    k++;
                }
                actor.posX = targetX;
                actor.posY = targetY;
                // A keyframe whose fifth short is not negative fires the next action of scriptCode
                // on the tick it is reached. The size word is skipped and the opcode run, so
                // actions are consumed in keyframe order.
                if (links[i][keyframe + 4] >= 0 && tick == links[i][keyframe + 0]) {
                    this.scriptPosition++;
                    runOpcode(this.scriptCode[this.scriptPosition++]);
                }
                // Only the first track controls the end: the cutscene ends once that track passes
                // its last keyframe. Two of its keyframes at most one tick apart force a full tile
                // redraw.
                if (leader) {
                    if (next < 0) {
                        this.scriptEnded = true;
                    } else if (links[i][next + 0] - links[i][keyframe + 0] <= 1) {
                        this.currentMap.fullRedraw = true;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Reuses the last dead actor with the same savedX. Otherwise it copies source, appends the
     * copy with savedY set to its new index, and grows actors and the draw queues by 10 when
     * full. The result is then placed as in opcode 8.
     */
    private Actor spawnActor(Actor source, int animId, int x, int y) {
        Actor spawned = findActor(source.savedX, true);
        if (spawned == null) {
            spawned = source.copy();
            if (this.actors.length == this.actorCount) {
                Actor[] grown = new Actor[this.actorCount + 10];
                System.arraycopy(this.actors, 0, grown, 0, this.actors.length);
                this.actors = null;
                this.actors = grown;
                // The draw queues are recreated at the new length so render can still queue every
                // actor.
                this.drawQueue = new Actor[grown.length];
                this.sortedDrawQueue = new Actor[grown.length];
            }
            spawned.savedY = (short) this.actorCount;
            this.actors[this.actorCount] = spawned;
            this.actorCount++;
        }
        placeActor(spawned, animId, x, y);
        return spawned;
    }

    /**
     * During a cutscene, on-screen actors that no track drives keep animating here, while tracked
     * actors are animated by runScriptTick. Tracks are matched by comparing savedY with each
     * track's actor index.
     */
    private void stopUnusedActors(short[][] links) {
        int i;
        boolean used;
        int j;
        i = 0;
        while (i < this.actorCount) {
            if (this.actors[i].onScreen) {
                j = 0;
                while (true) {
                    if (j < links.length) {
                        if (this.actors[i].savedY != links[j][0]) {
                            j++;
                            continue;
                        }
                        used = true;
                    } else {
                        used = false;
                    }
                    break;
                }
                
                if (!used) {
                    this.actors[i].advanceFrame();
                }
            }
            i++;
        }
    }

    /**
     * Searches from the highest index down for an actor of type typeId (its savedX) that is not
     * alive, and returns the first match. It returns null when every such actor is alive or none
     * exists. spawnActor reuses the result, and opcodes 23 and 24 give its index to scripts.
     */
    private Actor findActor(int typeId, boolean flag) {
        Actor found = null;
        int i = this.actorCount - 1;
        while (i >= 0) {
            if (this.actors[i] != null && this.actors[i].savedX == typeId && !this.actors[i].alive) {
                found = this.actors[i];
                break;
            }
            i--;
        }
        return found;
    }

    /**
     * The string is picked by an operand value, so a variable can select it at run time.
     */
    private String readString() {
        return this.stringTable[readValue()];
    }

    /**
     * Skips a branch of opcode 4 without running it. After a tag short comes an action count, and
     * each action starts with its size in bytes, halved here to the number of shorts to jump past
     * after the size word.
     */
    private void skipScriptBlock() {
        readOperand();
        int count = readOperand();
        int i = 0;
        while (i < count) {
            advancePosition(readOperand() >> 1);
            i++;
        }
    }

    /**
     * Saves scriptCode and scriptPosition on the eight-slot stack. Each push must be paired with
     * popScript, as triggerEvent and opcode 25 do, so the caller's stream resumes where it
     * stopped.
     */
    private void pushScript() {
        this.scriptStack[this.scriptDepth] = this.scriptCode;
        this.scriptStackPositions[this.scriptDepth] = this.scriptPosition;
        this.scriptDepth++;
    }

    /**
     * Blocking effect for opcode 31. With a valid actor index it plays that actor's current
     * animation centred on a black screen until animEnded. A negative index or an empty slot shows
     * 10 black frames instead. Then 7 flash frames follow: odd frames are white for mode 0, red
     * for mode 1 and black otherwise, and even frames are black.
     */
    private void playCutscene(int actorIndex, int mode) {
        Canvas canvas = GameData.uiScreen.getGraphics();
        
        int halfWidth = this.screenWidth / 2;
        int halfHeight = this.screenHeight / 2;
        if (actorIndex >= 0 && this.actors[actorIndex] == null) {
            actorIndex = -1;
        }
        int i;
        if (actorIndex >= 0) {
            this.actors[actorIndex].setAnim(this.actors[actorIndex].animIndex, true);
            while (!this.actors[actorIndex].animEnded) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.actors[actorIndex].spriteData.draw(GameData.graphics, halfWidth, halfHeight, this.actors[actorIndex].flipX,
                        this.actors[actorIndex].flipY, this.actors[actorIndex].frame);
                this.actors[actorIndex].advanceFrame();
                GameData.uiScreen.reset();
                GameData.pause(60);
            }
        } else {
            i = 0;
            while (i < 10) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, this.screenWidth, this.screenHeight);
                GameMenu.flushFrame();
                i++;
            }
        }
        int frame = 0;
        while (true) {
            int nextFrame = frame + 1;
            if (frame >= 7) {
                
                return;
            }
            int flashColor;
            if ((frame & 1) != 0) {
                if (mode == 0) {
                    flashColor = 16777215;
                } else if (mode == 1) {
                    flashColor = 16711680;
                } else {
                    flashColor = 0;
                }
            } else {
                flashColor = 0;
            }
            canvas.setColor(flashColor);
            canvas.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawBorders( canvas);
            GameData.uiScreen.reset();
            GameData.pause(60);
            frame = nextFrame;
        }
    }

    /**
     * Paints the letterbox bars when letterboxHeight is positive. Callers run it after drawing the
     * scene, so the bars stay on top.
     */
    private void drawBorders( Canvas canvas) {
        if (this.letterboxHeight > 0) {
            canvas.setColor(0);
            canvas.fillRect(0, 0, this.screenWidth, this.letterboxHeight);
            canvas.fillRect(0, this.screenHeight - this.letterboxHeight, this.screenWidth, this.letterboxHeight);
        }
    }

    private void advancePosition(int amount) {
        this.scriptPosition += amount;
    }

    /**
     * Grows the bars 2 pixels per rendered frame up to screenHeight / 6: 30 frames of 60 ms on a
     * 360-pixel screen. When displayFlags bit 0 has blacked out the screen, the bars would not
     * show against it, so the height is set at once.
     */
    private void openLetterbox(Canvas canvas) {
        this.letterboxHeight = 0;
        if ((this.displayFlags & 1) != 0) {
            this.letterboxHeight = this.screenHeight / 6;
        } else {
            while (this.letterboxHeight < this.screenHeight / 6) {
                this.letterboxHeight += 2;
                if (this.letterboxHeight > this.screenHeight / 6) {
                    this.letterboxHeight = this.screenHeight / 6;
                }
                render(canvas);
                GameData.uiScreen.reset();
                GameData.pause(60);
            }
        }
    }

    /**
     * Reverse of openLetterbox: shrinks the bars 2 pixels per frame to 0, or drops straight to 0
     * while the screen is blacked out.
     */
    private void closeLetterbox(Canvas canvas) {
        if ((this.displayFlags & 1) != 0) {
            this.letterboxHeight = 0;
        } else {
            while (this.letterboxHeight > 0) {
                this.letterboxHeight -= 2;
                if (this.letterboxHeight < 0) {
                    this.letterboxHeight = 0;
                }
                render(canvas);
                GameData.uiScreen.reset();
                GameData.pause(60);
            }
        }
    }

    /**
     * Recomputes onScreen by testing each actor's box against the camera rectangle, edges
     * included. Actors with FLAG_PATROL keep whatever onScreen value they had.
     */
    private void updateVisibility() {
        // The camera is moved first, so the test uses this tick's view rectangle.
        updateCameraPosition();
        int i = 0;
        while (i < this.actorCount) {
            if ((this.actors[i].flags & FLAG_PATROL) == 0) {
                this.actors[i].onScreen = (this.actors[i].posX + this.actors[i].getBoxRight()) >= this.cameraX
                        && (this.actors[i].posX + this.actors[i].getBoxLeft()) <= this.cameraX + this.screenWidth
                        && (this.actors[i].posY + this.actors[i].getBoxBottom()) >= this.cameraY
                        && (this.actors[i].posY + this.actors[i].getBoxTop()) <= this.cameraY + this.screenHeight;
            }
            i++;
        }
    }

    /**
     * Executes one script action whose operands follow at scriptPosition. Java evaluates arguments
     * left to right, so the order of readValue calls in each case is the operand encoding. Opcodes
     * up to 53 go to the first switch and the rest to the second; codes with no case consume no
     * operands. Variable-writing opcodes 1, 2, 3 and 39 honour only destination mode 2, and
     * otherwise skip the operand shorts they would have read.
     */
    private void runOpcode(int opcode) {
        int value;
        int unitId;
        int mode;
        int index;
        if (opcode <= 53) {
            int h;
            switch (opcode) {
                case 0:
                    value = readValue();
                    if (value != 0) {
                        GameUtil.playSound(value, false);
                        
                    }
                    
                    break;
                case 1:
                    mode = readOperand();
                    index = readOperand();
                    if (mode == 2) {
                        GameData.vars[index] = readValue();
                    } else {
                        // Skipping 2, 4 and 6 shorts in opcodes 1, 2 and 3 matches one, two and
                        // three value pairs.
                        advancePosition(2);
                    }
                    break;
                case 2:
                    mode = readOperand();
                    index = readOperand();
                    if (mode == 2) {
                        GameData.vars[index] = GameUtil.randomRange(readValue(), readValue());
                    } else {
                        advancePosition(4);
                    }
                    break;
                case 3:
                    mode = readOperand();
                    index = readOperand();
                    if (mode == 2) {
                        int left = readValue();
                        int op = readValue();
                        int right = readValue();
                        int result;
                        // op is itself a value, so a variable can choose the operator. Op 3 with a
                        // right side of 0 throws ArithmeticException, and unknown ops add.
                        switch (op) {
                            case 0:
                                result = left + right;
                                break;
                            case 1:
                                result = left - right;
                                break;
                            case 2:
                                result = left * right;
                                break;
                            case 3:
                                result = left / right;
                                break;
                            default:
                                result = left + right;
                                break;
                        }
                        GameData.vars[index] = result;
                    } else {
                        advancePosition(6);
                    }
                    break;
                // If/else block: a leading short is skipped, then comes the condition, then the
                // then-branch and the else-branch. Each branch is laid out as a tag, an action
                // count and size-prefixed actions. A true condition runs the then-branch and skips
                // the else-branch; a false one skips the then-branch and runs the else-branch.
                // Nested opcode 4 blocks recurse through runOpcode.
                case 4:
                    readOperand();
                    if (evalCondition()) {
                        readOperand();
                        int actionCount = readOperand();
                        for (int j = 0; j < actionCount; j++) {
                            readOperand();
                            runOpcode(readOperand());
                        }
                        skipScriptBlock();
                    } else {
                        skipScriptBlock();
                        readOperand();
                        int actionCount = readOperand();
                        for (int j = 0; j < actionCount; j++) {
                            readOperand();
                            runOpcode(readOperand());
                        }
                    }
                    break;
                case 6:
                    setFocusActor(this.actors[readValue()]);
                    break;
                case 7:
                    // Opcode 7 makes the actor the hero as well as the camera focus.
                    this.heroActor = this.actors[readValue()];
                    setFocusActor(this.heroActor);
                    break;
                case 8:
                    index = readValue();
                    // The operands are the actor index, animation, x and y, in that order.
                    placeActor(this.actors[index], readValue(), readValue(), readValue());
                    break;
                case 9:
                    index = readValue();
                    this.actors[index].alive = true;
                    this.actors[index].active = true;
                    // Unlike opcode 8, the position is untouched and setAnim gets false.
                    this.actors[index].setAnim(readValue(), false);
                    break;
                case 10:
                    readOperand();
                    index = readOperand();
                    GameData.vars[index] = this.actors[readValue()].animIndex;
                    break;
                case 11:
                    index = readValue();
                    this.actors[index].prevX = this.actors[index].posX;
                    this.actors[index].prevY = this.actors[index].posY;
                    this.actors[index].posX = readValue();
                    this.actors[index].posY = readValue();
                    break;
                case 12:
                    readOperand();
                    int xIndex = readOperand();
                    readOperand();
                    int yIndex = readOperand();
                    index = readValue();
                    GameData.vars[xIndex] = this.actors[index].posX;
                    GameData.vars[yIndex] = this.actors[index].posY;
                    break;
                case 13:
                    index = readValue();
                    this.actors[index].setFlag(readValue(), readValue() != 0);
                    break;
                case 14:
                    readOperand();
                    index = readOperand();
                    GameData.vars[index] = this.actors[readValue()].getFlag(readValue()) ? 1 : 0;
                    break;
                case 15:
                    this.actors[readValue()].setParam(readValue(), readValue());
                    break;
                case 16:
                    readOperand();
                    index = readOperand();
                    GameData.vars[index] = this.actors[readValue()].getParam(readValue());
                    break;
                case 17:
                    index = readValue();
                    this.actors[index].setFlag(10, true);
                    this.actors[index].targetX = readValue();
                    this.actors[index].targetY = readValue();
                    this.actors[index].speed = readValue();
                    
                    
                    // Velocity takes only its sign from the relative position, with magnitude
                    // |speed|. Example: posX 50, targetX 20 and speed 3 give velocityX -3; equal
                    // coordinates also give a negative velocity. Flag 10 marks the move as
                    // started; opcode 17 returns at once, while opcode 18 waits for the flag to
                    // clear.
                    if (this.actors[index].posX < this.actors[index].targetX) {
                        this.actors[index].velocityX = Math.abs(this.actors[index].speed);
                    } else {
                        this.actors[index].velocityX = -Math.abs(this.actors[index].speed);
                    }
                    if (this.actors[index].posY < this.actors[index].targetY) {
                        this.actors[index].velocityY = Math.abs(this.actors[index].speed);
                    } else {
                        this.actors[index].velocityY = -Math.abs(this.actors[index].speed);
                    }
                    break;
                case 18:
                    index = readValue();
                    // Same set-up as opcode 17, but the script then blocks below.
                    this.actors[index].setFlag(10, true);
                    this.actors[index].targetX = readValue();
                    this.actors[index].targetY = readValue();
                    this.actors[index].speed = readValue();
                    
                    if (this.actors[index].posX < this.actors[index].targetX) {
                        this.actors[index].velocityX = Math.abs(this.actors[index].speed);
                    } else {
                        this.actors[index].velocityX = -Math.abs(this.actors[index].speed);
                    }
                    if (this.actors[index].posY < this.actors[index].targetY) {
                        this.actors[index].velocityY = Math.abs(this.actors[index].speed);
                    } else {
                        this.actors[index].velocityY = -Math.abs(this.actors[index].speed);
                    }
                    Actor actor = this.actors[index];
                    // Blocks until flag bit 10 (mask 1024) is cleared, updating actors and
                    // rendering every 60 ms.
                    while (actor.getFlag(10)) {
                        actor.updateMovement();
                        tickActors();
                        render(GameData.graphics);
                        GameData.uiScreen.reset();
                        GameData.pause(60);
                    }
                    break;
                case 19:
                    index = readValue();
                    this.actors[index].alive = true;
                    this.actors[index].active = true;
                    this.actors[index].setAnim(readValue(), true);
                    Actor anim = this.actors[index];
                    // Waits for the animation to end while other actors keep animating. An
                    // animation that never ends keeps the script here.
                    while (!anim.animEnded) {
                        tickActors();
                        render(GameData.graphics);
                        GameData.uiScreen.reset();
                        GameData.pause(60);
                    }
                    break;
                case 20:
                    // Opcodes 20 and 21 are handled the same way: they clone or reuse an actor of
                    // the source's type and place it.
                    spawnActor(this.actors[readValue()], readValue(), readValue(), readValue());
                    break;
                case 21:
                    spawnActor(this.actors[readValue()], readValue(), readValue(), readValue());
                    break;
                case 22:
                    this.actors[readValue()].setAlive(false);
                    break;
                case 23:
                    readOperand();
                    index = readOperand();
                    // Opcodes 23 and 24 store the index (savedY) of a dead actor of a given type,
                    // or -1. Opcode 23 takes the type from an existing actor; opcode 24 takes it
                    // directly.
                    Actor found = findActor(this.actors[readValue()].savedX, true);
                    GameData.vars[index] = found == null ? -1 : found.savedY;
                    break;
                case 24:
                    readOperand();
                    index = readOperand();
                    Actor found2 = findActor(readValue(), true);
                    GameData.vars[index] = found2 == null ? -1 : found2.savedY;
                    break;
                // Plays cutscene value, with its tracks from scriptBlocks and its actions from
                // scriptEntries. The current stream is pushed and the action stream starts at
                // position 1. Each frame of at least 80 ms runs one track tick, updates
                // visibility, animates untracked actors and renders. This repeats until the first
                // track passes its last keyframe.
                case 25:
                    boolean showLetterbox;
                    if (readValue() == 1) {
                        showLetterbox = true;
                    } else {
                        showLetterbox = false;
                    }
                    value = readValue();
                    UiScreen ui = GameData.uiScreen;
                    Canvas canvas = ui.getGraphics();
                    Actor.phase = 0;
                    if (this.heroActor != null) {
                        // checkGround is called for its effect before the cutscene; its result is
                        // only printed.
                        System.out.println("landing " + this.heroActor.checkGround());
                    }

                    this.currentScriptBlocks = this.scriptBlocks[value];
                    this.scriptStep = 0;
                    this.scriptEnded = false;
                    linkActors(this.currentScriptBlocks);
                    pushScript();
                    this.scriptCode = this.scriptEntries[value];
                    this.scriptPosition = 1;
                    if (showLetterbox) {
                        openLetterbox(canvas);
                    }
                    while (!this.scriptEnded) {
                        long startTime = System.currentTimeMillis() + 80;
                        runScriptTick(this.currentScriptBlocks, this.scriptStep++);
                        updateVisibility();
                        stopUnusedActors(this.currentScriptBlocks);
                        render(canvas);
                        ui.reset();
                        while (startTime > System.currentTimeMillis()) {
                            Thread.yield();
                        }
                    }
                    // When GameData.endState is 1 this cleanup does not run, so the stack is not
                    // popped, the bars stay and focus is not restored.
                    if (GameData.endState != 1) {
                        if (showLetterbox) {
                            closeLetterbox(canvas);
                        }
                        popScript();
                        relinkActors();
                        
                        // previousFocusActor was set when linkActors focused the first track's
                        // actor. So this normally returns the camera to what it followed before
                        // the cutscene, unless an action changed the focus meanwhile.
                        setFocusActor(this.previousFocusActor);
                        UiScreen.applyReleasedKeys();
                    }
                    break;
                case 26:
                    GameData.setScene(readValue(), readValue(), readValue(), readValue());
                    break;
                case 27:
                    render(GameData.graphics);
                    String text = this.stringTable[readValue()];
                    // Operands: the string index of the title, an actor index (negative for none),
                    // the style, then the string index of the body.
                    openDialog(readValue(), readValue(), text, this.stringTable[readValue()]);
                    break;
                case 28:
                    render(GameData.graphics);
                    value = readValue();
                    // Operands: a value passed to showMessage first, then the string index.
                    GameMenu.showMessage(this.stringTable[readValue()], value, this);
                    break;
                case 29:
                    render(GameData.graphics);
                    boolean vertical = readValue() == 1;
                    String message = this.stringTable[readValue()];
                    int size = Math.min(150, 360);
                    String color1Hex = readString();
                    // Colours are hex strings from the string table. The first falls back to a
                    // built-in default when it is shorter than 6 characters or ends in '0', the
                    // second only when it is shorter than 6. Other strings go to Integer.parseInt
                    // with radix 16, which throws on non-hex text.
                    int color1 = color1Hex.length() >= 6 && !color1Hex.endsWith("0") ? Integer.parseInt(color1Hex, 16)
                            : 1367990;
                    String color2Hex = readString();
                    int color2 = color2Hex.length() >= 6 ? Integer.parseInt(color2Hex, 16) : 603304;
                    int[] colors = new int[] { color1, color2 };
                    GameMenu.drawGridText(this, message, size, size, vertical, colors, false);
                    break;
                case 30:
                    // Nine operands in playSpinEffect's parameter order; the last is read with
                    // readBool.
                    playSpinEffect(readValue(), readValue(), readValue(), readValue(), readValue(), readValue(), readValue(), readValue(),
                            readBool());
                    break;
                case 31:
                    playCutscene(readValue(), readValue());
                    break;
                case 32:
                case 33:
                    playFade(opcode == 32, readValue());
                    break;
                case 34:
                    // The shake length comes from the script; the vibration length is always 500.
                    UiScreen.shakeTimer = readValue();
                    GameUtil.vibrate(500);
                    break;
                case 35:
                case 36:
                    index = readValue();
                    if (opcode == 35) {
                        // Opcode 35 sets displayFlags bit index and shows one rendered frame;
                        // opcode 36 clears the bit. Bit 0 blacks out the screen in render and bit
                        // 3 shows actors on black, while bits 1 and 2 are passed on as the falling
                        // and glow switches.
                        this.displayFlags = (1 << index) | this.displayFlags;
                        render(GameData.graphics);
                        GameData.uiScreen.reset();
                        GameData.pause(50);
                    } else {
                        this.displayFlags = (~(1 << index)) & this.displayFlags;
                    }
                    UiRenderer.enableFalling((this.displayFlags & 2) != 0);
                    UiRenderer.enableGlow((this.displayFlags & 4) != 0);
                    break;
                case 37:
                    readValue();
                    // Ends the trigger script triggerEvent is running; the value operand is read
                    // only to keep the stream aligned.
                    this.actionDone = true;
                    break;
                case 38:
                    index = readVarIndex();
                    String msg1 = readString();
                    String msg2 = readString();
                    value = readValue();
                    h = readValue();
                    render(GameData.graphics);
                    // value and h are read only to keep the stream aligned; the index
                    // chooseFromText returns is stored in the destination variable.
                    int choice = GameMenu.chooseFromText(0, msg1, msg2, false, this);
                    
                    GameData.vars[index] = choice;
                    break;
                case 39:
                    mode = readOperand();
                    index = readOperand();
                    if (mode == 2) {
                        String msg = this.stringTable[readValue()];
                        GameData.vars[index] = GameMenu.confirmDialog(msg, true, this) ? 1 : 0;
                    } else {
                        advancePosition(2);
                    }
                    break;
                case 40:
                    GameData.resetData();
                    
                    break;
                case 41:
                    int track = readValue();
                    // A second value of 0 stores the track in musicTrack and passes true to
                    // playSound. Any other value passes false and stores nothing.
                    if (readValue() == 0) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                    if (mode != 0) {
                        GameData.musicTrack = track;
                    }
                    GameUtil.playSound(track, mode != 0);
                    break;
                case 42:
                    value = readValue();
                    String label = this.stringTable[readValue()];
                    h = readValue();
                    int limit = readValue();
                    GameMenu.showCgPage(value, label, h, limit);
                    break;
                case 43:
                    index = readVarIndex();
                    h = readValue();
                    value = readValue();
                    GameData.vars[index] = 0;
                    // Stores 1 when bit value of GameData.flagBits is set, or for any bit when
                    // GameData.hasSwitch(5) is true. h is read only to advance.
                    if (((1 << value) & GameData.flagBits) != 0) {
                        GameData.vars[index] = 1;
                    } else if (GameData.hasSwitch(5)) {
                        GameData.vars[index] = 1;
                    }
                    break;
                case 44:
                    String msg3 = this.stringTable[readValue()];
                    // The string must hold a decimal number; help entry number minus 1 is shown,
                    // so "3" opens index 2. Non-numeric text throws NumberFormatException.
                    GameUtil.showHelpDialog(Integer.parseInt(msg3) - 1);
                    break;
                case 51:
                    GameData.reloadData();
                    break;
                case 53:
                    GameData.setScene(-1, -1, -1, -1);
                    break;
                default:
                    break;
            }
        } else if (opcode > 53) {
            switch (opcode) {
                case 54:
                    // Opcode 54 only consumes its destination operand.
                    readVarIndex();
                    break;
                case 56:
                    value = readValue();
                    GameMenu.browseEquipment(value, this);
                    break;
                case 57:
                    GameMenu.showCredits();
                    break;
                case 60:
                    int dialogMode = readValue();
                    String text = readString();
                    // Width and height are percentages of 360 and the panel is centred: 50 gives
                    // 180 pixels at offset (360 - 180) / 2 = 90. Empty colour strings keep the
                    // defaults 20 and 25.
                    int width = (readValue() * 360) / 100;
                    int height = (readValue() * 360) / 100;
                    int frames = readValue();
                    int color1 = 20;
                    String hex1 = readString();
                    if (!hex1.equals("")) {
                        color1 = Integer.parseInt(hex1, 16);
                    }
                    int color2 = 25;
                    String hex2 = readString();
                    if (!hex2.equals("")) {
                        color2 = Integer.parseInt(hex2, 16);
                    }
                    GameMenu.drawTextPanel(this, text, (this.screenWidth - width) / 2, (this.screenHeight - height) / 2, width, height, dialogMode == 1, frames,
                            color1, color2);
                    break;
                case 62:
                    // The first operand is read and dropped; the chapter number and the hint's
                    // string index follow.
                    readValue();
                    GameData.chapter = readValue();
                    GameData.storyHint = this.stringTable[readValue()];
                    break;
                case 63:
                    // Here index holds the gold amount, and the destination variable is read after
                    // it.
                    index = GameData.party.getGold();
                    readOperand();
                    GameData.vars[readOperand()] = index;
                    break;
                case 64:
                    GameData.party.addGold(readValue());
                    break;
                case 65:
                    // Applies to every actor with FLAG_PATROL: modes 0 and 1 turn active on and
                    // off, 2 and 3 turn alive on and off, and other modes do nothing.
                    mode = readValue();
                    int index2 = 0;
                    while (index2 < this.actorCount) {
                        Actor actor = this.actors[index2];
                        if ((actor.flags & FLAG_PATROL) != 0) {
                            switch (mode) {
                                case 0:
                                    actor.setActive(true);
                                    break;
                                case 1:
                                    actor.setActive(false);
                                    break;
                                case 2:
                                    actor.setAlive(true);
                                    break;
                                case 3:
                                    actor.setAlive(false);
                                    break;
                            }
                        }
                        index2++;
                    }
                    break;
                case 66:
                    index = readVarIndex();
                    int itemId = readValue();
                    int count = readValue();
                    GameData.vars[index] = GameData.party.getCountOf(itemId, count);
                    break;
                case 67:
                    mode = readValue();
                    int typeId = readValue();
                    int amount = readValue();
                    // Mode 0 acts on gems and mode 1 on items. A negative amount removes that
                    // many, and zero or more adds them; other modes do nothing.
                    switch (mode) {
                        case 0:
                            if (amount < 0) {
                                
                                GameData.party.consumeGem((short) typeId, -amount);
                            } else {
                                GameData.party.addGem(typeId, amount);
                            }
                            break;
                        case 1:
                            if (amount < 0) {
                                GameData.party.consumeItem(typeId, -amount);
                            } else {
                                GameData.party.addItem(typeId, amount);
                            }
                            break;
                    }
                    break;
                case 68:
                    GameData.party.clearPending();
                    break;
                case 69:
                    value = readValue();
                    // Before the member is added, Actor.phase is reset and the hero grounded.
                    // relinkActors then rebuilds the follow chain so the new member's actor joins
                    // it.
                    Actor.phase = 0;
                    this.heroActor.checkGround();
                    GameData.party.addMember(value);
                    relinkActors();
                    break;
                case 70:
                    value = readValue();
                    GameData.party.removeMember(value);
                    
                    relinkActors();
                    break;
                case 71:
                    index = readVarIndex();
                    value = readValue();
                    // Stores 1 when value is below the party size, so party position value is
                    // filled.
                    GameData.vars[index] = value < GameData.party.memberCount ? 1 : 0;
                    break;
                // Reads one raw stat of a unit, chosen by modes 0 to 10; unknown modes store -1.
                case 72:
                    index = readVarIndex();
                    unitId = readValue();
                    mode = readValue();
                    Combatant unit = GameData.units[unitId];
                    int result;
                    switch (mode) {
                        case 0:
                            result = unit.rawAttack;
                            break;
                        case 1:
                            result = unit.rawDefense;
                            break;
                        case 2:
                            result = unit.rawMaxHp;
                            break;
                        case 3:
                            result = unit.rawMaxEnergy;
                            break;
                        case 4:
                            result = unit.rawMaxRage;
                            break;
                        case 5:
                            result = unit.rawAgility;
                            break;
                        case 6:
                            result = unit.rawCritRate;
                            break;
                        case 7:
                            result = unit.rawMoveRange;
                            break;
                        case 8:
                            result = unit.rawSpeed;
                            break;
                        case 9:
                            result = unit.level;
                            break;
                        case 10:
                            result = unit.extraFlags;
                            break;
                        default:
                            result = -1;
                            break;
                    }
                    GameData.vars[index] = result;
                    break;
                case 73:
                    unitId = readValue();
                    mode = readValue();
                    int bonus = readValue();
                    Hero hero = GameData.units[unitId];
                    // Adds bonus to the stat picked by mode, using the same mode numbers as opcode
                    // 72. Mode 9 applies growth before raising level, and a bonus of 0 skips both.
                    // resetStats runs afterwards for every mode.
                    switch (mode) {
                        case 0:
                            hero.bonusAttack += bonus;
                            break;
                        case 1:
                            hero.bonusDefense += bonus;
                            break;
                        case 2:
                            hero.bonusMaxHp += bonus;
                            break;
                        case 3:
                            hero.bonusMaxEnergy += bonus;
                            break;
                        case 4:
                            hero.bonusMaxRage += bonus;
                            break;
                        case 5:
                            hero.bonusAgility += bonus;
                            break;
                        case 6:
                            hero.bonusCritRate += bonus;
                            break;
                        case 7:
                            hero.bonusMoveRange += bonus;
                            break;
                        case 8:
                            hero.bonusSpeed += bonus;
                            break;
                        case 9:
                            if (bonus != 0) {
                                hero.applyGrowth(bonus);
                                hero.level += bonus;
                            }
                            break;
                        case 10:
                            hero.extraFlags += bonus;
                            break;
                    }
                    hero.resetStats();
                    break;
                case 74:
                    index = readVarIndex();
                    unitId = readValue();
                    int slot = readValue();
                    // Stores maxHp of the item equipped in slot; opcode 76 does the same.
                    GameData.vars[index] = GameData.units[unitId].getEquippedItem(slot).maxHp;
                    break;
                case 75:
                    unitId = readValue();
                    int itemId2 = readValue();
                    int slot2 = readValue();
                    // A true flag equips through equipStatsFor with the slot; false calls
                    // equipItem with null.
                    if (readBool()) {
                        GameData.units[unitId].equipStatsFor(itemId2, slot2);
                    } else {
                        GameData.units[unitId].equipItem(itemId2, null);
                    }
                    break;
                case 76:
                    index = readVarIndex();
                    unitId = readValue();
                    int slot3 = readValue();
                    GameData.vars[index] = GameData.units[unitId].getEquippedItem(slot3).maxHp;
                    break;
                case 77:
                    unitId = readValue();
                    int skillId = readValue();
                    GameData.units[unitId].learnSkill(skillId);
                    break;
                case 78:
                    unitId = readValue();
                    int skillId2 = readValue();
                    GameData.units[unitId].forgetSkill(skillId2);
                    break;
                case 79:
                    unitId = readValue();
                    // state is stored one higher than the operand.
                    GameData.units[unitId].state = readValue() + 1;
                    break;
                case 80:
                    unitId = readValue();
                    GameData.units[unitId].dirty = readBool();
                    break;
                // Battle opcode. Operands: the destination, the army id, the title and text string
                // indices, two values passed on, a sound id, and then eleven flags. The flags are
                // packed into bits 2, 8, 4, 16 and then 32 through 2048, in that order.
                case 81:
                    index = readVarIndex();
                    int armyId = readValue();
                    String dialogTitle = this.stringTable[readValue()];
                    String dialogText = this.stringTable[readValue()];
                    int refreshId1 = readValue();
                    int dialogStyle = readValue();
                    int refreshId3 = readValue();
                    
                    int battleFlags = 0;
                    if (readBool()) {
                        battleFlags |= 2;
                    }
                    if (readBool()) {
                        battleFlags |= 8;
                    }
                    if (readBool()) {
                        battleFlags |= 4;
                    }
                    if (readBool()) {
                        battleFlags |= 16;
                    }
                    if (readBool()) {
                        battleFlags |= 32;
                    }
                    if (readBool()) {
                        battleFlags |= 64;
                    }
                    if (readBool()) {
                        battleFlags |= 128;
                    }
                    if (readBool()) {
                        battleFlags |= 256;
                    }
                    if (readBool()) {
                        battleFlags |= 512;
                    }
                    if (readBool()) {
                        battleFlags |= 1024;
                    }
                    if (readBool()) {
                        battleFlags |= 2048;
                    }
                    // Bit 2048 is also forced when the static Battle.battleFlags has bit 8 at this
                    // point.
                    if ((Battle.battleFlags & 8) != 0) {
                        battleFlags |= 2048;
                    }
                    GameMenu.drawAndWait(5);
                    // Sound id 0 plays fixed sound 2 through playSoundId; any other id is played
                    // by playSound with true.
                    if (refreshId3 == 0) {
                        GameUtil.playSoundId(2);
                    } else {
                        GameUtil.playSound(refreshId3, true);
                    }
                    Battle battle = new Battle();
                    int result2 = battle.startBattle(armyId, battleFlags, refreshId3, dialogTitle, refreshId1, dialogStyle, dialogText, false);
                    GameData.vars[index] = result2;
                    Battle.instance = null;
                    GameData.party.clearPending();
                    // The result goes to the destination variable. A result of 2 while
                    // Battle.battleFlags lacks bit 2048 shows a timed notice and leaves the scene
                    // as opcode 53 does; any other outcome triggers event 13.
                    if (result2 != 2 || (Battle.battleFlags & 2048) != 0) {
                        triggerEvent(13);
                        
                    } else {
                        GameMenu.showTimedNotice("胜败乃兵家常事，大侠请重新来过~", -1);
                        GameData.setScene(-1, -1, -1, -1);
                    }
                    break;
                case 83:
                    index = readVarIndex();
                    int constIndex = readValue();
                    GameData.vars[index] = GameData.constants[constIndex];
                    break;
                case 84:
                    value = readValue();
                    // The value operand is read only to advance.
                    GameMenu.runCraftMenu();
                    break;
                case 85:
                    String header = readString();
                    String body = readString();
                    String[] lines = GameUtil.wrapText(body, '$', -1, true);
                    // The body holds alternatives separated by '$', and one of them is picked at
                    // random.
                    GameMenu.showDialog(header, lines[GameUtil.randomUpTo(lines.length - 1)], this, null, 0, false);
                    break;
                case 87:
                    value = readValue();
                    // 0 clears GameData.skipAllowed and any other value sets it; hasPermission
                    // reads it.
                    if (value == 0) {
                        if (GameData.skipAllowed) {
                            GameData.skipAllowed = false;
                            break;
                        }
                    } else {
                        GameData.skipAllowed = true;
                        break;
                    }
                    break;
                case 88:
                    GameMenu.drawTitleSplash(GameData.graphics);
                    break;
                case 89:
                    value = readValue();
                    GameMenu.drawEffect(GameData.graphics, value);
                    break;
                case 90:
                    mode = readValue();
                    // Mode 0 calls checkGround on the hero; when that returns true it resets
                    // phase, moves the hero to kind 1 and relinks the party. Mode 1 sets phase 2,
                    // team 8 and kind 2.
                    if (mode == 0) {
                        boolean found3;
                        found3 = this.heroActor.checkGround();
                        if (found3) {
                            Actor.phase = 0;
                            this.heroActor.kind = 1;
                            GameData.scene.relinkActors();
                        }
                    } else if (mode == 1) {
                        Actor.phase = 2;
                        this.heroActor.team = 8;
                        this.heroActor.kind = 2;
                    }
                    break;
                case 91:
                    GameMenu.runEquipMenu(GameData.graphics);
                    break;
                case 92:
                    GameMenu.runUpgradeMenu(GameData.graphics);
                    break;
                case 93:
                    GameMenu.toggleCultivation();
                    break;
                case 94:
                    int delta = readValue();
                    GameData.party.addXian(delta);
                    break;
                case 95:
                    GameMenu.refreshEquipment();
                    break;
                case 97:
                    GameMenu.showFlyTip();
                    break;
                case 98:
                    GameMenu.showStoryTip();
                    break;
                case 99:
                    GameMenu.showDropTip();
                    break;
                case 100:
                    GameMenu.doNothing();
                    break;
                case 101:
                    GameMenu.playIntro();
                    break;
            }
        }
    }

    /**
     * Tick of the running cutscene, passed to runScriptTick and incremented each frame.
     */
    public int scriptStep;

    
    /**
     * scriptEnded stops the opcode 25 loop; actionDone stops triggerEvent's action loop.
     */
    public boolean scriptEnded;
    public boolean actionDone;
    public short[][] scriptStack;
    public int[] scriptStackPositions;
    public byte scriptDepth;
    public int stateVar1;
    public int stateVar2;
    public int stateVar3;
    public int stateVar4;
    public int stateVar5;
    public int stateVar6;
    public int stateVar7;
    public int stateVar8;
    public int stateVar9;
    int opcodeLimit;
    /**
     * Party actors indexed by unitKind, four slots; relinkActors chains the ones present.
     */
    public Actor[] slotActors;
    public int pendingSlots;
    public int hitCount;
    public int tickCount;
    int spawnIndex;
    private int pauseTimer;
    /**
     * Bit set read by render, drawTip, playFade and the letterbox methods; bit 0 means the screen
     * is blacked out.
     */
    public int displayFlags;
    public int cameraSpeed;
    public int cameraX;
    public int cameraY;
    public int cameraTargetX;
    public int cameraTargetY;
    /**
     * Camera limits; loadMap narrows the maxima to the map size minus the screen size.
     */
    public int cameraMinX;
    public int cameraMaxX;
    public int cameraMinY;
    public int cameraMaxY;
    public boolean snapCamera;
    public boolean cameraLocked;
    public static int cameraMarginX = 80;
    public static int cameraMarginY = 20;
    public static int cameraZoomStep = 40;

    public static int delayFramesA = 3;
    public static int delayFramesB = 3;
    public static int delayFramesC = 3;
    public static int delayFramesD = 3;

    public static int tipAlpha = 0;
    public static int tipOffsetY = 0;
    public static int tipOffsetX = 0;
    public static int shakeAmplitude = 0;
    public static int shakeTimer = 0;
    public static int dialogTimer = 0;
    public static int fadeStep = 0;
    public static boolean hasPendingFade = false;

    /**
     * Set to 0 or more to ask drawTip for one tip box; drawTip resets it to -1.
     */
    public static int pendingTipState = -1;

    /**
     * Aims the camera so the focus actor is centred: posX 500 on a 360-wide screen gives target
     * 320. With no focus actor the previous target is kept. The result is clamped to the limits
     * loadMap set, and the tile map's offset follows it.
     */
    private void updateCameraPosition() {
        if (focusActor != null) {
            cameraTargetX = focusActor.posX - (screenWidth >> 1);
            cameraTargetY = focusActor.posY - (screenHeight >> 1);
        }
        if (cameraX < cameraTargetX) {
            cameraX += cameraSpeed;
            if (cameraX > cameraTargetX) {
                cameraX = cameraTargetX;
            }
        }
        if (cameraX > cameraTargetX) {
            cameraX -= cameraSpeed;
            if (cameraX < cameraTargetX) {
                cameraX = cameraTargetX;
            }
        }
        if (cameraY < cameraTargetY) {
            cameraY += cameraSpeed;
            if (cameraY > cameraTargetY) {
                cameraY = cameraTargetY;
            }
        }
        if (cameraY > cameraTargetY) {
            cameraY -= cameraSpeed;
            if (cameraY < cameraTargetY) {
                cameraY = cameraTargetY;
            }
        }
        // Without cameraLocked, the stepped value computed above is replaced by the target. So
        // stepping by cameraSpeed (8 by default) applies only while cameraLocked is set and
        // snapCamera is clear.
        if (snapCamera || !cameraLocked) {
            cameraX = cameraTargetX;
            cameraY = cameraTargetY;
            snapCamera = false;
        }
        cameraX = GameUtil.clamp(cameraX, cameraMinX, cameraMaxX);
        cameraY = GameUtil.clamp(cameraY, cameraMinY, cameraMaxY);
        if (currentMap != null) {
            TileMap map = this.currentMap;
            int newX = cameraX;
            int newY = cameraY;
            // render updates the tile buffer one edge at a time, so a jump of more than one cell
            // forces a full redraw. Example: with cellWidth 24, an offset moving from 100 to 130
            // moves 30 > 24.
            if (Math.abs(newX - map.offsetX) > map.cellWidth) {
                map.fullRedraw = true;
            }
            if (Math.abs(newY - map.offsetY) > map.cellHeight) {
                map.fullRedraw = true;
            }
            map.offsetX = newX;
            map.offsetY = newY;
        }
    }

    /**
     * One gameplay tick: tile animation, menu keys, triggers, then actor updates in descending
     * index order.
     */
    private void tickWorld() {
        if (this.currentMap != null) {
            this.currentMap.update();
        }
        int i;
        // Key mask 4096 opens the main menu and 8192 the character screen. Afterwards the large
        // layout is restored and the key state reset, so the press does not reach the scene.
        if (UiScreen.isNewlyPressed(4096)) {
            GameMenu.runMainMenu();
            GameData.uiScreen.switchToLargeLayout();
            UiScreen.resetKeyState();
        } else if (UiScreen.isNewlyPressed(8192)) {
            GameMenu.runCharacterScreen();
            GameData.uiScreen.switchToLargeLayout();
            UiScreen.resetKeyState();
        }
        // Event 8 fires on any key press and event 3 on every tick, before actors move.
        if (UiScreen.isAnyKeyPressed()) {
            triggerEvent(8);
        }
        triggerEvent(3);
        i = this.actorCount - 1;
        while (i >= 0) {
            // If GameData.scene has become null, the tick ends at once.
            if (GameData.scene == null) {
                
                return;
            }
            Actor actor = this.actors[i];
            if (actor.alive) {
                actor.updateMovement();
                actor.update();
                actor.advanceFrame();
            }
            i--;
        }
        
        // Actors with flag 262144 get a second movement and update pass each tick, without another
        // frame advance.
        i = this.actorCount - 1;
        while (i >= 0) {
            Actor actor2 = this.actors[i];
            if ((actor2.flags & 262144) != 0 && actor2.alive) {
                actor2.updateMovement();
                actor2.update();
                
            }
            i--;
        }
    }

    /**
     * A negative actorIndex shows the dialog with no actor.
     */
    public final void openDialog(int actorIndex, int style, String title, String body) {
        GameMenu.showDialog(title, body, this, actorIndex >= 0 ? this.actors[actorIndex] : null, style, false);
    }

    /**
     * Reloads images that releaseAssets or a fresh load left empty; reload true also advances the
     * loading display. Map element images of every type except 3 are reloaded, and the shared tile
     * buffer is created if missing. Each SpriteAnimation without an image gets one, plus its width
     * and height.
     */
    public final void refreshAssets(boolean reload) {
        int i;
        if (this.currentMap != null) {
            if (reload) {
                GameMenu.drawAndWait(96);
            }
            TileMap map = this.currentMap;
            if (map.buffered) {
                map.fullRedraw = true;
                // The buffer is the clip size rounded up to whole cells plus one more cell.
                // Example: clipWidth 350 with 24-pixel cells gives (350 + 47) / 24 = 16 cells, or
                // 384 pixels. That is the most columns that render's tileX to tileEndX range can
                // span.
                map.viewWidth = (((((map.clipWidth + (map.cellWidth << 1)) - 1) / map.cellWidth) * map.cellWidth));
                map.viewHeight = ((((map.clipHeight + (map.cellHeight << 1)) - 1) / map.cellHeight) * map.cellHeight);
                // tileBuffer and TileMap.graphics are static and shared by all scenes; they are
                // created once and cleared to black.
                if (TileMap.tileBuffer == null) {
                    TileMap.tileBuffer = Image.createMutable(map.viewWidth, map.viewHeight);
                    if (TileMap.graphics == null) {
                        TileMap.graphics = TileMap.tileBuffer.getGraphics();
                        TileMap.graphics.setColor(0);
                        TileMap.graphics.fillRect(0, 0, 1000, 1000);
                    }
                }
            }
            i = 0;
            while (i < map.elementCount) {
                Sprite element = map.elements[i];
                if (element.type != 3) {
                    if (element.hasOffsets) {
                        element.image = GameUtil.loadRecoloredImage(element.name, element.offsetType, element.tag, element.offsetsX,
                                element.offsetsY);
                    } else {
                        element.image = GameUtil.getCachedImage(element.name);
                    }
                }
                i++;
            }
        }
        try {
            if (this.resources == null) {
                if (reload) {
                    GameMenu.drawAndWait(97);
                }
                this.resources = SpriteAnimation.loadAll(this.dependencyHashes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        i = 0;
        while (i < this.resources.length) {
            if (!(this.resources[i] == null || this.resources[i].image != null)) {
                SpriteAnimation anim = this.resources[i];
                if (anim.hasFrameOffsets) {
                    anim.image = GameUtil.loadRecoloredImage(anim.imageName, anim.cacheType, anim.cacheScale, anim.anchorY, anim.anchorX);
                } else {
                    anim.image = GameUtil.loadImageCached(anim.imageName, anim.imageCategory);
                }
                anim.width = (short) anim.image.getWidth();
                anim.height = (short) anim.image.getHeight();
            }
            i++;
        }
    }

    /**
     * Builds a scene from archive "/s" + sceneId / 10, opened through MIDPHelper.m. The archive
     * starts with an unsigned short count and that many int offsets, and entry (sceneId % 10) - 1
     * is used. Bytes are then skipped from the end of the header, so offsets are relative to it.
     * Example: sceneId 23 opens /s2 and uses the third offset, while an id ending in 0 matches no
     * entry and reads from offset 0. Exceptions are printed and a partly loaded scene is still
     * returned.
     */
    public static MapScene loadScene(int sceneId, int reserved1, int reserved2) {
        GameMenu.drawAndWait(20);
        MapScene scene = new MapScene();
        GameMenu.drawAndWait(24);
        try {
            // Each archive holds up to ten scenes; the header lists their offsets
            int fileNum = sceneId / 10;
            String archiveName = "/s" + fileNum;
            InputStream stream = MIDPHelper.m(archiveName);
            DataInputStream dataStream = new DataInputStream(stream);
            int sectionCount = dataStream.readUnsignedShort();
            int mapOffset = 0;
            int i = 0;
            while (i < sectionCount) {
                int sectionOffset = dataStream.readInt();
                if (i == (sceneId % 10) - 1) {
                    mapOffset = sectionOffset;
                }
                i++;
            }
            dataStream.skipBytes(mapOffset);
            GameMenu.drawAndWait(30);
            scene.readMap(dataStream);
            // The screen size must be set before loadMap, which derives the camera limits from it.
            scene.screenWidth = 360;
            scene.screenHeight = 360;
            dataStream.close();
            scene.loadMap();
            // The last actor layer is pinned to the top map element, so in unbuffered rendering
            // that layer is drawn after every element.
            scene.layerOrder[scene.layerOrder.length - 1] = (byte) (scene.currentMap.elementCount - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scene;
    }

    /**
     * Rebuilds the party's follow chain from PlayerParty.getMembers, with slotActors indexed by
     * each member's unitKind. The first member's actor becomes heroActor and the focus, with no
     * leader. Each later member with an actor follows the last one linked, and every linked actor
     * is made alive. Members without an actor are skipped.
     */
    public final void relinkActors() {
        short[] slots = new short[GameData.party.memberCount];
        Hero[] members = PlayerParty.getMembers();
        int i = 0;
        while (i < slots.length) {
            slots[i] = (short) members[i].unitKind;
            i++;
        }
        Actor actor = null;
        i = 0;
        while (i < slots.length) {
            if (this.slotActors[slots[i]] != null) {
                if (i == 0) {
                    this.heroActor = this.slotActors[slots[i]];
                    this.heroActor.leader = null;
                    this.focusActor = this.heroActor;
                    actor = this.heroActor;
                } else {
                    this.slotActors[slots[i]].setLeader(actor);
                    actor = this.slotActors[slots[i]];
                }
                actor.alive = true;
            }
            i++;
        }
    }

    /**
     * Runs every trigger whose id list contains eventId, in row order; an id listed twice in one
     * row runs that script twice. Each script is a condition followed by an action count and
     * size-prefixed actions, run until the count is reached or opcode 37 sets actionDone. The
     * current stream is pushed and popped around each run, so triggers can fire inside other
     * scripts, as opcode 81 does with event 13.
     */
    public final void triggerEvent(int eventId) {
        if (this.triggerIds != null) {
            int row = 0;
            while (row < this.triggerIds.length) {
                int col = 0;
                while (col < this.triggerIds[row].length) {
                    if (eventId == this.triggerIds[row][col]) {
                        pushScript();
                        this.scriptCode = this.triggerScripts[row];
                        this.scriptPosition = 0;
                        this.actionDone = false;
                        if (evalCondition()) {
                            int count = readOperand();
                            int j = 0;
                            while (j < count && !this.actionDone) {
                                this.scriptPosition++;
                                runOpcode(this.scriptCode[this.scriptPosition++]);
                                j++;
                            }
                        }
                        popScript();
                    }
                    col++;
                }
                row++;
            }
        }
    }

    /**
     * Draws one frame: camera update, actor collection, y sorting, map and actor layers, then
     * display-flag overlays, letterbox bars and the tip.
     */
    public final void render( Canvas canvas) {
        int i;
        updateCameraPosition();
        this.drawQueueCount = 0;
        i = 0;
        while (i < this.actorCount) {
            Actor actor = this.actors[i];
            // Only alive, on-screen actors are queued; the sort below also drops inactive ones.
            if (!(actor == null || !actor.onScreen || !actor.alive)) {
                this.drawQueue[this.drawQueueCount++] = actor;
            }
            i++;
        }
        this.visibleActorCount = 0;
        i = 0;
        while (i < this.drawQueueCount) {
            Actor actor2 = this.drawQueue[i];
            if (actor2.onScreen && actor2.active) {
                int slot = 0;
                // Insertion sort by posY, so lower actors draw later and appear in front, and a
                // new actor goes before any already placed with the same posY. Example: with
                // sorted posY 10 and 30, inserting 20 lands at slot 1, giving 10, 20, 30.
                while (slot < this.visibleActorCount && this.sortedDrawQueue[slot].posY < actor2.posY) {
                    slot++;
                }
                int j = this.visibleActorCount;
                while (j > slot) {
                    this.sortedDrawQueue[j] = this.sortedDrawQueue[j - 1];
                    j--;
                }
                this.sortedDrawQueue[slot] = actor2;
                this.visibleActorCount++;
            }
            i++;
        }
        // Without a tile map (a negative mapId) only the actor layers are drawn.
        if (this.currentMap == null || this.currentMap.buffered) {
            TileMap map = this.currentMap;
            
            
            int startLayer = 0;
            int endLayer = map == null ? 0 : map.elementCount - 1;
            if (endLayer < 0) {
                startLayer = endLayer;
                endLayer = 0;
            }
            if (map != null && startLayer < map.elementCount && map.buffered) {
                if (endLayer >= map.elementCount) {
                    endLayer = map.elementCount - 1;
                }
                int offsetX = map.offsetX;
                int offsetY = map.offsetY;
                int tileX = offsetX / map.cellWidth;
                int tileY = offsetY / map.cellHeight;
                int tileEndX = (map.clipWidth + offsetX) / map.cellWidth;
                int tileEndY = (map.clipHeight + offsetY) / map.cellHeight;
                // The tile buffer wraps around. fullRedraw forces a full redraw of the visible tiles;
                // otherwise only newly exposed columns and rows are drawn. The drawn* fields keep
                // the first and last column and row drawn last time.
                if (map.fullRedraw) {
                    map.fullRedraw = false;
                    map.drawLayer(startLayer, endLayer, tileX, tileY, tileEndX, tileEndY);
                    map.drawnFirstColumn = tileX;
                    map.drawnFirstRow = tileY;
                    map.drawnLastColumn = tileEndX;
                    map.drawnLastRow = tileEndY;
                } else {
                    // When the camera moves left, both old column edges are at or right of the new
                    // ones, so it draws from tileX up to the old first column. Otherwise it draws
                    // from past the old last column to tileEndX. Example: old columns 4 to 19 and
                    // new 5 to 20 draw only column 20.
                    if (!(map.drawnFirstColumn == tileX && map.drawnLastColumn == tileEndX)) {
                        int startX;
                        int endX;
                        if (map.drawnFirstColumn >= tileX && map.drawnLastColumn >= tileEndX) {
                            endX = map.drawnFirstColumn - 1;
                            startX = tileX;
                        } else {
                            startX = map.drawnLastColumn + 1;
                            endX = tileEndX;
                        }
                        map.drawLayer(startLayer, endLayer, startX, tileY, endX, tileEndY);
                        map.drawnFirstColumn = tileX;
                        map.drawnLastColumn = tileEndX;
                    }
                    // Rows follow the same rule vertically.
                    if (!(map.drawnFirstRow == tileY && map.drawnLastRow == tileEndY)) {
                        int startY;
                        int endY;
                        if (map.drawnFirstRow >= tileY && map.drawnLastRow >= tileEndY) {
                            endY = map.drawnFirstRow - 1;
                            startY = tileY;
                        } else {
                            startY = map.drawnLastRow + 1;
                            endY = tileEndY;
                        }
                        map.drawLayer(startLayer, endLayer, tileX, startY, tileEndX, endY);
                        map.drawnFirstRow = tileY;
                        map.drawnLastRow = tileEndY;
                    }
                }
                // Buffer coordinates wrap modulo the buffer size, so the view is copied in one,
                // two or four pieces depending on whether it crosses the buffer's right or bottom
                // edge. Example: viewWidth 384, clip 360 and offsetX 100 give srcX 100 and wrapX
                // 76; the view then takes 284 pixels from x 100 and 76 pixels from x 0.
                int srcX = offsetX % map.viewWidth;
                int srcY = offsetY % map.viewHeight;
                int wrapX = (map.clipWidth + offsetX) % map.viewWidth;
                int wrapY = (map.clipHeight + offsetY) % map.viewHeight;
                canvas.setClip(0, 0, map.clipWidth, map.clipHeight);
                canvas.clipRect(0, 0, map.clipWidth, map.clipHeight);
                int vw = map.clipWidth;
                int vh = map.clipHeight;
                if (wrapX > srcX) {
                    if (wrapY > srcY) {
                        TileMap.drawClipped(canvas, srcX, srcY, vw, vh, 0, 0);
                    } else {
                        TileMap.drawClipped(canvas, srcX, srcY, vw, vh - wrapY, 0, 0);
                        TileMap.drawClipped(canvas, srcX, 0, vw, wrapY, 0, vh - wrapY);
                    }
                } else if (wrapY > srcY) {
                    TileMap.drawClipped(canvas, srcX, srcY, vw - wrapX, vh, 0, 0);
                    TileMap.drawClipped(canvas, 0, srcY, wrapX, vh, vw - wrapX, 0);
                } else {
                    TileMap.drawClipped(canvas, srcX, srcY, vw - wrapX, vh - wrapY, 0, 0);
                    TileMap.drawClipped(canvas, srcX, 0, vw - wrapX, wrapY, 0, vh - wrapY);
                    TileMap.drawClipped(canvas, 0, srcY, wrapX, vh - wrapY, vw - wrapX, 0);
                    TileMap.drawClipped(canvas, 0, 0, wrapX, wrapY, vw - wrapX, vh - wrapY);
                }
            }
            // Buffered mode draws all actor layers in layer order over the finished map; drawLayer
            // redraws any covering elements itself.
            if (this.layerOrder.length == 0) {
                drawLayer(canvas, 0);
            }
            i = 0;
            while (i < this.layerOrder.length) {
                drawLayer(canvas, i);
                i++;
            }
        } else {
            // Unbuffered mode draws the map elements one by one, and after element i every actor
            // layer whose layerOrder entry is i.
            i = 0;
            while (i < this.currentMap.elementCount) {
                this.currentMap.draw(canvas, i);
                int j = 0;
                while (j < this.layerOrder.length) {
                    if (this.layerOrder[j] == i) {
                        drawLayer(canvas, j);
                    }
                    j++;
                }
                i++;
            }
            if (this.layerOrder.length == 0) {
                drawLayer(canvas, 0);
            }
        }
        UiScreen.setClipRect(canvas, 0, 0, 360, 360);
        if (this.displayFlags != 0) {
            // displayFlags bit 0 blacks out the scene and bit 3 draws the actors alone on black;
            // weather is drawn only when some display flag is set.
            if ((this.displayFlags & 1) != 0) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }
            if ((this.displayFlags & 8) != 0) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, 360, 360);
                i = 0;
                while (i < this.sortedDrawQueue.length) {
                    if (!(this.sortedDrawQueue[i] == null || !this.sortedDrawQueue[i].active || !this.sortedDrawQueue[i].alive)) {
                        this.sortedDrawQueue[i].draw(canvas, this.cameraX, this.cameraY);
                    }
                    i++;
                }
            }
            UiRenderer.drawWeather(canvas);
        }
        drawBorders(canvas);
        drawTip(canvas);
    }
    private int spawnCount;
    private int animDelay;

    /**
     * Lighter tick for blocking script loops: tile animation and a frame advance for alive actors,
     * with no input, triggers or movement.
     */
    public final void tickActors() {
        if (this.currentMap != null) {
            this.currentMap.update();
        }
        int i = this.actorCount - 1;
        while (i >= 0) {
            Actor actor = this.actors[i];
            if (actor.alive) {
                actor.advanceFrame();
            }
            i--;
        }
    }

    /**
     * Frees image memory but keeps the scene's structure, so refreshAssets can load the images
     * again. The shared tile buffer is dropped as well, and refreshAssets recreates it.
     */
    public final void releaseAssets() {
        int i;
        if (this.currentMap != null) {
            TileMap map = this.currentMap;
            TileMap.graphics = null;
           TileMap.tileBuffer = null;
            i = 0;
            while (i < map.elementCount) {
                Sprite element = map.elements[i];
                if (element.hasOffsets) {
                    GameUtil.evictCacheEntry(element.name, element.offsetType, element.tag, element.offsetsX, element.offsetsY);
                } else {
                    GameUtil.removeCachedImage(element.name);
                }
                element.image = null;
                i++;
            }
        }
        i = 0;
        while (i < this.resources.length) {
            if (this.resources[i] != null) {
                this.resources[i].release();
            }
            i++;
        }
    }

    /**
     * Restores the stream saved by the matching pushScript.
     */
    private void popScript() {
        this.scriptDepth--;
        this.scriptCode = this.scriptStack[this.scriptDepth];
        this.scriptPosition = this.scriptStackPositions[this.scriptDepth];
    }

    /**
     * Scene lifecycle: assets load, then event 0, one rendered frame, event 1 and a grant pass.
     * Frames of at least 80 ms then run until running is false, followed by event 2 and unloadMap.
     */
    public final void runGameLoop() {
        GameUtil.playSound(1, true);
        GameMenu.drawAndWait(95);
        refreshAssets(true);
        GameMenu.drawAndWait(100);
        triggerEvent(0);

        UiScreen uiScreen = GameData.uiScreen;
        Canvas canvas = uiScreen.getGraphics();
        render(canvas);
        uiScreen.reset();

        GameUtil.replaySound();
        
        triggerEvent(1);
        // Each eventFlags entry equal to 1 grants one gem of eventIds[i] with a notice. The entry
        // then becomes 2 and the save data is marked dirty, so each grant happens once.
        for (int i = 0; i < GameData.eventFlags.length; i++) {
            if (GameData.eventFlags[i] == 1) {
                GameData.party.addGem(GameData.eventIds[i], 1);
                GameMenu.showNotice(new StringBuffer().append("\u606d\u559c\u60a8\u83b7\u5f97#ff0000").append(UnitData.getName(0, GameData.eventIds[i], false)).toString());
                GameData.eventFlags[i] = 2;
                GameData.markDirty();
            }
        }
        this.loaded = true;

        UiScreen screen = GameData.uiScreen;
        canvas = screen.getGraphics();
        while (this.running) {
            // startTime is the deadline 80 ms ahead, and the thread yields until it passes.
            // frameCounter, which scripts read as register 0, counts the finished frames.
            long startTime = System.currentTimeMillis() + 80;
            UiScreen.updateKeyState();
            tickWorld();
            render(canvas);
            drawTip(canvas);
            UiScreen.applyReleasedKeys();
            screen.reset();
            while (startTime > System.currentTimeMillis()) {
                Thread.yield();
            }
            this.frameCounter++;
        }
        triggerEvent(2);
        GameMenu.drawAndWait(5);
        unloadMap();
        GameMenu.drawAndWait(7);
        if (GameData.endState == 1) {
            TileMap.tileBuffer = null;
        }
    }

    /**
     * Drops map elements, cached images, resources and all script and actor arrays when the scene
     * ends, and clears the static tile buffer too. The fields are left null, and render and the
     * trigger methods rely on them.
     */
    private void unloadMap() {
        int i;
        if (this.currentMap != null) {
            TileMap map = this.currentMap;
            for (i = 0; i < map.elementCount; i++) {
                Sprite element = map.elements[i];
                GameUtil.removeCachedImage(element.name);
                element.name = null;
                element.image = null;
                element.frameData = null;
                element.byteData = null;
                map.elements[i] = null;
            }
            map.elements = null;
            map.triggerElement = null;
            TileMap.graphics = null;
            TileMap.tileBuffer = null;
            this.currentMap = null;
        }
        this.dependencyHashes = null;
        this.layerOrder = null;
        this.stringTable = null;
        i = 0;
        while (i < this.resources.length) {
            if (this.resources[i] != null) {
                this.resources[i].dispose();
            }
            i++;
        }
        this.resources = null;
        this.actors = null;
        this.drawQueue = null;
        this.sortedDrawQueue = null;
        this.scriptBlocks = null;
        this.triggerIds = null;
        this.scriptEntries = null;
        this.triggerScripts = null;
        this.scriptCode = null;
        this.scriptStack = null;
        this.scriptStackPositions = null;
        this.currentScriptBlocks = null;
        this.heroActor = null;
        this.slotActors = null;
    }

    /**
     * Runs only when the screen is neither blacked out nor letterboxed and pendingTipState is 0 or
     * more. It then draws a 100 × 34 box at (130, 0) once, resets pendingTipState to -1 and clears
     * loaded.
     */
    private void drawTip( Canvas canvas) {
        if ((this.displayFlags & 1) == 0 && this.letterboxHeight <= 0) {
            if (pendingTipState >= 0) {
                UiRenderer.drawBoxFill(canvas, 130, 0, 100, 34);
                pendingTipState = -1;
                this.loaded = false;
            }
        }
    }
}
