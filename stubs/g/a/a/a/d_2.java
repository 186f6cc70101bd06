package g.a.a.a;

/**
 * Stand-in for the obfuscated install-referrer details: a() gives the referrer, empty unless
 * a test sets one.
 */
public class d_2 {
    public static String referrer = "";

    public String a() {
        return referrer;
    }
}
