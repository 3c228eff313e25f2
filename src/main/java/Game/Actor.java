/*
 * Runs every object in a level scene as one class whose behaviour is picked by the type number.
 * Each actor holds fixed-point position and velocity, an optional sprite, and links into the
 * scene's circular object list, plus parent and child references to other actors. onEvent stores
 * an event number in event and runs that type's one-time entry work. update, called once per tick,
 * counts cooldown down, returns early for frozen actors, runs the type's tick handler (which
 * branches on the stored event, so event serves as the current state), adds velocity to position
 * and snaps the child into place. Handlers chain states by sending events to themselves, their
 * parent and child, and actors found through LevelScene, and they write LevelScene.stats and
 * GameMain's scene fields to show messages and change scenes. render draws each type in
 * camera-relative screen coordinates.
 */
package Game;

import javax.microedition.lcdui.Graphics;

/**
 * The multi-purpose game object used for player, enemies, items, particles,
 * and scene triggers. Instances form a circular doubly-linked list managed by
 * {@link LevelScene}. Each actor carries a state machine driven by the
 * {@link #onEvent} and {@link #update()} methods, with the behavior branch
 * selected by the {@link #type} field.
 */
public final class Actor {

    /**
     * Selects mirrored drawing, reflected bounds, child placement and the side the camera looks to.
     */
    static final int F_MIRRORED = 0x01;
    /**
     * Set in the -1 handlers of several types and on the hidden child made by stateCart and
     * stateHook.
     */
    static final int F_UPDATE_OFFSCREEN = 0x02;
    /**
     * update returns right after counting cooldown down, so a frozen actor keeps its cooldown
     * timer running but does not animate, move or move its child.
     */
    static final int F_FROZEN = 0x04;
    /**
     * Stops all per-type drawing in render, but the score panel at the top of render is still
     * drawn for a hidden actor in a flight state.
     */
    static final int F_HIDDEN = 0x08;
    /**
     * Read by takeDamage to restore health and update stats[3], by stateAirborne to choose
     * stateDrift over stateGlide, and by stateAnchor event 0.
     */
    static final int F_PLAYER = 0x80;

    /**
     * render skips odd cooldown values, so for these 20 ticks the damaged actor is drawn on every
     * other tick.
     */
    private static final int DAMAGE_COOLDOWN = 20;

    /**
     * Both stay null until the actor is inserted; insertAfter and insertBefore do nothing on a
     * node whose own link is null, so the first node must be linked by other means.
     */
    public Actor next = null;
    public Actor prev = null;
    /**
     * syncChild moves child at the end of every update. What parent refers to depends on the type:
     * a rider, a timing bar, a launcher or the actor to chase.
     */
    public Actor child = null;
    public Actor parent = null;
    /**
     * Chooses the branch in onEvent, update and render; the constructor narrows it to a byte after
     * the range check.
     */
    public byte type;
    public byte[] buffer;
    public Frame sprite;
    // Positions and velocities are fixed point with 8 fractional bits
    public int posX;
    public int posY;
    /**
     * setPosition sets these to the spawn point. Several handlers reuse them as a movement target
     * (stateRise, stateFollow), a target velocity (stateTimer) or a per-step shift (stateScroll).
     */
    public int startX;
    public int startY;
    public int speed;
    public int velX;
    public int velY;
    /**
     * Counted down once per update. While non-zero, takeDamage ignores hits, odd values skip
     * drawing, and stateDrift lowers its target speed.
     */
    public int cooldown;
    /**
     * Counts ticks or hits, depending on the type: the aiming oscillator, a wait timer, a
     * segment's remaining life or the number of timing-bar hits.
     */
    public int counter;
    /**
     * Holds a value that differs by type: the number drawn by drawNumber, the timing bar's offset
     * from screen centre in fixed point, the distance scored by a launched actor, or the forward
     * jump used by stateArm.
     */
    public int score;
    public int angle;
    public int health;
    /**
     * Set to 1 by several -1 handlers; not read anywhere in this class.
     */
    public int mode;
    public int flags;
    /**
     * The last event passed to onEvent. stateRide also writes it directly to change state without
     * running an entry handler.
     */
    public int event;
    /**
     * Segments (type 25) use four entries: a moving x and y in [0] and [2], and a fixed seed x and
     * y in [1] and [3]. Emitters (type 26) use three: the life range in [0] and [1] and the
     * segment count in [2].
     */
    public int[] coords;
    /**
     * Ascending limits for |velY| * 100 / velX. currentTilt turns the index of the highest limit
     * reached into a tilt in steps of 10.
     */
    private static final int[] thresholds = new int[]{0, 18, 36, 58, 84, 119, 173, 275, 567};

    /**
     * Creates an actor of the given type and assigns a sprite frame.
     *
     * @param objectType internal object type identifier
     */
    public Actor(int objectType) {
        // The constructor returns before type is set, so an out-of-range id leaves type 0 and
        // sprite null; update and render then fall to their default branches, which check for a
        // null sprite.
        if (objectType < 0 || objectType >= ImageEntry.count) {
            return;
        }

        type = (byte) objectType;
        // A type with no image entry gets no sprite. Most per-type handlers call sprite methods
        // without a null check, so they rely on every type they handle having an entry.
        if (ImageEntry.ENTRIES[type] != null) {
            sprite = ImageEntry.ENTRIES[type].createFrame();
            sprite.setFrame(0);
        }
        cooldown = 0;
    }

    /**
     * Joins the neighbours to each other but leaves this node's own next and prev as they were.
     * The node must be linked: if next or prev is null, the first assignment throws.
     */
    private void unlink() {
        next.prev = this.prev;
        this.prev.next = this.next;
    }

    /**
     * Inserts a node immediately after this node in the list.
     *
     * @param node node to insert
     */
    public final void insertAfter(Actor node) {
        // Only insert if this node is already in a list
        if (this.next == null) return;

        // The new node's links are set first, then the neighbours are pointed at it. Inserting N
        // into A<->B from A gives N.next=B, N.prev=A, B.prev=N, A.next=N.
        node.next = this.next;
        node.prev = this;
        node.next.prev = node;
        node.prev.next = node;
    }

    /**
     * Inserts a node immediately before this node in the list.
     *
     * @param node node to insert
     */
    public final void insertBefore(Actor node) {
        // Only insert if this node is already in a list
        if (this.prev == null) return;

        node.next = this;
        node.prev = this.prev;
        node.next.prev = node;
        node.prev.next = node;
    }

    /**
     * update calls this after moving. Handlers also call it right after creating or attaching a
     * child, so the child is in place before its first tick.
     */
    private void syncChild() {
        if (this.child == null) return;

        // Aligns the child's anchor with this sprite's attachment point, reflected when F_MIRRORED
        // is set. posX 2560 with sprite.x 4 and child sprite.x 1 gives 2560 + 1024 - 256 = 3328
        // (13 px). Both sprites must be non-null.
        if ((this.flags & F_MIRRORED) == 0) {
            this.child.posX = (this.posX + (this.sprite.x << 8)) - (this.child.sprite.x << 8);
        } else {
            this.child.posX = (this.posX - (this.sprite.x << 8)) + (this.child.sprite.x << 8);
        }

        this.child.posY = (this.posY + (this.sprite.y << 8)) - (this.child.sprite.y << 8);
    }

    /**
     * Moves the actor and its start point to a new position.
     *
     * @param x horizontal position in pixels
     * @param y vertical position in pixels
     */
    public final void setPosition(int x, int y) {
        // Pixel coordinates go into 8-bit fixed point: x 10 gives 2560. The start point is reset
        // as well, so handlers that treat startX/startY as home or target begin from the spawn
        // point.
        this.posX = x << 8;
        this.posY = y << 8;
        this.startX = this.posX;
        this.startY = this.posY;
    }

    /**
     * Steps value toward target without passing it: 1000 toward 0 with step 256 gives 744, and 100
     * gives 0. A step of 0 leaves value unchanged. stateFollow relies on this when its step, taken
     * from the remaining distance, shrinks to 0.
     */
    private static int approach(int value, int target, int step) {
        if (value > target) {
            value -= step;
            if (value < target) value = target;
        } else if (value < target) {
            value += step;
            if (value > target) value = target;
        }
        return value;
    }

    /**
     * Lower bound first. stateSteer, stateTimer and the launch angle use it with min below max.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) value = min;
        else if (value > max) value = max;
        return value;
    }

    /**
     * Tests the box at the actor's current position against the other actor's current position.
     */
    private boolean collidesWith(Actor other) {
        return collidesAt(other, this.posX, this.posY);
    }

    /**
     * With F_MIRRORED set the box is reflected: bounds -3..5 at x 100 span 97..105 normally and
     * 96..104 reflected. Edges are inclusive, so touching boxes collide. A box with no width or
     * height never collides.
     */
    private boolean collidesAt(Actor other, int xPos, int yPos) {
        if (this.sprite == null) return false;
        if (other.sprite == null) return false;

        int left;
        int right;
        if ((this.flags & F_MIRRORED) != 0) {
            left = (xPos >> 8) - this.sprite.boundsRight() + 1;
            right = (xPos >> 8) - this.sprite.boundsLeft() + 1;
        } else {
            left = (xPos >> 8) + this.sprite.boundsLeft();
            right = (xPos >> 8) + this.sprite.boundsRight();
        }
        // Only the horizontal span is reflected for F_MIRRORED; top and bottom use the same bounds
        // either way.
        int top = (yPos >> 8) + this.sprite.boundsTop();
        int bottom = (yPos >> 8) + this.sprite.boundsBottom();

        int otherLeft;
        int otherRight;
        if ((other.flags & F_MIRRORED) != 0) {
            otherLeft = (other.posX >> 8) - other.sprite.boundsRight() + 1;
            otherRight = (other.posX >> 8) - other.sprite.boundsLeft() + 1;
        } else {
            otherLeft = (other.posX >> 8) + other.sprite.boundsLeft();
            otherRight = (other.posX >> 8) + other.sprite.boundsRight();
        }
        int otherTop = (other.posY >> 8) + other.sprite.boundsTop();
        int otherBottom = (other.posY >> 8) + other.sprite.boundsBottom();

        if (right <= left) return false;
        if (bottom <= top) return false;
        if (otherRight <= otherLeft) return false;
        if (otherBottom <= otherTop) return false;

        return left <= otherRight && right >= otherLeft
                && top <= otherBottom && bottom >= otherTop;
    }

    /**
     * Tests whether the actor bounds intersect the display area.
     *
     * @return true when the actor lies at least partially within the view
     */
    public final boolean isOnScreen() {
        // An actor with no sprite always counts as on screen, so it never takes the off-screen
        // branches in stateRise, stateArm, stateDock or stateGlide.
        if (this.sprite == null) return true;

        // Type 31 is always treated as visible, so its stateScroll and drawNumber results are
        // never culled.
        switch (this.type) {
            case 31:
                return true;
        }

        int left;
        int right;
        if ((this.flags & F_MIRRORED) != 0) {
            // Mirroring reflects the sprite's draw offset. With x 100 px, offsetX -8, width 16,
            // camera 0 and slack 0, the span is 92..107 normally and 93..108 mirrored.
            right = (this.posX >> 8) - this.sprite.offsetX - LevelScene.cameraX + LevelScene.halfSlackX;
            left = right - this.sprite.width + 1;
        } else {
            left = (this.posX >> 8) + this.sprite.offsetX - LevelScene.cameraX + LevelScene.halfSlackX;
            right = left + this.sprite.width - 1;
        }
        int top = (this.posY >> 8) + this.sprite.offsetY - LevelScene.cameraY + LevelScene.halfSlackY;
        int bottom = top + this.sprite.height - 1;

        // The view covers halfSlackX..halfSlackX+viewWidth-1 horizontally (the same pattern
        // vertically) with inclusive edges, so a single overlapping pixel counts as on screen.
        return right >= LevelScene.halfSlackX &&
                left <= (LevelScene.halfSlackX + LevelScene.viewWidth - 1) &&
                bottom >= LevelScene.halfSlackY &&
                top <= (LevelScene.halfSlackY + LevelScene.viewHeight - 1);
    }

    /**
     * Sends an event to the actor state machine for its current type.
     *
     * @param eventId event identifier to handle
     */
    public final void onEvent(int eventId) {
        // event is written before dispatch so the handler can branch on it. When a handler calls
        // onEvent again, the later call overwrites event, so the last event sent in a chain
        // becomes the state. Types with no case here, such as 28, 31, 35 and 36, only record the
        // event.
        this.event = eventId;

        switch (this.type) {
            case 22:
                stateCart();
                break;
            case 23:
                stateRocket();
                break;
            case 24:
                stateSpawnMarker();
                break;
            case 25:
                reseedSegment();
                break;
            case 26:
                stateSegmentEmitter();
                break;
            case 29:
                stateDrop();
                break;
            case 30:
                stateTow();
                break;
            case 32:
                stateBoost();
                break;
            case 33:
                stateHold();
                break;
            case 40:
                stateHook();
                break;
            case 41:
                stateRecover();
                break;
            case 42:
                stateFlag();
                break;
            case 45:
                stateAnchor();
                break;
            case 46:
                stateLift();
                break;
            case 47:
                stateLaunch();
                break;
            case 48:
                stateReset();
                break;
            case 49:
                stateLink();
                break;
            case 50:
                stateMove();
                break;
            case 51:
                stateWait();
                break;
            case 52:
                stateSwing();
                break;
            case 53:
                stateRun();
                break;
            case 54:
                stateCount();
                break;
        }
    }

    /**
     * Advances the actor state machine by one tick.
     */
    public final void update() {
        // cooldown is counted down before the frozen check, so immunity and blinking still expire
        // while the actor is frozen.
        if (this.cooldown > 0) this.cooldown--;

        // Frozen actors skip all update logic
        if ((this.flags & F_FROZEN) != 0) return;

        // Types without a tick handler only advance their sprite animation. Type 30 does nothing
        // here; stateTrail moves it instead.
        switch (this.type) {
            case 22:
                stateRide();
                break;
            case 23:
                stateFall();
                break;
            case 24:
                stateFollowParent();
                break;
            case 25:
                stretchSegment();
                break;
            case 28:
                stateWatch();
                break;
            case 29:
                stateTrail();
                break;
            case 30:
                break;
            case 31:
                stateScroll();
                break;
            case 32:
                stateDive();
                break;
            case 33:
                stateReturn();
                break;
            case 40:
                stateCollect();
                break;
            case 41:
                stateStrike();
                break;
            case 42:
                stateRelease();
                break;
            case 45:
                stateAirborne();
                break;
            case 46:
                stateDock();
                break;
            case 47:
                stateChase();
                break;
            case 48:
                stateSteer();
                break;
            case 49:
                stateFollow();
                break;
            case 50:
                stateRise();
                break;
            case 51:
                stateApproach();
                break;
            case 52:
                stateBounce();
                break;
            case 53:
                stateTimer();
                break;
            case 54:
                stateArm();
                break;
            default:
                if (this.sprite != null) {
                    this.sprite.advance();
                }
                break;
        }

        // Apply velocity to position
        this.posX += this.velX;
        this.posY += this.velY;

        // Velocity is added after the tick handler, so a velocity set this tick moves the actor at
        // once. The child is then snapped to the new position, so a child never lags its parent by
        // a tick.
        syncChild();
    }

    /**
     * Draws the actor and any associated HUD overlays.
     *
     * @param graphics graphics context to draw into
     */
    public final void render(Graphics graphics) {
        // Shows the score panel while type 23 or 41 is in event 1, or type 32 is in event 4, which
        // are the events in which they fly and update score. This runs before the hidden and
        // on-screen checks.
        if (((this.type == 23 || this.type == 41) && this.event == 1)
                || (this.type == 32 && this.event == 4)) {

            int panelHeight = GameMain.lineHeight;
            int panelWidth = 130;
            // The 130-px panel is centred horizontally and ends 15 px above the bottom: a 240-px
            // screen gives panelX 55. The text is centred inside it using stringWidth.
            int panelX = (GameMain.screenWidth - panelWidth) >> 1;
            int panelY = GameMain.screenHeight - (panelHeight + 15);
            graphics.setColor(0x291615);
            graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(panelX, panelY, panelWidth, panelHeight);
            String scoreText = GameMain.formatScore(this.score);
            GameMain.drawString(graphics, scoreText, (GameMain.screenWidth - GameMain.stringWidth(scoreText)) >> 1, panelY + (GameMain.lineHeight - 2));
        }

        // Everything below needs the actor to be visible, on screen and on an even cooldown tick.
        // Odd ticks during damage immunity are skipped, which makes the actor blink.
        if ((this.flags & F_HIDDEN) == 0) {
            if (this.isOnScreen()) {
                if ((this.cooldown & 1) == 0) {
                    switch (this.type) {
                        case 25:
                            graphics.setColor(0xFFFFFF);

                            // drawLine goes from the moving point (coords[0], coords[2]) to the
                            // seed point (coords[1], coords[3]). A freshly seeded segment has both
                            // ends equal and is skipped until it has stretched.
                            if ((this.coords[0] != this.coords[1]) || (this.coords[2] != this.coords[3])) {
                                graphics.drawLine((this.coords[0] >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.coords[2] >> 8) - LevelScene.cameraY + LevelScene.halfSlackY, (this.coords[1] >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.coords[3] >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            }
                            break;

                        case 29:
                        case 30:
                            // Types 29 and 30 are drawn in screen space 23 px above the bottom,
                            // not relative to the camera. They are offset from the screen centre
                            // by score in whole pixels, which for the bar made by stateDrop is the
                            // offset stateTrail advances.
                            this.sprite.draw(graphics, (GameMain.screenWidth >> 1) + (this.score >> 8), GameMain.screenHeight - 23);
                            break;

                        case 31:
                            drawNumber(graphics);
                            break;

                        case 33:
                            graphics.setColor(0xFF0000);
                            // Draws a red line from the start point, which stateFlag sets to the
                            // spawn position, to where the actor is now, then draws its sprite on
                            // top.
                            graphics.drawLine((this.startX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.startY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY, (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            this.sprite.draw(graphics, (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            break;

                        case 35: {
                            graphics.setColor(0xFFFFFF);
                            int barX = (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX;
                            int barY = (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY + (this.sprite.height >> 1);
                            // The bar extends left of posX unless F_MIRRORED is set, matching the
                            // mirrored sprite below.
                            if ((this.flags & F_MIRRORED) == 0) {
                                barX -= this.sprite.width;
                            }
                            // Health bar
                            if (this.event == 2) {
                                graphics.fillRect(barX, barY, this.sprite.width, 6);
                                graphics.setColor(0);
                                graphics.drawRect(barX, barY, this.sprite.width, 6);
                                // health is treated as 0..100. A width of 41 with health 50
                                // fills 50 * 40 / 100 = 20 px inside the 1 px frame.
                                int fill = this.health * (this.sprite.width - 1) / 100;
                                graphics.setColor(0xFF0000);
                                graphics.fillRect(barX + 1, barY + 1, fill, 5);
                            }
                            // The bar above is drawn only in event 2. The sprite itself is always
                            // drawn, with mirror 2 when F_MIRRORED is set and 0 otherwise, the
                            // same as in the default branch.
                            this.sprite.mirror = ((this.flags & F_MIRRORED) != 0 ? 2 : 0);
                            this.sprite.draw(graphics, (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            break;
                        }

                        case 36:
                            graphics.setColor(90, 140, 181);
                            // Draws a two-tone line from this sprite's attachment point to the
                            // parent's position; the second line is offset by 1 px for a shaded
                            // look. parent must be set for this type.
                            graphics.drawLine((this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX + this.sprite.x, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY + this.sprite.y, (this.parent.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.parent.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            graphics.setColor(99, 107, 132);
                            graphics.drawLine((this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX + this.sprite.x + 1, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY + this.sprite.y + 1, (this.parent.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX + 1, (this.parent.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            this.sprite.draw(graphics, (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            break;

                        default:
                            if (this.sprite != null) {
                                this.sprite.mirror = ((this.flags & F_MIRRORED) != 0 ? 2 : 0);
                                this.sprite.draw(graphics, (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX, (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing while cooldown is non-zero; otherwise it starts a DAMAGE_COOLDOWN-tick
     * immunity. With knockback, bit 0 of flags becomes the inverse of direction's lowest bit: even
     * sets F_MIRRORED and odd clears it. Event 8 is then sent before cooldown and health change,
     * so its handler still sees the old values.
     */
    private void takeDamage(int damage, boolean knockback, int direction) {
        // The whole hit is dropped while cooldown is non-zero, so repeated contacts during
        // immunity neither lower health nor raise event 8.
        if (this.cooldown != 0) {
            // Invincible after recent hit
        } else {
            if (knockback) {
                this.flags &= ~F_MIRRORED;
                this.flags |= ((direction & 1) ^ 0x01);
                this.onEvent(8);
            }
            this.cooldown = DAMAGE_COOLDOWN;
            this.health -= damage;

            if (this.health < 0) this.health = 0;

            // With F_PLAYER set, reaching 0 restores health to 4. stats[3] mirrors health as a
            // percentage of 4; health 3 gives 75.
            if ((this.flags & F_PLAYER) != 0) {
                if (this.health == 0) {
                    GameMain.clearMessages();
                    this.health = 4;
                }
                LevelScene.stats[3] = (this.health * 100) / 4;
            }
        }
    }

    /**
     * Type 47 events. Event -1 also creates a type 49 part whose own -1 handler makes it the
     * player's child. The part is inserted into the list after it has attached itself.
     */
    private void stateLaunch() {
        switch (this.event) {
            case 1:
                this.sprite.setFrame(1);
                break;

            case -1:
                this.sprite.setFrame(0);

                Actor part = new Actor(49);
                part.parent = this;
                part.onEvent(-1);
                this.insertAfter(part);
                break;
        }
    }

    /**
     * Type 47 tick. In event 1 it plays its animation through to the last frame and then returns
     * to -1. In -1, key bit 0x10 starts event 1, and the pose is still updated in the same call.
     */
    private void stateChase() {
        switch (this.event) {
            case 1:
                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                } else {
                    this.onEvent(-1);
                }
                break;

            case -1:
                if ((GameMain.keyState & 0x10) != 0) {
                    this.onEvent(1);
                }

                // The parent's x picks one of three poses, one per third of the screen. On a
                // 240-px screen the interval is 240*256/3 = 20480 (80 px): under 80 px gives pose
                // 0, over 160 px gives pose 2, and anything between gives pose 1.
                int interval = (GameMain.screenWidth << 8) / 3;
                if (this.parent.posX < interval) {
                    this.sprite.setPose(0);
                } else if (this.parent.posX > interval << 1) {
                    this.sprite.setPose(2);
                } else {
                    this.sprite.setPose(1);
                }
                break;
        }
    }

    /**
     * Type 48 events. Event -1 also stops horizontal motion.
     */
    private void stateReset() {
        switch (this.event) {
            case 1:
                this.sprite.setFrame(1);
                break;

            case -1:
                this.sprite.setFrame(0);
                this.velX = 0;
                break;
        }
    }

    /**
     * Type 48 tick. Key bits 2 and 4 move velX toward -1536 or +1536 (6 px per tick), and bits 1
     * and 8 do the same for velY. With neither key pressed it decays to 0. Each tick changes
     * velocity by at most 256, so full speed is reached in 6 ticks.
     */
    private void stateSteer() {
        switch (this.event) {
            case -1:
                if ((GameMain.keyState & 2) != 0) {
                    this.velX = approach(this.velX, -1536, 256);
                } else if ((GameMain.keyState & 4) != 0) {
                    this.velX = approach(this.velX, 1536, 256);
                } else {
                    this.velX = approach(this.velX, 0, 256);
                }

                if ((GameMain.keyState & 1) != 0) {
                    this.velY = approach(this.velY, -1536, 256);
                } else if ((GameMain.keyState & 8) != 0) {
                    this.velY = approach(this.velY, 1536, 256);
                } else {
                    this.velY = approach(this.velY, 0, 256);
                }

                // Clamps horizontally to 0..screenWidth px and vertically from 216 << 6 = 13824
                // (54 px) down to screenHeight - 258 px. The clamp runs before update adds this
                // tick's velocity.
                this.posX = clamp(this.posX, 0, GameMain.screenWidth << 8);
                this.posY = clamp(this.posY, 216 << 6, (GameMain.screenHeight - 258) << 8);
                break;
        }
    }

    /**
     * Type 49 events. Event -1 attaches it as the player's child, so syncChild carries it along.
     * Event 1 sets the player's parent as its own parent and clears the player's child, so the
     * player stops carrying it.
     */
    private void stateLink() {
        switch (this.event) {
            case 8:
                this.sprite.setFrame(1);
                break;

            case 1:
                this.parent = LevelScene.player.parent;
                LevelScene.player.child = null;
                break;

            case -1:
                this.sprite.setFrame(0);
                this.parent = LevelScene.player;
                LevelScene.player.child = this;
                LevelScene.player.syncChild();
                break;
        }
    }

    private void stateFollow() {
        // While still attached (-1), it switches to event 1 as soon as the player enters event 1.
        if (this.event == -1 && LevelScene.player.event == 1) {
            // Swap target positions with the parent
            this.onEvent(1);

            // onEvent(1) has just replaced parent with the player's parent, so the swap targets
            // that actor's position. The parent's start point becomes this actor's old position,
            // which the pose formula below measures against.
            this.startX = this.parent.posX;
            this.startY = this.parent.posY;
            this.parent.startX = this.posX;
            this.parent.startY = this.posY;
        }

        switch (this.event) {
            case 8:
                // Event 8 removes the part and hits the player's grandparent for 1 without
                // knockback. Event 8 is sent explicitly because takeDamage sends it only on
                // knockback.
                this.unlink();
                LevelScene.player.parent.parent.takeDamage(1, false, 0);
                LevelScene.player.parent.parent.onEvent(8);
                break;

            case 1:
                // Hitting the player's grandparent while in flight switches to event 8 at once.
                if (this.collidesWith(LevelScene.player.parent.parent)) {
                    this.onEvent(8);
                } else {
                    // The remaining vertical distance, as a share of the whole drop between the
                    // two start points, scales to 0..1280. Shifting by 8 gives 0..5, and
                    // subtracting from 4 turns it into a pose. At the start the share is 1, giving
                    // -1, which clamps to pose 0. Halfway gives 640 >> 8 = 2, pose 2. On arrival
                    // the pose is 4.
                    int pose = 1280 * (Math.abs(this.posY - this.startY)) / Math.abs(this.parent.startY - this.startY);
                    pose = 4 - (pose >> 8);
                    if (pose < 0) pose = 0;
                    if (pose > 4) pose = 4;
                    this.sprite.setPose(pose);
                }

                // Each axis closes 1/8 of its remaining gap per tick: 10240 (40 px) away moves
                // 1280. Once the gap is below 8 units, the step rounds to 0 and that axis stops.
                this.posX = approach(this.posX, this.startX, Math.abs(this.startX - this.posX) >> 3);
                this.posY = approach(this.posY, this.startY, Math.abs(this.startY - this.posY) >> 3);

                // Arrived at position
                if ((Math.abs(this.startX - this.posX) >> 8) <= 1 && (Math.abs(this.startY - this.posY) >> 8) <= 1) {
                    // The part is removed once both axes are within 511 units (under 2 px) of the
                    // target, which the easing reaches before it stalls.
                    this.unlink();
                }
                break;

            case -1:
                break;
        }
    }

    /**
     * Type 50 events. Each hit (event 8) moves to the frame one past sprite.variant and restarts
     * event 1. Once variant reaches 2, the next hit sends event 5, which resets the counter for
     * the exit run in stateRise.
     */
    private void stateMove() {
        switch (this.event) {
            case 8:
                if (this.sprite.variant < 2) {
                    this.sprite.setFrame(this.sprite.variant + 1);
                    this.onEvent(1);
                } else {
                    this.onEvent(5);
                }
                break;

            case 1:
                this.startX = this.posX;
                this.startY = this.posY;
                break;

            case 5:
                this.counter = 0;
                break;

            case -1:
                this.sprite.setFrame(0);
                this.startX = this.posX;
                this.startY = this.posY;
                break;
        }
    }

    /**
     * Type 50 tick. It wanders between random targets: reaching the target x picks a new one
     * across the screen width, and reaching the target y picks a new one in the band 54 px ..
     * screenHeight - 258 px. The local speed hides the speed field.
     */
    private void stateRise() {
        int speed;
        this.sprite.advance();

        if (this.posX == this.startX) {
            this.startX = GameMain.randomBetween(0, GameMain.screenWidth << 8);

            // It faces its new target: a target to the left clears F_MIRRORED, any other sets it.
            if (this.posX > this.startX) {
                this.flags &= ~F_MIRRORED;
            } else {
                this.flags |= F_MIRRORED;
            }
        }

        if (this.posY == this.startY) {
            this.startY = GameMain.randomBetween(216 << 6, (GameMain.screenHeight - 258) << 8);
        }

        switch (this.event) {
            case 5:
                // The exit speed grows by 256 for every 8 ticks of counter: counter 16 gives 1152
                // + 512 = 1664, and counter 40 gives 2432.
                speed = 1152 + (this.counter >> 3 << 8);

                if (this.counter < 40) {
                    this.counter++;
                } else {
                    // From counter 40 on, the x target is two screen widths away, so it heads
                    // right. Once it is off screen, scene 5 step 6 starts and the method returns
                    // before moving.
                    this.startX = (GameMain.screenWidth << 8) << 1;

                    if (!this.isOnScreen()) {
                        GameMain.scene = 5;
                        GameMain.sceneStep = 6;
                        GameMain.sceneTimer = 0;
                        return;
                    }
                }
                break;

            default:
                speed = 1152;
                break;
        }

        this.posX = approach(this.posX, this.startX, speed);
        this.posY = approach(this.posY, this.startY, speed);
    }

    private void stateWait() {
        switch (this.event) {
            case -1:
                this.sprite.setFrame(0);
                break;
        }
    }

    /**
     * Type 51 tick. In -1, touching the parent starts event 8. Event 8 plays the animation to its
     * last frame, then moves to event 5, for which this type has no handler.
     */
    private void stateApproach() {
        switch (this.event) {
            case 8:
                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                } else {
                    this.onEvent(5);
                }
                break;

            case -1:
                if (this.collidesWith(this.parent) ) {
                    this.onEvent(8);
                }
                break;
        }
    }

    /**
     * Type 52 events. Event -1 sends event 1 (zeroing stepCount) first and then sets velX 3072 (12
     * px per tick). Event 5 ends the run.
     */
    private void stateSwing() {
        switch (this.event) {
            case 1:
                LevelScene.stepCount = 0;
                break;

            case 5:
                int distance;
                // Compares this actor's distance from its start with that of every type 53 actor,
                // walking them with findSameType. The do-while reads the first result without a
                // null check, so at least one type 53 actor must exist.
                Actor actor = LevelScene.findObject(53);

                // Stays 1 only if no other actor of this kind got farther
                LevelScene.stats[5] = 1;

                do {
                    distance = actor.posX - actor.startX;
                    if (distance > this.posX - this.startX) {
                        LevelScene.stats[5] = 0;
                    }
                } while ((actor = LevelScene.findSameType(actor)) != null);

                // After the comparison, the first type 33 actor gets event 2, which starts its
                // 30-tick wait in stateReturn.
                Actor flag = LevelScene.findObject(33);
                flag.onEvent(2);

                this.velY = 0;
                LevelScene.stepCount = 0;
                break;

            case -1:
                this.sprite.setFrame(0);
                this.onEvent(1);

                this.mode = 1;
                this.velX = 3072;
                this.counter = 0;
                break;
        }
    }

    /**
     * Type 52 tick. stepCount was zeroed when the current event started, so the stepCount checks
     * place messages and the result at fixed points after that.
     */
    private void stateBounce() {
        switch (this.event) {
            case 1:
                if (LevelScene.stepCount == 10) {
                    GameMain.showMessage(GameMain.text(62), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }

                this.sprite.advance();

                // Key bit 4 drains stats[4] by 6 per tick and gives velX 4608 while the meter
                // stays above 0. A full meter of 100 boosts for 16 ticks; the 17th tick reaches 0
                // and drops back to 3072. Without the key, the meter refills by 3 per tick.
                if ((GameMain.keyState & 4) != 0) {
                    LevelScene.stats[4] = approach(LevelScene.stats[4], 0, 6);
                    if (LevelScene.stats[4] > 0) {
                        this.velX = 4608;
                    } else {
                        this.velX = 3072;
                    }
                } else {
                    LevelScene.stats[4] = approach(LevelScene.stats[4], 100, 3);
                    this.velX = 3072;
                }

                // The speed gauge moves toward velX as a percentage of 4608, at most 9 per tick:
                // 3072 gives 66 and 4608 gives 100.
                LevelScene.stats[2] = approach(LevelScene.stats[2], (this.velX * 100) / 4608, 9);

                if ((GameMain.keyState & 1) != 0) {
                    this.velY = -3072;
                } else if ((GameMain.keyState & 8) != 0) {
                    this.velY = 3072;
                } else {
                    this.velY = 0;
                }

                // velY is cancelled when the next position would leave the band screenHeight-80 ..
                // screenHeight-10 px.
                int nextY = this.posY + this.velY;

                if ((nextY < ((GameMain.screenHeight - 80) << 8)) || (nextY > ((GameMain.screenHeight - 10) << 8))) {
                    this.velY = 0;
                }
                break;

            case 5:
                this.sprite.advance();

                // stats[5] is the flag set by stateSwing's event 5. At stepCount 10 it picks the
                // message. Past 10, a 1 starts scene 5 step 3 and a 0 asks the scene to reset.
                if (LevelScene.stepCount == 10) {
                    if (LevelScene.stats[5] == 1) {
                        GameMain.showMessage(GameMain.text(23), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                    } else {
                        GameMain.clearMessages();
                        GameMain.showMessage(GameMain.text(24), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                    }

                } else if (LevelScene.stepCount > 10) {
                    if (LevelScene.stats[5] == 1) {
                        GameMain.scene = 5;
                        GameMain.sceneStep = 3;
                        GameMain.sceneTimer = 0;
                    } else {
                        LevelScene.stats[5] = 0;
                        LevelScene.resetPending = true;
                    }
                }
                break;
        }
    }

    /**
     * Type 53 events. Event -1 picks the frame from counter and a random pose, then event 1 sets
     * the current and target velocity to 3072.
     */
    private void stateRun() {
        switch (this.event) {
            case 1:
                this.startX = 3072;
                this.velX = 3072;
                break;

            case -1:
                this.sprite.setFrame(this.counter);
                this.sprite.setPose(GameMain.randomBetween(0, 5));

                this.onEvent(1);

                this.mode = 1;
                this.counter = 0;
                break;
        }
    }

    /**
     * Type 53 tick. velX moves toward the target in startX by 384 per tick. Once it matches, it
     * waits counter ticks and then picks a new target between 42 << 6 = 2688 and 66 << 6 = 4224
     * and a new wait between 10 and 30.
     */
    private void stateTimer() {
        switch (this.event) {
            case 1:
                this.sprite.advance();

                if (this.velX == this.startX) {
                    if (this.counter <= 0) {
                        this.startX = GameMain.randomBetween(42 << 6, 66 << 6);
                        this.counter = GameMain.randomBetween(10, 30);
                    } else {
                        this.counter--;
                    }
                } else {
                    this.velX = approach(this.velX, this.startX, 384);
                }

                // Keeps it between 150 px behind and 75 px ahead of the player, before update adds
                // velX.
                this.posX = clamp(this.posX, LevelScene.player.posX - (150 << 8), LevelScene.player.posX + (75 << 8));
                break;
        }
    }

    /**
     * Type 22 events. Event -1 starts the cart at the right edge of the screen at 2304 (9 px per
     * tick), carrying a hidden type 23 child. Event 3 releases the child into flight and clears
     * child, so syncChild no longer moves it.
     */
    private void stateCart() {
        switch (this.event) {
            case 1:
                LevelScene.stepCount = 0;
                break;

            case 0:
                // Hands control to the child and starts its aiming state (event 0 in stateFall).
                LevelScene.setPlayer(this.child, false);
                this.child.onEvent(0);

                // stats[0] is set to 3 on the failure path and lowered by one at each result, so
                // these hint messages appear only while it is 3.
                if (LevelScene.stats[0] == 3) {
                    GameMain.showMessage(GameMain.text(68), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case 9:
                if (LevelScene.stats[0] == 3) {
                    GameMain.showMessage(GameMain.text(67), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case 6:
                Actor actor = LevelScene.findObject(33);
                LevelScene.camera.setTarget(actor, false);
                actor.onEvent(2);

                LevelScene.stepCount = 0;
                break;

            case 3:
                this.sprite.setFrame(2);
                this.child.onEvent(1);
                this.child = null;
                break;

            case -1:
                this.posX = (GameMain.screenWidth << 8);
                this.score = 0;
                this.velX = 2304;

                // The child is inserted and linked back before syncChild, so it starts in place.
                // Its own -1 handler then creates the ground marker.
                this.child = new Actor(23);
                this.insertAfter(this.child);

                this.child.parent = this;
                this.syncChild();
                this.child.flags |= F_HIDDEN | F_UPDATE_OFFSCREEN;
                this.child.onEvent(-1);

                this.onEvent(1);
                break;
        }
    }

    /**
     * Type 22 tick. The run goes event 1 (drive with timing bar), then event 9 (ready), a key
     * press leading to event 2 (braking), then event 0 (aiming via the child) and event 3
     * (release). If it brakes past the limit, event 6 is sent instead.
     */
    private void stateRide() {
        Actor actor;

        switch (this.event) {
            case 0:
                // pressedKeys must equal 16 exactly, so pressing another key in the same tick does
                // not count.
                if (GameMain.pressedKeys == 16) {
                    this.onEvent(3);
                }
                break;

            case 1:
                if (LevelScene.stats[0] == 3) {
                    switch (LevelScene.stepCount) {
                        case 1:
                            GameMain.showMessage(GameMain.text(63) + GameMain.formatScore(12000) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                        case 2:
                            GameMain.showMessage(GameMain.text(64) + GameMain.formatScore(16000) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                        case 10:
                            GameMain.showMessage(GameMain.text(66), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                    }
                }

                // At stepCount 11 it creates a type 29 timing marker as its parent. The marker's
                // -1 handler swaps the marker's own parent for the bar it creates, while this cart
                // keeps its reference to the marker.
                if (LevelScene.stepCount == 11) {
                    this.parent = new Actor(29);
                    this.parent.parent = this;

                    this.insertAfter(this.parent);
                    this.parent.onEvent(-1);
                    this.parent.onEvent(1);
                }

                // 729600 is 2850 px in fixed point. Past that x it switches to event 9; before it,
                // the speed gauge shows velX as a percentage of 4608.
                if (this.posX >= 729600) {
                    this.onEvent(9);
                } else {
                    LevelScene.stats[2] = (100 * this.velX) / 4608;

                    actor = LevelScene.findObject(27);

                    if (this.parent != null) {
                        // The marker reports a hit as event 7 and a miss as event 6. A hit adds
                        // 192 to velX. Either way the marker is set back to event 1 so it is
                        // counted once.
                        if (this.parent.event == 7) {
                            this.velX += 192;
                            this.parent.onEvent(1);
                        } else if (this.parent.event == 6) {
                            this.parent.onEvent(1);
                        }

                        // Speed stays within 2304..4608 (9..18 px per tick), which bounds the
                        // launch speed computed later from speed.
                        this.velX = clamp(this.velX, 2304, 4608);

                        // Once the first type 27 actor comes into view, the marker removes itself
                        // and its bar (event 5) and this cart drops the reference. findObject(27)
                        // is used only while the marker exists, so it must find one then.
                        if (actor.isOnScreen()) {
                            this.parent.onEvent(5);
                            this.parent = null;
                        }
                    }
                }
                this.sprite.advance();
                break;

            // Braking: velX falls by 300 per tick and snaps to 0 below 768. Stopping beyond 883200
            // (3450 px) sends event 6; stopping before it starts aiming with event 0.
            case 2:
                this.velX -= 300;

                if (this.velX < 768) {
                    this.velX = 0;

                    if (this.posX > 883200) {
                        this.onEvent(6);
                    } else {
                        this.onEvent(0);
                    }
                }
                break;

            case 3:
                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                }
                break;

            case 6:
                this.sprite.advance();

                if (LevelScene.stepCount == 20) {
                    GameMain.showMessage(GameMain.text(73), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                } else if (LevelScene.stepCount > 20) {
                    // After 20 steps in event 6 the child gets event 5, which starts its result
                    // sequence.
                    this.child.onEvent(5);
                }
                break;

            case 9:
                if (this.posX < 883200) {
                    this.sprite.advance();

                    if (GameMain.pressedKeys == 16) {
                        this.sprite.setFrame(1);
                        this.child.sprite.setPose(2);
                        this.syncChild();
                        this.child.flags &= ~F_HIDDEN;
                        // Switches state without running the event handler
                        this.event = 2;
                        // The speed at the press is saved; stateRocket's event 1 reads it from the
                        // parent to scale the launch.
                        this.speed = this.velX;
                    }
                } else {
                    this.onEvent(6);
                }
                break;
        }
    }

    /**
     * Type 23 events. Event -1 creates a ground marker. Event 1 is the launch, sent by the cart's
     * event 3.
     */
    private void stateRocket() {
        switch (this.event) {
            case 0:
                LevelScene.stepCount = 0;
                break;

            case 1:
                this.counter = 0;

                // A type 26 emitter is inserted before this actor and given 4 spark segments
                // living 2..4 ticks each; stretchSegment moves them with this actor's velocity.
                Actor part = new Actor(26);
                this.insertBefore(part);

                part.parent = this;
                part.spawnSegments(4, 2, 4);

                this.startX = this.posX;
                this.startY = this.posY;
                // The cart's saved speed in whole pixels per tick, times 100: 4608 gives 18 * 100
                // = 1800 and 2304 gives 900.
                this.speed = (this.parent.speed >> 8) * 100;
                // The aimed angle 0..90 is halved and offset into 23..68: 40 gives 43, 0 gives 23,
                // and 90 gives 68.
                this.angle = clamp((this.angle >> 1) + 23, 23, 68);

                // strength peaks at angle 45 and scales the launch. With speed 1800 and angle 43,
                // strength is 43. Then velX = 1800 * 47 * 43 >> 8 = 14210 and velY = -(1800 * 43 * 43
                // >> 8) = -13000.
                int strength = 45 - Math.abs(this.angle - 45);
                this.velX = (this.speed* (90 - this.angle) * strength) >> 8;
                this.velY = -((this.speed* (this.angle) * strength) >> 8);
                break;

            case 5:
                LevelScene.stepCount = 0;
                break;

            case -1:
                this.sprite.setPose(4);
                // The marker is inserted after the first type 31 actor found by walking from
                // objectList.next back round to objectList, which serves as the list head. If
                // there is none, the marker is never inserted but still runs its -1 handler.
                Actor marker = new Actor(24);

                Actor actor = LevelScene.objectList.next;

                while (actor != LevelScene.objectList) {
                    if (actor.type == 31) {
                        actor.insertAfter(marker);
                        break;
                    }

                    actor = actor.next;
                }

                marker.parent = this;
                marker.onEvent(-1);
                break;
        }
    }

    /**
     * Returns a tilt in steps of 10 from the ratio of |velY| to velX. With velX 1000 and velY -600
     * the ratio is 60; the highest limit reached is 58 at index 3, giving 40. Any ratio of 0 or
     * more gives at least 10, and a falling actor (velY > 0) gets the negated value.
     */
    private int currentTilt() {
        // With no horizontal speed the ratio is taken as the top limit, which gives 90.
        int slope = thresholds[thresholds.length - 1];

        if (this.velX != 0) {
            slope = (Math.abs(this.velY) * 100) / this.velX;
        }

        int result = 0;

        for (int i = thresholds.length - 1; i >= 0; i--) {
            if (slope >= thresholds[i]) {
                result = (i + 1) * 10;
                break;
            }
        }

        if (this.velY > 0) result *= -1;

        return result;
    }

    /**
     * Type 23 tick. Event 1 is flight, event 2 sliding on the ground, event 5 the result sequence
     * and event 0 aiming.
     */
    private void stateFall() {
        switch (this.event) {
            case 1:
                // Gravity adds 255 to velY per tick.
                this.velY += 255;
                this.counter += 2;
                int pose;

                // The pose is (90 - tilt) / 20: tilt 90 gives 0, 40 gives 2, -40 gives 6 and -90
                // gives 9. A pose outside the frame count is skipped.
                if ((pose = (180 - (currentTilt() + 90)) / 20) >= 0 && pose < this.sprite.frameCount) {
                    this.sprite.setPose(pose);
                }

                // Distance of the right edge past 883200 (3450 px), scaled by 500/38400, which is
                // 500 points per 150 px. 7680 units (30 px) past gives 100. Negative values count
                // as 0, and the best result is kept in stats[5].
                this.score = this.posX + (this.sprite.boundsRight() << 8) - 883200;
                this.score = (((this.score * 100)) * 5) / (150 << 8);

                if (this.score < 0) this.score = 0;
                if (this.score > LevelScene.stats[5]) LevelScene.stats[5] = this.score;

                // The ground line is world height - 68 px minus the sprite's bottom bound. Landing
                // stops the fall and starts sliding. With frameIndex 2 or more and tag 5 or less,
                // it keeps its horizontal speed and takes pose 4; otherwise it stops dead.
                if ((this.posY + this.velY) > (GameMain.level.getWorldHeight() - 68 - this.sprite.boundsBottom()) << 8) {
                    this.velY = 0;
                    this.onEvent(2);

                    if ((this.sprite.frameIndex >= 2) && (this.sprite.tag <= 5)) {
                        this.sprite.setPose(4);
                    } else {
                        this.velX = 0;
                    }

                    this.posY = (GameMain.level.getWorldHeight() - 68 - this.sprite.boundsBottom()) << 8;
                    // Clearing parent lets the cart's reference go; stateAnchor and other handlers
                    // do not read it afterwards for this type.
                    this.parent = null;
                }
                break;

            case 2:
                // Sliding loses 1920 of velX per tick. velY flips between +700 and -700 each tick,
                // so the actor jitters along the ground until it stops and moves to event 5.
                this.velX -= 1920;

                if (this.velX <= 0) {
                    this.velX = 0;
                    this.velY = 0;
                    this.onEvent(5);
                } else {
                    if (this.velY > 0) this.velY = -700;
                    else this.velY = 700;
                }
                break;

            case 5:
                // One stepCount step at a time: 1 shows the score, 2 uses up an attempt and asks
                // for a reset while attempts remain, 3 and 4 show messages against 12000 and
                // 16000, and 5 passes at 12000 or more (scene 5 step 2) or starts over with 3
                // attempts.
                switch (LevelScene.stepCount) {
                    case 1:
                        GameMain.showMessage(GameMain.text(69) + GameMain.formatScore(this.score) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        break;

                    case 2:
                        LevelScene.stats[0]--;

                        if (LevelScene.stats[0] > 0) {
                            LevelScene.resetPending = true;
                        }
                        break;

                    case 3:
                        if (LevelScene.stats[5] >= 12000) {
                            GameMain.showMessage(GameMain.text(70) + GameMain.formatScore(LevelScene.stats[5]) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        } else {
                            GameMain.clearMessages();
                            GameMain.showMessage(GameMain.text(72), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        }
                        break;

                    case 4:
                        if (LevelScene.stats[5] >= 16000) {
                            GameMain.clearMessages();
                            GameMain.showMessage(GameMain.text(71), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        }
                        break;

                    case 5:
                        if (LevelScene.stats[5] >= 12000) {
                            GameMain.sceneStep = 2;
                            GameMain.scene = 5;
                            GameMain.sceneTimer = 0;
                        } else {
                            LevelScene.stats[0] = 3;
                            LevelScene.stats[5] = 0;
                            LevelScene.resetPending = true;
                        }
                        break;
                }
                break;

            case 0:
                if (LevelScene.stepCount < 54) {
                    // counter cycles 1..18, and angle follows 1..9 then 8..0 as a triangle wave.
                    // stats[1] shows 0..9 and angle is stored times 10, so 0..90.
                    if (++this.counter > 18) this.counter = 1;

                    if (this.counter > 9) {
                        this.angle = 9 - (this.counter - 9);
                    } else {
                        this.angle = this.counter;
                    }

                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;
                } else {
                    // After 54 steps the angle is forced to randomBetween(0, 1) times 10, and the
                    // cart is told to release this actor.
                    this.angle = GameMain.randomBetween(0, 1);
                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;

                    this.parent.onEvent(3);
                }
                break;
        }
    }


    /**
     * Type 24 events. Any event snaps the marker under its parent at a fixed height of world
     * height - 45 px.
     */
    private void stateSpawnMarker() {
        if (this.sprite == null) return;

        this.sprite.setFrame(0);

        this.posX = this.parent.posX;
        this.posY = (GameMain.level.getWorldHeight() - 45) << 8;
    }

    /**
     * Type 24 tick. It copies the parent's sprite tag as its pose when the tag is a valid frame
     * index, and follows the parent horizontally only.
     */
    private void stateFollowParent() {
        if (this.sprite == null) return;

        if (this.parent != null && this.parent.sprite != null) {
            this.sprite.setFrame(0);
            if (this.parent.sprite.tag >= 0 && this.parent.sprite.tag < this.sprite.frameCount) {
                this.sprite.setPose(this.parent.sprite.tag);
            }

            this.posX = this.parent.posX;
        }
    }

    /**
     * Type 26 events. Event 5 removes every segment and then the emitter itself; event -1 removes
     * only the segments. Both loops end only when findObject stops returning an actor, so they
     * rely on unlinked actors no longer being found.
     */
    private void stateSegmentEmitter() {
        Actor actor;

        switch (this.event) {
            case 5:
                while ((actor = LevelScene.findObject(25)) != null) {
                    actor.unlink();
                }

                this.unlink();
                break;

            case -1:
                while ((actor = LevelScene.findObject(25)) != null) {
                    actor.unlink();
                }
                break;
        }
    }

    /**
     * coords keeps the life range and count for reseedSegment. Each segment is inserted right
     * after the emitter's parent, so the segments sit next to the launched actor in the list.
     * Without a parent, the segments are created but never inserted or seeded.
     */
    private void spawnSegments(int count, int minLife, int maxLife) {
        this.coords = new int[3];
        this.coords[0] = minLife;
        this.coords[1] = maxLife;
        this.coords[2] = count;
        Actor chain;

        for (int i = 0; i < this.coords[2]; i++) {
            chain = new Actor(25);
            chain.coords = new int[4];

            if (this.parent != null) {
                this.parent.insertAfter(chain);
                chain.parent = this;
                chain.onEvent(-1);
            }
        }
    }

    /**
     * Type 25 events, any event. It picks a life from the emitter's range and puts both ends of
     * the line at one random point inside the launched actor's unmirrored bounding box, so the
     * line starts with zero length.
     */
    private void reseedSegment() {
        if (this.parent == null) return;
        if (this.parent.parent == null) return;
        if (this.parent.parent.sprite == null) return;

        this.counter = GameMain.randomBetween(this.parent.coords[0], this.parent.coords[1]);

        this.coords[0] = this.coords[1] = GameMain.randomBetween(this.parent.parent.posX + (this.parent.parent.sprite.boundsLeft() << 8), this.parent.parent.posX + (this.parent.parent.sprite.boundsRight() << 8));
        this.coords[2] = this.coords[3] = GameMain.randomBetween(this.parent.parent.posY + (this.parent.parent.sprite.boundsTop() << 8), this.parent.parent.posY + (this.parent.parent.sprite.boundsBottom() << 8));
    }

    /**
     * Type 25 tick. Each tick it counts life down and moves the moving end by the launched actor's
     * velocity, so the line stretches from the seed point. When life runs out it reseeds, and
     * without a parent chain it removes itself.
     */
    private void stretchSegment() {
        if (this.parent != null && this.parent.parent != null) {
            if (--this.counter <= 0) {
                this.onEvent(-1);
                return;
            }

            this.coords[0] = this.coords[0] + this.parent.parent.velX;
            this.coords[2] = this.coords[2] + this.parent.parent.velY;
        } else {
            this.unlink();
        }
    }

    /**
     * Type 28 tick. When a type 52 player passes this x, it sends event 5 once; the event != 5
     * test stops it repeating.
     */
    private void stateWatch() {
        if (LevelScene.player.type == 52 && LevelScene.player.posX > this.posX && LevelScene.player.event != 5) {
            LevelScene.player.onEvent(5);
        }
    }

    /**
     * Type 29 events. Event -1 places the marker near the bottom, 23 px above world height, and
     * creates a type 30 bar before it. The bar replaces the parent the caller had just set, so
     * from then on parent means the bar.
     */
    private void stateDrop() {
        switch (this.event) {
            case 5:
                this.parent.onEvent(5);
                this.unlink();
                break;

            case -1:
                this.posY = (GameMain.level.getWorldHeight() - 23) << 8;
                this.flags |= F_UPDATE_OFFSCREEN;

                Actor part = new Actor(30);
                this.insertBefore(part);

                this.parent = part;
                this.parent.onEvent(-1);

                this.parent.posY = this.posY;
                // 18 << 6 = 1152, so the bar sweeps 4.5 px per tick. Each hit adds 225 in
                // stateTow.
                this.parent.speed = 18 << 6;

                this.sprite.setFrame(0);

                this.onEvent(1);
                break;
        }
    }

    /**
     * Type 29 tick. Inside the overlap test, frame 1 shows the hit zone and a press while the bar
     * is in event 1 scores a hit (event 7). Outside it, a press is a miss (event 6). The bar
     * returns to event 1 only by passing 60 px and restarting through -1, so each sweep takes one
     * press.
     */
    private void stateTrail() {
        switch (this.event) {
            case 1:
                this.sprite.setFrame(0);

                // The bar's score is its offset from the screen centre. Together the two tests
                // mean the bar's span, centred on score, overlaps this actor's span, centred on 0.
                // The half-widths come from each width.
                if ((this.parent.score + ((this.parent.sprite.width >> 1) << 8) > -((this.sprite.width >> 1) << 8)) && (this.parent.score - ((this.parent.sprite.width >> 1) << 8) < ((this.sprite.width >> 1) << 8))) {
                    // With a bar 8 px wide and a marker 20 px wide, the two tests hold while score
                    // lies strictly between -14 px and +14 px (-3584..3584).
                    this.sprite.setFrame(1);

                    if ((GameMain.pressedKeys == 16) && (this.parent.event == 1)) {
                        this.parent.onEvent(7);
                        this.onEvent(7);
                    }
                } else {
                    if (this.parent.score > 60 << 8) {
                        this.parent.onEvent(-1);
                        this.onEvent(6);
                    } else if ((GameMain.pressedKeys == 16) && (this.parent.event == 1)) {
                        this.parent.onEvent(6);
                        this.onEvent(6);
                    }
                }
                break;
        }

        // The bar moves each tick whatever the event, and both positions are rebuilt from the
        // camera. The marker sits at the world x of the screen centre and the bar at that x plus
        // score, which keeps their world positions in line with where render draws them.
        this.parent.score += this.parent.speed;

        this.posX = (LevelScene.cameraX - LevelScene.halfSlackX + (GameMain.screenWidth >> 1)) << 8;
        this.parent.posX = this.posX + this.parent.score;
    }

    /**
     * Type 30 events. Event -1 restarts the sweep at -60 px, so a sweep runs -60..60 px. Event 6
     * shows frame 1 and event 7 shows frame 2 and speeds up the next sweeps. Event 5 removes the
     * bar.
     */
    private void stateTow() {
        switch (this.event) {
            case 5:
                this.unlink();
                break;

            case 6:
                this.sprite.setFrame(1);
                break;

            case 7:
                this.speed += 225;
                this.sprite.setFrame(2);
                break;

            case -1:
                this.score = -(60 << 8);
                this.sprite.setFrame(0);

                this.onEvent(1);
                break;
        }
    }

    /**
     * Type 31 tick. Each time the camera reaches its x it jumps ahead by startX and adds startY to
     * the number it shows. It moves at most one step per tick.
     */
    private void stateScroll() {
        if (this.posX <= (LevelScene.cameraX << 8)) {
            this.posX += this.startX;
            this.score += this.startY;
        }
    }

    /**
     * Draws the digits of score right to left from x, each one sprite width further left: 305
     * draws 5 at x, 0 at x - w and 3 at x - 2w. Zero or a negative score draws nothing.
     */
    private void drawNumber(Graphics graphics) {
        int x = (this.posX >> 8) - LevelScene.cameraX + LevelScene.halfSlackX;
        int y = (this.posY >> 8) - LevelScene.cameraY + LevelScene.halfSlackY;
        int number = this.score;

        if (number > 0) {
            this.sprite.setPose(number % 10);
            this.sprite.draw(graphics, x, y);

            int nextDigitX = x - this.sprite.width;
            number /= 10;

            while (number != 0) {
                this.sprite.setPose(number % 10);
                this.sprite.draw(graphics, nextDigitX, y);
                nextDigitX -= this.sprite.width;
                number /= 10;
            }
        }
    }

    /**
     * Type 32 events. counter is cleared on every event, before the switch.
     */
    private void stateBoost() {
        Actor actor;

        this.counter = 0;

        switch (this.event) {
            case -1:
                this.posX = GameMain.screenWidth << 8;
                this.velX = 2304;
                this.onEvent(1);
                break;

            case 5:
                this.sprite.setFrame(3);

                // With a non-zero score, the first type 33 actor starts moving (event 1). If it is
                // out of view, it is placed one screen width, less its own width, behind this
                // actor.
                if (this.score > 0) {
                    actor = LevelScene.findObject(33);
                    actor.onEvent(1);

                    if (!actor.isOnScreen()) {
                        actor.posX = this.posX - ((GameMain.screenWidth - actor.sprite.width) << 8);
                    }
                }
                break;

            case 9:
                if (LevelScene.stats[0] == 3) {
                    GameMain.showMessage(GameMain.text(67), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case 6:
                this.sprite.setFrame(3);

                actor = LevelScene.findObject(33);
                LevelScene.camera.setTarget(actor, false);
                actor.onEvent(2);

                LevelScene.stepCount = 0;
                break;

            case 1:
                this.sprite.setFrame(0);
                break;

            case 0:
                // Stopping saves the current velX in speed; the launch in event 4 turns it into
                // launch speed.
                this.speed = this.velX;
                this.velX = 0;

                this.counter = 0;
                LevelScene.stepCount = 0;

                this.sprite.setFrame(1);

                if (LevelScene.stats[0] == 3) {
                    GameMain.showMessage(GameMain.text(68), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case 4:
                this.sprite.setFrame(2);

                // Launches with a 5-segment emitter and the same speed and angle scaling as
                // stateRocket, but with vertical speed halved: speed 1800 and angle 43 give velX
                // 14210 and velY -13000 >> 1 = -6500.
                actor = new Actor(26);
                this.insertAfter(actor);

                actor.parent = this;
                actor.spawnSegments(5, 2, 4);

                this.counter = 0;
                this.startX = this.posX;
                this.startY = this.posY;
                this.speed = (this.speed >> 8) * 100;
                this.angle = clamp((this.angle >> 1) + 23, 23, 68);

                int strength = 45 - Math.abs(this.angle - 45);

                this.velX = (this.speed * (90 - this.angle) * strength) >> 8;
                this.velY = -((this.speed * (this.angle) * strength) >> 8) >> 1;
                break;
        }
    }

    /**
     * Type 32 tick. It follows the same drive, timing-bar, ready and result steps as stateRide,
     * with its own position limits and thresholds ten times smaller. It launches itself in event 4
     * instead of releasing a child.
     */
    private void stateDive() {
        Actor actor;

        switch (this.event) {
            case 1:
                if (LevelScene.stats[0] == 3) {
                    switch (LevelScene.stepCount) {
                        case 1:
                            GameMain.showMessage(GameMain.text(63) + GameMain.formatScore(1200) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                        case 2:
                            GameMain.showMessage(GameMain.text(64) + GameMain.formatScore(1600) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                        case 10:
                            GameMain.showMessage(GameMain.text(66), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                    }
                }

                if (LevelScene.stepCount == 11) {
                    this.parent = new Actor(29);
                    this.parent.parent = this;

                    this.insertAfter(this.parent);
                    this.parent.onEvent(-1);
                    this.parent.onEvent(1);
                }

                // 729600 is 2850 px. Past it the ready state (event 9) starts; before it, the
                // sprite animates only in this branch.
                if (this.posX > 729600) {
                    this.onEvent(9);
                } else {
                    LevelScene.stats[2] = (100 * this.velX) / 4608;

                    actor = LevelScene.findObject(27);

                    if (this.parent != null) {
                        if (this.parent.event == 7) {
                            this.velX += 192;
                            this.parent.onEvent(1);
                        } else if (this.parent.event == 6) {
                            this.parent.onEvent(1);
                        }

                        this.velX = clamp(this.velX, 2304, 4608);

                        if (actor.isOnScreen()) {
                            this.parent.onEvent(5);
                            this.parent = null;
                        }
                    }
                    this.sprite.advance();
                }

                break;

            case 5:
                actor = LevelScene.findObject(33);
                // While the first type 33 actor is in any event other than 0, stepCount is held at
                // 0, so the result steps wait until stateReturn has brought it back to event 0.
                if (actor.event != 0) {
                    LevelScene.stepCount = 0;
                } else {
                    // Results here compare against 1200 and 1600 and pass to scene 5 step 5. Each
                    // step otherwise matches stateFall.
                    switch (LevelScene.stepCount) {
                        case 1:
                            GameMain.showMessage(GameMain.text(69) + GameMain.formatScore(this.score) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;

                        case 2:
                            LevelScene.stats[0]--;

                            if (LevelScene.stats[0] > 0) {
                                LevelScene.resetPending = true;
                            }
                            break;

                        case 3:
                            if (LevelScene.stats[5] >= 1200) {
                                GameMain.showMessage(GameMain.text(70) + GameMain.formatScore(LevelScene.stats[5]) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            } else {
                                GameMain.clearMessages();
                                GameMain.showMessage(GameMain.text(72), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            }
                            break;

                        case 4:
                            if (LevelScene.stats[5] >= 1600) {
                                GameMain.clearMessages();
                                GameMain.showMessage(GameMain.text(71), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            }
                            break;

                        case 5:
                            if (LevelScene.stats[5] >= 1200) {
                                GameMain.scene = 5;
                                GameMain.sceneStep = 5;
                                GameMain.sceneTimer = 0;
                            } else {
                                LevelScene.stats[0] = 3;
                                LevelScene.stats[5] = 0;
                                LevelScene.resetPending = true;
                            }
                            break;
                    }
                }

                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                }
                break;

            case 6:
                // Coasting loses 256 of velX per tick. At 20 steps a message appears, and after
                // that the results start.
                this.velX = approach(this.velX, 0, 256);

                if (LevelScene.stepCount == 20) {
                    GameMain.showMessage(GameMain.text(73), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                } else if (LevelScene.stepCount > 20) {
                    this.onEvent(5);
                }

                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                }
                break;

            case 9:
                // Pressing before 768000 (3000 px) starts aiming; reaching it without pressing
                // sends event 6 instead.
                if (this.posX < 768000) {
                    this.sprite.advance();

                    if (GameMain.pressedKeys == 16) {
                        this.onEvent(0);
                    }
                } else {
                    this.onEvent(6);
                }
                break;

            case 4:
                // Flight: gravity adds 255 per tick. While rising the animation stops three frames
                // short of the end; while falling it runs to the last frame.
                this.velY += 255;

                if (this.velY < 0) {
                    if (this.sprite.frameIndex < this.sprite.frameCount - 3) {
                        this.sprite.advance();
                    }
                } else if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                }

                // It lands at the launch height kept in startY, not at a ground line.
                if (this.posY > this.startY) {
                    this.posY = this.startY;
                    this.velY = 0;
                    this.velX = 0;

                    this.onEvent(5);
                }

                // The distance past 768000 scores 100 points per 150 px (38400 units), one fifth
                // of stateFall's scale.
                this.score = this.posX - 768000;
                this.score = ((this.score * 100) * 1) / (150 << 8);

                if (this.score < 0) this.score = 0;

                if (this.score > LevelScene.stats[5]) {
                    LevelScene.stats[5] = this.score;
                }
                break;

            case 0:
                if (LevelScene.stepCount < 54) {
                    if (++this.counter > 18) this.counter = 1;

                    if (this.counter > 9) {
                        this.angle = 9 - (this.counter - 9);
                    } else {
                        this.angle = this.counter;
                    }

                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;
                } else {
                    this.angle = GameMain.randomBetween(0, 1);
                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;
                    this.onEvent(4);
                }

                // A press launches at once with the current angle. After 54 steps the angle is
                // forced and the launch starts anyway.
                if (GameMain.pressedKeys == 16) {
                    this.onEvent(4);
                }
                break;
        }
    }

    /**
     * Type 33 events. Event 1 moves right at 1536. Event 2 waits 30 ticks with frame 3, then event
     * 6 waits 20 ticks with frame 0, and event 0 stops.
     */
    private void stateHold() {
        switch (this.event) {
            case 0:
                this.velY = 0;
                this.velX = 0;

                this.sprite.setFrame(0);
                break;

            case 1:
                this.velX = 1536;
                this.sprite.setFrame(6);
                break;

            case 6:
                this.counter = 20;
                this.sprite.setFrame(0);
                break;

            case 2:
                this.counter = 30;
                this.sprite.setFrame(3);
                break;

            case -1:
                this.onEvent(0);
                break;
        }
    }

    private void stateReturn() {
        switch (this.event) {
            case 6:
                if (--this.counter <= 0) {
                    this.onEvent(0);
                }
                break;

            case 1:
                // In event 1 it stops once its x passes the parent's x plus the right bound of the
                // first type 28 actor. A type 28 actor must exist while this runs.
                if (this.posX >= (this.parent.posX + (LevelScene.findObject(28).sprite.boundsRight() << 8))) {
                    this.onEvent(0);
                }
                break;

            case 2:
                if (--this.counter <= 0) {
                    this.onEvent(6);
                }
                break;
        }

        this.sprite.advance();
    }

    /**
     * Type 40 events. Event -1 attaches a hidden type 41 child. Event 0 ends the drive and starts
     * aiming. Event 3 launches the child as the new player.
     */
    private void stateHook() {
        Actor actor;

        switch (this.event) {
            case -1:
                this.child = new Actor(41);
                this.insertAfter(this.child);

                this.syncChild();
                this.child.flags |= F_HIDDEN | F_UPDATE_OFFSCREEN;

                this.child.onEvent(-1);

                this.sprite.setFrame(0);
                this.onEvent(1);
                break;

            case 0:
                this.velX = 0;
                // Launch speed comes from the hit count, times 180: the full 12 hits give 12 * 120
                // * 3 >> 1 = 2160.
                this.speed = ((this.counter * 120) * 3) >> 1;
                LevelScene.stepCount = 0;
                this.counter = 0;

                // Sending event 0 to the first type 42 actor takes it out of event 1, which stops
                // stateRelease checking the player's position.
                LevelScene.findObject(42).onEvent(0);

                if (LevelScene.stats[0] == 3) {
                    GameMain.showMessage(GameMain.text(68), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case 1:
                this.counter = 0;
                this.sprite.setFrame(0);
                LevelScene.stepCount = 0;
                break;

            case 3:
                this.sprite.setFrame(1);

                LevelScene.setPlayer(this.child, false);

                actor = LevelScene.findObject(42);
                LevelScene.player.startX = actor.posX;

                this.child.speed = this.speed;
                this.child.angle = this.angle;

                // The child's start point becomes its current position; stateRecover's event 1
                // moves it back there before computing the launch.
                this.child.startX = this.child.posX;
                this.child.startY = this.child.posY;

                this.child.onEvent(1);
                this.child = null;
                break;

            // Event 9 doubles velX and then shares event 5's stepCount reset.
            case 9:
                this.velX <<= 1;
                // falls through
            case 5:
                LevelScene.stepCount = 0;
                break;
        }
    }

    /**
     * Type 40 tick. Event 1 drives with the timing bar, where each hit adds to counter (up to 12).
     * Event 0 aims, event 5 and event 9 wait for steps or a press, and the thresholds are 21000
     * and 25500.
     */
    private void stateCollect() {
        int spin;

        switch (this.event) {
            case 1:
                if (LevelScene.stats[0] == 3) {
                    switch (LevelScene.stepCount) {
                        case 1:
                            GameMain.showMessage(GameMain.text(63) + GameMain.formatScore(21000) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;

                        case 2:
                            GameMain.showMessage(GameMain.text(64) + GameMain.formatScore(25500) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;

                        case 10:
                            GameMain.showMessage(GameMain.text(66), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                            break;
                    }
                }

                if (LevelScene.stepCount == 11) {
                    this.parent = new Actor(29);
                    this.parent.parent = this;

                    this.insertAfter(this.parent);
                    this.parent.onEvent(-1);
                    this.parent.onEvent(1);
                }

                if (this.parent != null) {
                    if (this.parent.event == 7) {
                        this.counter++;
                        this.parent.onEvent(1);
                    } else if (this.parent.event == 6) {
                        this.parent.onEvent(1);
                    }
                }

                this.counter = clamp(this.counter, 0, 12);

                // The gauge shows hits as a percentage: 6 hits give 50 and 12 give 100.
                LevelScene.stats[2] = (this.counter * 100) / 12;

                if (this.sprite.frameIndex == 0) {
                    // Picks a frame from the hit count, the last at 12. slotCount 8 with counter 6
                    // gives spin 2, frame 4 and velX 44. This happens only while the animation is at frame 0.
                    spin = ((this.counter * (this.sprite.slotCount() - 3)) / 12);
                    this.sprite.setFrame(2 + spin);
                    this.velX = 22 * spin;
                }

                // The animation does not advance while sprite.variant is 2.
                if (this.sprite.variant != 2) {
                    this.sprite.advance();
                }
                break;

            case 0:
                if (this.sprite.frameIndex < this.sprite.frameCount - 1) {
                    this.sprite.advance();
                }

                if (LevelScene.stepCount < 54) {
                    if (++this.counter > 18) {
                        this.counter = 1;
                    }

                    if (this.counter > 9) {
                        this.angle = 9 - (this.counter - 9);
                    } else {
                        this.angle = this.counter;
                    }

                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;
                } else {
                    this.angle = GameMain.randomBetween(0, 1);
                    LevelScene.stats[1] = this.angle;
                    this.angle *= 10;
                    this.onEvent(3);
                }

                if (GameMain.pressedKeys == 16) {
                    this.onEvent(3);
                }
                break;

            // At stepCount 10, event 5 is passed on to the child.
            case 5:
                if (LevelScene.stepCount == 10) {
                    this.child.onEvent(5);
                }
                this.sprite.advance();
                break;

            case 9:
                if (LevelScene.stepCount == 20) {
                    if (LevelScene.stats[0] == 3) {
                        GameMain.showMessage(GameMain.text(67), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                    }
                } else if (LevelScene.stepCount > 20) {
                    if (GameMain.pressedKeys == 16) {
                        this.onEvent(0);
                    }
                }

                this.sprite.advance();
                break;
        }
    }

    /**
     * Type 42 events. Event -1 attaches a type 33 child and sets its start point to the attached
     * position, which render uses as the anchor of its red line. It then enters event 1 so
     * stateRelease starts watching.
     */
    private void stateFlag() {
        switch (this.event) {
            case -1:
                this.child = new Actor(33);
                insertAfter(this.child);

                this.syncChild();

                this.child.startX = this.child.posX;
                this.child.startY = this.child.posY;

                this.child.onEvent(-1);

                this.onEvent(1);
                break;
        }
    }

    private void stateRelease() {
        switch (this.event) {
            case 1:
                // Runs only once the player passes this sprite's right edge. The first frame sends
                // event 9 to the player and event 5 to the player's parent (the timing marker).
                // The next frame sends event 5 to the player, sets the child moving with event 2,
                // and ends the checks with event 0.
                if (LevelScene.player.posX > ((this.posX + (this.sprite.boundsRight() << 8)))) {
                    if (this.sprite.frameIndex == 0) {
                        LevelScene.player.onEvent(9);
                        LevelScene.player.parent.onEvent(5);
                    } else if (this.sprite.frameIndex == 1) {
                        LevelScene.player.onEvent(5);
                        this.child.onEvent(2);
                        this.onEvent(0);
                    }

                    this.sprite.advance();

                }
                break;
        }
    }

    /**
     * Type 41 events. Event -1 takes the first type 42 actor as parent. Event 1 is the launch,
     * sent by the hook.
     */
    private void stateRecover() {
        int strength;

        switch (this.event) {
            case 1:
                this.flags &= ~F_HIDDEN;
                this.sprite.setFrame(1);

                this.counter = 0;

                Actor chain = new Actor(26);
                this.insertBefore(chain);

                chain.parent = this;
                chain.spawnSegments(4, 2, 4);

                // It returns to the start point the hook recorded, then launches with the hook's
                // speed without the rescaling stateRocket applies. Speed 2160 and angle 43 give
                // velX 2160*47*43 >> 8 = 17052 and velY -15600.
                this.posX = this.startX;
                this.posY = this.startY;
                this.angle = clamp((this.angle >> 1) + 23, 23, 68);

                strength = 45 - Math.abs(this.angle - 45);
                this.velX = (this.speed * (90 - this.angle) * strength) >> 8;
                this.velY = -((this.speed * (this.angle) * strength) >> 8);
                break;

            case 5:
                LevelScene.stepCount = 0;
                break;

            case -1:
                this.parent = LevelScene.findObject(42);
                this.sprite.setFrame(0);
                break;
        }
    }

    /**
     * Type 41 tick. Event 1 is flight with bounces and event 5 the result sequence, with
     * thresholds 21000 and 25500 and a pass to scene 5 step 4.
     */
    private void stateStrike() {
        Actor emitter;

        switch (this.event) {
            case 1:
                this.velY += 255;

                if ((this.posY + this.velY) > (GameMain.level.getWorldHeight() - 45 - this.sprite.boundsBottom()) << 8) {
                    // The first ground contact stores the best score. Later bounces leave score
                    // unchanged, because score is computed only while counter is still 0.
                    if (this.counter == 0) {
                        this.counter = 1;

                        if (this.score > LevelScene.stats[5]) {
                            LevelScene.stats[5] = this.score;
                        }
                    }
                    // Each bounce sends a quarter of the vertical speed back upward (4000 gives
                    // -1000) and removes half the horizontal speed, rounding down: 7 becomes 4.
                    // The spark emitter is removed at the first bounce.
                    this.velY = -this.velY >> 2;
                    this.velX = this.velX - (this.velX >> 1);

                    emitter = LevelScene.findObject(26);
                    if (emitter != null) {
                        emitter.onEvent(5);
                    }

                    // Vertical speed of 255 or less is dropped, so bouncing stops. With velX at 2
                    // or below, the result sequence begins.
                    if (Math.abs(this.velY) <= 255) {
                        this.velY = 0;
                        this.sprite.setFrame(0);
                    }

                    if (this.velX <= 2) {
                        this.onEvent(5);
                    }

                    this.posY = (GameMain.level.getWorldHeight() - 45 - this.sprite.boundsBottom()) << 8;
                } else if (this.counter == 0) {
                    // In the air, score is the distance from the start point at 500 points per 150
                    // px.
                    this.score = this.posX - this.startX;
                    this.score = (((this.score * 100) * 5)) / (150 << 8);

                    if (this.score < 0) {
                        this.score = 0;
                    }
                }
                break;

            case 5:
                switch (LevelScene.stepCount) {
                    case 1:
                        GameMain.showMessage(GameMain.text(69) + GameMain.formatScore(this.score) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        break;

                    case 2:
                        LevelScene.stats[0]--;

                        if (LevelScene.stats[0] > 0) {
                            LevelScene.resetPending = true;
                        }
                        break;

                    case 3:
                        if (LevelScene.stats[5] >= 21000) {
                            GameMain.showMessage(GameMain.text(70) + GameMain.formatScore(LevelScene.stats[5]) + GameMain.text(74), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        } else {
                            GameMain.clearMessages();
                            GameMain.showMessage(GameMain.text(72), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        }
                        break;

                    case 4:
                        if (LevelScene.stats[5] >= 25500) {
                            GameMain.clearMessages();
                            GameMain.showMessage(GameMain.text(71), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                        }
                        break;

                    case 5:
                        if (LevelScene.stats[5] >= 21000) {
                            GameMain.scene = 5;
                            GameMain.sceneStep = 4;
                            GameMain.sceneTimer = 0;
                        } else {
                            LevelScene.stats[0] = 3;
                            LevelScene.stats[5] = 0;
                            LevelScene.resetPending = true;
                        }
                        break;
                }
                break;
        }

        this.sprite.advance();
    }

    /**
     * Type 54 events. Event 0 adds one to stats[5] unless the actor is still at its start point.
     */
    private void stateCount() {
        switch (this.event) {
            case 0:
                if (this.posX != this.startX) {
                    LevelScene.stats[5]++;
                }
                break;

            case -1:
                this.flags |= F_UPDATE_OFFSCREEN;
                break;
        }
    }

    /**
     * Type 54 tick. In -1 it waits for the player to pass its x, then enters event 0. While posX
     * still equals startX, the first pass adds nothing; every pass after a jump adds one.
     */
    private void stateArm() {
        switch (this.event) {
            case 0:
                if (!isOnScreen()) {
                    // Out of view, it jumps ahead by score and re-arms. Re-arming sets F_UPDATE_OFFSCREEN
                    // again.
                    this.posX += this.score;
                    this.onEvent(-1);
                }
                break;

            case -1:
                if (LevelScene.player.posX > this.posX) {
                    this.onEvent(0);
                }
        }
    }

    /**
     * Type 45 events. These are shared by the player (stateDrift) and its rivals (stateGlide).
     */
    private void stateAnchor() {
        Actor ancestor;

        switch (this.event) {
            case 2:
                this.velX = 0;
                this.counter = 30;
                break;

            case 1:
                this.velY = 0;
                LevelScene.camera.setTarget(null, true);

                // health is used as a result flag. It is 1 only when the player's parent has no
                // parent and lies behind this actor; stateDrift's event 5 reads it.
                if ((this.parent.parent == null) && (this.parent.posX < this.posX)) {
                    this.health = 1;
                } else {
                    this.health = 0;
                }
                break;

            case 5:
                if (this.health == 1) {
                    GameMain.showMessage(GameMain.text(76), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                } else {
                    GameMain.showMessage(GameMain.text(77), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
                }
                break;

            case -1:
                this.velX = 3072;
                this.flags |= F_UPDATE_OFFSCREEN;
                this.mode = 1;
                break;

            // For the player, it hides and freezes every actor above its parent, starting with the
            // parent's parent; the parent itself is left as it is.
            case 0:
                if ((this.flags & F_PLAYER) != 0) {
                    ancestor = this.parent;
                    while ((ancestor = ancestor.parent) != null) {
                        ancestor.flags |= F_HIDDEN | F_FROZEN;
                    }
                }
        }
    }

    /**
     * Player type 45 tick. Event 1 runs until off screen, event 2 counts 30 ticks, and event 5
     * then picks scene 5 step 7 or a reset, waiting while GameMain.pauseFlag is set. Event 0 is
     * the race.
     */
    private void stateDrift() {
        switch (this.event) {
            case 2:
                if (--this.counter == 0) {
                    this.onEvent(5);
                }
                break;

            case 1:
                if (!this.isOnScreen()) {
                    this.onEvent(2);
                }
                break;

            case 5:
                if (!GameMain.pauseFlag) {
                    if (this.health == 1) {
                        GameMain.scene = 5;
                        GameMain.sceneStep = 7;
                        GameMain.sceneTimer = 0;
                    } else {
                        GameMain.clearMessages();
                        LevelScene.resetPending = true;
                    }
                }
                break;

            case 0:
                int targetSpeed;
                // Base target speed is 3072, halved to 1536 while cooldown is running or stats[3]
                // is 0. stateLift's third variant sets cooldown to 40, which slows the player for
                // 40 ticks.
                if ((this.cooldown == 0) && (LevelScene.stats[3] != 0)) {
                    targetSpeed = 768 << 2;
                } else {
                    targetSpeed = 768 << 1;
                }

                // Key bit 4 drains stats[4] by 1 per tick and adds 3072 to the target. Without it,
                // the meter refills by 1 on even frameTick values, so refilling takes twice as
                // long as draining.
                if (((GameMain.keyState & 4) != 0) && (LevelScene.stats[4] > 0)) {
                    LevelScene.stats[4]--;
                    targetSpeed += 768 << 2;
                } else {
                    if ((LevelScene.stats[4] < 100) && (((LevelScene.frameTick & 1) == 0))) {
                        LevelScene.stats[4]++;
                    }
                }

                // velX moves toward the target by 192 per tick: 1536 to 4608 takes 16 ticks.
                this.velX = approach(this.velX, targetSpeed, (768 >> 2));

                if ((GameMain.keyState & 1) != 0) {
                    this.velY = -768;
                } else if ((GameMain.keyState & 8) != 0) {
                    this.velY = +768;
                } else {
                    this.velY = 0;
                }

                // Vertical moves are allowed only while the next y stays within screenHeight-120
                // .. screenHeight px.
                int nextY = (this.posY + this.velY) >> 8;
                if (((nextY >= GameMain.screenHeight - 120) && (nextY <= GameMain.screenHeight))) {
                } else {
                    this.velY = 0;
                }
                break;
        }
    }

    /**
     * Rival type 45 tick. When the player has passed this rival and it is out of view, it freezes
     * and hides itself, shows and unfreezes its parent a screen width ahead of the player, and
     * makes that parent the player's parent. stateAnchor's event 1 later checks that parent.
     */
    private void stateGlide() {
        switch (this.event) {
            case -1:
                if ((this.parent != null) && (LevelScene.player.posX > this.posX) && !this.isOnScreen()) {
                    this.flags |= (F_HIDDEN | F_FROZEN);
                    this.parent.flags &= ~(F_HIDDEN | F_FROZEN);

                    this.parent.posX = LevelScene.player.posX + (GameMain.screenWidth << 8);
                    LevelScene.player.parent = this.parent;
                }

                // A rival with no parent that falls more than a screen width behind the player
                // jumps to exactly one screen width behind. It speeds toward 5376 by 192 per tick
                // while behind, and eases to 2688 by 96 per tick while ahead.
                if (LevelScene.player.posX > this.posX) {
                    if ((this.parent == null) && (this.posX < (LevelScene.player.posX - (GameMain.screenWidth << 8)))) {
                        this.posX = LevelScene.player.posX - (GameMain.screenWidth << 8);
                    }
                    this.velX = approach(this.velX, 5376, (768 >> 2));
                } else {
                    this.velX = approach(this.velX, 2688, (768 >> 3));
                }
                break;
        }
    }

    /**
     * Type 45 tick. The animation always advances; F_PLAYER then chooses the player or the rival
     * logic.
     */
    private void stateAirborne() {
        this.sprite.advance();

        if ((this.flags & F_PLAYER) != 0) {
            stateDrift();
        } else {
            stateGlide();
        }
    }

    private void stateLift() {
        switch (this.event) {
            // Type 46 events. Event 2 is the pickup: variant 0 fills stats[3], variant 1 fills
            // stats[4], and variant 2 gives the player 40 ticks of cooldown. The pickup then shows
            // frame variant + 3 and flies off up and to the left.
            case 2:
                switch (this.sprite.variant) {
                    case 0:
                        LevelScene.stats[3] = 100;
                        break;

                    case 1:
                        LevelScene.stats[4] = 100;
                        break;

                    case 2:
                        LevelScene.player.cooldown = 40;
                        break;
                }

                this.sprite.setFrame(this.sprite.variant + 3);
                this.velX = -2688;
                this.velY = -10752;
                break;

            case -1:
                this.mode = 1;
                this.flags |= F_UPDATE_OFFSCREEN;
                this.velX = 256;
                break;
        }
    }

    /**
     * Type 46 tick. In -1, touching the player starts the pickup; otherwise it is removed once the
     * camera's left edge passes it. After pickup, it is removed once it rises above the camera's
     * top.
     */
    private void stateDock() {
        this.sprite.advance();

        switch (this.event) {
            case 2:
                if (this.posY <= (LevelScene.cameraY << 8)) {
                    this.unlink();
                }
                break;

            case -1:
                if (this.collidesWith(LevelScene.player)) {
                    this.onEvent(2);
                } else {
                    if (this.posX <= (LevelScene.cameraX << 8)) {
                        this.unlink();
                    }
                }
                break;
        }
    }

}
