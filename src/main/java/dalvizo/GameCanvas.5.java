package dalvizo;

import game.BattleData;
import game.GameConstants;
import game.SpriteRenderer;
import game.ValueLookup;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Drawing routines for the inventory, help, about, settings, task and task result screens.
public class GameCanvas extends Canvas implements GameConstants, Runnable
{
    private Graphics graphics;
 
    public GameData gameData;
    
    MIDlet midlet = null;
    
    /**
     * This is the row spacing for text lists and dialog lines.
     */
    int lineHeight = 20;
    /**
     * This is the outline colour for page titles.
     */
    public int backColor = 0xD0A460;

    
    public void drawInventory(Image[][] images, int inventoryX, int inventoryY, short [] char_items, int[] items_count, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, BattleData battle)
    {
        int [] battleControls = gameData.spriteTable;
        String [] iconNames = GameConstants.itemNames;
        graphics.setClip(0,0,240,320);
        graphics.setFont(GameConstants.font);
        
        drawSprites(images[45], unitFrames[45][1], inventoryX, inventoryY, 0, units[45], 1, 0, 0);
        
        // These are x,y pairs per slot, so slot n is at (gridPositions[2n], gridPositions[2n+1]).
        // Slot 1 is at (96,18) from the inventory origin.
        int [] gridPositions = new int[]{22,18, 96,18, 169,18};
        graphics.setClip(0,0,240,320);
        drawUnitPanel(battle, 1, inventoryX + 29, inventoryY+6, images, units, unitFrames, unitParts);
        
            // spriteTable holds five ints per item: +1 is a units[46] entry and +2 the slot
            // colour. So 205, 290 and 310 are items 41, 58 and 62 times 5, matching the items[i]*5
            // lookups in drawTaskResult.
            int grid0_startIdx = 205;
            int grid0_sub = 0;
            if( items_count[grid0_sub] > 0)
            {
                graphics.setColor( battleControls[grid0_startIdx + 2] );
            }
            else
            {
                // An empty slot is shown grey instead of in the item's colour.
                graphics.setColor(0x737376);
            }
            graphics.fillRect(inventoryX+gridPositions[grid0_sub*2], inventoryY+gridPositions[grid0_sub*2+1], 20, 20);
            
            // units[46][k][0] selects the image in images[46], and [1]..[4] give the source
            // region. Anchor 20 is TOP|LEFT.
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
         
            // Unlike the first two slots, this one ignores its count: it always uses its own
            // colour and gets no count label.
            graphics.setColor( battleControls[grid2_startIdx + 2] );
            graphics.fillRect(inventoryX+gridPositions[grid2_sub*2], inventoryY+gridPositions[grid2_sub*2+1], 20, 20);
            SpriteRenderer.drawRegion(images[46][units[46][battleControls[grid2_startIdx + 1]][0]], units[46][battleControls[grid2_startIdx + 1]][1], units[46][battleControls[grid2_startIdx + 1]][2],units[46][battleControls[grid2_startIdx + 1]][3], units[46][battleControls[grid2_startIdx + 1]][4], inventoryX+gridPositions[grid2_sub*2], inventoryY+gridPositions[grid2_sub*2+1], 20, 0, graphics);
        
        graphics.setClip(0,0,240,320);
        graphics.setColor(0);
        
        // Only slots 0 and 1 get a count label, placed right of their icons.
        graphics.drawString("x" + items_count[0],  45 + inventoryX, 20 + inventoryY,20);
        graphics.drawString("x" + items_count[1], 119 + inventoryX , 20 + inventoryY,20);
    }
    
    // Draws up to maxLines entries of text, starting at displayIdx, one below the other.
    private void drawTextLines(String [] text, int displayIdx, int maxLines,int x, int yOffset, int lineHeight, int mask, int outLineMode, int color, int outlineColor)
    {
        if(text != null && text.length > 0)
        {
            int lines = 0;
            // The loop stops at whichever comes first, maxLines entries or the end of the array.
            // lines keeps rows counted from the first shown entry, so a null or empty array draws
            // nothing.
            for(int i=displayIdx; i<displayIdx+maxLines&&i<text.length; i++)
            {
                // Mode 0 draws in the current colour. Any other mode draws with color and
                // outlineColor.
                if( outLineMode == 0 )
                {
                    graphics.drawString(text[i],x,yOffset + lines*lineHeight,mask);
                }
                else
                {
                    drawOutlinedText(text[i],x,yOffset+lines*lineHeight,mask,graphics,GameConstants.font,color,outlineColor);
                }
                lines += 1;
            }
        }
    }
    
     public void drawTextAt(String text, int x, int y, int anchor, int color, Font font)
     {
         applyTextStyle(color, font);
         graphics.drawString(text, x, y, anchor);
     }
     
     public void applyTextStyle(int color, Font font)
     {
         graphics.setColor(color);
         graphics.setFont(font);
         // The clip is reset to the full 240x320 screen so text is never cut by an earlier clip.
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
         
         // The page count rounds up: 23 help lines at 10 per page give 20 plus 3, so 3 pages.
         // gameData.state[25] is the page size and gameData.state[24] the first shown line.
         int extraPos = gameData.helpLines.length % gameData.state[25] == 0 ? 0:1;
         int splitCount = gameData.helpLines.length / gameData.state[25] + extraPos;
         int barHeight = (scrollbarHeight / splitCount);
         
         graphics.setColor(0xD1BFA5);
         graphics.fillRect(scrollbarX,scrollbarY,scrollbarWidth,scrollbarHeight);
         // Integer division turns the first shown line into a page number, and the multiply comes
         // before the divide to keep precision. For 3 pages of 280 px the bar is 93 px, and page 2
         // sits at 18+2*187/2 = 205, so it ends at 298, the track bottom.
         graphics.fillRect(scrollbarX-2,scrollbarY + (gameData.state[24] / gameData.state[25])*(scrollbarHeight-barHeight)/(splitCount-1),scrollbarWidth+4,barHeight);
         
         drawOutlinedText("游戏帮助", 120, 40, 17, graphics, GameConstants.font,0x000000, backColor);
         graphics.setColor(0);
         graphics.setFont(GameConstants.font);
         
         drawTextLines(gameData.helpLines, gameData.state[24], gameData.state[25],20,70,lineHeight,20,0,0xff0000, 0xffffff);
         
         drawSprites(images[44], unitFrames[44][49], 220, 300, 0, units[44], 1, 0, 0);
     }
     
     public void drawAboutPage(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         
         String [] aboutLines = new String[]{"七神器", "v 1.0.0", "内容提供商", "示例内容公司","客服电话：","000-00000000"};         
         
         graphics.setClip(0,0,240,320);
         graphics.setFont(GameConstants.font);
         graphics.setColor(0);
         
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

         graphics.setFont(GameConstants.font);
         graphics.setClip(0,0,240,320);
         graphics.setColor(0);
         
         int xOffset = 46;
         int yOffset = 5;
         int fontWidth = GameConstants.font.stringWidth("背景音乐 : ");
         
         drawOutlinedText("背景音乐 : ", xOffset + 30, 155, 17, graphics, GameConstants.font, 0x000000, backColor);
         drawBarGraph(xOffset + fontWidth, 150, 0, 0xffffff, ValueLookup.getValue((byte)1), 4);
         
         drawSprites(images[44], unitFrames[44][49], 220, 300, 0, units[44], 1, 0, 0);
     }
     
     public void drawSoundPrompt(Image[][] images, int item, int [] newRoles, short[][][] units, short[][][][] unitFrames, short[][][][] unitParts, int[][][] textDisplayParams, int new_offset_x, int NewOffset_y)
     {
         graphics.setColor(0);
         graphics.setClip(0,0,240,320);
         drawSprites(images[44], unitFrames[44][75], 0, 0, 0, units[44], 1, 0, 0);
         graphics.setFont(GameConstants.font);
         graphics.drawString("是否开启声音?", 120, 160, 17);
         
         // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, placing the labels in the lower
         // corners above a 15 px margin.
         graphics.drawString("是", 35, 320-15, 36);
         graphics.drawString("否", 205, 320-15, 40);
     }

     // Draws maxValue rising bars; the first value of them are filled.
     private void drawBarGraph(int x, int y, int color1, int color2, int value, int maxValue)
     {
         int maxWidth = 8;
         
         int height = 4;
         
         graphics.setColor(color1);
         if(value > 0)
         {
             for(int i=0; i<value; i++ )
             {
                 // Bar i is 4+4i tall with its top at y+(maxValue-i)*4, so every bottom lands at
                 // y+4*maxValue+4. With maxValue 4, bars grow from 4 to 16 px on an 11 px pitch.
                 graphics.fillRect(x+i*(maxWidth+3),y+(maxValue-i)*height,maxWidth,height+i*height);
             }
         }
         // Outlines are drawn after the fills so every slot is framed, filled or not. A value
         // above maxValue fills bars beyond the last outline.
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
        
        graphics.setFont(GameConstants.font);

        int upperStateIdx = 0;
        int lowerStateIdx = taskStates.length-1;
        int lowerState = taskStates[param[0]][upperStateIdx];
        
        int allDirUpperState = 0;
        
        // The last pass always overwrites the lowerState read above, so the result is 2 once the
        // first-column sum reaches the row count and 1 otherwise. For example, rows 1,1,0 sum to
        // 2, which is less than 3, giving 1.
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
        // gameData.state[26] counts from 56, so 56 selects textTable row 5.
        graphics.drawString(gameData.textTable[1][gameData.state[26]-56+5][0][0],120,yOffset + 8,Graphics.TOP | Graphics.HCENTER);
        
        xOffset = 15;
        yOffset = 52  ;
        // gameData.currentArea counts from 56, so area 56 uses frame 67.
        drawSprites(images[44], unitFrames[44][67+gameData.currentArea-56], xOffset, yOffset, 0, units[44], 1, 0, 0);
        
        xOffset = 71;
        yOffset = 53  ;
        graphics.setColor(0x946931);
        graphics.fillRect(xOffset, yOffset + 6, 154, 26);
        drawSprites(images[44], unitFrames[44][45], xOffset, yOffset, 0, units[44], 1, 0, 0);
        // The frame depends on both direction and state. For example, dir 2 with lowerState 1
        // picks frame 8+2+8 = 18.
        drawSprites(images[44], unitFrames[44][8+dir+8*lowerState], xOffset + 35, yOffset + 9, 0, units[44], 1, 0, 0);
        
        // dir indexes dirFlag from 0 to 9, where 9 gives an empty label. lowerState, which is 1 or
        // 2 here, picks yellow or green.
        drawOutlinedText(dirFlag[dir], xOffset + 12, yOffset + 9, 0, graphics, GameConstants.font, 0x946932, dirColors[lowerState]);
        
        graphics.setColor(0xFFF799);
        // This shows a one-based position: the row at param[2] out of taskStates.length rows.
        graphics.drawString((param[2]+1)+"/"+(lowerStateIdx+1),xOffset + 100,yOffset + 10,20);
 
        xOffset = 15;
        yOffset = 97 ;
        
        graphics.setColor(0x946931);
        graphics.fillRect(xOffset, yOffset + 6, 210, 191);
        drawSprites(images[44], unitFrames[44][36], xOffset, yOffset, 0, units[44], 1, 0, 0);
        
        // The marker appears only while the current task's first state is positive and the list is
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
        // The track is 141 px tall and uses the same paging as the help page, but over
        // gameData.itemList.
        int scrollbarHeight = 320-179;
        
        int extraPos = gameData.itemList.length % gameData.state[25] == 0 ? 0:1;
        int splitCount = gameData.itemList.length / gameData.state[25] + extraPos;
        int barHeight = (scrollbarHeight / splitCount);
        
        graphics.setColor(0xD1BFA5);
        graphics.fillRect(scrollbarX,scrollbarY,scrollbarWidth,scrollbarHeight);
        graphics.fillRect(scrollbarX-2,scrollbarY + (gameData.state[24] / gameData.state[25])*(scrollbarHeight-barHeight)/(splitCount-1),scrollbarWidth+4,barHeight);
        
        graphics.setColor(0);
        xOffset = 21;
        yOffset = 138;
        drawTextLines(gameData.itemList, gameData.state[24], gameData.state[25],xOffset,yOffset,lineHeight,20,0,0xff0000, 0xffffff);
        
        if(gameData.state[76] == 0)
        {
            drawUnitPanel(battle, 5,  20, 107, images, units, unitFrames, unitParts);
            drawUnitPanel(battle, 6, 196, 107, images, units, unitFrames, unitParts);
            
        }
        
        int frmX = 42;
        int frmY = 110;
        int frmWidth = 162;
        int frmHeight = 86;
        // Any confirm state overlays backdrop 0 in place of the soft-key sprites. Frame 49 is
        // drawn only when gameData.state[43] is not positive.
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

        // State 1 asks whether to accept the task, 4 announces departure and 99 offers an
        // equipment change. Other values draw no dialog.
        if(taskConfirmState == 1)
        {
            graphics.setColor(0xAE8650);
            graphics.fillRect(frmX - 19, frmY - 36 + 7, frmWidth + 34, frmHeight + 72);
            drawSprites(images[44], unitFrames[44][43], frmX - 19, frmY - 36, 0, units[44], 1, 0, 0);
            
            graphics.setColor(0);
            graphics.drawString("确定接受这项任务吗?",120, frmY + 10 + 2 * lineHeight,Graphics.BOTTOM | Graphics.HCENTER);
            
                // The cursor sits left of "是" when taskConfirmValue is 1 and left of "否"
                // otherwise.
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
           
               // This uses the same cursor rule as the accept dialog, with positions fitted to
               // this smaller frame.
               drawSprites(images[44], unitFrames[44][56], taskConfirmValue==1?50:119, 161, 0, units[44], 1, 0, 0);
            
            graphics.drawString("是",frmX + 45,frmY + 51,17);
            graphics.drawString("否",frmX + 108,frmY + 51,17);
        }
     }
     
     public void drawTextPanel(Image[][] images, String [] content, short[][][] units, short[][][][] unitFrames, int item)
     {
         int offset_y = 40;
         graphics.setFont(GameConstants.font);
         graphics.setClip(0,0,240,320);
         drawImageAt(graphics, 0, GameData.backdrops[0], 0, 0, 240, 320);
         graphics.setColor(0xAE8650);
         graphics.fillRect(23, 68+offset_y, 200, 140);
         drawSprites(images[44], unitFrames[44][3], 15, 60+offset_y, 0, units[44], 1, 0, 0);
         
         if(item >= 56 && item <= 61)
         {
             // Items 56 to 61 map to frames item+20, which gives 76 to 81. Other items get no
             // header sprite.
             drawSprites(images[44], unitFrames[44][63+item +13-56], 15, 20+offset_y, 0, units[44], 1, 0, 0);
         }
         graphics.setColor(0);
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
         // A negative odd value gives a remainder of -1, which still takes the odd branch.
         if(background % 2 == 0 )
             tileImage(GameData.backdrops[1], 0, 0, 240, 320);
         else
             tileImage(GameData.backdrops[2], 0, 0, 240, 320);
     }
     
      public void drawHighlightBox(int x, int y, int w, int h, int aniCounter)
      {
          graphics.setColor(0);
          if(aniCounter == 0)
          {
              // Mode 0 fills a box centred on (x,y), then frames it in yellow one pixel wider on
              // each side.
              graphics.fillRect(x-(w>>1),y-(h>>1),w,h);
              graphics.setColor(0xffff00);
              graphics.drawRect(x-(w>>1) - 1,y-(h>>1),w+2,h);
          }
          else if(aniCounter == 1)
          {
              // Mode 1 paints black bands above and below a centred strip of height h. With h=100,
              // the top band covers 0-110 and the bottom band starts at 210 and reaches past the
              // screen bottom.
              graphics.fillRect(0,0,w,(320-h)>>1);
              graphics.fillRect(0,(320+h)>>1,w,(320+h)>>1);
          }
      }
      
      public void drawTaskResult(Image[][] images, int background, int[][][] npcsTalkMaps, short[][][] units, short[][][][] unitFrames, int taskCompleteState, int taskCompleteConfirm, int taskCompCount, int confirmState, int boxSpeed, boolean douDi)
      {
          graphics.setFont(GameConstants.font);
          graphics.setColor(0);
          int[] items = gameData.rewardItems;
          int[] battleControls = gameData.spriteTable;
          
          // From state 2 on, black 60 px bands cover the top and bottom before backdrop 0 is laid
          // over the screen.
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
              // The skip hint appears only once taskCompCount has reached boxSpeed.
              if(taskCompCount >= boxSpeed)
              {
                  drawOutlinedText("按5键跳过",120,320-10,33,graphics,GameConstants.font,0xff0000,0xffffff);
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
                  graphics.fillRect(frmX+0, 85 + (i/3)*(lineHeight+1), 20, 20);
                  
                  SpriteRenderer.drawRegion(images[46][units[46][battleControls[items[i] * 5 + 1]][0]], units[46][battleControls[items[i] * 5 + 1]][1], units[46][battleControls[items[i] * 5 + 1]][2],units[46][battleControls[items[i] * 5 + 1]][3], units[46][battleControls[items[i] * 5 + 1]][4], frmX+0, 85 + (i/3)*(lineHeight+1), 20, 0, graphics);
                  
                  graphics.setColor(0);
                  graphics.drawString(GameConstants.itemNames[items[i]] + " x" + items[i+1],frmX - 40 + (frmWidth>>1), 85 + (i/3)*(lineHeight+2),20);
              }
              
              graphics.setColor(0);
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
              // Only w and h matter in mode 1, so the first two arguments do not affect the bands.
              drawHighlightBox(taskCompleteConfirm,taskCompCount,confirmState,boxSpeed,1);
          }
            
         if(taskCompleteState == 2)
         {
             graphics.setColor(0xAE8650); 
             graphics.fillRect(frmX, frmY, frmWidth, frmHeight);
             drawSprites(images[44], unitFrames[44][42], frmX, frmY, 0, units[44], 1, 0, 0);
             
             graphics.setColor(0);
             // Two 20 px lines start at 160-24 = 136, so the pair sits just above screen centre.
             // Anchor 17 is TOP|HCENTER.
             drawTextLines(new String[]{"角色重伤昏倒","重新来挑战吧!"}, 0, 2,120, 160 - lineHeight - 4, lineHeight,17,0,0xff0000,0xffffff);
         }
      }
}
