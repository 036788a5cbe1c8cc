package dalvizo;

import game.BattleData;
import game.GameConstants;
import game.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements GameConstants, Runnable {

    private Graphics graphics;
    public GameData gameData;
    MIDlet midlet = null;

    int lineHeight = 20;

    /**
     * 锻造界面
     *
     * @param forge_state 提示框: 0 无, 2 材料不足, 3 装备箱已满, 4 加工中, 5 余额不足, 6 已经满级
     */
    public void drawEnhanceScreen(Image[][] temp_image, int equip_col_id, int[] equip_item, short[] my_equip, short[][][] imageInfo, short[][][][] sprites, short[][][][] aniData, short[] material, int[][][] card_col, int forge_state, int forge_option, int[] g_column, BattleData battleData) {
        int temp_id = 0;
        graphics.setFont(GameConstants.FONT);

        //equip position
        int card_col_y = 105;

        int[][] itemStyles = gameData.itemStyles;
        int[][][] recipes = gameData.recipes;
        short[] enhanceLevels = gameData.enhanceLevels;
        String[][] itemNames = gameData.itemNames;

        String[] forge_type = new String[]{"\u9879\u94fe\u5f3a\u5316"};
        String material_bit = " \u5f3a\u5316\u7b49\u7ea7 ";

        int gradient_color = 0;
        // The clip is reset to the full 240x320 screen so a narrower clip left by earlier drawing
        // does not cut this screen.
        graphics.setClip(0, 0, 240, 320);

        {
            //bottom
            drawSprites(temp_image[44], sprites[44][75], 0, 0, 0, imageInfo[44], 1, 0, 0);
            //list Line
            drawSprites(temp_image[44], sprites[44][67 + gameData.tabIndex - 56], 15, 52, 0, imageInfo[44], 1, 0, 0);
            drawSprites(temp_image[44], sprites[44][37], 15, 13, 0, imageInfo[44], 1, 0, 0);

            graphics.setColor(0);

            // Anchor 17 is TOP | HCENTER, so the title is centered on x 120. Anchor 20, used for
            // the list text, is TOP | LEFT.
            graphics.drawString(gameData.texts[1][1][equip_col_id][equip_item[equip_col_id]], 120, 20, 17);
            {
                // In the stats view, four highlight sprites sit behind the comparison lines, one
                // lineHeight (20 px) apart starting at y 215.
                if (forge_option == 0) {
                    int lightid = 0;
                    for (lightid = 0; lightid < 4; lightid++) {
                        drawSprites(temp_image[44], sprites[44][82], 136, 215 + lightid * lineHeight, 0, imageInfo[44], 1, 0, 0);
                    }
                }
                drawSprites(temp_image[44], sprites[44][41], 100, 54, 0, imageInfo[44], 1, 0, 0);
                graphics.setColor(0);
                // forge_type has a single entry, so this line requires equip_col_id to be 0.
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
                // Stops drawing rows once the array holds fewer than itemid + 1 seven-short
                // records.
                if (my_equip.length >= (itemid + 1) * 7) {
                    int cardItemx = 0;
                    int iCardTemp = 0;
                    // Rows start at the selected record minus the cursor row g_column[2], so the
                    // selection lands on the cursor row. Each record is 7 shorts. Example:
                    // selected record 5, cursor row 2 and itemid 0 give record 3, which starts at
                    // offset 21.
                    iCardTemp = ((card_col[equip_col_id][equip_item[equip_col_id]][2] - g_column[2] + itemid) * 7);
                    cardItemx = my_equip[iCardTemp] / 100;
                    // An item id divided by 100 picks the category, and subtracting that
                    // category's CATEGORY_BASE gives the index inside it. itemStyles keeps three
                    // ints per item (image style, background color, name color), which is why the
                    // index is multiplied by 3.
                    card_type = (my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]) * 3;

                    graphics.setColor(itemStyles[cardItemx][card_type + 1]);
                    graphics.fillRect(line_list_x + card_item_x, card_col_y + card_item_y + itemid * card_animation, 20, 20);

                    Painter.draw(temp_image[46][imageInfo[46][itemStyles[cardItemx][card_type]][0]], imageInfo[46][itemStyles[cardItemx][card_type]][1], imageInfo[46][itemStyles[cardItemx][card_type]][2], imageInfo[46][itemStyles[cardItemx][card_type]][3], imageInfo[46][itemStyles[cardItemx][card_type]][4], line_list_x + card_item_x, card_col_y + card_item_y + itemid * card_animation, 20, 0, graphics);
                    // Names and levels are drawn only for column 0. Other columns show just the
                    // colored icon.
                    if (equip_col_id == 0) {
                        if (my_equip[iCardTemp + 6] == 1) {
                            graphics.setColor(itemStyles[cardItemx][card_type + 2]);
                            graphics.drawString(itemNames[cardItemx][my_equip[iCardTemp] - CATEGORY_BASE[cardItemx]], line_list_x + card_item_x + 24, card_col_y + card_item_y + itemid * card_animation, 20);

                            graphics.setColor(0);
                            out_card_animation = material_bit + my_equip[iCardTemp + 2];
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
            // Drawn at the cursor row's y, with rows 23 px (card_animation) apart.
            drawUnitPanel(battleData, 0, line_list_x + card_item_x, card_col_y + card_item_y + g_column[2] * card_animation, temp_image, imageInfo, sprites, aniData);
            int num_page, present_page;
            // g_column[1] is the number of records per page. Integer division leaves a partial
            // last page out of the count.
            num_page = my_equip.length / 7;
            num_page /= g_column[1];
            present_page = card_col[equip_col_id][equip_item[equip_col_id]][2] / g_column[1];
            {
                int cur_start_x, cur_start_y, col_height, col_width;
                cur_start_x = line_list_x + 189 + 15;
                cur_start_y = card_col_y - 4;
                col_height = 71;
                col_width = 3;
                if (num_page > 1) {
                    graphics.setColor(0xD1BFA5);
                    graphics.fillRect(cur_start_x, cur_start_y, col_width, col_height);
                    // The thumb is 20 px high on a 71 px track, so its top travels 51 px. Example:
                    // with 3 pages, page 1 puts it at 51 * 1 / 2 = 25. The num_page > 1 test keeps
                    // num_page - 1 from being zero.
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
                // Offset of the selected record in my_equip. It is read only after checking that
                // the array is not empty.
                temp_id = ((card_col[equip_col_id][equip_item[equip_col_id]][2] * 7));
                if (my_equip.length > 0) {
                    // Stays 0 when there are no records.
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
                            // The flag at record offset 6 picks how the level is read. When it is
                            // 1, offset 2 is the level itself. Otherwise offset 2 indexes
                            // enhanceLevels shifted by 2, and offset 1 feeds the defense
                            // calculation.
                            if (my_equip[temp_id + 6] == 1) {
                                graphics.drawString("等级：" + my_equip[temp_id + 2], line_list_x + 10, card_col_y + m_y + 0 * lineHeight, 20);
                                graphics.drawString("防御：" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 2])), line_list_x + 10, card_col_y + m_y + 1 * lineHeight, 20);
                                // A next-level preview is shown only below level 10.
                                if (my_equip[temp_id + 2] < 10) {
                                    graphics.drawString("" + (my_equip[temp_id + 2] + 1), line_list_x + m_x, card_col_y + m_y + 0 * lineHeight, 20);
                                    graphics.drawString("" + (gameData.equipStats[b_x][p_x - CATEGORY_BASE[b_x]][0] + gameData.enhanceDefense(p_x - CATEGORY_BASE[b_x], my_equip[temp_id + 2] + 1)), line_list_x + m_x, card_col_y + m_y + 1 * lineHeight, 20);
                                } else {
                                    // The third-from-last recipe entry is -1 when the item has no
                                    // successor. Otherwise an item at level 10 or above is
                                    // previewed as item p_x + 1 at level 1.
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
                            // Resistances preview the same item below level 10, the successor item
                            // at 10 or above, and nothing when there is no successor.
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
                            p_x = my_equip[(card_col[equip_col_id][equip_item[equip_col_id]][2] * 7)];
                            b_x = p_x / 100;
                            // Starts at 0, so a recipe with no material pairs shows a cost of 0;
                            // the loop overwrites it otherwise.
                            col_width = 0;
                            if (my_equip[temp_id + 6] > 0) {
                                col_y = my_equip[temp_id + 2];
                            } else {
                                col_y = enhanceLevels[gradient_color + 2];
                            }
                            // In this view the recipe row is indexed by p_x - 200 rather than
                            // through CATEGORY_BASE.
                            p_y = 200;
                            if (col_y < 10) {
                                // A recipe row holds (material id, required count) pairs ahead of
                                // its last three entries, and its last entry is the money cost.
                                // Example: a row of length 7 has pairs at 0 and 2, entry 4 is the
                                // successor marker and entry 6 is the cost. Each pair takes one 20
                                // px line, at b_y >> 1.
                                for (b_y = 0; b_y < recipes[b_x][p_x - p_y].length - 3; b_y += 2) {
                                    col_width = recipes[b_x][p_x - p_y][(recipes[b_x][p_x - p_y].length - 1)];
                                    col_y = recipes[b_x][p_x - p_y][b_y];

                                    // materialInfo keeps five ints per material: offset 1 is the
                                    // image style and offset 2 the background color.
                                    graphics.setColor(gameData.materialInfo[(col_y * 5 + 2)]);
                                    graphics.fillRect(material_x, material_y - 2 + (b_y >> 1) * 20, 20, 20);
                                    Painter.draw(temp_image[46][imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][0]], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][1], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][2], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][3], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][4], material_x, material_y - 2 + (b_y >> 1) * 20, 20, 0, graphics);
                                    graphics.setColor(0);
                                    graphics.drawString(MATERIAL_NAMES[col_y], material_x + 22, material_y + (b_y >> 1) * 20, 20);
                                    // From here col_y holds the owned count instead of the
                                    // material id. The count is drawn red when the recipe needs
                                    // more than is owned.
                                    col_y = gameData.countMaterial(col_y, gameData.inventory);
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
                                if (recipes[b_x][p_x - CATEGORY_BASE[b_x]][(recipes[b_x][p_x - CATEGORY_BASE[b_x]].length - 3)] != -1) {
                                    for (b_y = 0; b_y < recipes[b_x][p_x - p_y].length - 3; b_y += 2) {
                                        col_width = recipes[b_x][p_x - p_y][(recipes[b_x][p_x - p_y].length - 1)];
                                        col_y = recipes[b_x][p_x - p_y][b_y];

                                        graphics.setColor((gameData.materialInfo[(col_y * 5 + 2)]));
                                        graphics.fillRect(material_x, material_y - 2 + (b_y >> 1) * 20, 20, 20);
                                        Painter.draw(temp_image[46][imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][0]], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][1], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][2], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][3], imageInfo[46][gameData.materialInfo[(col_y * 5 + 1)]][4], material_x, material_y - 2 + (b_y >> 1) * 20, 20, 0, graphics);
                                        graphics.setColor(0);
                                        graphics.drawString(MATERIAL_NAMES[col_y], material_x + 22, material_y + (b_y >> 1) * 20, 20);
                                        col_y = gameData.countMaterial(col_y, gameData.inventory);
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
                                    // Reached only at level 10 or above when the item has no
                                    // successor.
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
        // Any nonzero state dims the screen and draws the dialog panel. State 1 has no case in the
        // switch below, so it shows the panel with no text.
        if (forge_state > 0) {
            drawImageAt(graphics, 0, GameData.overlays[0], 0, 0, 240, 320);
            graphics.setColor(0xAE8650);
            graphics.fillRect(forge_info_x, forge_info_y, forge_info_w, forge_info_h);
            drawSprites(temp_image[44], sprites[44][42], forge_info_x, forge_info_y, 0, imageInfo[44], 1, 0, 0);
        }

        {
            graphics.setColor(0);
            //forge info
            switch (forge_state) {
                case 4:
                    // status[17] is the progress and status[18] its target. Reaching or passing
                    // the target counts as finished.
                    if (gameData.status[17] >= gameData.status[18]) {
                        // Anchor 33 is BOTTOM | HCENTER: the text is centered on the panel, and in
                        // this state it sits one line below the middle to make room for the bar.
                        graphics.drawString("加工完成!", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1) + lineHeight, 33);
                    } else {
                        graphics.drawString("加工中...", forge_info_x + (forge_info_w >> 1), forge_info_y + (forge_info_h >> 1) + lineHeight, 33);
                    }
                    fillBar(64, 137, 115, 6, gameData.status[17], gameData.status[18], gradientColor(gameData.status[17], gameData.status[18]));
                    // The frame is drawn only on even values of status[19], so it blinks as that
                    // counter advances.
                    if (gameData.status[19] % 2 == 0) {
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
     * Draws the menu panel at (105, 87) with one 30 px row per entry of mort_massif. Labels come
     * from MENU_LABELS indexed by each entry's value, and row g_column[2] is highlighted.
     */
    public void drawSlotList(Image[][] temp_image, short[] mort_massif, short[][][] imageInfo, short[][][][] sprites, short[][][][] aniData, int[] g_column) {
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
            for (int i = 0; i < mort_massif.length; i++) {
                if (i != g_column[2]) {
                    drawSprites(temp_image[44], sprites[44][6], images_start_x, images_start_y + i * cur_h, 0, imageInfo[44], 1, 0, 0);
                } else {
                    graphics.setColor(0xff0000);
                    // The selected row gets a red 93 px frame with a theme-colored fill inset 2 px
                    // on every side, in place of the normal row sprite.
                    graphics.fillRect(images_start_x - 4, images_start_y - 3 + i * cur_h, 93, cur_h);
                    graphics.setColor(GameConstants.THEME_COLORS[gameData.status[4]]);
                    graphics.fillRect(images_start_x - 2, images_start_y - 1 + i * cur_h, 90 - 1, cur_h - 4);
                }
                // Entry 1 is greyed while status[43] is positive or unlockState is 0. Only its
                // text color changes here.
                if (i == 1 && (gameData.status[43] > 0 || gameData.unlockState == 0)) {
                    font_color = 0x9C9C9C;
                } else {
                    font_color = 0x946932;
                }
                drawOutlinedText(GameConstants.MENU_LABELS[mort_massif[i]], images_start_x + 6, images_start_y + 4 + i * cur_h, 20, graphics, GameConstants.FONT, font_color, 0xEEDD88);
            }
        }

        {
            drawSprites(temp_image[44], sprites[44][48], 0, 300, 0, imageInfo[44], 1, 0, 0);
            drawSprites(temp_image[44], sprites[44][49], 220, 300, 0, imageInfo[44], 1, 0, 0);
        }
    }
}
