package dalvizo;
import game.BattleData;
import game.Character;
import game.GameConstants;
import game.Player;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements GameConstants, Runnable
{
	private Graphics graphics;
	public GameData gameData;
	MIDlet midlet = null;
	int lineHeight = 20;
	int tick = 0;
	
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
    	
    	// The clip is reset to the full 240x320 screen so an earlier narrower clip does not cut
    	// the panel.
    	graphics.setClip(0, 0, 240, 320);//调整裁剪区
		drawSprites(sprites[44], spriteParams2[44][75], 0, 0, 0, spriteParams[44], 1, 0, 0);//背景
		// Shop id 56 maps to sprite 67, so shop ids are offset by 11.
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
		// Rows stop at the visible count layoutParams[3], or when keyState has fewer than j+1
		// triples.
		for (int j=0;j<layoutParams[3]&&keyState.length>=(j+1)*3;j++)
		{
			// keyState holds triples per entry: slot 0 is the type and slot 2 is a level slot. The
			// row is the selected index minus layoutParams[2] (the cursor's row in the window)
			// plus j. For example, selection 7, cursor row 2 and j 0 give entry 5, which is
			// keyState[15].
			magicType=keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)];
			// A negative level slot skips the lookup, so magicLev keeps the value from the
			// previous row, or 0 on the first row.
			if(keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)+2]>=0)
			{
				magicLev=upLevExp[keyState[3*(equipList[unitIndex][ids[unitIndex]][2]-layoutParams[2]+j)+2]+2];
			}
			
			//绘制物品图标
			graphics.setColor(equipArray[magicType*5+2]);
			graphics.fillRect(prefixX+leftBracketX, prefixY+paraY+j*selH, 20, 20);
	        SpriteRenderer.drawFrame(sprites[46][spriteParams[46][equipArray[magicType*5+1]][0]], spriteParams[46][equipArray[magicType*5+1]][1],
	        		                      spriteParams[46][equipArray[magicType*5+1]][2],  
	        		                      spriteParams[46][equipArray[magicType*5+1]][3],
	        		                      spriteParams[46][equipArray[magicType*5+1]][4], prefixX+leftBracketX, prefixY+paraY+j*selH,20, 0, graphics);
	        //绘制物品名称
	        graphics.setColor(0);
	        // Only types 5 to 32 show a level suffix.
	        if(magicType>=5&&magicType<=32)
	        {
                graphics.drawString(ITEM_NAMES[magicType]+" "+magicLev+"级", prefixX+leftBracketX+24, prefixY+paraY+j*selH, Graphics.TOP|Graphics.LEFT);
	        }
	        else
	        {
	        	 graphics.drawString(ITEM_NAMES[magicType], prefixX+leftBracketX+24, prefixY+paraY+j*selH, Graphics.TOP|Graphics.LEFT);
	        }
		}
		// The unit panel is drawn on the cursor row, layoutParams[2], of the visible window.
		drawUnitPanel(selectedUnit,0,prefixX+leftBracketX, prefixY+paraY+layoutParams[2]*selH, sprites,spriteParams,spriteParams2,spriteParams3);
		//绘制滑轮
		int scrolePage=keyState.length/3/layoutParams[1];
		int indexPage=equipList[unitIndex][ids[unitIndex]][2]/layoutParams[1];  
		int roolSize=3;
		int deviceLength=89; 
		int prefix_x=prefixX+195;
        int prefix_y=prefixY-4;
        if(scrolePage>1)
        {
            graphics.setColor(0xd1bfa5);
        	graphics.fillRect(prefix_x,prefix_y , roolSize, deviceLength);
        	// The track is 89 px and the thumb is 20 px, so the offset spans 0 to 69. Page 2 of 6
        	// gives 69*2/5 = 27. The scrolePage>1 guard keeps the divisor nonzero.
        	graphics.fillRect(prefix_x-2,prefix_y+(deviceLength-20)*indexPage/(scrolePage-1) , 4+roolSize, 20);
        }
        
        int sp_x=25-5;
        int sp_y=249-33;
        int paraY_2 =0;
        
        int upLevParaY=249-33;
        int[] magicArray=null;
        graphics.setColor(0);
        if(keyState.length>0)
	    {
			magicType=keyState[3*equipList[unitIndex][ids[unitIndex]][2]];
			if(keyState[3*(equipList[unitIndex][ids[unitIndex]][2])+2]>=0)
			{
				magicLev=upLevExp[keyState[3*(equipList[unitIndex][ids[unitIndex]][2])+2]+2];	
			}
			// magicArray is only set when the list is non-empty, and both tabs check
			// keyState.length before reading it. A negative first entry is shown as max level.
			magicArray=gameData.nextUpgrade(magicType,magicLev);
	    }
        
		if(tabIndex==0)
		{
			graphics.setColor(0xffffff);
			graphics.drawString("按0键查看升级所需", 120, upLevParaY+3*lineHeight, Graphics.TOP|Graphics.HCENTER);
			drawSprites(sprites[44], spriteParams2[44][82], sp_x+108, upLevParaY+3+1*lineHeight, 0, spriteParams[44], 1, 0, 0);
			//绘制升级文字信息
			graphics.setColor(0);
			// Upgrade text needs a non-empty list and a positive count field on the selected
			// entry.
			if(keyState.length>0&&equipList[unitIndex][ids[unitIndex]][0]>0)
			{
				graphics.drawString(equipName[magicType][1],  sp_x+10, upLevParaY, Graphics.LEFT|Graphics.TOP);
			
				// substring(4, 6) needs the name to be at least 6 characters long, or it throws
				// StringIndexOutOfBoundsException.
				graphics.drawString(equipName[magicType][1].substring(4, 6)+"："+"+"+gameData.effectValue(magicType, magicLev), sp_x+10, upLevParaY+1*lineHeight, Graphics.LEFT|Graphics.TOP);
			    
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
					// A makeNess row is (item id, count) pairs with the money cost last. Materials
					// stop at length-4. For a row of length 10, i takes 0, 2 and 4, so three
					// materials are drawn and entry 9 is the money.
					int costIndex=makeNess[magicType].length-1;//最后一项为所需金钱
					for(int i=0;i<makeNess[magicType].length-4;i+=2)
					{
						graphics.setColor(gameData.itemInfo[makeNess[magicType][i]*5+2]);
						// i>>1 turns the pair index into a 16 px row number.
						graphics.fillRect(sp_x, sp_y+(i>>1)*16,16,16);
						SpriteRenderer.drawFrame(sprites[46][spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][0]], spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][1],
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][2],  
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][3],
			        		                      spriteParams[46][gameData.itemInfo[makeNess[magicType][i]*5+1]][4], sp_x, sp_y+(i>>1)*16,20, 0, graphics);
						graphics.setColor(0);
						graphics.drawString(ITEM_NAMES[makeNess[magicType][i]], sp_x+32, upLevParaY+(i>>1)*16, Graphics.LEFT|Graphics.TOP);
						
						int value = gameData.countItem(makeNess[magicType][i],gameData.inventory);
						// Red marks a material the player holds less of than required.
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

					// The amount is offset by the label width so it follows "花费金钱:" on the same
					// line.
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
		// Any nonzero state first covers the panel with the background, then draws the box, so the
		// message sits on top.
		if(snapFlag>0)//显示提示框背景
		{
		   drawImageAt(graphics, 0, GameData.backgrounds[0], 0, 0, 240, 320);
          	graphics.setColor(0xae8650);
       		graphics.fillRect(alert_x,alert_y, alert_w, alert_h);
       		drawSprites(sprites[44], spriteParams2[44][42], alert_x,alert_y,  0,spriteParams[44], 1, 0, 0);
		}
		
		graphics.setColor(0);
		switch(snapFlag)
		{
		    case 1:
               // status[17] is progress toward status[18]. Success text shows once progress
               // reaches the target.
               if(gameData.status[17]>=gameData.status[18])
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
               fillBar(front_Ox,front_y,front_LimitLen,front_h, gameData.status[17], gameData.status[18],gradientColor(gameData.status[17], gameData.status[18]));
               // The border blinks on even values of status[19].
               if(gameData.status[19]%2==0)//进度条边框闪烁
                {
        	        graphics.setColor(0xffffff);
        	        graphics.drawRect(front_Ox-2,front_y-2, front_LimitLen+3, front_h+3);
                }
               break;
		    case 2:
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
        drawImageAt(graphics,0,GameData.backgrounds[0],0,0, w, h);
		drawSprites(sprites[44], spriteParams2[44][3], 12, prefixY, 0,spriteParams[44], 1, 0, 0);
		drawSprites(sprites[44], spriteParams2[44][79], 0, prefixY-45, 0,spriteParams[44], 1, 0, 0);
		graphics.setColor(0);
		graphics.drawString("你需要进行什么操作?", 120, prefixY+15, Graphics.HCENTER|Graphics.TOP);
		for (i = 0;i < gameData.commands.length;i++ )
        {		
        	// Rows are 25 px apart from y 110. The selected row gets a red frame, then a fill in
        	// the theme colour chosen by status[4].
        	if(i==mapCommandMatrix[commandLevel][2])//当前选中项
        	{ 
        		graphics.setColor(0xff0000);	
        		graphics.fillRect(49,110+i*25-2,74,24);
        		graphics.setColor(THEME_COLORS[gameData.status[4]]);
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
		// The held count and the quantity tab always use the list tab's selection,
		// mapBuyCheckIndex[0][2].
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
					int mVal=mapBuyItemList[2*(mapBuyCheckIndex[tabIndex][2]-layoutParams[2]+i)];
					// The price is shown as its absolute value, so negative prices display the
					// same as positive ones.
					int moVal = Math.abs(mapBuyItemList[2*(mapBuyCheckIndex[tabIndex][2]-layoutParams[2]+i)+1]);
					//绘制物品图标
					graphics.setColor(equipArray[mVal*5+2]);
			        graphics.fillRect(menuQuery_x+rolePosx+9, menuQuery_y+82+paraY+i*selH, valHeight, valHeight);
			        
			        SpriteRenderer.drawFrame(sprites[46][spriteParams[46][equipArray[mVal*5+1]][0]], spriteParams[46][equipArray[mVal*5+1]][1], spriteParams[46][equipArray[mVal*5+1]][2], spriteParams[46][equipArray[mVal*5+1]][3], spriteParams[46][equipArray[mVal*5+1]][4], menuQuery_x+rolePosx+9,  menuQuery_y+82+paraY+i*selH, 20, 0, graphics); 
			        //绘制物品名称与价格
			        graphics.setColor(0);
			        graphics.drawString(ITEM_NAMES[mVal], menuQuery_x+rolePosx+9+24,  menuQuery_y+82+paraY+i*selH, Graphics.TOP|Graphics.LEFT);
			        graphics.drawString("$"+moVal, 145,  menuQuery_y+82+paraY+i*selH, Graphics.TOP|Graphics.LEFT); 
				}
		        graphics.setColor(0xffffff);
				// tick cycles 0 to 9, and the text shows on odd values, so it blinks every other
				// frame.
				tick++;
				if(tick>=10)
				{
					tick = 0;
				}
		        if(tick%2==1)//提示文字闪烁
			    {
				   graphics.drawString("按0键可购买金钱", 120, 318, Graphics.BOTTOM|Graphics.HCENTER);
			    }
			    
			    drawUnitPanel(selectedUnit,0,menuQuery_x+rolePosx+9, menuQuery_y+82+paraY+layoutParams[2]*selH, sprites,spriteParams,spriteParams2,spriteParams3);
		    	drawSprites(sprites[44], spriteParams2[44][48], 0, 300, 0,spriteParams[44], 1, 0, 0);
		    	drawSprites(sprites[44], spriteParams2[44][49], 220, 300, 0,spriteParams[44], 1, 0, 0);
	            break;
		    case 1://购买数量
		    	int itemPrice = mapBuyItemList[2*mapBuyCheckIndex[0][2]+1];
		    	graphics.setColor(0);
				graphics.drawString(ITEM_NAMES[mapBuyItemList[2*mapBuyCheckIndex[0][2]]], 120, menuQuery_y+87+10, Graphics.TOP|Graphics.HCENTER);
		    	graphics.drawString("购买数量:", rolePosx+30, 150, Graphics.LEFT|Graphics.TOP);
		    	graphics.drawString(""+mapBuyCheckIndex[tabIndex][0], 145, 162, Graphics.BOTTOM|Graphics.HCENTER);
		    	graphics.drawString("购买花费:", rolePosx+30, 190, Graphics.LEFT|Graphics.TOP);
		    	// The cost is count times price, shown without sign.
		    	graphics.drawString(""+java.lang.Math.abs(mapBuyCheckIndex[tabIndex][0]*itemPrice), 145, 190, Graphics.TOP|Graphics.HCENTER);
		    	// Only item ids above 32 show the unit panel here.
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
		// mapBuyItemList is (item id, price) pairs. 94 is the 114 px track minus the 20 px thumb.
		// With 11 items and index 5, 94*5/10 = 47. The len>1 guard avoids dividing by zero.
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
			drawImageAt(graphics, 0, GameData.backgrounds[0], 0, 0, 240, 320);
          	graphics.setColor(0xae8650);
       		graphics.fillRect(alert_x,alert_y, alert_w, alert_h);
       		drawSprites(sprites[44], spriteParams2[44][42], alert_x,alert_y,  0,spriteParams[44], 1, 0, 0);
		}
		graphics.setColor(0);
        switch(snapFlag)
		{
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
        // The bar shows red on one frame in three, when status[67]%3 is 1.
        if(gameData.status[67]%3==1)
        {
            graphics.setColor(0xff0000);
        }
        // 183 px scaled by hp, so 50/100 gives 91 px. hp[1] must be nonzero.
        graphics.fillRect(baseLine+45, fontHeight+hpBottomPara_y,183*selChaData.hp[0]/selChaData.hp[1], 4);//血条
        graphics.setColor(0x89DB);
        
        // The clip limits the gauge to stats[10] percent of 101 px, so 50 gives 50 px. Segments
        // drawn beyond it are cut off.
        graphics.setClip(baseLine+44, fontHeight+27, 101*selChaData.stats[10]/100, spiritH);
        
    	//按等级分块绘制
    	int uLength=0;
		// Gauge entries 1 to 4 are segment counts per colour, 10 px each, drawn left to right. The
		// first zero ends the gauge, and a negative skill id draws nothing.
		for(int i=1;i<5&&selChaData.skills[0][0]>=0&&mapSkillList[selChaData.skills[0][0]][i]!=0;i++)
    	{
    		for(int j=0;j<mapSkillList[selChaData.skills[0][0]][i];j++)
    		{
    			graphics.setColor(spiritColor[i-1]);
	            graphics.fillRect(baseLine+45+uLength+j*10, fontHeight+26+1, 10, spiritH);
    		}	
    		uLength=uLength+10*mapSkillList[selChaData.skills[0][0]][i];
    	}
    	
        // The clip is reset before the borders, otherwise the narrowed gauge clip would hide them.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawRect(baseLine+44, fontHeight+20, 184, 5);
        graphics.drawRect(baseLine+44, fontHeight+26, selChaData.stats[11], 5);
        
        int imgID=10;        
        // The marker sits just past the right edge of the stats[11]-wide border.
        SpriteRenderer.drawFrame(sprites[45][spriteParams[45][imgID][0]], spriteParams[45][imgID][1], spriteParams[45][imgID][2], spriteParams[45][imgID][3], spriteParams[45][imgID][4], baseLine+44+selChaData.stats[11]+1, fontHeight+26+0, 20, 6, graphics);
        
        //显示状态效果及其数值
        for(int i=0;i<gameData.buffs.length&&gameData.buffs[i]>=5;i+=gameData.buffStride)
    	{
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
	    // Only characters with type 13 or more get a name and bar.
	    if(sCharacter.type>=13)
	    {
	    	levelNum=sCharacter.type;
	    	value=sCharacter.hp[0];
	    	max=sCharacter.hp[1];
	    	graphics.setColor(0xff0000);
	    	drawOutlinedText(gameData.labels[levelNum], 49, 256, Graphics.TOP|Graphics.HCENTER, graphics, FONT, 0xff0000, 0xffffff);
            graphics.setColor(0,255,0);//绘制血条
            // The bar flashes red when status[68]%3 is 1.
            if(gameData.status[68]%3==1)
            {
                graphics.setColor(0xff0000);
            }
            // The bar width scales with hp over 118 px, so 30/60 gives 59. max must be nonzero.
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
			// The colour is restored afterwards, but the font stays set to the one passed in.
			int prevColor = g.getColor();
			g.setFont(font);
			// 四个方向的描边偏移量
			final int[][] offsets = {
			{0,-1},{0,1},  {-1, 0},{1, 0}
			};
			// 先绘制轮廓
			g.setColor(outlineColor);
			// Only four one-pixel offsets are drawn, so diagonal corners of the outline are not
			// filled.
			for(int i=0; i<offsets.length; i++) {
			g.drawString(text, x+offsets[i][0], y+offsets[i][1], anchor);
			}
			
			// 绘制主文本
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
			
			g.setColor(prevColor);
	}
}
