/*
 * Keeps three caches, fixed at construction, for subclasses; every other member is an abstract
 * read, write or field hook left to the subclass.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Stand-in for the abstract base of ParcelVersionedParcel: the library's VersionedParcel with only
 * the members that ParcelVersionedParcel implements (the library's own class declares more). It
 * keeps the read-method, write-method and class caches.
 */
public abstract class VersionedParcelBase {
    protected final ArrayMap<String, Method> readCache;
    protected final ArrayMap<String, Method> writeCache;
    protected final ArrayMap<String, Class> parcelizerCache;

    public VersionedParcelBase(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    protected abstract VersionedParcelBase createSubParcel();

    public abstract void closeField();

    public abstract void setOutputField(int field);

    public abstract void writeInt(int value);

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    protected abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void writeParcelable(Parcelable value);

    protected abstract void writeCharSequence(CharSequence value);

    public abstract void writeString(String value);

    public abstract void writeBoolean(boolean value);

    public abstract void writeByteArray(byte[] value);

    public abstract boolean readField(int field);
}
