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
        a_2 out = new b_2(parcel);
        out.b(1);
        out.c(42);
        out.b(2);
        out.a("jataka");
        out.b(3);
        out.a(true);
        out.b(5);
        out.a(new byte[] {7, 8});
        out.b(6);
        out.a((byte[]) null);
        out.a();

        parcel.setDataPosition(0);
        a_2 in = new b_2(parcel);
        assertTrue(in.a(1));
        assertEquals(42, in.g());
        assertTrue(in.a(3));
        assertTrue(in.d());
        assertFalse(in.a(4));
        assertTrue(in.a(5));
        assertArrayEquals(new byte[] {7, 8}, in.e());
        assertTrue(in.a(6));
        assertNull(in.e());
        parcel.recycle();
    }
}
