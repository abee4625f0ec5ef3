import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * The game's data: the settings and progress that are saved in a record store, the trophy
 * records, and the layout of the art in assets.png and fish.png.
 */
final class LevelData {
    private static final String STORE = "save";
    static boolean soundOn;
    static boolean moreGamesEnabled;
    // 0 the language (-1 until chosen), 1 the chosen text id 19 to 22, 2 the option of text 242
    // (1 on), 3 a game was started, 4 unused, 5 to 11 the trophy slots (1 won).
    private static int[] settings;
    static int[] stats;
    static long playStartTime;

    // Bits 8-15 the fish type, 16-23 the icon type, 24-31 and 32-39 the two name parts, 40-51 the
    // name.
    static final long[] trophies = { 80L << 40 | 70L << 32 | 60L << 24, 81L << 40 | 71L << 32 | 61L << 24 | 1 << 16 | 1 << 8,
            82L << 40 | 72L << 32 | 62L << 24 | 2 << 16 | 2 << 8, 83L << 40 | 70L << 32 | 63L << 24 | 1 << 16 | 2 << 8,
            84L << 40 | 71L << 32 | 64L << 24 | 2 << 16, 85L << 40 | 72L << 32 | 65L << 24 | 1 << 8,
            86L << 40 | 70L << 32 | 66L << 24 | 2 << 16 | 1 << 8 };

    // The button and frame pieces of assets.png, per style 0 to 8: the left cap at edgeSrc, the
    // right cap beside it, the middle tile (10 wide) at midSrc.
    static final int[] edgeWidth = { 6, 6, 6, 6, 5, 6, 6, 6, 5 };
    static final int[] edgeHeight = { 16, 14, 16, 16, 10, 16, 16, 16, 14 };
    static final int[] edgeSrcX = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    static final int[] edgeSrcY = { 0, 16, 32, 48, 64, 80, 96, 112, 128 };
    static final int[] midSrcX = { 20, 20, 20, 20, 20, 20, 20, 20, 20 };
    static final int[] midSrcY = edgeSrcY;
    static final int[] textX = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    static final int[] textY = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    static final int[] frameWidths = edgeWidth;
    static final int[] frameHeights = edgeHeight;
    // The background rows 0 to 5 of assets.png.
    static final int[] tileX = { 100, 100, 100, 100, 100, 100 };
    static final int[] tileY = { 0, 20, 40, 52, 72, 92 };
    static final int[] tileWidths = { 28, 28, 28, 28, 28, 28 };
    static final int[] tileHeights = { 20, 20, 12, 20, 20, 16 };
    // fish.png: per icon type two 13 wide frames, per fish type and size two 27 wide frames.
    static final int[] iconX = { 54, 54, 54 };
    static final int[] iconY = { 0, 18, 36 };
    static final int[] iconHeight = { 16, 14, 12 };
    static final int[] fishX = { 0, 0, 0 };
    static final int[][] fishY = { { 0, 20, 40 }, { 60, 80, 100 }, { 120, 140, 160 } };
    static final int[][] fishHeight = { { 10, 8, 6 }, { 14, 12, 10 }, { 18, 16, 14 } };
    static final int[] fishOffsetY = { 0, 1, 2 };

    static int getSetting(int i) {
        return settings[i];
    }

    static void setSetting(int value, int i) {
        settings[i] = value;
    }

    /**
     * Seconds played since the intro of the current game.
     */
    static long playTime() {
        return (System.currentTimeMillis() - playStartTime) / 1000;
    }

    /**
     * A new game: clears the progress, keeps the language and the options.
     */
    static void resetGame() {
        for (int i = 3; i < settings.length; i++)
            settings[i] = 0;
        stats = new int[13];
        playStartTime = 0;
    }

    /**
     * Frees what is held for a level; this version holds none.
     */
    static void cleanup() {
        System.gc();
    }

    /**
     * Reads the saved settings, stats and play time, or sets the first start's values.
     */
    static void load() {
        settings = new int[] { -1, 19, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        stats = new int[13];
        playStartTime = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < settings.length; i++)
                    settings[i] = in.readInt();
                for (int i = 0; i < stats.length; i++)
                    stats[i] = in.readInt();
                long seconds = in.readLong();
                if (seconds >= 0)
                    playStartTime = System.currentTimeMillis() - seconds * 1000;
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < settings.length; i++)
                out.writeInt(settings[i]);
            for (int i = 0; i < stats.length; i++)
                out.writeInt(stats[i]);
            out.writeLong(playStartTime == 0 ? -1 : playTime());
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
