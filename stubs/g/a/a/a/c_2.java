package g.a.a.a;

/**
 * Stand-in for the obfuscated install-referrer state listener: a(responseCode) when set up,
 * e() when disconnected.
 */
public interface c_2 {
    void a(int responseCode);

    void e();
}
