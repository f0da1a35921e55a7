/*
 * Immutable pair whose final fields _1 and _2 are read directly.
 */
package shz.tuple;

public final class Tuple2<T1, T2> {
    public final T1 _1;
    public final T2 _2;

    public Tuple2(T1 _1, T2 _2) {
        this._1 = _1;
        this._2 = _2;
    }
}
