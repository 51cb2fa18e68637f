// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox;

/**
 * Only named as a parameter type by the generated cursors. The in-memory store keeps no
 * transaction objects (BoxStore.runInTx does the rollback), so cursors receive null.
 */
public class Transaction {
    private Transaction() {
    }
}
