package dalvizo;

import game.BattleData;
import game.GameConstants;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas: drawing helpers for the battle, item and purchase screens,
// plus the key handling and the main loop.
public class GameCanvas extends Canvas implements GameConstants, Runnable {
    // Colour running from green through yellow to red as step goes from 0 to total.
    private int gradientColor(int step, int total) {
        // total must be at least 2. With total 0 or 1, half is 0 and the divisions below throw
        // ArithmeticException. In this code step 0 gives pure red, step half gives yellow, and
        // step total gives green. For example, total 10 and step 2 give green 255*2/5 = 102 over
        // full red.
        int half = total >> 1;
        int red = 255;
        int green = 255;
        if (step < half) {
            green = green * step / half;
        }
        // This is true only once step has reached half, since below that green stays under 255.
        // Red then falls from 255 to 0: total 10, step 8 gives red 255 - 255*3/5 = 102.
        if (green >= 255) {
            red -= red * (step - half) / half;
        }
        // Steps past total would make red negative, so red is pinned to 0 there.
        if (step >= total) {
            red = 0;
        }
        return (red << 16) + (green << 8);
    }

    private void drawItemDetail(Graphics graphics, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, short[][] items, int tab, int[] cursors, int[][][] slots, short[] slotData) {
        String[] descriptions = this.gameData.itemDescriptions;
        short[] slotValues = slotData;
        int[] gemColors = {16711680, 16776960, 65280, 255};
        // Slot rows hold the item id at [0] and a record index at [2]. Records in itemSlots are 7
        // shorts, so record n starts at n*7. Grade and values are read through slots[tab][0][2],
        // the tab's first slot, while the item id comes from the cursor slot.
        int itemId = slots[tab][cursors[tab]][0];
        int[][] enchantColors = this.gameData.enchantColors;
        short[] query = new short[7];
        // With no slot records there is nothing to show, so nothing is drawn.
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
                // On tab 0 a sprite sits on each row at x 122, between the current column and the
                // next-grade column.
                drawSprites(images[44], animations[44][82], left + 86 + 36, top + 4 + (this.lineHeight * row), 0, frames[44], 1, 0, 0);
            }
        }
        short grade;
        // A 1 at record offset 6 takes the grade from the player's stats. Otherwise offset 2
        // indexes itemData and the grade sits two entries past it.
        if (this.gameData.itemSlots[slots[tab][0][2] * 7 + 6] == 1) {
            grade = GameData.player.stats[0][2];
        } else {
            grade = this.gameData.itemData[this.gameData.itemSlots[slots[tab][0][2] * 7 + 2] + 2];
        }
        if (itemId >= 0) {
            // items[id][8] picks the value colour: 0 and 1 have their own colours, and anything
            // else is black.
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
                // Below grade 10 the right-hand column shows the same item with items[id][7]
                // added. From grade 10 on it shows item id+1, and only when upgradeTable[id][1][0]
                // is not -1.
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
            // Gem counts live in items[id][1..4], one colour each in gemColors order. The loop
            // stops at the first zero count, so colours after a zero are never drawn. Tab 1 cells
            // are 10 px wide and tab 0 cells 4 px.
            for (int gem = 1; gem < 5 && itemId >= 0 && items[itemId][gem] != 0; gem++) {
                gemCount += items[itemId][gem];
                for (int n = 0; n < items[itemId][gem]; n++) {
                    graphics.setColor(gemColors[gem - 1]);
                    graphics.fillRect(left + labelWidth + offset + (n * 10), (top - 2) + this.lineHeight + 5, 10, 10);
                }
                offset += items[itemId][gem] * 10;
            }
            graphics.setColor(16777215);
            // The outline starts one pixel up and left and is gemCount cells wide; with no gems it
            // is zero wide.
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
                if (this.gameData.upgradeTable[itemId][1][0] != -1) {
                    int nextOffset = 0;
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
                for (int socket = 0; socket < items[itemId][5]; socket++) {
                    // Socket values pack element*100 + level: 203 gives element 2, level 3,
                    // coloured enchantColors[2][2]. Level 0 draws a grey empty socket, and a level
                    // above that element's colour count draws nothing.
                    int element = slotValues[(base + 3) + socket] / 100;
                    int enchantLevel = slotValues[(base + 3) + socket] % 100;
                    if (enchantLevel <= 0) {
                        graphics.setColor(7566198);
                        graphics.fillRect(left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 20);
                        SpriteRenderer.drawRegion(images[46][frames[46][0][0]], frames[46][0][1], frames[46][0][2], frames[46][0][3], frames[46][0][4], left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 0, graphics);
                    } else if (enchantLevel <= enchantColors[element].length) {
                        graphics.setColor(enchantColors[element][enchantLevel - 1]);
                        graphics.fillRect(left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 20);
                        SpriteRenderer.drawRegion(images[46][frames[46][GameConstants.ELEMENT_FRAMES[element]][0]], frames[46][GameConstants.ELEMENT_FRAMES[element]][1], frames[46][GameConstants.ELEMENT_FRAMES[element]][2], frames[46][GameConstants.ELEMENT_FRAMES[element]][3], frames[46][GameConstants.ELEMENT_FRAMES[element]][4], left + labelWidth + (socket * 23), (top - 2) + (this.lineHeight * 2), 20, 0, graphics);
                    }
                }
            } else {
                graphics.setColor(0);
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
                    // The right column drops the first four characters of the description, so
                    // those descriptions need at least four characters or substring throws.
                    graphics.drawString(descriptions[itemId].substring(4), left + 86 + 20 + 36, top + (3 * this.lineHeight), 20);
                } else if (this.gameData.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString(descriptions[itemId + 1].substring(4), left + 86 + 20 + 36, top + (3 * this.lineHeight), 20);
                }
            }
        }
    }

    public void drawSprites(Image[] images, short[][] parts, int x, int y, int mode, short[][] frames, int flip, int offsetX, int offsetY) {
        if (images == null) {
            return;
        }
        int[][] matrix = null;
        switch (mode) {
            case 0:
                int part = 0;
                while (part < parts.length) {
                    // Each part row is {frame, dx, dy, transform} and each frame row is {image,
                    // srcX, srcY, width, height}. Anchor 20 is TOP|LEFT. Mode 0 leaves the clip
                    // alone.
                    SpriteRenderer.drawRegion(images[frames[parts[part][0]][0]], frames[parts[part][0]][1], frames[parts[part][0]][2], frames[parts[part][0]][3], frames[parts[part][0]][4], parts[part][1] + x, parts[part][2] + y, 20, parts[part][3], this.graphics);
                    part++;
                }
                return;
            case 1:
                int index = 0;
                while (index < parts.length) {
                    short frame = parts[index][0];
                    int[] offset = this.gameData.getFrameOffset(frames[frame], parts[index]);
                    int[] size = this.gameData.getFrameSize(frames[frame], parts[index], false);
                    int[][] transform = this.gameData.getTransformMatrix(parts[index]);
                    // Flip 2 mirrors the part about x. The offset becomes -(offset + width) and
                    // the part's transform is combined with transforms[4].
                    if (flip == 2) {
                        offset[0] = 0 - (offset[0] + size[0]);
                        matrix = this.gameData.multiplyMatrix(SpriteRenderer.transforms[4], transform);
                    }
                    int screenX = x - offsetX;
                    // Mode 1 takes y as height above the bottom of the 320-pixel screen. x 100,
                    // offsetX 20, y 50, offsetY 10 put the part at screen (80, 280).
                    int screenY = 320 - (y - offsetY);
                    int transformId = this.gameData.toTransform(matrix);
                    // When the flipped matrix gives -1, the part's own transform is used.
                    if (transformId == -1) {
                        transformId = this.gameData.toTransform(transform);
                    }
                    // The clip is narrowed to each part and left that way on return, so later
                    // drawing must reset it, as drawSprite does before calling here.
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
        // The previous colour is restored so callers can keep drawing in it.
        int previousColor = this.graphics.getColor();
        this.graphics.setColor(color);
        // max must not be 0, and a value above max draws wider than width. Width 220, value 30,
        // max 100 gives 66 px.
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
        // With max 0 or less only the frame is drawn, which also keeps fillBar from dividing by
        // zero.
        if (max > 0) {
            fillBar(left, top, width, height, value, max, 9223700);
        }
        this.graphics.setColor(12304053);
        this.graphics.drawRect(left - 2, top - 2, width + 4, height + 3);
    }

    public void drawBattleUnit(BattleData battleData, int index, int x, int y, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences) {
        drawSprite(battleData.sprites[index], x, y, 0, images, frames, animations, sequences, 0, 0);
    }

    public void drawSprite(int[] sprite, int x, int y, int layer, Image[][] images, short[][][] frames, short[][][][] animations, short[][][][] sequences, int offsetX, int offsetY) {
        int drawX;
        int drawY;
        // sprite[8] == 1 means visible. The other fields are [0] group, [1] sequence, [2] step,
        // [5]/[6] offset, [7] flip, [11] 1 for absolute position, and [12] draw mode.
        if (sprite[8] == 1) {
            int group = sprite[0];
            int sequence = sprite[1];
            int step = sprite[2];
            // Sequences with one entry or fewer are skipped.
            if (sequences[group][sequence].length <= 1) {
                return;
            }
            short animation = sequences[group][sequence][step][1];
            if (sprite[11] == 1) {
                drawX = sprite[5];
                drawY = sprite[6];
            } else {
                drawX = x + sprite[5];
                drawY = y + sprite[6];
            }
            this.graphics.setClip(0, 0, 240, 320);
            switch (sprite[12]) {
                case 0:
                    // Mode 0 ignores the sprite's flip value.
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
        int[][] colors = {new int[]{1106682}, new int[]{1966123, 53971}, new int[]{0}, new int[]{0, 28348, 13425}, new int[]{15963648}, new int[]{12316415}, new int[]{0}};
        short type = this.gameData.backdropTypes[level];
        int[][] bandHeights = {new int[]{Integer.MAX_VALUE}, new int[]{Integer.MAX_VALUE, 60}, new int[]{0}, new int[]{Integer.MAX_VALUE, 180, 60}, new int[]{Integer.MAX_VALUE}, new int[]{Integer.MAX_VALUE}, new int[]{0}};
        boolean blackout = false;
        if (GameData.blackoutFrames[level].length > 0) {
            // The frame is cast to byte before the lookup, so frames above 127 wrap to negative
            // values.
            blackout = SpriteRenderer.indexOf((byte) frame, GameData.blackoutFrames[level]) >= 0;
        }
        if (blackout) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            return;
        }
        // Band heights count up from the screen bottom and are drawn in order, later bands over
        // earlier ones. Integer.MAX_VALUE fills the whole screen, and a height of 0 draws nothing,
        // leaving paint's black fill. For type 3 with scrollY 20, band 2 covers y 160-320 and band
        // 3 covers y 280-320.
        for (int band = 0; band < colors[type].length; band++) {
            int bandHeight = bandHeights[type][band] - scrollY;
            if (bandHeight > 0) {
                // The clip stays set to the last band drawn.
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
        this.graphics.setClip(x, y, width, height);
        int rows = height / tileHeight;
        int columns = width / tileWidth;
        int row = 0;
        // Using <= draws one extra row and column so partial tiles reach the edge, and the clip
        // trims them. Width 100 with 30-px tiles draws 4 columns covering 120 px. A zero-sized
        // image makes the division above throw.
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
        setFullScreenMode(true);
        this.gameData = new GameData(this);
    }

    public void showNotify() {
        this.gameData.resume();
    }

    public void hideNotify() {
        this.gameData.pause();
        // Repainting synchronously after pausing puts the paused state on screen before the canvas
        // is hidden.
        repaint();
        serviceRepaints();
    }

    public void keyPressed(int keyCode) {
        boolean simple = false;
        int k = this.gameData.getKeyType(keyCode);
        // Key types 0 and 3 get state 1 on press; all other types get state 3.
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
        // Type 2 keys are cleared first, whatever the screen.
        if (k == 2) {
            this.gameData.setKeyState(keyCode, 0);
        }
        // On screen 7, page 18, the number keys 2, 4, 6, 8 (codes 50-56) and codes -1 to -4 keep
        // state 3 on release when their type is 1, so they stay held. Every other key is cleared.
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
        // The drawing helpers all use this stored Graphics, so they only work from within paint.
        this.graphics = graphics;
        if (this.graphics != null) {
            this.graphics.setClip(0, 0, 240, 320);
            // The screen is cleared to black before render, so areas nothing draws over stay
            // black.
            SpriteRenderer.fillRect(0, 0, 240, 320, 0, this.graphics);
            this.gameData.render();
        }
    }

    private Graphics graphics;


    /**
     * Setting this true ends run after the frame in progress.
     */
    public static boolean stopped = false;


    public GameData gameData;
    MIDlet midlet = null;
    int lineHeight = 20;

    public void run() {
        try {
            while (!stopped) {
                long currentTimeMillis = System.currentTimeMillis();
                this.gameData.update();
                repaint();
                serviceRepaints();
                this.gameData.afterFrame();
                long currentTimeMillis2 = System.currentTimeMillis();
                // Each frame is padded to 80 ms, at most 12.5 frames a second. A frame that took
                // 30 ms sleeps 50 ms; one over 80 ms does not sleep.
                if (currentTimeMillis2 - currentTimeMillis < 80) {
                    Thread.sleep(80 - (currentTimeMillis2 - currentTimeMillis));
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the MIDlet is then destroyed just as after a normal
            // stop.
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
        // The first line is indented 38 px further. Lines are 22 px apart, starting at y 48.
        for (int line = 0; line < texts[page].length; line++) {
            if (line == 0) {
                this.graphics.drawString(texts[page][line], left + 38, top + (line * spacing), 20);
            } else {
                this.graphics.drawString(texts[page][line], left, top + (line * spacing), 20);
            }
        }
        if (remaining > 0) {
            String message = new StringBuffer().append("您还需发送").append(remaining).append("条信息").toString();
            // The remaining-messages line goes right under the last text line; 4|16 anchors it
            // LEFT|TOP.
            int messageY = top + (texts[page].length * spacing);
            drawTextAt(message, left, messageY, 4 | 16, 16711680, GameConstants.FONT);
        }
        // Pages 1 and 3 mark the third line, and pages 2 and 4 the fourth.
        if (page == 1 || page == 3) {
            drawSprites(images[44], animations[44][59], left - 20, top + (2 * spacing), 0, frames[44], 1, 0, 0);
        } else if (page == 2 || page == 4) {
            drawSprites(images[44], animations[44][59], left - 20, top + (3 * spacing), 0, frames[44], 1, 0, 0);
        }
        drawSprites(images[44], animations[44][48], 0, 304, 0, frames[44], 1, 0, 0);
        drawSprites(images[44], animations[44][49], 224, 304, 0, frames[44], 1, 0, 0);
        // The result overlay is drawn last, so it covers the page when result is 1 to 4.
        drawPurchaseResult(images, result, remaining, frames, animations, sequences, battleData);
    }

    public void drawPurchaseResult(Image[][] images, int result, int remaining, short[][][] frames, short[][][][] animations, short[][][][] sequences, BattleData battleData) {
        int spacing = 20;
        int boxX = 42;
        int boxY = 110;
        int boxWidth = 162;
        int boxHeight = 86;
        // Result 0 or any value above 4 draws nothing. Results 2 and 3 add the left soft-key
        // sprite, and 4 adds both, since it asks whether to keep sending.
        switch (result) {
            case 1:
                drawImageAt(this.graphics, 0, GameData.backgroundImages[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                // Anchor 17 is TOP|HCENTER, so the text centres on x 120, the middle of the 240-px
                // screen.
                drawTextAt("购买中...", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                return;
            case 2:
                drawImageAt(this.graphics, 0, GameData.backgroundImages[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买成功", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
                return;
            case 3:
                drawImageAt(this.graphics, 0, GameData.backgroundImages[0], 0, 0, 240, 320);
                this.graphics.setColor(11437648);
                this.graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                drawSprites(images[44], animations[44][65], boxX, boxY, 0, frames[44], 1, 0, 0);
                this.graphics.setColor(0);
                drawTextAt("购买失败", 120, boxY + 11 + 12, 17, 0, GameConstants.FONT);
                drawSprites(images[44], animations[44][48], 0, 300, 0, frames[44], 1, 0, 0);
                return;
            case 4:
                drawImageAt(this.graphics, 0, GameData.backgroundImages[0], 0, 0, 240, 320);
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
        // This uses the same box geometry and colours as the purchase result overlay.
        this.graphics.setClip(0, 0, 240, 320);
        drawImageAt(this.graphics, 0, GameData.backgroundImages[0], 0, 0, 240, 320);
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
