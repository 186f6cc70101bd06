/*
 * A final class whose constructor takes three ints and stores none of them.
 */
package app;

public final class IntTriple {
    public IntTriple(int d, int m, int t){
    }
}
