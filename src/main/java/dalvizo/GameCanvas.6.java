package dalvizo;
import game.GameConstants;

import game.BattleData;
import game.SpriteRenderer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Draws the task list, forge menu and equipment panel screens into the graphics field, which these
 * methods expect to be already set.
 */
public class GameCanvas extends Canvas implements GameConstants, Runnable
{
	private Graphics graphics;

	public GameData gameData;

	int lineHeight = 20;

	MIDlet midlet = null;

	/**
	 * Each s0503[page] entry picks how its row is drawn: a negative entry gives the no-emergency
	 * text, 0 to 99 a star-level row, and 100 or more the emergency text.
	 */
	public void drawTaskList(Image[][] img,int page,short[][] s0503,int[][][]s0710981242,int[][][]s0710,short[][][] pnDT,short[][][][] snDT,int tipState,int[]itg)
	{
		graphics.setFont(FONT);
		int xStart=0,yStart=0;
		String[] dushu={"一","二","三","四","五","六","七","八","九",""};
		int[] taskNameColor={0xff0000
				,0xffff00
				,0x00ff00};
		drawSprites(img[44],snDT[44][75],xStart,yStart,0,pnDT[44],1,0,0);
		
		xStart = 15;
		yStart = 13;
		drawSprites(img[44],snDT[44][37],xStart,yStart,0,pnDT[44],1,0,0);
		
		graphics.setColor(0x000000);
		graphics.drawString(gameData.textTable[1][4][0][0],120
				,20,Graphics.HCENTER|Graphics.TOP);

		graphics.setColor(0x946932);
		graphics.fillRect(xStart+0,yStart+6,210,22);
		graphics.setColor(0x000000);
		graphics.drawString("请选择任务级别",120,yStart+8,Graphics.HCENTER|Graphics.TOP);

		int boxOffsetX=33,boxOffsetY=57,boxW=175,boxH=23,boxDistance=25,labelOffsetX=43,labelOffsetY=59,statusOffsetX=147,statusOffsetY=59,iconOffsetX=60,iconOffsetY=59;
		// Rows are 25 px apart, so row i starts at y 57 + 25*i.
		for (int i=0;i<s0503[page].length;i++)
		{
			// The selected row gets a 2 px red border: a red 175x23 box, then a 171x19
			// panel-colour fill inset by 2 px on every side.
			if (i!=itg[2])
				graphics.setColor(0x946932);
			else
			{
				graphics.setColor(0xff0000);
				graphics.fillRect(boxOffsetX,boxOffsetY+i*boxDistance,boxW,boxH);
				graphics.setColor(PANEL_COLORS[gameData.state[4]]);
				graphics.fillRect(boxOffsetX+2,boxOffsetY+2+i*boxDistance,boxW-4,boxH-4);
			}
			if (s0503[page][i]<0)
			{
				graphics.setColor(0xff0000);
				drawOutlinedText("无紧急事态任务",120,boxOffsetY,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0xff0000,0xffffff);
			}
			else if (s0503[page][i]>=0&&s0503[page][i]<100)
			{
				// The task index is the entry plus page*2. For example, page 1 with entry 2 counts
				// index 4 of s0710981242 and index 5 of s0710 and taskStates.
				byte fin=gameData.countCompleted(s0710981242[s0503[page][i]+(page<<1)]);
				byte sum=gameData.countCompleted(s0710[s0503[page][i]+(page<<1)+1]);
				// The row is locked when, past page 0, it has no prerequisite list and its task
				// state is 0, or when fewer than all of its prerequisites are completed.
				if ((page>0&&s0710[s0503[page][i]+(page<<1)+1].length==0&&gameData.taskStates[s0503[page][i]+(page<<1)+1]==0)
						||(s0710[s0503[page][i]+(page<<1)+1].length>0&&sum<s0710[s0503[page][i]+(page<<1)+1].length))
				{
					drawOutlinedText("未开启",statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
					// The sprite bases 8, 16 and 24 are 8 apart, so an entry above 7 reaches the
					// next state's sprites, and dushu limits entries to 0..9.
					drawSprites(img[44],snDT[44][8+s0503[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,pnDT[44],1,0,0);
					drawOutlinedText(dushu[s0503[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
				}
				else if (fin<s0710981242[s0503[page][i]+(page<<1)].length&&fin>=0)
				{
					if (gameData.taskStates[s0503[page][i]+(page<<1)+1]>0)
					{
						drawOutlinedText(fin+"/"+s0710981242[s0503[page][i]+(page<<1)].length,
								statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
						drawSprites(img[44],snDT[44][16+s0503[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,pnDT[44],1,0,0);
						drawOutlinedText(dushu[s0503[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xff0000);
					}
				}
				else
				{
					drawOutlinedText("已完成",statusOffsetX,statusOffsetY+i*boxDistance,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0x946932,0x00ff00);
					drawSprites(img[44],snDT[44][24+s0503[page][i]],iconOffsetX,iconOffsetY+i*boxDistance,0,pnDT[44],1,0,0);
					drawOutlinedText(dushu[s0503[page][i]],labelOffsetX-3,labelOffsetY+i*boxDistance,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0x00ff00);
				}
			}
			else
			{
				graphics.setColor(0xff0000);
				drawOutlinedText("紧急事态任务!!!",120,boxOffsetY+2,Graphics.HCENTER|Graphics.TOP,graphics,FONT,0xff0000,0xffffff);
			}
		}

		int btnX = 42,btnY = 110,btnW = 162,btnH = 86;
		String[] cursor = {
				"该星级尚未开启!","完成紧急事态任务","就可开启新的星级"
		};
		// Any positive tipState dims the screen with the mask and shows the three-line
		// locked-level tip.
		if(tipState>0)
		{
			drawImageAt(graphics,0,GameData.maskImages[0],0,0,240,320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(btnX, btnY, btnW, btnH);
			drawSprites(img[44],snDT[44][42],btnX, btnY,0,pnDT[44],1,0,0);
			graphics.setColor(0x000000);
			for ( int i = 0 ; i <  cursor.length  ; i ++)
			{
				graphics.drawString(cursor[i], 120, btnY + 4 + 2 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
		drawSprites(img[44],snDT[44][48],0,304,0,pnDT[44],1,0,0);
		if (gameData.state[43]<=0)
			drawSprites(img[44],snDT[44][49],224,304,0,pnDT[44],1,0,0);
	}
	
	/**
	 * xStart here is a tip code. 0 draws no tip, 1 to 4 draw the box with a message, and other
	 * positive values draw the box with no text.
	 */
	public void drawForgeMenu(Image[][] img ,short[][][] pnDT ,short[][][][] snDT ,short[] tmp,int xStart,int[]itg)
	{
		graphics.setFont(FONT);
		graphics.setClip(0,0,240,320);
		drawImageAt(graphics,0,GameData.maskImages[0],0,0,240,320);
		int x=15,y=95;
		drawSprites(img[44],snDT[44][4],x,y,0,pnDT[44],1,0,0);
		for (int i=0;i<tmp.length;i++)
		{
			if (i!=itg[2])
				graphics.setColor(0x946932);
			else
			{
				// Uses the same 2 px inset border as the task list: 93x30 outside and 89x26
				// inside, with rows 30 px apart.
				graphics.setColor(0xff0000);
				graphics.fillRect(x+15-2,y+16+i*30-2,93,30);
				graphics.setColor(PANEL_COLORS[gameData.state[4]]);
				graphics.fillRect(x+15,y+16+i*30,89,26);
			}
			drawSprites(img[44],snDT[44][6],x+17,y+17+i*30,0,pnDT[44],1,0,0);
			drawOutlinedText(MENU_NAMES[tmp[i]],x+0+20,y+20+i*30,Graphics.LEFT|Graphics.TOP,graphics,FONT,0x946932,0xeedd88);
			drawSprites(img[44],snDT[44][48],0,300,0,pnDT[44],1,0,0);
			drawSprites(img[44],snDT[44][49],220,300,0,pnDT[44],1,0,0);
		}
		int btnX = 42,btnY = 110,btnW = 162,btnH = 86;
		if(xStart>0)
		{
			drawImageAt(graphics,0,GameData.maskImages[0],0,0,240,320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(btnX,btnY,btnW,btnH);
			drawSprites(img[44],snDT[44][42],btnX,btnY,0,pnDT[44],1,0,0);
		}
		graphics.setColor(0x000000);
		switch (xStart)
		{
		case 1:
			// Bottom-anchored at the box centre (123, 153), so the text sits just above the
			// middle.
			graphics.drawString("请选择\"装备加工\"",btnX+(btnW>>1),btnY+(btnH>>1),Graphics.HCENTER|Graphics.BOTTOM);
			break;
		case 2:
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
	 * wr selects the tab (0 items, 1 equipment, 2 tasks) and must be 0..2, or button[wr] below
	 * throws.
	 */
	public void drawWeaponPanel(Image[][] img,int wr ,int[]itg,short[]uk,short[]bmds,short[][][] pnDT ,short[][][][] snDT ,short[][][][] s22nDT ,short[]uka ,int[][][] uk5 
                                	,int reservedIndex,int reservedCount,int[][] dynamicLabelPaint ,int xStart, BattleData pointEffect)
	{
		int i,s;
		graphics.setFont(FONT);
		int x = 15,xStartY = 97,y=0;
		int 
		k5[][] = gameData.equipIcons,
		s819999[][] = gameData.gemColors;
		short
		eq[][] = gameData.equipStats,
		k[][] = GameData.player.equipment;
		
		int[][]
		          wrData = {
		        		  {44,180}
		        		  ,{44,204}
		        		  ,{44,228}
		        		  ,{148,204}
		        		  ,{148,228}
		          },
		          
		          otherData = {
		        		  {0x8b,0xb3}
		        		  ,{0xa9,0xb3}
		        		  ,{0xc7,0xb3}
		          };
		
		String[][] cn=this.gameData.equipNames;
		graphics.setClip(0,0,240,320);
		drawSprites(img[44],snDT[44][75],0,0,0,pnDT[44],1,0,0);
		switch (wr)
		{
		case 0:
			drawSprites(img[44],snDT[44][44] ,0 ,265,0,pnDT[44],1,0,0);
			
			drawSprites(img[44],snDT[44][54],15 ,142,0,pnDT[44],1,0,0);
			
			graphics.setColor(0x000000);
			if (gameData.statusText!=null)
				graphics.drawString(gameData.statusText, xStart,272,Graphics.LEFT|Graphics.TOP);
			
			drawSprites(img[44],snDT[44][39] ,15 ,174,0,pnDT[44],1,0,0);
			
			// The first visible bag entry is the cursor row minus the cursor's on-screen row. Each
			// entry uses 3 ints: id, then count. For example, cursor row 5 shown on screen row 2
			// gives entry 3 at bagData[9], with its count at bagData[10]. The loop stops if that
			// index would be negative.
			for (s=0;s<dynamicLabelPaint[itg[0]][3]&&s<gameData.inventory.length&&(uk5[0][itg[0]][2]-dynamicLabelPaint[itg[0]][2]+s)*3>=0;s++)
			{
				i=gameData.bagData[(uk5[0][itg[0]][2]-dynamicLabelPaint[itg[0]][2]+s)*3];
				// itemData holds 5 ints per item: [1] is the icon index into pnDT[46] and [2] is
				// the background colour.
				graphics.setColor(gameData.itemData[i*5+2]);
				graphics.fillRect(x+9,xStartY+82+5+s*23,20,20);
				SpriteRenderer.drawRegion(img[46][pnDT[46][gameData.itemData[i*5+1]][0]],
						pnDT[46][gameData.itemData[i*5+1]][1],
						pnDT[46][gameData.itemData[i*5+1]][2],
						pnDT[46][gameData.itemData[i*5+1]][3],
						pnDT[46][gameData.itemData[i*5+1]][4],
						x+9,
						xStartY+82+5+s*23,
						20,0,graphics);
				graphics.setColor(0x000000);
				graphics.drawString(ITEM_NAMES[i],x+9+24,xStartY+82+5+s*23,Graphics.LEFT|Graphics.TOP);
				graphics.drawString(" x "+gameData.bagData[(uk5[0][itg[0]][2]-dynamicLabelPaint[itg[0]][2]+s)*3+1],145,xStartY+82+5+s*23,Graphics.LEFT|Graphics.TOP);
			}
			
			drawUnitPanel( pointEffect, 0, x+9, xStartY+82+5+dynamicLabelPaint[itg[0]][2]*23,img, pnDT,snDT,s22nDT);
			int rowEnd = gameData.inventory.length;
			int row = uk5[0][itg[0]][2];
			// The 64 px track minus the 20 px thumb leaves 44 px of travel. Row 3 of 7 entries
			// puts the thumb at 44*3/6 = 22. The rowEnd > 1 check keeps rowEnd-1 from being zero.
			if(rowEnd>1)
			{
				graphics.setColor(0xd1bfa5);
				graphics.fillRect(217,xStartY+82+5,3,64);
				graphics.fillRect(215,xStartY+82+5+44*row/(rowEnd-1),7,20);
			}
			
			break;
		case 1:
			drawSprites(img[44],snDT[44][54],15 ,142,0,pnDT[44],1,0,0);
			
			for (i=0;i<k.length;i++)
			{
				// Only equipment slots 0 and 2 are listed.
				if (i!=0&&i!=2)
				{
					continue;
				}
				// The category is the id divided by 100, and the local index is the id minus
				// CATEGORY_OFFSETS. Each k5 row holds 3 ints per item: icon, background colour,
				// name colour.
				int op = k[i][0]/100;
				int opo = (k[i][0] - CATEGORY_OFFSETS[op])*3;
				graphics.setColor(k5[op][opo+2]);
				graphics.drawString(cn[op][k[i][0] - CATEGORY_OFFSETS[op]]+GameData.player.equipment[op][2],wrData[op][0],wrData[op][1],Graphics.LEFT|Graphics.TOP);
				
				graphics.setColor(k5[op][opo+1]);
				graphics.fillRect(wrData[op][0] - 23,wrData[op][1] - 1,20,20);
				SpriteRenderer.drawRegion(img[46][pnDT[46][k5[op][opo]][0]],pnDT[46][k5[op][opo]][1],
						pnDT[46][k5[op][opo]][2],pnDT[46][k5[op][opo]][3],pnDT[46][k5[op][opo]][4],
						wrData[op][0] - 23,wrData[op][1] - 1,20,0,graphics);
			}
			
			graphics.setColor(0x000000);
			graphics.drawString("" + gameData.equipDescriptions[k[0][0]]
								,23
								,wrData[k[0][0]/100][1] + lineHeight
								,Graphics.LEFT|Graphics.TOP);
			int type=0,index=0;
			// eq[...][5] is the socket count and may be at most 3, the number of otherData
			// positions.
			for (i = 0 ; i <  eq[k[0][0]][5] ; i++)
			{
				if (k[0][3 + i] == 0)
				{
					graphics.setColor(0x9e9e9e);
				}
				else
				{
					// 0 marks an empty socket. Otherwise the id encodes type*100 plus a 1-based
					// index, so 203 takes the colour from gemColors[2][2].
					type = k[0][3 + i] / 100;
					index = k[0][3 + i] % 100;
					graphics.setColor(s819999[type][index - 1]);
				}
				graphics.fillRect(otherData[i][0],otherData[i][1],20,20);
				if (k[0][3 + i] > 0)
				{
					SpriteRenderer.drawRegion(img[46][pnDT[46][GEM_ICONS[type]][0]],pnDT[46][GEM_ICONS[type]][1],pnDT[46][GEM_ICONS[type]][2],
							pnDT[46][GEM_ICONS[type]][3],pnDT[46][GEM_ICONS[type]][4],otherData[i][0],otherData[i][1],20,0,graphics);
				}
				else
				{
					SpriteRenderer.drawRegion(img[46][pnDT[46][0][0]],pnDT[46][0][1],pnDT[46][0][2],pnDT[46][0][3],
							pnDT[46][0][4],otherData[i][0],otherData[i][1],20,0,graphics);
				}
			}
			
			graphics.setColor(0x000000);
			int effects[] = gameData.getActiveEffects();
			index=0;
			for (i=0;i<effects.length;i++)
			{
				if (effects[i]>=0)
				{
					// Line 0 of each effect text is skipped, and negative effect ids are ignored.
					for (s=0;s<gameData.effectTexts[effects[i]].length-1;s++)
					{
						graphics.drawString(gameData.effectTexts[effects[i]][s+1],23,256+index*lineHeight,Graphics.LEFT|Graphics.TOP);
						index++;
					}
				}
			}
			
			break;
		case 2:
			drawSprites(img[44],snDT[44][54],15 ,142,0,pnDT[44],1,0,0);
			
			int sbX = 220;
			int sbY = 180;
			int sbW = 3;
			int sbH = 109;
			
			if(gameData.taskLines!=null)
			{
				// rate is the page count, rounded up: 7 lines at 3 per page gives 3 pages and a
				// 109/3 = 36 px thumb. state[25] must be positive and taskLines non-empty, or the
				// division throws.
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

		drawSprites(img[44],snDT[44][53] ,15 ,13,0,pnDT[44],1,0,0);
		drawSprites(img[44],snDT[44][52] ,103 ,13 ,0,pnDT[44],1,0,0);
		graphics.setColor(0x000000);
		graphics.drawString("生命 "+GameData.player.hp[0]+"/"+GameData.player.hp[1],104 ,25,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("攻击 "+ gameData.calcAttack(0,k[0],0), 104 ,25+lineHeight,Graphics.LEFT|Graphics.TOP);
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
		i = wr;
		drawSprites(img[44],snDT[44][55] ,75,153,0,pnDT[44],1,0,0);
		drawSprites(img[44],snDT[44][56] ,145,153,0,pnDT[44],1,0,0);
		// The button row for the selected tab shifts the three labels across the 25, 102 and 179 x
		// positions.
		graphics.drawString("装备",button[i][0],153,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("任务",button[i][1],153,Graphics.LEFT|Graphics.TOP);
		graphics.drawString("道具",button[i][2],153,Graphics.LEFT|Graphics.TOP);
		
		drawSprites(img[44],snDT[44][49],220,300,0,pnDT[44],1,0,0);
		
		graphics.setClip(0,0,240,320);
		
		x = 15+11;
		y = 61+7;
		drawSprites(img[44],snDT[44][74],x,y,0,pnDT[44],1,0,0);
		drawSpriteParts(null,0,0,1,GameData.roleImages,pnDT ,this.gameData.roleFrames ,GameData.roleOffsets[0],69,-228,this.gameData.equipStats[GameData.player.figureIndex][0], 0, 0);
	}
	
}
