/*
 * Wraps a zero-argument a_2 delegate and picks, by the kind fixed at construction, how each call
 * uses it: forward it to PortfolioWorkComponentsKt.invokeAction, run it and report true, or read
 * its result as a number clamped to [0, 1].
 */
package com.brasatro.app.ui.portfolio;

import g5.a_2;

/**
 * Zero-argument action whose behaviour is selected by {@code kind}.
 */
public final class PortfolioActionAdapter implements a_2  {
    public final int kind;
    public final a_2 delegate;
    public PortfolioActionAdapter(a_2 delegate, int kind) { this.kind = kind; this.delegate = delegate; }
    @Override public Object invoke() {
        switch (this.kind) {
            case 0: return PortfolioWorkComponentsKt.invokeAction(delegate);
            case 1: {
                // Kinds 1 and 2 behave the same way: the delegate's own result is dropped and
                // Boolean.TRUE is returned.
                delegate.invoke();
                return Boolean.TRUE;
            }
            case 2: {
                delegate.invoke();
                return Boolean.TRUE;
            }
            default: {
                // Clamps the delegate's value to the range [0, 1].
                float value = ((Number) delegate.invoke()).floatValue();
                if (value < 0.0F) {
                    value = 0.0F;
                }
                // For example 1.3 gives 1.0 and -0.2 gives 0.0; NaN fails both comparisons and
                // comes back unchanged.
                return value > 1.0F ? 1.0F : value;
            }
        }
    }
}
