package dalvizo;

import game.Actor;
import game.BattleData;
import game.Character;
import game.GameConstants;
import game.Player;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements GameConstants, Runnable {
    public static boolean stopped = false;
    private Graphics graphics;

    public GameData gameData;
    
    MIDlet midlet = null;
    //对话框中的每行间距数
    int lineHeight = 20;
    
    int tick = 0;

    int cursor = 0;

    public int backColor = 0xd0a460;	
   
    boolean busy = false;

    long lastTime = 0;

    String message = "";
   
    int areaIndex = 0;


    public GameCanvas(MIDlet midlet) 
    {
    	this.midlet =midlet;
        init();
        // The static flag is cleared before the thread starts, so the run loop does not exit at
        // once after an earlier stop.
        stopped = false;
        new Thread(this).start();
    }

    private void drawSpriteParts( 
				 Actor actor,
				 int area,
				 int id,
				 int modifier,
				 Image[][] ima,
				 short[][][] w,
				 short[][][][] spriteData,
				 int[][] m, int x, int y,
				 int j, int iim, int jjm ) {


		int jj = -1;
		int xx, yy2;
		if( actor == null ) {
			xx = 0;
			// Screen y is 320 minus world y, so world y grows upward. With no actor the anchor is
			// the view origin.
			yy2 = 320 - (0-jjm);
		} else {
			xx = actor.posX - iim;
			yy2 = 320 - (actor.posY-jjm);
		} 


		int[][] temp = m;
		int[][] mmm = m;
		int[] currentPos = new int[2];
		int[] pos = new int[2];
		int[] k = new int[2];
	
		for(int i=0; i< spriteData[area][j].length; i++ ) {
			short uu = spriteData[area][j][i][0];

			currentPos = gameData.partOffset( w[area][uu],
						     spriteData[area][j][i]);
	
		 	k = gameData.partSize(w[area][uu], 
							spriteData[area][j][i], false);	
			pos = gameData.transform(m, k, false);
		    int[][] frame = gameData.frameMatrix(spriteData[area][j][i]);

			// 计算人物在平面的坐标
			currentPos[1] *= -1;		
			currentPos = gameData.transform(m, currentPos,false);
			currentPos[1] *= -1;
			
			// Code 7 needs both axes negated once more to land on the same anchor.
			if(gameData.transformCode(m)==7){
				currentPos[0] *= -1;
				currentPos[1] *= -1;	
			}
						
			currentPos = gameData.alignPosition( currentPos, 
							gameData.transformCode(m), 
							pos[0], 
							pos[1]);
		
			int[] zz=gameData.transform(m, k, true);

			// 镜像显示
			if(modifier==2){
				currentPos[0] = 0 - (currentPos[0] + zz[0]);
				mmm = gameData.multiply(SpriteRenderer.TRANSFORM_MATRICES[4], m);
			}
			int orient = gameData.transformCode(gameData.multiply(mmm, frame));

			//先设定裁剪区
			graphics.setClip(xx+x + currentPos[0],  yy2+y + currentPos[1],  zz[0],  zz[1]);
			//绘制精灵图片组成部分
			SpriteRenderer.drawRegion( ima[id][w[area][uu][0]],
					    w[area][uu][1],//X坐标
					    w[area][uu][2], //Y坐标
					    w[area][uu][3], //宽
					    w[area][uu][4],// 高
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
     * @param iim,jjm - 图像显示的坐标
     */
     public void drawActor(Actor actor, 
							Image[][] ima, 
							short[][][] w, 
							short[][][][] frames, 
							short[][][][] actions,
				       short[][][] table, 
				       short[][][] slotCross, 
					int iim, 
					int jjm 
					) {      
		
		// Hidden check: with bit 0x80 masked off, states 5 to 39 skip drawing unless flag 2 is set
		// and the actor is active. The Character cast runs only for those states, so such actors
		// must be Characters.
		if((actor.state&~0x80) >=5 && (actor.state&~0x80) <40 && (!((Character)actor).flags[2]||!((Character)actor).active)){
			return;
		}
        

		// 角色种族
        	int id = actor.imageSet;
        	int area = actor.partSet;
		int ii = actor.state;
		int ik = actor.action;
		int jj = -1;
		// 在显示时偏移
		int xx, yy2;
        	xx = actor.posX - iim;
		yy2 = 320 - (actor.posY-jjm);
		// 方向
		byte dir = actor.directions[0];
		int j = actions[id][dir][ik][1];
	
		int[][] temp = new int[2][3];
		int[][] mmm = null;  //镜像矩阵
		int[] currentPos = new int[2];
		int[] k = new int[2];

		for(int i=0; i< frames[area][j].length; i++ ) {
			short uu = frames[area][j][i][0];
			currentPos = gameData.partOffset(w[area][uu],
						    frames[area][j][i]);
			
			k = gameData.partSize(w[area][uu], 
							frames[area][j][i], 
							false);
					
			int[][] frame = gameData.frameMatrix(frames[area][j][i]);


			// Mirror about the anchor. A part at x with width w now spans -(x+w) to -x, so x=5,
			// w=10 becomes -15.
			if(actor.facing==2){
				currentPos[0] = 0 - (currentPos[0] + k[0]);
				mmm = gameData.multiply(SpriteRenderer.TRANSFORM_MATRICES[4], frame);
			} 

			// stats[18]不为0时不绘制部件126和163
			if(area!=0||((Player)actor).stats[18]==0||uu!=126&&uu!=163){ 
				// Parts 115 to 117 are drawn from the equipped weapon's sprite data instead, and
				// only while stats[18] is 0. Example: weapon base 40 and part 116 give entry 41.
				if(area==0&&uu>=115&&uu<=117){
					if(((Player)actor).stats[18]==0){
						int zz =  gameData.equipInfo[((BattleData)actor).weaponIndex][0]+(uu-115);
				
						drawSpriteParts( actor,
								 actor.partSet,
								 actor.imageSet,
								 actor.facing,
								 ima, w, frames, frame, currentPos[0], currentPos[1],
								 zz,iim,jjm );
					}
				} else {
					// The mirrored code is used when facing is 2; if it gives -1, the frame's own
					// code is used.
					int mmmm = gameData.transformCode(mmm);
					if(mmmm==-1){
						mmmm = gameData.transformCode(frame);
					}

					graphics.setClip(xx + currentPos[0],  yy2 + currentPos[1], 
									k[0],  
									k[1]); 

					SpriteRenderer.drawRegion( ima[id][w[area][uu][0]],
							    w[area][uu][1],
							    w[area][uu][2],
							    w[area][uu][3],
							    w[area][uu][4],
							    xx + currentPos[0],
							    yy2 + currentPos[1],
							    Graphics.TOP|Graphics.LEFT, 
							    mmmm,
							    graphics );
				}
				// The clip is set to the full 240x320 screen after each part, so the next part's
				// narrow clip never leaks into later drawing.
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0xff0000);
			}
		}
	}
	 
     public void drawMapObjects( short[] terrain,
                                 Image[] ima,
			     int iim,
			     int jjm,
			     short[][] table,
                                 Graphics g,int w,int h ) 
	 {
	 	
		// A null g falls back to the canvas graphics.
		g = ( g == null ? graphics : g );
		// 当前显示区域左上角的地图格子
	 	int offX = iim / 20;
	 	int offY = jjm / 20;
		
		g.setClip(0, 0, w, h );
		int jj = -1;
		int ttt=0;
		int n=0;
		int m = 0;
		int mm=0;
		int num = 0;
		for( int i = 0; i < terrain.length; i+=3 ) {
			
				// A negative code marks an empty entry.
				if( terrain[i+2] < 0 )
					continue;
		
				// Each terrain entry is 3 shorts: cell x, cell y and code. The code is the table
				// row times 8 plus the transform in the low 3 bits. Example: code 43 is row 5 with
				// transform 3.
				int j = terrain[i+2] >> 3;		
					
				int c = terrain[i+2] & 7;	
							
				//修改镜像	
				switch(c){
				case 5:
					c=7;
					break;
				case 7:
					c=5;
					break;
				}	
	
				// Odd transforms rotate by 90 degrees, so the drawn width is the source height.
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
    					continue;  //超出范围
			}

        
        	// Tiles are anchored at their bottom-left corner because map y grows upward from the
        	// bottom of the view.
        	SpriteRenderer.drawRegion( ima[table[j][0]], 
				  table[j][1],table[j][2],table[j][3],table[j][4], 
                          (terrain[i] * 20 - iim),
                          h-(terrain[i+1] * 20 - jjm),
                          Graphics.BOTTOM|Graphics.LEFT, c,
                          g );

			
		}		  
			
    	}
    
	//将指定的图片画到窗口
    public void drawImageAt(Graphics g,int bb,Image im, int x, int y, int w, int h) {
		tileImage(im,x,y,w,h);
    }
    
    //绘制对话框背景
    public void drawDialogBackground(Image[] st,int dialog)
    {
        graphics.setFont(FONT);
        int[] loc = new int[] {
	          0, 0
	        };
        graphics.setClip(0, 0, 240, 320);
        // loc has only two entries, so fills happen only for dialogs 0 and 1. st must still have
        // an element at dialog.
        if(dialog<loc.length)
           SpriteRenderer.fillArea( 0, 0, 
                             240, 
                             320,
                             loc[dialog], 
                             graphics );

	  if(st[dialog]!=null){    
		graphics.drawImage(st[dialog],240/2,320/2,Graphics.HCENTER|Graphics.VCENTER);
	  }
    }
    
    /**
     * 直线绘制
     * @param x,y - 起点
     * @param x2,y2 - 终点
     * @param color - 线的颜色
     * @param iim
     * @param jjm
     */
    public void drawLine(
    	int x, int y, int x2, int y2, int color, int iim, int jjm ){

    	int xx = 0, yy = 320;
    	// The caller's color is saved here and restored after the line is drawn.
    	int col = graphics.getColor();
		graphics.setClip(0, 0, 240, 320);    	
    	graphics.setColor(color);
    	graphics.drawLine( x - iim, yy - (y-jjm),
    					   x2 -iim, yy-(y2-jjm) );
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
	graphics.setFont(FONT);
	drawSprites(ima[44], frames[ 44 ][ 75 ], 0,0,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 37 ], 11,6,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 37 ], 11,269,0, w[ 44 ], 1, 0, 0 );    	
	drawSprites(ima[44], frames[ 44 ][ 84 ], 12,41,0, w[ 44 ], 1, 0, 0 );	
		
	graphics.setColor( 0x000000 );	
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
	int[][] weaponColor = gameData.itemColors;
	short[][] equipInfo = gameData.equipInfo;
	int armor[][][] = gameData.armorStats;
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
	    	// Each store slot is 7 shorts: item id, count (over 0 means present), a value at 2,
	    	// then enchant entries from 3. Item id divided by 100 is the category.
	    	jj = slot[ 2 ] * 7;
	    	item = (int)store[ jj ] / 100;
	    	if ( store[ jj + 1 ] > 0 ) {
	    		//显示武器的信息
	    		ch = (store[jj]-GameConstants.ITEM_BASE[item]);
	    		spIm = store[ jj + 2 ];
	    		
	    		graphics.setColor(0x000000);
			graphics.drawString("武器: ",
				      textX,
				      textY+ ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
				      
	    		// itemColors holds 3 ints per item: icon index, box color and name color. Example:
	    		// ch=4 uses entries 12, 13 and 14.
	    		graphics.setColor(weaponColor[item][ch*3+2]);
	    		graphics.drawString(name[item][ch],
				      textX+textOffsetX,
				      textY+ ii*lineHeight,
				      Graphics.TOP | Graphics.LEFT);
				       
			//显示攻击力
			graphics.setColor(0x000000);
			// Rows: name at 0, attack at 2, property at 1, enchant header at 3, traits at 6. The
			// enchant slots start at row 3.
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
			
			int base = (ch-GameConstants.ITEM_BASE[item])*3;
			for( ii = 0; ii < equipInfo[ ch ][5]; ii++ ) {
	    			xx = textX+textOffsetX;
	    			//跟着增加Y的值
	    			yy = textY+(ii+3)*lineHeight;
	    			// An enchant entry is intensity times 100 plus level. Example: 205 is
	    			// intensity 2, level 5. Colors are indexed by level minus 1, and a level under
	    			// 1 is drawn grey.
	    			int intensity = store[ jj + ii + 3] / 100;
	   			int enchantLevel = (store[ jj + ii + 3] % 100);
	   			if( enchantLevel < 1 ) {
	       			graphics.setColor( 0x9e9e9e );
	   			} else {
	       			graphics.setColor( enchantColor[ intensity ][ enchantLevel - 1 ] );
	   			}
	   			graphics.fillRect( xx, yy, 20, 20 );
	   			if( store[ jj+3] > 0 ) {
	       				SpriteRenderer.drawRegion(ima[46][w[46][ ENCHANT_ICONS[intensity] ][0]],
							w[46][ ENCHANT_ICONS[intensity] ][1],
							w[46][ ENCHANT_ICONS[intensity] ][2],
							w[46][ ENCHANT_ICONS[intensity] ][3],
							w[46][ ENCHANT_ICONS[intensity] ][4],
			    				xx, yy, 20, 
			    				0, graphics );
	       				graphics.setColor( 0x000000);
					graphics.drawString( gameData.enchantNames[ intensity ][ enchantLevel ],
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
			kk = 2;
			ii = 0;
			jj = slot[ 2 ] * 7;
			item = (int)store[ jj ] / 100;
			if ( store[ jj + 1 ] > 0 ) {
			    //显示项链信息
			    int u = (store[jj]-GameConstants.ITEM_BASE[item]);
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
				// The shown defense is the base armor value plus a bonus from the slot's value at
				// 2.
				graphics.drawString(""+(armor[item][u][0]+gameData.defenseBonus(u,spIm)),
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
        
		// jj is the first slot shown: the selected row minus slotDisp[2], times the items per row.
		// Example: 6 per row, slot 14 and slotDisp[2]=1 give rows from slot 6.
		jj = (k-slotDisp[2])*slotDisp[1];  
		// slotDisp[1] columns by slotDisp[3] rows, with 20-pixel boxes on a 22-pixel pitch
		// starting at (24,53). Empty slots are skipped but still take a cell.
		for( ii = 0;  ii< slotDisp[1]*slotDisp[3] ; ii++ ) {	
			int slotIndex = jj * 7;
		    if( store[ slotIndex+1] > 0 ) {
				item = (int)store[ slotIndex ] / 100;
				int index = ( weaponColor[ item ][(store[ slotIndex ]-GameConstants.ITEM_BASE[item])*3 ] );
			   	graphics.setColor( weaponColor[ item ][ (store[ slotIndex ]-GameConstants.ITEM_BASE[item])*3 + 1] );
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
		
		drawUnitPanel( partyData, 
			0, 
			slotDisp[0]*22, slotDisp[2]*22,
			ima, w, frames, actions );	 
			
		
		// 确认对话框
		x = 42;
		y = 22+88;
		xx = 162;
		yy = 86;
		// Any info above 0 draws the confirm box over the list. Only 2 and 3 add the question and
		// the cursor, which sits under "是" when selBox is 1.
		if(info>0) {	    	 
	    	drawImageAt(graphics,0,GameData.backgrounds[0],0,0,240,320);
	    	graphics.setColor( 0xae8650 );
			graphics.fillRect( x, y, xx, yy );	    
	    	drawSprites(ima[44], frames[ 44 ][ 65 ], x, y,0, w[ 44 ], 1, 0, 0 );    	
		}
	
		graphics.setColor( 0x000000 );
		if(info==2||info==3) {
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

    
}
