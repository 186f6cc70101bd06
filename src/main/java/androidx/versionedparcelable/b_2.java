package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

/**
 * Reads and writes fields in a Parcel. Each field is a two-int header (size counted from the
 * header start, then the key) followed by the field's data.
 */
class b_2 extends a_2
{
    private final Parcel e;
    private final int f;
    private final int g;
    private final String h;

    private final SparseIntArray d;
    private int i;

    private int j;
    private int k;

    b_2(Parcel p) {
        // The top-level instance covers the parcel from its current position to the end of its
        // data, with new, empty method and class caches.
        this(p, p.dataPosition(), p.dataSize(), "", new f.e.a_2<String, Method>(), new f.e.a_2<String, Method>(), new f.e.a_2<String, Class>());
    }

    private b_2(Parcel p, int start, int end, String prefix, f.e.a_2<String, Method> rc, f.e.a_2<String, Method> wc, f.e.a_2<String, Class> cc) {
        super(rc, wc, cc);
        d = new SparseIntArray();
        i = -1;
        j = 0;
        k = -1;
        e = p;
        f = start;
        g = end;
        j = f;
        h = prefix;
    }

    @Override
    protected a_2 b() {
        int dataPosition = e.dataPosition();
        int i = j;
        // The child shares the caches. Its region starts at the current position. It ends at the
        // next header already found, or at the parent's end if no header has been read yet (j
        // still equals f).
        return new b_2(e, dataPosition, i == f ? g : i, h + "  ", a, b, c);
    }

    @Override
    public void a() {
        // write the size of the currently open field into its header
        int key = i;
        if (key >= 0) {
            int headerPos = d.get(key);
            int dataPosition = e.dataPosition();
            e.setDataPosition(headerPos);
            // The size includes the 8 header bytes. For example, a header at 100 with data ending
            // at 120 stores 20.
            e.writeInt(dataPosition - headerPos);
            e.setDataPosition(dataPosition);
        }
    }

    @Override
    public void b(int p) {
        // close the previous field and write a header (size placeholder and key) for the new one
        a();
        i = p;
        // The header position is kept so a() can later go back and overwrite the size.
        d.put(p, e.dataPosition());
        // Size placeholder, replaced by a() when the next field starts or the field is closed.
        c(0);
        c(p);
    }

    @Override
    public void c(int value) {
        e.writeInt(value);
    }

    @Override
    public boolean d() {
        return e.readInt() != 0;
    }

    @Override
    public byte[] e() {
        int len;
        len = e.readInt();
        // A length of -1 means null, and 0 gives an empty array.
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        e.readByteArray(bytes);
        return bytes;
    }

    @Override
    protected CharSequence f() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public int g() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T h() {
        return e.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String i() {
        return e.readString();
    }

    @Override
    public void a(Parcelable val) {
        e.writeParcelable(val, 0);
    }

    @Override
    protected void a(CharSequence val) {
        TextUtils.writeToParcel(val, e, 0);
    }

    @Override
    public void a(String p) {
        e.writeString(p);
    }

    @Override
    public void a(boolean p) {
        // Stored as 1 or 0; d() reads any non-zero value as true.
        e.writeInt(p ? 1 : 0);
    }

    @Override
    public void a(byte[] b) {
        if (b != null) {
            e.writeInt(b.length);
            e.writeByteArray(b);
        } else {
            // -1 marks null, so e() can tell null apart from an empty array.
            e.writeInt(-1);
        }
    }

    /**
     * Walks forward through the field headers until the field with the given key is reached.
     * Returns false once the end of the data or a header whose key is greater (compared as
     * strings) is reached.
     */
    @Override
    public boolean a(int key) {
        while (j < g && k != key) {
            int headerData = k;
            if (headerData == key) {
                return true;
            } else if (String.valueOf(headerData).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            // The size covers the header plus the data, so j lands on the next header.
            j += size;
        }
        return k == key;
    }
}
