/*
 * Keeps two setting bytes in memory. They are read from record 1 of the "settings" store on first
 * use, and the whole array is written back on every change.
 */
package game;

import javax.microedition.rms.RecordStore;

// 保存的设置值: 键 0 = 声音开关 (1 开), 键 1 = 背景音乐音量 0..4; 存在记录仓库 "settings" 的第1条记录
public class ValueLookup {
    private static final String STORE = "settings";
    private static byte[] values;

    /**
     * A key beyond the length of the loaded record throws ArrayIndexOutOfBoundsException.
     */
    public static int getValue(byte key) {
        return load()[key];
    }

    public static void setValue(byte key, int value) {
        // The byte cast keeps the low 8 bits, which holds the 0..4 volume and the 0/1 sound flag.
        load()[key] = (byte) value;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // A new store has no record yet, so the first save adds one; that record gets id 1,
            // the id every later read and write uses.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(values, 0, values.length);
            } else {
                rs.setRecord(1, values, 0, values.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] load() {
        if (values == null) {
            // These defaults, sound on and volume 2, apply when nothing is stored, and they stay
            // cached if opening the store fails.
            values = new byte[] {1, 2};
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                if (rs.getNumRecords() > 0) {
                    values = rs.getRecord(1);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }
}
