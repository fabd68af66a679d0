import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable 
{
	public static FIFA2007 game;
	
	public static ResourceLoader loader;
	public static SoundManager audio;
	
	private static int[][]       animTable;
	private static int[][][]     players,bodyParts;
	
	public static   int           difficulty;
	private static  int[]        ballPosX,ballPosY,limitsStep;
	private static  int[]        screenX,screenY,screenZ;
	public static   int[][]      playerStats;        // 0=human controlled, 1=formation, 6=side, 7=defensive line
	private static  int[]        ballState;          // 0=x  1=y  2=z
	private static  int          side;
	private static  int          playState;
	public static  int           gameMode;
	private static  int[]        sinTable;
	private static  int[]        activePlayer;
	private static  int[]        savedLimits; // backup of defensive lines
	
	private static  boolean      flagH,flagI;    
	
	// grid cells listing the actors that overlap them
	private static            byte[][][] cellLists;
	
	private static   int          eventFlags,ballDistance;
	private static   int          screenState;
	
	
	private static void applyState(int[] player,int participant)
	{	
		switch(player[25])
		{
			case 43:
			case 45:
			case 39:
			case 41: int x,anim; x=player[25]==43 || player[25]==39?-1:1;
					 if(player[25]==39 || player[25]==41) anim=x<0?40:42; else anim=x<0?44:46; applyAnimFrame(player,participant,0,0,anim);
					 setScreenState(262144,-1);
					 break;
					 
			case 49: setPlayerState(player,45); 
					 // Half a turn plus 0..31 random steps away from the direction to the point.
					 int dir=ResourceLoader.arcTan((ballPosX[0]<<10)-ballState[0]>>8,(ballPosY[0]<<10)-ballState[1]>>8)+(128+(ResourceLoader.nextRandom()&31));
					 ballState[2]=player[2]+(player[12]<<8)+65536;
					 ballState[3]=sinTable[dir&255]; ballState[4]=sinTable[(dir+64)&255]; ballState[5]=350<<10; break;
			case 50: // animated corners
			case 51: int angle=ResourceLoader.arcTan((player[25]==50?2162688:4128768)-ballState[0]>>8,((playerStats[participant][6]==1?160:0)<<16)-ballState[1]>>8);
					 ballState[3]=sinTable[angle&255]; 
					 ballState[4]=sinTable[(angle+64)&255]; 
					 // The ball sits twice the body part's reach away along the same angle.
					 ballState[0]=bodyParts[participant][0][0]+((sinTable[angle&255]*(bodyParts[participant][0][11]<<1))>>8);
					 ballState[1]=bodyParts[participant][0][1]+((sinTable[(angle+64)&255]*(bodyParts[participant][0][11]<<1))>>8);
					 break;
			case 52: applyAnimFrame(player,participant,0,0,53); break;
			
			case 54: setScreenState(262144,-1); applyAnimFrame(player,participant,0,0,29); break;
			case 55: setScreenState(262144,-1); applyAnimFrame(player,participant,0,0,29); break;
		}
	}
	
	
	// player/ball physics
	private static      void moveActor(int[] player,int participant)
	{
		int cXSpeed;
		int cYSpeed;
		
		int p=player[13],
			participant2=participant;
			
		if(screenState==64)
		{
			// current power intake
			if(player[6]<255) player[6]+=player[37];
			
			cXSpeed=(player[3]*((player[6]*player[42])>>8))>>8;
			cYSpeed=(player[4]*((player[6]*player[42])>>8))>>8;			
			if(player[25]!=9)
			{
				// slow down with the distance to the ball
				int x=11*player[30]>>4; if(x>128) x=128; x=320-(128+x); x=x*x>>7;
				cXSpeed=cXSpeed*x>>8; 
				cYSpeed=cYSpeed*x>>8; 
			}
			else 
			{
				cXSpeed=(200*cXSpeed)>>8;
				cYSpeed=(200*cYSpeed)>>8; 
			}
		}
		else
		if((screenState&532480)!=0)
		{
			cXSpeed=(200*player[3])>>8;
			cYSpeed=(200*player[4])>>8;
		}
		else
		{
			cXSpeed=(player[3]<<7)>>8; 
			cYSpeed=(player[4]<<7)>>8;
		}
		if(p==0)
		{
			// Bit 23 marks an actor driven by a path, so physics leaves its position alone.
			if((bodyParts[participant2][0][10]&8388608)==0)
			{
				player[0]+=cXSpeed; 
				player[1]+=cYSpeed; 
				// Gravity applies only while above ground; touching down zeroes both the velocity
				// and the height.
				player[2]+=player[5]; if(player[2]>0) player[2]-=751431; if(player[2]<0){resetVelocity(player); player[2]=0;}
			}
			for(int j=0;j<2;j++) 
			{
				if((bodyParts[participant2][j][10]&8388608)==0)
				{
					bodyParts[participant2][j][0]+=bodyParts[participant2][j][3]; 
					bodyParts[participant2][j][1]+=bodyParts[participant2][j][4]; 
					bodyParts[participant2][j][2]+=bodyParts[participant2][j][5]; if(bodyParts[participant2][j][2]>0) bodyParts[participant2][j][2]-=30536; if(bodyParts[participant2][j][2]<0){resetVelocity(bodyParts[participant2][j]); bodyParts[participant2][j][2]=0;}
				}
			}
		}
		else
		{
			player[0]+=cXSpeed; 
			player[1]+=cYSpeed; 
			player[2]+=player[5]-96071; if(player[2]<0) {player[5]=0; player[2]=0;}
		}
	}	
	
	private static      void advanceAnimation(int[] player)
	{
		// Animation 1 never advances; animation 46 holds while the actor stands still.
		if((player[23]!=46 || player[3]!=0 || player[4]!=0) && player[23]!=1) 
		{
			player[22]++;
			// A positive column 3 is a fixed length in frames; otherwise column 1 frames of column
			// 4 ticks each; column 7 is the next animation.
			if(animTable[player[23]][3]>0)
			{
				if(player[22]>=animTable[player[23]][3]) { player[22]=0; player[23]=animTable[player[23]][7]; }
			}
			else
			if(player[22]/animTable[player[23]][4]>animTable[player[23]][1]) { player[22]=0; player[23]=animTable[player[23]][7]; }
		}
	}		
	
	
	// per-frame update of every player
	private static      void updatePlayers()
	{
		int[] pl;
		int x,y;

		flagH=false; 
		flagI=false; 
		// The last frame's defensive lines are kept before they are rebuilt from 160 below.
		savedLimits[0]=playerStats[0][7];
		savedLimits[1]=playerStats[1][7];
		
		for(int i=0;i<2;i++) 
		{
			playerStats[i][7]=160; // pending max limit(team 0)  or  min limit(team 1)
			for(int j=0;j<11;j++) 
			{
				pl=players[i][j]; 
				// In game mode 2 only the first player of team 1 is processed.
				if(gameMode==2 && i==1 && j>0) continue;
				if((pl[51]==2) && pl[25]!=80) continue;

				// pending defensive line
				if(j!=0)
				if(playerStats[i][6]==0 && (pl[1]>>16)<playerStats[i][7]) 
				playerStats[i][7]=pl[1]>>16;
				else 
				if(playerStats[i][6]==1 && (160-(pl[1]>>16))<playerStats[i][7]) 
				playerStats[i][7]=160-(pl[1]>>16);

				int tmp4=0;
				
				if((screenState&27)==0) if(pl==activePlayer && playerStats[i][0]==1) if(!(i==side && (ballState[10]&160)!=0))
				{
					tmp4=pl[25];
					if(tmp4!=13 && tmp4!=14 && tmp4!=69 && tmp4!=71 && tmp4!=70 && tmp4!=77 && tmp4!=82 && tmp4!=83 && tmp4!=86 && tmp4!=10)
					applyAnimFrame(pl,i,0,0,13);
				}
				 
				// get ball distance
				x=ballState[0]-pl[0]; x>>=8; y=ballState[1]-pl[1]; y>>=8;
				pl[29]=ResourceLoader.arcTan(x,y)&255; // direction to the ball
				// Offsets are >>8 before squaring, so the result is in whole units: dx=10<<16
				// gives x=2560, x*x>>16=100, distance 10.
				pl[30]=ResourceLoader.sqrt((x*x+y*y)>>16);
				
				// check degree difference
				int a2=pl[16]-pl[17];
				if((pl[16]&255)!=(pl[17]&255) && pl[25]!=9 && pl[25]!=10)
				{
					// Turns the shorter way round the 256-step circle; index +64 in sinTable is a
					// quarter turn.
					int ty=a2>0?1:-1; if(a2<-128 || a2>128) ty=-ty;
					y=pl[45]; 
					if(pl[6]<128) y+=32;
					if(a2<0) a2=-a2; if(a2>128) a2=255-a2;
					if(a2<y) y=a2;
					else 
					if(a2>50){ pl[6]-=12; if(pl[6]<64) pl[6]=64; }
					pl[17]+=ty*y; pl[17]&=255;
				}

				moveActor(pl,i); 
				if((pl[25]!=3 && pl[25]!=11 && pl[25]!=12 && pl[25]!=86 && pl[25]!=23 && pl[25]!=29 && pl[25]!=30)) 
				{
					if(pl[25]!=23 && pl[25]!=18)
					{
						if(pl[0]<0) pl[0]=0;
						if(pl[0]>6291456) pl[0]=6291456;
						if(pl[1]<0) pl[1]=0;
						if(pl[1]>10485760) pl[1]=10485760;
					}
					
					// manage grid					
					if((pl[10]&2048)==0) addToGrid(pl,(j<<1)|i);
					if(j==0)
					if((!(pl[25]==39 || pl[25]==40 || pl[25]==41 || pl[25]==42 || pl[25]==43 || pl[25]==44 || pl[25]==45 || pl[25]==46 || pl[25]==56 || pl[25]==57 || pl[25]==58 || pl[25]==59 || pl[25]==29 || pl[25]==30 )))
					{
						// The body part follows the player, raised by player[12]<<8, except in the
						// listed states.
						copyArrayRange(pl,bodyParts[i][0],0,3);
						bodyParts[i][0][2]+=pl[12]<<8;
						copyArrayRange(pl,bodyParts[i][1],0,3);
						addToGrid(bodyParts[i][0],62|i);
					}
				} 
				
				// manage ball hits
				boolean hit=applyBallControl(pl,i);
				if((pl[10]&1024)!=0 && !hit)
				{
					if(j!=0) selectPiece(pl,i);
				}
				 
				// The hit flag lasts one frame and is cleared after the hit check.
				pl[10]&=~1024;
				bodyParts[i][0][10]&=~1024; bodyParts[i][1][10]&=~1024;
				advanceAnimation(pl);
			}
		}
	}
			
	
	// set the path control points toward the target point
	private static      void computeScreenPoints(int[] player,int[] p2,int[] p3,int type)
	{
		int xxx,
			yyy,
			zzz;
		int x=256-(ballState[3]+ballState[4]);
		int tx;
		// Guards the division below against a zero or negative divisor.
		if(ballState[4]>0) { tx=ballState[4]; } else tx=1;
		int y=x/tx;
		if(type==1)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10; zzz=limitsStep[3]<<10;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=(zzz+44800)>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;			
			// Step per frame is 256/y and the start offset covers the remainder; with y=3 the step
			// is 85, the start is 2, and the end (>=256) is reached on the third step.
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 
		if(type==2)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10; zzz=limitsStep[3]<<10;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=zzz>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 
		if(type==3)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10;
			// Targets farther than 2048 (in >>8 units) are pulled in along the same direction.
			int dx=(xxx-player[0])>>8, dy=(yyy-player[1])>>8; if(((dx*dx)+(dy*dy))>4194304)
			{
				 int angle=ResourceLoader.arcTan(dx,dy);
				 xxx=player[0]+sinTable[angle&255]*8;
				 yyy=player[1]+sinTable[(angle+64)&255]*8;
			}
			// Path height is capped, and types 1 and 3 lift the midpoint 44800 above the end
			// height.
			zzz=limitsStep[3]<<10; if(zzz>358400) zzz=358400;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=(zzz+44800)>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;
			y+=5;
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 	
	}
	 
	
	// steps along the path; returns true once the end is reached
	private static      boolean advanceAlongPath(int[] player)
	{
		if(player[3]+player[4]>=256)
		{
			// On the final step, positions at 256-step and at 256 give the last frame's velocity,
			// so the actor keeps moving once the path flag is cleared.
			player[3]=256-player[4]; interpolatePosition(player,screenX,screenY,screenZ); int x=player[0]; int y=player[1]; int z=player[2];
			player[3]=256;
			interpolatePosition(player,screenX,screenY,screenZ);
			player[3]=player[0]-x; player[4]=player[1]-y; player[5]=player[2]-z;
			player[10]&=~8388608;
			
			return true;
		}
		player[3]+=player[4]; 
		interpolatePosition(player,screenX,screenY,screenZ);
		
		return false;
	}
	
	
	private static      void computeDefenderTarget(int i,int[] player,int[] tmp0)
	{
		int targetY=(playerStats[i][6]==0?0:(160<<16));
		int targetX=3145728;
			
		// offset from the goal centre
		int x=tmp0[0]-targetX, y=tmp0[1]-targetY;

		int xx=player[49]; 
		if(xx<1) xx=1;
		if(xx>player[30]) xx=player[30];
		// The target lies on the line from the goal centre to tmp0 at 1/xx of the offset; xx is
		// kept within 1..player[30].
		player[18]=targetX+(x/xx); player[19]=targetY+(y/xx);
	}
	
	private static      void computeChaseTarget(int i,int[] player,int[] tmp0)
	{
		int targetX=3145728+(player[0]-3145728>>1);
		int targetY=(playerStats[i][6]==0?0:160<<16);
		int x,y,tx,xx;
		
		y=player[1]-tmp0[1]; if(playerStats[i][6]==0) y=-y;

		// A heading more than a quarter turn off the movement picks state 0.
		if(angleDifference(ResourceLoader.arcTan(player[3],player[4]),player[17])>64) setPlayerState(player,0); else setPlayerState(player,28);		
		
		if(y>0){ player[6]=200;
				 // Aims at where tmp0 will be after 5 frames of its current velocity.
				 x=targetX-(tmp0[0]+(tmp0[3]*5)); x>>=8; y=targetY-(tmp0[1]+(tmp0[4]*5)); y>>=8;
				 int dist=ResourceLoader.sqrt(((x*x)+(y*y))>>16);
				 tx=ResourceLoader.arcTan(x,y);
				 // This lowers player[49] permanently, not just for this call.
				 if(player[49]>dist) player[49]=dist;
				 xx=player[49];
				 if((xx)<1) xx=1;
			   }
		else { player[6]=290;
			   xx=player[49]; 
			   player[50]=10; 
			   if(xx<1) xx=1; 
			   if(tmp0[0]<3145728) x=targetX-(tmp0[0]+(xx<<15)); else x=targetX-(tmp0[0]-(xx<<15)); x>>=8; y=tmp0[1]>>8;
			   
			   tx=ResourceLoader.arcTan(x,y);
		     }	

		player[18]=tmp0[0]+sinTable[tx&255]*xx;
		player[19]=tmp0[1]+sinTable[(tx+64)&255]*xx;
	}

	private static      void computeFollowTarget(int i,int[] player)
	{
		int targetX=((ballState[0]>>8)*29)+2654208;
		int targetY=(playerStats[i][6]==0?0:(160<<16));
		int tx,xx;
		
		if(gameMode==3 && ((screenState&117440512)!=0 || (((screenState&402653184)!=0 && playState==67108864))))
		{
			// The team given by bit 0 of eventFlags is placed at the far end, the other at the
			// centre line.
			if(((eventFlags&1)==(i^1))) targetY=(160<<16); else targetY=(80<<16);
			targetX=3145728;
			tx=0; xx=0;
		}
		else
		{
			// ball offset
			int x=ballState[0]-targetX, y=ballState[1]-targetY;
			tx=ResourceLoader.arcTan(x>>8,y>>8);
			xx=((y>>8)*35); if(xx<0) xx=-xx;
		}
		player[18]=targetX+(((sinTable[tx&255]>>8)*xx)>>8);
		player[19]=targetY+(((sinTable[(tx+64)&255]>>8)*xx)>>8);
	}
	
	
	private static      void updateCamera(int i,int[] player)
	{
		if(player[25]==26)
		if((screenState&117440512)==0)
		{
			boolean clearFront=true; // no defender between the ball and the keeper
			// clearFront ends false if any listed player is farther up the pitch than the ball,
			// once the ball's x lies within the range below.
			for(int j=1;j<formations[playerStats[i][1]][1];j++)
			{
				if((ballState[0]-3145728)>-1900544 && (ballState[0]-3145728)<7602176)
				{
					int y=ballState[1]-players[i][j][1]; if(playerStats[i][6]==1) y=-y; if(y>0) clearFront=false;
				}
			}
			boolean inZone=false; // ball within one of the zones in front of the goals
			int x=ballState[0]-3145728, y=ballState[1];
			if(x>-1900544 && x<1900544 && ((y>0 && y<(27<<16)) || (y>((160<<16)-(27<<16)) && y<(160<<16)))) inZone=true;
			// Animation 27 starts only when the ball is inside a zone 27 units deep at either end
			// and play is in state 64.
			if(clearFront && inZone && player[30]<(27) && players[ballState[18]&1][ballState[18]>>1][25]==9 && screenState==64){ applyAnimFrame(player,i,0,0,27); }
		}

		// Measures from the ball to the nearest opposing player and sets ballDistance.
		findNearestActor(ballState,i^1,0);
		if(player[25]==26 && ballDistance>(player[30]<<16) && ballState[2]<313344 && screenState==64 && gameMode!=3 && ballState[10]==0) applyAnimFrame(player,i,ballState[0],ballState[1],84); 		
	}



	private static      int[] findNearestActor(int[] source,int player,int state)
	{
		// With no candidate the result is null and ballDistance stays 1<<30.
		int dist = 1<<30;
		int[] targetPlayer=null;
		int x,y;
		for(int i=1;i<11;i++)
		{
			// Index 0 and the source itself are skipped, as are players with [51]>=2 or bit 24
			// set.
			if(players[player][i]!=source && players[player][i][51]<2 && (players[player][i][10]&0x1000000)==0)
			{
				// Bit 0 of state compares target points [18],[19] instead of positions.
				if((state&1)==0) { x=source[0]-players[player][i][0]; x>>=8; y=source[1]-players[player][i][1]; y>>=8; }
				else { x=source[0]-players[player][i][18]; x>>=8; y=source[1]-players[player][i][19]; y>>=8;  }
				if(x*x+y*y<dist)
				{ 
					dist = x*x+y*y;
					targetPlayer = players[player][i];
				}
			}
		}
		ballDistance=dist; 
		
		return targetPlayer;
	}

	
	// registers the actor in every grid cell it overlaps
	private static      void addToGrid(int[] actor,int idt)
	{
		byte b=(byte)idt;
		// The grid is 12 by 20 cells of 1<<19 units each, so x clamps to 0..11 and y to 0..19; the
		// actor's reach is actor[11]<<8 on every side.
		int yHigh=actor[1]+(actor[11]<<8)>>19; if(yHigh<0) yHigh=0; if(yHigh>19) yHigh=19; 
		int yLow=actor[1]-(actor[11]<<8)>>19; if(yLow<0) yLow=0; if(yLow>19) yLow=19; 
		int xLow=actor[0]-(actor[11]<<8)>>19; if(xLow<0) xLow=0; if(xLow>11) xLow=11; 
		int xHigh=actor[0]+(actor[11]<<8)>>19; if(xHigh<0) xHigh=0; if(xHigh>11) xHigh=11; 
		int cellX=actor[0]>>19; if(cellX<0) cellX=0; if(cellX>11) cellX=11;
		int cellY=actor[1]>>19; if(cellY<0) cellY=0; if(cellY>19) cellY=19; 
		// Slot 0 of each cell list is its count; a cell holds at most 9 ids and further actors are
		// silently dropped.
		if(cellY!=yHigh && cellLists[cellX][yHigh][0]<9) cellLists[cellX][yHigh][++cellLists[cellX][yHigh][0]]=b; 
		if(cellY!=yLow && cellLists[cellX][yLow][0]<9) cellLists[cellX][yLow][++cellLists[cellX][yLow][0]]=b; 
		if(cellX!=xLow && cellLists[xLow][cellY][0]<9) cellLists[xLow][cellY][++cellLists[xLow][cellY][0]]=b; 
		if(cellX!=xHigh && cellLists[xHigh][cellY][0]<9) cellLists[xHigh][cellY][++cellLists[xHigh][cellY][0]]=b; 
		if(cellY!=yHigh && cellX!=xLow && cellLists[xLow][yHigh][0]<9) cellLists[xLow][yHigh][++cellLists[xLow][yHigh][0]]=b; 
		if(cellY!=yLow && cellX!=xLow && cellLists[xLow][yLow][0]<9) cellLists[xLow][yLow][++cellLists[xLow][yLow][0]]=b; 
		if(cellY!=yHigh && cellX!=xHigh && cellLists[xHigh][yHigh][0]<9) cellLists[xHigh][yHigh][++cellLists[xHigh][yHigh][0]]=b; 
		if(cellY!=yLow && cellX!=xHigh && cellLists[xHigh][yLow][0]<9) cellLists[xHigh][yLow][++cellLists[xHigh][yLow][0]]=b; 
		// The own cell is added last, so it is the one skipped when the neighbouring cells have
		// filled the list.
		if(cellLists[cellX][cellY][0]<9) cellLists[cellX][cellY][++cellLists[cellX][cellY][0]]=b; 	
	}


}
