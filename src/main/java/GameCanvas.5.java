import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {

    public static FIFA2007  game;    
    public static ResourceLoader loader;    
    public static BaseballMenu renderer;
    private static int[][][] players;
    private static int[][][] bodyParts;
    public static  int[][]  playerStats;
    private static int[]    ballState;
    private static int      side;
    public static int       gameMode;
    public static int       difficulty2;
    public static int       level2;
    public static int       difficulty3;
    private static int[]    sinTable;

    private static int[][]  gridA;
    private static int[]    savedLimits;
    private static byte[][][] cellLists;
    private static boolean nearRightGoal;
    private static boolean[][] inRange     = { {false, false, false},
                                               {false, false, false} };
    private static int[][] rangeCenters    = { {0, 0, 0},
                                               {0, 0, 0} };

    private static int[][][] curBounds;
    private static int[][][] baseBounds;
    private static int[][][] crossTable;
    private static int[][] aiMatrix;
    private static int [][] tackleTable;
    private static int screenState;
    public  static int lastTick;
    public static int awayScore2;

    public static boolean mirrored = false;
    

     
    // Resolves contacts between bodies that share a grid cell
    private static void resolveFouls() {
            
        // Each cell list holds its entry count at index 0 and body ids at 1..count. The count is
        // zeroed as it is read, so every list must be refilled before the next call. Ids below 30
        // are players (team id&1, slot id>>1), 30 is the ball, and ids whose id>>1 is 31 or 32
        // index bodyParts.
        for (int team=0; team<13; team++) {
            for (int x=0; x<21; x++) {  
                byte count = cellLists[team][x][0];
                cellLists[team][x][0] = 0;
                if (count > 1) {                    
                    for (int first=1; first<count; first++) {                                              
                        for (int second=first+1; second<=count; second++) {                          
                            byte idA = cellLists[team][x][first];
                            byte idB = cellLists[team][x][second];
                            if (idA < 30 && idB < 30) { 

                                // collidesWith pushes the two bodies apart whenever it returns
                                // true, so they are separated before any of the state checks below
                                // run.
                                if (!collidesWith(players[idA&1][idA>>1], players[idB&1][idB>>1])) continue;

                                int[] playerA = players[idA&1][idA>>1];
                                int[] playerB = players[idB&1][idB>>1];          
                                playerA[10] &= 0xfdffffff;  // clear bit 25
                                playerB[10] &= 0xfdffffff;
                                
                                if (playerA[25] == 9) {
                                    playerA[6] -= 6;
                                    // Field 6 drops by 6 per contact but never below 96.
                                    if (playerA[6] < 96) playerA[6] = 96;
                                    if (playerB[25] == 48) playerA[10] |= 0x2000000;
                                } else if (playerB[25] == 9) {
                                    playerB[6] -= 6;
                                    if (playerB[6] < 96) playerB[6] = 96;
                                    if (playerA[25] == 48) playerA[10] |= 0x2000000;
                                }
                            } else {
                                // Only ball contacts with a bodyParts id reach here. The condition
                                // guarantees one id is 30, so target is never null below.
                                if (idA>>1 == 31 && idB == 30 || idB>>1 == 31 && idA == 30 || idA>>1 == 32 && idB == 30 || idB>>1 == 32 && idA == 30) {
                                    int[] target = null;
                                    if (idA == 30) {
                                    	target = bodyParts[idB&1][(idB>>1)-31];
                                    } else if (idB == 30) {
                                    	target = bodyParts[idA&1][(idA>>1)-31];
                                    }
                                    if (!collidesWith(ballState, target)) continue;
                                    target[10] |= 0x400;
                                
                                } else {    
                                    if (idA == 30 || idB == 30) {
                                        int[] target = ( idA == 30 ? players[idB&1][idB>>1] : players[idA&1][idA>>1] );

                                        // The ball is pushed off the player on any overlap, even
                                        // when the screen-state test below then skips setting
                                        // 0x400 in field 10.
                                        if (!collidesWith(ballState, target)) continue;
                                        // Contact registers only when bit 6 of screenState is set,
                                        // or in the listed states paired with the listed field 13
                                        // or 25 values.
                                        if ( !((screenState&64) != 0 || screenState == 4096 && target[13] == 0 || screenState == 32768 && target[25] == 22
                                                                         || screenState == 512 && target[25] == 18 || screenState == 67108864 && target[25] == 68) ) continue;
                                        target[10] |= 0x400;
                                    }                                        
                                }
                            }
                        }                                                     
                    }
                }
            }      
        }
    }




    
    // Pushes two overlapping bodies apart along the line between their centres
    private static void separateBodies(int[] itmA, int[] itmB) {
        // Shifting down by 8 keeps the squared differences within int range. Radii in field 11 are
        // compared in the same units.
        int diffX = ( itmA[0] - itmB[0] )>>8;
        int diffY = ( itmA[1] - itmB[1] )>>8;
        int dist  = ResourceLoader.sqrt( diffX*diffX + diffY*diffY );
        int offset = (itmA[11] + itmB[11]) - dist;  // sum of radii minus distance = overlap to resolve
        
        int pushA;
        int pushB;
        // Bit 0 of field 10 makes a body immovable, and the other body takes the whole overlap.
        // When both have it, only itmB moves.
        if ((itmA[10]&1) != 0) {
            pushA = 0;
            pushB = offset;
        } else if ((itmB[10]&1) != 0) {
            pushA = offset;
            pushB = 0;
        } else {
            // An odd overlap loses one unit to the shift, so the pair can stay touching by that
            // unit.
            pushA = offset>>1;
            pushB = offset>>1;
        }        
        
        int angle = ResourceLoader.arcTan(diffX, diffY); // in range [0...255]
        itmB[0] -= ( sinTable[angle]*pushB )>>8;
        itmB[1] -= ( sinTable[(angle+64)&0xff]*pushB )>>8;   // cosine = sine shifted by a quarter turn
        // A and B move in opposite directions along the same angle.
        itmA[0] += ( sinTable[angle]*pushA )>>8;
        itmA[1] += ( sinTable[(angle+64)&0xff]*pushA )>>8;        
    }

    
    
    // Tests two bodies for overlap and pushes them apart on contact
    private static boolean collidesWith(int[] itmA, int[] itmB) {
        // The squared distance is compared with the squared radius sum, so no square root is
        // needed.
        int abr = ( (itmA[0]-itmB[0])>>8 )*( (itmA[0]-itmB[0])>>8 ); 
        abr += ( (itmA[1]-itmB[1])>>8 )*( (itmA[1]-itmB[1])>>8 );
        if ( abr <= (itmA[11]+itmB[11])*(itmA[11]+itmB[11]) )
        
            if ( (itmA[2] <= itmB[2] && itmA[2]+(itmA[12]<<8) >= itmB[2]) || (itmB[2] <= itmA[2] && itmB[2]+(itmB[12]<<8) >= itmA[2]) ) {               
                separateBodies(itmA, itmB);
                return true;
            }        
        return false;
    }

    
    private static void resetVelocity(int[] palyer) {
        palyer[3] = 0;
        palyer[4] = 0;
        palyer[5] = 0;
    } 
    
    
    
    
    /**
     * Copies only the same index range from src into dst, index to index+size-1.
     */
    private static void copyArrayRange(int[] src, int[] dst, int index, int size)  {
        for (int k=0; k<size; k++)
            dst[index+k] = src[index+k];
    }


    /**
     * Fields 1, 2, 4 and 6 are set in every mode. The rest of the fields and the actor setup
     * happen only when extraMode is off.
     */
    private static void setPlayerLayout(int team, int menuIndex, int modeIndex, int extendedIndex)  {         
        playerStats[team][1] = menuIndex;
        playerStats[team][2] = modeIndex;            
        playerStats[team][4] = extendedIndex;
        playerStats[team][6] = team;
        
        if ( !BaseballMenu.extraMode ) {
            playerStats[team][5]  = side;
            playerStats[team][8]  = 0;
            playerStats[team][3]  = 0;
            playerStats[team][12] = 0;
            playerStats[team][9]  = 0;
            playerStats[team][13] = 0;
            playerStats[team][11] = 0;
            playerStats[team][10] = 0;
            playerStats[team][14] = 0;                
            
            setupActor(players[team][0], team, 0);
            players[team][0][13] = 0;
            
            int slot = 1;
            for (int j=1; j<formations[playerStats[team][1]][0]+1; j++) {
                for (int n=0; n<formations[playerStats[team][1]][j]; n++) {
                    setupActor(players[team][slot], team, j);
                    players[team][slot][13] = slot;
                    slot++;
                }
            }
            
        }     
    }


    
    /**
     * State 2 does nothing. Every other handled state gives players a target and the animation
     * passed as the last argument.
     */
    private static void updatePlayerPose(int teamIndex, int stateIndex) {
        int slot;
        if (stateIndex == 2) return;
        else if (stateIndex == 7) {
            // Only slots 1 to 3 animate, except in screen state 1048576, where slots 1 to 10 do.
            if ( screenState == 1048576 ) slot = 11;
            else slot = 4;
            for (int i=1; i<slot; i++) {  
                if ( (players[teamIndex][i][10]&0x1000000) != 0 ) continue;    // skip players with bit 24 set
                applyAnimFrame(players[teamIndex][i], teamIndex, 0, 0, 79); 
            }
        } 
        else if (stateIndex == 1) {
            resetVelocity( ballState );

            layoutFormation();
            for (int s=0; s<11; s++) {                            
                if ( (players[teamIndex][s][10]&0x1000000) != 0) continue;

                applyAnimFrame(players[teamIndex][s], teamIndex, players[teamIndex][s][18], players[teamIndex][s][19], 4);
            }
        }         
        else if (stateIndex == 4) {
            for (int s=0; s<11; s++) {
                // Players line up 4 pixels apart, starting at x 96 and going right when mirrored,
                // otherwise starting at x 0 and going left. Slot 3 gets 108 or -12.
                if (mirrored) players[teamIndex][s][0] = ((96+(s*4)))<<16; 
                else players[teamIndex][s][0] = -((s*4))<<16;
                
                // A <<15 value is half a pixel, so y is 81 or 79, one pixel either side of
                // halfway, and the target is x 48, y 81.5 or 78.5.
                players[teamIndex][s][1] = ( 160+ (playerStats[teamIndex][6]==1 ? 1 : -1)*2)<<15;
                applyAnimFrame(players[teamIndex][s], teamIndex, ( ((96)))<<15, ( 160+ (playerStats[teamIndex][6]==1 ? 1 : -1)*3)<<15, 3);
            }
        } else if (stateIndex == 6) {
            for (int s=0; s<11; s++) 
                applyAnimFrame(players[teamIndex][s], teamIndex, -(5<<16), (5<<20), 78);
        } else if (stateIndex == 5) {
            for (int s=0; s<11; s++) {
                // Snaps each player straight onto its formation target.
                players[teamIndex][s][0] = players[teamIndex][s][18];
                players[teamIndex][s][1] = players[teamIndex][s][19];

                applyAnimFrame(players[teamIndex][s], teamIndex, 0, 0, 0);
            }
        }
    }
    
        
    
    
    // Pitch zones as {x0, y0, x1, y1}
    private static void initZones() {
        // Zones are in pixels across a 96-wide pitch. Edges are shared and inclusive, so a point
        // on an edge belongs to the lower-numbered zone.
        gridA[0][0] = 0;                 gridA[0][1] = 0;             gridA[0][2] = 0x0b;             gridA[0][3] = 0x25;          
        gridA[1][0] = 0x0b;              gridA[1][1] = 0;             gridA[1][2] = 0x13;             gridA[1][3] = 0x1e;
        gridA[2][0] = 0x13;              gridA[2][1] = 0;             gridA[2][2] = 0x4d;             gridA[2][3] = 0x16;
        gridA[3][0] = 0x4d;              gridA[3][1] = 0;             gridA[3][2] = 0x55;             gridA[3][3] = 0x1e;          
        gridA[4][0] = 0x55;              gridA[4][1] = 0;             gridA[4][2] = 0x60;             gridA[4][3] = 0x26;          
        gridA[5][0] = 0x13;              gridA[5][1] = 0x16;          gridA[5][2] = 0x1C;             gridA[5][3] = 0x1e;
        gridA[6][0] = 0x1c;              gridA[6][1] = 0x16;          gridA[6][2] = 0x45;             gridA[6][3] = 0x1e;
        gridA[7][0] = 0x45;              gridA[7][1] = 0x16;          gridA[7][2] = 0x4d;             gridA[7][3] = 0x1e;
        gridA[8][0] = 0x0b;              gridA[8][1] = 0x1e;          gridA[8][2] = 0x55;             gridA[8][3] = 0x2e;
    }
  
    
        
    
    // Scales each line's range by its percentage, shifts it and clamps it to [0, 160]
    private static void computeZoneRanges() {
                        
        for (int team=0; team<2; team++) {
            for (int zone=0; zone<3; zone++) {
              
                // Each tackleTable row holds a (percent, offset) pair per line. Example: bounds
                // 40..100, percent 50, offset 10 give span 60, range 30, raw 55..85 and limits
                // 65..95.
                int count = tackleTable[ playerStats[team][2] ][zone*2];
                int beta  = tackleTable[ playerStats[team][2] ][zone*2+1];
                int distMin = curBounds[team][zone][0];                                    
                int distMax = curBounds[team][zone][1];                                              
                // Bounds may be stored either way round, so they are ordered first.
                if ( distMax < distMin ) {
                    int tmp = distMin;
                    distMin = distMax;
                    distMax = tmp;
                }
                int span = distMax - distMin;                              
                int off = span / 2;                           
                int range = (span * count) / 100;                      
                
                int raw0 = distMin + off - range/2;
                if ( raw0 < 0 ) raw0 = 0;
                else if ( raw0 > 160 ) raw0 = 160;
                // raw1 is clamped both before and after the offset is added, so a band near an
                // edge is shortened rather than moved.
                int raw1 = raw0 + range;
                if ( raw1 < 0 ) raw1 = 0;
                else if ( raw1 > 160 ) raw1 = 160; 
                 
                int lim0  = raw0 + beta;
                if ( lim0 < 0 ) lim0 = 0;
                else if ( lim0 > 160 ) lim0 = 160;
                int lim1 = raw1 + beta;  
                if ( lim1 < 0 ) lim1 = 0;
                else if ( 160 < lim1 ) lim1 = 160;                  

                crossTable[team][zone][0] = lim0;
                crossTable[team][zone][1] = lim1;
            }
        }
    }

    
    
    
    private static int findZone(int[] _player) {
        int posX = _player[0] >>16;
        int posY;
        
        // The zone table has one orientation, so y is flipped unless side's team entry has field 6
        // equal to 1.
        if ( (side==0 && playerStats[0][6]==1) || (side==1 && playerStats[1][6]==1) )
            posY = _player[1] >>16;
        else
            posY = 160 - ( _player[1] >>16 );
      
        for (int i=0; i<9; i++) {
            if (posX >= gridA[i][0] && posX <= gridA[i][2] && posY >= gridA[i][1] && posY <= gridA[i][3])
                return i;
        }
        // A position outside every zone falls back to zone 0.
        return 0;
        
    }


    private static void copyZoneBounds(int team, int layoutIndex) {
        for (int zone=0; zone<3; zone++)
            for (int axis=0; axis<3; axis++)
                curBounds[team][zone][axis] = baseBounds[layoutIndex][zone][axis];
    }




     
    private static void layoutPlayers2() {
        int[][] widths = { {0, 0, 0}, {0, 0, 0} };       
    
        inRange[0][0] = false;
        inRange[0][1] = false;
        inRange[0][2] = false;        
        inRange[1][0] = false;
        inRange[1][1] = false;
        inRange[1][2] = false;        
        
        int ballTargetY;
        
        // ballTargetY is in 16.16 pixels, and 160<<15 is y 80, the halfway line. Some screen
        // states pin it there, and others pin it to 20 or 140 depending on the ball's half.
        if ( (screenState&0xC3000) != 0)
            ballTargetY = 160<<15; 
        else if ( (screenState&0xE00) != 0) {
            if (ballState[1] < 160<<15) ballTargetY = 20<<16; 
            else ballTargetY = 140<<16;
        } else if ((screenState&0x38000) != 0) {
            if ( (playerStats[side][6]==0 && ballState[1] < 40<<16) || (playerStats[side][6]==1 && ballState[1] > (240)<<15) ) {
                ballTargetY     =  160<<15;
            } else {
                ballTargetY     =  ballState[1];
           }
        } else {
            ballTargetY     =  ballState[1];   
        }        
        for (int x=0; x<2; x++) {
        
            if (playerStats[x][6] == 1) ballTargetY = (160<<16) - (ballTargetY);
      
            for (int i=0; i<3; i++) {
            
                inRange[x][i] = (ballTargetY >> 16)  >= crossTable[x][i][0] && (ballTargetY>>16) <= crossTable[x][i][1] ? true : false;                          

                widths[x][i] = crossTable[x][i][1] - crossTable[x][i][0];
                if (widths[x][i] < 0) widths[x][i] = -widths[x][i];
      
                // Places each line centre in its band in proportion to the ball: ratio*(y*256)>>16
                // equals width*y/160. Example: band 60..100, ball at y 80, ratio 64, centre 60+20
                // = 80.
                int ratio = (widths[x][i]<<8)/160;              
                rangeCenters[x][i] = crossTable[x][i][0] + ( (ratio*(ballTargetY>>8))>>16 );
            }            
        }     
        for (int t=0; t<2; t++) { 
            int index = 1;

            int teamSize = formations[playerStats[t][1]][0]; 
            for (int y=1; y<teamSize+1; y++) {
                int cols = formations[playerStats[t][1]][y];
                for (int k=0; k<cols; k++) {
                    players[t][index][43] = y;
                    // Spreads cols players evenly across 96 pixels. Four columns give x 12, 36, 60
                    // and 84.
                    int slotX = k*(96 / cols) + 96/(cols<<1);
      
                    players[t][index][18] = slotX << 16;

                    // pull the line towards the centre
                    if (t != playerStats[t][5]) {
                        int off = 96>>1;
                        // + binds tighter than <<, so the whole pulled value is shifted. Example:
                        // x 12 becomes ((-36*3)>>2)+48 = 21.
                        players[t][index][18] = (((slotX-off)*3)>>2)+off<<16;
                    }
                    
                    if (y == 1) {
                        if ( inRange[t][0] && t != playerStats[t][5] ) {
                            int minVal = 96;
                            int maxVal = 30;

                            // widths[t][0] must be non-zero here or the division throws.
                            int ratioMin = (rangeCenters[t][0]<<8)/widths[t][0];         
                            int ratioMax = 256-ratioMin;

                            minVal = ( minVal * ratioMin + ratioMax * maxVal )>>8;
                            // (ratioMax*66)<<7 equals ratioMax/256*33 pixels in 16.16 form, so the
                            // first line moves by up to 33 pixels as its centre nears the start of
                            // its band.
                            int pos = ( (k*(minVal/cols) + minVal/(cols<<1)) << 16 ) + ( ratioMax*66<<7 );
                            
                            if(pos < 0) pos = 0;                            
                            if(pos > 95*65536) pos = 95*65536;
                            players[t][index][18] = pos;
                        } 
                    }
                    
                    if (y == 4) players[t][index][19] = (rangeCenters[t][2]+10)<<16;
                    else players[t][index][19] = rangeCenters[t][y-1]<<16;                
      
                    if (playerStats[t][6] == 1) players[t][index][19] = ( 160<<16 )-( players[t][index][19] );
	
                    if (players[t][index][19] < 0) players[t][index][19] = 0;
                    if (players[t][index][19] > 159*(65536)) players[t][index][19] =  159*(65536);           
                    // Outside game mode 2, each player stays at least 3 pixels short of the
                    // opposing team's savedLimits value, measured from that team's end.
                    if (gameMode != 2) {
                        if (playerStats[t][6] == 0) {
                            if (players[t][index][19] > (160-savedLimits[t^1]-3)*(65536) ) players[t][index][19] = (160-savedLimits[t^1]-3)*(65536);   
                        } else {
                            if (players[t][index][19] < ( savedLimits[t^1]+3)*(65536) ) players[t][index][19] = (savedLimits[t^1]+3)*(65536);
                        }
                    }
                    index++;              
                }               
            }
        }       
        applyBoundaries();
    }    

    
     
     
    private static void updateAi() {
        int bestPlayerIndex = -1;      
        int minDist = 1<<30;
        
        if ( playerStats[side^1][0] != 1 ) {
            // pick the player of the other side closest to the ball
            for (int h=1; h<11; h++) {
                int[] target = (players[side^1][h]);                                                
                int lx = target[43];
                int rx = target[25];
                if (lx > 3) lx = 3;
                
                if (rx == 76 || rx == 0 || rx == 62) {
                    if ( (target[43] == 3 || target[43] == 4) || lx == 0){
                        continue;
                    } 

                    if ( lx ==1 || lx == 2 ) {

                        int dx = ( ballState[0]-target[18])>>8;
                        int dy = ( ballState[1]+(10<<16)-target[19]>>8 );                    

                        if (bestPlayerIndex == -1 || (dx*dx + dy*dy) < minDist) {
                            minDist = ( dx*dx + dy*dy );
                            bestPlayerIndex = h;
                        }
                    }
                }
            }
                        
            // The chosen player switches to animation 62 only if not already in it. Others still
            // in 62 return to 0 only once field 49 exceeds 2.
            if (bestPlayerIndex != -1) {
                for (int c=0; c<11; c++) {
                    int guy[] = (players[side^1][c]);
                    
                    if (c == bestPlayerIndex) {
                        if (guy[25] != 62)
                            applyAnimFrame(guy, side^1, 0, 0, 62);
                    } else if (guy[25] == 62 && guy[49] > 2)
                        applyAnimFrame(guy, side^1, 0, 0, 0);
                }
            }
        }
        
        // Column indices for a line of n players, centre first: row n serves a line of n.
        int[][] slotOrder = { {-1, -1, -1, -1, -1}, 
                              {0, -1, -1, -1, -1}, 
                              {0,  1, -1, -1, -1}, 
                              {1,  0,  2, -1, -1}, 
                              {1,  2,  0,  3, -1}, 
                              {2,  1,  3,  0,  4} };
        
        for (int t=0; t<2; t++) {            
            // index starts at slot 10 and counts down while lines are walked from last to first.
            int index = 10;
            if ( nearRightGoal && playerStats[t][5]==t && side==t ) {
                for (int line=(formations[playerStats[t][1]][0]+1)-1; line >= 1; line--) {                    
                    int cols = formations[playerStats[t][1]][line];                                                   
                    if (line == 4 || line == 3) {
                        for (int k=0; k<cols; k++) {
                            int[] da_team = (players[t][index]);                            
                            if ( da_team[25] == 0 || da_team[25] == 76 )
                                if (da_team[51]<2) {
                                    int disp;
                                    int limit;

                                    if ( (da_team[33]+da_team[34]) > (da_team[31]+da_team[32])) {
                                        // 3145728 is 48<<16 (mid width), 786432 is 12<<16, 5242880
                                        // is 80<<16 (halfway) and 10485760 is 160<<16. For a
                                        // non-negative random value disp lies in (36,48] pixels.
                                        // limit is shifted as a whole, giving 10 to 18 pixels here
                                        // and 19 to 27 in the other branch.
                                        disp = 3145728 - (ResourceLoader.nextRandom() % 786432);
                                        limit = 18-(ResourceLoader.nextRandom() % 9)<<16;
                                    }
                                    else { 
                                        disp = 3145728 -(ResourceLoader.nextRandom() % 1638400);
                                        limit = 27-(ResourceLoader.nextRandom() % 9)<<16; 
                                    }

                                    // The target y is mirrored to the far end when the ball is
                                    // past halfway.
                                    applyAnimFrame( da_team, t, disp, ballState[1] > 5242880 ? 10485760-limit : limit, 74);
                                }
                                    
                            index--; 
                        }
                    } else if (line == 2) {
                        int start_formation = formations[playerStats[t][1]][1];
                        int tot = start_formation+1;
                        int added_players = 0;
                        // quota is indexed by playerStats[t][2], which must be 0 to 4. Players
                        // already in state 73 or 74 count toward it.
                        int[] quota = {3, 0, 5, 2, 2};
                        for ( int k=0; k<cols && added_players<quota[playerStats[t][2]]; k++) {
                            
                            int idx = tot+slotOrder[cols][k];                          
                            int[] target = (players[t][idx]);                           
                            int rx = target[25];
                            int score = target[31]+target[32]+target[34]+target[38];
                            int sc = target[39]+target[33]+target[38]+target[40];                            
                            
                            if (target[25] == 74 || target[25]==73 ) added_players++;                                
                            else if ( (rx == 0 || rx == 76) && score >= sc) {

                                
                                int z = 22-(ResourceLoader.nextRandom() % 9)<<16;
                                applyAnimFrame( target, t, 48-(ResourceLoader.nextRandom() % 25)<<16, ballState[1] > 5242880 ? 10485760-z : z, 74);
                                added_players++;
                            }                         
                        }                        
                    }

                    index--;
                }
            }
        }
    }



    
    
    
    // Fills localSlots with the default x/y positions of a formation
    public static void computeSlots(int team, int height, int[][] localSlots) {
        // Uses the same band arithmetic as computeZoneRanges, but with tackleTable row team,
        // baseBounds[height] and the ball fixed at mid-pitch. It overwrites the shared aiMatrix.
        int[] widths = { 0, 0, 0 };
        int[] centers = { 0, 0, 0 };      
        int ballX = 3145728;
        int ballY;      
        ballY = 5242880;
        
        for (int a=0; a<3; a++) {
                                             
            int count = tackleTable[ team ][a*2];
            int beta  = tackleTable[ team ][a*2+1];            
            int distMin = baseBounds[height ][a][0];                                    
            int distMax = baseBounds[height ][a][1];                                              
            if ( distMax < distMin ) {
                int tmp = distMin;
                distMin = distMax;
                distMax = tmp;
            }
            int span = distMax - distMin;                              
            int off = span / 2;                                
            int range = (span * count) / 100;                                    
            int raw0 = distMin + off - range/2;
            if ( raw0 < 0 ) raw0 = 0;
            else if ( raw0 > 160 ) raw0 = 160;
            int raw1 = raw0 + range;
            if ( raw1 < 0 ) raw1 = 0;
            else if ( raw1 > 160 ) raw1 = 160; 
                  
                 
            int lim0  = raw0 + beta;
            if ( lim0 < 0 ) lim0 = 0;
            else if ( lim0 > 160 ) lim0 = 160;
            int lim1 = raw1 + beta;  
            if ( lim1 < 0 ) lim1 = 0;
            else if ( 160 < lim1 ) lim1 = 160;                  

            aiMatrix[a][0] = lim0;
            aiMatrix[a][1] = lim1;
        }
        
        for (int k=0; k<3; k++)  {
            widths[k] = aiMatrix[k][1] - aiMatrix[k][0];                             
            if (widths[k] < 0) widths[k] = -( widths[k] );
            
            int mult = ( widths[k]<<8)/160;            
            // With ballY fixed at 80 pixels, each centre is the band midpoint, lim0 + width/2.
            centers[k] = aiMatrix[k][0] + ( (mult*(ballY>>8))>>16 ); 
        }
  
        // Row 0 of localSlots is never written; rows 1 up to the formation's player count are, so
        // localSlots needs one more row than that count. There is no orientation flip or centre
        // pull here.
        int indexxx = 1;
        int teamSize = formations[height][0];
        for (int y=1; y<teamSize+1; y++) {
            int num = formations[height][y];
            for (int k=0; k<num; k++) {                
                int xVal = k*(96 / num) + 96/(num<<1);
                localSlots[indexxx][0] = xVal << 16;      
                
                int yVal;
                if (y == 4) yVal = centers[2]+10;              
                else yVal = centers[y-1];
                
                if (yVal < 0) yVal = 0;                
                if (yVal > 159) yVal = 159;
                
		localSlots[indexxx][1] = yVal<<16;
                
                indexxx++; 
            }  
        }
                                
    }

}
