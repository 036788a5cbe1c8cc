package dalvizo;
import game.Character;
import game.GameConstants;
import game.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameConstants, Runnable {
   private Graphics graphics;

   public GameData gameData;

   public int backColor;
   {
      backColor = 13673568;
   }


   // Draws the room map: room boxes, the doors between them, the player marker and the team members' markers.
   public void drawUnits(Image[][] image, short[][][] palette, short[][][][] back, short[] rooms, short[][] doors, short[] roomTypes, byte[] roomSizes, int playerX, int playerY, int scrollX, int scrollY) {
      this.graphics.setFont(GameConstants.font);
      // The clip is reset to the full 240x320 screen so that a clip left by earlier drawing does
      // not cut the map.
      this.graphics.setClip(0, 0, 240, 320);
      this.tileImage(GameData.backgrounds[0], 0, 0, 240, 320);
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
         byte roomWidth = roomSizes[roomTypes[rooms[room]] * 2];
         byte roomHeight = roomSizes[roomTypes[rooms[room]] * 2 + 1];
         this.graphics.setColor(0);
         // Rooms are triples of (room id, cell x, cell y). The room id picks a type from
         // roomTypes, and that type picks a (width, height) pair in roomSizes. Screen y is
         // flipped, so cell y grows upward, and the top edge sits at y + height.
         this.graphics.fillRect(originX + (rooms[room + 1] - scrollX) * cellWidth - 2, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight - 2, roomWidth * cellWidth + 5, roomHeight * cellHeight + 5);
      }

      for(int room = 0; room < rooms.length; room += 3) {
         byte roomWidth = roomSizes[roomTypes[rooms[room]] * 2];
         byte roomHeight = roomSizes[roomTypes[rooms[room]] * 2 + 1];
         this.graphics.setColor(4144959);
         this.graphics.setColor(24758);
         // Only 10 entries exist, so gameData.level must stay within 0..9.
         int[] levelColors = new int[]{248, 40764, 40764, 9502843, 9502843, 43244, 43244, 14614564, 14614564, 14614564};
         int listedColor = 8487297;
         // The byte cast means room ids must fit in a byte to match levelRooms. Rooms listed for
         // the current level take listedColor, and all others take the level's colour.
         if(SpriteRenderer.indexOf((byte)rooms[room], GameData.levelRooms[this.gameData.level]) < 0) {
            this.graphics.setColor(levelColors[this.gameData.level]);
         } else {
            this.graphics.setColor(listedColor);
         }

         this.graphics.fillRect(originX + (rooms[room + 1] - scrollX) * cellWidth, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight, roomWidth * cellWidth, roomHeight * cellHeight);
         this.graphics.setColor(16777215);
         this.graphics.drawRect(originX + (rooms[room + 1] - scrollX) * cellWidth, 320 - originY - (rooms[room + 2] - scrollY + roomHeight) * cellHeight, roomWidth * cellWidth, roomHeight * cellHeight);
      }

      // doors: each entry is (x, y, side flags)
      for(int room = 0; room < rooms.length; room += 3) {
         // doors holds one row per room, in the same order as rooms. Each row is made of triples
         // (cell x, cell y within the room, side flags).
         for(int door = 0; door < doors[room / 3].length; door += 3) {
            short doorX = doors[room / 3][door + 0];
            short doorY = doors[room / 3][door + 1];
            // Flag 8 draws the right edge of the door cell, at x + 1.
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

            // Flag 4 draws the left edge, at x.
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

            // Flag 1 draws the upper edge, at y + 1 because y is flipped.
            if((doors[room / 3][door + 2] & 1) == 1) {
               int left = originX + (rooms[room + 1] + doorX - scrollX) * cellWidth + doorInset;
               int right = originX + (rooms[room + 1] + doorX + 1 - scrollX) * cellWidth - doorInset;
               int lineY = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight;
               int lineY2 = 320 - originY - (rooms[room + 2] + doorY + 1 - scrollY) * cellHeight;
               this.graphics.setColor(24710);
               this.graphics.drawLine(left, lineY, right, lineY2);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(left, lineY, left, lineY2);
               this.graphics.drawLine(right, lineY, right, lineY2);
            }

            // Flag 2 draws the lower edge, at y.
            if((doors[room / 3][door + 2] & 2) == 2) {
               int left = originX + (rooms[room + 1] + doorX - scrollX) * cellWidth + doorInset;
               int right = originX + (rooms[room + 1] + doorX + 1 - scrollX) * cellWidth - doorInset;
               int lineY = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight;
               int lineY2 = 320 - originY - (rooms[room + 2] + doorY - scrollY) * cellHeight;
               this.graphics.setColor(24710);
               this.graphics.drawLine(left, lineY, right, lineY2);
               this.graphics.setColor(16777215);
               this.graphics.drawLine(left, lineY, left, lineY2);
               this.graphics.drawLine(right, lineY, right, lineY2);
            }
         }
      }

      int markerIndex = 0;
      int markerCount = 0;
      // Player coordinates are in world pixels and are scaled to map cells. Multiplying before
      // dividing keeps the part-cell offset. For example, x = 40 with a tile width of 16 gives 40
      // * 14 / 16 = 35 px.
      int playerScreenX = originX + (playerX * cellWidth / this.gameData.tileWidth - scrollX * cellWidth);
      int playerScreenY = 320 - originY - (playerY * cellHeight / this.gameData.tileHeight - scrollY * cellHeight);
      this.drawSprites(image[44], back[44][93], playerScreenX, playerScreenY, 0, palette[44], 1, 0, 0);
      Object marker = null;
      int markerX = 0;
      int markerY = 0;

      for(int room = 0; room < rooms.length; room += 3) {
         // Team slots 0..5 are checked, and empty slots return null. A member is drawn in the room
         // whose id equals attributes[7].
         for(int slot = 0; slot < 6; ++slot) {
            GameData data = this.gameData;
            Character member = data.getMember(GameData.activeTeam, slot);
            if (member != null && member.attributes[7] == rooms[room]) {
               int memberX = originX + (member.posX * cellWidth / this.gameData.tileWidth + rooms[room + 1] * cellWidth - scrollX * cellWidth);
               // The vertical position ignores the member's own y. It is always about half a cell
               // above the room's base row.
               int memberY = 320 - originY - (this.gameData.tileHeight / 2 * cellHeight / this.gameData.tileHeight + rooms[room + 2] * cellHeight - scrollY * cellHeight);
               this.drawSprites(image[44], back[44][92], memberX, memberY, 0, palette[44], 1, 0, 0);
            }
         }
      }

   }

}
