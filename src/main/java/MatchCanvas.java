import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Draws the match through M3G each frame: the world, ground markers, the HUD world, then
 * per-player meshes. Positions arrive as 16.16 fixed point on a 96 x 160 pitch grid and map to
 * world units as (x - 48) * 85.604164 and (y - 80) * 75.675, so grid (96, 160) lands at (4109,
 * 6054), the corner points tested below.
 */
public class MatchCanvas extends Canvas implements Runnable {
    private static float[] camTarget = new float[3];
    private static int currentView = 2;
    private static boolean kickoff = false;
    private static float[] modelMatrix = new float[16];
    private static float[] projMatrix = new float[16];
    private static float[] inverseView = new float[16];
    /**
     * Indexed [team][kit bit][slot][n]. Element 0 holds the entry count plus one, and entries
     * 1..11 are indices into objectState. Twelve places fit a whole team of 11 in one bucket.
     */
    private static float[][][][] slotTable = new float[2][2][4][12];

    private static Graphics3D renderer2 = Graphics3D.getInstance();
    private static Camera camera;

    private static Transform cameraTransform;
    private static Transform tempTransform;
    private static Transform modelTransform;
    private static Transform entityTransform;

    private static Mesh ballMesh;
    private static Mesh cornerMesh;
    private static Mesh goalMesh;
    private static Mesh floodlightMesh;
    private static Mesh ballShadow;
    private static Mesh markerMesh;

    private static VertexBuffer[] markerBuffers;
    private static int[] ballState2;
    private static int[] ballState;

    private static int screenState;

    private static TriangleStripArray spriteStrips;
    private static Appearance appearance;

    private static boolean showMarkers = true;

    private static boolean[][] buttonVisible = new boolean[3][2];
    private static float[][] buttonPos = new float[3][3];

    /**
     * One row per player, at team*11 + player: x, y, z, heading in degrees, and an index into
     * objectMeshes.
     */
    private static float[][] objectState = new float[22][5];

    private static int[][][] players;
    private static int[][][] playerStates;
    private static int[][] lookupTable;

    private static int focusIndex2 = 0;
    private static boolean kickPending = false;
    private static boolean hideHud = false;

    private static int labelIndex = 0;

    private static int side;
    public static int gameMode;
    private static Background background;
    private static World mainWorld;
    private static Mesh ballMeshCopy;
    private static Transform projection;
    private static Camera mainCamera;
    private static Mesh cornerMesh2;
    private static Mesh cornerMesh3;
    private static Mesh cornerMesh4;
    private static Mesh goalMeshCopy;
    private static World hudWorld;
    private static Camera hudCamera;
    private static float camDistance;
    private static float camAngle;
    public static int fieldLimit = 4;
    private static float camHeight;
    private static boolean randomFlag = false;
    public static byte blinkCounter;

    private static int rotationOffset = 0;

    private static int animOffset = 0;

    /**
     * Read through animOffset >> 16, so animOffset is 16.16 fixed point.
     */
    private static int[] frameSequence = {0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
    private static Appearance[][][] appearances;//2,2,4
    private static Mesh[] objectMeshes;

    private static byte[] dataBytes;

    private static boolean ready;

    public static int gamestate;
    public static FIFA2007 game;
    public static int fieldLimit2 = 0;
    public static int presetStep = 0;
    public static int presetStep2 = 0;
    public static int cameraPreset = 0;
    public static int level=3;

    private static void renderScene(Graphics g) {
        float[] screenPoint = new float[2];
        float[] worldPoint=new float[3];
        updateCamera();
        updateNodeVisibility();
        buildVisibleSlots();
        updatePlayerSway();
        layoutButtons();
        renderer2.bindTarget(g, true, 0);
        background.setDepthClearEnable(true);
        background.setColorClearEnable(false);
        //render world
        camera.getProjection(projection);
        // The shared camera's projection is copied here. renderObjects restores its far plane to
        // 23000 on exit, so the world is never clipped at 8000.
        mainCamera.setGeneric(projection);
        ((Transformable)mainCamera).setTransform(cameraTransform);
        ((Node)mainCamera).setRenderingEnable(true);
        renderer2.render(mainWorld);

        // render overlay
        background.setColorClearEnable(false);
        background.setDepthClearEnable(true);
        // Clears depth only. The world's colour stays, and everything drawn after this goes over
        // the pitch instead of being depth-tested against it.
        renderer2.clear(background);
        modelTransform.setIdentity();
        // Ball marker at ground level. A z of 0.1 lifts it just off the pitch plane; for example,
        // grid (48, 80) gives world (0, 0).
        modelTransform.postTranslate((ballState[0]/(float)0x10000-48f)*85.604164f,(ballState[1]/(float)0x10000-80f)*75.675f,0.1f);
        modelTransform.postScale(3, 3, 3);
        modelTransform.postRotate(-90, 1, 0, 0);
        renderer2.setCamera(camera, cameraTransform);
        renderer2.render(markerBuffers[3], spriteStrips, appearance, modelTransform);

        //render object markers
        renderSlotMarkers();

        hudCamera.setGeneric(projection);
        ((Transformable)hudCamera).setTransform(cameraTransform);
        ((Node)hudCamera).setRenderingEnable(true);
        renderer2.render(hudWorld);

        if((screenState ==2048||screenState ==65536||screenState ==0x2000000)&&side==0){
            modelTransform.setIdentity();

            // An airborne ball, or screen state 0x2000000, puts the marker at the ball's height.
            // Otherwise it sits on the ground.
            if(ballState2[2]!=0 ||screenState ==0x2000000){
                modelTransform.postTranslate((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,ballState2[2]/(float)0x10000*37.4f);
            }
            else{
                modelTransform.postTranslate((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,0.1f);
            }
            modelTransform.postScale(25, 25, 25);
            // Only the grounded case is laid flat.
            if(ballState2[2]==0 &&screenState !=0x2000000){
                modelTransform.postRotate(-90, 1, 0, 0);
            }else{
                // 80 << 16 is grid y 80, world y 0, so this flips the marker for the half of the
                // pitch with negative y.
                if(ballState2[1]<80<<16){
                    modelTransform.postRotate(-180, 0, 0, 1);
                }
            }
            renderer2.render(markerBuffers[4], spriteStrips, appearance, modelTransform);
        }

        // render objects
        renderObjects();

        // render player markers
        if(!hideHud&&screenState !=0x400000&&screenState !=0x200000&&screenState !=0x10000&&screenState !=2048&&screenState !=1024){
            renderPlayerMarkers();
        }

        // Must come after every draw in this frame.
        renderer2.releaseTarget();
    }

    /**
     * Draws markerMesh under each object placed by buildVisibleSlots, with the same transform as
     * the object itself.
     */
    private static void renderSlotMarkers(){
        if(showMarkers){
            int a;
            int b;
            int c;
            int iii=0;
            int iiii=0;
            for(a=0;a<2;a++){
                for(b=0;b<2;b++){
                    for(c=0;c<4;c++){
                        // Entries start at index 1, because element 0 is the count.
                        for(iii=1;iii<slotTable[a][b][c][0];iii++){
                            iiii=(int)slotTable[a][b][c][iii];
                            entityTransform.setIdentity();
                            entityTransform.postTranslate(objectState[iiii][0],objectState[iiii][1],objectState[iiii][2]);
                            entityTransform.postRotate(objectState[iiii][3], 0, 0, 1);
                            renderer2.render(markerMesh, entityTransform);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marker i is drawn only when its second flag is set; with side 1, only marker 0 is drawn.
     */
    private static void renderPlayerMarkers(){
        if(screenState !=16&& screenState !=8){
            for(int i=0;i<3;i++){
                if(buttonVisible[i][1]&&(i==0||side!=1)){
                    modelTransform.setIdentity();
                    modelTransform.postTranslate(buttonPos[i][0], buttonPos[i][1], 0.0f);
                    modelTransform.postRotate(180, 1, 0, 0);
                    // The two rotations undo the camera's yaw and tilt so the sprite faces the
                    // view.
                    modelTransform.postRotate((90-camAngle)+90, 0, 0, 1);
                    modelTransform.postRotate(90-camDistance, 1, 0, 0);
                    // Pushes the sprite 400 units along its rotated z before the non-uniform
                    // scale.
                    modelTransform.postTranslate(0, 0, -400);
                    modelTransform.postScale((8), 1, 6);
                    renderer2.render(markerBuffers[i], spriteStrips, appearance, modelTransform);
                }
            }
        }
    }


    /**
     * Builds cameraTransform and an inverted, X-flipped copy in inverseView, both centred on
     * camTarget after followBall.
     */
    private static void updateCamera(){
        int[] limits = new int[]{102,74,60,0};
        float ballX=(ballState[0]/65536f-48)*85.604164f;
        float ballY=(ballState[1]/65536f-80)*75.675f;
        float ballZ=0;
        followBall(ballX, ballY, 0.0f);
        float offsetX=0;
        float offsetY=0;
        float offsetZ=0;
        float ballX2=camTarget[0];
        float ballY2=camTarget[1];
        float ballZ2=camTarget[2];
        // The branches differ only in the camHeight offset along the tilted axis.
        if(viewModes[currentView][0]==2){
            // no height offset in this view mode
            setIdentity(modelMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, modelMatrix, modelMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, modelMatrix, modelMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, modelMatrix, modelMatrix);
            cameraTransform.set(modelMatrix);

            setIdentity(projMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, projMatrix, projMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, projMatrix, projMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, projMatrix, projMatrix);
            rotateAxisMatrix(180, 1, 0, 0, projMatrix, projMatrix);
        }else{
            setIdentity(modelMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, modelMatrix, modelMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, modelMatrix, modelMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, modelMatrix, modelMatrix);
            translateMatrix(0, 0, camHeight, modelMatrix, modelMatrix);
            cameraTransform.set(modelMatrix);

            setIdentity(projMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, projMatrix, projMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, projMatrix, projMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, projMatrix, projMatrix);
            translateMatrix(0, 0, camHeight, projMatrix, projMatrix);
            rotateAxisMatrix(180, 1, 0, 0, projMatrix, projMatrix);
        }

        // If invert throws, get is skipped and inverseView keeps the previous frame's values.
        try{
            tempTransform.set(projMatrix);
            tempTransform.invert();
            tempTransform.get(inverseView);
        }catch(Exception e5){System.out.println("gone wrong in update camera with inversion");}
    }

    /**
     * Each check tests a projected point against a 240 x 320 screen plus a margin. The far goal
     * gets 60 pixels across instead of 20.
     */
    private static void updateNodeVisibility(){
        float[] screenPoint=new float[2];
        projectPoint(0.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)goalMesh).setRenderingEnable(true);
        }else{
            ((Node)goalMesh).setRenderingEnable(false);
        }
        projectPoint(0.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 60.0f < 240.0f && screenPoint[0] + 60.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)goalMeshCopy).setRenderingEnable(true);
        }else{
            ((Node)goalMeshCopy).setRenderingEnable(false);
        }

        projectPoint(-4109.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMesh).setRenderingEnable(true);
            ((Transformable)cornerMesh).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMesh).setRenderingEnable(false);
        }

        projectPoint(4109.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMesh2).setRenderingEnable(true);
            ((Transformable)cornerMesh2).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMesh2).setRenderingEnable(false);
        }

        projectPoint(-4109.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMesh3).setRenderingEnable(true);
            ((Transformable)cornerMesh3).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMesh3).setRenderingEnable(false);
        }

        projectPoint(4109.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMesh4).setRenderingEnable(true);
            ((Transformable)cornerMesh4).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMesh4).setRenderingEnable(false);
        }

        ((Transformable)ballMesh).setTranslation((ballState[0]/65536f-48f)*85.604164f,(ballState[1]/65536f-80f)*75.675f,ballState[2]/65536f*37.4f+30.0f);
        // Since currentView must be 0 here, the two meshes are hidden only when there is no
        // kickoff, cameraPreset is not 2, and either cameraPreset is 0 or 3 or presetStep <= 1.
        if(!kickoff &&((currentView==0&&cameraPreset !=2)&&(currentView!=0||cameraPreset ==0||cameraPreset ==3||presetStep<=1))){
            ((Node)floodlightMesh).setRenderingEnable(false);
            ((Node)ballMeshCopy).setRenderingEnable(false);
        }else{
            ((Node)floodlightMesh).setRenderingEnable(true);
            ((Node)ballMeshCopy).setRenderingEnable(true);
        }
        // The shadow uses ballState2 with the same +30 height offset as the ball mesh.
        if((screenState ==65536||screenState ==2048)&&side==0){
            ((Node)ballShadow).setRenderingEnable(true);
            ((Transformable)ballShadow).setTranslation((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,ballState2[2]/(float)0x10000*37.4f+30f);
        }else{
            ((Node)ballShadow).setRenderingEnable(false);
        }

    }

    /**
     * Rebuilds slotTable each frame from the 22 players, keeping those to be drawn.
     */
    private static void buildVisibleSlots(){
        int aaa;//team 0-1
        int bbb;//player 0-10
        int aaaa=0;//obj slot
        float[] b1=new float[2];
        for(aaa=0;aaa<2;aaa++){
            for(bbb=0;bbb<2;bbb++){
                for(aaaa=0;aaaa<4;aaaa++){
                    // Resetting to 1 empties every bucket.
                    slotTable[aaa][bbb][aaaa][0]=1;
                }
            }
        }
        for(aaa=0;aaa<2;aaa++){
            for(bbb=0;bbb<11;bbb++){
                aaaa=aaa*11+bbb;
                float b2, b3,b4;
                b2=(players[aaa][bbb][0]/65536f-48f)*85.604164f;
                b3=(players[aaa][bbb][1]/65536f-80f)*75.675f;
                b4=(players[aaa][bbb][2])/65536f*37.4f;
                projectPoint(b2, b3, 0, b1);
                // A player is kept if on screen within 10 pixels, or kickPending is set, or it is
                // focusIndex2. It is dropped if [51] is 2 and [25] is not 80, or if gameMode is 3
                // and y is below grid 120 (world y 3027).
                if((((b1[0] - 10.0f < 240.0f && b1[0] + 10.0f > 0.0f && b1[1] + 10.0f > 0.0f && b1[1] - 10.0f < 320.0f)||kickPending||aaaa==focusIndex2)&&!(players[aaa][bbb][51]==2&&players[aaa][bbb][25]!=80))&&!(gameMode==3&&players[aaa][bbb][1]<120<<16))
                {
                    objectState[aaaa][0]=b2;
                    objectState[aaaa][1]=b3;
                    objectState[aaaa][2]=b4;
                    // [17] is a 0..255 angle, and integer division truncates. For example, 64
                    // gives 180 - 90 = 90, and 1 gives 180 - 1 = 179.
                    objectState[aaaa][3]=180-(players[aaa][bbb][17]*360)/256;
                    // The bound keeps animOffset >> 16 below frameSequence.length (28).
                    if(currentView==10&&aaaa==labelIndex&&randomFlag&&animOffset<frameSequence.length<<16){
                        objectState[aaaa][4]=animationTable[48][2]+frameSequence[animOffset>>16];
                    }else{
                        objectState[aaaa][4]=computeTileValue(aaaa);

                    }
                    // bits: 4 = team, 2 = kit flag, 0-1 = slot
                    int thing2=((aaa & 1) << 4)|(players[aaa][bbb][47] & 0b00000001)<<2|players[aaa][bbb][47]>>1 & 0b0000011;
                    if(fieldLimit==4||fieldLimit==3||fieldLimit==0){
                        thing2|=0b1000;
                    }
                    // The count is read before it is incremented, so the first entry goes to index
                    // 1. The team bit caps each bucket at 11 entries.
                    slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][(int) slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][0]]=aaaa;
                    slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][0]++;

                }
                // With gameMode 2, this ends team 1 after its first player, and it is the last
                // team.
                if(aaa==1&&gameMode==2){
                    bbb=99;
                }
            }
        }
    }

    private static void renderObjects(){
        int a,b,c,k,i;
        // Far plane shortened for object meshes only, then restored below.
        camera.setPerspective(45.0f, 0.75f, 1.0f, 8000.0f);
        for(a=0;a<2;a++){
            for(b=0;b<2;b++){
                for(c=0;c<4;c++){
                    for(k=1;k<slotTable[a][b][c][0];k++){
                        i=((int) slotTable[a][b][c][k]);
                        // Meshes are shared between players, so the bucket's appearance must be
                        // set right before each render.
                        objectMeshes[(int) objectState[i][4]].setAppearance(0, appearances[a][b][c]);
                        entityTransform.setIdentity();
                        entityTransform.postTranslate(objectState[i][0],objectState[i][1],objectState[i][2]);
                        entityTransform.postRotate(objectState[i][3], 0, 0, 1);
                        renderer2.render(objectMeshes[(int) objectState[i][4]], entityTransform);
                    }
                }
            }
        }
        camera.setPerspective(45.0f, 0.75f, 1.0f, 23000.0f);
    }
}
