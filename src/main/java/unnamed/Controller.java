package unnamed;

/**
 * Match rules and control: the phase of play, the clock, the players taking part in the current
 * action and the flags the tutorial script waits for. Player references point into Board.cells.
 */
final class Controller {
    // Game mode: 0 competition match, 1 friendly (a draw goes to extra time and a shoot-out),
    // 2 practice, 3 penalty shoot-out, 5 training course.
    static int gameMode;
    // Period: 0 first half, 1 second half, 2 and 3 extra time, 4 shoot-out.
    static int matchMode;
    // Phase of play and its sub-phase, one bit each.
    static int phase;
    static int subPhase;
    // Clock: minutes run up from -PERIOD to 0, the period's end, a second of game time a frame;
    // periodStart holds the minute each period ends, so the clock shows periodStart + minutes.
    static int minutes;
    static int seconds;
    static int[] periodStart = new int[5];
    // The team the camera and pointers follow.
    static int controlTeam;
    // Players taking part in the current action, or null.
    static int[] runner;
    static int[] defender;
    static int[] marker;
    static int[] receiver;
    static int[] holder;
    static int[] extra;
    static int[] penaltyKicker;
    static int[] offender;
    static int[] setPieceTaker;
    static int[] lastTouch;
    static int[] tackleWinner;
    // Aim point of a shot or tackle, or null.
    static int[] target;
    // Players the tutorial script marks, or null.
    static int[] targetCell;
    static int[] nextCell;
    static int kickerTeam;
    static int kickerIndex;
    static int ownerIdx;
    static int penaltyTeam;
    static int outcome;
    static int variant;
    static boolean firePressed;
    // Per team, the y of its last defender.
    static int[] offsideLine = new int[2];
    // Shoot-out: kicks taken and each team's five results.
    static int kicksTaken;
    static boolean[][] penaltyResults = new boolean[2][5];
    static int activeCount;
    static int viewMode;
    static int hintState;
    static int scrollOffset;
    // Events of play the tutorial script waits for.
    static boolean resetNeeded;
    static boolean scoreFlag;
    static boolean lineCleared;
    static boolean bonusOn;
    static boolean ballWon;
    static boolean gameOver;
    static boolean paused;
    static boolean holding;
    static boolean ballLoose;
    static boolean dashReady;
    static boolean penaltyAwarded;
    static boolean kickReady;
    static boolean cancelled;
    static boolean wasHit;
    static boolean fieldClear;
    static boolean redoRequested;

    // Length of a period in minutes of game time (kept short).
    static final int PERIOD = 2;
    // Outcomes of a shot (phase 4): in the goal, saved, wide, off the post.
    static final int GOAL = 0x1000000, SAVED = 64, WIDE = 0x4000000, POST = 0x10000000;
    // Frames left of the message shown (phase 8, 1 and 4) or of a penalty run-up.
    private static int timer;
    // Team to restart with after a shot: kick-off after a goal, goal kick after a miss; -1 play on.
    private static int restartTeam;
    // Frames a computer keeper has held the ball.
    private static int hold;
    // Where the computer keeper dives for a penalty.
    private static int diveX;
    // Added to the next shot's aim (a training meter stopped off its band).
    private static int aimOffset;
    // The meter was running last frame.
    private static boolean meterOn;
    // The goal line a penalty is kicked at.
    private static int penaltyEnd;
    // The set piece (sub-phase) that follows a foul's whistle and booking.
    private static int nextSetPiece;
    // Frames each team has had the ball this match.
    private static int[] held = new int[2];

    /**
     * Everything here is static state, so no instance is ever made.
     */
    private Controller() {
    }

    // The human team (the one whose flags carry bit 1).
    static int activeTeam() {
        // newMatch gives team 0 the bit, so team 0 is the human side unless team 1's flags carry
        // bit 1.
        return (Board.playerFlags[1][0] & 2) == 2 ? 1 : 0;
    }

    // The player the keys move is sliding in at the ball.
    static boolean isTackling() {
        return Board.controlledPlayer != null && Board.controlledPlayer[22] == Board.TACKLE;
    }

    // Moves the player with the direction keys (0x1..0x8): left/right along the pitch, up/down
    // across it. At a penalty they move the aim (kicker) or the keeper.
    static void onAction(int[] player, int keys) {
        // Set before the null check, so it follows the keys even with no player under control.
        activeCount = keys != 0 ? 1 : 0;
        if (player == null) {
            return;
        }
        // Opposite keys cancel, so dx and dy are always -1, 0 or 1.
        int dx = ((keys & 8) != 0 ? 1 : 0) - ((keys & 4) != 0 ? 1 : 0);
        int dy = ((keys & 2) != 0 ? 1 : 0) - ((keys & 1) != 0 ? 1 : 0);
        if (phase == 1024) {
            if (subPhase == 0x4000 && player[22] != Board.RUN_UP) {
                // Each frame a key is held moves the aim 60, kept 100 inside each post.
                target[0] = GeometryUtil.min(GeometryUtil.max(target[0] + dx * 60, Board.POST_LEFT + 100), Board.POST_RIGHT - 100);
            } else if (subPhase == 0x2000) {
                player[3] = dx * 160;
            }
            return;
        }
        if (phase != 2) {
            return;
        }
        if (player[22] == Board.TACKLE) {
            // A slide runs on its own countdown in field 26 and ignores the keys until it ends.
            if (--player[26] <= 0) {
                player[22] = Board.STAND;
            }
            return;
        }
        // 113 is about 160 divided by the square root of 2, so a diagonal is as fast as a straight
        // run (113² + 113² = 25538, near 160² = 25600).
        int speed = dx != 0 && dy != 0 ? 113 : 160;
        player[3] = dx * speed;
        player[4] = dy * speed;
    }

    // The ball's owner kicks toward the player in his field 25 (index << 1 | team): 1 a pass along
    // the ground, 2 a shot at the goal that player's team defends, 3 a lofted ball.
    static void kickToTarget(int kind) {
        int[] kicker = Board.ballOwner();
        int team = kicker[25] & 1;
        int[] to = Board.cells[team][kicker[25] >> 1];
        int tx = to[0];
        int ty = to[1];
        if (kind == 2) {
            // Inside the post away from the keeper, off by up to a tenth of the distance.
            ty = Board.LENGTH - Board.goalY(team);
            // 8471 is the x the goals, the spot and the centre circle share; a keeper left of it
            // makes the shot go right.
            tx = Board.cells[team][0][0] < 8471 ? Board.POST_RIGHT - 250 : Board.POST_LEFT + 250;
            // Example: at 4000 from the aim the spread is taken modulo 401. The +1 keeps the
            // divisor at least 1 within 10 units. aimOffset always pushes away from the centre.
            tx += GeometryUtil.nextRandom() % (Board.distance(tx - kicker[0], ty - kicker[1]) / 10 + 1) + (tx < 8471 ? -aimOffset : aimOffset);
            // A meter's miss applies to one shot only.
            aimOffset = 0;
            if (team == activeTeam()) {
                Config.shotsAway++;
            } else {
                Config.shotsHome++;
            }
        } else if (to != kicker) {
            to[22] = Board.RECEIVE;
        }
        Board.kick(tx, ty, kind);
        // A pass to a team-mate beyond the other side's last defender is offside, when the match
        // settings call it: play stops (sub-phase 0x2000) for the other side's free kick.
        int line = offsideLine[1 - team];
        // Only ground passes in a match (gameMode 0 or 1) are checked, and only while the offside
        // setting is on. The pass's target y is compared with the other side's line.
        if (kind == 1 && Config.offsideOn == 1 && gameMode < 2 && (Board.goalY(team) == 0 ? ty < line : ty > line)) {
            runner = to;
            // enter must come after Board.kick: it zeroes every player's run but leaves the ball
            // moving.
            enter(0x800, 0x2000, 24);
        }
    }

    // How far off a shot goes for the meter stopped off its band: 60 units a point of its distance.
    private static int miss() {
        // Example: a meter stopped 3 points off its band adds 180 to the aim; status 2 adds
        // nothing.
        return ZoneTracker.getStatus() == 2 ? 0 : ZoneTracker.getDistance() * 60;
    }

    // The sound of the match after the sound setting changed: 0 stops it, 1 plays the match's
    // music again when the setting is on.
    static void setMatchMusic(int mode) {
        SoundChannel music = Codec.getInstance().music;
        if (mode == 0 || !GameState.soundOn) {
            music.stop();
        } else {
            music.play(ResourceIndex.indexOf("/match.mid"));
        }
    }

    // Lets go of the keys' run (after an interruption the held keys are gone).
    static void release(int mode) {
        activeCount = mode;
        if (Board.controlledPlayer != null) {
            Board.controlledPlayer[3] = 0;
            Board.controlledPlayer[4] = 0;
        }
    }

    static void clearSelection() {
        Board.selected = null;
    }

    // A new match of gameMode: both teams' records, the human team 0 (flags bit 1), team ids for
    // the position labels, the clock's periods, no pending message, the referee, and the first
    // period or the shoot-out.
    static void newMatch() {
        for (int t = 0; t < 2; t++) {
            Board.resetTeam(t);
            for (int k = 0; k < 16; k++) {
                Board.playerFlags[t][k] = 0;
            }
            // Field 4 holds the team id the position labels use.
            Board.playerFlags[t][4] = (short) t;
            for (int k = 0; k < 5; k++) {
                penaltyResults[t][k] = false;
            }
        }
        Board.playerFlags[0][0] = 2;
        for (int m = 0; m < 5; m++) {
            // With PERIOD 2 this gives {2, 4, 6, 8, 8}; the shoot-out reuses the last end.
            periodStart[m] = PERIOD * GeometryUtil.min(m + 1, 4);
        }
        Board.selected = null;
        Board.ball[10] = 0;
        receiver = null;
        target = null;
        setPieceTaker = null;
        // The match figures the commentary reads, and the offside setting.
        held[0] = 0;
        held[1] = 0;
        Config.shotsHome = 0;
        Config.shotsAway = 0;
        Config.summaryMode = 1;
        Config.offsideOn = Config.vars[215];
        // The referee is on the pitch in a match.
        Board.refs[Board.focus][0] = 8471;
        Board.refs[Board.focus][1] = 16007;
        Board.refs[Board.focus][22] = gameMode < 2 ? Board.RUN : 0;
        ZoneTracker.mode = 0;
        kicksTaken = 0;
        // The message of the match before is not shown again.
        MatchView.startEvent(false, -1);
        matchMode = gameMode == 3 ? 4 : 0;
        if (gameMode == 3) {
            startKick();
        } else {
            startPeriod();
        }
    }

    /**
     * Every phase change stops all 22 players' runs (fields 3 and 4), so no one carries the keys'
     * run across it.
     */
    private static void enter(int newPhase, int newSubPhase, int frames) {
        phase = newPhase;
        subPhase = newSubPhase;
        timer = frames;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                Board.cells[t][i][3] = 0;
                Board.cells[t][i][4] = 0;
            }
        }
    }

    // A period begins: the teams change ends, the clock starts, and the period's name is shown
    // (phase 8) before the kick-off.
    private static void startPeriod() {
        for (int t = 0; t < 2; t++) {
            // Bit 0 is the end a team plays to: in period 0 team 0 has it clear and team 1 set,
            // and each later period flips both.
            Board.playerFlags[t][0] = (short) (Board.playerFlags[t][0] & ~1 | (t ^ matchMode) & 1);
        }
        // The clock counts up from -2 and the period ends when it reaches 0.
        minutes = -PERIOD;
        seconds = 0;
        // Kick-off goes to team 0 in even periods and team 1 in odd ones.
        kickOff(matchMode & 1);
        if (gameMode < 2) {
            enter(8, 0, 24);
        }
    }

    // Both teams at home, the team's player 10 on the centre spot with the ball; practice has no
    // outfield opponents.
    private static void kickOff(int team) {
        Board.ball[10] = 0;
        Board.shooter = null;
        Board.lineUp(team);
        if (gameMode == 2) {
            for (int i = 1; i < 11; i++) {
                // A negative x puts the outfield opponents off the pitch.
                Board.cells[1][i][0] = -1500;
            }
        }
        enter(2, 0, 0);
    }

    // The rules and the clock, once a frame after the players moved: what the HUD shows next.
    static void applyRules() {
        if (phase == 2) {
            play();
        } else if (phase == 1024) {
            penalty();
        } else if (phase == 1 && (subPhase & 0x100400) != 0) {
            setPieceKick();
        } else if (phase != 0x40000000 && --timer == 0) {
            next();
        }
    }

    // The message shown is over: kick-off after a period's name, play on after a shot, the next
    // period or the result after a period's end.
    private static void next() {
        int diff = Board.playerFlags[0][6] - Board.playerFlags[1][6];
        if (phase == 8) {
            enter(2, 0, 0);
        } else if (phase == 1 && subPhase == 0x1000000 && variant == 3) {
            // The booking: a yellow card, the second a red, and a sent-off player walks off.
            enter(0x10000, 0, 30);
            // Field 43 counts cards; 2 means sent off, and the other searches skip such players.
            if (++offender[43] == 2) {
                offender[22] = Board.OFF;
            }
        } else if (phase == 1 && subPhase == 0x1000000 || phase == 0x10000) {
            // The set piece: its taker has the ball again (a penalty's is placed later).
            if (nextSetPiece != 512) {
                Board.give(setPieceTaker, kickerTeam);
            }
            enter(1, nextSetPiece, 24);
        } else if (phase == 1 && subPhase == 512) {
            penaltyKick(kickerTeam, setPieceTaker, Board.goalY(kickerTeam));
        } else if (phase == 0x800) {
            // Offside: the other side's free kick where he stood.
            int team = 1 - (Board.ball[14] & 1);
            setPiece(0x400, team, runner, 212, findReceiver(runner, team));
            enter(1, 0x400, 24);
        } else if (phase == 4 && matchMode == 4) {
            int goals0 = Board.playerFlags[0][15];
            int goals1 = Board.playerFlags[1][15];
            // Five kicks each, over early when one side cannot catch up, then a kick each until
            // one scores and the other does not.
            if (kicksTaken < 10
                    ? goals0 + 5 - (kicksTaken + 1 >> 1) < goals1 || goals1 + 5 - (kicksTaken >> 1) < goals0
                    : (kicksTaken & 1) == 0 && goals0 != goals1) {
                finish();
            } else {
                startKick();
            }
        } else if (phase == 4) {
            if (gameMode == 2 || outcome == GOAL) {
                // Practice always restarts with team 0's kick-off.
                kickOff(gameMode == 2 ? 0 : restartTeam);
            } else {
                // A saved shot (restartTeam -1) leaves the keeper with the ball he caught.
                if (restartTeam >= 0) {
                    Board.ball[10] = 0;
                    Board.give(Board.cells[restartTeam][0], restartTeam);
                }
                enter(2, 0, 0);
            }
        } else if (matchMode == 0 || matchMode == 2) {
            // 0 goes to the second half, 2 to the second period of extra time.
            matchMode++;
            startPeriod();
        } else if (gameMode == 1 && diff == 0 && matchMode == 1) {
            matchMode = 2;
            startPeriod();
            MatchView.startEvent(true, 4);
        } else if (gameMode == 1 && diff == 0) {
            matchMode = 4;
            MatchView.startEvent(true, 6);
            startKick();
        } else {
            finish();
        }
    }

    // The result (win, draw or loss, phase 0x40000000) with its commentary.
    private static void finish() {
        enter(0x40000000, 0, 0);
        MatchView.startEvent(true, matchMode == 4 ? 8 : 3);
    }

    // Open play: the clock and the match figures, the human's fire (shoot in range, else pass; a
    // slide at a holder), the computer's holder (shoots in range; a keeper passes out), fouls, shots
    // stopped, and the ball over the lines.
    private static void play() {
        int human = activeTeam();
        int team = Board.ball[14] & 1;
        int[] owner = Board.ballOwned() ? Board.ballOwner() : null;
        int[] me = Board.controlledPlayer;
        // A frame is a second of game time, so 60 frames make a minute.
        if (gameMode < 2 && ++seconds == 60) {
            seconds = 0;
            if (++minutes >= 0) {
                enter(1, 8, 36);
                if (matchMode == 0) {
                    MatchView.startEvent(true, 2);
                }
                return;
            }
            // Now and then the game so far: each side's share of the ball and shots.
            int all = GeometryUtil.max(held[0] + held[1], 1);
            Config.possessionHome = held[human] * 100 / all;
            Config.possessionAway = held[1 - human] * 100 / all;
            MatchView.startEvent(true, 0);
        }
        if (owner != null) {
            held[team]++;
            if (owner[22] == Board.TACKLE && gameMode < 2) {
                // A slide that won the ball: a word on the player.
                owner[22] = Board.STAND;
                tackleWinner = owner;
                ownerIdx = team;
                MatchView.startEvent(true, 5);
            }
        }
        // Bit 0x80 marks a shot in flight. When a keeper (index 0 in field 13) ends up with it,
        // the shot counts as saved.
        if ((Board.ball[10] & 0x80) != 0 && owner != null) {
            Board.ball[10] &= ~0x80;
            Board.shooter = null;
            if (owner[13] == 0 && gameMode != 5) {
                shotOver(SAVED, -1);
                return;
            }
        }
        // Spots the frame the meter stops. meterOn has to be updated every frame, or a stop is
        // seen twice or missed.
        boolean stopped = meterOn && ZoneTracker.mode != 1;
        meterOn = ZoneTracker.mode == 1;
        if (stopped && gameMode == 5 && owner != null && owner == me) {
            // A training meter stopped: a shot (wide off the band), or the ball pushed ahead.
            int position = ZoneTracker.position;
            if (kickReady) {
                aimOffset = miss();
                // Index 0 of the other team is that team's keeper, so kickToTarget shoots at his
                // goal.
                me[25] = 1 - human;
                kickToTarget(2);
            } else if (dashReady) {
                // The thresholds match the 19..60 band: before it is short, past it long.
                int far = position > 60 ? 1800 : position < 19 ? 600 : 1200;
                // Adding 16 rounds the heading to the nearest of eight 32-wide sectors. Example:
                // 250 gives (266 & 255) >> 5 = 0.
                int dir = (me[17] + 16 & 0xff) >> 5;
                Board.kick(me[0] + Board.FEET[dir << 1] * far / 120, me[1] + Board.FEET[(dir << 1) + 1] * far / 120, 1);
            }
            // From here on the ball counts as nobody's this frame.
            owner = null;
        }
        if (firePressed && me != null && (gameMode != 5 || ZoneTracker.mode != 1)) {
            if (owner == me) {
                boolean shoot = inRange(me, human, 8000);
                int[] to = shoot ? Board.cells[1 - human][0] : receiver;
                if (to != null) {
                    // Field 25 holds the target as index << 1 | team.
                    me[25] = to[13] << 1 | (shoot ? 1 - human : human);
                    kickToTarget(shoot ? 2 : 1);
                }
            } else if (owner != null && team != human && me[22] != Board.TACKLE) {
                Board.slide(me);
            }
        }
        // A slide that reaches the holder and not the ball is a foul.
        for (int i = 1; i < 11 && owner != null && gameMode < 2; i++) {
            int[] p = Board.cells[1 - team][i];
            if (p[22] == Board.TACKLE && Board.distance(p[0] - owner[0], p[1] - owner[1]) < 250) {
                foul(p, owner, team);
                return;
            }
        }
        if (owner != null && (Board.playerFlags[team][0] & 2) == 0 && gameMode != 5) {
            // A computer keeper passes after holding 18 frames; an outfield holder shoots within
            // 6000, shorter than the human's 8000.
            if (owner[13] == 0 ? ++hold > 18 : inRange(owner, team, 6000)) {
                int[] to = owner[13] == 0 ? findReceiver(owner, team) : Board.cells[1 - team][0];
                owner[25] = to[13] << 1 | (owner[13] == 0 ? team : 1 - team);
                kickToTarget(owner[13] == 0 ? 1 : 2);
            }
        } else {
            // Any frame the ball is not with a computer player resets the count, so it only counts
            // consecutive frames.
            hold = 0;
        }
        int x = Board.ball[0];
        int y = Board.ball[1];
        if (y >= 0 && y <= Board.LENGTH && x >= 0 && x <= Board.WIDTH) {
            return;
        }
        // Over a line: the ball stops on it; over a goal line, x is where it crossed.
        boolean shot = (Board.ball[10] & 0x80) != 0;
        int end = y < 0 ? 0 : Board.LENGTH;
        if (y < 0 || y > Board.LENGTH) {
            // Moves the ball back along its path to where it met the line. Example: y = -100,
            // speed (50, -200) gives x - 25. A zero y speed is replaced by 1.
            x -= Board.ball[5] * (y - end) / (Board.ball[6] != 0 ? Board.ball[6] : 1);
        }
        Board.ball[0] = GeometryUtil.min(GeometryUtil.max(x, 0), Board.WIDTH);
        Board.ball[1] = GeometryUtil.min(GeometryUtil.max(y, 0), Board.LENGTH);
        // Within 100 of a post and below 683 in ball[2], the same height bound the goal test uses.
        if (shot && (y < 0 || y > Board.LENGTH) && GeometryUtil.min(GeometryUtil.abs(x - Board.POST_LEFT), GeometryUtil.abs(x - Board.POST_RIGHT)) < 100 && Board.ball[2] < 683) {
            // Off the post: the ball comes back at a third of its speed, and play goes on.
            Board.ball[5] /= 3;
            // Dividing by -3 reverses the y speed so the ball comes back into play.
            Board.ball[6] /= -3;
            Board.ball[10] &= ~0x80;
            shotOver(POST, -1);
            return;
        }
        Board.ball[5] = 0;
        Board.ball[6] = 0;
        Board.ball[7] = 0;
        Board.ball[10] = 0;
        Board.shooter = null;
        // goalY(t) is the line team t attacks, so a ball over it counts for t; the other team
        // restarts.
        int scorer = Board.goalY(0) == end ? 0 : 1;
        if ((y < 0 || y > Board.LENGTH) && x > Board.POST_LEFT && x < Board.POST_RIGHT && Board.ball[2] < 683) {
            scoreFlag = true;
            Board.playerFlags[scorer][6]++;
            shotOver(GOAL, 1 - scorer);
            MatchView.startEvent(true, 1);
            return;
        }
        lineCleared = true;
        if (gameMode == 5) {
            return;
        }
        if (y < 0 || y > Board.LENGTH) {
            // A goal kick, after the message when it was a shot; a corner when the defending team
            // put it out.
            if (shot || gameMode == 2) {
                shotOver(WIDE, 1 - scorer);
            } else if (team != scorer) {
                Board.ball[0] = x < 8471 ? 0 : Board.WIDTH;
                setPiece(0x100000, scorer, Board.ball, 210, findReceiver(Board.ball, scorer));
                enter(1, 0x100000, 24);
            } else {
                // The attackers put it out, so the defending keeper restarts.
                Board.give(Board.cells[1 - scorer][0], 1 - scorer);
            }
        } else if (gameMode == 2) {
            kickOff(0);
        } else {
            // A throw-in: the other team's nearest player takes the ball on the line.
            int[] thrower = findReceiver(Board.ball, 1 - team);
            thrower[0] = Board.ball[0];
            thrower[1] = Board.ball[1];
            Board.give(thrower, 1 - team);
        }
    }

    // A foul on the holder: play stops (the ball is nobody's) for the referee's whistle (sub-phase
    // 0x1000000), one foul in two is booked, then the fouled team has a free kick where it
    // happened, or a penalty when it happened in the area the other team defends.
    private static void foul(int[] fouler, int[] victim, int team) {
        // The area is 5020 either side of x 8471 (3451 and 13491) and within 5032 of the line the
        // fouled team attacks.
        boolean area = victim[0] > 3451 && victim[0] < 13491 && GeometryUtil.abs(victim[1] - Board.goalY(team)) < 5032;
        offender = fouler;
        ownerIdx = team;
        // Half of fouls, chosen at random, are booked (variant 3, checked in next).
        variant = (GeometryUtil.nextRandom() & 1) == 0 ? 3 : 0;
        fouler[22] = Board.STAND;
        // vars indexes 210, 211 and 212 hold the user's pick for corners, penalties and free
        // kicks.
        setPiece(area ? 512 : 0x400, team, victim, area ? 211 : 212, victim);
        Board.ball[10] = 0;
        enter(1, 0x1000000, 24);
    }

    // Sets up a set piece (0x100000 corner, 512 penalty, 0x400 free kick) for team at the spot:
    // the taker is the user's pick on the Set pieces page (vars[pick]) when he is on the pitch,
    // else the given player; he has the ball (a penalty's is placed later) and the other team
    // stands back.
    private static void setPiece(int kind, int team, int[] spot, int pick, int[] taker) {
        boolean human = (Board.playerFlags[team][0] & 2) != 0;
        for (int i = 1; i < 11 && human; i++) {
            // Field 54 is matched against the pick plus 1. The loop never stops early, so the last
            // match wins, and a sent-off player is never picked.
            if (Board.cells[team][i][54] == Config.vars[pick] + 1 && Board.cells[team][i][43] != 2) {
                taker = Board.cells[team][i];
            }
        }
        nextSetPiece = kind;
        setPieceTaker = taker;
        kickerTeam = team;
        kickerIndex = taker[13];
        if (human) {
            Board.controlledPlayer = taker;
        }
        if (kind != 512) {
            // The taker and the fouled player change places; the taker faces the goal he attacks.
            int x = spot[0];
            int y = spot[1];
            spot[0] = taker[0];
            spot[1] = taker[1];
            taker[0] = x;
            taker[1] = y;
            // Aims the taker's heading at the centre of the goal line his team attacks.
            taker[17] = Board.heading(8471 - x, Board.goalY(team) - y);
            Board.give(taker, team);
            // Only the defending side is moved back.
            clearBall(1 - team);
        }
    }

    // The team's outfield players stand 2560 from the ball.
    private static void clearBall(int team) {
        for (int i = 1; i < 11; i++) {
            int[] p = Board.cells[team][i];
            int d = Board.distance(p[0] - Board.ball[0], p[1] - Board.ball[1]);
            if (d < 2560) {
                // Example: a player 1280 away is pushed out to 2560 along the same line.
                p[0] = Board.ball[0] + (p[0] - Board.ball[0]) * 2560 / d;
                p[1] = Board.ball[1] + (p[1] - Board.ball[1]) * 2560 / d;
            }
        }
    }

    // A free kick or a corner after its message: the computer's taker kicks at once, the user's on
    // fire; a shot in range, else a pass (a corner is crossed in the air), and play goes on.
    private static void setPieceKick() {
        int[] taker = Board.ballOwner();
        int team = Board.ball[14] & 1;
        boolean human = (Board.playerFlags[team][0] & 2) != 0;
        // The 24-frame message runs first; after it the computer kicks at once and the user waits
        // for fire.
        if (--timer > 0 || human && !firePressed) {
            return;
        }
        // Only a free kick can be a shot; a corner is always crossed.
        boolean shoot = subPhase == 0x400 && inRange(taker, team, human ? 8000 : 6000);
        int kind = shoot ? 2 : subPhase == 0x100000 ? 3 : 1;
        int[] to = shoot ? Board.cells[1 - team][0] : findReceiver(taker, team);
        taker[25] = to[13] << 1 | (shoot ? 1 - team : team);
        setPieceTaker = null;
        // This must come before the kick so an offside found inside kickToTarget is not
        // overwritten with open play.
        enter(2, 0, 0);
        kickToTarget(kind);
    }

    // A shot is over (a goal, saved or wide): its message for a while, then the restart team.
    private static void shotOver(int kind, int team) {
        outcome = kind;
        restartTeam = team;
        if (gameMode == 5) {
            return;
        }
        enter(4, 0, 24);
        if (kind != GOAL) {
            MatchView.startEvent(true, 7);
        }
    }

    // Within range of the goal the team attacks.
    private static boolean inRange(int[] player, int team, int range) {
        // Measured to the goal's centre at (8471, goalY(team)).
        return Board.distance(player[0] - 8471, player[1] - Board.goalY(team)) < range;
    }

    // The team-mate to pass to from a point: the nearest one, those nearer the goal counted 4000
    // units closer; never the keeper or the passer himself.
    private static int[] findReceiver(int[] from, int team) {
        int[] best = null;
        int bestDistance = 0;
        int goal = Board.goalY(team);
        for (int i = 1; i < 11; i++) {
            int[] p = Board.cells[team][i];
            int d = Board.distance(p[0] - from[0], p[1] - from[1]);
            // Example: a team-mate 5000 away nearer the goal scores 1000 and beats one 3000 away
            // behind the ball.
            if (GeometryUtil.abs(p[1] - goal) < GeometryUtil.abs(from[1] - goal)) {
                d -= 4000;
            }
            // The loop starts at 1, so the keeper is never chosen.
            if (p != from && p[43] != 2 && (best == null || d < bestDistance)) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    // The next kick of the shoot-out at the goal at y = 0: kicks alternate from team 0, each
    // team's players from number 10 down; the others wait at halfway. The human aims (sub-phase
    // 0x4000) or keeps goal against the computer's run-up (0x2000).
    private static void startKick() {
        int team = kicksTaken & 1;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = Board.cells[t][i];
                // Sent-off players go off the pitch; the rest line up 1200 apart from x 2000, the
                // two teams 800 apart.
                p[0] = p[43] == 2 ? -1500 : 2000 + i * 1200;
                p[1] = 15607 + t * 800;
                p[17] = 128;
                p[22] = Board.STAND;
            }
        }
        // Kicks 0 and 1 use player 10, kicks 2 and 3 player 9, and so on. The count wraps after 20
        // kicks, and sent-off players are skipped downward.
        int n = 10 - (kicksTaken >> 1) % 10;
        while (Board.cells[team][n][43] == 2) {
            n--;
        }
        penaltyKick(team, Board.cells[team][n], 0);
    }

    // A penalty for team by the runner at the goal line end: the others stand back from the spot.
    private static void penaltyKick(int team, int[] kicker, int end) {
        int dir = end == 0 ? 1 : -1;
        penaltyEnd = end;
        setPieceTaker = null;
        runner = kicker;
        penaltyKicker = runner;
        Board.ball[0] = 8471;
        // The spot is 3355 from the line, the runner 400 behind it and the keeper 150 off the
        // line.
        Board.ball[1] = end + dir * 3355;
        clearBall(0);
        clearBall(1);
        int[] keeper = Board.cells[1 - team][0];
        keeper[0] = 8471;
        keeper[1] = end + dir * 150;
        keeper[17] = end == 0 ? 0 : 128;
        runner[0] = 8471;
        runner[1] = end + dir * (3355 + 400);
        // The runner always faces the opposite way to the keeper.
        runner[17] = 128 - keeper[17];
        Board.ball[2] = 0;
        Board.ball[5] = 0;
        Board.ball[6] = 0;
        Board.ball[7] = 0;
        Board.ball[10] = 0;
        // Marks the runner as last to have the ball, though no one holds it.
        Board.ball[14] = runner[13] << 1 | team;
        penaltyTeam = team;
        controlTeam = team;
        ZoneTracker.mode = 0;
        boolean human = (Board.playerFlags[team][0] & 2) != 0;
        Board.controlledPlayer = human ? runner : keeper;
        // The computer aims at a third of the goal, one kick in six wide.
        int third = (GeometryUtil.nextRandom() & 0xff) % 3 - 1;
        // Example: third 1 and a wide kick aim at 8471 + 624 + 1800 = 10895.
        target = new int[] {8471 + third * 624 + ((GeometryUtil.nextRandom() & 0xff) % 6 == 0 ? 1800 : 0), end, 300};
        if (human) {
            // A human kicker starts aiming from the centre.
            target[0] = 8471;
        }
        // The dive is chosen apart from the aim, so the keeper guesses.
        diveX = 8471 + ((GeometryUtil.nextRandom() & 0xff) % 3 - 1) * 624;
        enter(1024, human ? 0x4000 : 0x2000, 24);
        runner[22] = human ? Board.STAND : Board.RUN_UP;
    }

    // A penalty: the human aims, fire starts the meter and the next fire kicks (wide off the band);
    // the computer kicks after its run-up. Then the keeper holds it (saved), or it crosses the line.
    private static void penalty() {
        int team = penaltyTeam;
        int[] keeper = Board.cells[1 - team][0];
        // Runs once the ball is struck (bit 0x40) or someone holds it.
        if ((Board.ball[10] & 0x40) != 0 || Board.ballOwned()) {
            if ((Board.playerFlags[1 - team][0] & 2) == 0) {
                // A computer keeper moves toward his dive point, at most 200 a frame.
                keeper[3] = GeometryUtil.min(GeometryUtil.max(diveX - keeper[0], -200), 200);
            }
            if (Board.ballOwned() || (penaltyEnd == 0 ? Board.ball[1] <= 0 : Board.ball[1] >= Board.LENGTH)) {
                // The crossing point on the line, found the same way as in open play.
                int x = Board.ball[0] - Board.ball[5] * (Board.ball[1] - penaltyEnd) / (Board.ball[6] != 0 ? Board.ball[6] : 1);
                boolean scored = !Board.ballOwned() && x > Board.POST_LEFT && x < Board.POST_RIGHT;
                if (matchMode != 4) {
                    // A penalty in the match: a goal, the keeper's ball, or a goal kick.
                    if (scored) {
                        scoreFlag = true;
                        Board.playerFlags[team][6]++;
                        MatchView.startEvent(true, 1);
                    }
                    shotOver(scored ? GOAL : Board.ballOwned() ? SAVED : WIDE, Board.ballOwned() ? -1 : 1 - team);
                    return;
                }
                // Kicks 0 and 1 fill slot 0 of each team, 2 and 3 slot 1; past 10 kicks the slots
                // are reused.
                penaltyResults[team][kicksTaken % 10 >> 1] = scored;
                if (scored) {
                    Board.playerFlags[team][15]++;
                }
                // Counted here, so next() judges the shoot-out with this kick included.
                kicksTaken++;
                outcome = scored ? GOAL : Board.ballOwned() ? SAVED : WIDE;
                Board.ball[5] = 0;
                Board.ball[6] = 0;
                Board.ball[10] = 0;
                enter(4, 0, 24);
            }
            return;
        }
        if (subPhase == 0x4000) {
            if (runner[22] != Board.RUN_UP) {
                if (firePressed) {
                    ZoneTracker.start(1, 5000, 3, 50);
                    runner[22] = Board.RUN_UP;
                }
                return;
            }
            if (ZoneTracker.mode == 1) {
                tickMeter();
                return;
            }
            // The miss always pushes the aim away from the centre; an aim exactly at the centre
            // goes right.
            target[0] += target[0] < 8471 ? -miss() : miss();
        } else if (--timer > 0) {
            return;
        }
        Board.kick(target[0], target[1], 2);
    }

    // One tick of the skill meter (ZoneTracker): its first tick lays out the bands, then the cursor
    // sweeps the 0..100 bar back and forth at cursorSpeed units a second of game time; fire stops it
    // where it is shown, and so does running out of its duration.
    static void tickMeter() {
        if (ZoneTracker.mode != 1) {
            return;
        }
        long now = InputCanvas.currentTime();
        // lastTick 0 marks the meter's first tick.
        if (ZoneTracker.lastTick == 0L) {
            int count = ZoneTracker.rangeCount;
            // The array is kept when it is big enough and only grown.
            if (ZoneTracker.ranges == null || ZoneTracker.ranges.length < count << 1) {
                ZoneTracker.ranges = new int[count << 1];
            }
            // A ranged meter scores in the painted 19..60 band; otherwise each equal part of the bar
            // gets one band 16 wide (MatchView fills a band only when it is over 7 pixels wide) at a
            // random place.
            for (int zone = 0; zone < count; zone++) {
                int low = ZoneTracker.fixedBand != 0 ? 19
                        : zone * 100 / count + GeometryUtil.abs(GeometryUtil.nextRandom() % (100 / count - 16));
                ZoneTracker.ranges[zone << 1] = low;
                ZoneTracker.ranges[(zone << 1) + 1] = ZoneTracker.fixedBand != 0 ? 60 : low + 16;
            }
            ZoneTracker.lastTick = now;
        }
        if (firePressed || ZoneTracker.accumulated >= ZoneTracker.duration) {
            ZoneTracker.stop();
            return;
        }
        // A step is capped at 200, a fifth of a second, so a stall does not throw the cursor far.
        int elapsed = GeometryUtil.min((int) (now - ZoneTracker.lastTick), 200);
        ZoneTracker.lastTick = now;
        ZoneTracker.accumulated += elapsed;
        // Example: speed 50 over 100 moves it 5 points.
        int position = ZoneTracker.position + ZoneTracker.cursorSpeed * elapsed / 1000;
        // The cursor bounces off both ends; the sign of cursorSpeed is its direction.
        if (position > 100 || position < 0) {
            // A bounce reflects the overshoot: 104 becomes 96 and -3 becomes 3. This needs a step
            // of under 100.
            position = position > 100 ? 200 - position : -position;
            ZoneTracker.cursorSpeed = -ZoneTracker.cursorSpeed;
        }
        ZoneTracker.position = position;
    }

    // After the frame's play: who holds the ball, the player the keys move next (the human
    // holder, else the human outfield player nearest the ball), his pass receiver, each team's last
    // defender, and the flags the training script waits for.
    static void updateControl() {
        int human = activeTeam();
        int[] owner = Board.ballOwned() ? Board.ballOwner() : null;
        int goal = Board.goalY(human);
        holder = owner;
        if (owner != null) {
            controlTeam = Board.ball[14] & 1;
        }
        // A sliding player keeps control until his slide ends.
        if ((phase == 2 || phase == 8) && (Board.controlledPlayer == null || Board.controlledPlayer[22] != Board.TACKLE)) {
            if (gameMode == 5 && Board.selected != null) {
                Board.controlledPlayer = Board.selected;
            } else if (owner != null && (Board.ball[14] & 1) == human) {
                Board.controlledPlayer = owner;
            } else {
                Board.controlledPlayer = Board.nearest(human);
            }
        }
        int[] me = owner != null && owner == Board.controlledPlayer ? owner : null;
        // While bit 0x2000 is set the receiver stays as it was.
        if ((Board.ball[10] & 0x2000) == 0) {
            receiver = me != null ? findReceiver(me, human) : null;
        }
        fieldClear = me != null;
        for (int t = 0; t < 2; t++) {
            int own = Board.LENGTH - Board.goalY(t);
            // The line starts at the far end (goalY(t)) and moves to the outfield player nearest
            // the goal t defends. Keepers and sent-off players are not counted.
            offsideLine[t] = Board.LENGTH - own;
            for (int i = 1; i < 11; i++) {
                int[] p = Board.cells[t][i];
                if (p[43] != 2 && GeometryUtil.abs(p[1] - own) < GeometryUtil.abs(offsideLine[t] - own)) {
                    offsideLine[t] = p[1];
                }
                // Any opponent outfield player level with or nearer the goal than the holder
                // clears the flag.
                if (me != null && t != human && GeometryUtil.abs(p[1] - goal) <= GeometryUtil.abs(me[1] - goal)) {
                    fieldClear = false;
                }
            }
        }
        kickReady = me != null && inRange(me, human, 8000);
        // Set when the holder is moving.
        dashReady = me != null && (me[3] != 0 || me[4] != 0);
    }
}
