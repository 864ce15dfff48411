/*
 * Collects small static helpers that shorten repeated sequences: building strings with
 * StringBuilder, hash-combining steps, writes to composer slots, and releasing several resource
 * types. Each hash helper computes (hash of value + accumulator) * multiplier, the usual step for
 * folding fields into one hash code. Each composer helper makes two or three calls on the
 * composers it is given in a fixed order, and callers depend on that order.
 */
package com.brasatro.app.ui.ai;

import app.ui.convert.k_2;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import f2.d_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import q2.m0_2;

import s0.r;
import s0.s_2;

import u.r1_2;

public abstract class ComposeHelpers {
    /**
     * Appends str, then d, then str2 to sb; for example "w=", 2.5 and "mm" give w=2.5mm.
     */
    public static void appendDoubleSandwich(StringBuilder sb, String str, double d, String str2) {
        sb.append(str);
        sb.append(d);
        sb.append(str2);
    }

    /**
     * Appends the result of n1.s_2.i(j) through its toString, followed by str.
     */
    public static void appendTimeValue(long j, StringBuilder sb, String str) {
        sb.append((Object) n1.s_2.i(j));
        sb.append(str);
    }

    /**
     * Argument order differs from output order: the result is str, i, str2, i2, str3, so ("a",
     * "b", "c", 1, 2) yields a1b2c.
     */
    public static StringBuilder buildMixed(String str, String str2, String str3, int i, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).append(str3);
    }

    // Closes or releases the resource according to its type.
    public static void closeQuietly(AutoCloseable closeable) throws Exception {
        // A null argument fails every instanceof test and ends in the IllegalArgumentException at
        // the end.
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) closeable;
            if (executorService != ForkJoinPool.commonPool()) {
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException interruptedException) {
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
            return;
        }
        if (!(closeable instanceof MediaDrm)) {
            throw new IllegalArgumentException();
        }
        ((MediaDrm) closeable).release();
    }

    /**
     * Passes str to c2.a_2.c before returning a new j4.c_2, which is built without str.
     */
    public static j4.c_2 createFromName(String str) {
        c2.a_2.c(str);
        return new j4.c_2();
    }

    /**
     * Invokes callback with the composer and i boxed, and only afterwards calls p(z) on the same
     * composer.
     */
    public static void invokeAndSetFlag(int i, k_2 callback, r composer, boolean z) {
        callback.invoke(composer, Integer.valueOf(i));
        composer.p(z);
    }

    /**
     * Calls l on the object returned by target.d() before calling r(j) on target itself.
     */
    public static void resetAndRecord(a1.s_2 target, long j) {
        target.d().l();
        target.r(j);
    }

    /**
     * Stores i with k0 before calling b with action and i2, on the same composer.
     */
    public static void setKeyAndApply(int i, r composer, int i2, d_2 action) {
        composer.k0(i);
        composer.b(action, i2);
    }

    /**
     * The string comes first in the output: (5, "x") gives x5.
     */
    public static String concatIntString(int i, String str) {
        return new StringBuilder(str).append(i).toString();
    }

    public static String concatStringIntString(String prefix, int i, String suffix) {
        return new StringBuilder(prefix).append(i).append(suffix).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String concatTwo(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String appendFloatChar(StringBuilder sb, float f, char c) {
        sb.append(f);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder startBuilder(String prefix, int i, String suffix) {
        return new StringBuilder(prefix).append(i).append(suffix);
    }

    /**
     * Writes scope and value through s_2.C under two f2.f_2 entries, then returns i boxed for the
     * caller to reuse.
     */
    public static Integer bindIndexedState(r composer2, r1_2 scope, r composer3, a1.o_2 value, int i) {
        s_2.C(f2.f_2.f, scope, composer2);
        s_2.C(f2.f_2.e, value, composer3);
        return Integer.valueOf(i);
    }

    /**
     * Writes through composer2 first, then composer3, which are normally the same composer passed
     * twice.
     */
    public static void bindPair(int i, r composer2, d_2 action, r composer3, f2.c_2 value) {
        s_2.t(composer2, Integer.valueOf(i), action);
        s_2.y(composer3, value);
    }

    public static void bindPanelSlots(r composer, Integer next, r composer2, r composer3, g1.r modifier) {
        s_2.t(composer, next, f2.f_2.g);
        s_2.y(composer2, f2.f_2.h);
        s_2.C(f2.f_2.d, modifier, composer3);
    }

    /**
     * Subtracts f2 from f, scales by f3 and adds f4; for f=3, f2=1, f3=2 and f4=10 the result is
     * (3-1)*2+10 = 14.
     */
    public static float scaleFromRange(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    /**
     * One step of a hash fold: with hash h for d, accumulator 7 and multiplier 31 the result is (h
     * + 7) * 31; int overflow wraps silently.
     */
    public static int hashDouble(double d, int i, int i2) {
        return (Double.hashCode(d) + i) * i2;
    }

    public static int hashFloat(float f, int i, int i2) {
        return (Float.hashCode(f) + i) * i2;
    }

    public static int hashInt(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }

    /**
     * Parameter order differs from hashDouble: the accumulator and multiplier come first and the
     * long comes last.
     */
    public static int hashLong(int i, int i2, long l) {
        return (Long.hashCode(l) + i) * i2;
    }

    /**
     * A null str throws a NullPointerException before any arithmetic.
     */
    public static int hashString(int i, int i2, String str) {
        return (str.hashCode() + i) * i2;
    }

    public static int hashObject(int i, int i2, m0_2 value) {
        return (value.hashCode() + i) * i2;
    }

    public static int hashBoolean(int i, int i2, boolean z) {
        return (Boolean.hashCode(z) + i) * i2;
    }

    /**
     * holder.getClass() only raises a NullPointerException for a null holder; the returned value
     * is always the static f2.f_2.b, and d0 is called on the composer before returning.
     */
    public static f2.e_2 obtainCachedValue(f2.f_2 holder, r composer2) {
        holder.getClass();
        f2.e_2 cached = f2.f_2.b;
        composer2.d0();
        return cached;
    }
}
