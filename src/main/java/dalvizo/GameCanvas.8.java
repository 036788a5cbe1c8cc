package dalvizo;

import game.BattleData;
import game.GameConstants;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements GameConstants, Runnable {
    private Graphics graphics; // Graphics context for drawing surface
    public GameData gameData;  // 游戏数据引用

    // 关联的MIDlet
    MIDlet midlet = null;

    int lineHeight = 20;

    boolean busy = false;

    /**
     * Draws the weapon screen. mode 0 is upgrade and mode 1 is enchant. p[mode] is the list page.
     * pppp[mode][page][2] is the selected row and itemBuff[page][2] is the cursor row within the
     * visible window. itemBuff[page][3] is the number of visible rows and itemBuff[page][1] is the
     * page size. palleter_index 0 shows details and 1 shows required materials. panel_status above
     * 0 overlays a message, and 99 shows the confirm dialog.
     */
    public void drawWeaponPanel(Image[][] image, int mode, int[] p, short[] p2, short[] bossBuff, short[][][] p3, short[][][][] pimage, short[][][][] pp, short[] ppp, int[][][] pppp, int panel_status, int palleter_index, int[][] itemBuff, int readyForShoppe, BattleData battleData) {
        graphics.setFont(GameConstants.FONT);
        int temp_x = 15, temp_y = 105;
        int x = 15, y = 105;
        int buff_charm = 0;
        int color = 0;
        int level = 1;
        short buff_weapon = 0;
        int[][] itemStyles = this.gameData.itemStyles;
        short[][] itemInfo = this.gameData.itemInfo;
        int[][] levelColors = this.gameData.enchantColors;
        int[][] auxTable = this.gameData.auxTable;
        int[][][] upgradeCosts = this.gameData.upgradeCosts;
        String[][] effects = this.gameData.enchantEffects;
        String[][] itemNames = this.gameData.itemNames;
        int index = 0;
        int p_index = 0;
        int guard_hitpoint = 0;
        int px = 210;
        int py = 100;
        int radio_x = 3;
        int radio_y = 71;

        // listName and confirmText are indexed by mode, so mode must be 0 or 1 here.
        String[] listName = {"武器升级", "武器附魔"};
        // Resets the clip to the full 240x320 screen, so a clip left by earlier drawing cannot cut
        // off the background.
        graphics.setClip(0, 0, 240, 320);
        // 绘制背景
        this.drawSprites(image[44], pimage[44][75], 0, 0, 0, p3[44], 1, 0, 0);
        // The header frame is offset by headerFrame; for example, headerFrame 56 selects frame 67.
        this.drawSprites(image[44], pimage[44][67 + this.gameData.headerFrame - 56], 15, 52, 0, p3[44], 1, 0, 0);

        if (this.gameData.states[87] > 0) {
            drawUnitPanel(battleData, 5, 61, 63, image, p3, pimage, pp);
            drawUnitPanel(battleData, 6, 205, 63, image, p3, pimage, pp);
        }

        // 武器
        this.drawSprites(image[44], pimage[44][37], 15, 13, 0, p3[44], 1, 0, 0);
        graphics.setColor(0x000000);
        graphics.drawString(this.gameData.texts[1][0][mode][p[mode]], 120, 20, Graphics.HCENTER | Graphics.TOP);
        this.drawSprites(image[44], pimage[44][41], 100, 54, 0, p3[44], 1, 0, 0);
        graphics.setColor(0x000000);
        graphics.drawString(listName[mode], 145, 63, Graphics.HCENTER | Graphics.TOP);
        // 箭头
        this.drawSprites(image[44], pimage[44][39], temp_x, temp_y - 10, 0, p3[44], 1, 0, 0);
        this.drawSprites(image[44], pimage[44][40], temp_x, temp_y + 95, 0, p3[44], 1, 0, 0);

        // 左列表, 列表中每件物品占7个short
        short[] carrayOneToUse = p2;
        if (p[mode] == 0) {
            x = temp_x;
            y = temp_y;
        } else if (p[mode] == 1) {
            if (mode == 0 || mode == 1) {
                // carrayOneToUse is still p2 at this point, so this reads the row chosen on the
                // previous page. It must stay before the switch to bossBuff.
                short itemId = carrayOneToUse[pppp[mode][p[mode] - 1][2] * 7];
                int category = itemId / 100;
                int styleIndex = (itemId - GameConstants.CATEGORY_BASE[category]) * 3;
                carrayOneToUse = bossBuff;
            }
        } else if (p[mode] == 2 && mode == 1) {
            // Reads the entry selected on page 1 from p2, before switching to bossBuff. If its
            // level is above 0, it is drawn as a header row at the list origin.
            short itemId = carrayOneToUse[pppp[mode][p[mode] - 1][2] * 7];
            int category = itemId / 100;
            level = itemId % 100;
            if (level > 0) {
                // Level n uses color n-1, so level 1 takes the first color of its category.
                graphics.setColor(levelColors[category][level - 1]);
                graphics.fillRect(temp_x, temp_y + 0, 20, 20);
                SpriteRenderer.drawFrame(image[46][p3[46][GameConstants.CATEGORY_ICON[category]][0]], p3[46][GameConstants.CATEGORY_ICON[category]][1], p3[46][GameConstants.CATEGORY_ICON[category]][2], p3[46][GameConstants.CATEGORY_ICON[category]][3], p3[46][GameConstants.CATEGORY_ICON[category]][4], temp_x, temp_y + 0, 20, 0, graphics);
                graphics.setColor(0x000000);
                graphics.drawString(GameConstants.CATEGORY_NAMES[category], temp_x + 24, temp_y + 0, 20);
            }
            carrayOneToUse = bossBuff;
        }
        for (int i = 0; i < itemBuff[p[mode]][3]; i++) {
            if (carrayOneToUse.length >= (i + 1) * 7) {
                // The first visible row is the selected row minus the cursor row. For example,
                // selected 5 with cursor 2 gives row 3 at i = 0, so offset 21.
                int offset = (pppp[mode][p[mode]][2] - itemBuff[p[mode]][2] + i) * 7;
                short itemId = carrayOneToUse[offset];
                // A negative id marks an empty entry, and its row is left blank.
                if (itemId >= 0) {
                    // && binds tighter than ||, so this reads as mode 0, or mode 1 on page 0.
                    if (mode == 0 || mode == 1 && p[mode] == 0) {
                        // A flag of 1 in the entry's seventh short takes the value from the
                        // player's first weapon slot instead of weaponTable.
                        if (p2[offset + 6] == 1) {
                            buff_weapon = GameData.player.weaponSlots[0][2];
                        } else {
                            // Weapon records in weaponTable start at the index stored in the
                            // entry's third short. +0 is read as the weapon id further down, and
                            // +2 is used here.
                            buff_weapon = this.gameData.weaponTable[p2[offset + 2] + 2];
                        }
                    }
                    // 编号/100为类别, 编号%100为等级
                    int category = itemId / 100;
                    // Enchant pages color the box by level. Level 0 or below is grey. A level
                    // beyond the color table keeps whatever color was set before.
                    if (mode == 1 && p[mode] > 0) {
                        level = itemId % 100;
                        if (level <= 0) {
                            graphics.setColor(0x737376);
                        } else if (level <= levelColors[category].length) {
                            graphics.setColor(levelColors[category][level - 1]);
                        }
                    } else {
                        // itemStyles holds 3 ints per item: icon index, box color and text color.
                        // For example, id 203 with a category base of 200 gives style index 9.
                        graphics.setColor(itemStyles[category][(itemId - GameConstants.CATEGORY_BASE[category]) * 3 + 2]);
                        if (mode == 0) {
                            graphics.drawString(new StringBuffer().append(itemNames[category][itemId - GameConstants.CATEGORY_BASE[category]]).append(buff_weapon).toString(), x + 24, y + i * 23, 20);
                        } else {
                            graphics.drawString(new StringBuffer().append(itemNames[category][itemId - GameConstants.CATEGORY_BASE[category]]).append(buff_weapon).toString(), x + 24, y + i * 23, 20);
                        }
                        // The box color is set after the name is drawn, so the name uses the text
                        // color and the fill below uses the box color.
                        graphics.setColor(itemStyles[category][(itemId - GameConstants.CATEGORY_BASE[category]) * 3 + 1]);
                    }
                    graphics.fillRect(x, y + i * 23, 20, 20);

                    if (mode == 1 && p[mode] > 0) {
                        if (p[mode] == 1) {
                            if (level > 0) {
                                SpriteRenderer.drawFrame(image[46][p3[46][GameConstants.CATEGORY_ICON[category]][0]], p3[46][GameConstants.CATEGORY_ICON[category]][1], p3[46][GameConstants.CATEGORY_ICON[category]][2], p3[46][GameConstants.CATEGORY_ICON[category]][3], p3[46][GameConstants.CATEGORY_ICON[category]][4], x, y + i * 23, 20, 0, graphics);
                            } else {
                                SpriteRenderer.drawFrame(image[46][p3[46][0][0]], p3[46][0][1], p3[46][0][2], p3[46][0][3], p3[46][0][4], x, y + i * 23, 20, 0, graphics);
                            }
                        } else if (p[mode] == 2) {
                            SpriteRenderer.drawFrame(image[46][p3[46][GameConstants.CATEGORY_ICON[category]][0]], p3[46][GameConstants.CATEGORY_ICON[category]][1], p3[46][GameConstants.CATEGORY_ICON[category]][2], p3[46][GameConstants.CATEGORY_ICON[category]][3], p3[46][GameConstants.CATEGORY_ICON[category]][4], x, y + i * 23, 20, 0, graphics);
                        }
                    } else {
                        // The icon index is the first of the three style ints.
                        int styleIndex = (itemId - GameConstants.CATEGORY_BASE[category]) * 3;
                        SpriteRenderer.drawFrame(image[46][p3[46][itemStyles[category][styleIndex + 0]][0]], p3[46][itemStyles[category][styleIndex + 0]][1], p3[46][itemStyles[category][styleIndex + 0]][2], p3[46][itemStyles[category][styleIndex + 0]][3], p3[46][itemStyles[category][styleIndex + 0]][4], x, y + i * 23, 20, 0, graphics);
                        // 附魔槽
                        for (int slot = 0; slot < itemInfo[itemId][5]; slot++) {
                            // This reuses level. That does not disturb the enchant-page labels
                            // below, because this branch only runs when those labels are not
                            // drawn.
                            level = carrayOneToUse[offset + 3 + slot] % 100;
                            if (level > 0) {
                                graphics.setColor(levelColors[carrayOneToUse[offset + 3 + slot] / 100][level - 1]);
                            } else {
                                graphics.setColor(0x737376);
                            }
                            // With x = 15, slot boxes start at 133 and step 24, so slot 1 is at
                            // 157.
                            graphics.fillRect(x + 105 + 13 + slot * 24, y + i * 23, 20, 20);

                            if (level > 0) {
                                SpriteRenderer.drawFrame(image[46][p3[46][GameConstants.CATEGORY_ICON[carrayOneToUse[offset + 3 + slot] / 100]][0]], p3[46][GameConstants.CATEGORY_ICON[carrayOneToUse[offset + 3 + slot] / 100]][1], p3[46][GameConstants.CATEGORY_ICON[carrayOneToUse[offset + 3 + slot] / 100]][2], p3[46][GameConstants.CATEGORY_ICON[carrayOneToUse[offset + 3 + slot] / 100]][3], p3[46][GameConstants.CATEGORY_ICON[carrayOneToUse[offset + 3 + slot] / 100]][4], x + 105 + 13 + slot * 24, y + i * 23, 20, 0, graphics);
                            } else {
                                SpriteRenderer.drawFrame(image[46][p3[46][0][0]], p3[46][0][1], p3[46][0][2], p3[46][0][3], p3[46][0][4], x + 105 + 13 + slot * 24, y + i * 23, 20, 0, graphics);
                            }
                        }
                    }

                    graphics.setColor(0x000000);
                    if (mode == 1 && p[mode] > 0) {
                        if (p[mode] == 1) {
                            if (level > 0) {
                                graphics.drawString(new StringBuffer().append(GameConstants.CATEGORY_NAMES[category]).append(" ").append(level).append("级").toString(), x + 24, y + i * 23, 20);
                            } else {
                                graphics.drawString("空附魔位置", x + 24, y + i * 23, 20);
                            }
                        } else if (p[mode] == 2) {
                            // On page 2 a row counts as maxed once its level reaches the last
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

        if (p[mode] == 1) {
            if (mode == 0) {
                int detailX = 137;
                int detailY = 40;
            } else if (mode == 2) {
                int detailX = 137;
                int detailY = 40;
            }
        }

        int detailX = 40;
        int detailY = 212;
        int detailRow = 0;
        int hintY = 181;
        graphics.setColor(0x000000);
        // 右显示
        if (palleter_index == 0) {
            if (mode == 0 || (mode == 0 && p[mode] != 0) || (mode == 1 && p[mode] == 2)) {
                graphics.setColor(0xffffff);
                graphics.drawString("按0键查看所需材料", 120, hintY, Graphics.HCENTER | Graphics.TOP);
            }
            if (mode == 0) {
                if (carrayOneToUse.length > 0) {
                    if (p[mode] == 0) {
                        drawItemDetail(graphics, image, p3, pimage, pp, itemInfo, mode, p, pppp, this.gameData.weaponItems);
                    } else if (p[mode] == 1) {
                        drawItemDetail(graphics, image, p3, pimage, pp, itemInfo, mode, p, pppp, this.gameData.upgradeItems);
                    }
                }
            } else if (mode == 1) {
                if (p[mode] == 0) {
                    if (carrayOneToUse.length > 0) {
                        drawItemDetail(graphics, image, p3, pimage, pp, itemInfo, mode, p, pppp, p2);
                    }
                } else if (p[mode] == 1) {
                    // pppp[mode][page][0] holds the selected slot value, encoded as category*100 +
                    // level.
                    int selected = pppp[mode][p[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    if (enchantLevel <= 0) {
                        int slotValue = pppp[mode][p[mode]][0];
                        int slotCategory = slotValue / 100;
                        int slotLevel = slotValue % 100;
                        graphics.drawString("当前位置未附魔", detailX - 22, detailY, 20);
                    } else {
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看所需材料", 120, hintY, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0x000000);
                        graphics.drawString(new StringBuffer().append("当前附魔: ").append(GameConstants.CATEGORY_NAMES[category]).append(enchantLevel).append("级").toString(), detailX - 22, detailY, 20);
                        // The trait is taken from the weapon selected on page 0.
                        graphics.drawString(new StringBuffer().append("武器特性: ").append(this.gameData.weaponTraits[pppp[mode][0][0]]).toString(), detailX - 22, detailY + lineHeight, 20);
                        graphics.drawString(new StringBuffer().append("附魔效果: ").append(effects[category][enchantLevel]).toString(), detailX - 22, detailY + 2 * lineHeight, 20);
                    }
                } else if (p[mode] == 2) {
                    int selected = pppp[mode][p[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    graphics.setColor(0x000000);
                    // Levels beyond the effect table fall back to the effect at the last cost
                    // level.
                    if (enchantLevel < effects[category].length) {
                        graphics.drawString(new StringBuffer().append("当前效果:").append(effects[category][enchantLevel]).toString(), detailX - 22, detailY, 20);
                    } else {
                        graphics.drawString(new StringBuffer().append("当前效果:").append(effects[category][this.gameData.enchantCosts[category].length - 1]).toString(), detailX - 22, detailY, 20);
                    }
                    graphics.drawString(new StringBuffer().append("满级效果:").append(effects[category][this.gameData.enchantCosts[category].length - 1]).toString(), detailX - 22, detailY + lineHeight, 20);
                }
            }
        } else if (palleter_index == 1) {
            if (mode == 0 || (mode == 0 && p[mode] != 0) || (mode == 1 && p[mode] == 2)) {
                graphics.setColor(0xffffff);
                graphics.drawString("按0键查看武器属性", 120, hintY, Graphics.HCENTER | Graphics.TOP);
            }
            if (mode == 0) {
                // Selection 0 is the equipped weapon from the player's slot. Any other row looks
                // up its weapon id in weaponTable.
                int selected = pppp[mode][p[mode]][2];
                if (carrayOneToUse.length > 0) {
                    short weaponId;
                    if (selected == 0) {
                        weaponId = GameData.player.weaponSlots[0][0];
                    } else {
                        weaponId = this.gameData.weaponTable[p2[selected * 7 + 2] + 0];
                    }
                    int costLevel = 0;
                    // The fee is the last entry. The loop stops four entries short of the end, and
                    // only that last entry is read, as the fee.
                    int costIndex = upgradeCosts[weaponId][costLevel].length - 1;
                    // 材料按 (编号, 数量) 成对存放, 最后一项为所需金钱
                    for (int k = 0; k < upgradeCosts[weaponId][costLevel].length - 4; k += 2) {
                        graphics.setColor(this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k] * 5 + 2]);
                        // k >> 1 is the pair index, and rows are 22 px apart. For example, k = 4
                        // gives row 2, 44 px down.
                        graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                        SpriteRenderer.drawFrame(image[46][p3[46][this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k] * 5 + 1]][0]], p3[46][this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][1], p3[46][this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][2], p3[46][this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][3], p3[46][this.gameData.materialStyles[upgradeCosts[weaponId][costLevel][k + 0] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                        graphics.setColor(0x000000);
                        graphics.drawString(GameConstants.MATERIAL_NAMES[upgradeCosts[weaponId][costLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
                        int owned = this.gameData.countItem(upgradeCosts[weaponId][costLevel][k], this.gameData.inventory);
                        // A red count means the player owns fewer than required. An equal count
                        // stays black.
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
                    // The amount is placed right after the label by measuring the label with the
                    // same font.
                    graphics.drawString(new StringBuffer().append(GameData.player.funds[0]).append("/").append(upgradeCosts[weaponId][costLevel][costIndex]).toString(), detailX + GameConstants.FONT.stringWidth("花费金钱:"), detailY + 66, 20);
                    graphics.setColor(0x000000);
                    graphics.drawString("花费金钱:", detailX, detailY + 66, 20);
                }
            } else if (mode == 1) {
                if (p[mode] == 0) {
                    if (carrayOneToUse.length > 0) {
                        drawItemDetail(graphics, image, p3, pimage, pp, itemInfo, mode, p, pppp, p2);
                    }
                } else if (p[mode] == 1) {
                    int selected = pppp[mode][p[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    if (enchantLevel <= 0) {
                        int slotValue = pppp[mode][p[mode]][0];
                        int slotCategory = slotValue / 100;
                        int slotLevel = slotValue % 100;
                        graphics.drawString("当前位置未附魔", detailX - 22, detailY, 20);
                    } else {
                        // Moves to the next level, so the costs shown are for upgrading this slot.
                        // If that index lies past the cost table, the slot is shown as maxed.
                        enchantLevel++;
                        graphics.setColor(0xffffff);
                        graphics.drawString("按0键查看武器属性", 120, hintY, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(0x000000);
                        if (enchantLevel < this.gameData.enchantCosts[category].length) {
                            int costIndex = this.gameData.enchantCosts[category][enchantLevel].length - 1;
                            for (int k = 0; k < this.gameData.enchantCosts[category][enchantLevel].length - 2; k += 2) {
                                graphics.setColor(this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 2]);
                                graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                                SpriteRenderer.drawFrame(image[46][p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][0]], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][1], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][2], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][3], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                                graphics.setColor(0x000000);
                                graphics.drawString(GameConstants.MATERIAL_NAMES[this.gameData.enchantCosts[category][enchantLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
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
                } else if (p[mode] == 2) {
                    int selected = pppp[mode][p[mode]][0];
                    int category = selected / 100;
                    int enchantLevel = selected % 100;
                    // On page 2 the current level is used directly as the cost index.
                    if (enchantLevel < this.gameData.enchantCosts[category].length) {
                        int costIndex = this.gameData.enchantCosts[category][enchantLevel].length - 1;
                        for (int k = 0; k < this.gameData.enchantCosts[category][enchantLevel].length - 2; k += 2) {
                            graphics.setColor(this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 2]);
                            graphics.fillRect(detailX - 22, detailY + (k >> 1) * 22 - 2, 20, 20);
                            SpriteRenderer.drawFrame(image[46][p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][0]], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][1], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][2], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][3], p3[46][this.gameData.materialStyles[this.gameData.enchantCosts[category][enchantLevel][k] * 5 + 1]][4], detailX - 22, detailY + ((k >> 1) * 22 - 2), 20, 0, graphics);
                            graphics.setColor(0x000000);
                            graphics.drawString(GameConstants.MATERIAL_NAMES[this.gameData.enchantCosts[category][enchantLevel][k]], detailX, detailY + (k >> 1) * 22, 20);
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

        this.drawSprites(image[44], pimage[44][48], 0, 300, 0, p3[44], 1, 0, 0);
        this.drawSprites(image[44], pimage[44][49], 220, 300, 0, p3[44], 1, 0, 0);

        // The cursor is drawn over the row at the window's cursor position, 23 px per row.
        this.drawUnitPanel(battleData, 0, x, y + itemBuff[p[mode]][2] * 23, image, p3, pimage, pp);

        // 显示列表当前滚动位置
        int pageCount = carrayOneToUse.length / 7 / itemBuff[p[mode]][1];
        int page = pppp[mode][p[mode]][2] / itemBuff[p[mode]][1];
        int barX = 210;
        int barY = 102;
        int barW = 3;
        int barH = 71;
        // Only drawn for two or more pages, which also keeps pageCount - 1 from being zero. The
        // thumb moves over 51 px, so page 4 of 5 sits at y 153.
        if (pageCount > 1) {
            graphics.setColor(0xd1bfa5);
            graphics.fillRect(barX, barY, barW, barH);
            graphics.fillRect(barX - 2, barY + (barH - 20) * page / (pageCount - 1), barW + 4, 20);
        }

        int boxX = 42;
        int boxY = 110;
        int boxW = 162;
        int boxH = 86;
        if (panel_status > 0) {
            // The overlay image covers the whole screen before the message box is drawn on top.
            drawImageAt(graphics, 0, GameData.overlayImages[0], 0, 0, 240, 320);
            graphics.setColor(0xae8650);
            graphics.fillRect(boxX, boxY, boxW, boxH);
            this.drawSprites(image[44], pimage[44][42], boxX, boxY, 0, p3[44], 1, 0, 0);
        }
        graphics.setColor(0x000000);
        switch (mode) {
            case 0:
                if (panel_status == 1) {
                    // states[17] is progress and states[18] is the target. The text switches to
                    // done once progress reaches the target.
                    if (this.gameData.states[17] >= this.gameData.states[18]) {
                        graphics.drawString("升级完成!", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.drawString("升级中...", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    fillBar(64, 137, 115, 6, this.gameData.states[17], this.gameData.states[18], barColor(this.gameData.states[17], this.gameData.states[18]));
                    // The white outline is drawn only on even values of states[19], so it blinks
                    // as that counter advances.
                    if (this.gameData.states[19] % 2 == 0) {
                        graphics.setColor(0xffffff);
                        graphics.drawRect(62, 135, 118, 9);
                    }
                    break;
                }
                // Status codes mean different things per mode. In mode 0, 3 means not enough
                // money, 4 points to the enchant page and 5 means maxed. In mode 1, 3 means
                // failure, 4 means maxed and 5 means not enough money.
                if (panel_status == 2) {
                    graphics.drawString("材料不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 3) {
                    graphics.drawString("余额不足!", boxX + (boxW >> 1), boxY + (boxH >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }
                if (panel_status == 4) {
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
                    if (this.gameData.states[17] >= this.gameData.states[18]) {
                        graphics.drawString("附魔成功!", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        graphics.drawString("附魔中...", boxX + (boxW >> 1), boxY + (boxH >> 1) + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    fillBar(64, 137, 115, 6, this.gameData.states[17], this.gameData.states[18], barColor(this.gameData.states[17], this.gameData.states[18]));
                    if (this.gameData.states[19] % 2 == 0) {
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
            // readyForShoppe 1 puts the highlight under the left option (是); any other value puts
            // it under the right one.
            this.drawSprites(image[44], pimage[44][56], readyForShoppe == 1 ? 60 : 123, 161, 0, p3[44], 1, 0, 0);
            graphics.drawString(confirmText[mode], 120, boxY + 23, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("是", boxX + 45, boxY + 51, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("否", boxX + 108, boxY + 51, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
