package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Reads and writes fields in a Parcel. Each field is a two-int header (size counted from the
 * header start, then the key) followed by the field's data.
 */
class ParcelVersionedParcel extends VersionedParcelBase
{
    private final Parcel e;
    private final int offset;
    private final int end;
    private final String prefix;

    private final SparseIntArray positionLookup;
    private int currentField;

    private int nextRead;
    private int fieldId;

    ParcelVersionedParcel(Parcel p) {
        // The top-level instance covers the parcel from its current position to the end of its
        // data, with new, empty method and class caches.
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    private ParcelVersionedParcel(Parcel p, int start, int end, String prefix, ArrayMap<String, Method> rc, ArrayMap<String, Method> wc, ArrayMap<String, Class> cc) {
        super(rc, wc, cc);
        positionLookup = new SparseIntArray();
        currentField = -1;
        nextRead = 0;
        fieldId = -1;
        e = p;
        offset = start;
        this.end = end;
        nextRead = offset;
        this.prefix = prefix;
    }

    @Override
    protected VersionedParcelBase createSubParcel() {
        int dataPosition = e.dataPosition();
        int i = nextRead;
        // The child shares the caches. Its region starts at the current position. It ends at the
        // next header already found, or at the parent's end if no header has been read yet (nextRead
        // still equals offset).
        return new ParcelVersionedParcel(e, dataPosition, i == offset ? end : i, prefix + "  ", readCache, writeCache, parcelizerCache);
    }

    @Override
    public void closeField() {
        // write the size of the currently open field into its header
        int key = currentField;
        if (key >= 0) {
            int headerPos = positionLookup.get(key);
            int dataPosition = e.dataPosition();
            e.setDataPosition(headerPos);
            // The size includes the 8 header bytes. For example, a header at 100 with data ending
            // at 120 stores 20.
            e.writeInt(dataPosition - headerPos);
            e.setDataPosition(dataPosition);
        }
    }

    @Override
    public void setOutputField(int p) {
        // close the previous field and write a header (size placeholder and key) for the new one
        closeField();
        currentField = p;
        // The header position is kept so closeField() can later go back and overwrite the size.
        positionLookup.put(p, e.dataPosition());
        // Size placeholder, replaced by closeField() when the next field starts or the field is
        // closed.
        writeInt(0);
        writeInt(p);
    }

    @Override
    public void writeInt(int value) {
        e.writeInt(value);
    }

    @Override
    public boolean readBoolean() {
        return e.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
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
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public int readInt() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return e.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return e.readString();
    }

    @Override
    public void writeParcelable(Parcelable val) {
        e.writeParcelable(val, 0);
    }

    @Override
    protected void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, e, 0);
    }

    @Override
    public void writeString(String p) {
        e.writeString(p);
    }

    @Override
    public void writeBoolean(boolean p) {
        // Stored as 1 or 0; readBoolean() reads any non-zero value as true.
        e.writeInt(p ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] b) {
        if (b != null) {
            e.writeInt(b.length);
            e.writeByteArray(b);
        } else {
            // -1 marks null, so readByteArray() can tell null apart from an empty array.
            e.writeInt(-1);
        }
    }

    /**
     * Walks forward through the field headers until the field with the given key is reached.
     * Returns false once the end of the data or a header whose key is greater (compared as
     * strings) is reached.
     */
    @Override
    public boolean readField(int key) {
        while (nextRead < end && fieldId != key) {
            int headerData = fieldId;
            if (headerData == key) {
                return true;
            } else if (String.valueOf(headerData).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            e.setDataPosition(nextRead);
            int size = e.readInt();
            fieldId = e.readInt();
            // The size covers the header plus the data, so nextRead lands on the next header.
            nextRead += size;
        }
        return fieldId == key;
    }
}
