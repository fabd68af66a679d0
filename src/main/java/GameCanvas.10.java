import javax.microedition.lcdui.Canvas;

// Game canvas. Among other things it holds the AI that chooses the controlled player,
// pass and support candidates, and the actions of the opposing keeper.
// Members used here but declared elsewhere:
//   private static boolean canSwitchPlayer()
//   private static void applyAnimFrame(int[] anim, int team, int slot, int pose, int flags)
public class GameCanvas extends Canvas implements Runnable {
    public static FIFA2007 game;
    public static Thread gameThread;
    public static int frame;
    private static int[][][] players;
    private static int targetX;
    private static int targetY;
    private static int ballZ;
    private static int runSpeed;
    private static int speedB;
    private static int aggression;
    private static int[] ballPosX;
    private static int[] ballPosY;
    public static int[][] playerStats;
    private static int[] ballState;
    private static int passPower;
    private static int side;
    private static int[] activePlayer;
    private static int[] ballPosition;
    private static int[] candidateA;
    private static int[] awayPlayer;
    private static int[] supportCandidate;
    private static int[] backupCandidate;
    private static int[] ballState2;
    private static int cooldown;
    private static int lastHeading;
    private static boolean flagK;
    private static boolean flagL;
    private static boolean injuryFlag;
    private static boolean humanActionFlag;
    private static int pendingEvent;
    private static boolean holdCandidateB;
    private static boolean holdCandidateA;
    private static int aimX;
    private static int aimY;
    private static int screenState;
    public static int frameCount = 0;
    public static int awayScore = 0;
    public static int counterJ;

    // Chooses which field player a human controller takes control of.
    // Picks by intercept urgency, formation side, or proximity.
    private static void chooseTarget() {
        if (!canSwitchPlayer()) {
            return;
        }
        // Headings are bytes, 256 to a full turn. Every distance and heading below is in whole
        // units, positions being 16.16 fixed point.
        int ballHeading = ResourceLoader.arcTan(ballState[3], ballState[4]);
        int interceptDistance = 1000;
        int interceptIndex = -1;
        int crossDistance = 1000;
        int crossIndex = -1;
        int facingDistance = 1000;
        int facingIndex = -1;
        int nearestDistance = 1000;
        int nearestIndex = -1;
        // Team 1 is searched whenever playerStats[0][0] is 0, otherwise team 0.
        int team = 0;
        if (playerStats[0][0] == 0) {
            team = 1;
        }
        // Slot 0 is never a candidate; the loop covers slots 1 to 10 only.
        for (int index = 1; index < 11; ++index) {
            int[] player = players[team][index];
            // Eligible when player[27] is not positive or state 74 overrides it, the state is
            // neither 37 nor 38, and, after a human action, the player is not the one already
            // controlled.
            if ((player[27] <= 0 || (player[25] == 74)) && (player[25] != 38) && (player[25] != 37) && (!GameCanvas.humanActionFlag || GameCanvas.activePlayer == null || (index != GameCanvas.activePlayer[13]))) {
                int heading;
                int distance;
                // With bit 32 of ballState[10] clear, the stored heading reversed by half a turn
                // and the stored distance are reused. Otherwise both are measured to
                // ballPosX[3]/ballPosY[3], which are whole units and shifted up before subtracting
                // the fixed-point position.
                if ((ballState[10] & 32) == 0) {
                    heading = player[29] + 128 & 255;
                    distance = player[30];
                } else {
                    int dx = (GameCanvas.ballPosX[3] << 16) - player[0] >> 16;
                    int dy = (GameCanvas.ballPosY[3] << 16) - player[1] >> 16;
                    heading = ResourceLoader.arcTan(dx, dy);
                    distance = ResourceLoader.sqrt(dx * dx + dy * dy);
                }
                // Folds the difference to 0..128. Headings 10 and 250 differ by 240, which folds
                // to 16.
                int angle = heading - ballHeading;
                if (angle < 0) {
                    angle = -angle;
                }
                if (angle > 128) {
                    angle = 256 - angle;
                }
                // Intercept needs a distance under 25 and a heading within a quarter turn of the
                // ball's travel. A player taken here is not also tested for the facing or cross
                // buckets.
                if (distance < interceptDistance && (distance < 25) && (angle < 64)) {
                    interceptDistance = distance;
                    interceptIndex = index;
                } else if (GameCanvas.ballPosition != null) {
                    heading = player[29] & 255;
                    // Facing means the player's heading lies in the half turn centred on 0 when
                    // ballPosition[20] is 128, or in the opposite half when it is 0. Any other
                    // value of ballPosition[20] sends every player to the cross bucket.
                    if (((GameCanvas.ballPosition[20] == 128) && ((heading > 192) || (heading < 64))) || ((GameCanvas.ballPosition[20] == 0) && ((heading <= 192) && (heading >= 64)))) {
                        if ((distance < 50) && (distance < facingDistance)) {
                            facingIndex = index;
                            facingDistance = distance;
                        }
                    } else if ((distance < 30) && (distance < crossDistance)) {
                        crossDistance = distance;
                        crossIndex = index;
                    }
                }
                // Nearest is tracked for every eligible player, whichever bucket took it.
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestIndex = index;
                }
            }
        }
        // Priority is intercept, facing, cross, then nearest. An index of -1 means the bucket is
        // empty. If all are empty, activePlayer keeps its old value.
        if (playerStats[team][0] == 1) {
            if (interceptIndex > 0) {
                GameCanvas.activePlayer = players[team][interceptIndex];
            } else if (facingIndex > 0) {
                GameCanvas.activePlayer = players[team][facingIndex];
            } else if (crossIndex > 0) {
                GameCanvas.activePlayer = players[team][crossIndex];
            } else if (nearestIndex > 0) {
                GameCanvas.activePlayer = players[team][nearestIndex];
            }
        }
        // Cleared even when no switch happened, so the exclusion of the current player lasts one
        // call.
        GameCanvas.humanActionFlag = false;
    }

    // Returns the smallest absolute angle difference between two byte-encoded headings.
    private static int angleDifference(int first, int second) {
        // Result stays in 0..128. Headings 0 and 255 give 0 rather than 1.
        int result = first - second;
        if (result < 0) {
            result = -result;
        }
        if (result > 128) {
            result = 255 - result;
        }
        return result;
    }

    // Scores teammates and stores the best short-range and longer-range pass candidates
    // for the ball carrier; the previous choice is kept while the cooldown runs and the heading barely changes.
    private static void pickPassCandidates(int[] carrier) {
        // The choice is only recomputed once the cooldown is spent or the carrier's heading has
        // moved an eighth of a turn (32) since the last change.
        if ((GameCanvas.cooldown <= 0) || (GameCanvas.angleDifference(GameCanvas.lastHeading, GameCanvas.ballState[19]) >= 32)) {
            int maxAngle = 256;
            int bestLongScore = 0x40000000;
            int bestShortScore = 0x40000000;
            int shortRange;
            int longRange;
            // With screen-state bit 256 set, the short band widens to 55 and the long band shrinks
            // to 55..64. Otherwise the short band is under 45 and the long band is 45..89.
            if ((GameCanvas.screenState & 256) != 0) {
                shortRange = 55;
                longRange = 65;
            } else {
                shortRange = 45;
                longRange = 90;
            }
            // The old choices are saved so a change can be detected after the loop.
            int[] previousShort = GameCanvas.candidateA;
            int[] previousLong = GameCanvas.awayPlayer;
            // A held candidate survives this pass untouched, and its branch below is skipped.
            if (!GameCanvas.holdCandidateA) {
                GameCanvas.candidateA = null;
            }
            if (!GameCanvas.holdCandidateB) {
                GameCanvas.awayPlayer = null;
            }
            for (int index = 1; index < 11; ++index) {
                int[] mate = GameCanvas.players[GameCanvas.side][index];
                // Skips the carrier's own slot, any mate with [51] of 2 or more, and any mate with
                // bit 24 of [10] set.
                if ((carrier[13] != index) && (mate[51] < 2) && ((mate[10] & 16777216) == 0)) {
                    int mateHeading = mate[29] + 128 & 255;
                    int wantedHeading = GameCanvas.ballState[19];
                    // In this event state the wanted direction becomes the line from the carrier
                    // to a fixed point at x 48. The point's y is 15 or 145, chosen by
                    // playerStats[side][6].
                    if (GameCanvas.injuryFlag && (((GameCanvas.pendingEvent == 0) || (GameCanvas.pendingEvent == 1)))) {
                        int dx = 3145728 - carrier[0];
                        int dy = 0;
                        if (((GameCanvas.side == 0) && ((playerStats[0][6] == 1)) || ((GameCanvas.side == 1) && (playerStats[1][6] == 1)))) {
                            dy = 983040 - carrier[1];
                        } else {
                            dy = 9502720 - carrier[1];
                        }
                        wantedHeading = ResourceLoader.arcTan(dx, dy);
                    }
                    int diff = GameCanvas.angleDifference(mateHeading, wantedHeading);
                    int distance = mate[30];
                    if (distance < shortRange) {
                        if (!GameCanvas.holdCandidateA) {
                            // Lower is better. Distance 20 with a heading gap of 10 scores 12800 +
                            // 4260 = 17060. Each unit of distance weighs about one and a half
                            // units of heading.
                            int score = 640 * distance + (213 * 2) * diff;
                            // Short candidates must be within a quarter turn of the wanted
                            // heading.
                            if (diff < 64 && score < bestShortScore) {
                                bestShortScore = score;
                                GameCanvas.candidateA = mate;
                            }
                        }
                    } else if (!GameCanvas.holdCandidateB) {
                        int score = 640 * distance + (213 * 2) * diff;
                        // A long candidate must lie within 10 of the wanted heading.
                        if ((diff < 10) && (distance < longRange)) {
                            int longScore = score;
                            GameCanvas.awayPlayer = mate;
                        }
                    }
                }
            }
            // The cooldown restarts only when either choice changed, and the heading is recorded
            // at that moment for the 32 test.
            if ((previousShort != GameCanvas.candidateA) || (previousLong != GameCanvas.awayPlayer)) {
                GameCanvas.cooldown = 5;
                GameCanvas.lastHeading = GameCanvas.ballState[19];
            }
        }
    }

    // Mirrors pickPassCandidates for the opposing side, measuring headings against
    // the facing stored in the given player (index 17).
    private static void pickSupportCandidates(int[] reference) {
        // Unlike the pass picker there is no cooldown, and the reference's own slot is not
        // skipped. Only [51] equal to 2 excludes.
        int maxAngle = 256;
        int bestShortScore = 0x40000000;
        int bestLongScore = 0x40000000;
        int shortRange;
        int longRange;
        if ((GameCanvas.screenState & 256) != 0) {
            shortRange = 55;
            longRange = 65;
        } else {
            shortRange = 45;
            longRange = 90;
        }
        if (!GameCanvas.holdCandidateA) {
            GameCanvas.supportCandidate = null;
        }
        if (!GameCanvas.holdCandidateB) {
            GameCanvas.backupCandidate = null;
        }
        for (int index = 1; index < 11; ++index) {
            int[] opponent = GameCanvas.players[GameCanvas.side ^ 1][index];
            if ((opponent[51] != 2) && ((opponent[10] & 16777216) == 0)) {
                int opponentHeading = opponent[29] + 128 & 255;
                int wantedHeading = reference[17];
                if (GameCanvas.injuryFlag && (((GameCanvas.pendingEvent == 0) || (GameCanvas.pendingEvent == 1)))) {
                    int dx = 3145728 - reference[0];
                    int dy = 0;
                    if (((GameCanvas.side == 0) && ((playerStats[0][6] == 1)) || ((GameCanvas.side == 1) && (playerStats[1][6] == 1)))) {
                        dy = 983040 - reference[1];
                    } else {
                        dy = 9502720 - reference[1];
                    }
                    wantedHeading = ResourceLoader.arcTan(dx, dy);
                }
                int diff = opponentHeading - wantedHeading;
                if (diff < 0) {
                    diff = -diff;
                } else if (diff > 128) {
                    diff = 255 - diff;
                }
                int distance = opponent[30];
                if (distance < shortRange) {
                    if (!GameCanvas.holdCandidateA) {
                        // Heading is weighted 226 here against 426 in the pass picker, so distance
                        // dominates more.
                        int score = 640 * distance + 226 * diff;
                        if (diff < 64 && score < bestShortScore) {
                            bestShortScore = score;
                            GameCanvas.supportCandidate = opponent;
                        }
                    }
                } else if (!GameCanvas.holdCandidateB) {
                    int score = 640 * distance + 226 * diff;
                    if ((diff < 10) && (distance < longRange)) {
                        int longScore = score;
                        GameCanvas.backupCandidate = opponent;
                    }
                }
            }
        }
    }

    // Returns whether flagK or flagL is set for the side in possession; for a
    // human-controlled side only while certain screen-state bits are set.
    private static boolean hasPendingKick() {
        // A side with playerStats[side][0] of 0 reports either flag at once. Other sides need one
        // of screen-state bits 8, 13 or 19 as well.
        if (GameCanvas.playerStats[GameCanvas.side][0] == 0) {
            if ((GameCanvas.flagK) || (GameCanvas.flagL)) {
                return true;
            }
        } else if (((GameCanvas.screenState & 0x82100) != 0) && ((GameCanvas.flagK) || (GameCanvas.flagL))) {
            return true;
        }
        return false;
    }

    // Chooses a keeper action from where the ball's path crosses the goal line,
    // the ball's distance to the keeper, its height and the pass power.
    private static int chooseAiAction(int[] carrier, int team, int dy, int aggressionLevel) {
        // The ball's path from ballState to ballState2 is intersected with the goal line. That
        // line runs from x 0 to 96 at y 160 or y 0, chosen by playerStats[team][6].
        int[][] lines = new int[4][2];
        int[] crossing = new int[]{0, 0};
        int aimedX = GameCanvas.ballState2[0] - ((GameCanvas.aimX - 50 << 8) * GameCanvas.aggression >> 2);
        int aimedY = (GameCanvas.ballState2[0] >> 8) + ((GameCanvas.aimY - 50) * GameCanvas.aggression >> 2);
        int ballX = GameCanvas.ballState2[0];
        int ballHeight = GameCanvas.ballState2[2] >> 8;
        int[] keeper = GameCanvas.players[team ^ 1][0];
        lines[0][0] = GameCanvas.ballState[0] >> 16;
        lines[0][1] = GameCanvas.ballState[1] >> 16;
        lines[1][0] = ballX >> 16;
        lines[1][1] = GameCanvas.ballState2[1] >> 16;
        lines[2][0] = 0;
        lines[2][1] = GameCanvas.playerStats[team][6] == 0 ? 160 : 0;
        lines[3][0] = 96;
        lines[3][1] = lines[2][1];
        ResourceLoader.intersect(lines, crossing);
        int onTarget;
        // On target means the path crosses strictly between x 39.5 and 56.5 (2588672 and 3702784
        // are those values in 16.16).
        if (((crossing[0] << 16) > 2588672) && ((crossing[0] << 16) < 3702784)) {
            onTarget = 1;
        } else {
            onTarget = 0;
        }
        int keeperDx = ballX - keeper[0];
        if (keeperDx < 0) {
            keeperDx = -keeperDx;
        }
        int keeperDy = GameCanvas.ballState2[1] - keeper[1];
        if (keeperDy < 0) {
            keeperDy = -keeperDy;
        }
        // A path that does not cross within that band always yields 10.
        if (onTarget != 0) {
            // Within 3 units of the keeper sideways, the choice depends on height and pass power.
            // Low and soft gives 6, low and harder gives 4, power over 50 gives 2, and otherwise
            // 5.
            if (keeperDx < 196608) {
                if (((ballHeight << 8) < 409600) && (GameCanvas.passPower <= 50)) {
                    if (((ballHeight << 8) < 313344) && (GameCanvas.passPower <= 25)) {
                        return 6;
                    }
                    if ((ballHeight << 8) >= 716800) {
                        return 10;
                    }
                    return 4;
                }
                if (GameCanvas.passPower > 50) {
                    return 2;
                }
                return 5;
            }
            // Farther out, 7 is listed twice, so it comes up half the time, with 1 and 3 a quarter
            // each.
            switch ((ResourceLoader.nextRandom() & 255) % 4) {
                case 0:
                    return 7;
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 7;
                default:
                    return 1;
            }
        }
        return 10;
    }

    // Chooses an action from the carrier's angle to the goal and to the opposing keeper,
    // the given offset and a pressure value.
    private static int chooseSituationAction(int[] carrier, int team, int offset, int pressure) {
        int[] keeper = GameCanvas.players[team ^ 1][0];
        int keeperAngle = ResourceLoader.arcTan(carrier[0] - keeper[0] >> 16, carrier[1] - keeper[1] >> 16);
        int keeperDistance = 0;
        int goalDx = 0;
        // The sideways gap is measured from x 40.5 when the carrier is left of it, and from x 55.5
        // otherwise. A carrier between the two is measured from 55.5.
        if (carrier[0] < 2654208) {
            goalDx = carrier[0] - 2654208;
        } else {
            goalDx = carrier[0] - 3637248;
        }
        // When carrier[20] is 0 the reference line is y 160; otherwise it is y 0.
        if (carrier[20] == 0) {
            keeperDistance = 10485760 - keeper[1] >> 16;
            int goalAngle = ResourceLoader.arcTan(goalDx >> 16, carrier[1] - 10485760 >> 16);
            // The headings that qualify lie strictly inside 64..96 or 160..192. Inside that window
            // the action is decided at once, with the offset and pressure checks skipped.
            if ((((goalAngle > 160) && (goalAngle < 192)) || ((goalAngle > 64) && (goalAngle < 96)))) {
                if (GameCanvas.passPower > 50) {
                    switch ((ResourceLoader.nextRandom() & 127) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                    }
                }
            }
        } else {
            keeperDistance = keeper[1] >> 16;
            int goalAngle = ResourceLoader.arcTan(goalDx >> 16, carrier[1] >> 16);
            if ((((goalAngle > 160) && (goalAngle < 192)) || ((goalAngle > 64) && (goalAngle < 96)))) {
                if (GameCanvas.passPower > 50) {
                    switch ((ResourceLoader.nextRandom() & 127) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                    }
                }
            }
        }
        int absOffset = offset;
        if (absOffset < 0) {
            absOffset = -absOffset;
        }
        // Thresholds grow with the carrier's stats. With carrier[31] at 80 the first limit is 25 +
        // 10 = 35.
        if (absOffset > (25 + (carrier[31] >> 3))) {
            if (absOffset < 60) {
                return 10;
            }
            return 12;
        }
        if (absOffset > 25 + (carrier[32] >> 3)) {
            return 11;
        }
        // Actions listed twice in a switch are twice as likely as the others.
        if (pressure < 50) {
            if (keeperDistance < 10) {
                switch ((ResourceLoader.nextRandom() & 255) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 3;
                }
            } else if (carrier[20] == 0) {
                if ((keeperAngle <= 104) || (keeperAngle >= 152)) {
                    switch ((ResourceLoader.nextRandom() & 255) % 3) {
                        case 0:
                            return 1;
                        case 1:
                            return 8;
                        case 2:
                            return 8;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 6) {
                        case 0:
                            return 6;
                        case 1:
                            return 6;
                        case 2:
                            return 4;
                        case 3:
                            return 1;
                        case 4:
                            return 8;
                        case 5:
                            return 8;
                    }
                }
            } else if ((((keeperAngle > 232) && (keeperAngle <= 256)) || ((keeperAngle < 24) && (keeperAngle >= 0)))) {
                switch ((ResourceLoader.nextRandom() & 255) % 6) {
                    case 0:
                        return 6;
                    case 1:
                        return 6;
                    case 2:
                        return 4;
                    case 3:
                        return 1;
                    case 4:
                        return 8;
                    case 5:
                        return 8;
                }
            } else {
                switch ((ResourceLoader.nextRandom() & 255) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 8;
                }
            }
        } else if (keeperDistance < 10) {
            if (carrier[20] == 0) {
                if ((keeperAngle <= 104) || (keeperAngle >= 152)) {
                    switch ((ResourceLoader.nextRandom() & 255) % 5) {
                        case 0:
                            return 3;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 5) {
                        case 0:
                            return 2;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                    }
                }
            } else if ((((keeperAngle > 232) && (keeperAngle <= 256)) || ((keeperAngle < 24) && (keeperAngle >= 0)))) {
                switch ((ResourceLoader.nextRandom() & 255) % 5) {
                    case 0:
                        return 2;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                }
            } else {
                switch ((ResourceLoader.nextRandom() & 255) % 5) {
                    case 0:
                        return 3;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                }
            }
        } else {
            switch ((ResourceLoader.nextRandom() & 255) % 6) {
                case 0:
                    return 1;
                case 1:
                    return 4;
                case 2:
                    return 6;
                case 3:
                    return 7;
                case 4:
                    return 10;
                case 5:
                    return 11;
            }
        }
        return 3;
    }

    // Converts the selected action into target coordinates, timing values, pose, and flags.
    private static int applyAction(int[] carrier, int team) {
        int result = 0;
        int pose = -1;
        int action = 0;
        // With the keeper in state 28 nothing is computed. Targets, speeds and pose keep their old
        // values, and 4 is returned.
        if (GameCanvas.players[GameCanvas.side ^ 1][0][25] == 28) {
            return 4;
        }
        GameCanvas.targetY = GameCanvas.ballState2[1];
        // Vertical gap between the carrier and the ball's position, in whole units. Its sign is
        // dropped before the speeds are computed.
        int reach = carrier[1] - GameCanvas.targetY >> 16;
        // Only a side with playerStats[side][0] of 0 draws a fresh aggression, 50 + 0..63. Draws
        // of 50 or more clamp to 100, which is 14 of the 64 outcomes. Other sides keep the current
        // value.
        if (GameCanvas.playerStats[GameCanvas.side][0] == 0) {
            GameCanvas.aggression = 50 + (ResourceLoader.nextRandom() & 63);
            if (GameCanvas.aggression > 100) {
                GameCanvas.aggression = 100;
            }
        }
        // The shown chooseAiAction returns only 1 to 7 and 10. For cases 0, 8 and 9 the pose would
        // stay -1.
        action = GameCanvas.chooseAiAction(carrier, team, reach, GameCanvas.aggression);
        int[] keeper = GameCanvas.players[GameCanvas.side ^ 1][0];
        GameCanvas.ballZ = GameCanvas.ballState2[2] >> 8;
        switch (action) {
            case 0:
                break;
            case 1:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    // On the left of the keeper the target is held between 8 and 3 units from
                    // them. A keeper at x 48 with the ball at 46 gets 45, and with the ball at 30
                    // gets 40.
                    if (GameCanvas.targetX > keeper[0] - (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] - (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 39;
                } else {
                    if (GameCanvas.targetX > keeper[0] + (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] + (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 41;
                }
                // playerStats[side][11] is raised for actions 1, 2, 3, 4 and 7, but not for 5, 6
                // or 10.
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 2:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = 716800;
                GameCanvas.ballZ >>= 8;
                pose = 49;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 3:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    GameCanvas.targetX = GameCanvas.ballState2[0];
                    if (GameCanvas.targetX > keeper[0] - (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] - (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 50;
                } else {
                    GameCanvas.targetX = GameCanvas.ballState2[0];
                    if (GameCanvas.targetX > keeper[0] + (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] + (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 51;
                }
                GameCanvas.playerStats[GameCanvas.side][11]++;
                if (GameCanvas.targetY > 10420224) {
                    GameCanvas.targetY = 10420224;
                }
                if (GameCanvas.targetY < 65536) {
                    GameCanvas.targetY = 65536;
                }
                break;
            case 4:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                // The keeper's height plus half of keeper[12] shifted into the same scale. Case 5
                // adds a full shift plus 3 units.
                GameCanvas.ballZ = keeper[2] + (keeper[12] << 7);
                GameCanvas.ballZ >>= 8;
                pose = 54;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 5:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = keeper[2] + (keeper[12] << 8) + 196608;
                GameCanvas.ballZ >>= 8;
                pose = 52;
                break;
            case 6:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = 0;
                GameCanvas.ballZ >>= 8;
                pose = 55;
                break;
            case 7:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    pose = 58;
                } else {
                    pose = 59;
                }
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 8:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    pose = 56;
                } else {
                    pose = 57;
                }
                reach = 5;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 9:
                break;
            case 10:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                GameCanvas.targetY = GameCanvas.ballState2[1];
                reach = keeper[30];
                pose = 61;
                result = 0;
                break;
        }
        // Every path past the early return yields 8.
        result |= 8;
        // Final clamp of the target's y to the range 100..10485660 in raw fixed-point units.
        if (GameCanvas.targetY > 10485660) {
            GameCanvas.targetY = 10485660;
        }
        if (GameCanvas.targetY < 100) {
            GameCanvas.targetY = 100;
        }
        if (reach < 0) {
            reach = -reach;
        }
        // The addition binds before the >> 2. With a gap of 20, aggression 50 and height 0, speedB
        // is 960 >> 2 = 240 and runSpeed is 1280 >> 2 = 320. Aggression 100 halves the distance
        // term.
        GameCanvas.speedB = 48 * reach * (150 - GameCanvas.aggression) / 100 + (GameCanvas.ballZ * 3 >> 2) >> 2;
        GameCanvas.runSpeed = 64 * reach * (150 - GameCanvas.aggression) / 100 + (GameCanvas.ballZ >> 2) >> 2;
        GameCanvas.applyAnimFrame(keeper, GameCanvas.side ^ 1, 0, 0, 31);
        // Written after applyAnimFrame, so this pose is what keeper[26] holds when the method
        // returns.
        keeper[26] = pose;
        return result;
    }

}
