/*
 * Writes values under field ids 1, 2, 3, 5 and 6 into one Parcel, rewinds it, and reads them back
 * through a second ParcelVersionedParcel. The reads skip id 2, so readField must find 3 past an
 * unread field; a lookup of never-written id 4 returns false without stopping the later lookup of
 * 5; and both a byte array and a null array come back as written.
 */
package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {
    @Test
    public void fieldsWrittenUnderKeysAreFoundAgainByKey() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelBase out = new ParcelVersionedParcel(parcel);
        out.setOutputField(1);
        out.writeInt(42);
        out.setOutputField(2);
        out.writeString("jataka");
        out.setOutputField(3);
        out.writeBoolean(true);
        out.setOutputField(5);
        out.writeByteArray(new byte[] {7, 8});
        out.setOutputField(6);
        out.writeByteArray(null);
        out.closeField();

        // Rewinds so the reader starts at the first field.
        parcel.setDataPosition(0);
        VersionedParcelBase in = new ParcelVersionedParcel(parcel);
        assertTrue(in.readField(1));
        assertEquals(42, in.readInt());
        assertTrue(in.readField(3));
        assertTrue(in.readBoolean());
        assertFalse(in.readField(4));
        assertTrue(in.readField(5));
        assertArrayEquals(new byte[] {7, 8}, in.readByteArray());
        assertTrue(in.readField(6));
        assertNull(in.readByteArray());
        parcel.recycle();
    }
}
