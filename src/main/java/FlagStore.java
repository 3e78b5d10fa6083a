/*
 * Keeps one boolean in a record store under a given name, stored as a single record with id 1. The
 * constructor opens the store, adds a record holding false when the store is empty, and closes it
 * again. saveFlag and loadFlag work on an already opened store, so callers wrap them in open() and
 * close(). Errors are caught and never thrown to the caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class FlagStore {

    private RecordStore flagRecord = null;
    private String storeName = "";
    /**
     * Last value read by loadFlag; it stays false until a read succeeds.
     */
    public boolean flag;

    public FlagStore(String recordStoreName) {
        this.storeName = recordStoreName;
        this.open();

        try {
            ByteArrayOutputStream baos = null;
            DataOutputStream dos = null;
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeBoolean(false);
            byte[] record = baos.toByteArray();

            // Only an empty store gets the default, so a flag saved earlier is kept across runs.
            if (flagRecord.getNumRecords() < 1) {
                flagRecord.addRecord(record, 0, baos.size());
            }
            baos.close();
            dos.close();
        } catch (Exception e) {
        }
        this.close();
    }

    public final void open() {
        try {
            this.flagRecord = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception e) {
            System.out.println("Error opening" + storeName + ":" + e.toString());

        }

    }

       public final void close() {
        try {
            this.flagRecord.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error closing" + e.toString());

        }
    }

       public final void saveFlag(boolean f) {
        try {
            ByteArrayOutputStream oStream = null;
            DataOutputStream outputDataStream = null;
            oStream = new ByteArrayOutputStream();
            outputDataStream = new DataOutputStream(oStream);

            outputDataStream.writeBoolean(f);
            byte[] data = oStream.toByteArray();
            // Overwrites record 1, which exists once the constructor has run.
            this.flagRecord.setRecord(1, data, 0, data.length);
            oStream.close();
            outputDataStream.close();
        } catch (Exception e) {
        }
    }

       public final boolean loadFlag() {
        try {
            // A boolean takes one byte, so five bytes hold the record; the buffer grows only if
            // the stored record is larger.
            byte[] data = new byte[5];

            if (this.flagRecord.getRecordSize(1) > data.length) {
                data = new byte[this.flagRecord.getRecordSize(1)];
            }
            this.flagRecord.getRecord(1, data, 0);
            ByteArrayInputStream iStream = new ByteArrayInputStream(data);
            DataInputStream inputDataStream = new DataInputStream(iStream);

            flag = inputDataStream.readBoolean();


        } catch (Exception e) {
            System.out.println("Error reading record " + e.toString());
        }
        // When the read fails, the value from the last successful read is returned unchanged.
        return flag;
    }

}
