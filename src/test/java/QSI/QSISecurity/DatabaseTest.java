/*
 * Tests the ClassKey helpers and QSISecureKeyStore against the database. Creating a class id twice
 * replaces its key id, deleting removes it, and quotes and SQL text in values are stored as given.
 * Key entries can be replaced and read back byte for byte.
 */
package QSI.QSISecurity;

import static org.junit.Assert.*;

import QSI.util.AppContext;
import org.junit.Test;

public class DatabaseTest
{
    @Test
    public void classKeyAddUpdateDelete()
    {
        String classId = "DatabaseTest" + System.nanoTime();
        QSIClassKey.create(classId, "key1");
        assertEquals("key1", QSIClassKey.getKeyId(classId));
        QSIClassKey.create(classId, "key2");
        assertEquals("key2", QSIClassKey.getKeyId(classId));
        QSIClassKey.delete(classId);
        assertFalse(QSIClassKey.classIdExists(classId));
        assertNull(QSIClassKey.getKeyId(classId));
    }

    @Test
    public void quotedValueIsStoredUnchanged()
    {
        // The apostrophe in the id and the quote, semicolon and comment marker in the value must
        // reach the database as data, not as SQL.
        String classId = "it's" + System.nanoTime();
        QSIClassKey.create(classId, "o'key; drop table ClassKey --");
        assertEquals("o'key; drop table ClassKey --", QSIClassKey.getKeyId(classId));
        QSIClassKey.delete(classId);
        assertFalse(QSIClassKey.classIdExists(classId));
    }

    @Test
    public void keyStoreSetsReplacesAndReadsBack()
    {
        AppContext.setContext("contextDir", "PaymentServer");
        QSISecureKeyStore store = new QSISecureKeyStore();
        String name = "DatabaseTest" + System.nanoTime();
        // The first array holds 0xff and a trailing 0, so negative and zero bytes must survive
        // storage; an unknown name must give null.
        byte[] first = { 1, 2, 3, (byte) 0xff, 0 };
        byte[] second = { 9, 8, 7 };
        store.setKeyEntry(name, first, "pw".toCharArray(), null);
        assertArrayEquals(first, store.getKey(name, "pw".getBytes()));
        store.setKeyEntry(name, second, "pw".toCharArray(), null);
        assertArrayEquals(second, store.getKey(name, "pw".getBytes()));
        assertNull(store.getKey(name + "-unknown", "pw".getBytes()));
    }
}
