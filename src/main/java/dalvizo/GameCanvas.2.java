package dalvizo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import game.BattleData;
import game.GameConstants;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the equipment comparison, new-game confirmation, stage and text overlays onto the shared
 * graphics context, using a fixed 240x320 screen layout.
 */
public class GameCanvas extends Canvas implements GameConstants, Runnable
{
	int         lineHeight   = 20;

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
		int[][] i_attrs = gameData.itemDisplay;
		short[][] s_att = gameData.weaponStats;
		int[][] i_bgcolor = gameData.magicColors;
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
		// Inventory records are 7 shorts each: id, count, level, then magic slots. The item type
		// is id / 100, and a count of 0 or less means the cell is empty.
		int idh = i_cur[2] * 7;
		int type = s_attr[idh] / 100;
		// The equipped item of this type goes in the left column and the selected item in the
		// right. An empty selection shows every equipped item instead.
		if (s_attr[idh + 1] > 0)
		{
			drawSprites(j_img[44], s_frames[44][33], 13, i_starY, 0, s_skin[44], 1, 0, 0);
			if (s_unit[type][0] >= 0)
			{
				i_min = s_unit[type][0] - GameConstants.ITEM_ID_BASE[type];
				short i_lv = s_unit[type][2];
				// Each item has three ints in i_attrs: icon index, background colour and name
				// colour, so i_min * 3 + 2 picks the name colour.
				graphics.setColor(i_attrs[type][i_min * 3 + 2]);
				graphics.drawString(s_name[type][i_min], 22, i_starY + 6, 20);
				graphics.setColor(0x000000);
				if (type == 0)
				{
					// For weapons, stat 8 picks the attack text colour: 0 is red, 1 is cyan,
					// anything else is black.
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
					graphics.drawString("攻击: " + (GameData.player.baseAttack[0] + gameData.weaponBonus(0, GameData.player.equipped[0])), 17, i_starY + 6 + i_lineHeight, 20);
					graphics.setColor(0x000000);
					graphics.drawString("魔法: ", 17, i_starY + 6 + 2 * i_lineHeight, 20);
					// Stat 5 is the number of magic slots. Each slot box is 27 px further right,
					// so slot 2 starts at x = 21 + 54 = 75.
					for (int i = 0; i < s_att[i_min][5]; i++)
					{
						if (s_unit[type][3 + i] == 0)
						{
							graphics.setColor(0x9E9E9E);
						}
						else
						{
							// A slot value encodes a colour row and a 1-based column. For example,
							// 203 gives row 2, column index 2. A value of 0 is an empty slot,
							// drawn grey with icon 0.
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
					graphics.drawString("防御:" + (gameData.armorStats[type][i_min][0] + gameData.armorBonus(i_min, i_lv)), 12, i_starY + 6 + i_lineHeight, 20);
					graphics.drawString("火耐:" + gameData.armorStats[type][i_min][1], 12, i_starY + 6 + 2 * i_lineHeight, 20);
					graphics.drawString("冰耐:" + gameData.armorStats[type][i_min][2], 12, i_starY + 6 + 3 * i_lineHeight, 20);
				}
			}
			drawSprites(j_img[44], s_frames[44][56], 109, 33, 0, s_skin[44], 1, 0, 0);
			drawSprites(j_img[44], s_frames[44][56], 109, 64, 0, s_skin[44], 1, 0, 0);
			i_min = s_attr[idh] - GameConstants.ITEM_ID_BASE[type];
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
				graphics.drawString("防御:" + (gameData.armorStats[type][i_min][0] + gameData.armorBonus(i_min, i_lv)), 137, i_starY + 6 + i_lineHeight, 20);
				graphics.drawString("火耐:" + gameData.armorStats[type][i_min][1], 137, i_starY + 6 + 2 * i_lineHeight, 20);
				graphics.drawString("冰耐:" + gameData.armorStats[type][i_min][2], 137, i_starY + 6 + 3 * i_lineHeight, 20);
			}
		}
		else
		{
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
				if (s_unit[i][0] - GameConstants.ITEM_ID_BASE[type] >= 0)
				{
					type = s_unit[i][0] / 100;
					idh = (s_unit[i][0] - GameConstants.ITEM_ID_BASE[type]) * 3;
					graphics.setColor(i_attrs[type][idh + 2]);
					graphics.drawString(s_name[type][s_unit[i][0] - GameConstants.ITEM_ID_BASE[type]], i_pos[type][0] + 5 + 17, i_pos[type][1], 20);
					graphics.setColor(i_attrs[type][idh + 1]);
					graphics.fillRect(i_pos[type][0], i_pos[type][1], 20, 20);
					SpriteRenderer.drawRegion(j_img[46][s_skin[46][i_attrs[type][idh]][0]], s_skin[46][i_attrs[type][idh]][1], s_skin[46][i_attrs[type][idh]][2], s_skin[46][i_attrs[type][idh]][3],
							s_skin[46][i_attrs[type][idh]][4], i_pos[type][0], i_pos[type][1], 20, 0, graphics);
				}
			}
			// i_ucpos has only three positions, so this slot count must not exceed 3.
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
		// s_attr must hold a 7-short record for every visible cell, including cells past the last
		// item, because the count field is read for each one.
		for (int i = 0; i < i_ctrl[1] * i_ctrl[3]; i++, idz++)
		{
			idh = idz * 7;
			if (s_attr[idh + 1] > 0)
			{
				idx = s_attr[idh] / 100;
				idv = (s_attr[idh] - GameConstants.ITEM_ID_BASE[idx]) * 3;
				idv = i_attrs[idx][idv];
				graphics.setColor(i_attrs[idx][(s_attr[idh] - GameConstants.ITEM_ID_BASE[idx]) * 3 + 1]);
				// Cells are 22 px apart. Column c, row r is drawn at x = 22 + 22c, y = 125 + 22r.
				graphics.fillRect(i_starX + i_gapX + i % i_ctrl[1] * 22, i_starY + i_gapY + 5 + i / i_ctrl[1] * 22, 20, 20);
				SpriteRenderer.drawRegion(j_img[46][s_skin[46][idv][0]], s_skin[46][idv][1], s_skin[46][idv][2], s_skin[46][idv][3], s_skin[46][idv][4], i_starX + i_gapX + i % i_ctrl[1] * 22,
						i_starY + i_gapY + 5 + i / i_ctrl[1] * 22, 20, 0, graphics);
			}
		}
		// The cursor uses the same 22 px grid: column i_ctrl[0], page row i_ctrl[2].
		drawActorParts(c_battleData, 0, i_ctrl[0] * 22, i_ctrl[2] * 22, j_img, s_skin, s_frames, s_layers);

		drawSprites(j_img[44], s_frames[44][38], 11, 247, 0, s_skin[44], 1, 0, 0);
		graphics.setColor(0x000000);
		int[] i_sk = gameData.getActiveSets();

		// active set bonuses, one line per bonus
		int i_width;
		int l_tab = 0;
		for (int i = 0; i < i_sk.length; i++)
		{
			if (i_sk[i] >= 0)
			{
				// Entry 0 of a bonus text is a count that must parse as an integer, or parseInt
				// throws. Counts above 1 are shown before the suffix. Each set owns two bonus
				// entries, hence the index / 2.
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
				// Every remaining text gets its own line. l_tab keeps growing across sets, so
				// later sets continue below earlier ones.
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
		// Page 1 asks for confirmation and page 2 reports completion. Both first dim the screen
		// and draw the dialog box.
		if ( i_page > 0)
		{
			drawImageAt( graphics, 0, GameData.overlayImages[0], 0, 0, 0 + 240, 0 + 320);
			graphics.setColor(0xAE8650);
			graphics.fillRect( i_starX, i_starY, i_gapX, i_gapY);
			drawSprites(j_img[44], s_frames[44][65], i_starX, i_starY, 0, s_skin[44], 1, 0, 0);
		}
		graphics.setColor(0x000000);
		if (i_page == 1)
		{
			// The selector sits over "yes" at x 60 when i_xy is 1, otherwise over "no" at x 123.
			drawSprites(j_img[44], s_frames[44][56], i_xy == 1 ? 60 : 60 + 63, 161, 0, s_skin[44], 1, 0, 0);
			graphics.drawString("是否更换?", 120, i_starY + 23, 17);
			graphics.drawString("是", i_starX + 45, i_starY + 51, 17);
			graphics.drawString("否", i_starX + 108, i_starY + 51, 17);
		}
		else if (i_page == 2)
		{
			graphics.drawString("装备更换完成!", i_starX + (i_gapX >> 1), i_starY + (i_gapY >> 1), 17 | 16);
		}
	}

	public void drawNewGameConfirm(Image[][] j_img, short[][][][] s_units, short[][][][] s_frames, short[][][] s_layers,
								   short[] s_cur, int[] i_menu, int i_page, int i_param, int i_rtn)
	{
		graphics.setFont(GameConstants.FONT);
		graphics.setClip(0, 0, 240, 320);
		SpriteRenderer.fillRect(0, 0, 240, 320, 0, graphics);
		drawSprites(j_img[44], s_frames[44][75], 0, 0, 0, s_layers[44], 1, 0, 0);

		// The page frame is confined to a 20 px inset. The full clip is restored before the border
		// so the border is not cut off.
		graphics.setClip(0 + 20, 0 + 20, 240 - 20 * 2, 320 - 20 * 2);
		drawSprites(j_img[47], s_frames[47][i_page], 0, 0, 0, s_layers[47], 1, 0, 0);
		graphics.setClip(0, 0, 240, 320);
		drawSprites(j_img[48], s_frames[48][0], 0, 0, 0, s_layers[48], 1, 0, 0);
		drawActorParts(GameData.menuActor, 4, 0, 0, j_img, s_layers, s_frames, s_units);
		drawActorParts(GameData.menuActor, 5, 0, 0, j_img, s_layers, s_frames, s_units);
		// The animated frame is chosen from 9 onward according to the menu tick.
		drawSprites(j_img[48], s_frames[48][9 + SpriteRenderer.frameIndex(i_menu[0], GameConstants.ANIM_PERIOD)], 120, 287, 0, s_layers[48], 1, 0, 0);
		int i_gapX = 0 + 42;
		int i_gapY = 110;
		int i_width = 0 + 162;
		int i_height = 0 + 86;
		if (i_param == 1)
		{
			drawImageAt( graphics, 0, GameData.overlayImages[0], 0, 0, 0 + 240, 0 + 320);
			graphics.setColor(0xAE8650);
			graphics.fillRect(i_gapX, i_gapY, i_width, i_height);
			graphics.setColor(0x000000);
			drawSprites(j_img[44], s_frames[44][42], i_gapX, i_gapY, 0, s_layers[44], 1, 0, 0);
			graphics.drawString("新游戏会清除存档!", i_gapX + (i_width >> 1), i_gapY + 3 + (i_height >> 1) - lineHeight, 17 | 16);
			graphics.drawString("确定新游戏吗!", i_gapX + (i_width >> 1), i_gapY + (i_height >> 1) + 3, 17 | 16);
			// i_rtn of 1 puts the selector on "yes", any other value puts it on "no".
			drawSprites(j_img[44], s_frames[44][56], 0 + (i_rtn == 1 ? 60 : 60 + 63), 87 + 74, 0, s_layers[44], 1, 0, 0);
			graphics.drawString("是", 76 + 11, 87 + 74, 20);
			graphics.drawString("否", 76 + 63 + 11, 87 + 74, 20);
		}
	}

	public void drawStageScene(Image[][] j_img, short[][][][] s_units, short[][][][] s_frames, short[][][] s_layers,
			short[] s_cur, int[] i_menu, int i_page)
	{
		graphics.setClip(0, 0, 240, 320);
		drawSprites(j_img[44], s_frames[44][75], 0, 0, 0, s_layers[44], 1, 0, 0);
		drawSprites(j_img[47], s_frames[47][i_page], 0 + 120, 0 + 160, 0, s_layers[47], 1, 0, 0);
	}

	public void fillAlphaRect(int i_alphaTransparent, int i_rectColor, int i_x, int i_byteReadOffset, int i_l_y,
			int i_t_y)
	{
		// Corners run clockwise from (x, y), using the third argument as width and the fourth as
		// height.
		int[][] i_rect = { { i_x, i_l_y + i_x, i_l_y + i_x, i_x }, { i_byteReadOffset, i_byteReadOffset, i_byteReadOffset + i_t_y, i_byteReadOffset + i_t_y } };
		DirectGraphics dg = null;
		dg = DirectUtils.getDirectGraphics(graphics);
		graphics.setClip(0, 0, i_l_y, i_t_y);
		// partial alpha goes through a filled ARGB polygon, full alpha is a plain rectangle
		if ( i_alphaTransparent < 0xff && i_alphaTransparent > 0)
		{
			dg.fillPolygon( i_rect[0], 0, i_rect[1], 0, 4, ((i_alphaTransparent & 0xFF) << 24) + i_rectColor);
		}
		else if (i_alphaTransparent > 0)
		{
			graphics.setColor(i_rectColor);
			graphics.fillRect(i_x, i_byteReadOffset, i_l_y, i_t_y);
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
			// Lines are stacked around the given y. With 3 lines, a line height of 20 and y = 160,
			// they are drawn at 140, 160 and 180. Two lines land at 140 and 160.
			drawOutlinedText( s_tt[i], i_starOffsetX, i_starOffsetY - ( s_tt.length >> 1) * i_lineHeight + i * i_lineHeight, 17, graphics, GameConstants.FONT, 0, i_txtColor);
		}
	}

	private Graphics graphics;
	public GameData gameData;
}
