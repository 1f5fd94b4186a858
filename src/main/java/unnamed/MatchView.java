/*
 * Draws a match from a fixed camera. It keeps a camera position that eases toward the ball or a
 * chosen player, and maps pitch coordinates to screen pixels with projectPoint. It depth-sorts
 * players, ball, nets, pointer anchors and pitch corners, then paints them over the pitch lines
 * together with the HUD, skill meter and animated menu panels. All state is static and shared
 * between the methods: bindLookupTables and loadStage stage 0 must run before the other stages,
 * since those need the screen size, buffers and sprites that stage 0 creates. Each frame
 * updateMatch must run before paint: it picks the camera target, fills screenPos, drawList and
 * depthSlots and steps the panel transition, and paint reads these, saving the pointer anchors
 * into pointerPositions as it walks the slots. releaseResources drops most sprites and buffers, so
 * stages 0 and 2 must be loaded again before the next frame.
 */
package unnamed;

final class MatchView {

    /**
     * Visible canvas height in pixels, set to 480 by every loadStage call; used for clipping,
     * culling and centring the camera vertically.
     */
    private static int canvasHeight;
    /**
     * Number of paint calls so far. updateMatch uses it to time the phase 1024 camera (1 snaps,
     * above 22 follows the action), and paint uses its low bit to make pointers blink on odd
     * frames.
     */
    private static int frameCount;
    /**
     * Set true by loadStage; nothing in this class clears it.
     */
    public static boolean running = false;
    /**
     * Top-left corner of the view in projected pixels; every projected position is shifted by it
     * before drawing. computeCameraTarget writes the desired value and updateMatch then replaces
     * it with an eased step.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Ball image frame 0..3, taken from bits 2 and 3 of Board.ball[13] when the ball is painted.
     */
    private static int ballFrame;
    private static ImageHolder ballImage;
    /**
     * Ball position from the previous updateMatch, used to derive the direction and distance
     * travelled since then, which drive the spin counter.
     */
    private static int lastBallX;
    private static int lastBallY;
    /**
     * Pitch line geometry taken from PitchLines by bindLookupTables, stored as flattened x,y pairs
     * already in projected pixels; paint only subtracts the camera.
     */
    private static int[] markingLines;
    private static int[] areaLinesTop;
    private static int[] areaLinesBottom;
    private static int[] smallAreaTop;
    private static int[] smallAreaBottom;
    private static int[] outerLines;
    /**
     * Two ints per mark: markSizes holds width and height, markCenters the centre point, and
     * markSources the tile source x,y used for the first seven marks.
     */
    private static int[] markSizes;
    private static int[] markCenters;
    private static int[] markSources;
    /**
     * Logical screen size, fixed at 360 by 480 by loadStage.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Projected pixel positions of the four pitch corners, computed once in stage 4 in the order
     * (0,0), (0,LENGTH), (WIDTH,0), (WIDTH,LENGTH) and copied into screenPos 54..57 every update.
     */
    private static int[][] pitchCorners;
    /**
     * Pitch points at the two post x positions on both ends; each update projects them into
     * screenPos 49..52, which become net kinds 7..10 in drawList.
     */
    private static int[][] goalPostPoints = {{Board.POST_LEFT, 0}, {Board.POST_RIGHT, 0}, {Board.POST_LEFT, Board.LENGTH},
        {Board.POST_RIGHT, Board.LENGTH}};
    /**
     * Net sprite with one frame per post point; netWidth and netHeight from frame 0 widen the
     * culling test for net entries.
     */
    private static Sprite netSprite;
    private static int netWidth;
    private static int netHeight;
    /**
     * Fixed projected pixel x,y pairs, one per net frame, giving where each net is drawn.
     */
    private static int[] netPositions;
    /**
     * Sideways view shifts used by computeCameraTarget when the shot flag is set; stage 6 sets
     * them to a third, a tenth and a sixth of the screen width, so 120, 36 and 60 pixels at 360
     * wide.
     */
    private static int sideOffsetNear;
    private static int sideOffsetFar;
    private static int trailOffset;
    /**
     * Per-frame camera speed limit. updateMatch resets it to 7 and multiplies it by 16, so the
     * eased camera moves at most 112 pixels per update on each axis.
     */
    private static int panSpeed;
    /**
     * Chooses where the camera target comes from: 0 the ball, 1 the ball or the shooter, 2
     * followTarget, 6 Controller.target, 8 followTarget moved 768 units toward lower x. Values 3,
     * 5 and 7 keep targetX/targetY as last set.
     */
    private static int cameraMode;
    /**
     * Entity array whose elements 0 and 1 are read as pitch x,y in camera modes 2 and 8.
     */
    private static int[] followTarget;
    /**
     * Camera target in pitch units, projected by computeCameraTarget to place the view.
     */
    private static int targetX;
    private static int targetY;
    /**
     * When set, updateMatch keeps the target x at 2560 or more and y within 0..Board.LENGTH; the
     * cap of x at 15662 applies either way.
     */
    private static boolean clampTarget;
    /**
     * Makes the next updateMatch jump the camera straight to the computed position instead of
     * easing; it is cleared there.
     */
    private static boolean snapCamera;
    /**
     * Camera position after the last eased step. Easing always starts from here, not from cameraX,
     * which computeCameraTarget overwrites with the raw desired position.
     */
    private static int prevCameraX;
    private static int prevCameraY;
    /**
     * Output of projectPoint: x then y in screen pixels before the camera shift. Every call
     * overwrites it, so both values must be read before projecting again.
     */
    public static int[] projected = new int[2];
    /**
     * Selects between two line colours for the outer and marking lines.
     */
    public static int kitVariant;
    private static Sprite skillBarSprite;
    private static Sprite skillFillSprite;
    private static Sprite pointerSprite;
    /**
     * Three x,y pairs for pointers 0..2, filled during paint's depth walk from screenPos 46..48;
     * -999 in both means no pointer.
     */
    private static short[] pointerPositions;
    /**
     * Per pointer toggle that alternates the blink style between 5 and 1 on successive odd frames.
     */
    private static boolean[] pointerBlink;
    /**
     * Six characters starting as " 00:00": characters 0..2 hold the minute digits, 4 and 5 the
     * seconds.
     */
    private static CompactString clockText;
    /**
     * Two-character buffer reused for each team's score in turn.
     */
    private static CompactString scoreText;
    private static Sprite cardSprite;
    /**
     * Horizontal distance already taken by card icons to the left of the card column; reset to 3
     * before the first icon.
     */
    private static int cardOffset;
    /**
     * Fixed HUD rows: hudY for names, scores and clock, nameY for the player line near the bottom,
     * staminaY for the stamina bar 15 pixels below it.
     */
    private static int hudY;
    private static int nameY;
    private static int staminaY;
    /**
     * Ball-at-feet overlay per sprite group, drawn over a player whose flags have bit 0x2000 set.
     */
    private static Sprite[] ballOverlaySprites;
    /**
     * Player layers indexed [group][layer]; the files loaded make group 0 default_group, 1
     * outfield and 2 goalkeeper. The four layers are drawn over each other with the same frame.
     */
    private static Sprite[][] playerSprites;
    /**
     * Two leg layers, drawn with the frame found in legLookup.
     */
    private static Sprite[] legSprites;
    /**
     * Frame 0 size of goalkeeper layer 0, used as the margin by which a player may lie off screen
     * and still be drawn.
     */
    public static int playerSpriteWidth;
    public static int playerSpriteHeight;
    /**
     * Seven bytes per animation from the anim file: [0] direction mask, [1] sprite group, [2] 1
     * for looping, [5] ticks per frame, [6] frame count; [3] and [4] are read too and [3] is
     * rewritten after loading.
     */
    public static byte[][] animInfo;
    /**
     * Frame numbers per animation and direction slot 0..7; slots absent from the file stay null.
     */
    public static short[][][] animFrames;
    /**
     * Per sprite group, maps a body frame to a leg frame; a value equal to the table length means
     * no leg frame.
     */
    private static short[][] legLookup;
    /**
     * Colours packed as 0xRRGGBB ints, fed through buildPalette to tint kit layers.
     */
    private static int[] kitColors;
    private static int[] skinColors;
    /**
     * Three rows of five packed colours; stage 0 builds the first two kit palettes from rows 0 and
     * 1.
     */
    public static int[][] teamColors;
    /**
     * Panel transition state: 0 line slides in, 1 panel opens from its middle, 2 panel shown, 3
     * panel closes, 4 line slides out, 5 no panel. updateMatch advances it, startPanelTransition
     * restarts it and paint draws it.
     */
    public static int transitionState;
    /**
     * Menu id in the upper 16 bits and the low 16 bits of Config.menuArgs[0], saved when a
     * transition starts.
     */
    public static int savedMenu;
    /**
     * Panel rectangle, measured from Config.panelBounds on the first step of state 0.
     */
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Vertical band the panel is painted into during the transition; paint sets both to 0 while it
     * measures the panel.
     */
    public static int clipY;
    public static int clipHeight;
    /**
     * transitionStep counts updates within a transition state; transitionDelay counts down how
     * long a shown panel stays open.
     */
    private static int transitionStep;
    private static int transitionDelay;
    /**
     * Event message state set by startEvent: while eventActive, updateMatch keeps panel 7 open on
     * message messageId + randomEvent until eventTimer runs out.
     */
    private static boolean eventActive;
    public static int randomEvent;
    public static int messageId;
    private static int eventTimer;
    private static int eventType;
    public static int auxValue;
    /**
     * Projected anchor per drawable: 0..21 players (team * 11 + index), 44 ball on the ground, 45
     * ball at its height, 46..48 pointer anchors, 49..52 post points, 53 the focused ref, 54..57
     * pitch corners.
     */
    private static int[][] screenPos;
    /**
     * One row per visible drawable: [0] kind, [1] team, [2] index, [3] screenPos slot. Kinds: 0
     * player, 2 and 3 ball, 4..6 pointers, 7..10 nets, 12 ref, 13..16 corners.
     */
    private static int[][] drawList;
    private static int drawCount;
    /**
     * One byte per two screen rows, holding the drawList row painted at that depth or -1; paint
     * walks it from top to bottom.
     */
    private static byte[] depthSlots;
    /**
     * (screenHeight rounded up to even + 40) / 2 slots, leaving room past the bottom row for the
     * pointer depths.
     */
    private static int depthSlotCount;
    /**
     * Per slot sort key: screen y adjusted for height, or nudged to order the ball against the
     * posts.
     */
    private static int[] depthKeys;
    private static Sprite panelSprite;
    private static Sprite arrowSprite;

    static {
        int[][] columnStarts = {{0, 24, 47, 71, 89}, {0, 22, 47, 65, 80}, {0, 23, 46, 64}, {0, 19, 41, 69}, {0, 14, 37, 60, 78}};
        int[] rowWidths = {101, 90, 76, 80, 91};
        int[][] columnStartsAlt = {{0, 24, 45, 71, 89}, {0, 24, 52, 69, 86}, {0, 24, 47, 65}, {0, 20, 45, 72}, {0, 15, 39, 62, 83}};
        int[] rowWidthsAlt = {101, 94, 77, 82, 96};
        int[] zeroOffsets = {0, 0, 0, 0, 0};
        teamColors = new int[3][5];
    }

    /**
     * Points this class's line and mark arrays at those held by PitchLines, sharing the arrays
     * rather than copying them; paint reads them, so this must run before the first paint.
     */
    public static void bindLookupTables() {
        netPositions = PitchLines.netPositions;
        markingLines = PitchLines.markingLines;
        areaLinesTop = PitchLines.areaLinesTop;
        areaLinesBottom = PitchLines.areaLinesBottom;
        smallAreaTop = PitchLines.smallAreaTop;
        smallAreaBottom = PitchLines.smallAreaBottom;
        outerLines = PitchLines.outerLines;
        markSizes = PitchLines.markSizes;
        markCenters = PitchLines.markCenters;
        markSources = PitchLines.markSources;
    }

    /**
     * Loads one setup stage. GameState calls stages 0 to 4 and 6. Stage 0 has to
     * come before the others because later stages use screenWidth/Height and the arrays it
     * allocates. Any exception sets GameState.errorFlag to 1 instead of propagating.
     */
    public static void loadStage(int stage) {
        try {
            // Every stage writes the fixed 360 by 480 size first, so stage 6 can derive its
            // offsets from it.
            screenWidth = 360;
            screenHeight = 480;
            canvasHeight = 480;
            running = true;
            // Failures in this first switch, which loads pointer, HUD and skill bar resources, are
            // dropped without setting errorFlag; failures in the second switch reach the outer
            // handler.
            try {
                switch (stage) {
                    case 0: {
                        byte[] palette = ResourceIndex.loadBytes("/pointers_newpal.bin");
                        // Bytes 4 and 5 are a little-endian palette size in bytes, and the
                        // palettes follow from offset 8. Example: a size of 48 and a 152-byte file
                        // give (152 - 8) / 48 = 3 palettes of 16 colours each.
                        int paletteSize = palette[4] & 0xff | (palette[5] & 0xff) << 8;
                        int paletteCount = (palette.length - 8) / paletteSize;
                        pointerSprite = Sprite.loadFromBytes("/pointers_new.spr", palette, 8, paletteSize / 3, paletteCount, true);
                        pointerPositions = new short[6];
                        pointerBlink = new boolean[3];
                        hudY = 9;
                        // Capacity 6 matches the clock layout that paint writes by character
                        // index.
                        clockText = new CompactString(6, 1);
                        clockText.append(" 00:00");
                        scoreText = new CompactString(2, 1);
                        cardSprite = Sprite.loadFromPath("/mcards.spr");
                        // Puts the name line a text line plus 29 pixels above the bottom: a line
                        // height of 20 gives 480 - 20 - 29 = 431 and a stamina bar at 446.
                        nameY = screenHeight - Config.getLineHeight(0) - 16 - 3 - 10;
                        staminaY = nameY + 15;
                        break;
                    }
                    case 1:
                        // The match starts with no panel, state 5.
                        transitionState = 5;
                        break;
                    case 2:
                        skillBarSprite = Sprite.loadFromPath("/skill_bar.spr");
                        skillFillSprite = Sprite.loadFromPath("/microgamegreen.png");
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
            switch (stage) {
                case 0: {
                    panelSprite = Sprite.loadFromPath("/panel_underlay.spr");
                    arrowSprite = Sprite.loadFromPath("/directions.spr");
                    ResourceIndex.loadObject("/panel_star.png");
                    ResourceIndex.loadObject("/panel_zero.png");
                    kitColors = new int[]{16766881, 9002575, 12884600, 10859450};
                    skinColors = new int[]{15654246, 7820353, 2236962, 12679976};
                    playerSprites = new Sprite[3][4];
                    legSprites = new Sprite[2];
                    // buildPalette reads entries 0..6 and 9 of this array: 0..4 are the kit
                    // colours, 5 and 6 are set before later layers and 9 holds skin. Entries 7 and
                    // 8 are not read by buildPalette.
                    int[] colors = new int[10];
                    colors[7] = 0;
                    colors[8] = 3755075;
                    colors[0] = teamColors[1][0];
                    colors[1] = teamColors[1][1];
                    colors[2] = teamColors[1][2];
                    colors[3] = teamColors[1][3];
                    colors[4] = teamColors[1][4];
                    String s2 = "/fifa09_xlarge_";
                    // Room for four palettes of 93 bytes (31 colours of 3 bytes) end to end; a
                    // sprite loaded with a palette count n reads the first n of them from offset
                    // 0.
                    byte[] palettes = new byte[372];
                    colors[0] = teamColors[0][0];
                    colors[1] = teamColors[0][1];
                    colors[2] = teamColors[0][2];
                    colors[3] = teamColors[0][3];
                    colors[4] = teamColors[0][4];
                    byte[] homePalette = buildPalette(colors);
                    colors[0] = teamColors[1][0];
                    colors[1] = teamColors[1][1];
                    colors[2] = teamColors[1][2];
                    colors[3] = teamColors[1][3];
                    colors[4] = teamColors[1][4];
                    byte[] awayPalette = buildPalette(colors);
                    colors[0] = kitColors[3];
                    colors[1] = kitColors[3];
                    colors[2] = kitColors[3];
                    colors[3] = kitColors[3];
                    colors[4] = kitColors[3];
                    byte[] keeperPalette = buildPalette(colors);
                    // Slots 0, 1 and 2 hold the palettes built from teamColors rows 0 and 1 and
                    // from kitColors[3].
                    System.arraycopy(homePalette, 0, palettes, 0, 93);
                    System.arraycopy(awayPalette, 0, palettes, 93, 93);
                    System.arraycopy(keeperPalette, 0, palettes, 186, 93);
                    // The goalkeeper layer takes one palette, outfield two and default_group
                    // three; paint chooses among them by team and keeper bit.
                    playerSprites[2][0] = Sprite.loadFromBytes(s2 + "goalkeeper_pg00.spr", keeperPalette, 0, 31, 1, false);
                    playerSprites[1][0] = Sprite.loadFromBytes(s2 + "outfield_pg00.spr", palettes, 0, 31, 2, false);
                    playerSprites[0][0] = Sprite.loadFromBytes(s2 + "default_group_pg00.spr", palettes, 0, 31, 3, false);
                    legSprites[0] = Sprite.loadFromBytes("/legs.spr", palettes, 0, 31, 3, false);
                    // Layer 1 rebuilds palettes with entry 5 set: slot 0 and the new slot 3 are
                    // replaced, slots 1 and 2 keep the layer 0 palettes, and default_group layer 1
                    // reads all four.
                    colors[5] = kitColors[0];
                    byte[] shortsPalette = buildPalette(colors);
                    colors[5] = kitColors[3];
                    byte[] keeperShortsPalette = buildPalette(colors);
                    System.arraycopy(keeperShortsPalette, 0, palettes, 279, 93);
                    System.arraycopy(shortsPalette, 0, palettes, 0, 93);
                    playerSprites[2][1] = Sprite.loadFromBytes(s2 + "goalkeeper_pg01.spr", keeperShortsPalette, 0, 31, 1, false);
                    playerSprites[1][1] = Sprite.loadFromBytes(s2 + "outfield_pg01.spr", palettes, 0, 31, 1, false);
                    playerSprites[0][1] = Sprite.loadFromBytes(s2 + "default_group_pg01.spr", palettes, 0, 31, 4, false);
                    // Layer 2 and the second leg layer use a single palette in slot 0, rebuilt
                    // with entry 6 set as well.
                    colors[6] = kitColors[0];
                    System.arraycopy(buildPalette(colors), 0, palettes, 0, 93);
                    playerSprites[2][2] = Sprite.loadFromBytes(s2 + "goalkeeper_pg02.spr", palettes, 0, 31, 1, false);
                    playerSprites[1][2] = Sprite.loadFromBytes(s2 + "outfield_pg02.spr", palettes, 0, 31, 1, false);
                    playerSprites[0][2] = Sprite.loadFromBytes(s2 + "default_group_pg02.spr", palettes, 0, 31, 1, false);
                    legSprites[1] = Sprite.loadFromBytes("/legskin.spr", palettes, 0, 31, 1, false);
                    // Layer 3 adds skin in entry 9; entries set for earlier layers carry over
                    // because colors is reused.
                    colors[9] = skinColors[1];
                    System.arraycopy(buildPalette(colors), 0, palettes, 0, 93);
                    playerSprites[2][3] = Sprite.loadFromBytes(s2 + "goalkeeper_pg03.spr", palettes, 0, 31, 1, false);
                    playerSprites[1][3] = Sprite.loadFromBytes(s2 + "outfield_pg03.spr", palettes, 0, 31, 1, false);
                    playerSprites[0][3] = Sprite.loadFromBytes(s2 + "default_group_pg03.spr", palettes, 0, 31, 1, false);
                    // Indexed by the same group numbers as playerSprites.
                    legLookup = new short[3][];
                    legLookup[2] = ResourceIndex.loadShorts(s2 + "goalkeeper_lookup");
                    legLookup[1] = ResourceIndex.loadShorts(s2 + "outfield_lookup");
                    legLookup[0] = ResourceIndex.loadShorts(s2 + "default_group_lookup");
                    // Read after all layers load; updateMatch uses these as culling margins.
                    playerSpriteWidth = playerSprites[2][0].getFrameWidth(0);
                    playerSpriteHeight = playerSprites[2][0].getFrameHeight(0);
                    System.gc();
                    // 58 covers every screenPos slot 0..57, so drawList can hold all of them.
                    screenPos = new int[58][2];
                    drawList = new int[58][4];
                    // Example: 480 rounded to even is 480, plus 40 is 520, halved gives 260 slots.
                    depthSlots = new byte[depthSlotCount = (screenHeight + 1 & ~1) + 40 >> 1];
                    depthKeys = new int[58];
                    break;
                }
                case 2:
                    // Frame 0 size of the net sets the culling margin for all four nets.
                    netSprite = Sprite.loadFromPath("/net.spr");
                    netWidth = netSprite.getFrameWidth(0);
                    netHeight = netSprite.getFrameHeight(0);
                    System.gc();
                    ballImage = ResourceIndex.loadObject("/ball.png");
                    ballOverlaySprites = new Sprite[3];
                    ballOverlaySprites[2] = Sprite.loadFromPath("/ball_goalkeeper.spr");
                    ballOverlaySprites[0] = Sprite.loadFromPath("/ball_common.spr");
                    ballOverlaySprites[1] = Sprite.loadFromPath("/ball_outfield.spr");
                    break;
                case 3:
                    // Must run before the first updateMatch, which reads animInfo through
                    // advanceAnimation.
                    loadAnimations();
                    break;
                case 4:
                    // The corners are projected once here because the projection does not depend
                    // on the camera.
                    pitchCorners = new int[4][2];
                    projectPoint(0, 0, 0);
                    pitchCorners[0][0] = projected[0];
                    pitchCorners[0][1] = projected[1];
                    projectPoint(0, Board.LENGTH, 0);
                    pitchCorners[1][0] = projected[0];
                    pitchCorners[1][1] = projected[1];
                    projectPoint(Board.WIDTH, 0, 0);
                    pitchCorners[2][0] = projected[0];
                    pitchCorners[2][1] = projected[1];
                    projectPoint(Board.WIDTH, Board.LENGTH, 0);
                    pitchCorners[3][0] = projected[0];
                    pitchCorners[3][1] = projected[1];
                    break;
                case 6:
                    // At 360 wide these are 120, 36 and 60 pixels.
                    sideOffsetNear = screenWidth / 3;
                    sideOffsetFar = screenWidth / 10;
                    trailOffset = screenWidth / 6;
                    running = true;
                    // Mode 5 leaves targetX/targetY untouched in updateMatch's target switch, so
                    // the point set below stays until a phase picks another mode.
                    cameraMode = 5;
                    // With 480 rows this is -256 + 240 = -16.
                    targetX = -256 + (screenHeight >> 1);
                    targetY = Board.LENGTH;
                    // Snapping makes the first update place the camera directly instead of easing
                    // from its old position.
                    snapCamera = true;
                    clampTarget = false;
                    // Positions the camera now, so the view is already placed before the first
                    // updateMatch.
                    computeCameraTarget();
                    break;
                default:
                    break;
            }
            System.gc();
        } catch (Exception exception) {
            // Any failure leaves the stage incomplete and is reported through errorFlag instead of
            // being thrown to the caller.
            GameState.errorFlag = 1;
        }
    }

    /**
     * Clears references to match sprites, text buffers and draw buffers so they can be collected.
     * Line tables, animations, pitch corners and the panel and arrow sprites stay; stages 0 and 2
     * must run again before updateMatch or paint.
     */
    public static void releaseResources() {
        try {
            playerSprites = null;
            legSprites = null;
            screenPos = null;
            drawList = null;
            depthSlots = null;
            depthKeys = null;
            skillBarSprite = null;
            skillFillSprite = null;
            pointerSprite = null;
            pointerPositions = null;
            pointerBlink = null;
            clockText = null;
            scoreText = null;
            cardSprite = null;
            ballImage = null;
            ballOverlaySprites = null;
            netSprite = null;
            System.gc();
            return;
        } catch (Exception exception) {
            GameState.errorFlag = 1;
        }
    }

    public static void updateMatch() {
        // Previous minus current ball position, scaled by 256, so dx >> 12 below is the distance
        // divided by 16.
        int dx = lastBallX - Board.ball[0] << 8;
        int dy = lastBallY - Board.ball[1] << 8;
        // Rounds the travel angle to one of eight directions 0..7 by adding half a step of 32 and
        // keeping bits 5..7; an angle of 40 becomes (56 & 0xE0) >> 5 = 1.
        int dir = (GeometryUtil.angleOf(dx >> 8, dy >> 8) + 16 & 0xE0) >> 5;
        // The spin step is the distance moved divided by 16: 40 units of x movement give 40 * 256
        // >> 12 = 2, and movement under 16 units gives 0.
        int stepX = dx >> 12;
        int stepY = dy >> 12;

        // ball spin frame follows the direction of travel
        if (dir > 3) {
            if (stepX != 0) {
                // The low four bits of ball[13] cycle 0..15 for x motion; with no x step the y
                // step drives them and 0x10 is added to mark the second set. Directions 4..7 add
                // the step and 0..3 subtract it.
                Board.ball[13] = (Board.ball[13] + stepX) & 0xF;
            } else {
                Board.ball[13] = ((Board.ball[13] + stepY) & 0xF) + 0x10;
            }
        } else {
            if (stepX != 0) {
                Board.ball[13] = (Board.ball[13] - stepX) & 0xF;
            } else {
                Board.ball[13] = ((Board.ball[13] - stepY) & 0xF) + 0x10;
            }
        }
        // Saved after the spin update so the next frame measures only that frame's movement.
        lastBallX = Board.ball[0];
        lastBallY = Board.ball[1];
        // Reset each frame because the easing code below multiplies it by 16 in place.
        panSpeed = 7;
        // The phase switch only picks cameraMode and its source; the mode switch after it turns
        // that into targetX/targetY.
        switch (Controller.phase) {
            case 1:
                switch (Controller.subPhase) {
                    case 1:
                        // Guarded so repeated frames of the same subphase do not reassign
                        // followTarget or reset clampTarget.
                        if (cameraMode != 2) {
                            cameraMode = 2;
                            followTarget = Board.cells[0][0];
                            clampTarget = false;
                        }
                        break;

                    case 2:
                        // In match mode 0 the camera holds a fixed pitch point; otherwise it
                        // follows the ball.
                        if (Controller.matchMode == 0) {
                            cameraMode = 3;
                            targetX = 8471;
                            targetY = 8003;
                        } else {
                            cameraMode = 0;
                        }
                        break;

                    case 4:
                    case 8:
                        cameraMode = 0;
                        break;

                    case 512:
                        if (cameraMode != 8) {
                            cameraMode = 8;
                            // Follows the player given by Controller.kickerTeam and kickerIndex,
                            // set once on entering mode 8.
                            followTarget = Board.cells[Controller.kickerTeam][Controller.kickerIndex];
                            clampTarget = false;
                        }
                        break;

                    case 16777216:
                    case 33554432:
                        // Also refreshes when Board.focus moves to another ref, and snaps rather
                        // than eases to the new one.
                        if (cameraMode != 2 || followTarget != Board.refs[Board.focus]) {
                            cameraMode = 2;
                            followTarget = Board.refs[Board.focus];
                            snapCamera = true;
                            clampTarget = false;
                        }
                        break;

                    case 67108864:
                        // Snaps only on the frame the mode switches to 0.
                        if (cameraMode != 0) {
                            cameraMode = 0;
                            snapCamera = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // Game modes 5 and 2 always track the ball inside the clamped area.
                if (Controller.gameMode != 5 && Controller.gameMode != 2) {
                    // With flag 0x2000 set and 0x10000 clear, a ballTarget y strictly between 8003
                    // and 24009 keeps the camera on the ball; otherwise, once ball[3] reaches 128,
                    // the camera follows the ballTarget point. Below 128 the previous mode stays.
                    if ((Board.ball[10] & 0x2000) != 0 && (Board.ball[10] & 0x10000) == 0) {
                        if (Board.ballTarget[1] > 8003 && Board.ballTarget[1] < 24009) {
                            cameraMode = 0;
                        } else if (Board.ball[3] >= 128) {
                            cameraMode = 2;
                            followTarget = Board.ballTarget;
                        }
                    } else if (Controller.holder != null && (Board.ball[10] & 0x20) != 0 && (Board.ball[10] & 0x400) == 0) {
                        if (Board.ball[3] >= 128) {
                            cameraMode = 2;
                            followTarget = Controller.holder;
                        }
                    } else {
                        cameraMode = 1;
                        clampTarget = true;
                    }
                } else {
                    cameraMode = 0;
                    clampTarget = true;
                }
                break;

            case 16:
            case 2048:
            case 4096:
                // These phases only change the mode when bit 1 of the controlling team's flags is
                // set; otherwise the previous mode carries over.
                if ((Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                    cameraMode = 2;
                    followTarget = Controller.runner;
                }
                break;

            case 32:
            case 8192:
                if ((Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                    // While tackling, the camera targets Controller.target only if one exists;
                    // otherwise the mode from the last frame stays.
                    if (Controller.isTackling()) {
                        if (Controller.target != null) {
                            cameraMode = 6;
                        }
                    } else {
                        cameraMode = 2;
                        followTarget = Controller.defender;
                    }
                }
                break;

            case 64:
                if (Controller.subPhase == 0x80000) {
                    if ((Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                        cameraMode = 2;
                        followTarget = Controller.runner;
                    }
                } else if (Controller.subPhase == 0x40000 && (Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                    cameraMode = 2;
                    followTarget = Controller.defender;
                }
                break;

            case 128:
                // Mode 7 leaves the target as it was, so the view stays on its last point apart
                // from easing.
                if (cameraMode != 7) {
                    cameraMode = 7;
                }
                break;

            case 1024:
                // frameCount counts paints, so this snaps to a fixed point on the first painted
                // frame and changes nothing during frames 2..22.
                if (frameCount == 1) {
                    cameraMode = 3;
                    snapCamera = true;
                    targetX = 8471;
                    targetY = 16007;
                } else if (frameCount > 22) {
                    if ((Controller.subPhase & 0x6000) != 0) {
                        if ((Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                            // Targets Controller.target while the runner is in RUN_UP, else
                            // follows the penalty kicker when no kick has been taken yet and a
                            // target exists.
                            if (Controller.runner[22] == Board.RUN_UP) {
                                if (Controller.target != null) {
                                    cameraMode = 6;
                                }
                            } else if (Controller.kicksTaken == 0 && Controller.target != null) {
                                cameraMode = 2;
                                followTarget = Controller.penaltyKicker;
                            }
                        }
                    } else {
                        cameraMode = 0;
                    }
                }
                break;

            case 65536:
                cameraMode = 2;
                followTarget = Controller.offender;
                break;

            default:
                // Any phase not listed falls back to following the ball.
                cameraMode = 0;
                break;
        }
        switch (cameraMode) {
            case 0:
                // A ball with y outside -768..32783 leaves the target where it was, so the camera
                // stops at those limits.
                if (Board.ball[1] > -768 && Board.ball[1] < 32783) {
                    targetX = Board.ball[0];
                    targetY = Board.ball[1];
                }
                break;

            case 1:
                // In mode 1 with shot flag 0x80 the camera watches the shooter, or the controlled
                // player when they are the same; otherwise the ball under the same y limits.
                if ((Board.ball[10] & 0x80) != 0 && Board.shooter != null && Board.controlledPlayer != null && Board.shooter == Board.controlledPlayer) {
                    targetX = Board.controlledPlayer[0];
                    targetY = Board.controlledPlayer[1];
                } else if (Board.shooter != null && (Board.ball[10] & 0x80) != 0) {
                    targetX = Board.shooter[0];
                    targetY = Board.shooter[1];
                } else if (Board.ball[1] > -768 && Board.ball[1] < 32783) {
                    targetX = Board.ball[0];
                    targetY = Board.ball[1];
                }
                break;

            case 2:
                // Every place that sets mode 2 or 8 assigns followTarget in the same step.
                targetX = followTarget[0];
                targetY = followTarget[1];
                break;

            case 6:
                // Mode 6 is only set when Controller.target was non-null at that moment.
                targetX = Controller.target[0];
                targetY = Controller.target[1];
                break;

            case 8:
                targetX = followTarget[0] - 768;
                targetY = followTarget[1];
                break;

            default:
                break;
        }
        // Example: a target at x 1000 with clamping on is raised to 2560 before projection.
        if (clampTarget) {
            if (targetX < 2560) {
                targetX = 2560;
            }
            if (targetY < 0) {
                targetY = 0;
            }
            if (targetY > Board.LENGTH) {
                targetY = Board.LENGTH;
            }
        }
        // Applied even without clampTarget, so the target x used from here on is at most 15662.
        if (targetX > 15662) {
            targetX = 15662;
        }
        // Writes the desired view position into cameraX/cameraY; the lines below replace it with
        // an eased step from prevCameraX/prevCameraY.
        computeCameraTarget();
        // Distance to the desired position in 8.8 fixed point, so the divisions keep fractional
        // precision until the final >> 8.
        int deltaX = (cameraX - prevCameraX) << 8;
        int deltaY = (cameraY - prevCameraY) << 8;
        if (!snapCamera) {
            int moveX;
            int moveY;
            // The camera closes a quarter of the gap per frame while the ball has flag 0x20
            // without 0x400, or 0x40, or 0x2000, and a sixth otherwise. Example: a 100-pixel gap
            // gives 25 pixels at a quarter and 16 at a sixth (25600 / 6 = 4266, >> 8 = 16).
            if ((Board.ball[10] & 0x20) != 0 && (Board.ball[10] & 0x400) == 0 || ((Board.ball[10] & 0x40) != 0) | ((Board.ball[10] & 0x2000) != 0)) {
                moveX = deltaX / 4;
                moveY = deltaY / 4;
            } else {
                moveX = deltaX / 6;
                moveY = deltaY / 6;
            }
            // 7 * 16 = 112; compared in 8.8, so each axis moves at most 112 pixels per update.
            panSpeed <<= 4;
            if (moveX > panSpeed << 8) {
                moveX = panSpeed << 8;
            }
            if (moveY > panSpeed << 8) {
                moveY = panSpeed << 8;
            }
            // -panSpeed << 8 parses as (-panSpeed) << 8, the negative of the same limit.
            if (moveX < -panSpeed << 8) {
                moveX = -panSpeed << 8;
            }
            if (moveY < -panSpeed << 8) {
                moveY = -panSpeed << 8;
            }
            cameraX = prevCameraX + (moveX >> 8);
            cameraY = prevCameraY + (moveY >> 8);
            prevCameraX = cameraX;
            prevCameraY = cameraY;
        } else {
            // A snap keeps the computed position and makes it the new easing origin.
            snapCamera = false;
            prevCameraX = cameraX;
            prevCameraY = cameraY;
        }
        // -999 in both coordinates marks an anchor with no pointer; any anchor no player claims
        // this frame keeps it.
        screenPos[46][0] = -999;
        screenPos[46][1] = -999;
        screenPos[47][0] = -999;
        screenPos[47][1] = -999;
        screenPos[48][0] = -999;
        screenPos[48][1] = -999;
        for (int team = 0; team < 2; team++) {
            for (int index = 0; index < 11; index++) {
                int[] player = Board.cells[team][index];
                // Skips sent-off players (card 2) once they have walked off. In game mode 2
                // it also skips every outfield player on team 1.
                if (Controller.gameMode == 2 && team == 1 && index > 0 || player[43] == 2 && player[22] != Board.OFF) {
                    continue;
                }
                projectPoint(player[0], player[1], player[2]);
                screenPos[team * 11 + index][0] = projected[0];
                screenPos[team * 11 + index][1] = projected[1];
                // The sort key adds the same height term projectPoint uses on top of the projected
                // y.
                depthKeys[team * 11 + index] = screenPos[team * 11 + index][1] + ((player[2] * -4769) >> 16);
                // Pointer anchors are only taken from the team whose flags have bit 1 set.
                if ((Board.playerFlags[team][0] & 2) != 2) {
                    continue;
                }
                // Pointer 0 anchors on the controlled player, on index 0 players in phases 256 and
                // 16384, or on the runner when the phase has bit 0x2000. A later matching player
                // in loop order overwrites an earlier one, and continue keeps one player from
                // claiming a second pointer.
                if (player == Board.controlledPlayer || (Controller.phase == 256 || Controller.phase == 16384) && index == 0 || player == Controller.runner && (Controller.phase & 0x2000) != 0) {
                    projectPoint(player[0], player[1], player[2]);
                    screenPos[46][0] = projected[0];
                    screenPos[46][1] = projected[1];
                    depthKeys[46] = screenPos[46][1];
                    continue;
                }
                // Pointer 1 marks the defender or marker; pointer 2 below takes the receiver,
                // holder or extra.
                if (player == Controller.defender || player == Controller.marker) {
                    projectPoint(player[0], player[1], player[2]);
                    screenPos[47][0] = projected[0];
                    screenPos[47][1] = projected[1];
                    depthKeys[47] = screenPos[47][1];
                    continue;
                }
                if (player == Controller.receiver || player == Controller.holder || player == Controller.extra) {
                    projectPoint(player[0], player[1], player[2]);
                    screenPos[48][0] = projected[0];
                    screenPos[48][1] = projected[1];
                    depthKeys[48] = screenPos[48][1];
                }
            }
        }

        // Slot 44 is the ball at ground level, where paint draws the shadow; slot 45 includes the
        // ball's height.
        projectPoint(Board.ball[0], Board.ball[1], 0);
        screenPos[44][0] = projected[0];
        screenPos[44][1] = projected[1];
        depthKeys[44] = screenPos[22][1];
        projectPoint(Board.ball[0], Board.ball[1], Board.ball[2]);
        screenPos[45][0] = projected[0];
        screenPos[45][1] = projected[1];
        depthKeys[45] = depthKeys[44];
        if (Controller.phase == 4 && (Board.ball[10] & 0x100) == 0) {
            depthKeys[45] -= 10;
        }
        // Posts are projected at ground level; their anchors are culled with the net size.
        for (int post = 0; post < 4; post++) {
            projectPoint(goalPostPoints[post][0], goalPostPoints[post][1], 0);
            screenPos[post + 49][0] = projected[0];
            screenPos[post + 49][1] = projected[1];
            depthKeys[post + 49] = screenPos[post + 49][1];
            if (post == 0 || post == 2) {
                if ((Board.ball[10] & 0x100) == 0) {
                    depthKeys[post + 49] += 10;
                } else if ((Board.ball[10] & 0x100) != 0) {
                    depthKeys[post + 49] -= 10;
                }
            }
        }

        // The focused ref gets a fresh anchor only when not in state STAND.
        if (Board.refs[Board.focus] != null && Board.refs[Board.focus][22] != Board.STAND) {
            projectPoint(Board.refs[Board.focus][0], Board.refs[Board.focus][1], Board.refs[Board.focus][2]);
            screenPos[53][0] = projected[0];
            screenPos[53][1] = projected[1];
            depthKeys[53] = screenPos[53][1] + ((Board.refs[Board.focus][2] * -4769) >> 16);
        }
        for (int corner = 0; corner < 4; corner++) {
            // Corners are copied from the values projected in stage 4.
            screenPos[corner + 54][0] = pitchCorners[corner][0];
            screenPos[corner + 54][1] = pitchCorners[corner][1];
            depthKeys[corner + 54] = screenPos[corner + 54][1];
        }
        // Runs after all anchors for this frame are set, so every anchor is shifted by the final
        // eased camera exactly once.
        for (int i = 0; i < 58; i++) {
            // Pointer anchors left at -999 (no pointer) keep the marker paint tests for.
            if (i < 46 || i > 48 || screenPos[i][0] != -999 || screenPos[i][1] != -999) {
                screenPos[i][0] -= cameraX;
                screenPos[i][1] -= cameraY;
            }
        }

        // drawList is rebuilt from scratch each update in slot order 0..57.
        drawCount = 0;
        for (int i = 0; i < 58; i++) {
            // Players and the ref are kept while within one sprite size of the canvas, posts
            // within one net size, corners only when strictly inside it, and the ball and pointer
            // anchors always.
            if ((i < 22 || i == 53) && screenPos[i][0] > -playerSpriteWidth && screenPos[i][0] < screenWidth + playerSpriteWidth
                    && screenPos[i][1] > -playerSpriteHeight && screenPos[i][1] < canvasHeight + playerSpriteHeight
                    || i >= 49 && i < 53 && screenPos[i][0] > -netWidth && screenPos[i][0] < screenWidth + netWidth
                    && screenPos[i][1] > -netHeight && screenPos[i][1] < canvasHeight + netHeight
                    || i >= 54 && i < 58 && screenPos[i][0] > 0 && screenPos[i][0] < screenWidth && screenPos[i][1] > 0 && screenPos[i][1] < canvasHeight
                    || i >= 44 && i < 46 || i >= 46 && i < 49) {
                if (i < 22) {
                    drawList[drawCount][0] = 0;
                    drawList[drawCount][1] = i / 11;
                    drawList[drawCount][2] = i % 11;
                    // Only players that pass culling advance their animation, so an off-screen
                    // player's tick counter stays where it was.
                    advanceAnimation(Board.cells[drawList[drawCount][1]][drawList[drawCount][2]]);
                } else if (i == 44) {
                    drawList[drawCount][0] = 2;
                } else if (i == 45) {
                    drawList[drawCount][0] = 3;
                } else if (i == 46) {
                    drawList[drawCount][0] = 4;
                } else if (i == 47) {
                    drawList[drawCount][0] = 5;
                } else if (i == 48) {
                    drawList[drawCount][0] = 6;
                } else if (i < 53) {
                    // Posts 49..52 become kinds 7..10; paint subtracts 7 to get the net frame and
                    // its netPositions pair.
                    drawList[drawCount][0] = (i - 49) + 7;
                } else if (i == 53) {
                    drawList[drawCount][0] = 12;
                    // The ref entry stores Controller.activeTeam() as team and ref[13] as index;
                    // paint uses them for the palette and the keeper bit.
                    drawList[drawCount][1] = Controller.activeTeam();
                    drawList[drawCount][2] = Board.refs[Board.focus][13];
                } else if (i < 58) {
                    drawList[drawCount][0] = (i - 54) + 13;
                }
                // The screenPos slot lets the sort and paint find the anchor again.
                drawList[drawCount][3] = i;
                drawCount++;
            }
        }

        // -1 marks a free slot.
        for (int slot = 0; slot < depthSlotCount; slot++) {
            depthSlots[slot] = -1;
        }

        // depth sort: each entry takes the nearest free slot for its screen row
        for (byte entry = 0; entry < drawCount; entry++) {
            // Rows below the canvas share the bottom depth, so the last normal slot is 240 at 480
            // rows.
            int depth = screenPos[drawList[entry][3]][1];
            if (depth > screenHeight) {
                depth = screenHeight;
            }
            // Pointer anchors take depths past every other entry so they come last. Trace: kind 4
            // (519) takes slot 259, kind 5 (518) finds 259 taken and moves to 258, kind 6 (517)
            // finds 258 taken and moves to 257.
            if (drawList[entry][0] == 4) {
                depth = screenHeight + 39;
            } else if (drawList[entry][0] == 5) {
                depth = screenHeight + 38;
            } else if (drawList[entry][0] == 6) {
                depth = screenHeight + 37;
            }
            int slot;
            if ((slot = depth >> 1) < 0) {
                slot = 0;
            }
            // An entry whose slot is past the end is left out of the paint order.
            if (slot < depthSlotCount) {
                // On a clash, entries in the lower three quarters (depth at least screenHeight /
                // 4, 120 rows) step to a lower slot and those nearer the top step higher. Example:
                // two players at y 300 share slot 150; the second goes to 149 and is painted
                // first.
                while (depthSlots[slot] >= 0) {
                    if (depth >= screenHeight >> 2) {
                        slot--;
                    } else {
                        slot++;
                    }
                }
                // drawList has at most 58 rows, so the row index fits in a byte.
                depthSlots[slot] = entry;
            }
        }

        if (eventActive) {
            int type = -1;
            // Events of type 9 never open a panel here.
            if (eventType != 9) {
                type = randomEvent;
            }

            // While an event lasts this runs every frame. startPanelTransition restarts only from
            // state 5 or on a negative delay, but it resets transitionDelay to 40 each time, so a
            // shown panel cannot time out before the event ends.
            if (GameState.state != 7 && type >= 0) {
                Config.showPanel(7);
                Config.menuArgs[0] = messageId + randomEvent;
                Config.needsRedraw = 1;
                startPanelTransition(0, 40);
            }
        }

        // startEvent sets eventTimer to 40, so an event lasts 40 updates before startEvent(false,
        // -1) clears it.
        if (eventActive && --eventTimer == 0) {
            startEvent(false, -1);
        }

        // In the tutorial a shown panel has its delay set to 2 every frame and the decrement below
        // leaves 1, so state 2 never times out there.
        if (transitionState == 2 && Controller.gameMode == 5) {
            transitionDelay = 2;
        }

        // States 0, 1, 3 and 4 advance once transitionStep exceeds 4. State 2 advances when
        // transitionDelay runs out; because || short-circuits, the delay is only decremented when
        // the first part is false. State 5 never advances here.
        if (transitionState != 5 && transitionState != 2 && transitionStep > 4 || --transitionDelay <= 0 && transitionState == 2 && transitionStep > 4) {
            // When a shown panel times out while Config content can still scroll, it scrolls one
            // step and stays open for 20 more updates instead of closing.
            if (transitionState == 2 && Config.scrollPos + Config.scrollStep < Config.scrollMax) {
                Config.scrollPos += Config.scrollStep;
                transitionDelay = 20;
                transitionStep = 0;
                return;
            }
            transitionState++;
            transitionStep = 0;
        }

        // startPanelTransition sets the step to -1, so a new transition begins at 0 after this
        // increment.
        transitionStep++;
    }

    public static void paint(GraphicsWrapper graphics) {
        graphics.setClip(0, 0, 360, 480);
        graphics.setClip(0, 0, 360, canvasHeight);
        // Clears the whole logical screen in one colour before anything else is drawn.
        graphics.setColor(7842372);
        graphics.fillRect(0, 0, 360, 480);
        graphics.setClip(0, 0, 360, canvasHeight);

        if (kitVariant == 0) {
            graphics.setColor(12249238);
        } else {
            graphics.setColor(10933378);
        }
        // 14 values are 7 points, so drawLines draws six joined segments; the area arrays below
        // pass 8, three segments each.
        drawLines(graphics, outerLines, 14);

        if (kitVariant == 0) {
            graphics.setColor(12249238);
        } else {
            graphics.setColor(10933378);
        }
        drawLines(graphics, markingLines, 14);

        drawLines(graphics, areaLinesTop, 8);
        drawLines(graphics, areaLinesBottom, 8);
        drawLines(graphics, smallAreaTop, 8);
        drawLines(graphics, smallAreaBottom, 8);
        graphics.setColor(12249238);
        // The first seven marks are tiles copied from markSources when they overlap the view; the
        // last three are plain rectangles in the current colour, left to the clip.
        for (int mark = 0; mark < 10; mark++) {
            // Centre minus half the size gives the top-left corner: a centre of (100, 50) and size
            // 10 by 6 start at (95, 47).
            int left = markCenters[mark << 1] - (markSizes[mark << 1] >> 1);
            int top = markCenters[(mark << 1) + 1] - (markSizes[(mark << 1) + 1] >> 1);
            int width = markSizes[mark << 1];
            int height = markSizes[(mark << 1) + 1];
            if (mark < 7) {
                int sourceX = markSources[mark << 1];
                int sourceY = markSources[(mark << 1) + 1];
                if (left + width >= cameraX && left <= cameraX + 360 && top + height >= cameraY && top <= cameraY + canvasHeight) {
                    graphics.canvas.drawTile(left - cameraX, top - cameraY, width, height, sourceX, sourceY);
                }
            } else {
                graphics.fillRect(left - cameraX, top - cameraY, width, height);
            }
        }

        // Ground cross under Controller.target in aiming phases for the controlling team, drawn
        // before the sprites so players cover it.
        if ((Controller.phase == 1024 && Controller.subPhase == 16384 || Controller.phase == 8192 && Controller.isTackling()) && (Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
            projectPoint(Controller.target[0], Controller.target[1], 0);
            projected[0] -= cameraX;
            projected[1] -= cameraY;
            graphics.setClip(0, 0, 360, canvasHeight);
            graphics.setColor(16711935);
            graphics.setColor(4227080);
            graphics.fillRect(projected[0] - 4, projected[1] - 1, 8, 2);
            graphics.fillRect(projected[0] - 1, projected[1] - 2, 2, 4);
        }

        // Slots run top to bottom of the screen, so entries nearer the bottom are painted over
        // those above.
        for (int slot = 0; slot < depthSlotCount; slot++) {
            byte entry = depthSlots[slot];
            if (entry >= 0) {
                if (drawList[entry][0] != 0 && drawList[entry][0] != 12) {
                    if (drawList[entry][0] == 2) {
                        graphics.setClip(0, 0, 360, canvasHeight);
                        // Flag 0x20000 hides both the shadow and the ball.
                        if ((Board.ball[10] & 0x20000) == 0) {
                            graphics.setColor(2774289);
                            int shadowX = screenPos[drawList[entry][3]][0] - 2;
                            int shadowY = screenPos[drawList[entry][3]][1] - 2;
                            // The shadow sits at the ground anchor; the ball is drawn at the
                            // projection including height, moved 3 left and 5 up to centre it on
                            // that point.
                            graphics.canvas.fillArc(shadowX, shadowY, 3, 2, 0, 360);
                            projectPoint(Board.ball[0], Board.ball[1], Board.ball[2]);
                            projected[0] -= cameraX;
                            projected[1] -= cameraY;
                            projected[0] -= 3;
                            projected[1] -= 5;
                            ballFrame = Board.ball[13] >> 2 & 3;
                            // Frames are 7x7 cells stacked down the image; a frame whose top
                            // passes the image height moves to a second column at x 7. Example
                            // with a 14-pixel-high image: frame 1 is at (0, 7) and frame 3 at (7,
                            // 7). The bounds check skips any cell lying outside the image.
                            int frameX = ballFrame * 7 > ballImage.content.getHeight() ? 7 : 0;
                            int frameY = ballFrame * 7 > ballImage.content.getHeight() ? ballFrame * 7 - ballImage.content.getHeight() : ballFrame * 7;
                            if (frameX + 7 <= ballImage.content.getWidth() && frameY + 7 <= ballImage.content.getHeight()) {
                                graphics.drawSprite(ballImage, frameX, frameY, 7, 7, 0, projected[0], projected[1], 20);
                            }
                        }
                    } else if (drawList[entry][0] != 4 && drawList[entry][0] != 5 && drawList[entry][0] != 6) {
                        if (drawList[entry][0] >= 7 && drawList[entry][0] <= 10) {
                            int net = drawList[entry][0] - 7;
                            // Each net is drawn at its fixed position minus the camera; the sorted
                            // anchor only sets when it is drawn.
                            netSprite.draw(graphics, netPositions[net << 1] - cameraX, netPositions[(net << 1) + 1] - cameraY, net, 0, 20);
                        }
                    } else {
                        // Pointer kinds draw nothing here; their camera-relative anchors are saved
                        // for the pointer pass below, which runs after all sprites.
                        pointerPositions[(drawList[entry][0] - 4) << 1] = (short) screenPos[drawList[entry][3]][0];
                        pointerPositions[((drawList[entry][0] - 4) << 1) + 1] = (short) screenPos[drawList[entry][3]][1];
                    }
                } else {
                    int[] player;
                    if (drawList[entry][0] == 0) {
                        player = Board.cells[drawList[entry][1]][drawList[entry][2]];
                    } else {
                        player = Board.refs[Board.focus];
                    }
                    // Frame from the animation counter and heading; see currentFrame.
                    int frame = currentFrame(player);
                    int keeper = 0;
                    // Index 0 counts as the keeper; for a ref entry the index is ref[13].
                    if (drawList[entry][2] == 0) {
                        keeper = 1;
                    }
                    // Packs team into bit 8, sprite group from animInfo[anim][1] into bits 6..7,
                    // keeper into bit 5 and five bits of player[44] below; only team, group and
                    // keeper are unpacked here.
                    int spriteFlags = (drawList[entry][1] & 1) << 8 | (animInfo[player[51]][1] & 3) << 6 | (keeper & 1) << 5
                            | (player[44] >> 3 & 3) << 3 | (player[44] >> 1 & 3) << 1 | player[44] & 1;
                    graphics.setClip(0, 0, 360, canvasHeight);
                    int withBall = (player[10] & 0x2000) != 0 ? 1 : 0;
                    // Sprites are anchored 24 pixels left of and 48 above the projected feet.
                    int x = screenPos[drawList[entry][3]][0] - 24;
                    int y = screenPos[drawList[entry][3]][1] - 48;
                    int palette = spriteFlags >> 8 & 1;
                    int group = spriteFlags >> 6 & 3;
                    // Keepers use shared palette 2, except group 2, whose layer 0 was loaded with
                    // its single palette 0; outfield players use 0 or 1 by team.
                    if ((spriteFlags >> 5 & 1) != 0) {
                        if (group == 2) {
                            palette = 0;
                        } else {
                            palette = 2;
                        }
                    }
                    graphics.setClip(0, 0, 360, canvasHeight);
                    // Only layer 0 and the first leg layer take the team palette; the other layers
                    // use palette 0.
                    playerSprites[group][0].draw(graphics, x, y, frame, palette, 0);
                    playerSprites[group][1].draw(graphics, x, y, frame, 0, 0);
                    playerSprites[group][2].draw(graphics, x, y, frame, 0, 0);
                    playerSprites[group][3].draw(graphics, x, y, frame, 0, 0);
                    // A lookup value equal to the table length means the frame has no separate
                    // legs.
                    if (legLookup[group][frame] != legLookup[group].length) {
                        legSprites[0].draw(graphics, x, y, legLookup[group][frame], palette, 0);
                        legSprites[1].draw(graphics, x, y, legLookup[group][frame], 0, 0);
                    }
                    if (withBall != 0) {
                        ballOverlaySprites[group].draw(graphics, x, y, frame, 0, 0);
                    }
                    graphics.setClip(0, 0, 360, canvasHeight);
                }
            }
        }

        // Labels the two soft key corners at the bottom, each boxed twice one pixel apart,
        // whenever state 7 is not showing.
        if (GameState.state != 7) {
            CompactString leftKey = new CompactString("*");
            CompactString rightKey = new CompactString("#");
            FontUtil.drawText(leftKey, 10, 400, 33);
            FontUtil.drawText(rightKey, 330, 400, 33);
            graphics.drawRect(0, 380, 40, 40);
            graphics.drawRect(1, 379, 40, 40);
            graphics.drawRect(320, 380, 40, 40);
            graphics.drawRect(319, 379, 40, 40);
        }

        // Second cross at Controller.target's height, drawn over the sprites.
        if ((Controller.phase == 1024 && Controller.subPhase == 0x4000 || Controller.phase == 8192 && Controller.isTackling()) && (Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
            projectPoint(Controller.target[0], Controller.target[1], Controller.target[2]);
            projected[0] -= cameraX;
            projected[1] -= cameraY;
            graphics.setClip(0, 0, 360, canvasHeight);
            graphics.setColor(16711935);
            graphics.setColor(16316416);
            graphics.fillRect(projected[0] - 4, projected[1] - 1, 8, 2);
            graphics.fillRect(projected[0] - 1, projected[1] - 4, 2, 8);
        }

        // Tutorial stages open panel 5 or 13 from paint; stage 4 is guarded by counter 2 not yet
        // being 396, so it fires once.
        if (GameState.state != 7 && Controller.gameMode == 5) {
            if (TutorialRunner.stage == 1) {
                Config.counters[2] = 459;
                Config.counters[3] = TutorialRunner.messageArg;
                Config.showPanel(5);
                Config.needsRedraw = 1;
            } else if (TutorialRunner.stage == 4 && Config.counters[2] != 396) {
                Config.counters[2] = 396;
                Config.counters[3] = 0;
                Config.showPanel(5);
                Config.needsRedraw = 1;
            } else if (TutorialRunner.stage == 6 || TutorialRunner.stage == 7) {
                Config.showPanel(13);
                Config.needsRedraw = 1;
            }
        }

        int meterY = -1;
        int meterX = -1;
        // The meter sits 30 pixels left of the projected player point with its top 67 pixels above
        // it; when neither branch applies meterX and meterY stay -1.
        if (ZoneTracker.mode == 1) {
            if (Board.controlledPlayer != null) {
                projectPoint(Board.controlledPlayer[0], Board.controlledPlayer[1], Board.controlledPlayer[2]);
                projected[0] -= cameraX + 30;
                projected[1] -= cameraY;
                meterX = projected[0];
                meterY = projected[1];
            } else if (Controller.subPhase == 0x8000 || Controller.phase == 2048) {
                projectPoint(Controller.runner[0], Controller.runner[1], 0);
                projected[0] -= cameraX + 30;
                projected[1] -= cameraY;
                meterX = projected[0];
                meterY = projected[1];
            }
            // The bar is 60 pixels wide with 4-pixel end caps, leaving a 52-pixel interior from
            // barStart.
            int barStart = meterX + 4;
            int barEnd = meterX + 60 - 4;
            if (ZoneTracker.fixedBand == 0) {
                graphics.setClip(0, 0, 360, canvasHeight);
                skillBarSprite.draw(graphics, meterX, meterY - 67, 0, 0, 0);
                skillBarSprite.draw(graphics, meterX + 60 - 4, meterY - 67, 3, 0, 0);

                // The middle frame is tiled every 4 pixels between the caps.
                for (int x = barStart; x <= barEnd - 4; x += 4) {
                    skillBarSprite.draw(graphics, x, meterY - 67, 1, 0, 0);
                }

                for (int zone = 0; zone < ZoneTracker.rangeCount; zone++) {
                    // Zone bounds are on the 0..100 bar and map to the 52-pixel interior.
                    int x1 = barStart + ZoneTracker.ranges[zone << 1] * 520 / 1000;
                    int x2 = barStart + ZoneTracker.ranges[(zone << 1) + 1] * 520 / 1000;
                    // A one-pixel zone is collapsed to zero width.
                    if (x2 - x1 == 1) {
                        x2 = x1;
                    }

                    // Clipping to the zone trims the 4-pixel fill tiles to its exact width.
                    graphics.setClip(x1, meterY - 67, x2 - x1, 12);

                    // Zones of 7 pixels or less get no fill. Example: range 50..75 gives x1 =
                    // barStart + 26 and x2 = barStart + 39; 26 < 32, so tiles run from x1 to x2 +
                    // 4.
                    if (x1 < x2 + 4 - 11) {
                        for (int x = x1; x <= x2 + 4; x += 4) {
                            skillFillSprite.draw(graphics, x + 1, meterY - 67, 2, 0, 0);
                        }
                    }
                }
            } else {
                // With a fixed band the interior is three solid bands of 10, 22 and 22 pixels
                // instead of the zones.
                graphics.setClip(0, 0, 360, canvasHeight);
                int s1 = meterX + 4;
                graphics.setColor(16776960);
                graphics.fillRect(s1, meterY - 67, 10, 12);
                graphics.setColor(16746496);
                graphics.fillRect(s1 + 10, meterY - 67, 22, 12);
                graphics.setColor(16711680);
                graphics.fillRect(s1 + 10 + 22, meterY - 67, 22, 12);
            }
            graphics.setClip(0, 0, 360, canvasHeight);
            // Cursor 0..100 maps to 0..49 px from the bar's inner edge.
            int cursor = ZoneTracker.position * 490 / 1000;
            // Example: position 50 gives 50 * 490 / 1000 = 24 pixels.
            skillBarSprite.draw(graphics, meterX + cursor + 4, meterY - 67, 4, 0, 0);
        }

        // Pointers use the anchors saved in the depth walk, already shifted by the camera; they
        // are skipped during phase 1 when any of subPhase bits 0x100f are set.
        if (Controller.phase != 1 || (Controller.subPhase & 0x100f) == 0) {
            graphics.setClip(0, 0, 360, canvasHeight);
            for (int pointer = 0; pointer < 3; pointer++) {
                projected[0] = pointerPositions[pointer << 1];
                projected[1] = pointerPositions[(pointer << 1) + 1];
                if ((projected[0] != -999 || projected[1] != -999) && GameState.state != 7) {
                    // Loose means none of ball flags 0x20, 0x40 and 0x80 is set.
                    int ballLoose = (Board.ball[10] & 0xe0) == 0 ? 1 : 0;
                    int style = 0;
                    switch (pointer) {
                        case 0:
                            // Skips pointer 0 when ZoneTracker.mode is 1 or the phase is
                            // 0x4000000.
                            if (ZoneTracker.mode != 1 && Controller.phase != 0x4000000) {
                                break;
                            }
                            continue;

                        case 1:
                            // Pointers 1 and 2 need an owner candidate and bit 1 in the
                            // controlling team's flags, and are hidden while the ball is loose
                            // outside phases 32, 64 and 8192. Pointer 2 is also hidden in phase
                            // 8192.
                            if (Controller.defender == null && Controller.marker == null || (Board.playerFlags[Controller.controlTeam][0] & 2) == 0
                                    || (Board.playerFlags[Controller.controlTeam][0] & 2) == 2 && ballLoose != 0 && Controller.phase != 64 && Controller.phase != 32 && Controller.phase != 8192) {
                                continue;
                            }
                            style = 4;
                            break;

                        case 2:
                            if (Controller.receiver == null && Controller.holder == null && Controller.extra == null || Controller.phase == 8192 || (Board.playerFlags[Controller.controlTeam][0] & 2) == 0
                                    || (Board.playerFlags[Controller.controlTeam][0] & 2) == 2 && ballLoose != 0 && Controller.phase != 64 && Controller.phase != 32 && Controller.phase != 8192) {
                                continue;
                            }
                            if (projected[0] < 0 && (Controller.phase == 0x4000000 || Controller.phase == 0x20000000) && Controller.extra != null) {
                                projected[0] = Controller.extra[0];
                                projected[1] = Controller.extra[1];
                            }
                            style = 2;
                            break;

                        default:
                            break;
                    }

                    int blink = 0;
                    // Everything down to the draw runs only outside game mode 3, outside match
                    // mode 4 of game mode 1, and not in phase 1 with subPhase bits 0x1ea00; in
                    // those cases no pointer is drawn.
                    if (Controller.gameMode != 3 && (Controller.gameMode != 1 || Controller.matchMode != 4) && (Controller.phase != 1 || (Controller.subPhase & 0x1ea00) == 0)) {
                        if ((Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
                            // With ball flag 0x20 the controlling team sees no pointers.
                            if ((Board.ball[10] & 0x20) != 0) {
                                continue;
                            }
                            // Fire makes pointers 1 and 2 blink, except that pointer 1 is dropped
                            // when a receiver exists outside phase 64.
                            if (Controller.firePressed && (pointer == 1 || pointer == 2)) {
                                if (Controller.receiver != null && pointer == 1 && Controller.phase != 64) {
                                    continue;
                                }
                                blink = 1;
                            }
                            if (Controller.phase != 0x4000000 && Controller.lastTouch != null) {
                                if (Controller.lastTouch == Controller.defender && pointer == 1) {
                                    blink = 1;
                                }
                                if (Controller.lastTouch == Controller.receiver && pointer == 2) {
                                    blink = 1;
                                }
                            }
                        }

                        // On odd frames a blinking pointer alternates styles 5 and 1, starting
                        // with 5; even frames keep the style from the switch, giving base, 5,
                        // base, 1 over four frames.
                        if (blink != 0 && (frameCount & 1) != 0) {
                            if (pointerBlink[pointer]) {
                                style = 1;
                                pointerBlink[pointer] = false;
                            } else {
                                style = 5;
                                pointerBlink[pointer] = true;
                            }
                        }

                        if (pointer == 1 || pointer == 2) {
                            // Pointer 1 checks the defender and pointer 2 the receiver; without
                            // one the pointer is skipped even if the marker, holder or extra
                            // placed the anchor.
                            int[] marked;
                            if (pointer == 1) {
                                marked = Controller.defender;
                            } else {
                                marked = Controller.receiver;
                            }

                            if (marked == null) {
                                continue;
                            }
                            // Style 3 flags a marked player past the other team's offside line in
                            // the team's attacking direction, when offside is called.
                            if (Config.offsideOn == 1 && ((Board.playerFlags[Controller.activeTeam()][0] & 1) == 1 && marked[1] < Controller.offsideLine[Controller.activeTeam() ^ 1]
                                    || (Board.playerFlags[Controller.activeTeam()][0] & 1) == 0 && marked[1] > Controller.offsideLine[Controller.activeTeam() ^ 1])) {
                                style = 3;
                            }
                        }

                        // Moves the anchor from the feet to above the head, 12 left and 54 up.
                        projected[0] -= 12;
                        projected[1] -= 54;
                        int height = screenHeight;
                        int frame = 0;
                        int spriteWidth = pointerSprite.getFrameWidth(0);
                        int spriteHeight = pointerSprite.getFrameHeight(0);

                        // Pointers off both the left and the top edge are skipped. Otherwise
                        // they stick to the edge: frame +1 left, +3 right, +2 top, and frame 4
                        // replaces all of these when the owner has the glyph flag.
                        if (projected[0] >= 0 || projected[1] >= 0) {
                            // pointers outside the view stick to the screen edge
                            if (projected[0] < 0) {
                                frame++;
                                projected[0] = 0;
                                if (projected[1] < 0) {
                                    projected[1] = 0;
                                } else if (projected[1] > height - spriteWidth) {
                                    projected[1] = height - spriteWidth;
                                }
                            } else if (projected[0] > screenWidth - spriteHeight) {
                                frame += 3;
                                projected[0] = screenWidth - spriteHeight - spriteHeight;
                                if (projected[1] < 0) {
                                    projected[1] = 0;
                                } else if (projected[1] > height - spriteWidth) {
                                    projected[1] = height - spriteWidth;
                                }
                            }

                            // The top clamp adds 2 to the frame; the bottom clamp only moves the
                            // pointer.
                            if (projected[1] < 0) {
                                frame += 2;
                                projected[1] = 0;
                            } else if (projected[1] > height - spriteHeight) {
                                projected[1] = height - spriteHeight - spriteHeight;
                            }

                            int[] owner = null;
                            switch (pointer) {
                                case 0:
                                    owner = Board.controlledPlayer;
                                    break;

                                case 1:
                                    owner = Controller.defender;
                                    break;

                                case 2:
                                    owner = Controller.receiver;
                                    break;

                                default:
                                    break;
                            }

                            // A pointer is drawn only when its owner is non-null.
                            if (owner != null) {
                                if ((Config.squadTexts[0][owner[54] * 3 + 2][0] & 8) != 0) {
                                    frame = 4;
                                }

                                pointerSprite.draw(graphics, projected[0], projected[1], frame, style, 0);
                            }
                        }
                    }
                }
            }
        }
        if (Controller.gameMode != 5) {
            // The HUD is hidden in state 7 and in any phase with one of bits 0x40000088.
            if (GameState.state != 7 && (Controller.phase & 0x40000088) == 0) {
                // Names and scores are skipped in game mode 2, and in phase 1 subphase 512 when
                // the active team equals bit 0 of ball[14].
                if (Controller.gameMode != 2 && (Controller.phase != 1 || Controller.subPhase != 512 || Controller.activeTeam() != (Board.ball[14] & 1))) {
                    if (Controller.phase != 1 || (Controller.subPhase & 0x1003) == 0) {
                        graphics.setClip(0, 0, 360, 480);
                        Config.drawString(graphics, 26, hudY, 0, Config.teamNames[0], Config.teamNames[0].length, 20);
                        Config.drawString(graphics, 141, hudY, 0, Config.teamNames[1], Config.teamNames[1].length, 20);
                        short homeScore;
                        // Normal play reads element 6 of each team's flags; game mode 3, and match
                        // mode 4 of game mode 1, read element 15.
                        if (Controller.gameMode != 3 && (Controller.gameMode != 1 || Controller.matchMode != 4)) {
                            homeScore = Board.playerFlags[0][6];
                        } else {
                            homeScore = Board.playerFlags[0][15];
                        }
                        // Two characters with a leading space under 10: 7 gives " 7", 12 gives
                        // "12".
                        if (homeScore >= 10) {
                            scoreText.setCharAt(0, (char) (homeScore / 10 + 48));
                            scoreText.setCharAt(1, (char) (homeScore - 10 + 48));
                        } else {
                            scoreText.setCharAt(0, ' ');
                            scoreText.setCharAt(1, (char) (homeScore + 48));
                        }
                        Config.drawString(graphics, 51, hudY, 0, scoreText, 2, 20);
                        short awayScore;
                        if (Controller.gameMode != 3 && (Controller.gameMode != 1 || Controller.matchMode != 4)) {
                            awayScore = Board.playerFlags[1][6];
                        } else {
                            awayScore = Board.playerFlags[1][15];
                        }
                        if (awayScore >= 10) {
                            scoreText.setCharAt(0, (char) (awayScore / 10 + 48));
                            scoreText.setCharAt(1, (char) (awayScore - 10 + 48));
                        } else {
                            scoreText.setCharAt(0, ' ');
                            scoreText.setCharAt(1, (char) (awayScore + 48));
                        }
                        Config.drawString(graphics, 166, hudY, 0, scoreText, 2, 20);
                    }
                    if ((Controller.phase != 1 || (Controller.subPhase & 0x1003) == 0) && Controller.gameMode != 3 && Controller.matchMode != 4) {
                        // Example: period start 45, minutes 2 and seconds 7 give " 47:07"; from
                        // 100 minutes the hundreds digit goes into character 0, so 105 shows as
                        // "105".
                        int minute = Controller.periodStart[Controller.matchMode] + Controller.minutes;
                        if (minute >= 100) {
                            clockText.setCharAt(0, (char) (minute / 100 + 48));
                            clockText.setCharAt(1, (char) ((minute - 100) / 10 + 48));
                        } else {
                            clockText.setCharAt(1, (char) (minute / 10 + 48));
                        }
                        clockText.setCharAt(2, (char) (minute % 10 + 48));
                        clockText.setCharAt(4, (char) (Controller.seconds / 10 + 48));
                        clockText.setCharAt(5, (char) (Controller.seconds % 10 + 48));
                        Config.drawString(graphics, 83, hudY, 0, clockText, 6, 20);
                    }
                }
                // The player line is only drawn when no panel is on screen.
                if (transitionState == 5) {
                    int team = Controller.activeTeam();
                    int[] shown;
                    // Chooses who to describe; later rules override earlier ones: the defender in
                    // defending phases, the offender in phase 0x10000, and the set-piece taker or
                    // ball owner whenever the ball is owned.
                    if (Controller.gameMode != 3 && Controller.phase != 1024) {
                        if (Board.controlledPlayer != null) {
                            shown = Board.controlledPlayer;
                        } else {
                            shown = Controller.receiver;
                        }
                    } else {
                        shown = Controller.penaltyKicker;
                        team = Controller.penaltyTeam;
                    }
                    if ((Controller.phase & 0x20) != 0 || (Controller.phase & 0x40) != 0 && (Controller.subPhase & 0x40000) != 0
                            || (Controller.phase & 0x2000) != 0 && !Controller.isTackling() && Controller.defender != null) {
                        shown = Controller.defender;
                    }
                    int hidden = 0;
                    if (shown == null) {
                        // With nobody chosen the line hides unless the phase has one of bits
                        // 0x2400c300, or is phase 1 with subPhase bits 0x30, and the controlling
                        // team's bit 1 is set; then the active team's index 0 player is shown.
                        if ((Controller.phase & 0x2400c300) == 0 && (Controller.phase != 1 || (Controller.subPhase & 0x30) == 0)
                                || (Board.playerFlags[Controller.controlTeam][0] & 2) != 2) {
                            hidden = 1;
                        } else {
                            shown = Board.cells[Controller.activeTeam()][0];
                        }
                    }
                    if (Controller.phase == 0x10000) {
                        shown = Controller.offender;
                        team = Controller.ownerIdx ^ 1;
                        hidden = 0;
                    }
                    if (Board.ballOwned() || Controller.phase == 1 && (Controller.subPhase == 0x100000 || Controller.subPhase == 512 || Controller.subPhase == 0x400)) {
                        if (Controller.setPieceTaker != null) {
                            shown = Controller.setPieceTaker;
                        } else {
                            shown = Board.ballOwner();
                        }
                        hidden = 0;
                    }
                    if (Controller.phase != 8 && Controller.phase != 0x40000000
                            && (shown != null || (Board.playerFlags[Controller.controlTeam][0] & 2) == 2 && Controller.subPhase == 0x40000
                            || Controller.gameMode == 3 || Controller.phase == 1024)
                            && (Controller.phase != 1 || (Controller.subPhase & 0x1003) == 0) && hidden == 0) {
                        // The active team's names are in squadTexts row 0; the other team's row is
                        // Config.otherTeamRow.
                        int row = team == Controller.activeTeam() ? 0 : Config.otherTeamRow;
                        CompactString name = Config.makeText(Config.squadTexts[row][shown[54] * 3], 0, -1);
                        Config.drawString(graphics, 54, nameY, 0, name, name.length, 20);
                        int numberLength = Config.getTextLength(name, Config.squadPositions[Board.playerFlags[Controller.activeTeam()][4]][shown[13]] + 21, 0);
                        Config.drawString(graphics, 26, nameY, 0, name, numberLength, 1);
                        graphics.setClip(0, 0, 360, 480);
                        // Icons run right to left from cardX + 8, each moving the next one left by
                        // its width plus 2.
                        cardOffset = 3;
                        // cardX is 102 plus eight frame-0 widths.
                        int cardX = 102 + (cardSprite.getFrameWidth(0) << 3);
                        // shown[43] of 1 or 2 picks card frame 1 or 2; flag 0x1000000 adds frame 3
                        // and the glyph bit in the squad text adds frame 6.
                        if (shown[43] == 1) {
                            cardSprite.draw(graphics, cardX + 11 - cardOffset, nameY + 3, 1, 0, 24);
                            cardOffset += cardSprite.getFrameWidth(1) + 2;
                        } else if (shown[43] == 2) {
                            cardSprite.draw(graphics, cardX + 11 - cardOffset, nameY + 3, 2, 0, 24);
                            cardOffset += cardSprite.getFrameWidth(1) + 2;
                        }
                        if ((shown[10] & 0x1000000) != 0) {
                            cardSprite.draw(graphics, cardX + 11 - cardOffset, nameY + 3, 3, 0, 24);
                            cardOffset += cardSprite.getFrameWidth(3) + 2;
                        }
                        if (Controller.subPhase != 4 && Controller.subPhase != 8 && (Config.squadTexts[0][shown[54] * 3 + 2][0] & 8) != 0) {
                            cardSprite.draw(graphics, cardX + 11 - cardOffset, nameY + 3, 6, 0, 24);
                        }
                    }
                    int stamina;
                    if (hidden != 0) {
                        stamina = 0;
                    } else {
                        // Stamina spans 1..91 pixels from the table value: 2500 gives 2500 * 90 /
                        // 5000 + 1 = 46.
                        stamina = Config.staminaTable[shown[45]] * 90 / 5000 + 1;
                    }
                    if ((Controller.phase != 1 || (Controller.subPhase & 0x1003) == 0) && hidden == 0) {
                        graphics.setColor(16128);
                        graphics.setColor(7601967);
                        // The whole 90-pixel bar is filled first, then the part right of the
                        // stamina value is painted over in the other colour.
                        graphics.fillRect(12, staminaY, 90, 3);
                        graphics.setColor(16128);
                        graphics.fillRect(stamina + 12, staminaY, 90 - stamina, 3);
                    }
                }
                // During phase 1 with subPhase bit 0, both team names are centred at screenHeight
                // / 16 * 2 and * 4 (60 and 120 at 480), with scores after them unless match mode
                // is 0, and a message line at * 3 in match mode 0.
                if (Controller.phase == 1 && (Controller.subPhase & 1) != 0) {
                    Config.textBuffer.setLength(0);
                    Config.textBuffer.append(Config.names[0]);
                    if (Controller.matchMode != 0) {
                        Config.textBuffer.append(" " + Board.playerFlags[0][6]);
                    }
                    Config.drawString(graphics, screenWidth >> 1, screenHeight >> 4 << 1, 0, Config.textBuffer, Config.textBuffer.length, 17);
                    if (Controller.matchMode == 0) {
                        Config.getTextLength(Config.messageText, 271, 7);
                        Config.drawString(graphics, screenWidth >> 1, (screenHeight >> 4) * 3, 0, Config.messageText, Config.messageText.length, 17);
                    }
                    Config.textBuffer.setLength(0);
                    Config.textBuffer.append(Config.names[1]);
                    if (Controller.matchMode != 0) {
                        Config.textBuffer.append(" " + Board.playerFlags[1][6]);
                    }
                    Config.drawString(graphics, screenWidth >> 1, screenHeight >> 4 << 2, 0, Config.textBuffer, Config.textBuffer.length, 17);
                }
            }

            // Picks at most one centred message from the phase; -1 means none.
            if (GameState.state != 7) {
                int message = -1;
                if (Controller.phase == 4) {
                    switch (Controller.outcome) {
                        case Controller.SAVED:
                            message = 1;
                            break;

                        case Controller.GOAL:
                            message = 0;
                            break;

                        case Controller.WIDE:
                            message = 2;
                            break;

                        case Controller.POST:
                            // Variant 4 of the post outcome has its own message.
                            if (Controller.variant == 4) {
                                message = 19;
                                break;
                            }
                            message = 3;
                            break;

                        default:
                            break;
                    }
                } else if (Controller.phase == 1) {
                    if (Controller.subPhase == 8) {
                        switch (Controller.matchMode) {
                            case 0:
                                if (Controller.minutes <= 0) {
                                    message = 4;
                                }
                                break;

                            case 1:
                                if (Controller.minutes <= 0) {
                                    message = 5;
                                }
                                break;

                            case 2:
                            case 3:
                                if (Controller.minutes <= 0) {
                                    message = 6;
                                }
                                break;

                            default:
                                break;
                        }
                    } else if (Controller.subPhase == 512) {
                        message = 16;
                    } else if (Controller.subPhase == 1024) {
                        message = 15;
                    }
                } else if (Controller.phase == 0x10000) {
                    if (Controller.variant == 3) {
                        if (Controller.offender[43] == 2) {
                            message = 13;
                        } else {
                            message = 12;
                        }
                    }
                } else if (Controller.phase == 8) {
                    switch (Controller.matchMode) {
                        case 0:
                            message = 8;
                            break;

                        case 1:
                        case 3:
                            message = 20;
                            break;

                        case 2:
                            message = 18;
                            break;

                        default:
                            break;
                    }
                } else if (Controller.phase == 0x40000000) {
                    // Compares the active team's score with the other's, using element 15 in match
                    // mode 4.
                    short ownScore = Board.playerFlags[Controller.activeTeam()][6];
                    short otherScore = Board.playerFlags[Controller.activeTeam() ^ 1][6];
                    if (Controller.matchMode == 4) {
                        ownScore = Board.playerFlags[Controller.activeTeam()][15];
                        otherScore = Board.playerFlags[Controller.activeTeam() ^ 1][15];
                    }
                    if (ownScore > otherScore) {
                        message = 9;
                    } else if (ownScore == otherScore) {
                        message = 10;
                    } else {
                        message = 11;
                    }
                } else if (Controller.subPhase == 0x2000 && Controller.matchMode != 4) {
                    message = 17;
                }
                if (message >= 0) {
                    graphics.setClip(0, 0, 360, 480);
                    // The returned length limits how much of messageText is drawn.
                    int index = Config.getTextLength(Config.messageText, 271, message);
                    Config.drawString(graphics, screenWidth >> 1, screenHeight >> 1, 0, Config.messageText, index, 1);
                }
            }
        }
        // Menus 5..9 and -69 animate through the transition; any other menu, or no transition, is
        // painted directly.
        if (transitionState != 5 && (Config.menuId == 6 || Config.menuId == 7 || Config.menuId == -69 || Config.menuId == 8 || Config.menuId == 5 || Config.menuId == 9)) {
            try {
                clipY = panelY;
                clipHeight = panelHeight;
                switch (transitionState) {
                    case 0:
                    case 4:
                        // States 0 and 4 show only a one-pixel band through the panel's middle.
                        clipY = panelY + (panelHeight >> 1);
                        clipHeight = 1;
                        break;

                    case 1:
                        // State 1 opens symmetrically: a 200-pixel panel at step 2 gives a band
                        // starting 100 - 50 = 50 pixels down and 100 tall, and from step 4 it
                        // covers the panel. State 3 runs the same in reverse.
                        clipY = panelY + (panelHeight >> 1) - panelHeight / 8 * transitionStep;
                        clipHeight = GeometryUtil.min(panelHeight / 4 * transitionStep, panelHeight);
                        break;

                    case 3:
                        clipY = panelY + (panelHeight >> 1) - panelHeight / 8 * (4 - transitionStep);
                        clipHeight = panelHeight / 4 * (4 - transitionStep);
                        break;

                    default:
                        break;
                }
                graphics.setClip(0, clipY, panelWidth, clipHeight);
                // The panel background is filled only during opening, shown and closing.
                if (transitionState == 1 || transitionState == 2 || transitionState == 3) {
                    graphics.setColor(4744746);
                    graphics.fillRect(0, panelY, panelWidth, panelHeight);
                }
                if (transitionState != 0 && transitionState != 4) {
                    Config.needsRedraw = 1;
                    Config.paintMenu(graphics);
                } else {
                    if (transitionState == 0 && transitionStep == 0) {
                        // paint once unclipped to learn the panel bounds
                        int savedClipY = clipY;
                        int savedClipHeight = clipHeight;
                        clipY = 0;
                        clipHeight = 0;
                        Config.needsRedraw = 1;
                        Config.paintMenu(graphics);
                        clipY = savedClipY;
                        clipHeight = savedClipHeight;
                        // The measured panel spans the full screen width; its y and height come
                        // from Config.panelBounds.
                        panelY = Config.panelBounds[1];
                        panelWidth = screenWidth;
                        panelHeight = Config.panelBounds[3];
                    }
                    Config.setFade(0, 1, 255, 2);
                }
                graphics.setClip(0, 0, 360, 480);
                int lineColor = 0;
                int lineX = 0;
                // In states 0 and 4 two lines sweep across at the band edges: in state 0 they
                // start at screenWidth - screenWidth / 4 * step, so 270 at step 1 and 0 at step 4;
                // in state 4 they move off to the left. Their colour value grows with the step.
                if (transitionState == 0 || transitionState == 4) {
                    lineColor = 5592405 * transitionStep;
                    int shift = screenWidth / 4 * transitionStep;
                    if (transitionState == 0) {
                        lineX = screenWidth - shift;
                    } else {
                        lineX = -shift;
                    }
                }
                graphics.setColor(lineColor);
                graphics.drawLine(lineX, clipY, lineX + 360 - 1, clipY);
                graphics.drawLine(lineX, clipY + clipHeight - 1, lineX + 360 - 1, clipY + clipHeight - 1);
            } catch (Exception ignored) {
            }
        } else {
            Config.paintMenu(graphics);
        }

        // Shootout icons are drawn outside the tutorial, state 7 and phase 128.
        if (Controller.gameMode != 5 && GameState.state != 7 && Controller.phase != 128) {
            drawStatusIcons(graphics);
        }

        // Counted once per paint; updateMatch reads it for camera timing and the pointer pass for
        // blinking.
        frameCount++;
        // In state 6 a bar is drawn along the bottom edge: end frames 0 and 2 with frame 1 tiled
        // from the left piece's width up to the right piece.
        if (GameState.state == 6 && Controller.phase != 128) {
            int rightX = 360 - panelSprite.getFrameWidth(2);
            graphics.setClip(0, 0, 360, 480);
            panelSprite.draw(graphics, 0, screenHeight, 0, 0, 36);
            panelSprite.draw(graphics, rightX, screenHeight, 2, 0, 36);
            Sprite.clipTo(graphics, rightX, screenHeight);
            for (int x = panelSprite.getFrameWidth(0); x < rightX; x += panelSprite.getFrameWidth(1)) {
                panelSprite.draw(graphics, x, screenHeight, 1, 0, 36);
            }
            graphics.setClip(0, 0, 360, 480);
            graphics.setClip(0, 0, 360, 480);
            // Four direction arrows around the screen, shown only in state 6.
            arrowSprite.draw(graphics, 20, screenHeight / 2 - 10, 1, 0, 36);
            arrowSprite.draw(graphics, screenWidth - 20, screenHeight / 2 - 10, 2, 0, 40);
            arrowSprite.draw(graphics, screenWidth / 2 - 20, 60, 0, 0, 48);
            arrowSprite.draw(graphics, screenWidth / 2 - 20, screenHeight - 95, 3, 0, 32);
            graphics.setClip(0, 0, 360, 480);
        }
        // State 7 shows two arrows at the bottom in menu modes 0 and 3.
        if (GameState.state == 7 && (Config.menuMode == 0 || Config.menuMode == 3)) {
            graphics.setClip(0, 0, 360, 480);
            arrowSprite.draw(graphics, 130, 480, 0, 0, 48);
            arrowSprite.draw(graphics, 205, 480, 3, 0, 32);
            graphics.setClip(0, 0, 360, 480);
        }
    }

    /**
     * Joins points[0..count) as a polyline in projected pixels, shifting by the camera and
     * skipping segments whose ends lie on the same side outside the canvas; axis-aligned segments
     * are filled one pixel wide and others use drawLine.
     */
    private static void drawLines(GraphicsWrapper graphics, int[] points, int count) {
        for (int i3 = 0; i3 < count - 2; i3 += 2) {
            int x1 = points[i3] - cameraX;
            int y1 = points[i3 + 1] - cameraY;
            int x2 = points[i3 + 2] - cameraX;
            int y2 = points[i3 + 2 + 1] - cameraY;

            if ((x1 < 0 && x2 < 0) ||
                    (x1 > 360 && x2 > 360) ||
                    (y1 < 0 && y2 < 0) ||
                    (y1 > canvasHeight && y2 > canvasHeight)) {
                continue;
            }

            // Vertical segments are filled with height y2 - y1, which expects the points ordered
            // top to bottom.
            if (x1 == x2) {
                graphics.fillRect(x1, y1, 1, y2 - y1);
            } else if (y1 == y2) {
                // Horizontal segments may run either way; the rectangle starts at the smaller x.
                if (x1 < x2) {
                    graphics.fillRect(x1, y1, x2 - x1, 1);
                } else {
                    graphics.fillRect(x2, y1, x1 - x2, 1);
                }

            } else {
                graphics.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /**
     * Sets cameraX/cameraY so that the projected target sits at the centre of the view. When a
     * goal-related ball flag is set, the view is shifted sideways by the goal holder's heading.
     * The result is clamped to x in [0, 2224 - screenWidth] and y >= -256, with no upper bound on
     * y.
     */
    private static void computeCameraTarget() {
        // Projects the target at ground level; the shifts below act on projected[0] in pixels.
        projectPoint(targetX, targetY, 0);
        if (cameraMode == 1 && (Board.ball[10] & 0x80) != 0 && Board.shooter != null && (Board.playerFlags[Controller.controlTeam][0] & 2) == 2) {
            int headingInside = 0;
            int headingOutside = 0;
            int heading;
            // A heading strictly between 64 and 192 counts as inside and one below 64 or above 192
            // as outside; exactly 64 or 192 is neither, so no shift applies.
            if ((heading = Board.shooter[17]) <= 192 && heading >= 64) {
                if (heading < 192 && heading > 64) {
                    headingInside = 1;
                }
            } else {
                headingOutside = 1;
            }
            // Playing direction bit 0 of the controlling team flips which side gets the near
            // offset and which the far offset.
            if ((Board.playerFlags[Controller.controlTeam][0] & 1) == 1) {
                if (headingInside != 0) {
                    projected[0] -= sideOffsetNear;
                } else if (headingOutside != 0 && Board.shooter[22] != 85) {
                    projected[0] -= sideOffsetFar;
                }
            } else if (headingInside != 0 && Board.shooter[22] != 85) {
                projected[0] += sideOffsetFar;
            } else if (headingOutside != 0) {
                projected[0] += sideOffsetNear;
            }
        } else if ((Board.ball[10] & 0x80) != 0 && (Board.playerFlags[Controller.controlTeam][0] & 2) == 0 && Board.shooter != null) {
            int heading;
            if ((heading = Board.shooter[17]) <= 192 && heading >= 64) {
                if (heading < 192 && heading > 64) {
                    projected[0] -= trailOffset;
                }
            } else {
                projected[0] += trailOffset;
            }
        }

        // Centres the target: at 360 by 480 the view starts 180 left of and 240 above it, so a
        // target projected at (500, 300) gives cameraX 320 and cameraY 60.
        cameraX = projected[0] - (screenWidth >> 1);
        cameraY = projected[1] - (canvasHeight >> 1);

        if (cameraX < 0) {
            cameraX = 0;
        }
        // At 360 wide the upper bound is 1864.
        if (cameraX > 2224 - screenWidth) {
            cameraX = 2224 - screenWidth;
        }

        if (cameraY < -256) {
            cameraY = -256;
        }
    }

    // maps pitch coordinates to screen space; the pitch runs along the screen's x axis
    public static void projectPoint(int px, int py, int pz) {
        // depth counts from the end of the pitch at Board.LENGTH, so py = LENGTH gives depth 0.
        int depth = Board.LENGTH - py;
        // scaledX = px * 1509 / 256, so px 256 gives 1509.
        int scaledX = px * 1509 >> 8;
        // row is the vertical position in 8.8 fixed point; (99840 - scaledX) << 10 shifts the
        // whole difference because - binds tighter than <<. px 0 gives row 0, so a ground point at
        // px 0 lands at y (0 + 28) * 150 / 100 = 42.
        int row = (1024 - (99840 - scaledX << 10) / 294982) * scaledX >> 10;
        // column interpolates linearly in depth, from 149760 at depth 16007 to a value that
        // depends on row at depth 0.
        int column = ((16007 - depth) * (149760 - ((99840 - row) * 118 >> 8) >> 4) / 16007 << 4) + 149760;
        projected[0] = (column >> 8) + 158;
        projected[1] = (row >> 8) + 28;
        // Both axes are scaled by 1.5 after the offsets 158 and 28 are added.
        projected[0] = projected[0] * 150 / 100;
        projected[1] = projected[1] * 150 / 100;
        // Height raises the point by about 0.073 pixels per unit: pz 256 gives -1220864 >> 16 =
        // -19.
        projected[1] += pz * -4769 >> 16;
    }

    private static void drawStatusIcons(GraphicsWrapper graphics) {
        // Draws five result boxes per team at x 23 and 138, y 26, in game mode 3 or match mode 4.
        if (Controller.gameMode == 3 || Controller.matchMode == 4) {
            graphics.setClip(0, 0, 360, canvasHeight);
            for (int team = 0; team < 2; team++) {
                int left = team == 0 ? 23 : 138;
                for (int kick = 0; kick < 5; kick++) {
                    int color;
                    // Parses as kick < (kicksTaken % 10 + 1 - team) >> 1, so team 0 fills first:
                    // kicksTaken 3 fills two boxes for team 0 and one for team 1. Taken kicks get
                    // one colour for a true penaltyResults entry and another for false; untaken
                    // boxes get colour 0.
                    if (kick < Controller.kicksTaken % 10 + (1 - team) >> 1) {
                        if (Controller.penaltyResults[team][kick]) {
                            color = 65280;
                        } else {
                            color = 16711680;
                        }
                    } else {
                        color = 0;
                    }
                    // Each box is an outline with a 7x7 fill inside it, 8 pixels apart.
                    graphics.setColor(16777215);
                    graphics.drawRect(left + (kick << 3), 26, 8, 8);
                    graphics.setColor(color);
                    graphics.fillRect(left + (kick << 3) + 1, 27, 7, 7);
                }
            }
        }
    }

    private static void loadAnimations() {
        String anim = "/fifa09_xlarge.anim";
        int frames = 0;
        int extraLength = 0;
        int idx = 0;
        ResourceIndex.indexOf(anim);
        int record;
        // rows stays null when the entry is missing; the first read below then throws and
        // loadStage's handler sets errorFlag.
        byte[] rows = (record = ResourceIndex.indexOf(anim)) == -1 ? null : ArchiveReader.readEntry(record);
        idx++;
        idx++;
        idx++;
        idx++;
        // Bytes 0..3 are header; byte 3 is the format version.
        int version = rows[3] & 0xff;
        int singleByteFrames = 0;
        int hasExtra = 1;
        int sharedLength = 0;
        // Version 2 and up adds an options byte at 4: bit 0 one-byte frame numbers, bit 1 an extra
        // block per direction, bit 2 one frame count per animation. Older files use two-byte
        // frames, extra blocks and per-direction counts.
        if (version >= 2) {
            idx++;
            int options = rows[4] & 0xff;
            if ((options & 1) != 0) {
                singleByteFrames = 1;
            }
            if ((options & 2) == 0) {
                hasExtra = 0;
            }
            if ((options & 4) != 0) {
                sharedLength = 1;
            }
        }
        // Animation count as a little-endian 16-bit value.
        int countLow = rows[idx++] & 0xff;
        int animCount = (rows[idx++] & 0xff) << 8 | countLow;
        animInfo = new byte[animCount][7];
        animFrames = new short[animCount][8][];
        // Two bytes, then a two-byte entry per animation, then two more bytes are skipped unread.
        idx++;
        idx++;
        for (int i = 0; i < animCount; i++) {
            idx += 2;
        }
        idx++;
        idx++;
        int animation = 0;
        while (animation < animCount) {
            // Fields 0..5 come from the file in order; field 6 is filled with the frame count.
            for (int field = 0; field < 7; field++) {
                if (field != 6) {
                    animInfo[animation][field] = rows[idx++];
                }
            }
            if (sharedLength != 0) {
                int lengthLow = rows[idx++] & 0xff;
                frames = (rows[idx++] & 0xff) << 8 | lengthLow;
                animInfo[animation][6] = (byte) frames;
            }
            int direction = 0;
            while (true) {
                // number of directions = bits set in the direction mask
                int mask = animInfo[animation][0] & 0xff;
                // Example: mask 0x05 gives 5 & 4 = 4, then 4 & 3 = 0, so two direction records
                // follow.
                int directions = 0;
                while (mask != 0) {
                    mask &= mask - 1;
                    directions++;
                }
                if (direction >= directions) {
                    animation++;
                    break;
                }
                // Each record names its own slot, so directions need not be in order, and slots
                // not named stay null.
                int slot = rows[idx++] & 0xff;
                if (sharedLength == 0) {
                    int lengthLow = rows[idx++] & 0xff;
                    frames = (rows[idx++] & 0xff) << 8 | lengthLow;
                    // With per-direction counts, field 6 takes the first direction's count.
                    if (direction == 0) {
                        animInfo[animation][6] = (byte) frames;
                    }
                }
                if (hasExtra != 0) {
                    int extraLow = rows[idx++] & 0xff;
                    extraLength = (rows[idx++] & 0xff) << 8 | extraLow;
                }
                animFrames[animation][slot] = new short[frames];
                // Frames are little-endian 16-bit, or one byte each when option bit 0 is set.
                for (int frame = 0; frame < frames; frame++) {
                    int frameLow = rows[idx++] & 0xff;
                    int frameHigh;
                    if (singleByteFrames != 0) {
                        frameHigh = 0;
                    } else {
                        frameHigh = rows[idx++] & 0xff;
                    }
                    animFrames[animation][slot][frame] = (short) (frameHigh << 8 | frameLow);
                }
                if (hasExtra != 0) {
                    // The extra block is skipped byte by byte without being stored.
                    for (int skip = 0; skip < extraLength; skip++) {
                        idx++;
                    }
                }
                direction++;
            }
        }
        // After parsing, a positive field 3 is replaced by field 4 minus field 3; zero and
        // negative values stay.
        for (int i = 0; i < animCount; i++) {
            if (animInfo[i][3] > 0) {
                animInfo[i][3] = (byte) (animInfo[i][4] - animInfo[i][3]);
            }
        }
    }

    private static int currentFrame(int[] player) {
        if (player[22] == 9 && (player[10] & 0x1000000) != 0) {
            player[50] = player[50];
        }
        // The frame comes from the player's animation (player[51]), heading (player[17]) and tick
        // counter (player[50]).
        int animation = player[51];
        // Heading rounded to one of eight direction slots: heading 100 gives 116 >> 5 = 3.
        int direction = (player[17] + 16 & 0xff) >> 5;
        if (player[50] < 0) {
            player[50] = 0;
        }
        // Ticks divided by ticks per frame: 13 ticks at 4 per frame is frame 3.
        int frame = player[50] / animInfo[player[51]][5];
        short result = -1;
        int offset = 0;
        // fall back to the nearest direction that has frames
        do {
            try {
                // An index past the end of a slot throws, and the frame before it is tried, so a
                // shorter slot holds on its last frame. An animation with no slots at all never
                // ends the loop.
                if (animFrames[animation][direction + offset & 7] != null) {
                    // Example: slot 2 empty and slot 3 present: offset 0 fails both tests, and
                    // offset 1 finds slot 3 before slot 1.
                    result = animFrames[animation][direction + offset & 7][frame];
                } else if (animFrames[animation][direction - offset & 7] != null) {
                    result = animFrames[animation][direction - offset & 7][frame];
                } else {
                    offset++;
                }
            } catch (Exception ignored) {
                frame--;
            }
        } while (result == -1);
        return result;
    }

    public static void advanceAnimation(int[] player) {
        // In the tutorial a player for whom canFinish is true keeps its counter unchanged.
        if (Controller.gameMode == 5 && TutorialRunner.canFinish(player)) {
            return;
        }
        // Example with 4 ticks per frame and 6 frames: tick 24 gives frame 6, so a looping
        // animation restarts at 0 and any other holds at tick 23, the last tick of frame 5.
        if (++player[50] / animInfo[player[51]][5] >= animInfo[player[51]][6]) {
            if (animInfo[player[51]][2] == 1) {
                player[50] = 0;
                return;
            }
            player[50] = animInfo[player[51]][6] * animInfo[player[51]][5] - 1;
        }
    }

    private static byte[] buildPalette(int[] colors) {
        // Builds 93 bytes, 31 RGB triples with the first left zero: entries 0..5 and 9 give three
        // shades each, entry 6 six shades, entry 7 one zero triple and entry 8 two fixed triples,
        // 30 triples after the first.
        int color = 0;
        int bv = 3;
        byte[] bytes = new byte[93];
        for (int c2 = 0; c2 < 10; c2++) {
            int c4 = 3;
            if (c2 == 6) {
                c4 = 6;
            } else if (c2 == 8) {
                c4 = 0;
                bytes[bv++] = 57;
                bytes[bv++] = 76;
                bytes[bv++] = 67;
                bytes[bv++] = 58;
                bytes[bv++] = 104;
                bytes[bv++] = 34;
            } else if (c2 == 7) {
                c4 = 0;
                bv += 3;
            }
            for (int c5 = 0; c5 < c4; c5++) {
                for (int c6 = 0; c6 < 3; c6++) {
                    // Channels are taken red, green, blue from a 0xRRGGBB int by shifting 16, 8
                    // and 0.
                    int channel = colors[color] >> (2 - c6 << 3) & 0xff;
                    int tmp;
                    // Six-shade entries step down 25 per shade for channels above 80 and 15
                    // otherwise: a channel of 200 gives 200, 175, 150, 125, 100, 75.
                    if (c4 == 6) {
                        if (channel > 80) {
                            tmp = channel - c5 * 25;
                        } else {
                            tmp = channel - c5 * 15;
                        }
                    } else {
                        // Three-shade entries subtract 0, 40 and 60: a channel of 200 gives 200,
                        // 160, 140, and results below zero clamp to 0.
                        tmp = channel - (50 - c5 * 10) * c5;
                    }
                    if (tmp < 0) {
                        tmp = 0;
                    }
                    // Writes that would run past byte 93 are dropped; the ten colours fill
                    // bytes 3..92 exactly, so none is.
                    if (bv < 93) {
                        bytes[bv + c6] = (byte) tmp;
                    }
                }

                bv += 3;
            }

            // color advances for every entry, including 7 and 8, so entry 9 still reads colors[9].
            color++;
        }

        return bytes;
    }

    public static void startPanelTransition(int state, int delay) {
        // A new state is accepted only when opening from no panel (5 to 0), closing a shown panel
        // (2 to 3), or when transitionDelay is negative; other requests only replace the delay.
        if (transitionState == 5 && state == 0 || transitionState == 2 && state == 3 || transitionDelay < 0) {
            transitionState = state;
            savedMenu = Config.menuId << 16 | Config.menuArgs[0] & 0xffff;
            // -1 so that updateMatch's increment starts the new state at step 0.
            transitionStep = -1;
        }
        transitionDelay = delay;
    }

    public static void startEvent(boolean flag, int type) {
        // Picks messageId and a random offset randomEvent for updateMatch to show, and fills the
        // Config cells the message text uses.
        int l = 0;
        if (Controller.gameMode != 3) {
            // l is the active team's score minus the other team's, left 0 in game mode 3; a 2 to 1
            // lead gives 1.
            l = Board.playerFlags[Controller.activeTeam()][6] - Board.playerFlags[(Controller.activeTeam() + 1) % 2][6];
        }
        int type2 = -1;
        int count = -1;
        // The 40-update lifetime is set even when the event is turned off below.
        eventTimer = 40;
        eventType = type;
        messageId = -1;
        // startEvent leaves eventActive false in game modes 5, 4 and 2.
        if (Controller.gameMode == 5 || Controller.gameMode == 4 || Controller.gameMode == 2) {
            eventActive = false;
            return;
        }
        eventActive = flag;
        if (!flag) {
            randomEvent = -1;
        }

        if (!flag) {
            return;
        }
        randomEvent = -1;
        // An active event with a negative type keeps randomEvent at -1, so updateMatch opens no
        // panel for it.
        if (type < 0) {
            return;
        }

        Config.cells[0][6] = Config.getText(Config.cells[0][6], 395, 0);

        switch (type) {
            case 0: {
                messageId = 318;
                int spread = 0;
                switch (Config.summaryMode) {
                    case 1: {
                        int difference = Config.possessionHome - Config.possessionAway;
                        // In summary mode 1 a shot difference within one forces difference to 3,
                        // which lands in the band giving type2 7 and count 2.
                        if ((spread = Config.shotsHome - Config.shotsAway) >= -1 && spread <= 1) {
                            difference = 3;
                        }
                        if (difference >= 15) {
                            type2 = 2;
                            count = 2;
                        } else if (difference <= -15) {
                            type2 = 4;
                            count = 1;
                        } else if (difference >= 8) {
                            type2 = 10;
                            count = 1;
                        } else if (difference <= -8) {
                            type2 = 9;
                            count = 1;
                        } else if (difference >= -2 && difference <= 2) {
                            type2 = 5;
                            count = 2;
                        } else if (difference >= -7 && difference <= 7) {
                            type2 = 7;
                            count = 2;
                        }
                        break;
                    }

                    case 2:
                        Config.cells[0][0] = Config.names[Controller.activeTeam()];
                        Config.cells[0][2] = Config.names[(Controller.activeTeam() + 1) % 2];
                        Config.setCellValue(1, GeometryUtil.abs(0));
                        randomEvent = -1 + (GeometryUtil.nextRandom() & 0xff) % -1;
                        type2 = 0;
                        count = 2;
                        break;

                    default:
                        break;
                }
                Config.cells[0][0] = Config.names[Controller.activeTeam()];
                Config.cells[0][2] = Config.names[(Controller.activeTeam() + 1) % 2];
                Config.setCellValue(1, GeometryUtil.abs(spread));
                // Case 0 rolls here and clears type2 so the shared roll at the end does not repeat
                // it; type2 5 with count 2 gives 5 or 6.
                randomEvent = type2 + (GeometryUtil.nextRandom() & 0xff) % count;
                type2 = -1;
                break;
            }

            case 1:
                messageId = 332;
                count = 1;
                Config.cells[0][0] = Config.names[Controller.activeTeam()];
                Config.cells[0][1] = Config.names[(Controller.activeTeam() + 1) % 2];
                Config.cells[0][2] = new CompactString(String.valueOf(Board.playerFlags[Controller.activeTeam()][6]));
                Config.cells[0][3] = new CompactString(String.valueOf(Board.playerFlags[(Controller.activeTeam() + 1) % 2][6]));
                GeometryUtil.nextRandom();
                randomEvent = 0;
                type2 = -1;
                break;

            case 2:
                messageId = 333;
                Config.cells[0][0] = Config.names[Controller.activeTeam()];
                Config.cells[0][1] = Config.names[(Controller.activeTeam() + 1) % 2];
                Config.cells[0][5] = new CompactString(String.valueOf(GeometryUtil.abs(l)));
                // The score difference picks the message range: l = 1 gives 14 plus 0..5, so
                // offsets 14..19 after messageId 333.
                if (l <= -2) {
                    type2 = 5;
                    count = 4;
                } else if (l == -1) {
                    type2 = 0;
                    count = 5;
                } else if (l == 1) {
                    type2 = 14;
                    count = 6;
                } else if (l >= 2) {
                    type2 = 9;
                    count = 5;
                } else if (l == 0) {
                    // A level score picks between two ranges by the home score.
                    if (Board.playerFlags[0][6] <= 1) {
                        type2 = 20;
                        count = 5;
                    } else {
                        type2 = 25;
                        count = 4;
                    }
                }
                break;

            case 3:
                Config.cells[0][0] = Config.names[Controller.activeTeam()];
                Config.cells[0][1] = Config.names[(Controller.activeTeam() + 1) % 2];
                Config.cells[0][5] = new CompactString(String.valueOf(GeometryUtil.abs(l)));
                messageId = 364;
                if (l < -2) {
                    type2 = 21;
                    count = 2;
                } else if (l == -2) {
                    type2 = 20;
                    count = 1;
                } else if (l == -1) {
                    type2 = 19;
                    count = 1;
                } else if (l == 1) {
                    type2 = 0;
                    count = 4;
                } else if (l == 2) {
                    type2 = 4;
                    count = 3;
                } else if (l > 2) {
                    type2 = 7;
                    count = 3;
                } else if (l == 0) {
                    if (Board.playerFlags[0][6] == 0) {
                        type2 = 10;
                        count = 4;
                    } else if (Board.playerFlags[0][6] == 1) {
                        type2 = 14;
                        count = 3;
                    } else {
                        type2 = 17;
                        count = 2;
                    }
                }
                break;

            case 4:
                messageId = 387;
                type2 = 0;
                count = 1;
                break;

            case 5: {
                messageId = 393;
                count = 2;
                // Names the tackle winner from the owner's squad row and picks offset 0 or 1.
                int row = Controller.ownerIdx == Controller.activeTeam() ? 0 : Config.otherTeamRow;
                char[] cs = Config.squadTexts[row][Controller.tackleWinner[54] * 3];
                Config.cells[0][0] = Config.makeText(cs, 0, -1);
                randomEvent = 0 + (GeometryUtil.nextRandom() & 0xff) % 2;
                type2 = -1;
                break;
            }

            case 6:
                messageId = 388;
                type2 = 0;
                count = 1;
                break;

            case 7:
                messageId = 391;
                type2 = 0;
                count = 2;
                break;

            case 8:
                messageId = 389;
                Config.cells[0][0] = Config.names[Controller.activeTeam()];
                Config.cells[0][1] = Config.names[(Controller.activeTeam() + 1) % 2];
                // The message depends on element 15 of the two teams' flags.
                if (Board.playerFlags[Controller.activeTeam()][15] < Board.playerFlags[(Controller.activeTeam() + 1) % 2][15]) {
                    type2 = 1;
                    count = 1;
                } else {
                    type2 = 0;
                    count = 1;
                }
                break;

            default:
                break;
        }
        // Shared roll: type2 plus a random value below count, so type2 9 with count 5 gives 9..13.
        if (type2 >= 0) {
            randomEvent = type2 + (GeometryUtil.nextRandom() & 0xff) % count;
        }
    }

    public static void showMessage(int messageBase, int messageOffset) {
        // Opens panel 7 on message messageBase + messageOffset and requests state 0 with delay 48;
        // the animation restarts only from state 5 or on a negative delay.
        Config.showPanel(7);
        Config.menuArgs[0] = messageBase + messageOffset;
        Config.needsRedraw = 1;
        startPanelTransition(0, 48);
    }
}
