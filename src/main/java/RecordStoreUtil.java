/*
 * Static helpers over one shared RecordStore handle: callers open a store, run isEmpty, saveInts
 * or loadInts, then close it, as MainCanvas does around each access. Int arrays are stored as one
 * record of four-byte big-endian values written with DataOutputStream and read back with
 * DataInputStream. Errors are printed and swallowed, so callers see failures only as unchanged
 * arrays or default results.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * <p/>
 * 该工具类封装了RS的基础操作方法,方便游戏开发使用.
 */
public final  class RecordStoreUtil {

    /**
     * Set by openStore and cleared by a successful closeStore; every other method uses it, so one
     * store is open at a time through this class.
     */
    public static RecordStore recordStore = null;

    /**
     * 打开RMS存储
     */
    public static final void openStore(String storeName, boolean createIfNecessary) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, createIfNecessary);
        } catch (Exception e) {
            System.out.println("open " + storeName + " record store error: " + e.getMessage());
        }
    }

    /**
     * RS中没有记录时反回true,否则反回false
     */
    public static final boolean isEmpty() {
        // Starts true, so a store that cannot be queried, such as a null handle after a failed
        // open, counts as empty.
        boolean result = true;
        try {
            if (recordStore.getNumRecords() < 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 关闭RMS存储
     */
    public static final void closeStore() {
        try {
            recordStore.closeRecordStore();
            // Cleared only when the close succeeds.
            recordStore = null;
        } catch (Exception e) {
            System.out.println("close record store error: " + e.getMessage());
        }
    }

    /**
     * 写RMS记录
     * @param recordID RMS中得记录ID
     * @param src      数据源
     */
    private static void writeRecord(int recordID, byte[] src) {
        try {
            // RMS record IDs start at 1; an ID above the current count is appended, so saving
            // record 1 into an empty store adds it, while an existing ID is overwritten in place.
            if (recordID > recordStore.getNumRecords()) {
                recordStore.addRecord(src, 0, src.length);
            } else {
                recordStore.setRecord(recordID, src, 0, src.length);
            }
        } catch (Exception e) {
            System.out.println("add " + recordID + " record error: " + e.getMessage());
        }
    }

    /**
     * 将一个整形数组写入到RMS中去
     */
    public static final void saveInts(int recordID, int[] values) {

        // Each int becomes four big-endian bytes, so two ints give an 8-byte record.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);

        for (int i = 0, j = values.length; i < j; i++) {
            try {
                out.writeInt(values[i]);
            } catch (Exception e) {
                // A failed write is logged and the loop moves on to the next value.
                System.out.println("write data[" + i + "] int error: " + e.getMessage());
            }

        }
        writeRecord(recordID, byteArrayOutputStream.toByteArray());
    }

    /**
     * 将RMS中存储的整形数据读入数组
     * @param recordID RMS中的记录ID
     */
    public static final void loadInts(int recordID, int[] intArray) {

        // Null when the record cannot be read, which leaves intArray unchanged.
        byte[] src = readRecord(recordID);

        if (src != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(src);
            DataInputStream in = new DataInputStream(byteArrayInputStream);
            for (int i = 0, j = intArray.length; i < j; i++) {
                try {
                    // A record shorter than the array makes readInt throw; the error is logged per
                    // index and those entries keep their earlier values, so a 4-byte record read
                    // into two ints fills only index 0.
                    intArray[i] = in.readInt();
                } catch (Exception e) {
                    System.out.println("read data[" + i + "] int error: " + e.getMessage());
                }
            }
        }
    }

    private static byte[] readRecord(int recordID) {
        byte[] result = null;
        try {
            result = recordStore.getRecord(recordID);
        } catch (Exception e) {
            System.out.println("get record byte[] error: " + e.getMessage());
        }
        return result;
    }

}
