/*
 * Actor models one object on a map: its animation playback, world position, hit and attack boxes,
 * and the per-frame behaviour chosen by bits in its loaded flags. load fills the boxes, flags and
 * params from a stream record, and init then reads them to pick a role: a slot actor, a patrolling
 * monster, a chest, the spare marker or a collectible. Each frame, update either reads keys for
 * the hero or runs the actor's flag branch, while updateMovement applies velocity or replays a
 * leader's path. Collisions are reported to the MapScene by writing stateVar1-6 and calling
 * triggerEvent with a code. The static phase and slotIndex are shared by all actors: phase
 * controls follower behaviour, and slotIndex hands out GameData.slotFlags bits in the order init
 * runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// A map actor: sprite animation, position, collision boxes and the behaviour selected by its flags.
// animEnded only becomes true after the current animation reaches its last frame.
public final class Actor {
    /**
     * Next free bit in GameData.slotFlags for the current scene. init gives the current value to
     * each chest (flag 4096) or collectible (flag 0x80000) actor and then increments it, so the
     * bit order follows init order. Nothing in this class resets it.
     */
    public static int slotIndex = 0;
    public static int spawnY = 60;
    /**
     * Shared follower mode read by updateMovement. In 0 and 1, followers trail their leader. In 2,
     * they sit on the leader and go inactive. The hero's switch key sets 2 together with team 8
     * and kind 2, and sets 0 again when switching back.
     */
    public static int phase = 0;
    /**
     * When true, a patrolling monster that touches the hero does not start a battle, although the
     * chase and patrol logic still run.
     */
    public static boolean isBlocked = false;
    public static int maxScore = 2500;
    public static int mapArea = 7396;
    public static int tileSize = 80;
    public MapScene world;
    /**
     * Index into spriteData.sequences. Chests also use it as state: init and the open action set 1
     * for opened and 0 for closed.
     */
    public int animIndex;
    public int prevAnimIndex;
    /**
     * Sprite frame number drawn by draw: the low 10 bits of the current sequence entry.
     */
    public int frame;
    /**
     * Position within the current sequence. advanceFrame moves it forward.
     */
    public int frameIndex;
    /**
     * Ticks spent on the current entry. It is compared with that entry's bits 10-15.
     */
    public int frameTicks;
    /**
     * At the end of an animation, true loops back to entry 0 and false holds the last entry.
     * Followers copy it through history column 5.
     */
    public boolean forward = true;
    public boolean animEnded;
    /**
     * A kind of 0 makes checkGround return false at once. The hero switch sets 2, and switching
     * back sets 1. Followers copy their leader's value.
     */
    public int kind;
    /**
     * Collision layer. A check without ignoreTeam only matches actors with the same team. Tiles
     * 4-7 map to teams 0, 2, 4 and 6, and tiles 8 and above map to (tile - 8) * 2. Team 8 skips
     * tile collision and is never pushed back by blocking actors.
     */
    public int team;
    /**
     * Behaviour bits other than 0-3, 6 and 7. 32 is a slot actor, 256 raises events, 1024 is used
     * by the hero key check, 2048 patrols, 4096 is a chest, 0x2000 is a tip, 16384 is the spare
     * marker, 32768 is a menu-key event, 65536 is active while touched, 131072 changes scene,
     * 0x40000 blocks, and 0x80000 is a seal or collectible. Bit 10 means move to the target.
     */
    public int flags;
    public boolean flipX; // flag bit 0
    public boolean flipY; // flag bit 1
    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public int speed;
    /**
     * Offsets relative to posX and posY. load converts the stored width and height into right and
     * bottom edges, so each entry can be added straight to the position.
     */
    public short[] hitBox = new short[0]; // [left, top, right, bottom]
    public short[] attackBox = new short[0]; // [left, top, right, bottom]
    /**
     * Values whose meaning depends on the flags. Examples: item type, item id and lock flag for
     * chests; a slot number for flag 32; scene arguments for flag 131072; monster ids from index 1
     * upward for patrols.
     */
    public short[] params = new short[0];
    /**
     * When set, updateMovement replays this actor's recorded path instead of applying velocity.
     */
    public Actor leader = null;
    /**
     * A ring of three samples. followLeader writes the newest leader state at historyHead and
     * replays the oldest at historyTail.
     */
    public int[][] history = null; // [3][6]: x, y, kind, team, animSeq, forward
    /**
     * Chest and collectible actors also store their slotFlags bit number here, taken from
     * slotIndex in init.
     */
    private int historyHead = 0;
    private int historyTail = 0;
    /**
     * Count of filled history samples. At 3 the follower starts replaying.
     */
    private int historyCount = 0;
    public boolean onScreen = true;
    public boolean active = true; // flag bit 3
    public boolean alive; // flag bit 2
    public boolean oneShot; // flag bit 6
    public boolean screenFixed = false; // flag bit 7, rendered in screen (not world) coordinates
    public SpriteAnimation spriteData;
    /**
     * Destination used while flag bit 10 is set. updateMovement snaps to it once it is within one
     * step.
     */
    public int targetX;
    public int targetY;
    public int prevX; // previous position, restored on collision
    public int prevY;
    /**
     * Record id read by load and written into stateVar1 whenever this actor reports an event.
     */
    public short savedX;
    public short savedY;
    /**
     * True while a patrolling monster chases the hero. False while it walks inside its patrol
     * range, where update clamps it.
     */
    public boolean running = true;
    /**
     * Patrol axis chosen by initPatrol: true along X, false along Y.
     */
    private boolean movesHorizontally = true;
    /**
     * Patrol bounds. On the fixed axis, min and max are both the starting coordinate.
     */
    private int rangeMinX;
    private int rangeMaxX;
    private int rangeMinY;
    private int rangeMaxY;
    /**
     * Ticks a monster has stayed inactive after a battle. At 200 it becomes active again, but only
     * if params[0] is 1.
     */
    private int stuckTicks = 0;
    /**
     * Offset added to the monster's animation base: 0 for moving up (negative Y), 1 down, 2 left,
     * 3 right. This matches the hero's order of 4-7 and 12-15.
     */
    private int direction = 0;
    /**
     * Bare instance that copy fills field by field. It has no world until one is assigned.
     */
    public Actor() {}
    public Actor(MapScene mapScene) {
        this.world = mapScene;
    }
    // Loads only the sprite; the actor starts hidden and inactive
    public Actor(String spritePath, int animIndex, boolean active) {
        // Any exception while loading is dropped, which leaves spriteData null. The animIndex and
        // active arguments are not read.
        try {
            this.spriteData = new SpriteAnimation(spritePath, 0, true);
        } catch (Exception exception) {}
        this.alive = false;
        this.active = false;
    }
    // Hitbox intersection; unless ignoreTeam is set, both actors must be on the same team
    private boolean collidesWith(Actor other, boolean ignoreTeam) {
        // A null partner gives no collision, so callers can pass leader links that are not set.
        if (other == null) {
            return false;
        }
        // Both boxes become world rectangles by adding offsets to positions. For example, an actor
        // at (100, 50) with hitBox {-8, -11, 7, 4} covers x 92..107 and y 39..54.
        boolean overlap = GameUtil.rectsOverlap(
                this.posX + this.hitBox[0], this.posY + this.hitBox[1],
                this.posX + this.hitBox[2], this.posY + this.hitBox[3],
                other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
        // Without ignoreTeam, actors on different layers never collide even when their boxes
        // overlap.
        return ignoreTeam ? overlap : this.team == other.team && overlap;
    }
    // Attackbox against the other actor's hitbox; unless ignoreTeam is set, both actors must be on the same team
    private boolean collidesWithAttack(Actor other, boolean ignoreTeam) {
        if (other == null) {
            return false;
        }
        boolean overlap = GameUtil.rectsOverlap(
                this.posX + this.attackBox[0], this.posY + this.attackBox[1],
                this.posX + this.attackBox[2], this.posY + this.attackBox[3],
                other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
        return ignoreTeam ? overlap : this.team == other.team && overlap;
    }
    // Pushes the hero and its followers back when they walk into this actor
    private void blockHero() {
        // While the hero is on team 8 (switched), nothing is pushed. Otherwise the hero is undone
        // regardless of team, and the first two leader links only when they share this actor's
        // team.
        if (this.world.heroActor.team != 8) {
            if (this.collidesWithAttack(this.world.heroActor, true)) {
                // revertPosition restores the position saved before the last updateMovement step,
                // so the hero stays where it was before walking in.
                this.world.heroActor.revertPosition();
            }
            if (this.world.heroActor.leader != null) {
                if (this.collidesWithAttack(this.world.heroActor.leader, false)) {
                    this.world.heroActor.leader.revertPosition();
                }
                if (this.world.heroActor.leader.leader != null && this.collidesWithAttack(this.world.heroActor.leader.leader, false)) {
                    this.world.heroActor.leader.leader.revertPosition();
                }
            }
        }
    }
    // Picks up the team from the tiles below and keeps the actor out of blocked tiles, sliding around corners
    private void resolveTileCollision() {
        // Team 8, or a scene without a tile map, skips all tile collision. The hero gets team 8
        // when phase goes to 2.
        if (this.team != 8 && this.world.currentMap != null) {
            // Pixel edges of the hitbox in world space. They are converted to tile cells and
            // clamped, so a box partly outside the map still indexes real cells.
            int leftPixel = this.posX + this.hitBox[0];
            int rightPixel = this.posX + this.hitBox[2];
            int topPixel = this.posY + this.hitBox[1];
            int bottomPixel = this.posY + this.hitBox[3];
            int rawLeftTile = leftPixel / this.world.currentMap.cellWidth;
            int rawTopTile = topPixel / this.world.currentMap.cellHeight;
            int rawRightTile = rightPixel / this.world.currentMap.cellWidth;
            int rawBottomTile = bottomPixel / this.world.currentMap.cellHeight;
            int leftTile = GameUtil.clamp(rawLeftTile, 0, this.world.currentMap.columns - 1);
            int rightTile = GameUtil.clamp(rawRightTile, 0, this.world.currentMap.columns - 1);
            int topTile = GameUtil.clamp(rawTopTile, 0, this.world.currentMap.rows - 1);
            int bottomTile = GameUtil.clamp(rawBottomTile, 0, this.world.currentMap.rows - 1);
            boolean teamTileFound = false;
            // First pass: the first tile valued 4-7, scanning column by column, sets the team to
            // (tile - 4) * 2. For example, tile 5 gives team 2. The break leaves both loops at
            // that tile.
            for (int scanX = leftTile; scanX <= rightTile; scanX++) {
                for (int scanY = topTile; scanY <= bottomTile; scanY++) {
                    // Trigger layer bytes are stored row by row: the index is columns * row +
                    // column.
                    byte tile = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * scanY + scanX];
                    if (tile >= 4 && tile < 8) {
                        this.team = tile - 4 << 1;
                        teamTileFound = true;
                        break;
                    }
                }
                if (teamTileFound) {
                    break;
                }
            }
            // Bit 1 marks a push down from the top, 2 a push up from the bottom, 4 a push right
            // from the left, and 8 a push left from the right.
            int collisionFlags = 0;
            for (int scanX = leftTile; scanX <= rightTile; scanX++) {
                for (int scanY = topTile; scanY <= bottomTile; scanY++) {
                    byte tile = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * scanY + scanX];
                    // Tile 0 blocks every team. Tile 9 blocks only team 0 and tile 8 only team 2.
                    // Every other value, including -1, lets the actor through.
                    if (tile != 0 && (this.team != 0 || tile != 9) && (this.team != 2 || tile != 8)) {
                        continue;
                    }
                    // Only blocked cells on the edge the actor is moving toward push it. For
                    // example, with cellWidth 16, scanX 3 and hitBox[0] of -8, posX becomes 4 * 16
                    // + 8 = 72, so the left edge sits at pixel 64, the start of the next cell.
                    if (scanX == leftTile && this.velocityX < 0) {
                        this.posX = (scanX + 1) * this.world.currentMap.cellWidth - this.hitBox[0];
                        collisionFlags |= 4;
                    }
                    if (scanX == rightTile && this.velocityX > 0) {
                        // The box's right edge is set one pixel before the blocked cell. For
                        // example, scanX 5, cellWidth 16 and hitBox[2] 7 give posX = 80 - 7 - 1 =
                        // 72, so the right edge is 79.
                        this.posX = this.world.currentMap.cellWidth * scanX - this.hitBox[2] - 1;
                        collisionFlags |= 8;
                    }
                    if (scanY == topTile && this.velocityY < 0) {
                        // Same as the left case on the Y axis: the box top moves to the first
                        // pixel below the blocked row.
                        this.posY = (scanY + 1) * this.world.currentMap.cellHeight - this.hitBox[1];
                        collisionFlags |= 1;
                    }
                    if (scanY == bottomTile && this.velocityY > 0) {
                        // The box bottom moves to one pixel above the blocked row.
                        this.posY = this.world.currentMap.cellHeight * scanY - this.hitBox[3] - 1;
                        collisionFlags |= 2;
                    }
                }
            }
            // Corner sliding. After a horizontal push, an open top-left cell (-1, or the tile of
            // the actor's own layer) lets the actor slide up. Only one slide happens per call,
            // tried in the order left, right, top, bottom.
            if ((collisionFlags & 4) != 0) {
                byte topLeft = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * topTile + leftTile];
                if (topLeft == -1 || (this.team == 0 && topLeft == 8) || (this.team == 2 && topLeft == 9)) {
                    // The slide uses the part of speed not spent horizontally. For example, with
                    // speed 8 and posX moved 3 from prevX, posY drops by 5. The max then stops it
                    // once the box bottom reaches the last pixel row of topTile.
                    this.posY -= this.speed - Math.abs(this.posX - this.prevX);
                    this.posY = Math.max((topTile + 1) * this.world.currentMap.cellHeight - this.hitBox[3] - 1, this.posY);
                    // Patrolling monsters (flag 2048) also reverse the axis they were blocked on,
                    // so they turn instead of sliding along the wall forever.
                    if ((this.flags & 2048) != 0) {
                        this.velocityX = -this.velocityX;
                    }
                    return;
                }
                // Otherwise, an open bottom-left cell slides the actor down, capped so the box top
                // goes at most one pixel into bottomTile's row.
                byte bottomLeft = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * bottomTile + leftTile];
                if (bottomLeft == -1 || (this.team == 0 && bottomLeft == 8) || (this.team == 2 && bottomLeft == 9)) {
                    this.posY += this.speed - Math.abs(this.posX - this.prevX);
                    this.posY = Math.min(this.world.currentMap.cellHeight * bottomTile - this.hitBox[1] + 1, this.posY);
                    if ((this.flags & 2048) != 0) {
                        this.velocityX = -this.velocityX;
                    }
                    return;
                }
            }
            // The same two corner slides for a push from the right edge, using the right-hand
            // corner cells.
            if ((collisionFlags & 8) != 0) {
                byte topRight = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * topTile + rightTile];
                if (topRight == -1 || (this.team == 0 && topRight == 8) || (this.team == 2 && topRight == 9)) {
                    this.posY -= this.speed - Math.abs(this.posX - this.prevX);
                    this.posY = Math.max((topTile + 1) * this.world.currentMap.cellHeight - this.hitBox[3] - 1, this.posY);
                    if ((this.flags & 2048) != 0) {
                        this.velocityX = -this.velocityX;
                    }
                    return;
                }
                byte bottomRight = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * bottomTile + rightTile];
                if (bottomRight == -1 || (this.team == 0 && bottomRight == 8) || (this.team == 2 && bottomRight == 9)) {
                    this.posY += this.speed - Math.abs(this.posX - this.prevX);
                    this.posY = Math.min(this.world.currentMap.cellHeight * bottomTile - this.hitBox[1] + 1, this.posY);
                    if ((this.flags & 2048) != 0) {
                        this.velocityX = -this.velocityX;
                    }
                    return;
                }
            }
            // A vertical push slides the actor sideways by speed minus the Y distance already
            // covered. An open top-left cell moves it left.
            if ((collisionFlags & 1) != 0) {
                byte topLeft = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * topTile + leftTile];
                if (topLeft == -1 || (this.team == 0 && topLeft == 8) || (this.team == 2 && topLeft == 9)) {
                    this.posX -= this.speed - Math.abs(this.posY - this.prevY);
                    this.posX = Math.max(this.posX, (leftTile + 1) * this.world.currentMap.cellWidth - this.hitBox[2] - 1);
                    if ((this.flags & 2048) != 0) {
                        this.velocityY = -this.velocityY;
                    }
                    return;
                }
                // An open top-right cell moves it right, capped so the box left edge goes at most
                // one pixel into rightTile's column.
                byte topRight = this.world.currentMap.triggerElement.byteData[topTile * this.world.currentMap.columns + rightTile];
                if (topRight == -1 || (this.team == 0 && topRight == 8) || (this.team == 2 && topRight == 9)) {
                    this.posX += this.speed - Math.abs(this.posY - this.prevY);
                    this.posX = Math.min(this.posX, rightTile * this.world.currentMap.cellWidth - this.hitBox[0] + 1);
                    if ((this.flags & 2048) != 0) {
                        this.velocityY = -this.velocityY;
                    }
                    return;
                }
            }
            // A push up from the bottom slides through the bottom corners the same way. The
            // inverted test below is the same open-cell rule as above.
            if ((collisionFlags & 2) != 0) {
                byte bottomLeft = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * bottomTile + leftTile];
                if (bottomLeft == -1 || (this.team == 0 && bottomLeft == 8) || (this.team == 2 && bottomLeft == 9)) {
                    this.posX -= this.speed - Math.abs(this.posY - this.prevY);
                    this.posX = Math.max(this.posX, (leftTile + 1) * this.world.currentMap.cellWidth - this.hitBox[2] - 1);
                    if ((this.flags & 2048) != 0) {
                        this.velocityY = -this.velocityY;
                    }
                    return;
                }
                byte bottomRight = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * bottomTile + rightTile];
                if (bottomRight != -1 && (this.team != 0 || bottomRight != 8) && (this.team != 2 || bottomRight != 9)) {
                    return;
                }
                this.posX += this.speed - Math.abs(this.posY - this.prevY);
                this.posX = Math.min(this.posX, rightTile * this.world.currentMap.cellWidth - this.hitBox[0] + 1);
                if ((this.flags & 2048) != 0) {
                    this.velocityY = -this.velocityY;
                }
            }
        }
    }
    // Shows the spare marker actor just above this actor
    private void showIndicator(int objId) {
        // The marker is placed only while it is not alive. It is the flag-16384 actor registered
        // in init, which is one-shot, so it clears itself when its animation ends and can be shown
        // again. It sits 25 pixels above this actor.
        if (!this.world.spareActor.alive) {
            this.world.spareActor.setAnim(0, true);
            this.world.spareActor.alive = true;
            this.world.spareActor.active = true;
            this.world.spareActor.forward = true;
            this.world.spareActor.posX = this.posX;
            this.world.spareActor.posY = this.posY - 25;
        }
    }
    /**
     * Reports overlaps to the scene, ignoring teams. Hitbox against the hero raises event 4 and
     * the attack box raises 5. Before each event, stateVar1-3 receive this actor's savedX, savedY
     * and animIndex. Both events can fire in one call.
     */
    private void checkEventCollisions() {
        if (this.collidesWith(this.world.heroActor, true)) {
            this.world.stateVar1 = this.savedX;
            this.world.stateVar2 = this.savedY;
            this.world.stateVar3 = this.animIndex;
            this.world.triggerEvent(4);
        }
        if (this.collidesWithAttack(this.world.heroActor, true)) {
            this.world.stateVar1 = this.savedX;
            this.world.stateVar2 = this.savedY;
            this.world.stateVar3 = this.animIndex;
            this.world.triggerEvent(5);
        }
        // Flag-256 actors also test every other living flag-256 actor in drawQueue. A hitbox
        // overlap raises event 6 and an attack-box overlap raises event 7. The other actor's
        // values go into stateVar4-6. When both actors run this check, a pair is reported from
        // each side with the roles swapped.
        if ((this.flags & 256) != 0) {
            for (int objId = 0; objId < this.world.drawQueueCount; objId++) {
                if (this.world.drawQueue[objId] != null && this.world.drawQueue[objId].alive && (this.world.drawQueue[objId].flags & 256) != 0 && this.world.drawQueue[objId] != this) {
                    if (this.collidesWith(this.world.drawQueue[objId], true)) {
                        this.world.stateVar1 = this.savedX;
                        this.world.stateVar2 = this.savedY;
                        this.world.stateVar3 = this.animIndex;
                        this.world.stateVar4 = this.world.drawQueue[objId].savedX;
                        this.world.stateVar5 = this.world.drawQueue[objId].savedY;
                        this.world.stateVar6 = this.world.drawQueue[objId].animIndex;
                        this.world.triggerEvent(6);
                    }
                    if (this.collidesWithAttack(this.world.drawQueue[objId], true)) {
                        this.world.stateVar1 = this.savedX;
                        this.world.stateVar2 = this.savedY;
                        this.world.stateVar3 = this.animIndex;
                        this.world.stateVar4 = this.world.drawQueue[objId].savedX;
                        this.world.stateVar5 = this.world.drawQueue[objId].savedY;
                        this.world.stateVar6 = this.world.drawQueue[objId].animIndex;
                        this.world.triggerEvent(7);
                    }
                }
            }
        }
    }
    // Moves back to the position before the last step
    private void revertPosition() {
        this.posX = this.prevX;
        this.posY = this.prevY;
    }
    /**
     * Number of animations in the sprite data, used for wrapping indexes and choosing monster
     * animation sets.
     */
    public final int getSequenceCount() {
        return this.spriteData.sequences.length;
    }
    /**
     * Sums the tick counts stored in bits 10-15 of each entry, with the mask treating a negative
     * short as unsigned. For example, entry 0x0C05 lasts 3 ticks and shows frame 5.
     */
    public final int getAnimDuration() {
        int duration = 0;
        for (int frameIndex = 0; frameIndex < this.spriteData.sequences[this.animIndex].length; frameIndex++) {
            duration += (this.spriteData.sequences[this.animIndex][frameIndex] & '\uffff') >> 10;
        }
        return duration;
    }
    /**
     * Number of frames in the current animation.
     */
    public final int getFrameCount() {
        return this.spriteData.sequences[this.animIndex].length;
    }
    /**
     * The box getters read the sprite's per-animation draw bounds, not hitBox. They drive
     * on-screen tests and the overlap redraws.
     */
    public final int getBoxLeft() {
        return this.spriteData.boxLeft[this.animIndex];
    }
    /**
     * An index past the end gives -1 instead of throwing.
     */
    public final short getParam(int fieldType) {
        return fieldType >= this.params.length ? -1 : this.params[fieldType];
    }
    public final int getBoxRight() {
        return this.spriteData.boxRight[this.animIndex];
    }
    public final int getBoxTop() {
        return this.spriteData.boxTop[this.animIndex];
    }
    /**
     * Afterwards, spriteData, hitBox, attackBox and params are null, so the actor can no longer be
     * drawn, animated, copied or collided.
     */
    public final void release() {
        if (this.spriteData != null) {
            this.spriteData.dispose();
            this.spriteData = null;
        }
        this.hitBox = null;
        this.attackBox = null;
        this.params = null;
    }
    public final int getBoxBottom() {
        return this.spriteData.boxBottom[this.animIndex];
    }
    /**
     * Width and height of the current animation's draw box.
     */
    public final int getBoxWidth() {
        return this.spriteData.boxRight[this.animIndex] - this.spriteData.boxLeft[this.animIndex];
    }
    public final int getBoxHeight() {
        return this.spriteData.boxBottom[this.animIndex] - this.spriteData.boxTop[this.animIndex];
    }
    // Scans the tiles under the hitbox and derives the team from the last tile seen (a free tile stops the scan); true if that tile can be stood on
    public final boolean checkGround() {
        // Kind 0 returns false without reading tiles or changing the team.
        if (this.kind == 0) {
            return false;
        } else {
            byte valueAtPos;
            // A scene without a map or trigger layer counts as tile 8, which sets team 0 and
            // reports ground.
            if (this.world.currentMap != null && this.world.currentMap.triggerElement != null) {
                int leftPixel = this.posX + this.hitBox[0];
                int rightPixel = this.posX + this.hitBox[2];
                int topPixel = this.posY + this.hitBox[1];
                int bottomPixel = this.posY + this.hitBox[3];
                int rawLeftTile = leftPixel / this.world.currentMap.cellWidth;
                int rawTopTile = topPixel / this.world.currentMap.cellHeight;
                int rawRightTile = rightPixel / this.world.currentMap.cellWidth;
                int rawBottomTile = bottomPixel / this.world.currentMap.cellHeight;
                int leftTile = GameUtil.clamp(rawLeftTile, 0, this.world.currentMap.columns - 1);
                int rightTile = GameUtil.clamp(rawRightTile, 0, this.world.currentMap.columns - 1);
                int topTile = GameUtil.clamp(rawTopTile, 0, this.world.currentMap.rows - 1);
                int bottomTile = GameUtil.clamp(rawBottomTile, 0, this.world.currentMap.rows - 1);
                // Every scanned tile overwrites valueAtPos, so the result comes from the last cell
                // in column-major order. A 0 cell stops the scan and gives false, so any blocking
                // cell under the box prevents standing.
                valueAtPos = -1;
                scan:
                for (int scanX = leftTile; scanX <= rightTile; scanX++) {
                    for (int scanY = topTile; scanY <= bottomTile; scanY++) {
                        valueAtPos = this.world.currentMap.triggerElement.byteData[this.world.currentMap.columns * scanY + scanX];
                        if (valueAtPos == 0) {
                            break scan;
                        }
                    }
                }
            } else {
                valueAtPos = 8;
            }
            // Tiles 8 and up give team (v - 8) * 2, so 8 gives 0 and 9 gives 2. Tiles 4-7 give 0,
            // 2, 4 or 6. Values 1-3 and -1 return false and leave the team unchanged.
            if (valueAtPos >= 8) {
                this.team = valueAtPos - 8 << 1;
                return true;
            } else if (valueAtPos >= 4) {
                this.team = valueAtPos - 4 << 1;
                return true;
            } else {
                return false;
            }
        }
    }
    // Redraws the tiles of map layer spriteIndex that stand in front of this actor
    public final void drawOverlappingTiles(int spriteIndex, Canvas canvas) {
        // Uses the draw box rather than the hitbox, so every cell the sprite image covers is
        // considered.
        int leftPixel = this.posX + this.getBoxLeft();
        int rightPixel = this.posX + this.getBoxRight();
        int topPixel = this.posY + this.getBoxTop();
        int bottomPixel = this.posY + this.getBoxBottom();
        int leftTile = leftPixel / this.world.currentMap.cellWidth;
        int topTile = topPixel / this.world.currentMap.cellHeight;
        int rightTile = rightPixel / this.world.currentMap.cellWidth;
        int bottomTile = bottomPixel / this.world.currentMap.cellHeight;
        leftTile = GameUtil.clamp(leftTile, 0, this.world.currentMap.columns - 1);
        rightTile = GameUtil.clamp(rightTile, 0, this.world.currentMap.columns - 1);
        topTile = GameUtil.clamp(topTile, 0, this.world.currentMap.rows - 1);
        bottomTile = GameUtil.clamp(bottomTile, 0, this.world.currentMap.rows - 1);
        for (int tileX = leftTile; tileX <= rightTile; tileX++) {
            for (int tileY = topTile; tileY <= bottomTile; tileY++) {
                int tileIndex = this.world.currentMap.columns * tileY + tileX;
                // Skips cells beyond the layer's stored data.
                if (tileIndex <= this.world.currentMap.elements[spriteIndex].frameData.length - 1) {
                    short tileData = this.world.currentMap.elements[spriteIndex].frameData[tileIndex];
                    if (tileData != -1) {
                        // Walks down the column from this cell until it finds an empty cell (-1)
                        // or reaches the last row. For example, cells filled in rows 4-6 and empty
                        // in row 7 give bottomY 7. tileIndex is moved along the way, so the tile
                        // drawn is the one captured in tileData.
                        boolean columnClear = false;
                        int bottomY = tileY;
                        while (!columnClear) {
                            if (this.world.currentMap.elements[spriteIndex].frameData[tileIndex] == -1) {
                                columnClear = true;
                            } else {
                                bottomY++;
                                if (bottomY >= this.world.currentMap.rows) {
                                    columnClear = true;
                                }
                                tileIndex += this.world.currentMap.columns;
                            }
                        }
                        // The cell is redrawn only if its tile stack reaches at or below the
                        // actor's posY, meaning the stack stands in front of the actor.
                        if (bottomY * this.world.currentMap.cellHeight >= this.posY) {
                            Sprite mapSprite = this.world.currentMap.elements[spriteIndex];
                            int drawX = this.world.currentMap.cellWidth * tileX - this.world.currentMap.offsetX;
                            int drawY = this.world.currentMap.cellHeight * tileY - this.world.currentMap.offsetY;
                            int restoreClipX = canvas.getClipX();
                            int restoreClipY = canvas.getClipY();
                            int restoreClipW = canvas.getClipWidth();
                            int restoreClipH = canvas.getClipHeight();
                            // Bits 14 and 13 of the cell value are the flip flags passed to
                            // encodeFlags. Bits 0-11 select the tile in the sheet.
                            int transform = UiScreen.encodeFlags((tileData & '\u4000') != 0, (tileData & '\u2000') != 0);
                            int frameIndex = tileData & 4095;
                            // Tiles are numbered row by row in the sheet. For example, frame 13
                            // with 5 tiles per row is row 2, column 3.
                            int tilesPerRow = mapSprite.image.getWidth() / mapSprite.tileMap.cellWidth;
                            int frameY = frameIndex / tilesPerRow;
                            int frameX = frameIndex % tilesPerRow;
                            // Without a transform, the whole sheet is drawn shifted so the chosen
                            // cell lands on drawX and drawY, and the clip limits drawing to that
                            // one cell.
                            int originX = drawX - mapSprite.tileMap.cellWidth * frameX;
                            int originY = drawY - mapSprite.tileMap.cellHeight * frameY;
                            if (transform == 0) {
                                canvas.setClip(drawX, drawY, mapSprite.tileMap.cellWidth, mapSprite.tileMap.cellHeight);
                                canvas.clipRect(drawX, drawY, mapSprite.tileMap.cellWidth, mapSprite.tileMap.cellHeight);
                                canvas.drawImage(mapSprite.image, originX, originY, 0);
                            } else {
                                // With a flip, drawRegion copies just the one cell and applies the
                                // transform.
                                canvas
                                        .drawRegion(
                                                mapSprite.image,
                                                frameX * mapSprite.tileMap.cellWidth,
                                                frameY * mapSprite.tileMap.cellHeight,
                                                mapSprite.tileMap.cellWidth,
                                                mapSprite.tileMap.cellHeight,
                                                transform,
                                                drawX,
                                                drawY,
                                                0);
                            }
                            // Restores the caller's clip saved above, so later drawing is not
                            // limited to this cell.
                            canvas.setClip(restoreClipX, restoreClipY, restoreClipW, restoreClipH);
                            canvas.clipRect(restoreClipX, restoreClipY, restoreClipW, restoreClipH);
                            // Redraw the overlay sprites that overlap this tile
                            for (int spriteIdx = spriteIndex; spriteIdx < this.world.currentMap.elementCount; spriteIdx++) {
                                int overlayX = this.world.currentMap.elements[spriteIdx].x;
                                int overlayY = this.world.currentMap.elements[spriteIdx].y;
                                if (this.world.currentMap.elements[spriteIdx].image != null && this.world.currentMap.elements[spriteIdx].type == 0) {
                                    int overlayW = this.world.currentMap.elements[spriteIdx].image.getWidth();
                                    int overlayH = this.world.currentMap.elements[spriteIdx].image.getHeight();
                                    if (UiScreen.intersects(
                                            this.world.currentMap.cellWidth * tileX,
                                            this.world.currentMap.cellHeight * tileY,
                                            this.world.currentMap.cellWidth * tileX + this.world.currentMap.cellWidth,
                                            this.world.currentMap.cellHeight + this.world.currentMap.cellHeight * tileY,
                                            overlayX,
                                            overlayY,
                                            overlayW + overlayX,
                                            overlayH + overlayY)) {
                                        this.world.currentMap.draw(canvas, spriteIdx);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // Bits 0-3, 6 and 7 map to their own fields, the rest live in flags
    public final void setFlag(int flagBit, boolean value) {
        // Bits 2 and 3 go through setAlive and setActive, so any events those raise still fire.
        // Bits 0-3, 6 and 7 only change their fields and leave flags as loaded, so read them
        // through getFlag.
        if (flagBit == 0) {
            this.flipX = value;
        } else if (flagBit == 1) {
            this.flipY = value;
        } else if (flagBit == 2) {
            this.setAlive(value);
        } else if (flagBit == 3) {
            this.setActive(value);
        } else if (flagBit == 6) {
            this.oneShot = value;
        } else if (flagBit == 7) {
            this.screenFixed = value;
        } else if (value) {
            this.flags |= 1 << flagBit;
        } else {
            this.flags &= ~(1 << flagBit);
        }
    }
    // Sets the animation and position and makes the actor alive and active
    public final void place(int animId, boolean alsoAnim, boolean oneShot, boolean forward, int x, int y) {
        // alsoAnim is passed as setAnim's force argument, so the animation restarts even if it is
        // already current.
        this.setAnim(animId, alsoAnim);
        this.oneShot = oneShot;
        this.forward = forward;
        this.posX = x;
        this.posY = y;
        this.alive = true;
        this.active = true;
    }
    // This helper wires one actor to another as a follower. It snapshots the leader's current state into the 3-slot history table and copies it into this actor
    public final void setLeader(Actor actor) {
        // A null argument does nothing and keeps any earlier leader. historyCount starts at 1, so
        // two more followLeader calls record samples before the follower starts moving.
        if (actor != null) {
            this.leader = actor;
            this.history = new int[3][6];
            this.history[0][0] = actor.posX;
            this.history[0][1] = actor.posY;
            this.history[0][2] = actor.kind;
            this.history[0][3] = actor.team;
            this.history[0][4] = actor.animIndex;
            this.forward = actor.forward;
            this.kind = actor.kind;
            this.team = actor.team;
            this.posX = actor.posX;
            this.posY = actor.posY;
            this.historyHead = 0;
            this.historyCount = 1;
            this.historyTail = 0;
        }
    }
    // Load one serialized actor record: id, animation, flags, position, hit box, attack box and parameters
    public final void load(DataInputStream dis) throws IOException {
        // The leading short is the record length. The fixed part after it is 28 bytes: three
        // bytes, a four-byte int, one skipped byte and eleven shorts. The remaining bytes are
        // two-byte params. For example, a length of 34 gives 3 params.
        int paramCount = (dis.readShort() - 28) / 2;
        this.savedX = (short) dis.readUnsignedByte();
        this.animIndex = dis.readUnsignedByte();
        this.kind = dis.readByte();
        this.flags = dis.readInt();
        // The low flag bits are copied into their fields but also stay set in flags.
        this.flipX = (this.flags & 1) != 0;
        this.flipY = (this.flags & 2) != 0;
        this.alive = (this.flags & 4) != 0;
        this.active = (this.flags & 8) != 0;
        this.oneShot = (this.flags & 64) != 0;
        this.screenFixed = (this.flags & 128) != 0;
        dis.skipBytes(1);
        this.posX = dis.readShort();
        this.posY = dis.readShort();
        this.hitBox = new short[4];
        this.hitBox[0] = dis.readShort();
        this.hitBox[1] = dis.readShort();
        this.hitBox[2] = dis.readShort();
        // The stream stores width and height. Adding them to left and top turns them into edges.
        // For example, left -8 with width 15 gives right 7.
        this.hitBox[2] = (short) (this.hitBox[0] + this.hitBox[2]);
        this.hitBox[3] = dis.readShort();
        this.hitBox[3] = (short) (this.hitBox[1] + this.hitBox[3]);
        this.attackBox = new short[4];
        this.attackBox[0] = dis.readShort();
        this.attackBox[1] = dis.readShort();
        this.attackBox[2] = dis.readShort();
        this.attackBox[2] = (short) (this.attackBox[0] + this.attackBox[2]);
        this.attackBox[3] = dis.readShort();
        this.attackBox[3] = (short) (this.attackBox[1] + this.attackBox[3]);
        // With no params, the array from before the call is kept (empty for a new actor).
        if (paramCount != 0) {
            this.params = new short[paramCount];
            for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
                this.params[paramIndex] = dis.readShort();
            }
        }
    }
    // Deactivating outside of a battle records this actor in the map state variables
    public final void setActive(boolean active) {
        // Outside a battle, deactivating only writes stateVar1-3 and does not raise an event.
        this.active = active;
        if (!active && Battle.instance == null) {
            this.world.stateVar1 = this.savedX;
            this.world.stateVar2 = this.savedY;
            this.world.stateVar3 = this.animIndex;
        }
    }
    public final Actor copy() {
        // Shares world and spriteData with the original but gives the copy its own box and param
        // arrays. Leader, history, target, patrol and prev fields are not copied, and neither is
        // savedY.
        Actor clonedActor = new Actor();
        clonedActor.world = this.world;
        clonedActor.savedX = this.savedX;
        clonedActor.spriteData = this.spriteData;
        clonedActor.animIndex = this.animIndex;
        clonedActor.prevAnimIndex = this.prevAnimIndex;
        clonedActor.frameIndex = this.frameIndex;
        clonedActor.frame = this.frame;
        clonedActor.frameTicks = this.frameTicks;
        clonedActor.forward = this.forward;
        clonedActor.animEnded = this.animEnded;
        clonedActor.kind = this.kind;
        clonedActor.team = this.team;
        clonedActor.flags = this.flags;
        clonedActor.flipX = this.flipX;
        clonedActor.flipY = this.flipY;
        clonedActor.active = this.active;
        clonedActor.alive = this.alive;
        clonedActor.onScreen = this.onScreen;
        clonedActor.oneShot = this.oneShot;
        clonedActor.screenFixed = this.screenFixed;
        clonedActor.posX = this.posX;
        clonedActor.posY = this.posY;
        clonedActor.velocityX = this.velocityX;
        clonedActor.velocityY = this.velocityY;
        clonedActor.speed = this.speed;
        clonedActor.hitBox = new short[this.hitBox.length];
        System.arraycopy(this.hitBox, 0, clonedActor.hitBox, 0, this.hitBox.length);
        clonedActor.attackBox = new short[this.attackBox.length];
        System.arraycopy(this.attackBox, 0, clonedActor.attackBox, 0, this.attackBox.length);
        clonedActor.params = new short[this.params.length];
        System.arraycopy(this.params, 0, clonedActor.params, 0, this.params.length);
        return clonedActor;
    }
    // Redraws map sprite i over this actor where they overlap and the sprite reaches below the actor's position
    public final void drawOverlappingSprite(int i, Canvas canvas) {
        int leftPixel = this.posX + this.getBoxLeft();
        int rightPixel = this.posX + this.getBoxRight();
        int topPixel = this.posY + this.getBoxTop();
        int bottomPixel = this.posY + this.getBoxBottom();
        int objX = this.world.currentMap.elements[i].x;
        int objY = this.world.currentMap.elements[i].y;
        int objW = this.world.currentMap.elements[i].image.getWidth();
        int objH = this.world.currentMap.elements[i].image.getHeight();
        // The redraw happens only when the element overlaps the draw box and its bottom edge lies
        // below posY, so it stands in front of the actor.
        if (UiScreen.intersects(leftPixel, topPixel, rightPixel, bottomPixel, objX, objY, objW + objX, objY + objH) && objY + objH > this.posY) {
            // The clip is the actor's draw box in screen coordinates, so only the part covering
            // the actor is repainted.
            canvas.setClip(leftPixel - this.world.currentMap.offsetX, topPixel - this.world.currentMap.offsetY, rightPixel - leftPixel, bottomPixel - topPixel);
            canvas.clipRect(leftPixel - this.world.currentMap.offsetX, topPixel - this.world.currentMap.offsetY, rightPixel - leftPixel, bottomPixel - topPixel);
            this.world.currentMap.draw(canvas, i);
            // Restore the full-screen clip
            GameData.uiScreen.setClipRect(canvas, 0, 0, 360, 360);
        }
    }
    // Switch to another animation and restart it from its first frame
    public final void setAnim(int animIndex, boolean force) {
        // Without force, asking for the current animation keeps its frame and tick progress.
        if (force || this.animIndex != animIndex) {
            this.prevAnimIndex = this.animIndex;
            this.animIndex = animIndex;
            this.frameIndex = 0;
            if (this.animIndex >= 0) {
                // Wraps the index into range. For example, 10 with 8 sequences becomes 2. A
                // negative index is stored unwrapped and leaves frame unchanged.
                this.animIndex %= this.spriteData.sequences.length;
                this.frame = this.spriteData.sequences[this.animIndex][0] & 1023;
            }
            this.frameTicks = 0;
            this.animEnded = false;
        }
    }
    public final void draw(Canvas canvas, int camX, int camY) {
        int drawX = this.posX;
        int drawY = this.posY;
        // Screen-fixed actors ignore the camera offset and are drawn at posX and posY.
        if (!this.screenFixed) {
            drawX = this.posX - camX;
            drawY = this.posY - camY;
        }
        this.spriteData.draw(canvas, drawX, drawY, this.flipX, this.flipY, this.frame);
    }
    public final void setAlive(boolean aliveFlag) {
        this.alive = aliveFlag;
        // Outside a battle, death is reported as event 11, with this actor's values in
        // stateVar1-3. Setting alive to true raises nothing.
        if (!this.alive && Battle.instance == null) {
            this.world.stateVar1 = this.savedX;
            this.world.stateVar2 = this.savedY;
            this.world.stateVar3 = this.animIndex;
            this.world.triggerEvent(11);
        }
    }
    // Draws the actor without a camera offset and advances the animation
    public final void drawAndAnimate(Canvas canvas) {
        this.draw(canvas, 0, 0);
        this.advanceFrame();
    }
    /**
     * Out-of-range indexes are ignored. The value is truncated to a short.
     */
    public final void setParam(int fieldIndex, int value) {
        if (fieldIndex < this.params.length) {
            this.params[fieldIndex] = (short) value;
        }
    }
    // Picks a random horizontal or vertical patrol range around the current position
    public final void initPatrol() {
        // For example, posX 100 and a drawn range of 20 give an X patrol from 80 to 120 with Y
        // fixed. The starting direction is random, at the current speed.
        this.movesHorizontally = GameUtil.randomRange(0, 1) == 0;
        int range = GameUtil.randomRange(16, 24);
        if (this.movesHorizontally) {
            this.rangeMaxY = this.rangeMinY = this.posY;
            this.rangeMinX = this.posX - range;
            this.rangeMaxX = this.posX + range;
            this.velocityX = (GameUtil.randomRange(0, 1) == 0 ? 1 : -1) * this.speed;
            this.velocityY = 0;
        } else {
            this.rangeMinY = this.posY - range;
            this.rangeMaxY = this.posY + range;
            this.rangeMaxX = this.rangeMinX = this.posX;
            this.velocityY = (GameUtil.randomRange(0, 1) == 0 ? 1 : -1) * this.speed;
            this.velocityX = 0;
        }
    }
    // Advance the animation; at the end it loops or holds the last frame, and one-shot actors disappear
    public final void advanceFrame() {
        // frameTicks counts even when spriteData is null.
        this.frameTicks++;
        if (this.spriteData != null) {
            if (this.frameIndex < this.spriteData.sequences[this.animIndex].length) {
                // A tick count of 0 in bits 10-15 advances on every call.
                if (this.frameTicks >= (this.spriteData.sequences[this.animIndex][this.frameIndex] & '\uffff') >> 10) {
                    this.frameIndex++;
                    // Running past the last entry marks the end. Outside a battle, flag-256 actors
                    // then raise event 9, and one-shot actors die through setAlive. When forward
                    // is false, the index returns to the last entry, so this end handling repeats
                    // each time that entry's ticks elapse.
                    if (this.frameIndex >= this.spriteData.sequences[this.animIndex].length) {
                        this.animEnded = true;
                        if ((this.flags & 256) != 0 && Battle.instance == null) {
                            this.world.stateVar1 = this.savedX;
                            this.world.stateVar2 = this.savedY;
                            this.world.stateVar3 = this.animIndex;
                            this.world.triggerEvent(9);
                        }
                        if (this.oneShot && this.animEnded) {
                            this.setAlive(false);
                        }
                        if (this.forward) {
                            this.frameIndex = 0;
                        } else {
                            this.frameIndex--;
                        }
                    }
                    // The new frame is taken after the index may have wrapped, so a looping
                    // animation shows entry 0 right away.
                    this.frame = this.spriteData.sequences[this.animIndex][this.frameIndex] & 1023;
                    this.frameTicks = 0;
                }
            }
        }
    }
    // Follows the leader, or applies the velocity and updates the on-screen state
    public final void updateMovement() {
        if (this.leader != null) {
            // Followers do not use their own velocity for movement: position comes from the leader
            // or its history, and onScreen is forced true.
            switch (phase) {
                case 0:
                    // In phase 0, a follower that went inactive in phase 2 is revived. It
                    // re-snapshots the leader and takes the leader's animation modulo 8 (the first
                    // eight sequences).
                    if (!this.active) {
                        this.active = true;
                        this.setLeader(this.leader);
                        this.setAnim(this.leader.animIndex % 8, true);
                    }
                    this.followLeader();
                    break;
                case 1:
                    this.active = true;
                    this.followLeader();
                    break;
                case 2:
                    // In phase 2, the follower sits on the leader. It copies kind and team once,
                    // while still active, and then goes inactive until phase 0 revives it.
                    this.posX = this.leader.posX;
                    this.posY = this.leader.posY;
                    if (this.active) {
                        this.kind = this.leader.kind;
                        this.team = this.leader.team;
                        this.active = false;
                    }
                    break;
                default:
                    break;
            }
            this.onScreen = true;
        } else {
            // The position before the step is saved so revertPosition and corner sliding can use
            // it.
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.posX += this.velocityX;
            this.posY += this.velocityY;
            if (this == this.world.heroActor) {
                // The hero is clamped so its hitbox stays inside the world. For example, hitBox[0]
                // of -8 keeps posX at least 8.
                this.posX = GameUtil.clamp(this.posX, 0 - this.hitBox[0], this.world.boundsWidth - this.hitBox[2]);
                this.posY = GameUtil.clamp(this.posY, 0 - this.hitBox[1], this.world.boundsHeight - this.hitBox[3]);
            }
            // With bit 10 set, the actor snaps to the target once it is within one step. For
            // example, posX 103, target 100 and velocityX 8 give 100. Reaching both coordinates
            // stops the actor and clears bit 10.
            if (this.getFlag(10)) {
                if (Math.abs(this.posX - this.targetX) <= Math.abs(this.velocityX)) {
                    this.posX = this.targetX;
                }
                if (Math.abs(this.posY - this.targetY) <= Math.abs(this.velocityY)) {
                    this.posY = this.targetY;
                }
                if (this.posX == this.targetX && this.posY == this.targetY) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.setFlag(10, false);
                }
            }
            this.getBoxRight();
            this.getBoxLeft();
            this.getBoxBottom();
            this.getBoxTop();
            // Screen-fixed actors test the hitbox against the screen size. Others test the draw
            // box against the camera view.
            if (this.screenFixed) {
                this.onScreen = this.posX + this.hitBox[2] >= 0
                        && this.posX + this.hitBox[0] <= this.world.screenWidth
                        && this.posY + this.hitBox[3] >= 0
                        && this.posY + this.hitBox[1] <= this.world.screenHeight;
            } else {
                this.onScreen = this.posX + this.getBoxRight() >= this.world.cameraX
                        && this.posX + this.getBoxLeft() <= this.world.cameraX + this.world.screenWidth
                        && this.posY + this.getBoxBottom() >= this.world.cameraY
                        && this.posY + this.getBoxTop() <= this.world.cameraY + this.world.screenHeight;
            }
        }
    }
    // Applies the behaviour flags loaded with the actor
    public final void init() {
        // Alive actors take one movement step first, which also saves prevX and prevY.
        if (this.alive) {
            this.updateMovement();
        }
        // Flag 32 registers the actor in slotActors at params[0], with speed 8 and a fixed hitbox
        // of x -8..7 and y -11..4. The hero switch changes the animation of slot 0.
        if ((this.flags & 32) != 0) {
            this.world.slotActors[this.params[0]] = this;
            this.speed = 8;
            this.hitBox[0] = -8;
            this.hitBox[1] = -11;
            this.hitBox[2] = 7;
            this.hitBox[3] = 4;
        }
        // Sets the team from the tiles under the actor, if it stands on ground.
        this.checkGround();
        // Only the first matching role below applies. A patrolling monster gets speed 2, a random
        // patrol, and an attack box of 64 by 64 around its position. It is also passed to
        // GameMenu.rememberEntity.
        if ((this.flags & 2048) != 0) {
            this.speed = 2;
            this.running = false;
            this.initPatrol();
            this.attackBox[0] = -32;
            this.attackBox[1] = -32;
            this.attackBox[2] = 32;
            this.attackBox[3] = 32;
            GameMenu.rememberEntity(this);
        } else if ((this.flags & 4096) != 0) {
            // A chest is shown open (animation 1) when its slot bit is already set for this scene.
            boolean opened = (GameData.slotFlags[GameData.currentSceneId] & 1 << slotIndex) != 0;
            if (opened) {
                this.animIndex = 1;
            } else {
                this.animIndex = 0;
            }
            this.historyHead = slotIndex;
            slotIndex++;
        } else if ((this.flags & 16384) != 0) {
            // Becomes the scene's spare marker used by showIndicator. Being one-shot, it dies when
            // its animation finishes.
            this.world.spareActor = this;
            this.world.spareActor.kind = 2;
            this.oneShot = true;
        } else if ((this.flags & 0x80000) != 0) {
            // A collectible stays alive only while its slot bit is clear. Outside a battle,
            // setAlive(false) also raises event 11.
            boolean collected = (GameData.slotFlags[GameData.currentSceneId] & 1 << slotIndex) != 0;
            if (!collected) {
                this.setAlive(true);
            } else {
                this.setAlive(false);
            }
            this.historyHead = slotIndex;
            slotIndex++;
        }
    }
    // Per-frame update: input handling for the hero, otherwise the behaviour selected by the flags
    public final void update() {
        if (this == this.world.heroActor) {
            // Tile collision runs before velocity is cleared, so it uses the velocity of the last
            // step.
            this.resolveTileCollision();
            this.velocityX = 0;
            this.velocityY = 0;
            // Velocity was just cleared, so the hero moves only while a direction key is held or
            // newly pressed. Keys are tried in the order 1 (up), 16 (down), 64 (left), 4 (right),
            // and the first one held wins.
            if (!UiScreen.isNewlyPressed(1) && !UiScreen.isKeyDown(1)) {
                if (!UiScreen.isNewlyPressed(16) && !UiScreen.isKeyDown(16)) {
                    if (!UiScreen.isNewlyPressed(64) && !UiScreen.isKeyDown(64)) {
                        if (!UiScreen.isNewlyPressed(4) && !UiScreen.isKeyDown(4)) {
                            // Idle: the index is rounded down to a multiple of 8 and the direction
                            // kept. For example, 14 gives 8 + 2 = 10, and 5 gives 0 + 1 = 1.
                            int moveBase = this.animIndex >> 3 << 3;
                            int direction = this.animIndex % 4;
                            this.setAnim(moveBase + direction, false);
                            if (UiScreen.isNewlyPressed(8)) {
                                // While GameMenu.cultivating is set, the switch is refused with a
                                // notice.
                                if (GameMenu.cultivating) {
                                    GameMenu.showTimedNotice("元婴之时，不可御剑飞行", 80);
                                } else {
                                    // Once chapter 8 is reached, the switch also needs
                                    // MapScene.hasPermission(); without it the key is ignored.
                                    if (GameData.chapter >= 8) {
                                        if (!MapScene.hasPermission()) {
                                            return;
                                        }
                                    }
                                    // From phase 0, the switch sets phase 2 and team 8, which
                                    // skips tile collision and blocking. It gives slot 0 the same
                                    // direction in the upper set of eight. For example, 2 becomes
                                    // 10.
                                    if (phase == 0) {
                                        phase = 2;
                                        this.team = 8;
                                        this.kind = 2;
                                        this.world.slotActors[0].setAnim(this.animIndex + 8, false);
                                    } else {
                                        // Switching back is refused while the hero overlaps any
                                        // actor flagged 0x40000 in sortedDrawQueue.
                                        Actor[] actorSlots = GameData.scene.sortedDrawQueue;
                                        if (actorSlots != null) {
                                            for (int displayIndex = 0; displayIndex < actorSlots.length; displayIndex++) {
                                                Actor other = actorSlots[displayIndex];
                                                if (other != null && (other.flags & 262144) != 0
                                                        && this.collidesWith(other, true)) {
                                                    return;
                                                }
                                            }
                                        }
                                        // It also needs ground under the hero, and checkGround
                                        // sets the team from that ground. The minus 8 wraps by the
                                        // sequence count. For example, with 16 sequences, 10 gives
                                        // 2 and 3 gives 11.
                                        if (this.checkGround()) {
                                            phase = 0;
                                            this.kind = 1;
                                            this.world.slotActors[0]
                                                    .setAnim((this.animIndex - 8 + this.spriteData.sequences.length)
                                                            % this.spriteData.sequences.length,
                                                            false);
                                            this.world.relinkActors();
                                        }
                                    }
                                }
                            } else if (UiScreen.isNewlyPressed(32) && GameData.storyHint.length() > 0) {
                                Actor actor = new Actor("/a_rolehead07", 0, true);
                                GameMenu
                                        .showDialog(
                                                "黄芸",
                                                GameData.storyHint,
                                                GameData.scene,
                                                actor,
                                                GameData.dialogFlags,
                                                true);
                            } else if (UiScreen.isNewlyPressed(1024)) {
                                GameMenu.showMonsterList();
                            }
                        } else {
                            this.velocityY = 0;
                            this.velocityX = this.speed;
                            this.forward = true;
                            if (this.team == 8) {
                                this.setAnim(15, false);
                            } else {
                                this.setAnim(7, false);
                            }
                        }
                    } else {
                        this.velocityY = 0;
                        this.velocityX = -this.speed;
                        this.forward = true;
                        if (this.team == 8) {
                            this.setAnim(14, false);
                        } else {
                            this.setAnim(6, false);
                        }
                    }
                } else {
                    this.velocityX = 0;
                    this.velocityY = this.speed;
                    this.forward = true;
                    if (this.team == 8) {
                        this.setAnim(13, false);
                    } else {
                        this.setAnim(5, false);
                    }
                }
            } else {
                this.velocityX = 0;
                this.velocityY = -this.speed;
                this.forward = true;
                if (this.team == 8) {
                    this.setAnim(12, false);
                } else {
                    this.setAnim(4, false);
                }
            }
        } else {
            // Every non-hero actor reports events first. After that, only the first matching flag
            // branch below runs.
            this.checkEventCollisions();
            if ((this.flags & 2048) != 0) {
                // After a battle, the monster stands still. It is reactivated after 200 ticks only
                // when params[0] is 1.
                if (!this.active) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.stuckTicks++;
                    if (this.stuckTicks >= 200 && this.params[0] == 1) {
                        this.active = true;
                    }
                } else {
                    // While patrolling, the position is kept inside the range. An overshoot from
                    // the last step lands exactly on a bound, which the reversal below detects.
                    if (!this.running) {
                        this.posX = GameUtil.clamp(this.posX, this.rangeMinX, this.rangeMaxX);
                        this.posY = GameUtil.clamp(this.posY, this.rangeMinY, this.rangeMaxY);
                    }
                    this.resolveTileCollision();
                    // Touching the hero on the same team starts a battle with a random monster id
                    // from params[1] onward, so at least two params are needed. The monster goes
                    // inactive first so it cannot trigger again right away.
                    if (this.active && this.collidesWith(this.world.heroActor, false) && !Actor.isBlocked && this.params.length >= 2) {
                        this.stuckTicks = 0;
                        this.active = false;
                        short monsterId = this.params[GameUtil.randomRange(1, this.params.length - 1)];
                        GameData.tipIndex = GameUtil.randomRange(0, GameData.loadingTips.length - 1);
                        GameMenu.drawAndWait(5);
                        GameUtil.playSoundId(2);
                        // A result of 2 from startQuickBattle calls GameData.setScene with all -1
                        // arguments.
                        if (2 == new Battle().startQuickBattle(monsterId, 1, 0)) {
                            GameData.setScene(-1, -1, -1, -1);
                        }
                        // Clearing Battle.instance lets setAlive, setActive and advanceFrame raise
                        // their map events again.
                        Battle.instance = null;
                    } else if (this.collidesWithAttack(this.world.heroActor, false)) {
                        // Hero in sight: widen the attack box and chase faster
                        if (!this.running) {
                            // Entering a chase scales the attack box by 3/2, so -32 and 32 become
                            // -48 and 48, and raises speed to 6.
                            this.running = true;
                            this.attackBox[0] *= 3;
                            this.attackBox[1] *= 3;
                            this.attackBox[2] *= 3;
                            this.attackBox[3] *= 3;
                            this.attackBox[0] /= 2;
                            this.attackBox[1] /= 2;
                            this.attackBox[2] /= 2;
                            this.attackBox[3] /= 2;
                            this.speed = 6;
                        }
                        // Speed is split between the axes in proportion to the distance, so |vx| +
                        // |vy| equals speed. For example, delta (30, -10) at speed 6 gives motionX
                        // 6 * 30 / 40 = 4 and motionY 2. The velocity is then (-4, +2), toward the
                        // hero.
                        int deltaX = this.posX - this.world.heroActor.posX;
                        int deltaY = this.posY - this.world.heroActor.posY;
                        int absX = Math.abs(deltaX);
                        int absY = Math.abs(deltaY);
                        int motionX = this.speed;
                        int motionY = this.speed;
                        // When the monster is exactly on the hero, both axes get the full speed in
                        // the positive direction.
                        if (absX != 0 || absY != 0) {
                            motionX = this.speed * absX / (absX + absY);
                            motionY = this.speed - motionX;
                        }
                        this.velocityX = (deltaX > 0 ? -1 : 1) * motionX;
                        this.velocityY = (deltaY > 0 ? -1 : 1) * motionY;
                        // The larger velocity component picks the direction. In the example above,
                        // |-4| > 2 and the velocity is negative, so the direction is 2 (left).
                        if (Math.abs(this.velocityX) > Math.abs(this.velocityY)) {
                            if (this.velocityX > 0) {
                                this.direction = 3;
                            } else {
                                this.direction = 2;
                            }
                        } else {
                            if (this.velocityY < 0) {
                                this.direction = 0;
                            } else {
                                this.direction = 1;
                            }
                        }
                        // With exactly 4 sequences, the base is 0. With 8 or more, the base is 4
                        // (the second group of four). With 5-7, the base is 0. With fewer than 4,
                        // the animation is not changed.
                        if (this.spriteData.sequences.length >= 4) {
                            this.setAnim((this.spriteData.sequences.length == 4 ? 0 : this.spriteData.sequences.length >= 8 ? 4 : 0) + this.direction,
                                    false);
                        }
                    } else {
                        // Hero out of sight: shrink the attack box back and resume patrolling
                        if (this.running) {
                            this.running = false;
                            // Leaving the chase scales the box by 2/3. Integer division can drift
                            // for values not divisible by 2, for example 5 becomes 7 and then 4.
                            // Speed returns to 2 and a new patrol range is drawn around the
                            // current position.
                            this.attackBox[0] *= 2;
                            this.attackBox[1] *= 2;
                            this.attackBox[2] *= 2;
                            this.attackBox[3] *= 2;
                            this.attackBox[0] /= 3;
                            this.attackBox[1] /= 3;
                            this.attackBox[2] /= 3;
                            this.attackBox[3] /= 3;
                            this.speed = 2;
                            this.initPatrol();
                        }
                        if (this.movesHorizontally) {
                            // The patrol reverses only on an exact bound, which the clamp above
                            // guarantees once the actor overshoots.
                            if (this.posX == this.rangeMinX || this.posX == this.rangeMaxX) {
                                this.velocityX *= -1;
                            }
                            if (this.velocityX > 0) {
                                this.direction = 3;
                            } else {
                                this.direction = 2;
                            }
                        } else {
                            if (this.posY == this.rangeMinY || this.posY == this.rangeMaxY) {
                                this.velocityY *= -1;
                            }
                            if (this.velocityY < 0) {
                                this.direction = 0;
                            } else {
                                this.direction = 1;
                            }
                        }
                        if (this.spriteData.sequences.length >= 4) {
                            this.setAnim((this.spriteData.sequences.length == 4 ? 0 : this.spriteData.sequences.length >= 8 ? 4 : 0) + this.direction,
                                    false);
                        }
                    }
                }
            } else if ((this.flags & 4096) != 0) {
                // Overlap with the hero on any team shows the marker over the hero. Key 256 then
                // tries to open the chest.
                if (this.collidesWith(this.world.heroActor, true)) {
                    this.world.heroActor.showIndicator(0);
                    if (UiScreen.isNewlyPressed(256)) {
                        if (this.animIndex != 0) {
                            GameMenu.showTimedNotice("物品已被拿走了", 15);
                        } else if (this.params[2] == 0 || GameData.lockpickUnlocked) {
                            String itemName;
                            if (this.params[0] == 0) {
                                GameData.party.addGem(this.params[1], 1);
                                itemName = UnitData.equipStrings[this.params[1]][0];
                            } else {
                                GameData.party.addItem(this.params[1], 1);
                                itemName = UnitData.itemStrings[this.params[1]][0];
                            }
                            this.setAnim(1, false);
                            // Setting the chest's bit makes init show it as opened when the scene
                            // loads again.
                            GameData.slotFlags[GameData.currentSceneId] |= 1 << this.historyHead;
                            StringBuffer buffer = new StringBuffer();
                            if (this.params[2] == 1) {
                                buffer.append("施展妙手空空|");
                            }
                            buffer.append("获得").append(itemName);
                            GameMenu.showTimedNotice(buffer.toString(), 15);
                            GameData.collectedCount++;
                        } else {
                            GameMenu.showTimedNotice("箱子是锁着的,可以在左键菜单中购买双倍经验送妙手空空", 3);
                        }
                    }
                }
            } else if ((this.flags & 0x40000) != 0) {
                // Blocking actors that also carry 0x80000 act as sealed rewards before pushing the
                // hero back.
                if ((this.flags & 0x80000) != 0) {
                    this.updateSeal();
                }
                this.blockHero();
            } else if ((this.flags & 0x2000) != 0) {
                // A live, active tip actor touched by the hero marks itself and queues string
                // params[0], when that string is not empty.
                if (this.active && this.alive && this.collidesWith(this.world.heroActor, true)) {
                    this.showIndicator(0);
                    if (this.params.length > 0 && this.world.stringTable[this.params[0]].length() > 0) {
                        MapScene.pendingTipState = this.params[0];
                    }
                }
            } else if ((this.flags & 32768) != 0) {
                // This check requires a shared team. While the actor overlaps the hero, the menu
                // key starts event 1.
                if (this.collidesWith(this.world.heroActor, false)) {
                    this.showIndicator(0);
                    if (UiScreen.isMenuKeyPressed()) {
                        GameData.startEvent(1);
                    }
                }
            } else if ((this.flags & 65536) != 0) {
                // The actor is active exactly while it overlaps the hero. Outside a battle, each
                // frame without overlap also rewrites stateVar1-3 through setActive.
                this.setActive(this.collidesWith(this.world.heroActor, true));
            } else if ((this.flags & 131072) != 0) {
                if (this.collidesWith(this.world.heroActor, true)) {
                    // Touching the hero changes scene, with params[0..3] passed as the setScene
                    // arguments.
                    GameData.setScene(this.params[0], this.params[1], this.params[2], this.params[3]);
                }
            }
        }
    }
    // Replays the leader's positions with a delay of a few steps
    private void followLeader() {
        // Filling stage: samples are recorded at the head while the follower stays put, until
        // three are held.
        if (this.historyCount < 3) {
            this.historyHead = (this.historyHead + 1) % 3;
            this.history[this.historyHead][0] = this.leader.posX;
            this.history[this.historyHead][1] = this.leader.posY;
            this.history[this.historyHead][2] = this.leader.kind;
            this.history[this.historyHead][3] = this.leader.team;
            this.history[this.historyHead][4] = this.leader.animIndex % 8;
            this.history[this.historyHead][5] = this.leader.forward ? 1 : 0;
            this.historyCount++;
        } else {
            // Replay: the oldest sample is applied, so the follower shows the leader's state from
            // three moving updates earlier. It takes the leader's velocity as well.
            this.posX = this.history[this.historyTail][0];
            this.posY = this.history[this.historyTail][1];
            this.kind = this.history[this.historyTail][2];
            this.team = this.history[this.historyTail][3];
            this.forward = this.history[this.historyTail][5] == 1;
            this.setAnim(this.history[this.historyTail][4], false);
            this.velocityX = this.leader.velocityX;
            this.velocityY = this.leader.velocityY;
            // When the leader stands still, nothing is recorded and the same sample is applied
            // again, so the follower stops where it is, behind the leader.
            if (this.leader.velocityX == 0 && this.leader.velocityY == 0) {
                this.velocityX = 0;
                this.velocityY = 0;
            } else {
                // The newest leader sample overwrites the slot just replayed, and the tail moves
                // on. This keeps a fixed delay of three samples.
                this.historyHead = this.historyTail;
                this.history[this.historyHead][0] = this.leader.posX;
                this.history[this.historyHead][1] = this.leader.posY;
                this.history[this.historyHead][2] = this.leader.kind;
                this.history[this.historyHead][3] = this.leader.team;
                this.history[this.historyHead][4] = this.leader.animIndex % 8;
                this.history[this.historyHead][5] = this.leader.forward ? 1 : 0;
                this.historyTail = (this.historyTail + 1) % 3;
            }
        }
    }
    // Sealed reward: asks the hero to pay for melting the seal and hands out the item
    private void updateSeal() {
        // This uses the seal's attack box, so the prompt appears before the hero reaches its
        // hitbox.
        if (this.collidesWithAttack(this.world.heroActor, true)) {
            this.world.heroActor.showIndicator(0);
            if (UiScreen.isNewlyPressed(256)) {
                // Key state is refreshed before the modal confirm box, and applied and reset after
                // it, whether or not the purchase happens.
                UiScreen.updateKeyState();
                short kind = this.getParam(0);
                short key = this.getParam(1);
                short price = this.getParam(2);
                CombatStats offer = UnitData.createUnit(kind, key);
                String description = GameMenu.describeItemStats(offer);
                // Because of short-circuit evaluation, gold is spent only after the player
                // confirms. If spendGold fails, nothing is awarded.
                if (GameMenu.confirmBox("此处封印：" + offer.label + ",等级" + offer.level + "|" + description + offer.title + "。" + "融化此冰魄需要" + price
                        + "金", false, null, 220, 260)
                        && GameData.party.spendGold(this.params[2])) {
                    String itemName;
                    if (this.params[0] == 0) {
                        GameData.party.addGem(this.params[1], 1);
                        itemName = UnitData.equipStrings[this.params[1]][0];
                    } else {
                        GameData.party.addItem(this.params[1], 1);
                        itemName = UnitData.itemStrings[this.params[1]][0];
                    }
                    // Records the slot bit so that init leaves this reward dead when the scene
                    // loads again.
                    GameData.slotFlags[GameData.currentSceneId] = GameData.slotFlags[GameData.currentSceneId] | 1 << this.historyHead;
                    // Animation 3 is forced to restart, and the frames drawn below show it.
                    this.setAnim(3, true);
                    // Redraw a few frames before showing the reward.
                    for (int frame = 0; frame < 8; frame++) {
                        UiRenderer.drawPanelDefault(GameData.graphics);
                        GameMenu.flushFrame();
                    }
                    GameMenu.showTimedNotice("获得" + itemName, 15);
                    // Outside a battle, the removal is also reported as event 11.
                    this.setAlive(false);
                    GameData.rewardCount++;
                }
                UiScreen.applyReleasedKeys();
                UiScreen.resetKeyState();
            }
        }
    }
    /**
     * Mirrors setFlag: bits 0-3, 6 and 7 come from their fields, and every other bit comes from
     * flags.
     */
    public final boolean getFlag(int flagBit) {
        return flagBit == 0
                ? this.flipX
                : flagBit == 1
                        ? this.flipY
                        : flagBit == 2
                                ? this.alive
                                : flagBit == 3
                                        ? this.active
                                        : flagBit == 6
                                                ? this.oneShot
                                                : flagBit == 7 ? this.screenFixed : (this.flags & 1 << flagBit) != 0;
    }
}
