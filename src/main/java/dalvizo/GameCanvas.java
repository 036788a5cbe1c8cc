/*
 * Renders the game's screens onto a fixed 240x320 canvas and runs the frame loop that drives the
 * game. The constructor builds GameData and starts a thread. Each pass of that thread calls
 * update, then repaint with serviceRepaints, then afterFrame, about every 80 ms. paint stores the
 * Graphics it gets in a field, clears the screen to black and calls gameData.render; most draw
 * methods here write through that field, so they work only once a paint has set it. Key presses
 * and releases become key states on GameData. The screens share conventions: world y runs upward
 * and becomes screen y as 320 minus (y minus scroll), stored items are 7-short records, ids split
 * into category id/100 and local index id minus CATEGORY_BASE[category], and itemInfo keeps 5 ints
 * per item with the icon at +1 and the colour at +2.
 */
package dalvizo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import game.Actor;
import game.BattleData;
import game.Character;
import game.GameConstants;
import game.Player;
import game.SpriteRenderer;
import game.ValueLookup;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Draws the equipment comparison, new-game confirmation, stage and text overlays onto the shared
 * graphics context, using a fixed 240x320 screen layout.
 */
// Drawing routines for the inventory, help, about, settings, task and task result screens.
/**
 * Draws the task list, forge menu and equipment panel screens into the graphics field, which these
 * methods expect to be already set.
 */
// Game canvas: drawing helpers for the battle, item and purchase screens,
// plus the key handling and the main loop.
public class GameCanvas extends Canvas implements GameConstants, Runnable {
    /**
     * Shared by every instance because it is static. run checks it before each frame; once it is
     * true the loop ends and the MIDlet is told it is destroyed.
     */
    public static boolean stopped = false;
    /**
     * Set only by paint, so every helper that draws through it depends on a paint having run.
     * Clips and colours set on it carry over from one helper call to the next, which is why most
     * helpers reset the clip first.
     */
    private Graphics graphics;

    /**
     * Created in init with a reference back to this canvas. It supplies the tables the draw
     * methods read, and it receives the update, render and key callbacks.
     */
    public GameData gameData;
    
    MIDlet midlet = null;
    //对话框中的每行间距数
    int lineHeight = 20;
    
    /**
     * Frame counter for the blinking buy hint in drawPurchasePanel. It advances once per call and
     * wraps from 10 back to 0.
     */
    int tick = 0;

    int cursor = 0;

    /**
     * Used as the fill colour of outlined titles and as the first colour set when the room map is
     * drawn.
     */
    public int backColor = 0xd0a460;	
   
    boolean busy = false;

    long lastTime = 0;

    String message = "";
   
    int areaIndex = 0;


    public GameCanvas(MIDlet midlet) 
    {
    	this.midlet =midlet;
        // Order matters here. init must create gameData before the thread starts, because run
        // calls gameData.update on its first pass. stopped is reset because it is static, and a
        // true value left from earlier would end the new loop at once.
        init();
        stopped = false;
        new Thread(this).start();
    }

    /**
     * Draws every part of frame j of part set area as a child of another sprite. m is the parent's
     * transform matrix and (x, y) is the parent part's offset, so the parts rotate and mirror
     * along with the parent. drawActor uses it to attach the weapon frame, and drawEquipPanel
     * passes a null actor to draw the player figure at a fixed place. w holds region rows [image,
     * srcX, srcY, width, height], spriteData holds the frames, and a modifier of 2 mirrors
     * horizontally.
     */
    private void drawSpriteParts( 
				 Actor actor,
				 int area,
				 int id,
				 int modifier,
				 Image[][] ima,
				 short[][][] w,
				 short[][][][] spriteData,
				 int[][] m, int x, int y,
				 int j, int scrollX, int scrollY ) {


		int xx, yy2;
		// With no actor, the parts are placed from the screen's left edge and the world origin.
		// For example, drawEquipPanel passes scroll 0, so yy2 is 320, and its y of -228 lands the
		// figure at screen y 92.
		if( actor == null ) {
			xx = 0;
			yy2 = 320 - (0-scrollY);
		} else {
			// World y grows upward, so screen y is 320 minus the scrolled height. An actor at posY
			// 100 with scrollY 40 sits at screen y 260.
			xx = actor.posX - scrollX;
			yy2 = 320 - (actor.posY-scrollY);
		} 


		// mirror starts as the parent matrix, so without mirroring the orientation is the parent
		// combined with the part's own frame.
		int[][] mirror = m;
		int[] currentPos = new int[2];
		int[] pos = new int[2];
		int[] k = new int[2];
	
		// Each part row starts with its region index. partOffset and partSize read the part's
		// placement and size from that row together with the region.
		for(int i=0; i< spriteData[area][j].length; i++ ) {
			short part = spriteData[area][j][i][0];

			currentPos = gameData.partOffset( w[area][part],
						     spriteData[area][j][i]);
	
		 	k = gameData.partSize(w[area][part], 
							spriteData[area][j][i], false);	
			// pos is the part's size after the parent transform. alignPosition below uses it to
			// shift the offset once the part is rotated or mirrored.
			pos = gameData.transform(m, k, false);
		    int[][] frame = gameData.frameMatrix(spriteData[area][j][i]);

			// 计算人物在平面的坐标
			currentPos[1] *= -1;		
			currentPos = gameData.transform(m, currentPos,false);
			currentPos[1] *= -1;
			
			// For transform code 7, both axes of the offset are also flipped after the transform.
			if(gameData.transformCode(m)==7){
				currentPos[0] *= -1;
				currentPos[1] *= -1;	
			}
						
			currentPos = gameData.alignPosition( currentPos, 
							gameData.transformCode(m), 
							pos[0], 
							pos[1]);
		
			// zz is the transformed size, taken with the true flag. It becomes the clip size, and
			// with modifier 2 it also sets the mirrored x.
			int[] zz=gameData.transform(m, k, true);

			// 镜像显示
			if(modifier==2){
				currentPos[0] = 0 - (currentPos[0] + zz[0]);
				mirror = gameData.multiply(SpriteRenderer.TRANSFORM_MATRICES[4], m);
			}
			// The drawing orientation combines the parent (or mirrored) matrix with the part's own
			// frame matrix, so a rotated part inside a rotated parent gets both turns.
			int orient = gameData.transformCode(gameData.multiply(mirror, frame));

			//先设定裁剪区
			graphics.setClip(xx+x + currentPos[0],  yy2+y + currentPos[1],  zz[0],  zz[1]);
			//绘制精灵图片组成部分
			SpriteRenderer.drawRegion( ima[id][w[area][part][0]],
					    w[area][part][1],//X坐标
					    w[area][part][2], //Y坐标
					    w[area][part][3], //宽
					    w[area][part][4],// 高
					    xx+x + currentPos[0], //X最终坐标
					    yy2+y + currentPos[1], //Y最终坐标
					    Graphics.TOP|Graphics.LEFT, 
					    orient,
					    graphics );
		}
    }
 
    
    /**
     * 绘制精灵图片
     * @param actor - 角色
     * @param w - 数段数组
     * @param frames - 精灵动画数段数组
     * @param actions - 动作数组，按种族、方向、动作取得动画帧
     * @param scrollX,scrollY - 图像显示的坐标
     */
     public void drawActor(Actor actor, 
							Image[][] ima, 
							short[][][] w, 
							short[][][][] frames, 
							short[][][][] actions,
				       short[][][] table, 
				       short[][][] slotCross, 
					int scrollX, 
					int scrollY 
					) {      
		
		// Hides the actor while its state, with bit 0x80 masked off, lies in 5..39 and either
		// flags[2] is false or the actor is not active. A state of 0x85 counts as 5. The cast to
		// Character runs only when the state is in that range.
		if((actor.state&~0x80) >=5 && (actor.state&~0x80) <40 && (!((Character)actor).flags[2]||!((Character)actor).active)){
			return;
		}
        

		// 角色种族
        	int id = actor.imageSet;
        	int area = actor.partSet;
		int ik = actor.action;
		// 在显示时偏移
		int xx, yy2;
        	xx = actor.posX - scrollX;
		yy2 = 320 - (actor.posY-scrollY);
		// 方向
		byte dir = actor.directions[0];
		// The frame index comes from the action table, looked up by image set, first direction and
		// current action. Column 1 of that entry is the frame within part set area.
		int j = actions[id][dir][ik][1];
	
		// Stays null unless the actor faces 2. When its transform code comes back as -1, the
		// part's own frame transform is used instead.
		int[][] mirror = null;  //镜像矩阵
		int[] currentPos = new int[2];
		int[] k = new int[2];

		for(int i=0; i< frames[area][j].length; i++ ) {
			short part = frames[area][j][i][0];
			currentPos = gameData.partOffset(w[area][part],
						    frames[area][j][i]);
			
			k = gameData.partSize(w[area][part], 
							frames[area][j][i], 
							false);
					
			int[][] frame = gameData.frameMatrix(frames[area][j][i]);


			// Facing 2 mirrors each part. Its x offset becomes -(x + width), and the mirror matrix
			// is applied over the part's frame.
			if(actor.facing==2){
				currentPos[0] = 0 - (currentPos[0] + k[0]);
				mirror = gameData.multiply(SpriteRenderer.TRANSFORM_MATRICES[4], frame);
			} 

			// stats[18]不为0时不绘制部件126和163
			if(area!=0||((Player)actor).stats[18]==0||part!=126&&part!=163){ 
				// Parts 115 to 117 of set 0 are weapon anchors. Instead of the anchor itself, a
				// frame of the equipped weapon is drawn at the anchor's offset, with the anchor's
				// transform as its parent. Nothing is drawn there while stats[18] is non-zero.
				if(area==0&&part>=115&&part<=117){
					if(((Player)actor).stats[18]==0){
						// The frame index is the weapon's base frame from equipInfo plus the
						// anchor's distance from 115. With base 40, part 116 draws frame 41.
						int zz =  gameData.equipInfo[((BattleData)actor).weaponIndex][0]+(part-115);
				
						drawSpriteParts( actor,
								 actor.partSet,
								 actor.imageSet,
								 actor.facing,
								 ima, w, frames, frame, currentPos[0], currentPos[1],
								 zz,scrollX,scrollY );
					}
				} else {
					// Falls back to the frame's own orientation when there is no mirror matrix to
					// encode.
					int orient = gameData.transformCode(mirror);
					if(orient==-1){
						orient = gameData.transformCode(frame);
					}

					// Clips to the part's rectangle at its screen position, so only that region of
					// the source image is painted.
					graphics.setClip(xx + currentPos[0],  yy2 + currentPos[1], 
									k[0],  
									k[1]); 

					SpriteRenderer.drawRegion( ima[id][w[area][part][0]],
							    w[area][part][1],
							    w[area][part][2],
							    w[area][part][3],
							    w[area][part][4],
							    xx + currentPos[0],
							    yy2 + currentPos[1],
							    Graphics.TOP|Graphics.LEFT, 
							    orient,
							    graphics );
				}
				// The clip is reset to the whole screen after each drawn part, so later drawing is
				// not cut to the last part's box.
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0xff0000);
			}
		}
	}
	 
     /**
      * Draws the map's terrain objects. terrain holds triples (tile x, tile y, code) in 20-pixel
      * tiles. code>>3 selects a row of table [image, srcX, srcY, width, height] and code&7 selects
      * the transform; negative codes are skipped. Objects are anchored bottom-left, and y grows
      * upward from the bottom of a w by h area.
      */
     public void drawMapObjects( short[] terrain,
                                 Image[] ima,
			     int scrollX,
			     int scrollY,
			     short[][] table,
                                 Graphics g,int w,int h ) 
	 {
	 	
		// A null g falls back to the canvas graphics; any other Graphics passed in is drawn on
		// directly.
		g = ( g == null ? graphics : g );
		// 当前显示区域左上角的地图格子
	 	int offX = scrollX / 20;
	 	int offY = scrollY / 20;
		
		g.setClip(0, 0, w, h );
		int ttt=0;
		int n=0;
		for( int i = 0; i < terrain.length; i+=3 ) {
			
				if( terrain[i+2] < 0 )
					continue;
		
				// A code of 43 selects table row 5 with transform 3.
				int j = terrain[i+2] >> 3;		
					
				int c = terrain[i+2] & 7;	
							
				//修改镜像	
				switch(c){
				// Codes 5 and 7 swap here, so for those two values drawRegion gets the other
				// transform from the one stored.
				case 5:
					c=7;
					break;
				case 7:
					c=5;
					break;
				}	
	
				// For odd transform codes the table's width and height are swapped before the
				// visibility test. ttt and n are the sizes used for that test.
				if( ( ( c%2 ) == 1 ) ) {// 图片垂直显示。交换宽高
  				ttt = table[j][4];
  				n = table[j][3];
			} else {	// 文件水平显示
  				ttt = table[j][3];
  				n = table[j][4];
			}
							
			// 只显示当前显示地图边界上的地形
			if( terrain[i] + (ttt / 20) < offX ||   // left
    				terrain[i] > offX + (w / 20) ||   // right 
    				terrain[i+1] + (n / 20) < offY ||   // top
    				terrain[i+1] > offY + ((h / 20)+1) ) {   // bottom
    					// Objects entirely left of, right of, above or below the view, measured in
    					// whole tiles, are skipped. The bottom edge allows one extra row, and an
    					// object's tile span is its size divided by 20, rounded down.
    					continue;  //超出范围
			}

        
        	// Screen x is tile x times 20 minus scrollX. Screen y is h minus the object's height
        	// above the scroll origin, with the bottom-left corner as the anchor.
        	SpriteRenderer.drawRegion( ima[table[j][0]], 
				  table[j][1],table[j][2],table[j][3],table[j][4], 
                          (terrain[i] * 20 - scrollX),
                          h-(terrain[i+1] * 20 - scrollY),
                          Graphics.BOTTOM|Graphics.LEFT, c,
                          g );

			
		}		  
			
    	}
    
	//将指定的图片画到窗口
    public void drawImageAt(Graphics g,int bb,Image im, int x, int y, int w, int h) {
		// Fills the rectangle by tiling im through tileImage, which draws on the graphics field.
		tileImage(im,x,y,w,h);
    }
    
    //绘制对话框背景
    public void drawDialogBackground(Image[] st,int dialog)
    {
        graphics.setFont(FONT);
        // Only dialogs 0 and 1 get a fill, both in black, because loc has two entries. Any higher
        // index skips the fill and draws only the image.
        int[] loc = new int[] {
	          0, 0
	        };
        graphics.setClip(0, 0, 240, 320);
        if(dialog<loc.length)
           SpriteRenderer.fillRect( 0, 0, 
                             240, 
                             320,
                             loc[dialog], 
                             graphics );

	  // The dialog image, if loaded, is centred on the 240x320 screen. st must still have an entry
	  // at index dialog.
	  if(st[dialog]!=null){    
		graphics.drawImage(st[dialog],240/2,320/2,Graphics.HCENTER|Graphics.VCENTER);
	  }
    }
    
    /**
     * 直线绘制
     * @param x,y - 起点
     * @param x2,y2 - 终点
     * @param color - 线的颜色
     * @param scrollX
     * @param scrollY
     */
    public void drawLine(
    	int x, int y, int x2, int y2, int color, int scrollX, int scrollY ){

    	// Both ends are converted from world coordinates with y up into screen coordinates. The
    	// previous colour is restored afterwards, but the clip stays at the full screen.
    	int yy = 320;
    	int col = graphics.getColor();
		graphics.setClip(0, 0, 240, 320);    	
    	graphics.setColor(color);
    	graphics.drawLine( x - scrollX, yy - (y-scrollY),
    					   x2 -scrollX, yy-(y2-scrollY) );
    	graphics.setColor(col);
    }
    
    
    /**
     * 绘制更换武器或项链的选择界面
     * @param slot - slot[2] 为当前选中的装备
     * @param dispIndex - indexDispTop 的索引，其值 2:武器，3：项链
     * @param info - 大于0时显示确认对话框
     */

    public void drawEquipSelect( Image[][] ima, short[] store, short[][] t, 
               short[][][] w, short[][][][] frames, short[][][][] actions,
               int[] slot, int dispIndex,int[] indexDispTop, int[] slotDisp,
		int info, int selBox,BattleData partyData ) {
	// Draws the weapon or necklace swap screen: background and frames, the details of the item
	// under the cursor, a grid of stored items with the cursor, and an optional yes/no box. store
	// keeps 7 shorts per item: [0] the id, [1] above 0 when the slot holds an item, [2] the level,
	// and from [3] the enchant sockets.
	graphics.setFont(FONT);
	drawSprites(ima[44], frames[ 44 ][ 75 ], 0,0,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 37 ], 11,6,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 37 ], 11,269,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 84 ], 12,41,0, w[ 44 ], 1, 0, 0 );	
		
	graphics.setColor( 0x000000 );	
	// indexDispTop[dispIndex] picks the mode: 2 for weapons, 3 for necklaces. Any other value
	// draws only the frame, the grid and the cursor.
	if( indexDispTop[ dispIndex ] == 2 ) {
	    graphics.drawString("请选择要更换的武器",
					  240/2,
					  0+12,
					  Graphics.TOP | Graphics.HCENTER);
	} else if( indexDispTop[ dispIndex ] == 3 ) {
	    graphics.drawString("请选择要更换的项链",
					  240/2,
					  0+12,
					  Graphics.TOP | Graphics.HCENTER);
	}
	
	//绘制关于“你的选择对话框”的信息
	graphics.setColor( 0xffffff);
	graphics.drawString("按5键确定,右软键跳过",
				  240/2, 
				  0+320-45,
				  Graphics.TOP | Graphics.HCENTER);
	
	//自己的选择信息
	int[][] weaponColor = gameData.itemStyles;
	short[][] equipInfo = gameData.equipInfo;
	int armor[][][] = gameData.equipStats;
	int enchantColor[][] = gameData.enchantColors;
	String[][] name = gameData.itemNames;
    
    int kk = 0, ii, jj, xx, yy;
    int max = 6;
    kk = 0;
    int rand = 0;
    int odds = 0;
    int[][] betweenX = new int[][] {
    								{17,25},
    								{17,54},
    								{17,84},
    								{133,54},
    								{133,84}
    };
    int ch, item;	
    short spIm=0; 
    int textX = 20;
    int textY = 105;
    int textOffsetX = 47;
	

    if(indexDispTop[ dispIndex ] == 2 || indexDispTop[ dispIndex ] == 3 ) {}

	    if( indexDispTop[ dispIndex ] == 2 ) {
			kk = 0;
	    	ii = 0;
	    	// jj is where the selected record starts. slot[2] is the selected index, so index 4
	    	// starts at 28.
	    	jj = slot[ 2 ] * 7;
	    	// The id's hundreds give the category, and ch is the index within it. itemStyles keeps
	    	// 3 ints per item: icon, background colour and name colour.
	    	item = (int)store[ jj ] / 100;
	    	if ( store[ jj + 1 ] > 0 ) {
	    		//显示武器的信息
	    		ch = (store[jj]-GameConstants.CATEGORY_BASE[item]);
	    		spIm = store[ jj + 2 ];
	    		
	    		graphics.setColor(0x000000);
			graphics.drawString("武器: ",
				      textX,
				      textY+ ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
				      
	    		graphics.setColor(weaponColor[item][ch*3+2]);
	    		graphics.drawString(name[item][ch],
				      textX+textOffsetX,
				      textY+ ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
				       
			//显示攻击力
			graphics.setColor(0x000000);
			// Rows are placed out of order through ii. The name is row 0, ii+=2 puts attack on row
			// 2, --ii puts the attribute on row 1, the trait uses ii+5 for row 6, and the next
			// ii+=2 puts the enchant label on row 3.
			graphics.drawString("攻击:",
				      textX,
				      textY+(ii+=2)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			graphics.drawString(""+gameData.attackValue(jj,store,1),
				      textX+textOffsetX,
				      textY+ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			
			graphics.drawString("属性:",
				      textX,
				      textY+(--ii)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			// equipInfo[ch][8] is the element: 0 is fire, 1 is ice, and anything else is physical.
			if(equipInfo[ch][8]==0){
			graphics.drawString("火焰伤害",
				      textX+textOffsetX,
				      textY+ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			}
			else if(equipInfo[ch][8]==1){
			graphics.drawString("冰冻伤害",
				      textX+textOffsetX,
				      textY+ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			}
			else {
			graphics.drawString("物理伤害",
				      textX+textOffsetX,
				      textY+ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			}
			//显示特性
			graphics.drawString("特性:"+gameData.weaponTraits[store[ jj ]] ,
				      textX,
				      textY+(ii+5)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			
				      
			//显示附魔
			graphics.drawString("附魔:",
				      textX,
				      textY + (ii+=2)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);	
			
			int base = (ch-GameConstants.CATEGORY_BASE[item])*3;
			// One box per socket, equipInfo[ch][5] of them. ii is reused from 0, so socket rows
			// begin at row 3; the first sits at y 105 + 3*20 = 165.
			for( ii = 0; ii < equipInfo[ ch ][5]; ii++ ) {
	    			xx = textX+textOffsetX;
	    			//跟着增加Y的值
	    			yy = textY+(ii+3)*lineHeight;
	    			// Each socket value is intensity*100 + level. 203 means intensity 2, level 3,
	    			// and a level below 1 is drawn as a grey empty socket.
	    			int intensity = store[ jj + ii + 3] / 100;
	   			int enchantLevel = (store[ jj + ii + 3] % 100);
	   			if( enchantLevel < 1 ) {
	       			graphics.setColor( 0x9e9e9e );
	   			} else {
	       			graphics.setColor( enchantColor[ intensity ][ enchantLevel - 1 ] );
	   			}
	   			graphics.fillRect( xx, yy, 20, 20 );
	   			// Filled sockets show the icon for their intensity and the effect text for that
	   			// intensity and level. Empty ones show region 0 of set 46.
	   			if( store[ jj+ii+3] > 0 ) {
	       				SpriteRenderer.drawRegion(ima[46][w[46][ MAGIC_ICON_INDEX[intensity] ][0]],
							w[46][ MAGIC_ICON_INDEX[intensity] ][1],
							w[46][ MAGIC_ICON_INDEX[intensity] ][2],
							w[46][ MAGIC_ICON_INDEX[intensity] ][3],
							w[46][ MAGIC_ICON_INDEX[intensity] ][4],
			    				xx, yy, 20, 
			    				0, graphics );
	       				graphics.setColor( 0x000000);
					graphics.drawString( gameData.enchantEffects[ intensity ][ enchantLevel ],
				     		xx + 24,
				     		yy,
				     		Graphics.TOP | Graphics.LEFT );
	   			} else {
		  			SpriteRenderer.drawRegion(ima[46][w[46][ 0 ][0]],
				  		w[46][ 0 ][1], w[46][ 0 ][2], w[46][ 0 ][3], w[46][ 0 ][4],
				 		xx, yy, 20, 0, graphics );
	   			}
			}
	    	} else {
	    		//没有武器显示
	    		graphics.setColor(0x000000);
			// Without an item only the labels are drawn, on the same rows as above.
			graphics.drawString("武器: ",
				      textX,
				      textY+ ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			//显示攻击力
			graphics.drawString("攻击:",
				      textX,
				      textY+(ii+=2)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			
			graphics.drawString("属性:",
				      textX,
				      textY+(--ii)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			graphics.drawString("特性:",
				      textX,
				      textY+(ii+5)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
			graphics.drawString("附魔:",
				      textX,
				      textY + (ii+=2)*lineHeight,
				      Graphics.TOP | Graphics.LEFT);					
	    	}
	    } else if( indexDispTop[ dispIndex ] == 3 ) {
			// Necklace rows run straight down, one row each: name, defence, fire, ice and trait.
			kk = 2;
			ii = 0;
			jj = slot[ 2 ] * 7;
			item = (int)store[ jj ] / 100;
			if ( store[ jj + 1 ] > 0 ) {
			    //显示项链信息
			    int u = (store[jj]-GameConstants.CATEGORY_BASE[item]);
			    spIm = store[ jj + 2 ];
			    graphics.setColor(0x000000);
				graphics.drawString("项链: ",
						  textX,
						  textY+ ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				
				graphics.drawString(name[item][u],
						  textX+textOffsetX,
						  textY+ ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				//显示防御
				graphics.drawString("防御: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				// Defence adds the enhancement bonus for the item's level spIm to the base value
				// in equipStats. Fire and ice resistance come straight from the table.
				graphics.drawString(""+(armor[item][u][0]+gameData.enhanceDefense(u,spIm)),
						  textX+textOffsetX,
						  textY+ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				//显示火耐
				graphics.drawString("火耐: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				graphics.drawString(""+armor[item][u][1],
						  textX+textOffsetX,
						  textY+ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				//显示冰耐
				graphics.drawString("冰耐: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				graphics.drawString(""+armor[item][u][2],
						  textX+textOffsetX,
						  textY+ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				//显示特性
				graphics.drawString("特性: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				graphics.drawString(gameData.necklaceTraits[u],
						  textX+textOffsetX,
						  textY+ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
			} else {
				//没有项链显示
				graphics.setColor(0x000000);
				graphics.drawString("项链: ",
						  textX,
						  textY+ ii*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				
				//显示防御
				graphics.drawString("防御: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				
				graphics.drawString("火耐: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				
				graphics.drawString("冰耐: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);
				
				graphics.drawString("特性: ",
						  textX,
						  textY+(ii+=1)*lineHeight,
						  Graphics.TOP | Graphics.LEFT);

			}
		}
		// 装备对话框中选择项链/武器 
		
		int indexNumBox = 2;
		int k = (int)(slot[ indexNumBox ] / slotDisp[1]);   //当前选择按每行的项目数向下取整，假设每行6个装备，当前选择3号，则整数部分为0
			
		int x, y;
        
		// First record shown in the grid: the selected row minus the cursor's row on screen, times
		// items per row. With 6 per row, selection 14 is on row 2; if the cursor sits on screen
		// row 1, the grid starts at item 6.
		jj = (k-slotDisp[2])*slotDisp[1];  
		// Draws slotDisp[1] columns by slotDisp[3] rows of 22-pixel cells from (24, 53). jj walks
		// the records, and an empty slot leaves its cell blank.
		for( ii = 0;  ii< slotDisp[1]*slotDisp[3] ; ii++ ) {	
			int slotIndex = jj * 7;
		    // store must hold a record for every visible cell, since [1] is read for each of them.
		    if( store[ slotIndex+1] > 0 ) {
				item = (int)store[ slotIndex ] / 100;
				// index is the item's icon row in region set 46, and the fill behind the icon is
				// the item's background colour.
				int index = ( weaponColor[ item ][(store[ slotIndex ]-GameConstants.CATEGORY_BASE[item])*3 ] );
			   	graphics.setColor( weaponColor[ item ][ (store[ slotIndex ]-GameConstants.CATEGORY_BASE[item])*3 + 1] );
			    // Cell 7 with 6 per row is column 1, row 1, at (46, 75).
			    graphics.fillRect( 24 + (ii % slotDisp[1] * 22),
					   53 + ( (int) ii / slotDisp[1] * 22),
					   20,
					   20
					   );
			    SpriteRenderer.drawRegion(
					    ima[46][w[46][ index ][0]],
					    w[46][ index ][1],
					    w[46][ index ][2],
					    w[46][ index ][3],
					    w[46][ index ][4],
					    24 + (ii % slotDisp[1] * 22),
					    53 + ( (int) ii / slotDisp[1] * 22),
					    20,
					    0,
					    graphics );
			} 
		   jj++;
		}		
		
		// The cursor sprite is placed slotDisp[0] columns and slotDisp[2] rows into the grid, 22
		// pixels per step, and passed as the origin for battle data sprite 0.
		drawUnitPanel( partyData, 
			0, 
			slotDisp[0]*22, slotDisp[2]*22,
			ima, w, frames, actions );	 
			
		
		// 确认对话框
		x = 42;
		y = 22+88;
		xx = 162;
		yy = 86;
		// Any info above 0 dims the screen with backdrop 0 and draws the box. Only 2 and 3 add the
		// question and the yes/no choice.
		if(info>0) {	    	 
	    	drawImageAt(graphics,0,GameData.backdrops[0],0,0,240,320);
	    	graphics.setColor( 0xae8650 );
			graphics.fillRect( x, y, xx, yy );	    
	    	drawSprites(ima[44], frames[ 44 ][ 65 ], x, y,0, w[ 44 ], 1, 0, 0 );    	
		}
	
		graphics.setColor( 0x000000 );
		if(info==2||info==3) {
    		// selBox 1 puts the highlight under 是 at x+18; any other value puts it under 否 at
    		// x+78.
    		drawSprites(ima[44], frames[ 44 ][ 56 ], selBox==1?x+18:x+78, 161,0, w[ 44 ], 1, 0, 0 );    	
	    	graphics.drawString("是否更换?",
				      240/2,
				      y+23,
				      Graphics.TOP | Graphics.HCENTER);
	    	graphics.drawString("是",
				      x+45,
				      y+51,
				      Graphics.TOP | Graphics.HCENTER);	
				      
	    	graphics.drawString("否",
				      x+108,
				      y+51,
				      Graphics.TOP | Graphics.HCENTER);	
		}

    }

	/**
	 * Draws the equipment comparison. The left column shows the equipped item of the selected
	 * item's category and the right column shows the selected store item. Below them come the
	 * store grid with its cursor, the active set bonuses, and an optional confirm or done box.
	 * s_attr is the store of 7-short records. s_unit holds one equipped row per category, with the
	 * id at [0], the level at [2] and sockets from [3]. When the selected slot is empty, the
	 * equipped items are listed instead of compared.
	 */
	public void drawEquipCompare(Image[][] j_img, short[] s_attr, short[][] s_unit, short[][][] s_skin, short[][][][] s_frames, short[][][][] s_layers, int[] i_cur, int i_iconPage, int[] i_param, int[] i_ctrl, int i_page,
								 int i_xy, BattleData c_battleData)
	{
		int i_lineHeight = lineHeight;
		graphics.setFont(GameConstants.FONT);
		drawSprites(j_img[44], s_frames[44][75], 0, 0, 0, s_skin[44], 1, 0, 0);
		graphics.setColor(0x000000);
		int i_min = 0;
		int i_starX = 0;
		int i_starY = 6;
		int[][] i_attrs = gameData.itemStyles;
		short[][] s_att = gameData.equipInfo;
		int[][] i_bgcolor = gameData.enchantColors;
		String[][] s_name = gameData.itemNames;
		int idx = 0;
		int idy = 0;
		int[][] i_pos = new int[5][2];
		i_pos[0][0] = 17;
		i_pos[0][1] = 25;
		i_pos[1][0] = 17;
		i_pos[1][1] = 54;
		i_pos[2][0] = 17;
		i_pos[2][1] = 84;
		i_pos[3][0] = 17 + 108 + 8;
		i_pos[3][1] = 54;
		i_pos[4][0] = 17 + 108 + 8;
		i_pos[4][1] = 84;
		// idh is where the selected record starts, and type is its category.
		int idh = i_cur[2] * 7;
		int type = s_attr[idh] / 100;
		if (s_attr[idh + 1] > 0)
		{
			drawSprites(j_img[44], s_frames[44][33], 13, i_starY, 0, s_skin[44], 1, 0, 0);
			// A negative id in the equipped row leaves the left column without item details.
			if (s_unit[type][0] >= 0)
			{
				i_min = s_unit[type][0] - GameConstants.CATEGORY_BASE[type];
				short i_lv = s_unit[type][2];
				graphics.setColor(i_attrs[type][i_min * 3 + 2]);
				graphics.drawString(s_name[type][i_min], 22, i_starY + 6, 20);
				graphics.setColor(0x000000);
				if (type == 0)
				{
					if (s_att[i_min][8] == 0)
					{
						graphics.setColor(0xFA1E0C);
					}
					else if (s_att[i_min][8] == 1)
					{
						graphics.setColor(0x5CE1FC);
					}
					else
					{
						graphics.setColor(0x000000);
					}
					// The left attack figure is read from the player's base attack and first
					// weapon slot, not from s_unit. Its colour follows the weapon's element: red
					// for fire, light blue for ice.
					graphics.drawString("攻击: " + (GameData.player.baseAttack[0] + gameData.weaponBonus(0, GameData.player.weaponSlots[0])), 17, i_starY + 6 + i_lineHeight, 20);
					graphics.setColor(0x000000);
					graphics.drawString("魔法: ", 17, i_starY + 6 + 2 * i_lineHeight, 20);
					// Socket boxes run 27 pixels apart from x 21 at y 81. A socket of 0 is grey;
					// otherwise its colour is enchantColors[value/100][value%100 - 1].
					for (int i = 0; i < s_att[i_min][5]; i++)
					{
						if (s_unit[type][3 + i] == 0)
						{
							graphics.setColor(0x9E9E9E);
						}
						else
						{
							idx = s_unit[type][3 + i] / 100;
							idy = s_unit[type][3 + i] % 100;
							graphics.setColor(i_bgcolor[idx][idy - 1]);
						}
						graphics.fillRect(17 + 4 + i * 27, 78 + 3 + 0, 20, 20);
						if (s_unit[type][3 + i] > 0)
						{
							SpriteRenderer.drawRegion(j_img[46][s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][0]], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][1], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][2],
									s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][3], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][4], 17 + 4 + i * 27, 78 + 3 + 0, 20, 0, graphics);
						}
						else
						{
							SpriteRenderer.drawRegion(j_img[46][s_skin[46][0][0]], s_skin[46][0][1], s_skin[46][0][2], s_skin[46][0][3], s_skin[46][0][4], 17 + 4 + i * 27, 78 + 3 + 0, 20, 0, graphics);
						}
					}
				}
				else
				{
					graphics.drawString("防御:" + (gameData.equipStats[type][i_min][0] + gameData.enhanceDefense(i_min, i_lv)), 12, i_starY + 6 + i_lineHeight, 20);
					graphics.drawString("火耐:" + gameData.equipStats[type][i_min][1], 12, i_starY + 6 + 2 * i_lineHeight, 20);
					graphics.drawString("冰耐:" + gameData.equipStats[type][i_min][2], 12, i_starY + 6 + 3 * i_lineHeight, 20);
				}
			}
			drawSprites(j_img[44], s_frames[44][56], 109, 33, 0, s_skin[44], 1, 0, 0);
			drawSprites(j_img[44], s_frames[44][56], 109, 64, 0, s_skin[44], 1, 0, 0);
			// Right column: the selected store item, drawn on the same rows as the left column but
			// from x 137 to 146.
			i_min = s_attr[idh] - GameConstants.CATEGORY_BASE[type];
			short i_lv = s_attr[idh + 2];
			drawSprites(j_img[44], s_frames[44][33], 137, i_starY, 0, s_skin[44], 1, 0, 0);
			graphics.setColor(i_attrs[type][i_min * 3 + 2]);
			graphics.drawString(s_name[type][i_min], 146, i_starY + 6, 20);
			graphics.setColor(0x000000);
			if (type == 0)
			{
				if (s_att[i_min][8] == 0)
				{
					graphics.setColor(0xFA1E0C);
				}
				else if (s_att[i_min][8] == 1)
				{
					graphics.setColor(0x5CE1FC);
				}
				else
				{
					graphics.setColor(0x000000);
				}
				// Attack here is the base in equipInfo[...][6] plus weaponBonus for this record.
				graphics.drawString("攻击: " + (s_att[i_min][6] + gameData.weaponBonus(idh, s_attr)), 141, i_starY + 6 + i_lineHeight, 20);
				graphics.drawString("魔法: ", 141, i_starY + 6 + 2 * i_lineHeight, 20);
				for (int i = 0; i < s_att[i_min][5]; i++)
				{
					if (s_attr[idh + 3 + i] == 0)
					{
						graphics.setColor(0x9E9E9E);
					}
					else
					{
						idx = s_attr[idh + 3 + i] / 100;
						idy = s_attr[idh + 3 + i] % 100;
						graphics.setColor(i_bgcolor[idx][idy - 1]);
					}
					graphics.fillRect(17 + 128 + i * 27, 78 + 3 + 0, 20, 20);
					if (s_attr[idh + 3 + i] > 0)
					{
						SpriteRenderer.drawRegion(j_img[46][s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][0]], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][1], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][2],
								s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][3], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][4], 17 + 128 + i * 27, 78 + 3 + 0, 20, 0, graphics);
					}
					else
					{
						SpriteRenderer.drawRegion(j_img[46][s_skin[46][0][0]], s_skin[46][0][1], s_skin[46][0][2], s_skin[46][0][3], s_skin[46][0][4], 17 + 128 + i * 27, 78 + 3 + 0, 20, 0, graphics);
					}
				}
			}
			else
			{
				graphics.drawString("防御:" + (gameData.equipStats[type][i_min][0] + gameData.enhanceDefense(i_min, i_lv)), 137, i_starY + 6 + i_lineHeight, 20);
				graphics.drawString("火耐:" + gameData.equipStats[type][i_min][1], 137, i_starY + 6 + 2 * i_lineHeight, 20);
				graphics.drawString("冰耐:" + gameData.equipStats[type][i_min][2], 137, i_starY + 6 + 3 * i_lineHeight, 20);
			}
		}
		else
		{
			// No item in the selected slot. Each equipped unit's name and icon are drawn at its
			// category's place in i_pos, and the weapon's sockets go into the three boxes of
			// i_ucpos.
			drawSprites(j_img[44], s_frames[44][34], 11, i_starY, 0, s_skin[44], 1, 0, 0);
			graphics.setColor(0x000000);
			int[][] i_ucpos = new int[3][2];
			i_ucpos[0][0] = 139;
			i_ucpos[0][1] = 25;
			i_ucpos[1][0] = 169;
			i_ucpos[1][1] = 25;
			i_ucpos[2][0] = 199;
			i_ucpos[2][1] = 25;
			for (int i = 0; i < s_unit.length; i++)
			{
				if (s_unit[i][0] - GameConstants.CATEGORY_BASE[type] >= 0)
				{
					type = s_unit[i][0] / 100;
					idh = (s_unit[i][0] - GameConstants.CATEGORY_BASE[type]) * 3;
					graphics.setColor(i_attrs[type][idh + 2]);
					// i_pos is indexed by category, so each category has a fixed place. The name
					// starts 22 pixels right of the icon box.
					graphics.drawString(s_name[type][s_unit[i][0] - GameConstants.CATEGORY_BASE[type]], i_pos[type][0] + 5 + 17, i_pos[type][1], 20);
					graphics.setColor(i_attrs[type][idh + 1]);
					graphics.fillRect(i_pos[type][0], i_pos[type][1], 20, 20);
					SpriteRenderer.drawRegion(j_img[46][s_skin[46][i_attrs[type][idh]][0]], s_skin[46][i_attrs[type][idh]][1], s_skin[46][i_attrs[type][idh]][2], s_skin[46][i_attrs[type][idh]][3],
							s_skin[46][i_attrs[type][idh]][4], i_pos[type][0], i_pos[type][1], 20, 0, graphics);
				}
			}
			// i_ucpos has three places, so the socket count read for the first equipped unit must
			// not exceed 3.
			for (int i = 0; i < s_att[s_unit[0][0]][5]; i++)
			{
				if (s_unit[0][3 + i] == 0)
				{
					graphics.setColor(0x9E9E9E);
				}
				else
				{
					idx = s_unit[0][3 + i] / 100;
					idy = s_unit[0][3 + i] % 100;
					graphics.setColor(i_bgcolor[idx][idy - 1]);
				}
				graphics.fillRect(i_ucpos[i][0], i_ucpos[i][1], 20, 20);
				if (s_unit[0][3 + i] > 0)
				{
					SpriteRenderer.drawRegion(j_img[46][s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][0]], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][1], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][2],
							s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][3], s_skin[46][GameConstants.MAGIC_ICON_INDEX[idx]][4], i_ucpos[i][0], i_ucpos[i][1], 20, 0, graphics);
				}
				else
				{
					SpriteRenderer.drawRegion(j_img[46][s_skin[46][0][0]], s_skin[46][0][1], s_skin[46][0][2], s_skin[46][0][3], s_skin[46][0][4], i_ucpos[i][0], i_ucpos[i][1], 20, 0, graphics);
				}
			}
		}
		graphics.setColor(0x000000);
		drawSprites(j_img[44], s_frames[44][1], i_starX + 11, i_starY + 108, 0, s_skin[44], 1, 0, 0);
		int i_gapY = 114;
		int i_gapX = 24 - 2;
		int idv = 0;
		// first item shown on the current inventory page
		int idz = (i_cur[2] / i_ctrl[1] - i_ctrl[2]) * i_ctrl[1];
		// i and idz move together: i is the cell on screen and idz the record shown in it.
		for (int i = 0; i < i_ctrl[1] * i_ctrl[3]; i++, idz++)
		{
			idh = idz * 7;
			if (s_attr[idh + 1] > 0)
			{
				idx = s_attr[idh] / 100;
				idv = (s_attr[idh] - GameConstants.CATEGORY_BASE[idx]) * 3;
				idv = i_attrs[idx][idv];
				graphics.setColor(i_attrs[idx][(s_attr[idh] - GameConstants.CATEGORY_BASE[idx]) * 3 + 1]);
				// Cells are 22 pixels apart from (22, 125). With 6 per row, cell 8 is at (66,
				// 147).
				graphics.fillRect(i_starX + i_gapX + i % i_ctrl[1] * 22, i_starY + i_gapY + 5 + i / i_ctrl[1] * 22, 20, 20);
				SpriteRenderer.drawRegion(j_img[46][s_skin[46][idv][0]], s_skin[46][idv][1], s_skin[46][idv][2], s_skin[46][idv][3], s_skin[46][idv][4], i_starX + i_gapX + i % i_ctrl[1] * 22,
						i_starY + i_gapY + 5 + i / i_ctrl[1] * 22, 20, 0, graphics);
			}
		}
		// Cursor sprite, offset i_ctrl[0] columns and i_ctrl[2] rows of 22 pixels into the grid.
		drawUnitPanel(c_battleData, 0, i_ctrl[0] * 22, i_ctrl[2] * 22, j_img, s_skin, s_frames, s_layers);

		drawSprites(j_img[44], s_frames[44][38], 11, 247, 0, s_skin[44], 1, 0, 0);
		graphics.setColor(0x000000);
		// Active sets come back as bonus indices, with negatives meaning none. The set name is
		// looked up at index/2.
		int[] i_sk = gameData.getActiveSets();

		// active set bonuses, one line per bonus
		int i_width;
		int l_tab = 0;
		for (int i = 0; i < i_sk.length; i++)
		{
			if (i_sk[i] >= 0)
			{
				// Entry [0] of a bonus text is a piece count. Above 1, the label reads name +
				// count + 件, so a set named X with "2" shows "X2件 : "; otherwise only the name is
				// shown.
				if( Integer.parseInt( gameData.setBonusTexts[i_sk[ i]][0]) > 1)
				{
					graphics.drawString( gameData.setNames[ i_sk[ i] / 2] + gameData.setBonusTexts[ i_sk[ i]][0] + "件 : ", 0 + 29, 256 + l_tab * i_lineHeight, 20);
					i_width = GameConstants.FONT.stringWidth( gameData.setNames[ i_sk[ i] / 2] + gameData.setBonusTexts[ i_sk[ i]][0] + "件 : ");
				}
				else
				{
					graphics.drawString( gameData.setNames[ i_sk[ i] / 2] + " : ", 0 + 29, 256 + l_tab * i_lineHeight, 20);
					i_width = GameConstants.FONT.stringWidth( gameData.setNames[ i_sk[ i] / 2] + " : ");
				}
				i_min = 0;
				// Every text after [0] gets its own line, indented past the label's width. l_tab
				// keeps counting across sets, so the next set starts below the last line drawn.
				while( i_min < gameData.setBonusTexts[ i_sk[ i]].length - 1)
				{
					graphics.drawString( gameData.setBonusTexts[ i_sk[ i]][ i_min + 1], 0 + 29 + i_width, 256 + l_tab * i_lineHeight, 20);
					i_min ++;
					l_tab ++;
				}
			}
		}
		i_starX = 42;
		i_starY = 110;
		i_gapX = 162;
		i_gapY = 0 + 86;
		// Any page above 0 dims the screen and draws the box. Page 1 asks for confirmation and
		// page 2 reports that the swap is done.
		if ( i_page > 0)
		{
			drawImageAt( graphics, 0, GameData.backdrops[0], 0, 0, 0 + 240, 0 + 320);
			graphics.setColor(0xAE8650);
			graphics.fillRect( i_starX, i_starY, i_gapX, i_gapY);
			drawSprites(j_img[44], s_frames[44][65], i_starX, i_starY, 0, s_skin[44], 1, 0, 0);
		}
		graphics.setColor(0x000000);
		if (i_page == 1)
		{
			// i_xy 1 highlights 是 at x 60; anything else highlights 否 at x 123.
			drawSprites(j_img[44], s_frames[44][56], i_xy == 1 ? 60 : 60 + 63, 161, 0, s_skin[44], 1, 0, 0);
			graphics.drawString("是否更换?", 120, i_starY + 23, 17);
			graphics.drawString("是", i_starX + 45, i_starY + 51, 17);
			graphics.drawString("否", i_starX + 108, i_starY + 51, 17);
		}
		else if (i_page == 2)
		{
			// Anchor 17|16 is still HCENTER|TOP, so the text hangs from the box's vertical middle.
			graphics.drawString("装备更换完成!", i_starX + (i_gapX >> 1), i_starY + (i_gapY >> 1), 17 | 16);
		}
	}

	public void drawNewGameConfirm(Image[][] j_img, short[][][][] s_units, short[][][][] s_frames, short[][][] s_layers,
								   short[] s_cur, int[] i_menu, int i_page, int i_param, int i_rtn)
	{
		// Draws the new-game screen: a black fill, the background, picture i_page of set 47
		// clipped 20 pixels in from each edge, the frame of set 48, the menu actor's sprites 4 and
		// 5, and an animated prompt. i_param 1 adds the warning that a new game clears the save.
		graphics.setFont(GameConstants.FONT);
		graphics.setClip(0, 0, 240, 320);
		SpriteRenderer.fillRect(0, 0, 240, 320, 0, graphics);
		drawSprites(j_img[44], s_frames[44][75], 0, 0, 0, s_layers[44], 1, 0, 0);

		// The clip keeps the picture inside a 200x280 window at (20, 20).
		graphics.setClip(0 + 20, 0 + 20, 240 - 20 * 2, 320 - 20 * 2);
		drawSprites(j_img[47], s_frames[47][i_page], 0, 0, 0, s_layers[47], 1, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		drawSprites(j_img[48], s_frames[48][0], 0, 0, 0, s_layers[48], 1, 0, 0);
		drawUnitPanel(GameData.menuActor, 4, 0, 0, j_img, s_layers, s_frames, s_units);
		drawUnitPanel(GameData.menuActor, 5, 0, 0, j_img, s_layers, s_frames, s_units);
		// The prompt frame is 9 plus the animation step derived from i_menu[0] and ANIM_PERIOD,
		// drawn at (120, 287).
		drawSprites(j_img[48], s_frames[48][9 + SpriteRenderer.frameIndex(i_menu[0], GameConstants.ANIM_PERIOD)], 120, 287, 0, s_layers[48], 1, 0, 0);
		int i_gapX = 0 + 42;
		int i_gapY = 110;
		int i_width = 0 + 162;
		int i_height = 0 + 86;
		if (i_param == 1)
		{
			drawImageAt( graphics, 0, GameData.backdrops[0], 0, 0, 0 + 240, 0 + 320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(i_gapX, i_gapY, i_width, i_height);
			graphics.setColor(0x000000);
			drawSprites(j_img[44], s_frames[44][42], i_gapX, i_gapY, 0, s_layers[44], 1, 0, 0);
			graphics.drawString("新游戏会清除存档!", i_gapX + (i_width >> 1), i_gapY + 3 + (i_height >> 1) - lineHeight, 17 | 16);
			graphics.drawString("确定新游戏吗!", i_gapX + (i_width >> 1), i_gapY + (i_height >> 1) + 3, 17 | 16);
			// i_rtn 1 puts the highlight under 是 at x 60; any other value puts it under 否 at x
			// 123.
			drawSprites(j_img[44], s_frames[44][56], 0 + (i_rtn == 1 ? 60 : 60 + 63), 87 + 74, 0, s_layers[44], 1, 0, 0);
			graphics.drawString("是", 76 + 11, 87 + 74, 20);
			graphics.drawString("否", 76 + 63 + 11, 87 + 74, 20);
		}
	}

	public void drawStageScene(Image[][] j_img, short[][][][] s_units, short[][][][] s_frames, short[][][] s_layers,
			short[] s_cur, int[] i_menu, int i_page)
	{
		// Draws the stage background, then picture i_page of set 47 at the screen centre.
		graphics.setClip(0, 0, 240, 320);
		drawSprites(j_img[44], s_frames[44][75], 0, 0, 0, s_layers[44], 1, 0, 0);
		drawSprites(j_img[47], s_frames[47][i_page], 0 + 120, 0 + 160, 0, s_layers[47], 1, 0, 0);
	}

	public void fillAlphaRect(int alpha, int color, int x, int y, int width,
			int height)
	{
		// Corners run clockwise from (x, y).
		int[][] corners = { { x, width + x, width + x, x }, { y, y, y + height, y + height } };
		// Fills a rectangle. Alpha 1..254 gives a translucent DirectGraphics polygon, 255 and
		// above an opaque fillRect, and 0 or less nothing. color must be 0xRRGGBB because the
		// alpha byte is added on top: alpha 0x80 over 0x102030 gives 0x80102030.
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// The clip is narrowed to the rectangle and left that way for the next drawing call.
		graphics.setClip(x, y, width, height);
		// partial alpha goes through a filled ARGB polygon, full alpha is a plain rectangle
		if ( alpha < 0xff && alpha > 0)
		{
			// The four corners trace the rectangle clockwise, and the alpha byte fills the top 8
			// bits of the ARGB colour.
			dg.fillPolygon( corners[0], 0, corners[1], 0, 4, ((alpha & 0xFF) << 24) + color);
		}
		else if (alpha > 0)
		{
			graphics.setColor(color);
			graphics.fillRect(x, y, width, height);
		}
	}

	public void drawTextLines( String[] s_tt, int i_starOffsetX, int i_starOffsetY, int i_txtColor)
	{
		graphics.setClip( 0, 0, 240, 320);
		graphics.setColor( i_txtColor);
		graphics.setFont( GameConstants.FONT );
		int i_lineHeight = lineHeight;
		for( int i = 0; i < s_tt.length; i ++)
		{
			// Lines are centred around i_starOffsetY. With 3 lines of 20 pixels at y 160 they go
			// at 140, 160 and 180, each in the given colour with a black outline.
			drawOutlinedText( s_tt[i], i_starOffsetX, i_starOffsetY - ( s_tt.length >> 1) * i_lineHeight + i * i_lineHeight, 17, graphics, GameConstants.FONT, 0, i_txtColor);
		}
	}

    /**
     * 锻造界面
     *
     * @param forge_state 提示框: 0 无, 2 材料不足, 3 装备箱已满, 4 加工中, 5 余额不足, 6 已经满级
     */
    public void drawEnhanceScreen(Image[][] temp_image, int equip_col_id, int[] equip_item, short[] my_equip, short[][][] imageInfo, short[][][][] sprites, short[][][][] aniData, short[] material, int[][][] card_col, int forge_state, int forge_option, int[] g_column, BattleData battleData) {
        // Only forge_type[0] exists, so equip_col_id must be 0. The selected record is
        // card_col[0][equip_item[0]][2]. g_column[2] is the cursor's row on screen, g_column[3]
        // the number of visible rows, and g_column[1] the page size.
        int temp_id = 0;
        graphics.setFont(GameConstants.FONT);

        //equip position
        int card_col_y = 105;

        int[][] itemStyles = gameData.itemStyles;
        int[][][] recipes = gameData.recipes;
        short[] enhanceLevels = gameData.weaponTable;
        String[][] itemNames = gameData.itemNames;

        String[] forge_type = new String[]{"\u9879\u94fe\u5f3a\u5316"};
        String material_bit = " \u5f3a\u5316\u7b49\u7ea7 ";

        int gradient_color = 0;
        graphics.setClip(0, 0, 240, 320);

        {
            //bottom
            drawSprites(temp_image[44], sprites[44][75], 0, 0, 0, imageInfo[44], 1, 0, 0);
            //list Line
            drawSprites(temp_image[44], sprites[44][67 + gameData.shopId - 56], 15, 52, 0, imageInfo[44], 1, 0, 0);
            drawSprites(temp_image[44], sprites[44][37], 15, 13, 0, imageInfo[44], 1, 0, 0);

            graphics.setColor(0);

            // The header text is chosen by the column and its current item in texts[1][1].
            graphics.drawString(gameData.texts[1][1][equip_col_id][equip_item[equip_col_id]], 120, 20, 17);
            {
                // In option 0, frame 82 is drawn four times at x 136, one per detail row.
                if (forge_option == 0) {
                    int lightid = 0;
                    for (lightid = 0; lightid < 4; lightid++) {
                        drawSprites(temp_image[44], sprites[44][82], 136, 215 + lightid * lineHeight, 0, imageInfo[44], 1, 0, 0);
                    }
                }
                drawSprites(temp_image[44], sprites[44][41], 100, 54, 0, imageInfo[44], 1, 0, 0);
                graphics.setColor(0);
                graphics.drawString(forge_type[equip_col_id], 145, 63, 17);
            }

            int line_list_x = 15;
            int line_list_y = card_col_y - 10;
            drawSprites(temp_image[44], sprites[44][39], line_list_x, line_list_y, 0, imageInfo[44], 1, 0, 0);
            drawSprites(temp_image[44], sprites[44][40], line_list_x, card_col_y + 95, 0, imageInfo[44], 1, 0, 0);

            int card_item_x = 0;
            int card_item_y = 0;
            int card_type = 0;
            int card_animation = 23;
            String out_card_animation;
            //LineList Start
            for (int itemid = 0; itemid < g_column[3]; itemid++) {
                // Row itemid is drawn only when the list holds at least itemid+1 records.
                if (my_equip.length >= (itemid + 1) * 7) {
                    int cardItemx = 0;
                    int iCardTemp = 0;
                    // Record shown on row itemid: the selected index minus the cursor row plus
                    // itemid, times 7. With selection 5 and cursor row 2, row 0 shows record 3 at
                    // offset 21.
                    iCardTemp = ((card_col[equip_col_id][equip_item[equip_col_id]][2] - g_column[2] + itemid) * 7);
                    cardItemx = my_equip[iCardTemp] / 100;
                    card_type = (my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]) * 3;

                    graphics.setColor(itemStyles[cardItemx][card_type + 1]);
                    graphics.fillRect(line_list_x + card_item_x, card_col_y + card_item_y + itemid * card_animation, 20, 20);

                    SpriteRenderer.drawRegion(temp_image[46][imageInfo[46][itemStyles[cardItemx][card_type]][0]], imageInfo[46][itemStyles[cardItemx][card_type]][1], imageInfo[46][itemStyles[cardItemx][card_type]][2], imageInfo[46][itemStyles[cardItemx][card_type]][3], imageInfo[46][itemStyles[cardItemx][card_type]][4], line_list_x + card_item_x, card_col_y + card_item_y + itemid * card_animation, 20, 0, graphics);
                    if (equip_col_id == 0) {
                        // [6] equal to 1 marks the equipped piece, whose level is stored directly
                        // at [2]. Other pieces take their level from enhanceLevels at [2]+2.
                        if (my_equip[iCardTemp + 6] == 1) {
                            graphics.setColor(itemStyles[cardItemx][card_type + 2]);
                            graphics.drawString(itemNames[cardItemx][my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]], line_list_x + card_item_x + 24, card_col_y + card_item_y + itemid * card_animation, 20);

                            graphics.setColor(0);
                            out_card_animation = material_bit + my_equip[iCardTemp + 2];
                            // The level text follows the name, placed at the name's pixel width.
                            graphics.drawString(out_card_animation, line_list_x + card_item_x + 24 + FONT.stringWidth(itemNames[cardItemx][my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]]), card_col_y + card_item_y + itemid * card_animation, 20);
                        } else {
                            graphics.setColor(itemStyles[cardItemx][card_type + 2]);
                            graphics.drawString(itemNames[cardItemx][my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]], line_list_x + card_item_x + 24, card_col_y + card_item_y + itemid * card_animation, 20);
                            out_card_animation = material_bit + enhanceLevels[my_equip[iCardTemp + 2] + 2];
                            graphics.setColor(0);
                            graphics.drawString(out_card_animation, line_list_x + card_item_x + 24 + FONT.stringWidth(itemNames[cardItemx][my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]]), card_col_y + card_item_y + itemid * card_animation, 20);
                        }
                    }
                }
            }
            //LineList Stop
            graphics.setColor(0);
            drawUnitPanel(battleData, 0, line_list_x + card_item_x, card_col_y + card_item_y + g_column[2] * card_animation, temp_image, imageInfo, sprites, aniData);
            int num_page, present_page;
            // g_column[1] is the number of records per page. A partial last page counts as a
            // page.
            num_page = my_equip.length / 7 + g_column[1] - 1;
            num_page /= g_column[1];
            // Page of the selection. The thumb moves over col_height-20 pixels, so with 3 pages,
            // page 1 puts it 25 pixels down.
            present_page = card_col[equip_col_id][equip_item[equip_col_id]][2] / g_column[1];
            {
                int cur_start_x, cur_start_y, col_height, col_width;
                cur_start_x = line_list_x + 189 + 15;
                cur_start_y = card_col_y - 4;
                col_height = 71;
                col_width = 3;
                // The scrollbar is shown only with more than one page, which also keeps num_page-1
                // from being 0.
                if (num_page > 1) {
                    graphics.setColor(0xD1BFA5);
                    graphics.fillRect(cur_start_x, cur_start_y, col_width, col_height);
                    graphics.fillRect(cur_start_x - 2, cur_start_y + (col_height - 20) * present_page / (num_page - 1), col_width + 4, 20);
                }
                graphics.setColor(0);
            }
            {
                int material_x = 20;
                int material_y = 212;
                int p_x = 0;
                int p_y = 0;
                int m_x = 142;
                int m_y = 107;
                int b_x = 0;
                int b_y = 0;
                int tip_y = 181;
                int col_y = 0;
                // temp_id is the selected record's offset. Its [2] also indexes enhanceLevels for
                // unequipped pieces.
                temp_id = ((card_col[equip_col_id][equip_item[equip_col_id]][2] * 7));
                if (my_equip.length > 0) {
                    gradient_color = (my_equip[temp_id + 2]);
                }
                switch (forge_option) {
                    case 0:
                        p_x = card_col[equip_col_id][equip_item[equip_col_id]][0];
                        b_x = p_x / 100;
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看所需材料", 120, tip_y, 17);
                        graphics.setColor(0);
                        if (my_equip.length > 0) {
                            if (my_equip[temp_id + 6] == 1) {
                                graphics.drawString("等级：" + my_equip[temp_id + 2], line_list_x + 10, card_col_y + m_y + 0 * lineHeight, 20);
                                graphics.drawString("防御：" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 2])), line_list_x + 10, card_col_y + m_y + 1 * lineHeight, 20);
                                // Below level 10, the right column shows the next level and its
                                // defence. At 10 or more it shows level 1 of the next item, id
                                // p_x+1, but only when the recipe's third-from-last entry is not
                                // -1.
                                if (my_equip[temp_id + 2] < 10) {
                                    graphics.drawString("" + (my_equip[temp_id + 2] + 1), line_list_x + m_x, card_col_y + m_y + 0 * lineHeight, 20);
                                    graphics.drawString("" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 2] + 1)), line_list_x + m_x, card_col_y + m_y + 1 * lineHeight, 20);
                                } else {
                                    if (recipes[b_x][p_x - CATEGORY_BASE[b_x]][(recipes[b_x][p_x - CATEGORY_BASE[b_x]].length - 3)] != -1) {
                                        graphics.drawString("1", line_list_x + m_x, card_col_y + m_y + 0 * lineHeight, 20);
                                        graphics.drawString("" + (gameData.equipStats[b_x][p_x + 1 - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x + 1 - CATEGORY_BASE[b_x], 1)), line_list_x + m_x, card_col_y + m_y + 1 * lineHeight, 20);
                                    }
                                }
                            } else {
                                graphics.drawString("等级：" + enhanceLevels[gradient_color + 2], line_list_x + 10, card_col_y + m_y + 0 * lineHeight, 20);
                                graphics.drawString("防御：" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 1])), line_list_x + 10, card_col_y + m_y + 1 * lineHeight, 20);
                                if (enhanceLevels[gradient_color + 2] < 10) {
                                    graphics.drawString("" + (enhanceLevels[gradient_color + 2] + 1), line_list_x + m_x, card_col_y + m_y + 0 * lineHeight, 20);
                                    graphics.drawString("" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 1] + 1)), line_list_x + m_x, card_col_y + m_y + 1 * lineHeight, 20);
                                } else {
                                    if (recipes[b_x][p_x - CATEGORY_BASE[b_x]][(recipes[b_x][p_x - CATEGORY_BASE[b_x]].length - 3)] != -1) {
                                        graphics.drawString("1", line_list_x + m_x, card_col_y + m_y + 0 * lineHeight, 20);
                                        graphics.drawString("" + (gameData.equipStats[b_x][p_x + 1 - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x + 1 - CATEGORY_BASE[b_x], 1)), line_list_x + m_x, card_col_y + m_y + 1 * lineHeight, 20);
                                    }
                                }
                            }//if down
                            short level;
                            if (my_equip[temp_id + 6] > 0) {
                                level = my_equip[temp_id + 2];
                            } else {
                                level = enhanceLevels[gradient_color + 2];
                            }
                            if (level < 10) {
                                col_y = 81;
                            } else if (level < 15) {
                                col_y = 82;
                            } else if (level < 20) {
                                col_y = 83;
                            } else {
                                col_y = 84;
                            }
                            graphics.setColor(0);
                            graphics.drawString("火耐：" + gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][1], line_list_x + 10, card_col_y + m_y + 2 * lineHeight, 20);
                            graphics.drawString("冰耐：" + gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][2], line_list_x + 10, card_col_y + m_y + 3 * lineHeight, 20);
                            // The level found above decides the resistance column: below 10 it
                            // repeats the current values, otherwise it shows the next item's
                            // values when one exists.
                            if (level < 10) {
                                graphics.drawString("" + gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][1], line_list_x + m_x, card_col_y + m_y + 2 * lineHeight, 20);
                                graphics.drawString("" + gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][2], line_list_x + m_x, card_col_y + m_y + 3 * lineHeight, 20);
                            } else if (recipes[b_x][p_x - CATEGORY_BASE[b_x]][(recipes[b_x][p_x - CATEGORY_BASE[b_x]].length - 3)] != -1) {
                                graphics.drawString("" + gameData.equipStats[b_x][p_x + 1 - CATEGORY_BASE[b_x]][1], line_list_x + m_x, card_col_y + m_y + 2 * lineHeight, 20);
                                graphics.drawString("" + gameData.equipStats[b_x][p_x + 1 - CATEGORY_BASE[b_x]][2], line_list_x + m_x, card_col_y + m_y + 3 * lineHeight, 20);
                            }
                        }//if (my_equip.length > 0) down
                        break;
                    case 1:
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看装备属性", 120, tip_y, 17);
                        if (my_equip.length > 0) {
                            // Materials view. Here the recipe row is p_x minus a fixed 200.
                            p_x = my_equip[(card_col[equip_col_id][equip_item[equip_col_id]][2] * 7)];
                            b_x = p_x / 100;
                            int col_width = 0;
                            if (my_equip[temp_id + 6] > 0) {
                                col_y = my_equip[temp_id + 2];
                            } else {
                                col_y = enhanceLevels[gradient_color + 2];
                            }
                            p_y = 200;
                            if (col_y < 10) {
                                // Recipe rows hold (material, count) pairs followed by three
                                // closing entries, the last of which is the money cost. Each pair
                                // takes a 20-pixel row, so pair 2 (b_y 4) has its box at y 250.
                                for (b_y = 0; b_y < recipes[b_x][p_x - p_y].length - 3; b_y += 2) {
                                    col_width = recipes[b_x][p_x - p_y][(recipes[b_x][p_x - p_y].length - 1)];
                                    col_y = recipes[b_x][p_x - p_y][b_y];

                                    graphics.setColor(gameData.itemInfo[(col_y * 5 + 2)]);
                                    graphics.fillRect(material_x, material_y - 2 + (b_y >> 1) * 20, 20, 20);
                                    SpriteRenderer.drawRegion(temp_image[46][imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][0]], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][1], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][2], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][3], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][4], material_x, material_y - 2 + (b_y >> 1) * 20, 20, 0, graphics);
                                    graphics.setColor(0);
                                    graphics.drawString(ITEM_NAMES[col_y], material_x + 22, material_y + (b_y >> 1) * 20, 20);
                                    // col_y is reused to hold how many of the material the
                                    // inventory has. The count turns red when the recipe needs
                                    // more.
                                    col_y = gameData.countItem(col_y, gameData.inventory);
                                    if (recipes[b_x][p_x - p_y][b_y + 1] > col_y) {
                                        graphics.setColor(0xff0000);
                                    } else {
                                        graphics.setColor(0);
                                    }
                                    graphics.drawString(col_y + "/" + recipes[b_x][p_x - p_y][b_y + 1], 145, material_y + (b_y >> 1) * 20, 20);
                                }
                                //need money
                                if (col_width > GameData.player.funds[0]) {
                                    // The money line turns red when the cost is above the player's
                                    // funds[0].
                                    graphics.setColor(0xff0000);
                                } else {
                                    graphics.setColor(0);
                                }
                                graphics.drawString(GameData.player.funds[0] + "/" + col_width, material_x + FONT.stringWidth("花费金钱:"), material_y + 66, 20);
                                graphics.setColor(0);
                                graphics.drawString("花费金钱:", material_x, material_y + 66, 20);
                            } else {
                                // At level 10 or more, materials are listed only when a next item
                                // exists; otherwise a max-level note is drawn.
                                if (recipes[b_x][p_x - CATEGORY_BASE[b_x]][(recipes[b_x][p_x - CATEGORY_BASE[b_x]].length - 3)] != -1) {
                                    for (b_y = 0; b_y < recipes[b_x][p_x - p_y].length - 3; b_y += 2) {
                                        col_width = recipes[b_x][p_x - p_y][(recipes[b_x][p_x - p_y].length - 1)];
                                        col_y = recipes[b_x][p_x - p_y][b_y];

                                        graphics.setColor((gameData.itemInfo[(col_y * 5 + 2)]));
                                        graphics.fillRect(material_x, material_y - 2 + (b_y >> 1) * 20, 20, 20);
                                        SpriteRenderer.drawRegion(temp_image[46][imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][0]], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][1], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][2], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][3], imageInfo[46][gameData.itemInfo[(col_y * 5 + 1)]][4], material_x, material_y - 2 + (b_y >> 1) * 20, 20, 0, graphics);
                                        graphics.setColor(0);
                                        graphics.drawString(ITEM_NAMES[col_y], material_x + 22, material_y + (b_y >> 1) * 20, 20);
                                        col_y = gameData.countItem(col_y, gameData.inventory);
                                        if (recipes[b_x][p_x - p_y][b_y + 1] > col_y) {
                                            graphics.setColor(0xff0000);
                                        } else {
                                            graphics.setColor(0);
                                        }
                                        graphics.drawString(col_y + "/" + recipes[b_x][p_x - p_y][b_y + 1], 145, material_y + (b_y >> 1) * 20, 20);
                                    }
                                    //need money
                                    if (col_width > GameData.player.funds[0]) {
                                        graphics.setColor(0xff0000);
                                    } else {
                                        graphics.setColor(0);
                                    }
                                    graphics.drawString(GameData.player.funds[0] + "/" + col_width, material_x + FONT.stringWidth("花费金钱:"), material_y + 66, 20);
                                    graphics.setColor(0);
                                    graphics.drawString("花费金钱:", material_x, material_y + 66, 20);
                                } else {
                                    graphics.setColor(0);
                                    graphics.drawString("已升到最高级！", 120, material_y + 8 + 14, 17);
                                }
                            }//if ( col_y < 10 ) down
                        }//if ( my_equip.length > 0 ) down
                        break;
                }
            }
        }
        int forge_info_x = 42;
        int forge_info_y = 110;
        int forge_info_w = 162;
        int forge_info_h = 86;
        // Any forge_state above 0 dims the screen with backdrop 0 and draws the message box; the
        // switch below fills in the text.
        if (forge_state > 0) {
            drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
            graphics.setColor(0xAE8650);
            graphics.fillRect(forge_info_x, forge_info_y, forge_info_w, forge_info_h);
            drawSprites(temp_image[44], sprites[44][42], forge_info_x, forge_info_y, 0, imageInfo[44], 1, 0, 0);
        }

        {
            graphics.setColor(0);
            //forge info
            switch (forge_state) {
                case 4:
                    // state[17] is the progress count and state[18] its target. The text switches
                    // to done once progress reaches the target.
                    if (gameData.state[17] >= gameData.state[18]) {
                        graphics.drawString("加工完成!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1) + lineHeight, 33);
                    } else {
                        graphics.drawString("加工中...", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1) + lineHeight, 33);
                    }
                    // The bar is 115*state[17]/state[18] pixels wide and its colour comes from
                    // gradientColor, so state[18] must be above 0.
                    fillBar(64, 137, 115, 6, gameData.state[17], gameData.state[18], gradientColor(gameData.state[17], gameData.state[18]));
                    // The white frame is drawn only on even values of state[19], which makes it
                    // blink.
                    if (gameData.state[19] % 2 == 0) {
                        graphics.setColor(0xffffff);
                        graphics.drawRect(62, 135, 118, 9);
                    }
                    break;
                case 2:
                    graphics.drawString("材料不足!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1), 33);
                    break;
                case 3:
                    graphics.drawString("装备箱已满!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1), 33);
                    break;
                case 5:
                    graphics.drawString("余额不足!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1), 33);
                    break;
                case 6:
                    graphics.drawString("已经满级!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1), 33);
                    
            }
        }

        //menu bit
        drawSprites(temp_image[44], sprites[44][48], 0, 304, 0, imageInfo[44], 1, 0, 0);
        drawSprites(temp_image[44], sprites[44][49], 224, 304, 0, imageInfo[44], 1, 0, 0);
    }

    /**
     * Draws the menu panel at (105, 87) with one 30 px row per entry. Labels come
     * from MENU_LABELS indexed by each entry's value, and row g_column[2] is highlighted.
     */
    public void drawSlotList(Image[][] temp_image, short[] entries, short[][][] imageInfo, short[][][][] sprites, short[][][][] aniData, int[] g_column) {
        int images_start_x = 0;
        int images_start_y = 0;
        int font_color = 0;

        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.FONT);

        images_start_x = 105;
        images_start_y = 300 - 213;

        //table load
        {
            drawSprites(temp_image[44], sprites[44][96], images_start_x, images_start_y, 0, imageInfo[44], 1, 0, 0);
            images_start_x += 17;
            images_start_y += 17;
            //行高
            int cur_h = 30;
            //List
            for (int i = 0; i < entries.length; i++) {
                // Rows other than g_column[2] get the plain row frame. The selected row gets a red
                // border and a panel in the colour chosen by state[4].
                if (i != g_column[2]) {
                    drawSprites(temp_image[44], sprites[44][6], images_start_x, images_start_y + i * cur_h, 0, imageInfo[44], 1, 0, 0);
                } else {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(images_start_x - 4, images_start_y - 3 + i * cur_h, 93, cur_h);
                    graphics.setColor(GameConstants.PANEL_COLORS[gameData.state[4]]);
                    graphics.fillRect(images_start_x - 2, images_start_y - 1 + i * cur_h, 90 - 1, cur_h - 4);
                }
                // Entry 1 is greyed when state[43] is above 0 or unlockState is 0.
                if (i == 1 && (gameData.state[43] > 0 || gameData.unlockState == 0)) {
                    font_color = 0x9C9C9C;
                } else {
                    font_color = 0x946932;
                }
                // Labels come from MENU_NAMES indexed by the entry value, outlined in font_color
                // and filled with 0xEEDD88.
                drawOutlinedText(GameConstants.MENU_NAMES[entries[i]], images_start_x + 6, images_start_y + 4 + i * cur_h, 20, graphics, GameConstants.FONT, font_color, 0xEEDD88);
            }
        }

        {
            drawSprites(temp_image[44], sprites[44][48], 0, 300, 0, imageInfo[44], 1, 0, 0);
            drawSprites(temp_image[44], sprites[44][49], 220, 300, 0, imageInfo[44], 1, 0, 0);
        }
    }

	/**
	 * 绘制属性升级界面
	 */
	public void drawUpgradePanel(Image[][] sprites, int unitIndex,
			int[] ids,
			short[] keyState,
			short[][][] spriteParams,
			short[][][][] spriteParams2,
			short[][][][] spriteParams3,
			short[] equipPos,
			int[][][] equipList,
			int snapFlag, //提示框状态
			int tabIndex,
			int[] layoutParams,
			BattleData selectedUnit)
	{
		// Draws the attribute upgrade screen. keyState holds 3-short records: [0] is the item type
		// and [2] is an index into the inventory, where the level sits at that index plus 2.
		// equipList[unitIndex][ids[unitIndex]][2] is the selected record. upgrade1 has one entry,
		// so unitIndex must be 0.
		graphics.setFont(FONT);
    	int prefixX = 15;
    	int prefixY = 105;
    	short magicType=0;
    	short magicLev=0;
		int unuseY =0;
		int selH=22;//每行高度
		int[] equipArray = gameData.itemInfo;
		String[][] equipName = gameData.upgradeNames;
		int[][] makeNess = gameData.upgradeCosts;//升级所需材料与金钱
		short[] upLevExp = gameData.inventory;
		String[] upgrade1={"属性升级"};
		int selNum=0;
    	
    	graphics.setClip(0, 0, 240, 320);//调整裁剪区
		drawSprites(sprites[44], spriteParams2[44][75], 0, 0, 0, spriteParams[44], 1, 0, 0);//背景
		drawSprites(sprites[44], spriteParams2[44][67+gameData.shopId-56], prefixX, prefixY-53, 0,spriteParams[44], 1, 0, 0);
		drawSprites(sprites[44], spriteParams2[44][37], prefixX, prefixY-92, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		graphics.drawString(gameData.texts[1][2][unitIndex][ids[unitIndex]], 120, prefixY-85, Graphics.TOP|Graphics.HCENTER);
		drawSprites(sprites[44], spriteParams2[44][41], prefixX+85, prefixY-51, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		graphics.drawString(upgrade1[unitIndex], prefixX+130, prefixY-42, Graphics.TOP|Graphics.HCENTER);

		drawSprites(sprites[44], spriteParams2[44][40], prefixX, prefixY-10,  0,spriteParams[44], 1, 0, 0);
		drawSprites(sprites[44], spriteParams2[44][40], prefixX, prefixY+95,  0,spriteParams[44], 1, 0, 0);
		
		int leftBracketX=5;
	    int paraY =-3;
		// Draws at most layoutParams[3] rows and stops when keyState runs out of records for the
		// next row.
		for (int j=0;j<layoutParams[3]&&keyState.length>=(j+1)*3;j++)
		{
			// Row j shows record (selected index - cursor row + j).
			magicType=keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)];
			// magicLev is updated only when the record's index is 0 or more, so a row with a
			// negative index keeps the level of the row before it.
			if(keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)+2]>=0)
			{
				magicLev=upLevExp[keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)+2]+2];
			}
			
			//绘制物品图标
			graphics.setColor(equipArray[magicType*5+2]);
			graphics.fillRect(prefixX+leftBracketX, prefixY+paraY+j*selH, 20, 20);
	        SpriteRenderer.drawRegion(sprites[46][spriteParams[46][equipArray[magicType*5+1]][0]], spriteParams[46][equipArray[magicType*5+1]][1],
	        		                      spriteParams[46][equipArray[magicType*5+1]][2],  
	        		                      spriteParams[46][equipArray[magicType*5+1]][3],
	        		                      spriteParams[46][equipArray[magicType*5+1]][4], prefixX+leftBracketX, prefixY+paraY+j*selH,20, 0, graphics);
	        //绘制物品名称
	        graphics.setColor(0);
	        // Types 5 to 32 show their level after the name; other types show only the name.
	        if(magicType>=5&&magicType<=32)
	        {
                graphics.drawString(ITEM_NAMES[magicType]+" "+magicLev+"级", prefixX+leftBracketX+24, prefixY+paraY+j*selH, Graphics.TOP|Graphics.LEFT);
	        }
	        else
	        {
	        	 graphics.drawString(ITEM_NAMES[magicType], prefixX+leftBracketX+24, prefixY+paraY+j*selH, Graphics.TOP|Graphics.LEFT);
	        }
		}
		// Cursor sprite at the cursor row, 22 pixels per row.
		drawUnitPanel(selectedUnit,0,prefixX+leftBracketX, prefixY+paraY+layoutParams[2]*selH, sprites,spriteParams,spriteParams2,spriteParams3);
		//绘制滑轮
		int scrolePage=(keyState.length/3+layoutParams[1]-1)/layoutParams[1];
		int indexPage=equipList[unitIndex][ids[unitIndex]][2]/layoutParams[1];  
		int roolSize=3;
		int deviceLength=89; 
		int prefix_x=prefixX+195;
        int prefix_y=prefixY-4;
        if(scrolePage>1)
        {
            graphics.setColor(0xd1bfa5);
        	graphics.fillRect(prefix_x,prefix_y , roolSize, deviceLength);
        	// The thumb moves over 69 pixels, so page 1 of 3 puts it 34 pixels down.
        	graphics.fillRect(prefix_x-2,prefix_y+(deviceLength-20)*indexPage/(scrolePage-1) , 4+roolSize, 20);
        }
        
        int sp_x=25-5;
        int sp_y=249-33;
        int paraY_2 =0;
        
        int upLevParaY=249-33;
        int[] magicArray=null;
        graphics.setColor(0);
        // The selected record's type and level go to nextUpgrade. Its result holds the next type
        // and level, or a negative type, which is shown as 满级.
        if(keyState.length>0)
	    {
			magicType=keyState[3*equipList[unitIndex][ids[unitIndex]][2]];
			if(keyState[3*(equipList[unitIndex][ids[unitIndex]][2])+2]>=0)
			{
				magicLev=upLevExp[keyState[3*(equipList[unitIndex][ids[unitIndex]][2])+2]+2];	
			}
			magicArray=gameData.nextUpgrade(magicType,magicLev);
	    }
        
		if(tabIndex==0)
		{
			graphics.setColor(0xffffff);
			graphics.drawString("按0键查看升级所需", 120, upLevParaY+3*lineHeight, Graphics.TOP|Graphics.HCENTER);
			drawSprites(sprites[44], spriteParams2[44][82], sp_x+108, upLevParaY+3+1*lineHeight, 0, spriteParams[44], 1, 0, 0);
			//绘制升级文字信息
			graphics.setColor(0);
			// Details are shown only when there are records and the selected entry's [0] is above
			// 0.
			if(keyState.length>0&&equipList[unitIndex][ids[unitIndex]][0]>0)
			{
				graphics.drawString(equipName[magicType][1],  sp_x+10, upLevParaY, Graphics.LEFT|Graphics.TOP);
			
				// The effect label is characters 4 and 5 of the upgrade name, so names must be at
				// least 6 characters long.
				graphics.drawString(equipName[magicType][1].substring(4, 6)+"："+"+"+gameData.effectValue(magicType, magicLev), sp_x+10, upLevParaY+1*lineHeight, Graphics.LEFT|Graphics.TOP);
			    
			    // The right column shows the next level's effect, or 满级 when nextUpgrade gives a
			    // negative type.
			    if(magicArray[0]>=0)
			    {
			    	graphics.drawString("+"+gameData.effectValue(magicArray[0], magicArray[1]), sp_x+132, upLevParaY+1*lineHeight, Graphics.LEFT|Graphics.TOP);
			    }
			    else
			    {
			    	graphics.drawString("满级", sp_x+122, upLevParaY+lineHeight, Graphics.LEFT|Graphics.TOP); 
			    }
			}
		}
		else if(tabIndex==1)
		{
			graphics.setColor(0xffffff);
			graphics.drawString("按0键查看属性增强", 120, upLevParaY+3*lineHeight, Graphics.TOP|Graphics.HCENTER);
			//显示升级所需材料
			graphics.setColor(0);
			if(keyState.length>0)
			{
				if(magicArray[0]>=0)
				{
					int costIndex=makeNess[magicType].length-1;//最后一项为所需金钱
					// Cost rows hold (material, count) pairs. The loop stops 4 entries before the
					// end, and each pair takes a 16-pixel row.
					for(int i=0;i<makeNess[magicType].length-4;i+=2)
					{
						graphics.setColor(gameData.itemInfo[makeNess[magicType][i]*5+2]);
						graphics.fillRect(sp_x, sp_y+(i>>1)*16,16,16);
						SpriteRenderer.drawRegion(sprites[46][spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][0]], spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][1],
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][2],  
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][3],
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][4], sp_x, sp_y+(i>>1)*16,20, 0, graphics);
						graphics.setColor(0);
						graphics.drawString(ITEM_NAMES[makeNess[magicType][i]], sp_x+32, upLevParaY+(i>>1)*16, Graphics.LEFT|Graphics.TOP);
						
						// Owned count against the needed count, red when short.
						int value = gameData.countItem(makeNess[magicType][i],gameData.inventory);
						if (makeNess[magicType][i+1]>value)
						{
							graphics.setColor(0xff0000);
						}
						else
						{
							graphics.setColor(0);
						}
						graphics.drawString(value+"/"+makeNess[magicType][i+1], 145, upLevParaY+(i>>1)*16, Graphics.LEFT|Graphics.TOP);
					}
					if(makeNess[magicType][costIndex]>GameData.player.funds[0])
					{
					    graphics.setColor(0xff0000);
					}
					else
					{
						graphics.setColor(0);
					}

					graphics.drawString(GameData.player.funds[0]+"/"+makeNess[magicType][costIndex], sp_x+FONT.stringWidth("花费金钱:"), upLevParaY+22, Graphics.TOP|Graphics.LEFT);
					graphics.setColor(0);
					graphics.drawString("花费金钱:", sp_x, upLevParaY+22, Graphics.TOP|Graphics.LEFT); 
				}
				else
				{
					graphics.setColor(0);
					graphics.drawString("已经满级", sp_x, upLevParaY, Graphics.TOP|Graphics.LEFT); 
				}	
			}
		}
		int alert_x=42;
		int alert_y=110;
		int alert_w=162;
		int alert_h=86;
		// snapFlag above 0 dims the screen and draws the box. The switch then writes the message,
		// with 1 showing progress.
		if(snapFlag>0)//显示提示框背景
		{
		   drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
          	graphics.setColor(0xae8650);
       		graphics.fillRect(alert_x,alert_y, alert_w, alert_h);
       		drawSprites(sprites[44], spriteParams2[44][42], alert_x,alert_y,  0,spriteParams[44], 1, 0, 0);
		}
		
		graphics.setColor(0);
		switch(snapFlag)
		{
		    case 1:
               // Progress is state[17] of state[18], and the frame blinks on even values of
               // state[19].
               if(gameData.state[17]>=gameData.state[18])
               {
               	graphics.drawString("属性升级成功!", alert_x+(alert_w>>1), alert_y+(alert_h>>1)+lineHeight, Graphics.HCENTER|Graphics.BOTTOM);
               }
               else
               {
            	   graphics.drawString("升级中...", alert_x+(alert_w>>1), alert_y+(alert_h>>1)+lineHeight, Graphics.HCENTER|Graphics.BOTTOM);
               }
               int front_y=137;
               int front_Ox=64;
               int front_LimitLen=115;
               int front_h=6;
               fillBar(front_Ox,front_y,front_LimitLen,front_h, gameData.state[17], gameData.state[18],gradientColor(gameData.state[17], gameData.state[18]));
               if(gameData.state[19]%2==0)//进度条边框闪烁
                {
        	        graphics.setColor(0xffffff);
        	        graphics.drawRect(front_Ox-2,front_y-2, front_LimitLen+3, front_h+3);
                }
               break;
		    case 2:
	           // Codes 2 to 5 each write one line in the box: failure, not enough money, not
	           // enough materials, or max level.
	           graphics.drawString("属性升级失败!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
	           break;
		    case 3:
			   graphics.drawString("金钱不足!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
			   break;
		    case 4:
		       graphics.drawString("升级材料不足!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
		       break;
		    case 5:
			   graphics.drawString("已经满级!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
			   break;
		    default:
		       break;
		}
		drawSprites(sprites[44], spriteParams2[44][48],  0, 300, 0,spriteParams[44], 1, 0, 0);
		drawSprites(sprites[44], spriteParams2[44][49],  220, 304, 0,spriteParams[44], 1, 0, 0);
	}

	/**
	 * 绘制操作选择菜单
	 */
	public void drawActionMenu(Image[][] sprites, int[] keyState, short[][][] spriteParams, short[][][][] spriteParams2, short[][][][] spriteParams3, int commandLevel,  int[][] mapCommandMatrix, int[] spriteArray, int fourDirDelta, int commandStatus, BattleData selectedUnit)
	{
		int prefixY = 76;
		graphics.setFont(FONT);
		int i;
		int w = 240;
		int h = 320;
        graphics.setClip(0,0,w,h);// 设置裁剪区域	
        drawImageAt(graphics,0,GameData.backdrops[0],0,0, w, h);
		drawSprites(sprites[44], spriteParams2[44][3], 12, prefixY, 0,spriteParams[44], 1, 0, 0);
		drawSprites(sprites[44], spriteParams2[44][79], 0, prefixY-45, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		graphics.drawString("你需要进行什么操作?", 120, prefixY+15, Graphics.HCENTER|Graphics.TOP);
		// One 25-pixel row per command in gameData.commands, labelled from COMMAND_NAMES.
		for (i = 0;i < gameData.commands.length;i++ )
        {		
        	if(i==mapCommandMatrix[commandLevel][2])//当前选中项
        	{ 
        		graphics.setColor(0xff0000);	
        		// The row equal to mapCommandMatrix[commandLevel][2] gets the red border and panel
        		// colour, so row 2 is highlighted from y 158.
        		graphics.fillRect(49,110+i*25-2,74,24);
        		graphics.setColor(PANEL_COLORS[gameData.state[4]]);
			    graphics.fillRect(51,110+i*25,70,20);
        	}
        	drawSprites(sprites[44], spriteParams2[44][6], 51,110+i*25, 0,spriteParams[44], 1, 0, 0);
        	graphics.setColor(0);
        	graphics.drawString(COMMAND_NAMES[gameData.commands[i]],120,110+i*25+2,Graphics.HCENTER|Graphics.TOP); 
        }
	}

	/**
	 * 绘制购买画面
	 * @param mapBuyItemList 购买物品列表，每项为物品与价格
	 * @param tabIndex 商店选项卡页码下标
	 * @param snapFlag 提示框状态
	 * @param itemLocation 提示语句的x坐标
	 */
	public void drawPurchasePanel(Image[][] sprites, int[] mapBuyItemList,short[][][] spriteParams,short[][][][] spriteParams2, short[][][][] spriteParams3, int tabIndex, int[][] mapBuyCheckIndex, int[] layoutParams, int snapFlag, int itemLocation, BattleData selectedUnit)
	{
		// mapBuyItemList holds (item, price) pairs, and prices are shown as absolute values.
		// mapBuyCheckIndex[tab][2] is the selected entry on each tab, and layoutParams[2] is the
		// cursor row.
		graphics.setFont(FONT);
		drawSprites(sprites[44], spriteParams2[44][75],  0, 0, 0,spriteParams[44], 1, 0, 0);  //背景
		Player player = GameData.player;
		drawSprites(sprites[44], spriteParams2[44][67+gameData.shopId-56], 15, 52, 0,spriteParams[44], 1, 0, 0);
		int menuQuery_x=15;
		int menuQuery_y=13;
		drawSprites(sprites[44], spriteParams2[44][37],  menuQuery_x-4, menuQuery_y, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		graphics.drawString(gameData.texts[1][3][0][0], 120, 20, Graphics.TOP|Graphics.HCENTER);
		
		drawSprites(sprites[44], spriteParams2[44][35],  menuQuery_x, menuQuery_y+82, 0,spriteParams[44], 1, 0, 0);
		
		int unuseY =0;
		int selLev=231;
		drawSprites(sprites[44], spriteParams2[44][44],  unuseY, selLev-7, 0,spriteParams[44], 1, 0, 0);  
		graphics.setColor(0);
		if(gameData.hint!=null)//绘制提示语句
		{
		    graphics.drawString(gameData.hint, itemLocation, selLev, Graphics.LEFT|Graphics.TOP);
		}
		drawSprites(sprites[44], spriteParams2[44][37],  menuQuery_x-4, menuQuery_y+253, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		// The held count is always that of the entry selected on tab 0.
		graphics.drawString("持有数量: "+gameData.countItem(mapBuyItemList[mapBuyCheckIndex[0][2]*2],gameData.inventory), unuseY+20, selLev+2*20, Graphics.LEFT|Graphics.TOP);
		graphics.drawString("金钱: "+player.funds[0],unuseY+20+100, selLev+2*20, Graphics.LEFT|Graphics.TOP);
		int rolePosx=0;
		int[] equipArray = gameData.itemInfo;
		int rolePosy=0;
		int selH=23;
		int paraY = 5;
	    int valHeight =20;
		
		switch(tabIndex)
        {
		    case 0://物品列表
		    	for (int i=0;i<layoutParams[3];i++)
				{
					// Row i shows entry (selected - cursor row + i); its item and price are read
					// at twice that index.
					int mVal=mapBuyItemList[2*(mapBuyCheckIndex[tabIndex][2]-layoutParams[2]+i)];
					int moVal = Math.abs(mapBuyItemList[2*(mapBuyCheckIndex[tabIndex][2]-layoutParams[2]+i)+1]);
					//绘制物品图标
					graphics.setColor(equipArray[mVal*5+2]);
			        graphics.fillRect(menuQuery_x+rolePosx+9, menuQuery_y+82+paraY+i*selH, valHeight, valHeight);
			        
			        SpriteRenderer.drawRegion(sprites[46][spriteParams[46][equipArray[mVal*5+1]][0]], spriteParams[46][equipArray[mVal*5+1]][1], spriteParams[46][equipArray[mVal*5+1]][2], spriteParams[46][equipArray[mVal*5+1]][3], spriteParams[46][equipArray[mVal*5+1]][4], menuQuery_x+rolePosx+9,  menuQuery_y+82+paraY+i*selH, 20, 0, graphics); 
			        //绘制物品名称与价格
			        graphics.setColor(0);
			        graphics.drawString(ITEM_NAMES[mVal], menuQuery_x+rolePosx+9+24,  menuQuery_y+82+paraY+i*selH, Graphics.TOP|Graphics.LEFT);
			        graphics.drawString("$"+moVal, 145,  menuQuery_y+82+paraY+i*selH, Graphics.TOP|Graphics.LEFT); 
				}
		        graphics.setColor(0xffffff);
				// tick runs 1..9 and then 0, and the hint shows on odd values, so it appears on
				// every other frame.
				tick++;
				if(tick>=10)
				{
					tick = 0;
				}
		        if(tick%2==1)//提示文字闪烁
			    {
				   graphics.drawString("按0键可购买金钱", 120, 318, Graphics.BOTTOM|Graphics.HCENTER);
			    }
			    
			    // Cursor sprite at the cursor row, 23 pixels per row.
			    drawUnitPanel(selectedUnit,0,menuQuery_x+rolePosx+9, menuQuery_y+82+paraY+layoutParams[2]*selH, sprites,spriteParams,spriteParams2,spriteParams3);
		    	drawSprites(sprites[44], spriteParams2[44][48], 0, 300, 0,spriteParams[44], 1, 0, 0);
		    	drawSprites(sprites[44], spriteParams2[44][49], 220, 300, 0,spriteParams[44], 1, 0, 0);
	            break;
		    case 1://购买数量
		    	// Quantity view: the cost is the quantity times the selected item's price, shown
		    	// as an absolute value.
		    	int itemPrice = mapBuyItemList[2*mapBuyCheckIndex[0][2]+1];
		    	graphics.setColor(0);
				graphics.drawString(ITEM_NAMES[mapBuyItemList[2*mapBuyCheckIndex[0][2]]], 120, menuQuery_y+87+10, Graphics.TOP|Graphics.HCENTER);
		    	graphics.drawString("购买数量:", rolePosx+30, 150, Graphics.LEFT|Graphics.TOP);
		    	graphics.drawString(""+mapBuyCheckIndex[tabIndex][0], 145, 162, Graphics.BOTTOM|Graphics.HCENTER);
		    	graphics.drawString("购买花费:", rolePosx+30, 190, Graphics.LEFT|Graphics.TOP);
		    	graphics.drawString(""+java.lang.Math.abs(mapBuyCheckIndex[tabIndex][0]*itemPrice), 145, 190, Graphics.TOP|Graphics.HCENTER);
		    	// Items with an id above 32 also get the cursor sprite beside the quantity.
		    	if(mapBuyItemList[2*mapBuyCheckIndex[0][2]]>32)
		    	{
		    		drawUnitPanel(selectedUnit,0,135, 145, sprites,spriteParams,spriteParams2,spriteParams3);
		    	}
		    	drawSprites(sprites[44], spriteParams2[44][48], 0, 300, 0,spriteParams[44], 1, 0, 0);
		    	drawSprites(sprites[44], spriteParams2[44][49], 220, 300, 0,spriteParams[44], 1, 0, 0);
		        break;
		    default:
		        break;
        }
		// len is the number of entries. The thumb moves over 94 pixels, so entry 2 of 5 puts it 47
		// pixels down.
		int len = mapBuyItemList.length>>1;
		int index = mapBuyCheckIndex[tabIndex][2];
		if(len>1)
		{
		    graphics.setColor(0xd1bfa5);//绘制滑轮
		    graphics.fillRect(217,menuQuery_y+82+paraY , 3, 114);
		    graphics.fillRect(215,menuQuery_y+82+paraY+94*index/(len-1) , 7, 20);
		}
		int alert_x=42;
        int alert_y=110;
        int alert_w=162;
        int alert_h=86;
		if(snapFlag>0)//显示提示框背景
		{
			drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
          	graphics.setColor(0xae8650);
       		graphics.fillRect(alert_x,alert_y, alert_w, alert_h);
       		drawSprites(sprites[44], spriteParams2[44][42], alert_x,alert_y,  0,spriteParams[44], 1, 0, 0);
		}
		graphics.setColor(0);
        switch(snapFlag)
		{
		   // Codes 1 to 5 each write a message. 4 adds a second line, and other values leave the
		   // box empty.
		   case 1:
         	graphics.drawString("金钱不足!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
         	break;
		   case 2:
			graphics.drawString("购买成功!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
			break;
		   case 3:
				graphics.drawString("该类型护符不能再购买!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);
				break;
		   case 4:
               graphics.drawString("购买成功!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);	
         	   graphics.drawString("已放入道具箱!", alert_x+(alert_w>>1), alert_y+(alert_h>>1)+lineHeight, Graphics.HCENTER|Graphics.BOTTOM);
	           break;
		   case 5:
           	   graphics.drawString("已经购买过!", alert_x+(alert_w>>1), alert_y+(alert_h>>1), Graphics.HCENTER|Graphics.BOTTOM);	
           	break;
		}
	}
	
	/**
	 * 绘制状态栏
	 */
	public void drawStatusBar(Image[][] sprites, Player selChaData, int baseLine, int fontHeight,short[][][] spriteParams,short[][][][] spriteParams2, short[][][][] spriteParams3)
	{
		// Draws the player's status bar with (baseLine, fontHeight) as its top-left: the HP bar,
		// the skill gauge in coloured blocks, its marker, and one line per active effect on the
		// right.
		graphics.setFont(FONT);
		int alignRight = 0;
		int hpLength=35;
		int hpHeight=15;
		int uHpLength=35;
		int hpBottomPara_y=21;
		int hWidth=134;
		int hHeight=100;
		int spiritH=4;
		short[][] mapSkillList = gameData.skillGauges;
		int[] spiritColor={0xff0000,0xffff00,0x00ff00,0x0000ff};
		graphics.setClip(0, 0, 240, 320);
        drawSprites(sprites[45], spriteParams2[45][0], baseLine+0, fontHeight+0, 0, spriteParams[45], 1, 0, 0);//状态栏背景
        graphics.setColor(0,255,0);
        // The HP bar is red when state[67] % 3 is 1 and green otherwise.
        if(gameData.state[67]%3==1)
        {
            graphics.setColor(0xff0000);
        }
        // The width is 183*hp/maxHp, so 60 of 120 HP gives 91 pixels.
        graphics.fillRect(baseLine+45, fontHeight+hpBottomPara_y,183*selChaData.hp[0]/selChaData.hp[1], 4);//血条
        graphics.setColor(0x89DB);
        
        // The clip limits the gauge to stats[10] percent of 101 pixels. At 50, only the first 50
        // pixels of blocks show.
        graphics.setClip(baseLine+44, fontHeight+27, 101*selChaData.stats[10]/100, spiritH);
        
    	//按等级分块绘制
    	int uLength=0;
		// The skillGauges row for the skill in skills[0][0] gives, in [1] to [4], how many
		// 10-pixel blocks to draw in red, yellow, green and blue. The loop stops at the first 0,
		// or at once when the skill id is negative.
		for(int i=1;i<5&&selChaData.skills[0][0]>=0&&mapSkillList[selChaData.skills[0][0]][i]!=0;i++)
    	{
    		for(int j=0;j<mapSkillList[selChaData.skills[0][0]][i];j++)
    		{
    			graphics.setColor(spiritColor[i-1]);
	            graphics.fillRect(baseLine+45+uLength+j*10, fontHeight+26+1, 10, spiritH);
    		}	
    		// uLength moves the next colour past the blocks already drawn. A row {_, 2, 1, 0}
    		// draws red at 0 and 10 and yellow at 20.
    		uLength=uLength+10*mapSkillList[selChaData.skills[0][0]][i];
    	}
    	
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawRect(baseLine+44, fontHeight+20, 184, 5);
        // The outline's width is stats[11], and the marker is drawn one pixel past it with
        // transform 6.
        graphics.drawRect(baseLine+44, fontHeight+26, selChaData.stats[11], 5);
        
        int imgID=10;        
        SpriteRenderer.drawRegion(sprites[45][spriteParams[45][imgID][0]], spriteParams[45][imgID][1], spriteParams[45][imgID][2], spriteParams[45][imgID][3], spriteParams[45][imgID][4], baseLine+44+selChaData.stats[11]+1, fontHeight+26+0, 20, 6, graphics);
        
        //显示状态效果及其数值
        for(int i=0;i<gameData.buffs.length&&gameData.buffs[i]>=5;i+=gameData.buffStride)
    	{
    	    // buffs holds records of buffStride ints: [0] is a label index, and [3] and [1] are
    	    // shown as [3]/[1]. The loop ends at the first record whose [0] is below 5. Lines are
    	    // right-aligned at x 230, one line height apart.
    	    drawOutlinedText(gameData.labels[gameData.buffs[i]]+" "+gameData.buffs[i+3]+"/"+gameData.buffs[i+1], 230,fontHeight+33+i*lineHeight/gameData.buffStride, Graphics.TOP|Graphics.RIGHT,graphics,FONT,0xff0000,0xffffff);
    	}
	}

	/**
	 * 绘制目标名称与血条
	 * @param sCharacter 当前角色数据
	 */
	public void drawLevelBar(Image[][] sprites, Character sCharacter, int fontHeight, int baseLine,short[][][] spriteParams,short[][][][] spriteParams2, short[][][][] spriteParams3)
	{
		int levBar_w=118;
	    int levBar_h=4;
	    int levColor_x=101;
	    int levColor_y=263;
	    int levelNum=0;
	    int value=sCharacter.hp[0];
	    int max=sCharacter.hp[1];
	    int buffValue=0;
	    // Only characters whose type is 13 or more get a name and bar. The label is labels[type],
	    // and the bar, at most 118 pixels wide, is red when state[68] % 3 is 1.
	    if(sCharacter.type>=13)
	    {
	    	levelNum=sCharacter.type;
	    	value=sCharacter.hp[0];
	    	max=sCharacter.hp[1];
	    	graphics.setColor(0xff0000);
	    	drawOutlinedText(gameData.labels[levelNum], 49, 256, Graphics.TOP|Graphics.HCENTER, graphics, FONT, 0xff0000, 0xffffff);
            graphics.setColor(0,255,0);//绘制血条
            if(gameData.state[68]%3==1)
            {
                graphics.setColor(0xff0000);
            }
            graphics.fillRect(111, 267, levBar_w*value/max, levBar_h-1);
            graphics.setColor(0);
            graphics.drawRect(111, 266, levBar_w, levBar_h);
	    	drawSprites(sprites[45], spriteParams2[45][17], levColor_x, levColor_y, 0, spriteParams[45], 1, 0, 0);
	    }
	}
	
	/**
	 * 绘制描边文字
	 */
	public void drawOutlinedText(String text, int x, int y, int anchor, 
            Graphics g, Font font, int outlineColor, int textColor) {
			// Draws the text four times, shifted one pixel up, down, left and right in the outline
			// colour, then once on top in the text colour. The colour is restored, but the font
			// stays set to font.
			int prevColor = g.getColor();
			g.setFont(font);
			// 四个方向的描边偏移量
			final int[][] offsets = {
			{0,-1},{0,1},  {-1, 0},{1, 0}
			};
			// 先绘制轮廓
			g.setColor(outlineColor);
			for(int i=0; i<offsets.length; i++) {
			g.drawString(text, x+offsets[i][0], y+offsets[i][1], anchor);
			}
			
			// 绘制主文本
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
			
			g.setColor(prevColor);
	}

    public void drawInventory(Image[][] images, int inventoryX, int inventoryY, short [] char_items, int[] items_count, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, BattleData battle)
    {
        // Draws three quick-use slots with their item icons and counts. Each slot reads a fixed
        // itemInfo record, so 205, 290 and 310 are record starts, and +1 and +2 read the icon and
        // colour.
        int [] battleControls = gameData.itemInfo;
        String [] iconNames = GameConstants.ITEM_NAMES;
        graphics.setClip(0,0,240,320);
        graphics.setFont(GameConstants.FONT);
        
        drawSprites(images[45], unitFrames[45][1], inventoryX, inventoryY, 0, units[45], 1, 0, 0);
        
        int [] gridPositions = new int[]{22,18, 96,18, 169,18};
        graphics.setClip(0,0,240,320);
        // Sprites 1, 2 and 3 of the battle data go at each slot's frame, before its icon.
        drawUnitPanel(battle, 1, inventoryX + 29, inventoryY+6, images, units, unitFrames, unitParts);
        
            int grid0_startIdx = 205;
            int grid0_sub = 0;
            // Slots 0 and 1 turn grey when their count is 0. Slot 2 always shows its item colour
            // and has no count text.
            if( items_count[grid0_sub] > 0)
            {
                graphics.setColor( battleControls[grid0_startIdx + 2] );
            }
            else
            {
                graphics.setColor(0x737376);
            }
            graphics.fillRect(inventoryX+gridPositions[grid0_sub*2], inventoryY+gridPositions[grid0_sub*2+1], 20, 20);
            
            SpriteRenderer.drawRegion(images[46][units[46][battleControls[grid0_startIdx + 1]][0]], units[46][battleControls[grid0_startIdx + 1]][1], units[46][battleControls[grid0_startIdx + 1]][2],units[46][battleControls[grid0_startIdx + 1]][3], units[46][battleControls[grid0_startIdx + 1]][4], inventoryX+gridPositions[grid0_sub*2], inventoryY+gridPositions[grid0_sub*2+1], 20, 0, graphics);
        
        drawUnitPanel(battle, 2, inventoryX + 103, inventoryY+6, images, units, unitFrames, unitParts);
            
            int grid1_startIdx = 290;
            int grid1_sub = 1;
            if( items_count[grid1_sub] > 0)
            {
                graphics.setColor( battleControls[grid1_startIdx + 2] );
            }
            else
            {
                graphics.setColor(0x737376);
            }
            graphics.fillRect(inventoryX+gridPositions[grid1_sub*2], inventoryY+gridPositions[grid1_sub*2+1], 20, 20);
            SpriteRenderer.drawRegion(images[46][units[46][battleControls[grid1_startIdx + 1]][0]], units[46][battleControls[grid1_startIdx + 1]][1], units[46][battleControls[grid1_startIdx + 1]][2],units[46][battleControls[grid1_startIdx + 1]][3], units[46][battleControls[grid1_startIdx + 1]][4], inventoryX+gridPositions[grid1_sub*2], inventoryY+gridPositions[grid1_sub*2+1], 20, 0, graphics);
        
        drawUnitPanel(battle, 3, inventoryX + 176, inventoryY+6, images, units, unitFrames, unitParts);
      
            int grid2_startIdx = 310;
            int grid2_sub = 2;
         
            graphics.setColor( battleControls[grid2_startIdx + 2] );
            graphics.fillRect(inventoryX+gridPositions[grid2_sub*2], inventoryY+gridPositions[grid2_sub*2+1], 20, 20);
            SpriteRenderer.drawRegion(images[46][units[46][battleControls[grid2_startIdx + 1]][0]], units[46][battleControls[grid2_startIdx + 1]][1], units[46][battleControls[grid2_startIdx + 1]][2],units[46][battleControls[grid2_startIdx + 1]][3], units[46][battleControls[grid2_startIdx + 1]][4], inventoryX+gridPositions[grid2_sub*2], inventoryY+gridPositions[grid2_sub*2+1], 20, 0, graphics);
        
        graphics.setClip(0,0,240,320);
        graphics.setColor(0);
        
        // Counts are drawn beside slots 0 and 1 only.
        graphics.drawString("x" + items_count[0],  45 + inventoryX, 20 + inventoryY,20);
        graphics.drawString("x" + items_count[1], 119 + inventoryX , 20 + inventoryY,20);
    }
    
    // Draws up to maxLines entries of text, starting at displayIdx, one below the other.
    private void drawTextLines(String [] text, int displayIdx, int maxLines,int x, int yOffset, int lineHeight, int mask, int outLineMode, int color, int outlineColor)
    {
        // A null or empty array draws nothing.
        if(text != null && text.length > 0)
        {
            int lines = 0;
            for(int i=displayIdx; i<displayIdx+maxLines&&i<text.length; i++)
            {
                if( outLineMode == 0 )
                {
                    graphics.drawString(text[i],x,yOffset + lines*lineHeight,mask);
                }
                else
                {
                    // Outlined lines use color for the outline and outlineColor for the fill, in
                    // drawOutlinedText's order.
                    drawOutlinedText(text[i],x,yOffset+lines*lineHeight,mask,graphics,GameConstants.FONT,color,outlineColor);
                }
                lines += 1;
            }
        }
    }
    
     public void drawTextAt(String text, int x, int y, int anchor, int color, Font font)
     {
         // applyTextStyle also resets the clip to the full screen, so the text is not cut by a
         // clip left from earlier.
         applyTextStyle(color, font);
         graphics.drawString(text, x, y, anchor);
     }
     
     public void applyTextStyle(int color, Font font)
     {
         graphics.setColor(color);
         graphics.setFont(font);
         graphics.setClip(0,0,240,320);
     }
     
     public void drawHelpPage(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         
         int scrollbarX = 222;
         int scrollbarY = 18;
         int scrollbarWidth = 3;
         int scrollbarHeight = 280;
         
         // state[24] is the first visible line and state[25] the lines per page. The page count
         // rounds up, so 23 lines at 10 per page give 3 pages and a 93-pixel thumb.
         int extraPos = gameData.helpLines.length % gameData.state[25] == 0 ? 0:1;
         int splitCount = gameData.helpLines.length / gameData.state[25] + extraPos;
         int barHeight = (scrollbarHeight / splitCount);
         
         graphics.setColor(0xD1BFA5);
         graphics.fillRect(scrollbarX,scrollbarY,scrollbarWidth,scrollbarHeight);
         // The thumb steps by page. At state[24] 10, page 1 of 3 puts it 1*(280-93)/2 = 93 pixels
         // down.
         graphics.fillRect(scrollbarX-2,scrollbarY + (gameData.state[24] / gameData.state[25])*(scrollbarHeight-barHeight)/(splitCount-1),scrollbarWidth+4,barHeight);
         
         drawOutlinedText("游戏帮助", 120, 40, 17, graphics, GameConstants.FONT,0x000000, backColor);
         graphics.setColor(0);
         graphics.setFont(GameConstants.FONT);
         
         // Draws up to state[25] help lines from state[24], 20 pixels apart from y 70, with no
         // outline.
         drawTextLines(gameData.helpLines, gameData.state[24], gameData.state[25],20,70,lineHeight,20,0,0xff0000, 0xffffff);
         
         drawSprites(images[44], unitFrames[44][49], 220, 300, 0, units[44], 1, 0, 0);
     }
     
     public void drawAboutPage(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         
         String [] aboutLines = new String[]{"七神器", "v 1.0.0", "内容提供商", "示例内容公司","客服电话：","000-00000000"};         
         
         graphics.setClip(0,0,240,320);
         graphics.setFont(GameConstants.FONT);
         graphics.setColor(0);
         
         // Lines are centred 20 pixels apart from y 70.
         for(int i=0; i<aboutLines.length;i++)
         {
             graphics.drawString(aboutLines[i],120,70+20*i,Graphics.TOP | Graphics.HCENTER);
         }
         
         drawSprites(images[44], unitFrames[44][49], 220, 300, 0, units[44], 1, 0, 0);

     }
     
     public void drawSettingsPage(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         
         drawOutlinedText("游戏设置", 120, 20, 17, graphics, GameConstants.titleFont,0x000000, backColor);

         graphics.setFont(GameConstants.FONT);
         graphics.setClip(0,0,240,320);
         graphics.setColor(0);
         
         int xOffset = 46;
         int yOffset = 5;
         // The bar graph starts right after the label's width.
         int fontWidth = GameConstants.FONT.stringWidth("背景音乐 : ");
         
         drawOutlinedText("背景音乐 : ", xOffset + 30, 155, 17, graphics, GameConstants.FONT, 0x000000, backColor);
         // Shows the value ValueLookup returns for key 1 as a graph of 4 bars, with black fill and
         // white outlines.
         drawBarGraph(xOffset + fontWidth, 150, 0, 0xffffff, ValueLookup.getValue((byte)1), 4);
         
         drawSprites(images[44], unitFrames[44][49], 220, 300, 0, units[44], 1, 0, 0);
     }
     
     public void drawSoundPrompt(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setColor(0);
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         graphics.setFont(GameConstants.FONT);
         graphics.drawString("是否开启声音?", 120, 160, 17);
         
         // Anchor 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, which pins the two answers to the
         // lower corners.
         graphics.drawString("是", 35, 320-15, 36);
         graphics.drawString("否", 205, 320-15, 40);
     }

     // Draws maxValue rising bars; the first value of them are filled.
     private void drawBarGraph(int x, int y, int color1, int color2, int value, int maxValue)
     {
         // Bar i is 8 pixels wide, bars are 11 apart, and bar i is 4+4i tall with its top at
         // y+(maxValue-i)*4, so every bar ends at y+4*maxValue+4. With maxValue 4, bar 0 spans
         // y+16..y+20 and bar 3 spans y+4..y+20.
         int maxWidth = 8;
         
         int height = 4;
         
         graphics.setColor(color1);
         // A value of 0 or less fills no bar; the outlines below are drawn either way.
         if(value > 0)
         {
             for(int i=0; i<value; i++ )
             {
                 graphics.fillRect(x+i*(maxWidth+3),y+(maxValue-i)*height,maxWidth,height+i*height);
             }
         }
         graphics.setColor(color2);
         for(int i=0; i<maxValue; i++ )
         {
             graphics.drawRect(x+i*(maxWidth+3),y+(maxValue-i)*height,maxWidth,height+i*height);
         }
     }
     
     public void drawTaskPage(Image[][] images, int category, int dir, int[][] taskStates, String[][] tasks, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int taskConfirmState, int taskConfirmValue, int[] param, BattleData battle)
     {   
        String [] dirFlag = new String[]{"一", "二", "三","四", "五", "六", "七", "八", "九", ""};
        int [] dirColors = new int[]{0xff0000,0xffff00,0x00ff00};
        
        graphics.setFont(GameConstants.FONT);

        int upperStateIdx = 0;
        int lowerStateIdx = taskStates.length-1;
        // lowerState is overwritten on the last pass of the loop below. It ends as 2 when every
        // task's [0] adds up to at least the number of tasks, and as 1 otherwise; with states 1,
        // 1, 0 it is 1.
        int lowerState = taskStates[param[0]][upperStateIdx];
        
        int allDirUpperState = 0;
        
        for(int i=0; i<taskStates.length; i++)
        {
            allDirUpperState += taskStates[i][upperStateIdx];
            if(i==taskStates.length-1)
            {
                if(allDirUpperState >= taskStates.length)
                {
                    lowerState = 2;
                }
                else
                {
                    lowerState = 1;
                }
            }
        }
        
        int xOffset = 0;        
        int yOffset = 21  ;
        
        drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
        
        xOffset += 15;
        yOffset -= 8;
        
        drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
        graphics.setColor(0x946931);
        graphics.fillRect(xOffset, yOffset + 6, 210, 22);
        drawSprites(images[44], unitFrames[44][37], xOffset, yOffset, 0, units[44], 1, 0, 0);
        graphics.setColor(0);
        // The title text comes from texts[1] at index state[26]-56+5.
        graphics.drawString(gameData.texts[1][gameData.state[26]-56+5][0][0],120,yOffset + 8,Graphics.TOP | Graphics.HCENTER);
        
        xOffset = 15;
        yOffset = 52  ;
        drawSprites(images[44], unitFrames[44][67+gameData.shopId-56], xOffset, yOffset, 0, units[44], 1, 0, 0);
        
        xOffset = 71;
        yOffset = 53  ;
        graphics.setColor(0x946931);
        graphics.fillRect(xOffset, yOffset + 6, 154, 26);
        drawSprites(images[44], unitFrames[44][45], xOffset, yOffset, 0, units[44], 1, 0, 0);
        // Sprite 8+dir+8*lowerState gives 16+dir or 24+dir, and the numeral's colour
        // dirColors[lowerState] follows the same state.
        drawSprites(images[44], unitFrames[44][8+dir+8*lowerState], xOffset + 35, yOffset + 9, 0, units[44], 1, 0, 0);
        
        drawOutlinedText(dirFlag[dir], xOffset + 12, yOffset + 9, 0, graphics, GameConstants.FONT, 0x946932, dirColors[lowerState]);
        
        graphics.setColor(0xFFF799);
        // Shows the selected task number, param[2]+1, over the number of task rows.
        graphics.drawString((param[2]+1)+"/"+(lowerStateIdx+1),xOffset + 100,yOffset + 10,20);
 
        xOffset = 15;
        yOffset = 97 ;
        
        graphics.setColor(0x946931);
        graphics.fillRect(xOffset, yOffset + 6, 210, 191);
        drawSprites(images[44], unitFrames[44][36], xOffset, yOffset, 0, units[44], 1, 0, 0);
        
        // Sprite 66 shows when the task picked by param[0] has [0] above 0 and the list is
        // scrolled to the top.
        if(taskStates[param[0]][0] > 0 && gameData.state[24] == 0)
        {
            drawSprites(images[44], unitFrames[44][66], 102, 140, 0, units[44], 1, 0, 0);
        }
        
        xOffset += 1;
        yOffset = 80;

        graphics.setColor(0); 
        graphics.drawString(tasks[category][param[2]],120,yOffset + 10 + 17,17); 
       
        xOffset = 216;
        yOffset = 138;
        
        int scrollbarX = xOffset;
        int scrollbarY = yOffset;
        int scrollbarWidth = 3;
        int scrollbarHeight = 320-179;
        
        // The scrollbar spans itemList with pages rounded up. Math.max keeps the divisor at least
        // 1 when there is a single page.
        int extraPos = gameData.itemList.length % gameData.state[25] == 0 ? 0:1;
        int splitCount = gameData.itemList.length / gameData.state[25] + extraPos;
        int barHeight = (scrollbarHeight / splitCount);
        
        graphics.setColor(0xD1BFA5);
        graphics.fillRect(scrollbarX,scrollbarY,scrollbarWidth,scrollbarHeight);
        graphics.fillRect(scrollbarX-2,scrollbarY + (gameData.state[24] / gameData.state[25])*(scrollbarHeight-barHeight)/Math.max(1, splitCount-1),scrollbarWidth+4,barHeight);
        
        graphics.setColor(0);
        xOffset = 21;
        yOffset = 138;
        drawTextLines(gameData.itemList, gameData.state[24], gameData.state[25],xOffset,yOffset,lineHeight,20,0,0xff0000, 0xffffff);
        
        // Sprites 5 and 6 of the battle data are drawn only while state[76] is 0.
        if(gameData.state[76] == 0)
        {
            drawUnitPanel(battle, 5,  20, 107, images, units, unitFrames, unitParts);
            drawUnitPanel(battle, 6, 196, 107, images, units, unitFrames, unitParts);
            
        }
        
        int frmX = 42;
        int frmY = 110;
        int frmWidth = 162;
        int frmHeight = 86;
        // With any confirm state the screen is dimmed instead of drawing the footer buttons. The
        // right button also needs state[43] at 0 or less.
        if(taskConfirmState > 0)
        {
            drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
        }
        else
        {
            drawSprites(images[44], unitFrames[44][48], 0, 320-20, 0, units[44], 1, 0, 0);
            
            if(gameData.state[43] <= 0)
                drawSprites(images[44], unitFrames[44][49], 220, 320-20, 0, units[44], 1, 0, 0);            
        }
             
        graphics.setColor(0);

        // State 1 asks whether to accept the task, 4 announces departure, and 99 asks about
        // changing equipment. taskConfirmValue 1 highlights 是 in both questions.
        if(taskConfirmState == 1)
        {
            graphics.setColor(0xAE8650);
            graphics.fillRect(frmX - 19, frmY - 36 + 7, frmWidth + 34, frmHeight + 72);
            drawSprites(images[44], unitFrames[44][43], frmX - 19, frmY - 36, 0, units[44], 1, 0, 0);
            
            graphics.setColor(0);
            graphics.drawString("确定接受这项任务吗?",120, frmY + 10 + 2 * lineHeight,Graphics.BOTTOM | Graphics.HCENTER);
            
                drawSprites(images[44], unitFrames[44][56], taskConfirmValue==1?33:141, 213, 0, units[44], 1, 0, 0);
            
            graphics.drawString("是",63,frmY + 104,17);
            graphics.drawString("否",171,frmY + 104,17);
        }
        else if(taskConfirmState == 4)
        {
            graphics.setColor(0xAE8650); 
            graphics.fillRect(frmX, frmY, frmWidth, frmHeight);
            drawSprites(images[44], unitFrames[44][42], frmX, frmY, 0, units[44], 1, 0, 0);
            
            graphics.setColor(0);
            graphics.drawString("任务出发!",frmX + (frmWidth>>1),frmY + (frmHeight>>1),Graphics.BOTTOM | Graphics.HCENTER);
        }
        else if(taskConfirmState == 99)
        {
            graphics.setColor(0xAE8650); 
            graphics.fillRect(frmX, frmY, frmWidth, frmHeight);
            drawSprites(images[44], unitFrames[44][65], frmX, frmY, 0, units[44], 1, 0, 0);
            
            graphics.setColor(0);
            graphics.drawString("需要更换装备吗?",120,frmY + 23,17);
           
               drawSprites(images[44], unitFrames[44][56], taskConfirmValue==1?50:119, 161, 0, units[44], 1, 0, 0);
            
            graphics.drawString("是",frmX + 45,frmY + 51,17);
            graphics.drawString("否",frmX + 108,frmY + 51,17);
        }
     }
     
     public void drawTextPanel(Image[][] images, String [] content, short[][][] units, short[][][][] unitFrames, int item)
     {
         int offset_y = 40;
         graphics.setFont(GameConstants.FONT);
         graphics.setClip(0,0,240,320);
         drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
         graphics.setColor(0xAE8650);
         graphics.fillRect(23, 68+offset_y, 200, 140);
         drawSprites(images[44], unitFrames[44][3], 15, 60+offset_y, 0, units[44], 1, 0, 0);
         
         // Items 56 to 61 add a header sprite numbered item+20, from 76 for 56 to 81 for 61.
         if(item >= 56 && item <= 61)
         {
             drawSprites(images[44], unitFrames[44][63+item +13-56], 15, 20+offset_y, 0, units[44], 1, 0, 0);
         }
         graphics.setColor(0);
         // Content lines start at y 120, scrolled by state[24], with state[25] lines shown.
         drawTextLines(content, gameData.state[24], gameData.state[25],25,80+offset_y,lineHeight,20,0,0xff0000, 0xffffff);
         
         drawSprites(images[44], unitFrames[44][48], 0, 320-20, 0, units[44], 1, 0, 0);
         
         if(gameData.state[43] <= 0)
         drawSprites(images[44], unitFrames[44][49], 220, 320-20, 0, units[44], 1, 0, 0);         
     }     
     
     public void fillWhiteBackground(Image[][] images, int background)
     {
         graphics.setClip(0,0,240,320);
         if(background % 2 == 0 )
             graphics.setColor(0xffffff);
         else
             graphics.setColor(0xffffff);
 
         graphics.fillRect(0,0,240,320);
     }
     
     public void drawBackground(Image[][] images, int background)
     {
         graphics.setClip(0,0,240,320);
         // Even values tile backdrop 1 and odd values backdrop 2. A negative odd value gives -1
         // here and so also uses backdrop 2.
         if(background % 2 == 0 )
             tileImage(GameData.backdrops[1], 0, 0, 240, 320);
         else
             tileImage(GameData.backdrops[2], 0, 0, 240, 320);
     }
     
      public void drawHighlightBox(int x, int y, int w, int h, int aniCounter)
      {
          graphics.setColor(0);
          // Counter 0 fills a black w by h box centred on (x, y), with a yellow frame one pixel
          // wider on each side.
          if(aniCounter == 0)
          {
              graphics.fillRect(x-(w>>1),y-(h>>1),w,h);
              graphics.setColor(0xffff00);
              graphics.drawRect(x-(w>>1) - 1,y-(h>>1),w+2,h);
          }
          else if(aniCounter == 1)
          {
              // Counter 1 ignores x and y and draws black bars of width w above and below a band
              // of height h centred vertically. Other values draw nothing.
              graphics.fillRect(0,0,w,(320-h)>>1);
              graphics.fillRect(0,(320+h)>>1,w,(320+h)>>1);
          }
      }
      
      public void drawTaskResult(Image[][] images, int background, int[][][] npcsTalkMaps, short[][][] units, short[][][][] unitFrames, int taskCompleteState, int taskCompleteConfirm, int taskCompCount, int confirmState, int boxSpeed, boolean douDi)
      {
          graphics.setFont(GameConstants.FONT);
          graphics.setColor(0);
          int[] items = gameData.rewardItems;
          int[] battleControls = gameData.itemInfo;
          
          // States above 1 add black bars over the top and bottom 60 pixels and then dim the
          // screen.
          if(taskCompleteState > 1)
          {
              graphics.fillRect(0, 0, 240, 60);
              graphics.fillRect(0, 320-60, 240, 60);
              
              drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
          }

          int frmX = 42;
          int frmY = 110;
          int frmWidth = 162;
          int frmHeight = 86;
          if(taskCompleteState == 1)
          {
              drawSprites(images[44], unitFrames[44][91], 120, 160, 0, units[44], 1, 0, 0); 
          }
          else if(taskCompleteState == 2)
          {
              drawSprites(images[44], unitFrames[44][91], 120, 160, 0, units[44], 1, 0, 0);
              // The skip hint appears once taskCompCount has reached boxSpeed.
              if(taskCompCount >= boxSpeed)
              {
                  drawOutlinedText("按5键跳过",120,320-10,33,graphics,GameConstants.FONT,0xff0000,0xffffff);
              }
          }
          else if(taskCompleteState == 3)
          {
              graphics.setColor(0xAE8650); 
              graphics.fillRect(frmX, frmY, frmWidth, frmHeight);
              drawSprites(images[44], unitFrames[44][42], frmX, frmY, 0, units[44], 1, 0, 0);
              
              graphics.setColor(0);
              graphics.drawString("恭喜任务完成!",frmX + (frmWidth>>1),frmY + 10,17);
              graphics.drawString("收取任务奖励!",frmX + (frmWidth>>1),frmY + 10 + lineHeight,17);
          }
          else if(taskCompleteState == 4) 
          {
              graphics.setColor(0xAE8650); 
              graphics.fillRect(23, 81, 194, 158);
              drawSprites(images[44], unitFrames[44][43], 23, 74, 0, units[44], 1, 0, 0);
              
              // Reward entries are stored as triples; the first two are item index and count.
              for(int i=0; i<items.length; i+=3)
              {
                  graphics.setColor(battleControls[items[i] * 5 + 2]);
                  // Each reward takes a 21-pixel row from y 85. The third reward, at i 6, sits at
                  // y 127, with its name and count to the right.
                  graphics.fillRect(frmX+0, 85 + (i/3)*(lineHeight+1), 20, 20);
                  
                  SpriteRenderer.drawRegion(images[46][units[46][battleControls[items[i] * 5 + 1]][0]], units[46][battleControls[items[i] * 5 + 1]][1], units[46][battleControls[items[i] * 5 + 1]][2],units[46][battleControls[items[i] * 5 + 1]][3], units[46][battleControls[items[i] * 5 + 1]][4], frmX+0, 85 + (i/3)*(lineHeight+1), 20, 0, graphics);
                  
                  graphics.setColor(0);
                  graphics.drawString(GameConstants.ITEM_NAMES[items[i]] + " x" + items[i+1],frmX - 40 + (frmWidth>>1), 85 + (i/3)*(lineHeight+1),20);
              }
              
              graphics.setColor(0);
              // gold is the money reward.
              graphics.drawString("奖励金钱:" + gameData.gold,120,194,17);
              graphics.drawString("奖励已放入道具包",120,211,17);
          }
      }
      
      public void drawTaskFailure(Image[][] images, int background, int[][][] npcsTalkMaps, short[][][] units, short[][][][] unitFrames, int taskCompleteState, int taskCompleteConfirm, int taskCompCount, int confirmState, int boxSpeed, boolean douDi)
      {
          drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
          
          int frmX = 42;
          int frmY = 110;
          int frmWidth = 162;
          int frmHeight = 86;
          
          if(taskCompleteState > 0)
          {
              // aniCounter is 1 here, so only the bar mode of drawHighlightBox runs, with
              // confirmState as the bar width and boxSpeed as the band height.
              drawHighlightBox(taskCompleteConfirm,taskCompCount,confirmState,boxSpeed,1);
          }
            
         if(taskCompleteState == 2)
         {
             graphics.setColor(0xAE8650); 
             graphics.fillRect(frmX, frmY, frmWidth, frmHeight);
             drawSprites(images[44], unitFrames[44][42], frmX, frmY, 0, units[44], 1, 0, 0);
             
             graphics.setColor(0);
             // Two lines centred at x 120, the first a line height plus 4 above y 160.
             drawTextLines(new String[]{"角色重伤昏倒","重新来挑战吧!"}, 0, 2,120, 160 - lineHeight - 4, lineHeight,17,0,0xff0000,0xffffff);
         }
      }

	/**
	 * Each taskRows[page] entry picks how its row is drawn: a negative entry gives the no-emergency
	 * text, 0 to 99 a star-level row, and 100 or more the emergency text.
	 */
	public void drawTaskList(Image[][] img,int page,short[][] taskRows,int[][][]taskProgress,int[][][]levelKeys,short[][][] regions,short[][][][] frames,int tipState,int[]listCursor)
	{
		graphics.setFont(FONT);
		int xStart=0,yStart=0;
		String[] numerals={"一","二","三","四","五","六","七","八","九",""};
		int[] taskNameColor={0xff0000
				,0xffff00
				,0x00ff00};
		drawSprites(img[44],frames[44][75],xStart,yStart,0,regions[44],1,0,0);
		
		xStart = 15;
		yStart = 13;
		drawSprites(img[44],frames[44][37],xStart,yStart,0,regions[44],1,0,0);
		
		graphics.setColor(0x000000);
		graphics.drawString(gameData.texts[1][4][0][0],120
				,20,Graphics.HCENTER|Graphics.TOP);

		graphics.setColor(0x946932);
		graphics.fillRect(xStart+0,yStart+6,210,22);
		graphics.setColor(0x000000);
		graphics.drawString("请选择任务级别",120,yStart+8,Graphics.HCENTER|Graphics.TOP);

		int boxOffsetX=33,boxOffsetY=57,boxW=175,boxH=23,boxDistance=25,labelOffsetX=43,labelOffsetY=59,statusOffsetX=147,statusOffsetY=59,iconOffsetX=60,iconOffsetY=59;
		// Each row is 25 pixels below the last, from y 57. The row at listCursor[2] gets a red
		// border and the panel colour of state[4].
		for (int i=0;i<taskRows[page].length;i++)
		{
			if (i!=listCursor[2])
				graphics.setColor(0x946932);
			else
			{
				graphics.setColor(0xff0000);
				graphics.fillRect(boxOffsetX,boxOffsetY+i*boxDistance,boxW,boxH);
				graphics.setColor(PANEL_COLORS[gameData.state[4]]);
				graphics.fillRect(boxOffsetX+2,boxOffsetY+2+i*boxDistance,boxW-4,boxH-4);
			}
			// Negative entries and entries of 100 or more draw their text at the first row's y,
			// whatever row they are in.
			if (taskRows[page][i]<0)
			{
				graphics.setColor(0xff0000);
				drawOutlinedText("无紧急事态任务",120,boxOffsetY,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0xff0000,0xffffff);
			}
			else if (taskRows[page][i]>=0&&taskRows[page][i]<100)
			{
				// The task index is the entry plus page*2. For example, page 1 with entry 2 counts
				// index 4 of taskProgress and index 5 of levelKeys and taskStates.
				byte fin=gameData.countCompleted(taskProgress[taskRows[page][i]+(page<<1)]);
				byte sum=gameData.countCompleted(levelKeys[taskRows[page][i]+(page<<1)+1]);
				// A star level is locked in either of two cases. Past page 0, it has no unlock
				// keys and its taskStates entry is 0. Or it has keys and fewer of them are
				// completed than it has.
				if ((page>0&&levelKeys[taskRows[page][i]+(page<<1)+1].length==0&&gameData.taskStates[taskRows[page][i]+(page<<1)+1]==0)
						||(levelKeys[taskRows[page][i]+(page<<1)+1].length>0&&sum<levelKeys[taskRows[page][i]+(page<<1)+1].length))
				{
					drawOutlinedText("未开启",statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
					// The sprite bases 8, 16 and 24 are 8 apart, so an entry above 7 reaches the
					// next state's sprites, and numerals limits entries to 0..9.
					drawSprites(img[44],frames[44][8+taskRows[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,regions[44],1,0,0);
					drawOutlinedText(numerals[taskRows[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
				}
				else if (fin<taskProgress[taskRows[page][i]+(page<<1)].length&&fin>=0)
				{
					// In progress when fewer of the level's tasks are done than it has. The count
					// and icon are drawn only if its taskStates entry is above 0.
					if (gameData.taskStates[taskRows[page][i]+(page<<1)+1]>0)
					{
						drawOutlinedText(fin+"/"+taskProgress[taskRows[page][i]+(page<<1)].length,
								statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
						drawSprites(img[44],frames[44][16+taskRows[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,regions[44],1,0,0);
						drawOutlinedText(numerals[taskRows[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
					}
				}
				else
				{
					// Otherwise every task of the level counts as done, and the completed label is
					// drawn in green.
					drawOutlinedText("已完成",statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0x00ff00);
					drawSprites(img[44],frames[44][24+taskRows[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,regions[44],1,0,0);
					drawOutlinedText(numerals[taskRows[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0x00ff00);
				}
			}
			else
			{
				graphics.setColor(0xff0000);
				drawOutlinedText("紧急事态任务!!!",120,boxOffsetY+2,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0xff0000,0xffffff);
			}
		}

		int btnX = 42,btnY = 110,btnW = 162,btnH = 86;
		String[] tipLines = {
				"该星级尚未开启!","完成紧急事态任务","就可开启新的星级"
		};
		// tipState above 0 dims the screen and shows the three-line note that the level is still
		// locked.
		if(tipState>0)
		{
			drawImageAt(graphics,0,GameData.backdrops[0],0,0,240,320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(btnX, btnY, btnW, btnH);
			drawSprites(img[44],frames[44][42],btnX, btnY,0,regions[44],1,0,0);
			graphics.setColor(0x000000);
			for ( int i = 0 ; i <  tipLines.length  ; i ++)
			{
				graphics.drawString(tipLines[i], 120, btnY + 4 + 2 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
		drawSprites(img[44],frames[44][48],0,304,0,regions[44],1,0,0);
		if (gameData.state[43]<=0)
			drawSprites(img[44],frames[44][49],224,304,0,regions[44],1,0,0);
	}
	
	/**
	 * tip is a tip code. 0 draws no tip, 1 to 4 draw the box with a message, and other
	 * positive values draw the box with no text.
	 */
	public void drawForgeMenu(Image[][] img ,short[][][] regions ,short[][][][] frames ,short[] entries,int tip,int[]listCursor)
	{
		graphics.setFont(FONT);
		graphics.setClip(0,0,240,320);
		drawImageAt(graphics,0,GameData.backdrops[0],0,0,240,320);
		int x=15,y=95;
		drawSprites(img[44],frames[44][4],x,y,0,regions[44],1,0,0);
		// Rows are 30 pixels apart from y 111. The selected row gets a red border and the panel
		// colour of state[4].
		for (int i=0;i<entries.length;i++)
		{
			if (i!=listCursor[2])
				graphics.setColor(0x946932);
			else
			{
				graphics.setColor(0xff0000);
				graphics.fillRect(x+15-2,y+16+i*30-2,93,30);
				graphics.setColor(PANEL_COLORS[gameData.state[4]]);
				graphics.fillRect(x+15,y+16+i*30,89,26);
			}
			drawSprites(img[44],frames[44][6],x+17,y+17+i*30,0,regions[44],1,0,0);
			// Outline colour 0x946932 and fill 0xeedd88.
			drawOutlinedText(MENU_NAMES[entries[i]],x+0+20,y+20+i*30,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xeedd88);
			drawSprites(img[44],frames[44][48],0,300,0,regions[44],1,0,0);
			drawSprites(img[44],frames[44][49],220,300,0,regions[44],1,0,0);
		}
		int btnX = 42,btnY = 110,btnW = 162,btnH = 86;
		if(tip>0)
		{
			drawImageAt(graphics,0,GameData.backdrops[0],0,0,240,320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(btnX,btnY,btnW,btnH);
			drawSprites(img[44],frames[44][42],btnX,btnY,0,regions[44],1,0,0);
		}
		graphics.setColor(0x000000);
		switch (tip)
		{
		case 1:
			graphics.drawString("请选择\"装备加工\"",btnX+(btnW>>1),btnY+(btnH>>1),Graphics.HCENTER|Graphics.BOTTOM);
			break;
		case 2:
		// Tips 2 and 4 show the same message.
		case 4:
			graphics.drawString("请选择\"武器加工\"",btnX+(btnW>>1),btnY+(btnH>>1),Graphics.HCENTER|Graphics.BOTTOM);
			break;
		case 3:
			graphics.drawString("请按左右到附魔页面",btnX+(btnW>>1),btnY+(btnH>>1),Graphics.HCENTER|Graphics.BOTTOM);
			break;
		default:
			break;
		}
	}

	/**
	 * tab selects the tab (0 items, 1 equipment, 2 tasks) and must be 0..2, or button[tab] below
	 * throws.
	 */
	public void drawEquipPanel(Image[][] img,int tab ,int[]pages,short[]uk,short[]bmds,short[][][] regions ,short[][][][] frames ,short[][][][] sequences ,short[]uka ,int[][][] cursors 
                                	,int reservedIndex,int reservedCount,int[][] rows ,int hintX, BattleData battleData)
	{
		int i,s;
		graphics.setFont(FONT);
		int x = 15,xStartY = 97,y=0;
		int 
		itemStyles[][] = gameData.itemStyles,
		enchantColors[][] = gameData.enchantColors;
		short
		equipInfo[][] = gameData.equipInfo,
		slots[][] = GameData.player.weaponSlots;
		
		int[][]
		          slotPositions = {
		        		  {44,180}
		        		  ,{44,204}
		        		  ,{44,228}
		        		  ,{148,204}
		        		  ,{148,228}
		          },
		          
		          socketPositions = {
		        		  {0x8b,0xb3}
		        		  ,{0xa9,0xb3}
		        		  ,{0xc7,0xb3}
		          };
		
		String[][] itemNames=this.gameData.itemNames;
		graphics.setClip(0,0,240,320);
		drawSprites(img[44],frames[44][75],0,0,0,regions[44],1,0,0);
		// tab picks the content of the lower panel. The header stats, tab labels and player figure
		// after the switch are drawn for every tab.
		switch (tab)
		{
		case 0:
			drawSprites(img[44],frames[44][44] ,0 ,265,0,regions[44],1,0,0);
			
			drawSprites(img[44],frames[44][54],15 ,142,0,regions[44],1,0,0);
			
			graphics.setColor(0x000000);
			if (gameData.hint!=null)
				graphics.drawString(gameData.hint, hintX,272,Graphics.LEFT|Graphics.TOP);
			
			drawSprites(img[44],frames[44][39] ,15 ,174,0,regions[44],1,0,0);
			
			// bagData keeps 3 entries per item: [0] is the item id and [1] the count. The loop
			// stops after rows[page][3] rows, at inventory.length, or when the record index would
			// be negative.
			for (s=0;s<rows[pages[0]][3]&&s<gameData.inventory.length&&(cursors[0][pages[0]][2]-rows[pages[0]][2]+s)*3>=0;s++)
			{
				i=gameData.bagData[(cursors[0][pages[0]][2]-rows[pages[0]][2]+s)*3];
				// itemInfo holds 5 ints per item: [1] is the icon index into regions[46] and [2] is
				// the background colour.
				graphics.setColor(gameData.itemInfo[i*5+2]);
				graphics.fillRect(x+9,xStartY+82+5+s*23,20,20);
				SpriteRenderer.drawRegion(img[46][regions[46][gameData.itemInfo[i*5+1]][0]],
						regions[46][gameData.itemInfo[i*5+1]][1],
						regions[46][gameData.itemInfo[i*5+1]][2],
						regions[46][gameData.itemInfo[i*5+1]][3],
						regions[46][gameData.itemInfo[i*5+1]][4],
						x+9,
						xStartY+82+5+s*23,
						20,0,graphics);
				graphics.setColor(0x000000);
				graphics.drawString(ITEM_NAMES[i],x+9+24,xStartY+82+5+s*23,Graphics.LEFT|Graphics.TOP);
				graphics.drawString(" x "+gameData.bagData[(cursors[0][pages[0]][2]-rows[pages[0]][2]+s)*3+1],145,xStartY+82+5+s*23,Graphics.LEFT|Graphics.TOP);
			}
			
			drawUnitPanel( battleData, 0, x+9, xStartY+82+5+rows[pages[0]][2]*23,img, regions,frames,sequences);
			int rowEnd = gameData.inventory.length;
			int row = cursors[0][pages[0]][2];
			// The thumb moves over 44 pixels, so row 2 of 5 puts it 22 pixels down.
			if(rowEnd>1)
			{
				graphics.setColor(0xd1bfa5);
				graphics.fillRect(217,xStartY+82+5,3,64);
				graphics.fillRect(215,xStartY+82+5+44*row/(rowEnd-1),7,20);
			}
			
			break;
		case 1:
			drawSprites(img[44],frames[44][54],15 ,142,0,regions[44],1,0,0);
			
			for (i=0;i<slots.length;i++)
			{
				// Only slots 0 and 2 are listed.
				if (i!=0&&i!=2)
				{
					continue;
				}
				// The category is the id divided by 100, and the local index is the id minus
				// CATEGORY_BASE. Each itemStyles row holds 3 ints per item: icon, background colour,
				// name colour.
				int category = slots[i][0]/100;
				int styleIndex = (slots[i][0] - CATEGORY_BASE[category])*3;
				graphics.setColor(itemStyles[category][styleIndex+2]);
				// The name is followed by weaponSlots[category][2], and the place comes from
				// slotPositions[category].
				graphics.drawString(itemNames[category][slots[i][0] - CATEGORY_BASE[category]]+GameData.player.weaponSlots[category][2],slotPositions[category][0],slotPositions[category][1],Graphics.LEFT|Graphics.TOP);
				
				graphics.setColor(itemStyles[category][styleIndex+1]);
				graphics.fillRect(slotPositions[category][0] - 23,slotPositions[category][1] - 1,20,20);
				SpriteRenderer.drawRegion(img[46][regions[46][itemStyles[category][styleIndex]][0]],regions[46][itemStyles[category][styleIndex]][1],
						regions[46][itemStyles[category][styleIndex]][2],regions[46][itemStyles[category][styleIndex]][3],regions[46][itemStyles[category][styleIndex]][4],
						slotPositions[category][0] - 23,slotPositions[category][1] - 1,20,0,graphics);
			}
			
			graphics.setColor(0x000000);
			// The description of the first slot's id goes one line below that item's name.
			graphics.drawString("" + gameData.equipDescriptions[slots[0][0]]
								,23
								,slotPositions[slots[0][0]/100][1] + lineHeight
								,Graphics.LEFT|Graphics.TOP);
			int type=0,index=0;
			// equipInfo[...][5] is the socket count and may be at most 3, the number of socketPositions
			// positions.
			for (i = 0 ; i <  equipInfo[slots[0][0]][5] ; i++)
			{
				if (slots[0][3 + i] == 0)
				{
					graphics.setColor(0x9e9e9e);
				}
				else
				{
					// 0 marks an empty socket. Otherwise the id encodes type*100 plus a 1-based
					// index, so 203 takes the colour from enchantColors[2][2].
					type = slots[0][3 + i] / 100;
					index = slots[0][3 + i] % 100;
					graphics.setColor(enchantColors[type][index - 1]);
				}
				graphics.fillRect(socketPositions[i][0],socketPositions[i][1],20,20);
				if (slots[0][3 + i] > 0)
				{
					SpriteRenderer.drawRegion(img[46][regions[46][MAGIC_ICON_INDEX[type]][0]],regions[46][MAGIC_ICON_INDEX[type]][1],regions[46][MAGIC_ICON_INDEX[type]][2],
							regions[46][MAGIC_ICON_INDEX[type]][3],regions[46][MAGIC_ICON_INDEX[type]][4],socketPositions[i][0],socketPositions[i][1],20,0,graphics);
				}
				else
				{
					SpriteRenderer.drawRegion(img[46][regions[46][0][0]],regions[46][0][1],regions[46][0][2],regions[46][0][3],
							regions[46][0][4],socketPositions[i][0],socketPositions[i][1],20,0,graphics);
				}
			}
			
			graphics.setColor(0x000000);
			// Set bonuses are listed one text per line from y 256, without the set names.
			int effects[] = gameData.getActiveSets();
			index=0;
			for (i=0;i<effects.length;i++)
			{
				if (effects[i]>=0)
				{
					for (s=0;s<gameData.setBonusTexts[effects[i]].length-1;s++)
					{
						graphics.drawString(gameData.setBonusTexts[effects[i]][s+1],23,256+index*lineHeight,Graphics.LEFT|Graphics.TOP);
						index++;
					}
				}
			}
			
			break;
		case 2:
			drawSprites(img[44],frames[44][54],15 ,142,0,regions[44],1,0,0);
			
			int sbX = 220;
			int sbY = 180;
			int sbW = 3;
			int sbH = 109;
			
			if(gameData.taskLines!=null)
			{
				int rate=gameData.taskLines.length/this.gameData.state[25]+(gameData.taskLines.length%this.gameData.state[25]==0?0:1),sbLen=sbH/rate;
				
				graphics.setColor(0xd1bfa5);
				graphics.fillRect(sbX,sbY,sbW,sbH);
				// a single page keeps the thumb at the top
				graphics.fillRect(sbX - 2 ,sbY + (rate > 1 ? gameData.state[24]/ this.gameData.state[25]*(sbH - sbLen)/(rate-1) : 0),sbW + 4,sbLen);
				
				graphics.setColor(0x000000);
				drawTextLines(gameData.taskLines,gameData.state[24],gameData.state[25],20,178,lineHeight,Graphics.TOP|Graphics.LEFT,0,0xff0000,0xffffff);
			}
			else
			{
				graphics.setColor(0x000000);
				graphics.drawString("尚未接受任务",120,178,Graphics.HCENTER|Graphics.TOP);
			}
				
			break;
		default:
			break;
		}

		drawSprites(img[44],frames[44][53] ,15 ,13,0,regions[44],1,0,0);
		drawSprites(img[44],frames[44][52] ,103 ,13 ,0,regions[44],1,0,0);
		graphics.setColor(0x000000);
		// Attack comes from attackValue on the first slot. Defence adds attributes 2 and 3, fire
		// resistance is attribute 5, and ice resistance is attribute 4.
		graphics.drawString("生命 "+GameData.player.hp[0]+"/"+GameData.player.hp[1],104 ,25,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("攻击 "+ gameData.attackValue(0,slots[0],0), 104 ,25+lineHeight,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("防御 "+(GameData.player.attributes[2]+GameData.player.attributes[3]), 104 ,25+2*lineHeight,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("火耐 "+GameData.player.attributes[5], 104 ,25+3*lineHeight,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("冰耐 "+GameData.player.attributes[4], 104 ,25+4*lineHeight,Graphics.LEFT|Graphics.TOP);
		
		// x positions of the three tab labels for each selected tab
		int[][] button=
		{
				{179,25,102},
				{102,179,25},
				{25,102,179}
		};
		// The three labels rotate so the selected tab's label always lands at x 102: tab 0 puts 道具
		// there, tab 1 puts 装备, and tab 2 puts 任务.
		i = tab;
		drawSprites(img[44],frames[44][55] ,75,153,0,regions[44],1,0,0);
		drawSprites(img[44],frames[44][56] ,145,153,0,regions[44],1,0,0);
		graphics.drawString("装备",button[i][0],153,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("任务",button[i][1],153,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("道具",button[i][2],153,Graphics.LEFT|Graphics.TOP);
		
		drawSprites(img[44],frames[44][49],220,300,0,regions[44],1,0,0);
		
		graphics.setClip(0,0,240,320);
		
		x = 15+11;
		y = 61+7;
		drawSprites(img[44],frames[44][74],x,y,0,regions[44],1,0,0);
		// Draws the player figure with the equipped weapon's base frame, using roleOffsets[0] as
		// the parent matrix. The null actor and zero scroll put it at screen (69, 92).
		drawSpriteParts(null,0,0,1,GameData.roleImages,regions ,this.gameData.roleFrames ,GameData.roleOffsets[0],69,-228,this.gameData.equipInfo[GameData.player.weaponIndex][0], 0, 0);
	}

   // Draws the room map: room boxes, the doors between them, the player marker and the team members' markers.
   public void drawUnits(Image[][] image, short[][][] palette, short[][][][] back, short[] rooms, short[][] doors, short[] roomTypes, byte[] roomSizes, int playerX, int playerY, int scrollX, int scrollY) {
      this.graphics.setFont(GameConstants.FONT);
      this.graphics.setClip(0, 0, 240, 320);
      this.tileImage(GameData.backdrops[0], 0, 0, 240, 320);
      this.graphics.setColor(this.backColor);
      int startX = 0;
      int startY = 0;
      int cellWidth = 14;
      int cellHeight = 16;
      int offsetX = 0;
      int offsetY = 0;
      int minX = 0;
      int minY = 0;
      int maxX = 0;
      int maxY = 0;
      int doorInset = 3;
      int doorInsetY = 4;
      int originX = 40;
      int originY = 100;

      // shadows behind the rooms
      for(int room = 0; room < rooms.length; room += 3) {
         // rooms holds (room id, cell x, cell y) triples. roomTypes maps a room id to its type,
         // and roomSizes keeps (width, height) in cells for each type.
         byte roomWidth = roomSizes[roomTypes[rooms[room]] * 2];
         byte roomHeight = roomSizes[roomTypes[rooms[room]] * 2 + 1];
         this.graphics.setColor(0);
         // Shadows are drawn for all rooms first, so no room's shadow lands on top of another
         // room.
         this.graphics.fillRect(originX + (rooms[room + 1] - scrollX) * cellWidth - 2, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight - 2, roomWidth * cellWidth + 5, roomHeight * cellHeight + 5);
      }

      for(int room = 0; room < rooms.length; room += 3) {
         byte roomWidth = roomSizes[roomTypes[rooms[room]] * 2];
         byte roomHeight = roomSizes[roomTypes[rooms[room]] * 2 + 1];
         this.graphics.setColor(4144959);
         this.graphics.setColor(24758);
         int[] levelColors = new int[]{248, 40764, 40764, 9502843, 9502843, 43244, 43244, 14614564, 14614564, 14614564};
         int listedColor = 8487297;
         // Rooms missing from the current level's levelRooms list take that level's colour, and
         // listed rooms take the grey listedColor. levelColors has 10 entries, so level must be
         // below 10.
         if(SpriteRenderer.indexOf((byte)rooms[room], GameData.levelRooms[this.gameData.level]) < 0) {
            this.graphics.setColor(levelColors[this.gameData.level]);
         } else {
            this.graphics.setColor(listedColor);
         }

         // Cells are 14 by 16 pixels, with the origin 40 pixels in from the left and 100 up from
         // the bottom. A room at cell (2, 1), three cells high, with no scroll has its top-left at
         // (68, 156).
         this.graphics.fillRect(originX + (rooms[room + 1] - scrollX) * cellWidth, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight, roomWidth * cellWidth, roomHeight * cellHeight);
         this.graphics.setColor(16777215);
         this.graphics.drawRect(originX + (rooms[room + 1] - scrollX) * cellWidth, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight, roomWidth * cellWidth, roomHeight * cellHeight);
      }

      // doors: each entry is (x, y, side flags)
      for(int room = 0; room < rooms.length; room += 3) {
         // Doors come from doors[room/3], the list for the room at that triple, as (x, y, side
         // flags) triples relative to the room.
         for(int door = 0; door < doors[room / 3].length; door += 3) {
            short doorX = doors[room / 3][door + 0];
            short doorY = doors[room / 3][door + 1];
            // Flag 8 draws a vertical door on the cell's right edge, 4 on its left edge, 1 a
            // horizontal door on the top edge, and 2 on the bottom edge. Each line is inset 3
            // pixels and capped with white ticks.
            if((doors[room / 3][door + 2] & 8) == 8) {
               int lineX = originX + (rooms[room + 1] + doorX + 1 - scrollX) * cellWidth;
               int top = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight + doorInset;
               int bottom = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight - doorInset;
               this.graphics.setColor(24710);
               this.graphics.drawLine(lineX, top, lineX, bottom);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(lineX - 1, top, lineX + 1, top);
               this.graphics.drawLine(lineX - 1, bottom, lineX + 1, bottom);
            }

            if((doors[room / 3][door + 2] & 4) == 4) {
               int lineX = originX + (rooms[room + 1] + doorX - scrollX) * cellWidth;
               int top = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight + doorInset;
               int bottom = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight - doorInset;
               this.graphics.setColor(24710);
               this.graphics.drawLine(lineX, top, lineX, bottom);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(lineX - 1, top, lineX + 1, top);
               this.graphics.drawLine(lineX - 1, bottom, lineX + 1, bottom);
            }

            if((doors[room / 3][door + 2] & 1) == 1) {
               int left = originX + (rooms[room + 1] + doorX - scrollX) * cellWidth + doorInset;
               int right = originX + (rooms[room + 1] + doorX + 1 - scrollX) * cellWidth - doorInset;
               int lineY = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight;
               int lineY2 = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight;
               this.graphics.setColor(24710);
               this.graphics.drawLine(left, lineY, right, lineY2);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(left, lineY - 1, left, lineY2 + 1);
               this.graphics.drawLine(right, lineY - 1, right, lineY2 + 1);
            }

            if((doors[room / 3][door + 2] & 2) == 2) {
               int left = originX + (rooms[room + 1] + doorX - scrollX) * cellWidth + doorInset;
               int right = originX + (rooms[room + 1] + doorX + 1 - scrollX) * cellWidth - doorInset;
               int lineY = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight;
               int lineY2 = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight;
               this.graphics.setColor(24710);
               this.graphics.drawLine(left, lineY, right, lineY2);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(left, lineY - 1, left, lineY2 + 1);
               this.graphics.drawLine(right, lineY - 1, right, lineY2 + 1);
            }
         }
      }

      int markerIndex = 0;
      int markerCount = 0;
      // The player position is in map pixels and is scaled to cells by tileWidth. A playerX of 3
      // tile widths gives 42 pixels past the origin before scrolling.
      int playerScreenX = originX + (playerX * cellWidth / this.gameData.tileWidth - scrollX * cellWidth);
      int playerScreenY = 320 - originY - (playerY * cellHeight / this.gameData.tileHeight - scrollY * cellHeight);
      this.drawSprites(image[44], back[44][93], playerScreenX, playerScreenY, 0, palette[44], 1, 0, 0);
      Object marker = null;
      int markerX = 0;
      int markerY = 0;

      for(int room = 0; room < rooms.length; room += 3) {
         for(int slot = 0; slot < 6; ++slot) {
            GameData data = this.gameData;
            Character member = data.getMember(GameData.activeTeam, slot);
            // Each of the 6 slots of the active team is checked against every room. A member whose
            // attributes[7] equals the room id gets a marker.
            if (member != null && member.attributes[7] == rooms[room]) {
               int memberX = originX + (member.posX * cellWidth / this.gameData.tileWidth + rooms[room + 1] * cellWidth - scrollX * cellWidth);
               // Markers sit within the room's bottom row. Half a tile scaled to a cell comes to 8
               // pixels when tileHeight is even.
               int memberY = 320 - originY - (this.gameData.tileHeight / 2 * cellHeight / this.gameData.tileHeight + rooms[room + 2] * cellHeight - scrollY * cellHeight);
               this.drawSprites(image[44], back[44][92], memberX, memberY, 0, palette[44], 1, 0, 0);
            }
         }
      }

   }

    /**
     * Draws the weapon screen. mode 0 is upgrade and mode 1 is enchant. pages[mode] is the list page.
     * cursors[mode][page][2] is the selected row and rows[page][2] is the cursor row within the
     * visible window. rows[page][3] is the number of visible rows and rows[page][1] is the
     * page size. view 0 shows details and 1 shows required materials. panel_status above
     * 0 overlays a message, and 99 shows the confirm dialog.
     */
    public void drawWeaponPanel(Image[][] image, int mode, int[] pages, short[] parentList, short[] childList, short[][][] regions, short[][][][] frames, short[][][][] sequences, short[] ppp, int[][][] cursors, int panel_status, int view, int[][] rows, int choice, BattleData battleData) {
        graphics.setFont(GameConstants.FONT);
        int listX = 15, listY = 105;
        int x = 15, y = 105;
        int level = 1;
        short weaponLevel = 0;
        int[][] itemStyles = this.gameData.itemStyles;
        short[][] equipInfo = this.gameData.equipInfo;
        int[][] levelColors = this.gameData.enchantColors;
        int[][][] upgradeCosts = this.gameData.upgradeTable;
        String[][] effects = this.gameData.enchantEffects;
        String[][] itemNames = this.gameData.itemNames;

        String[] listName = {"武器升级", "武器附魔"};
        graphics.setClip(0, 0, 240, 320);
        // 绘制背景
        this.drawSprites(image[44], frames[44][75], 0, 0, 0, regions[44], 1, 0, 0);
        this.drawSprites(image[44], frames[44][67 + this.gameData.shopId - 56], 15, 52, 0, regions[44], 1, 0, 0);

        // Sprites 5 and 6 are drawn only while state[87] is above 0.
        if (this.gameData.state[87] > 0) {
            drawUnitPanel(battleData, 5, 61, 63, image, regions, frames, sequences);
            drawUnitPanel(battleData, 6, 205, 63, image, regions, frames, sequences);
        }

        // 武器
        this.drawSprites(image[44], frames[44][37], 15, 13, 0, regions[44], 1, 0, 0);
        graphics.setColor(0x000000);
        // The header text is texts[1][0][mode][pages[mode]].
        graphics.drawString(this.gameData.texts[1][0][mode][pages[mode]], 120, 20, Graphics.HCENTER | Graphics.TOP);
        this.drawSprites(image[44], frames[44][41], 100, 54, 0, regions[44], 1, 0, 0);
        graphics.setColor(0x000000);
        graphics.drawString(listName[mode], 145, 63, Graphics.HCENTER | Graphics.TOP);
        // 箭头
        this.drawSprites(image[44], frames[44][39], listX, listY - 10, 0, regions[44], 1, 0, 0);
        this.drawSprites(image[44], frames[44][40], listX, listY + 95, 0, regions[44], 1, 0, 0);

        // 左列表, 列表中每件物品占7个short
        short[] shownList = parentList;
        // The list origin stays at (15, 105) on every page.
        if (pages[mode] == 0) {
            x = listX;
            y = listY;
        } else if (pages[mode] == 1) {
            if (mode == 0 || mode == 1) {
                // shownList is still parentList at this point, so this reads the row chosen on the
                // previous page. It must stay before the switch to childList.
                short itemId = shownList[cursors[mode][pages[mode] - 1][2] * 7];
                int category = itemId / 100;
                int styleIndex = (itemId - GameConstants.CATEGORY_BASE[category]) * 3;
                shownList = childList;
            }
        } else if (pages[mode] == 2 && mode == 1) {
            // Reads the entry selected on page 1 from parentList, before switching to childList. If its
            // level is above 0, it is drawn as a header row at the list origin.
            short itemId = shownList[cursors[mode][pages[mode] - 1][2] * 7];
            int category = itemId / 100;
            level = itemId % 100;
            if (level > 0) {
                graphics.setColor(levelColors[category][level - 1]);
                graphics.fillRect(listX, listY + 0, 20, 20);
                SpriteRenderer.drawRegion(image[46][regions[46][GameConstants.MAGIC_ICON_INDEX[category]][0]], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][1], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][2], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][3], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][4], listX, listY + 0, 20, 0, graphics);
                graphics.setColor(0x000000);
                graphics.drawString(GameConstants.CATEGORY_NAMES[category], listX + 24, listY + 0, 20);
            }
            shownList = childList;
        }
        for (int i = 0; i < rows[pages[mode]][3]; i++) {
            // A row is drawn only when the list holds at least i+1 records, and a negative id
            // leaves the row empty.
            if (shownList.length >= (i + 1) * 7) {
                // Row i shows record (selected - cursor row + i).
                int offset = (cursors[mode][pages[mode]][2] - rows[pages[mode]][2] + i) * 7;
                short itemId = shownList[offset];
                if (itemId >= 0) {
                    if (mode == 0 || mode == 1 && pages[mode] == 0) {
                        // [6] equal to 1 marks the equipped weapon, whose level is the player's
                        // first slot level. Other weapons take theirs from weaponTable at [2]+2.
                        if (shownList[offset + 6] == 1) {
                            weaponLevel = GameData.player.weaponSlots[0][2];
                        } else {
                            weaponLevel = this.gameData.weaponTable[shownList[offset + 2] + 2];
                        }
                    }
                    // 编号/100为类别, 编号%100为等级
                    int category = itemId / 100;
                    // On enchant pages 1 and 2 the id is category*100 + level. Level 0 is grey,
                    // and a level past the colour table keeps the previous colour.
                    if (mode == 1 && pages[mode] > 0) {
                        level = itemId % 100;
                        if (level <= 0) {
                            graphics.setColor(0x737376);
                        } else if (level <= levelColors[category].length) {
                            graphics.setColor(levelColors[category][level - 1]);
                        }
                    } else {
                        // Other rows show the item name with its level appended, in the item's
                        // name colour, then switch to its background colour for the icon box.
                        graphics.setColor(itemStyles[category][(itemId - GameConstants.CATEGORY_BASE[category]) * 3 + 2]);
                        if (mode == 0) {
                            graphics.drawString(new StringBuffer().append(itemNames[category][itemId - GameConstants.CATEGORY_BASE[category]]).append(weaponLevel).toString(), x + 24, y + i * 23, 20);
                        } else {
                            graphics.drawString(new StringBuffer().append(itemNames[category][itemId - GameConstants.CATEGORY_BASE[category]]).append(weaponLevel).toString(), x + 24, y + i * 23, 20);
                        }
                        graphics.setColor(itemStyles[category][(itemId - GameConstants.CATEGORY_BASE[category]) * 3 + 1]);
                    }
                    graphics.fillRect(x, y + i * 23, 20, 20);

                    if (mode == 1 && pages[mode] > 0) {
                        if (pages[mode] == 1) {
                            if (level > 0) {
                                SpriteRenderer.drawRegion(image[46][regions[46][GameConstants.MAGIC_ICON_INDEX[category]][0]], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][1], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][2], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][3], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][4], x, y + i * 23, 20, 0, graphics);
                            } else {
                                SpriteRenderer.drawRegion(image[46][regions[46][0][0]], regions[46][0][1], regions[46][0][2], regions[46][0][3], regions[46][0][4], x, y + i * 23, 20, 0, graphics);
                            }
                        } else if (pages[mode] == 2) {
                            SpriteRenderer.drawRegion(image[46][regions[46][GameConstants.MAGIC_ICON_INDEX[category]][0]], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][1], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][2], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][3], regions[46][GameConstants.MAGIC_ICON_INDEX[category]][4], x, y + i * 23, 20, 0, graphics);
                        }
                    } else {
                        int styleIndex = (itemId - GameConstants.CATEGORY_BASE[category]) * 3;
                        SpriteRenderer.drawRegion(image[46][regions[46][itemStyles[category][styleIndex + 0]][0]], regions[46][itemStyles[category][styleIndex + 0]][1], regions[46][itemStyles[category][styleIndex + 0]][2], regions[46][itemStyles[category][styleIndex + 0]][3], regions[46][itemStyles[category][styleIndex + 0]][4], x, y + i * 23, 20, 0, graphics);
                        // 附魔槽
                        for (int slot = 0; slot < equipInfo[itemId][5]; slot++) {
                            level = shownList[offset + 3 + slot] % 100;
                            if (level > 0) {
                                graphics.setColor(levelColors[shownList[offset + 3 + slot] / 100][level - 1]);
                            } else {
                                graphics.setColor(0x737376);
                            }
                            graphics.fillRect(x + 105 + 13 + slot * 24, y + i * 23, 20, 20);

                            if (level > 0) {
                                SpriteRenderer.drawRegion(image[46][regions[46][GameConstants.MAGIC_ICON_INDEX[shownList[offset + 3 + slot] / 100]][0]], regions[46][GameConstants.MAGIC_ICON_INDEX[shownList[offset + 3 + slot] / 100]][1], regions[46][GameConstants.MAGIC_ICON_INDEX[shownList[offset + 3 + slot] / 100]][2], regions[46][GameConstants.MAGIC_ICON_INDEX[shownList[offset + 3 + slot] / 100]][3], regions[46][GameConstants.MAGIC_ICON_INDEX[shownList[offset + 3 + slot] / 100]][4], x + 105 + 13 + slot * 24, y + i * 23, 20, 0, graphics);
                            } else {
                                SpriteRenderer.drawRegion(image[46][regions[46][0][0]], regions[46][0][1], regions[46][0][2], regions[46][0][3], regions[46][0][4], x + 105 + 13 + slot * 24, y + i * 23, 20, 0, graphics);
                            }
                        }
                    }

                    graphics.setColor(0x000000);
                    if (mode == 1 && pages[mode] > 0) {
                        if (pages[mode] == 1) {
                            if (level > 0) {
                                graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" ").append(level).append("级").toString(), x + 24, y + i * 23, 20);
                            } else {
                                graphics.drawString("空附魔位置", x + 24, y + i * 23, 20);
                            }
                        } else if (pages[mode] == 2) {
                            // On page 2 a row counts as maxed once its level passes the last
                            // index of enchantCosts for its category.
                            if (level <= this.gameData.enchantCosts[category].length - 1) {
                                graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" ").append(level).append("级").toString(), x + 24, y + i * 23, 20);
                            } else {
                                graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" 已满级").toString(), x + 24, y + i * 23, 20);
                            }
                        }
                    }
                }
            }
        }

        int detailX = 40;
        int detailY = 212;
        int hintY = 181;
        graphics.setColor(0x000000);
        // 右显示
        if (view == 0) {
            // The hint is drawn for mode 0 and for enchant page 2.
            if (mode == 0 || (mode == 0 && pages[mode] != 0) || (mode == 1 && pages[mode] == 2)) {
                graphics.setColor(0xffffff);
                graphics.drawString("按0键查看所需材料", 120, hintY, Graphics.HCENTER | Graphics.TOP);
            }
            if (mode == 0) {
                if (shownList.length > 0) {
                    if (pages[mode] == 0) {
                        // Upgrade details read records from itemSlots on page 0 and from
                        // upgradeItems on page 1.
                        drawItemDetail(graphics, image, regions, frames, sequences, equipInfo, mode, pages, cursors, this.gameData.itemSlots);
                    } else if (pages[mode] == 1) {
                        drawItemDetail(graphics, image, regions, frames, sequences, equipInfo, mode, pages, cursors, this.gameData.upgradeItems);
                    }
                }
            } else if (mode == 1) {
                if (pages[mode] == 0) {
                    if (shownList.length > 0) {
                        drawItemDetail(graphics, image, regions, frames, sequences, equipInfo, mode, pages, cursors, parentList);
                    }
                } else if (pages[mode] == 1) {
                    // cursors[mode][page][0] holds the selected slot value, encoded as category*100 +
                    // level.
                    int selected = cursors[mode][pages[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    if (enchantLevel <= 0) {
                        graphics.drawString("当前位置未附魔", detailX - 22, detailY, 20);
                    } else {
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看所需材料", 120, hintY, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0x000000);
                        graphics.drawString(new StringBuffer().append("当前附魔: ").append(GameConstants.CATEGORY_NAMES[category]).append(enchantLevel).append("级").toString(), detailX - 22, detailY, 20);
                        // The weapon trait is that of cursors[mode][0][0], the weapon chosen on
                        // page 0.
                        graphics.drawString(new StringBuffer().append("武器特性: ").append(this.gameData.weaponTraits[cursors[mode][0][0]]).toString(), detailX - 22, detailY + lineHeight, 20);
                        graphics.drawString(new StringBuffer().append("附魔效果: ").append(effects[category][enchantLevel]).toString(), detailX - 22, detailY + 2 * lineHeight, 20);
                    }
                } else if (pages[mode] == 2) {
                    int selected = cursors[mode][pages[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    graphics.setColor(0x000000);
                    // A level past the effects table shows the effect at the last enchantCosts
                    // level.
                    if (enchantLevel < effects[category].length) {
                        graphics.drawString(new StringBuffer().append("当前效果:").append(effects[category][enchantLevel]).toString(), detailX - 22, detailY, 20);
                    } else {
                        graphics.drawString(new StringBuffer().append("当前效果:").append(effects[category][this.gameData.enchantCosts[category].length - 1]).toString(), detailX - 22, detailY, 20);
                    }
                    graphics.drawString(new StringBuffer().append("满级效果:").append(effects[category][this.gameData.enchantCosts[category].length - 1]).toString(), detailX - 22, detailY + lineHeight, 20);
                }
            }
        } else if (view == 1) {
            if (mode == 0 || (mode == 0 && pages[mode] != 0) || (mode == 1 && pages[mode] == 2)) {
                graphics.setColor(0xffffff);
                graphics.drawString("按0键查看武器属性", 120, hintY, Graphics.HCENTER | Graphics.TOP);
            }
            if (mode == 0) {
                int selected = cursors[mode][pages[mode]][2];
                if (shownList.length > 0) {
                    short weaponId;
                    // Row 0 is the equipped weapon. Other rows find the weapon id through
                    // weaponTable at the record's [2].
                    if (selected == 0) {
                        weaponId = GameData.player.weaponSlots[0][0];
                    } else {
                        weaponId = this.gameData.weaponTable[parentList[selected * 7 + 2] + 0];
                    }
                    int costLevel = 0;
                    // Only cost level 0 is read. Its last entry is the money, and the pairs before
                    // the last four entries are materials, each on a 22-pixel row.
                    int costIndex = upgradeCosts[weaponId][costLevel].length - 1;
                    // 材料按 (编号, 数量) 成对存放, 最后一项为所需金钱
                    for (int k = 0; k < upgradeCosts[weaponId][costLevel].length - 4; k += 2) {
                        graphics.setColor(this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k] * 5 + 2]);
                        graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                        SpriteRenderer.drawRegion(image[46][regions[46][this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k] * 5 + 1]][0]], regions[46][this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][1], regions[46][this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][2], regions[46][this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][3], regions[46][this.gameData.itemInfo[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                        graphics.setColor(0x000000);
                        graphics.drawString(GameConstants.ITEM_NAMES[upgradeCosts[weaponId][costLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
                        int owned = this.gameData.countItem(upgradeCosts[weaponId][costLevel][k], this.gameData.inventory);
                        if (upgradeCosts[weaponId][costLevel][k + 1] > owned) {
                            graphics.setColor(0xff0000);
                        } else {
                            graphics.setColor(0x000000);
                        }
                        graphics.drawString(new StringBuffer().append(owned).append("/").append(upgradeCosts[weaponId][costLevel][k + 1]).toString(), 145, detailY + (k >> 1) * 22, 20);
                    }
                    if (upgradeCosts[weaponId][costLevel][costIndex] > GameData.player.funds[0]) {
                        graphics.setColor(0xff0000);
                    } else {
                        graphics.setColor(0x000000);
                    }
                    graphics.drawString(new StringBuffer().append(GameData.player.funds[0]).append("/").append(upgradeCosts[weaponId][costLevel][costIndex]).toString(), detailX + GameConstants.FONT.stringWidth("花费金钱:"), detailY + 66, 20);
                    graphics.setColor(0x000000);
                    graphics.drawString("花费金钱:", detailX, detailY + 66, 20);
                }
            } else if (mode == 1) {
                if (pages[mode] == 0) {
                    if (shownList.length > 0) {
                        drawItemDetail(graphics, image, regions, frames, sequences, equipInfo, mode, pages, cursors, parentList);
                    }
                } else if (pages[mode] == 1) {
                    int selected = cursors[mode][pages[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    if (enchantLevel <= 0) {
                        graphics.drawString("当前位置未附魔", detailX - 22, detailY, 20);
                    } else {
                        // The cost shown is that of the next level. A socket of 203 shows the
                        // costs at index 4 of enchantCosts[2], or the max-level text when that
                        // index is past the table.
                        enchantLevel++;
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看武器属性", 120, hintY, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0x000000);
                        if (enchantLevel < this.gameData.enchantCosts[category].length) {
                            int costIndex = this.gameData.enchantCosts[category][enchantLevel].length - 1;
                            // Here the pairs run up to two entries before the end, and the money
                            // is the last entry.
                            for (int k = 0; k < this.gameData.enchantCosts[category][enchantLevel].length - 2; k += 2) {
                                graphics.setColor(this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 2]);
                                graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                                SpriteRenderer.drawRegion(image[46][regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][0]], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][1], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][2], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][3], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                                graphics.setColor(0x000000);
                                graphics.drawString(GameConstants.ITEM_NAMES[this.gameData.enchantCosts[category][enchantLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
                                int owned = this.gameData.countItem(this.gameData.enchantCosts[category][enchantLevel][k], this.gameData.inventory);
                                if (this.gameData.enchantCosts[category][enchantLevel][k + 1] > owned) {
                                    graphics.setColor(0xff0000);
                                } else {
                                    graphics.setColor(0x000000);
                                }
                                graphics.drawString(new StringBuffer().append(owned).append("/").append(this.gameData.enchantCosts[category][enchantLevel][k + 1]).toString(), 145, detailY + (k >> 1) * 22, 20);
                            }
                            if (this.gameData.enchantCosts[category][enchantLevel][costIndex] > GameData.player.funds[0]) {
                                graphics.setColor(0xff0000);
                            } else {
                                graphics.setColor(0x000000);
                            }
                            graphics.drawString(new StringBuffer().append(GameData.player.funds[0]).append("/").append(this.gameData.enchantCosts[category][enchantLevel][costIndex]).toString(), detailX + GameConstants.FONT.stringWidth("花费金钱:"), detailY + 60, 20);
                            graphics.setColor(0x000000);
                            graphics.drawString("花费金钱:", detailX, detailY + 60, 20);
                        } else {
                            graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" 已满级").toString(), detailX - 22, detailY, 20);
                        }
                    }
                } else if (pages[mode] == 2) {
                    int selected = cursors[mode][pages[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    // Page 2 reads costs at the current level's index rather than the next one.
                    if (enchantLevel < this.gameData.enchantCosts[category].length) {
                        int costIndex = this.gameData.enchantCosts[category][enchantLevel].length - 1;
                        for (int k = 0; k < this.gameData.enchantCosts[category][enchantLevel].length - 2; k += 2) {
                            graphics.setColor(this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 2]);
                            graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                            SpriteRenderer.drawRegion(image[46][regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][0]], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][1], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][2], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][3], regions[46][this.gameData.itemInfo[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                            graphics.setColor(0x000000);
                            graphics.drawString(GameConstants.ITEM_NAMES[this.gameData.enchantCosts[category][enchantLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
                            int owned = this.gameData.countItem(this.gameData.enchantCosts[category][enchantLevel][k], this.gameData.inventory);
                            if (this.gameData.enchantCosts[category][enchantLevel][k + 1] > owned) {
                                graphics.setColor(0xff0000);
                            } else {
                                graphics.setColor(0x000000);
                            }
                            graphics.drawString(new StringBuffer().append(owned).append("/").append(this.gameData.enchantCosts[category][enchantLevel][k + 1]).toString(), 145, detailY + (k >> 1) * 22, 20);
                        }
                        if (this.gameData.enchantCosts[category][enchantLevel][costIndex] > GameData.player.funds[0]) {
                            graphics.setColor(0xff0000);
                        } else {
                            graphics.setColor(0x000000);
                        }
                        graphics.drawString(new StringBuffer().append(GameData.player.funds[0]).append("/").append(this.gameData.enchantCosts[category][enchantLevel][costIndex]).toString(), detailX + GameConstants.FONT.stringWidth("花费金钱:"), detailY + 66, 20);
                        graphics.setColor(0x000000);
                        graphics.drawString("花费金钱:", detailX, detailY + 66, 20);
                    } else {
                        graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" 已满级").toString(), detailX - 22, detailY, 20);
                    }
                }
            }
        }

        this.drawSprites(image[44], frames[44][48], 0, 300, 0, regions[44], 1, 0, 0);
        this.drawSprites(image[44], frames[44][49], 220, 300, 0, regions[44], 1, 0, 0);

        // Cursor sprite at the cursor row, 23 pixels per row.
        this.drawUnitPanel(battleData, 0, x, y + rows[pages[mode]][2] * 23, image, regions, frames, sequences);

        // 显示列表当前滚动位置
        int pageCount = (shownList.length / 7 + rows[pages[mode]][1] - 1) / rows[pages[mode]][1];
        int page = cursors[mode][pages[mode]][2] / rows[pages[mode]][1];
        int barX = 210;
        int barY = 102;
        int barW = 3;
        int barH = 71;
        if (pageCount > 1) {
            graphics.setColor(0xd1bfa5);
            graphics.fillRect(barX, barY, barW, barH);
            graphics.fillRect(barX - 2, barY + (barH - 20) * page / (pageCount - 1), barW + 4, 20);
        }

        int boxX = 42;
        int boxY = 110;
        int boxW = 162;
        int boxH = 86;
        // panel_status above 0 dims the screen and draws the box. The switch writes a message that
        // depends on mode, and 99 adds the confirm question below.
        if (panel_status > 0) {
            drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
            graphics.setColor(0xae8650);
            graphics.fillRect(boxX, boxY, boxW, boxH);
            this.drawSprites(image[44], frames[44][42], boxX, boxY, 0, regions[44], 1, 0, 0);
        }
        graphics.setColor(0x000000);
        switch (mode) {
            case 0:
                if (panel_status == 1) {
                    // Progress is state[17] of state[18], and the frame blinks on even values of
                    // state[19].
                    if (this.gameData.state[17] >= this.gameData.state[18]) {
                        graphics.drawString("升级完成!", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.drawString("升级中...", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    fillBar(64, 137, 115, 6, this.gameData.state[17], this.gameData.state[18], gradientColor(this.gameData.state[17], this.gameData.state[18]));
                    if (this.gameData.state[19] % 2 == 0) {
                        graphics.setColor(0xffffff);
                        graphics.drawRect(62, 135, 118, 9);
                    }
                    break;
                }
                if (panel_status == 2) {
                    graphics.drawString("材料不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 3) {
                    graphics.drawString("余额不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 4) {
                    // Status 4 in mode 0 splits its message over two lines.
                    graphics.drawString("请按左右到附魔页", boxX + (boxW >> 1), boxY + 6 + 22, Graphics.HCENTER | Graphics.BOTTOM);
                    graphics.drawString("面!", boxX + (boxW >> 1), boxY + 6 + 44, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 5) {
                    graphics.drawString("已经满级!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            case 1:
                if (panel_status == 1) {
                    if (this.gameData.state[17] >= this.gameData.state[18]) {
                        graphics.drawString("附魔成功!", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.drawString("附魔中...", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    fillBar(64, 137, 115, 6, this.gameData.state[17], this.gameData.state[18], gradientColor(this.gameData.state[17], this.gameData.state[18]));
                    if (this.gameData.state[19] % 2 == 0) {
                        graphics.setColor(0xffffff);
                        graphics.drawRect(62, 135, 118, 9);
                    }
                    break;
                }
                if (panel_status == 2) {
                    graphics.drawString("材料不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 3) {
                    // In mode 1 the codes differ from mode 0: 3 is a failed enchant, 4 is max
                    // level, and 5 is not enough money.
                    graphics.drawString("附魔失败!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 4) {
                    graphics.drawString("已经满级!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 5) {
                    graphics.drawString("余额不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            default:
                break;
        }

        // 确认对话框
        String[] confirmText = {"确定要升级?", "确定要附魔?"};
        if (panel_status == 99) {
            // choice 1 puts the highlight under the left option (是); any other value puts
            // it under the right one.
            this.drawSprites(image[44], frames[44][56], choice == 1 ? 60 : 123, 161, 0, regions[44], 1, 0, 0);
            graphics.drawString(confirmText[mode], 120, boxY + 23, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("是", boxX + 45, boxY + 51, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("否", boxX + 108, boxY + 51, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // Colour running from green through yellow to red as step goes from 0 to total.
    private int gradientColor(int step, int total) {
        // Traced with total 100: step 0 gives 0xFF0000 (red), 25 gives 0xFF7F00, 50 gives 0xFFFF00
        // (yellow), 75 gives 0x80FF00, and 100 or more gives 0x00FF00 (green). Green climbs over
        // the first half, red falls over the second half, and blue is always 0.
        int half = total >> 1;
        int red = 255;
        int green = 255;
        if (step < half) {
            green = green * step / half;
        }
        if (green >= 255) {
            red -= red * (step - half) / half;
        }
        if (step >= total) {
            red = 0;
        }
        return (red << 16) + (green << 8);
    }

    /**
     * Draws the lower detail panel for a weapon: attack, charge gauge, enchant sockets or socket
     * count, and description. When tab is 0, a second column shows the next grade. Here frames is
     * the region table and animations is the frame table.
     */
    private void drawItemDetail(Graphics graphics, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, short[][] items, int tab, int[] cursors, int[][][] slots, short[] slotData) {
        String[] descriptions = this.gameData.equipDescriptions;
        short[] slotValues = slotData;
        int[] gemColors = {16711680, 16776960, 65280, 255};
        // Slot rows hold the item id at [0] and a record index at [2]. Records in itemSlots are 7
        // shorts, so record n starts at n*7. Grade and values are read through slots[tab][0][2],
        // the row chosen on the tab's page 0 (the weapon), while the item id comes from the
        // cursor of the current page.
        int itemId = slots[tab][cursors[tab]][0];
        int[][] enchantColors = this.gameData.enchantColors;
        short[] query = new short[7];
        // Nothing is drawn while itemSlots is empty.
        if (this.gameData.itemSlots.length <= 0) {
            return;
        }
        int left = 15;
        int top = 210;
        int labelWidth = GameConstants.FONT.stringWidth("攻击") + 10;
        String[] labels;
        if (tab == 0) {
            labels = new String[]{"攻击:", "蓄力:", "附魔位置:", ""};
        } else {
            labels = new String[]{"攻击", "蓄力", "附魔", "特性"};
        }
        for (int row = 0; row < labels.length; row++) {
            graphics.setColor(0);
            graphics.drawString(labels[row], left, top + (this.lineHeight * row), 20);
            if (tab == 0) {
                // On tab 0, frame 82 is drawn on each row at the start of the next-grade column.
                drawSprites(images[44], animations[44][82], left + 86 + 36, top + 4 + (this.lineHeight * row), 0, frames[44], 1, 0, 0);
            }
        }
        short grade;
        // grade is the level of the row chosen on page 0. It is the player's first weapon slot
        // level when that record is equipped, and weaponTable at its [2]+2 otherwise.
        if (this.gameData.itemSlots[slots[tab][0][2] * 7 + 6] == 1) {
            grade = GameData.player.weaponSlots[0][2];
        } else {
            grade = this.gameData.weaponTable[this.gameData.itemSlots[slots[tab][0][2] * 7 + 2] + 2];
        }
        if (itemId >= 0) {
            // The attack value's colour follows the element in [8]: red for fire, light blue for
            // ice, black for the rest.
            if (items[itemId][8] == 0) {
                graphics.setColor(16391692);
            } else if (items[itemId][8] == 1) {
                graphics.setColor(6087164);
            } else {
                graphics.setColor(0);
            }
            if (tab == 1) {
                graphics.drawString(new StringBuffer().append("").append(this.gameData.getItemValue(slots[tab][0][2] * 7, this.gameData.itemSlots)).toString(), left + labelWidth, top, 20);
            } else {
                graphics.drawString(new StringBuffer().append("").append(this.gameData.getItemValue(slots[tab][0][2] * 7, this.gameData.itemSlots)).toString(), left + labelWidth, top, 20);
                // Below grade 10, the next column adds items[id][7] to the current value. At 10 or
                // more it shows the value of item id+1, when the upgrade table has a next tier.
                if (grade < 10) {
                    graphics.drawString(new StringBuffer().append("").append(items[slots[tab][cursors[tab]][0]][7] + this.gameData.getItemValue(slots[tab][0][2] * 7, this.gameData.itemSlots)).toString(), left + labelWidth + 76 + 36, top, 20);
                } else {
                    query[0] = (short) (itemId + 1);
                    if (this.gameData.upgradeTable[itemId][1][0] != -1) {
                        graphics.drawString(new StringBuffer().append("").append(this.gameData.getUpgradeValue(0, query)).toString(), left + labelWidth + 76 + 36, top, 20);
                    }
                }
            }
        }
        if (tab == 1) {
            int gemCount = 0;
            int offset = 0;
            // items[id][1..4] are block counts for red, yellow, green and blue, and the loop stops
            // at the first 0. Blocks are 10 pixels wide on tab 1 and 4 on tab 0, with a white
            // frame around all of them.
            for (int gem = 1; gem < 5 && itemId >= 0 && items[itemId][gem] != 0; gem++) {
                gemCount += items[itemId][gem];
                for (int n = 0; n < items[itemId][gem]; n++) {
                    graphics.setColor(gemColors[gem - 1]);
                    graphics.fillRect(left + labelWidth + offset + (n * 10), (top - 2) + this.lineHeight + 5, 10, 10);
                }
                offset += items[itemId][gem] * 10;
            }
            graphics.setColor(16777215);
            graphics.drawRect((left + labelWidth) - 1, ((top - 2) + this.lineHeight + 5) - 1, gemCount * 10, 11);
        } else {
            int gemCount = 0;
            int offset = 0;
            for (int gem = 1; gem < 5 && itemId >= 0 && items[itemId][gem] != 0; gem++) {
                gemCount += items[itemId][gem];
                for (int n = 0; n < items[itemId][gem]; n++) {
                    graphics.setColor(gemColors[gem - 1]);
                    graphics.fillRect(left + labelWidth + offset + (n * 4), (top - 2) + this.lineHeight + 5, 4, 10);
                }
                offset += items[itemId][gem] * 4;
            }
            graphics.setColor(16777215);
            graphics.drawRect((left + labelWidth) - 1, ((top - 2) + this.lineHeight + 5) - 1, gemCount * 4, 11);
            if (grade < 10) {
                int nextCount = 0;
                int nextOffset = 0;
                for (int gem = 1; gem < 5 && itemId >= 0 && items[itemId][gem] != 0; gem++) {
                    nextCount += items[itemId][gem];
                    for (int n = 0; n < items[itemId][gem]; n++) {
                        graphics.setColor(gemColors[gem - 1]);
                        graphics.fillRect(left + 76 + 36 + labelWidth + nextOffset + (n * 4), (top - 2) + this.lineHeight + 5, 4, 10);
                    }
                    nextOffset += items[itemId][gem] * 4;
                }
                graphics.setColor(16777215);
                graphics.drawRect(((left + 76) + 36 + labelWidth) - 1, ((top - 2) + this.lineHeight + 5) - 1, nextCount * 4, 11);
            } else {
                int nextCount = 0;
                if (itemId >= 0 && this.gameData.upgradeTable[itemId][1][0] != -1) {
                    int nextOffset = 0;
                    // At grade 10 or more, the next column's blocks come from item id+1.
                    for (int gem = 1; gem < 5 && itemId >= 0 && items[itemId + 1][gem] != 0; gem++) {
                        nextCount += items[itemId + 1][gem];
                        for (int n = 0; n < items[itemId + 1][gem]; n++) {
                            graphics.setColor(gemColors[gem - 1]);
                            graphics.fillRect(left + 76 + 36 + labelWidth + nextOffset + (n * 4), (top - 2) + this.lineHeight + 5, 4, 10);
                        }
                        nextOffset += items[itemId + 1][gem] * 4;
                    }
                    graphics.setColor(16777215);
                    graphics.drawRect(((left + 76) + 36 + labelWidth) - 1, ((top - 2) + this.lineHeight + 5) - 1, nextCount * 4, 11);
                }
            }
        }
        int base = slots[tab][cursors[tab]][2] * 7;
        if (itemId >= 0) {
            if (tab == 1) {
                // Tab 1 shows one box per socket, 23 pixels apart. Sockets are read from
                // slotValues at the cursor's record, encoded as element*100 + level.
                for (int socket = 0; socket < items[itemId][5]; socket++) {
                    int element = slotValues[(base + 3) + socket] / 100;
                    int enchantLevel = slotValues[(base + 3) + socket] % 100;
                    if (enchantLevel <= 0) {
                        graphics.setColor(7566198);
                        graphics.fillRect(left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 20);
                        SpriteRenderer.drawRegion(images[46][frames[46][0][0]], frames[46][0][1], frames[46][0][2], frames[46][0][3], frames[46][0][4], left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 0, graphics);
                    } else if (enchantLevel <= enchantColors[element].length) {
                        graphics.setColor(enchantColors[element][enchantLevel - 1]);
                        graphics.fillRect(left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 20);
                        SpriteRenderer.drawRegion(images[46][frames[46][GameConstants.MAGIC_ICON_INDEX[element]][0]], frames[46][GameConstants.MAGIC_ICON_INDEX[element]][1], frames[46][GameConstants.MAGIC_ICON_INDEX[element]][2], frames[46][GameConstants.MAGIC_ICON_INDEX[element]][3], frames[46][GameConstants.MAGIC_ICON_INDEX[element]][4], left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 0, graphics);
                    }
                }
            } else {
                graphics.setColor(0);
                // Tab 0 shows the socket count instead, plus the next item's count at grade 10 or
                // more.
                graphics.drawString(new StringBuffer().append("").append(items[itemId][5]).toString(), left + labelWidth + 35, top + (this.lineHeight * 2), 20);
                if (grade < 10) {
                    graphics.drawString(new StringBuffer().append("").append(items[itemId][5]).toString(), left + labelWidth + 20 + 67 + 36, top + (this.lineHeight * 2), 20);
                } else if (this.gameData.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString(new StringBuffer().append("").append(items[itemId + 1][5]).toString(), left + labelWidth + 20 + 67 + 36, top + (this.lineHeight * 2), 20);
                }
            }
        }
        graphics.setColor(0);
        if (itemId >= 0) {
            if (tab == 1) {
                graphics.drawString(descriptions[itemId], left + labelWidth, top + (3 * this.lineHeight), 20);
            } else {
                graphics.drawString(descriptions[itemId], left, top + (3 * this.lineHeight), 20);
                if (grade < 10) {
                    // The next column drops the first four characters of the description, so
                    // descriptions must be at least 4 characters long.
                    graphics.drawString(descriptions[itemId].substring(4), left + 86 + 20 + 36, top + (3 * this.lineHeight), 20);
                } else if (this.gameData.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString(descriptions[itemId + 1].substring(4), left + 86 + 20 + 36, top + (3 * this.lineHeight), 20);
                }
            }
        }
    }

    public void drawSprites(Image[] images, short[][] parts, int x, int y, int mode, short[][] frames, int flip, int offsetX, int offsetY) {
        // Draws a list of sprite parts. Mode 0 puts each part [region, dx, dy, transform] top-left
        // at (x+dx, y+dy) with no y flip. Mode 1 treats (x, y) as world coordinates with y up,
        // applies the part transforms, and mirrors when flip is 2. Other modes and a null image
        // array draw nothing.
        if (images == null) {
            return;
        }
        int[][] matrix = null;
        switch (mode) {
            case 0:
                int part = 0;
                while (part < parts.length) {
                    SpriteRenderer.drawRegion(images[frames[parts[part][0]][0]], frames[parts[part][0]][1], frames[parts[part][0]][2], frames[parts[part][0]][3], frames[parts[part][0]][4], parts[part][1] + x, parts[part][2] + y, 20, parts[part][3], this.graphics);
                    part++;
                }
                return;
            case 1:
                int index = 0;
                while (index < parts.length) {
                    short frame = parts[index][0];
                    int[] offset = this.gameData.partOffset(frames[frame], parts[index]);
                    int[] size = this.gameData.partSize(frames[frame], parts[index], false);
                    int[][] transform = this.gameData.frameMatrix(parts[index]);
                    // matrix is set only when flip is 2, and then it holds for the remaining
                    // parts. Otherwise its transform code comes back as -1 and the part's own
                    // transform is used.
                    if (flip == 2) {
                        offset[0] = 0 - (offset[0] + size[0]);
                        matrix = this.gameData.multiply(SpriteRenderer.TRANSFORM_MATRICES[4], transform);
                    }
                    int screenX = x - offsetX;
                    int screenY = 320 - (y - offsetY);
                    int transformId = this.gameData.transformCode(matrix);
                    if (transformId == -1) {
                        transformId = this.gameData.transformCode(transform);
                    }
                    // Mode 1 clips each part to its box and leaves the last clip set.
                    this.graphics.setClip(screenX + offset[0], screenY + offset[1], size[0], size[1]);
                    SpriteRenderer.drawRegion(images[frames[frame][0]], frames[frame][1], frames[frame][2], frames[frame][3], frames[frame][4], screenX + offset[0], screenY + offset[1], 20, transformId, this.graphics);
                    index++;
                }
                return;
            default:
                return;
        }
    }

    public void fillBar(int x, int y, int width, int height, int value, int max, int color) {
        int previousColor = this.graphics.getColor();
        this.graphics.setColor(color);
        // The width is width*value/max, so 30 of 60 over 115 pixels fills 57. max must not be 0,
        // and the previous colour is restored.
        this.graphics.fillRect(x, y, (width * value) / max, height);
        this.graphics.setColor(previousColor);
    }

    public void drawProgressBar(int value, int max) {
        this.graphics.setClip(0, 0, 240, 320);
        int left = 10;
        int width = 220;
        int top = 320 - 30;
        int height = 2;
        this.graphics.setColor(9223700);
        // The check skips the fill, and its division, when max is 0 or less; the frame is drawn
        // either way.
        if (max > 0) {
            fillBar(left, top, width, height, value, max, 9223700);
        }
        this.graphics.setColor(12304053);
        this.graphics.drawRect(left - 2, top - 2, width + 4, height + 3);
    }

    public void drawUnitPanel(BattleData battleData, int index, int x, int y, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences) {
        // Draws sprite index of the battle data at (x, y) through drawSprite, with no scroll
        // offset.
        drawSprite(battleData.sprites[index], x, y, 0, images, frames, animations, sequences, 0, 0);
    }

    public void drawSprite(int[] sprite, int x, int y, int layer, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, int offsetX, int offsetY) {
        int drawX;
        int drawY;
        // sprite[8] equal to 1 makes the sprite visible. [0] is the group, [1] the sequence and
        // [2] its step, and entry [1] of that step is the frame to draw.
        if (sprite[8] == 1) {
            int group = sprite[0];
            int sequence = sprite[1];
            int step = sprite[2];
            // Sequences with one entry or none are not drawn.
            if (sequences[group][sequence].length <= 1) {
                return;
            }
            short animation = sequences[group][sequence][step][1];
            // sprite[11] equal to 1 puts the sprite at its own [5], [6]; otherwise those values
            // are offsets from (x, y).
            if (sprite[11] == 1) {
                drawX = sprite[5];
                drawY = sprite[6];
            } else {
                drawX = x + sprite[5];
                drawY = y + sprite[6];
            }
            this.graphics.setClip(0, 0, 240, 320);
            // sprite[12] 0 draws the parts plainly, and 1 draws them through the transform path
            // with [7] as the flip.
            switch (sprite[12]) {
                case 0:
                    drawSprites(images[group], animations[group][animation], drawX, drawY, 0, frames[group], 1, offsetX, offsetY);
                    return;
                case 1:
                    drawSprites(images[group], animations[group][animation], drawX, drawY, 1, frames[group], (byte) sprite[7], offsetX, offsetY);
                    return;
                default:
                    return;
            }
        }
    }

    public void drawBackdrop(int level, int frame, int width, int height, int scrollX, int scrollY) {
        // Backdrop types index both colours and band heights. Band heights are measured from the
        // screen bottom in world pixels, so scrolling up shrinks them.
        int[][] colors = {new int[]{1106682}, new int[]{1966123, 53971}, new int[]{0}, new int[]{0, 28348, 13425}, new int[]{15963648}, new int[]{12316415}, new int[]{0}};
        short type = this.gameData.backdropTypes[level];
        int[][] bandHeights = {new int[]{Integer.MAX_VALUE}, new int[]{Integer.MAX_VALUE, 60}, new int[]{0}, new int[]{Integer.MAX_VALUE, 180, 60}, new int[]{Integer.MAX_VALUE}, new int[]{Integer.MAX_VALUE}, new int[]{0}};
        boolean blackout = false;
        // Frames listed for the level black out the whole screen and skip the bands.
        if (GameData.blackoutFrames[level].length > 0) {
            blackout = SpriteRenderer.indexOf((byte) frame, GameData.blackoutFrames[level]) >= 0;
        }
        if (blackout) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            return;
        }
        // Bands are filled from the bottom in order, each over the last. With type 3 and scrollY
        // 100, band 0 fills the screen black, band 1 fills the bottom 80 pixels, and band 2, at
        // 60-100, is skipped.
        for (int band = 0; band < colors[type].length; band++) {
            int bandHeight = bandHeights[type][band] - scrollY;
            if (bandHeight > 0) {
                // Heights above 320, such as Integer.MAX_VALUE, fill the whole screen.
                if (bandHeight <= 320) {
                    this.graphics.setClip(0, 320 - bandHeight, 240, bandHeight);
                    this.graphics.setColor(colors[type][band]);
                    this.graphics.fillRect(0, 320 - bandHeight, 240, bandHeight);
                } else {
                    this.graphics.setClip(0, 0, 240, 320);
                    this.graphics.setColor(colors[type][band]);
                    this.graphics.fillRect(0, 0, 240, 320);
                }
            }
        }
    }

    public void tileImage(Image image, int x, int y, int width, int height) {
        int tileWidth = image.getWidth();
        int tileHeight = image.getHeight();
        // The clip is left at the rectangle afterwards.
        this.graphics.setClip(x, y, width, height);
        // The counts round down, but the loops run up to them inclusive, so one extra row and
        // column cover the remainder. A 64-pixel tile over 240 pixels draws 4 columns, and the
        // clip cuts the last one at 240.
        int rows = height / tileHeight;
        int columns = width / tileWidth;
        int row = 0;
        while (row <= rows) {
            int column = 0;
            while (column <= columns) {
                this.graphics.drawImage(image, x + (column * tileWidth), y + (row * tileHeight), 20);
                column++;
            }
            row++;
        }
    }


    private void init() {
        // Full-screen mode is set before GameData is built, so the canvas already has its final
        // size when GameData is created.
        setFullScreenMode(true);
        this.gameData = new GameData(this);
    }

    public void showNotify() {
        this.gameData.resume();
    }

    public void hideNotify() {
        // Pauses first, then forces a synchronous repaint; serviceRepaints waits until that paint,
        // made with the game paused, has finished.
        this.gameData.pause();
        repaint();
        serviceRepaints();
    }

    public void keyPressed(int keyCode) {
        boolean simple = false;
        int k = this.gameData.getKeyType(keyCode);
        // Key types 0 and 3 get state 1 and all others state 3. The state is set before
        // onKeyPressed, so the handler already sees it.
        if (k == 0 || k == 3) {
            simple = true;
        }
        if (simple) {
            this.gameData.setKeyState(keyCode, 1);
        } else {
            this.gameData.setKeyState(keyCode, 3);
        }
        this.gameData.onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        int k = this.gameData.getKeyType(keyCode);
        // Type 2 keys are cleared at once. Every release also ends at 0 below, except the listed
        // keys on screen 7, page 18.
        if (k == 2) {
            this.gameData.setKeyState(keyCode, 0);
        }
        // On screen 7, page 18, the number keys 2, 4, 6 and 8 (codes 50 to 56) and codes -1 to -4
        // are set to state 3 on release when they are of type 1.
        if (this.gameData.screenState[0] == 7 && this.gameData.screenPage[0] == 18
                && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2)) {
            if (k == 1) {
                this.gameData.setKeyState(keyCode, 3);
            } else {
                this.gameData.setKeyState(keyCode, 0);
            }
        } else {
            this.gameData.setKeyState(keyCode, 0);
        }
    }

    protected void paint(Graphics graphics) {
        // Stores the Graphics for all the helpers, then clears the screen to black before
        // gameData.render draws the frame.
        this.graphics = graphics;
        if (this.graphics != null) {
            this.graphics.setClip(0, 0, 240, 320);
            SpriteRenderer.fillRect(0, 0, 240, 320, 0, this.graphics);
            this.gameData.render();
        }
    }

    public void run() {
        try {
            while (!stopped) {
                long currentTimeMillis = System.currentTimeMillis();
                this.gameData.update();
                repaint();
                // serviceRepaints blocks until paint has finished, so afterFrame runs after the
                // frame is on screen.
                serviceRepaints();
                this.gameData.afterFrame();
                long currentTimeMillis2 = System.currentTimeMillis();
                // Each frame takes at least 80 ms. A frame that took 30 ms sleeps 50, and one that
                // took 80 or more does not sleep.
                if (currentTimeMillis2 - currentTimeMillis < 80) {
                    Thread.sleep(80 - (currentTimeMillis2 - currentTimeMillis));
                }
            }
        } catch (Exception e) {
            // An exception leaves the loop, and both that path and a normal stop reach
            // notifyDestroyed.
            e.printStackTrace();
        }
        this.midlet.notifyDestroyed();
    }

    public void drawPurchaseInfo(Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, BattleData battleData, int page, int result, int remaining, String[][] texts) {
        this.graphics.setFont(GameConstants.FONT);
        int left = 20;
        int top = 48;
        int spacing = 22;
        drawSprites(images[44], animations[44][75], 0, 0, 0, frames[44], 1, 0, 0);
        drawSprites(images[44], animations[44][80], 9, 28, 0, frames[44], 1, 0, 0);
        this.graphics.setClip(0, 0, 240, 320);
        this.graphics.setColor(0);
        // Lines of texts[page] are 22 pixels apart from y 48, and the first line is indented 38
        // pixels.
        for (int line = 0; line < texts[page].length; line++) {
            if (line == 0) {
                this.graphics.drawString(texts[page][line], left + 38, top + (line * spacing), 20);
            } else {
                this.graphics.drawString(texts[page][line], left, top + (line * spacing), 20);
            }
        }
        // While messages remain, a red count line follows the text.
        if (remaining > 0) {
            String message = new StringBuffer().append("您还需发送").append(remaining).append("条信息").toString();
            int messageY = top + (texts[page].length * spacing);
            drawTextAt(message, left, messageY, 4 | 16, 16711680, GameConstants.FONT);
        }
        // Sprite 59 marks the third line on pages 1 and 3 and the fourth line on pages 2 and 4.
        if (page == 1 || page == 3) {
            drawSprites(images[44], animations[44][59], left - 20, top + (2 * spacing), 0, frames[44], 1, 0, 0);
        } else if (page == 2 || page == 4) {
            drawSprites(images[44], animations[44][59], left - 20, top + (3 * spacing), 0, frames[44], 1, 0, 0);
        }
        drawSprites(images[44], animations[44][48], 0, 304, 0, frames[44], 1, 0, 0);
        drawSprites(images[44], animations[44][49], 224, 304, 0, frames[44], 1, 0, 0);
        // The result box is drawn last so it lies over the page.
        drawPurchaseResult(images, result, remaining, frames, animations, sequences, battleData);
    }

    public void drawPurchaseResult(Image[][] images, int result, int remaining, short[][][] frames, short[][][][] animations, short[][][][] sequences, BattleData battleData) {
        int spacing = 20;
        int boxX = 42;
        int boxY = 110;
        int boxWidth = 162;
        int boxHeight = 86;
        // Results 1 to 4 each dim the screen and draw the box with one message. Result 4 also asks
        // whether to send the remaining messages. Other values draw nothing.
        switch (result) {
            case 1:
                drawImageAt(this.graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买中...", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                return;
            case 2:
                drawImageAt(this.graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买成功", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
                return;
            case 3:
                drawImageAt(this.graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买失败", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
                return;
            case 4:
                drawImageAt(this.graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买成功", 120, boxY + 6, 17, 0, GameConstants.FONT);
                drawTextAt(new StringBuffer().append("您还需发送").append(remaining).append("条信息").toString(), 120, boxY + 8 + spacing, 17, 0, GameConstants.FONT);
                drawTextAt("是否发送？", 120, boxY + 8 + 2 * spacing, 17, 0, GameConstants.FONT);
                drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
                drawSprites(images[44], animations[44][49], 220, 300, 0, frames[44], 1, 0, 0);
                return;
            default:
                return;
        }
    }

    public void drawEquipConfirm(Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, int option, BattleData battleData) {
        int boxX = 42;
        int boxY = 110;
        int boxWidth = 162;
        int boxHeight = 86;
        this.graphics.setClip(0, 0, 240, 320);
        // Dims the screen with backdrop 0 before drawing the question box and both footer buttons.
        drawImageAt(this.graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
        this.graphics.setFont(GameConstants.FONT);
        this.graphics.setColor(11437648);
        this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString("是否要装备", 120, boxY + 11 + 12, 17);
        this.graphics.drawString("羿神之弓?", 120, boxY + 11 + 12 + 22, 17);
        drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
        drawSprites(images[44], animations[44][49], 220, 300, 0, frames[44], 1, 0, 0);
    }
}
