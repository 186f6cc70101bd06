package g.a.a.a;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the obfuscated Play Store install-referrer client (no package serves this name):
 * it connects at once, reports 0 (OK) to the listener and gives d_2's referrer.
 */
public class a_2 {
    public static class b {
        public a_2 a() {
            return new a_2();
        }
    }

    public static b a(Context context) {
        return new b();
    }

    public void a(c_2 listener) {
        listener.a(0);
    }

    public d_2 b() throws RemoteException {
        return new d_2();
    }

    public void a() {
    }
}
