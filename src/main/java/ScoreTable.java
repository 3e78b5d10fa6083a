/*
 * Keeps a table of five high scores in a record store, with scores[i] and tags[i] as parallel
 * arrays ordered from highest score down. Each entry is a record holding two ints, score then tag,
 * at ids 1 to 5. The public methods that touch storage open the store, reload the arrays, act, and
 * close it again; load and save expect the store already open. The constructor seeds a new store
 * with defaults so later calls always find five records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreTable {

    private RecordStore scoreRecord = null;
    private String storeName = "";
    public int[] tags = new int[5];
    public int[] scores = new int[5];
    /**
     * Display strings filled only by refreshLabels.
     */
    public String[] labels = new String[5];

    public ScoreTable(String recordStoreName) {
        this.storeName = recordStoreName;
        this.open();
        // On an empty store load fills the defaults, and save then writes them as five new
        // records.
        load();
        save();
        this.close();


    }

    /**
     * Default table runs from 100 down to 20 in steps of 20, each with tag 100.
     */
    public final void resetDefaults() {
        tags[0] = 100;
        tags[1] = 100;
        tags[2] = 100;
        tags[3] = 100;
        tags[4] = 100;
        scores[0] = 100;
        scores[1] = 80;
        scores[2] = 60;
        scores[3] = 40;
        scores[4] = 20;
    }

    public final void open() {
        try {
            this.scoreRecord = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception e) {
            System.out.println("Error opening" + storeName + ":" + e.toString());

        }

    }

    public final void close() {
        try {
            this.scoreRecord.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error closing" + e.toString());

        }
    }

    public final boolean save() {
        try {
            ByteArrayOutputStream oStream = null;
            DataOutputStream outputDataStream = null;
            // Any count other than five appends five records; otherwise records 1 to 5 are
            // overwritten in place.
            if (this.scoreRecord.getNumRecords() != 5) {
                for (int i = 0; i < 5; i++) {
                    oStream = new ByteArrayOutputStream();
                    outputDataStream = new DataOutputStream(oStream);
                    outputDataStream.writeInt(scores[i]);
                    outputDataStream.writeInt(tags[i]);

                    byte[] data = oStream.toByteArray();
                    this.scoreRecord.addRecord(data, 0, oStream.size());
                    oStream.close();
                    outputDataStream.close();
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    try {
                        oStream = new ByteArrayOutputStream();
                        outputDataStream = new DataOutputStream(oStream);

                        outputDataStream.writeInt(scores[i]);
                        outputDataStream.writeInt(tags[i]);

                        byte[] data = oStream.toByteArray();
                        this.scoreRecord.setRecord(i + 1, data, 0, data.length);
                        oStream.close();
                        outputDataStream.close();
                    } catch (Exception e) {
                        // A failed record is reported and the loop goes on with the remaining
                        // entries.
                        System.out.println("Error adding record full" + i + e.toString());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final int lowestScore() {
        this.open();
        load();
        this.close();
        // The last slot holds the smallest score because the table stays sorted in descending
        // order.
        return scores[4];
    }

    public final void refreshLabels() {
        this.open();
        load();
        this.close();
        for (int i = 0; i < 5; i++) {
            // Each label is the score, three spaces, then the tag, such as "80   100".
            labels[i] = scores[i] + "   " + tags[i];
        }

    }

    public final void load() {
        try {
            if (this.scoreRecord.getNumRecords() <= 0) {
                resetDefaults();
            }
            else {
                byte[] data = new byte[5];
                // Record ids start at 1, so slot i is read from record i + 1.
                for (int i = 0; i < this.scoreRecord.getNumRecords(); i++) {
                    if (this.scoreRecord.getRecordSize(i + 1) > data.length) {
                        data = new byte[this.scoreRecord.getRecordSize(i + 1)];
                    }
                    this.scoreRecord.getRecord(i + 1, data, 0);
                    ByteArrayInputStream iStream = new ByteArrayInputStream(data);
                    DataInputStream inputDataStream = new DataInputStream(iStream);
                    scores[i] = inputDataStream.readInt();
                    tags[i] = inputDataStream.readInt();
                }
            }
        } catch (Exception e) {
            System.out.println("Error reading record " + e.toString());
        }
    }

    public final int addScore(int tag, int score) {
        this.open();
        boolean added = false;
        this.load();

        int i;
        // The first slot whose score is strictly lower takes the new score, so a tie stays below
        // the older entry.
        for (i = 0; (i < 5) & added == false; i++) {
            if ((scores[i] < score) & i <= 4) {
                // Entries from slot i to 3 move down by one and the entry in slot 4 is dropped;
                // adding 70 to 100,80,60,40,20 gives 100,80,70,60,40.
                for (int j = 3; j >= i; j--) {
                    tags[j + 1] = tags[j];
                    scores[j + 1] = scores[j];
                }
                scores[i] = score;
                tags[i] = tag;
                added = true;
            }
        }
        // The loop advanced i once past the inserted slot, so i - 1 is that slot; adding 70 above
        // returns 2.
        boolean saved = this.save();
        this.close();
        // Position of the inserted score, 4 when it did not make the table, or -1 when the table
        // could not be saved
        return saved ? i - 1 : -1;
    }
}
