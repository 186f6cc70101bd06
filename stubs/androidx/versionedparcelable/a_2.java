package androidx.versionedparcelable;

import android.os.Parcelable;

import java.lang.reflect.Method;

/**
 * Stand-in for the obfuscated abstract base of b_2 (no package serves this name): it keeps the
 * read-method, write-method and class caches, and declares what b_2 implements.
 */
public abstract class a_2 {
    protected final f.e.a_2<String, Method> a;
    protected final f.e.a_2<String, Method> b;
    protected final f.e.a_2<String, Class> c;

    public a_2(f.e.a_2<String, Method> a, f.e.a_2<String, Method> b, f.e.a_2<String, Class> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    protected abstract a_2 b();

    public abstract void a();

    public abstract void b(int field);

    public abstract void c(int value);

    public abstract boolean d();

    public abstract byte[] e();

    protected abstract CharSequence f();

    public abstract int g();

    public abstract <T extends Parcelable> T h();

    public abstract String i();

    public abstract void a(Parcelable value);

    protected abstract void a(CharSequence value);

    public abstract void a(String value);

    public abstract void a(boolean value);

    public abstract void a(byte[] value);

    public abstract boolean a(int field);
}
