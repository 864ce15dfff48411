/*
 * Holds one static value, built once when the class is initialized.
 */
package c4;

import b1.b_2;

import s0.b0_2;

public abstract class a_2 {

    public static final b0_2 a;

    static {
        a = new b0_2(new b_2(5));
    }
}
