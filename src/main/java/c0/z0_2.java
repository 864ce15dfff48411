/*
 * Translates an Android KeyEvent into a y0_2 editing command, or null when no mapping applies.
 * Variant 0 is a self-contained table that checks Ctrl+Shift, then Ctrl, then Shift, then
 * unmodified keys. It returns from the first branch whose modifiers match, even when no key in
 * that branch matches. Any other variant first tries Alt-based line and document moves, then Ctrl,
 * Shift and Alt combinations for words, paragraphs and deletion. Only if all of these fail does it
 * hand the event to the z0_2 held in b1_2.a.e.
 */
package c0;

import android.view.KeyEvent;

public final class z0_2 {
    // Selects which key mapping a() applies; other values fall back to a nested mapping.
    public final int a;

    public z0_2(int variant) {
        this.a = variant;
    }

    /**
     * These three locals are hoisted because both variants return them from more than one branch.
     */
    public final y0_2 a(KeyEvent keyEvent) {
        y0_2 selectLineEnd = y0_2.SELECT_LINE_END;
        y0_2 selectLineStart = y0_2.SELECT_LINE_START;
        y0_2 deletePrevChar = y0_2.DELETE_PREV_CHAR;
        switch (this.a) {
            case 0:
                int initValue = a1_2.e;
                // Because Ctrl+Shift is tested first and returns null for any key but o,
                // Ctrl+Shift+o yields REDO while Ctrl+o alone reaches UNDO below. Alt is never
                // examined in this variant, so Alt with a key is mapped as the key alone.
                if (keyEvent.isCtrlPressed() && keyEvent.isShiftPressed()) {
                    if (!y1.a_2.a(y1.c_2.a(keyEvent.getKeyCode()), y1.a_2.o)) {
                        return null;
                    }
                    return y0_2.REDO;
                }
                if (keyEvent.isCtrlPressed()) {
                    // Unlike the other branches, the key here comes from y1.c_2.b applied to the
                    // whole event rather than from y1.c_2.a on the key code.
                    long b = y1.c_2.b(keyEvent);
                    y0_2 copy = y0_2.COPY;
                    // Key x maps to COPY with Ctrl but to PASTE with Shift below, so the same
                    // constant yields different commands depending on the modifier.
                    if (y1.a_2.a(b, y1.a_2.j) || y1.a_2.a(b, y1.a_2.x)) {
                        return copy;
                    }
                    if (y1.a_2.a(b, y1.a_2.l)) {
                        return y0_2.PASTE;
                    }
                    if (y1.a_2.a(b, y1.a_2.m)) {
                        return y0_2.CUT;
                    }
                    if (y1.a_2.a(b, y1.a_2.i)) {
                        return y0_2.SELECT_ALL;
                    }
                    if (y1.a_2.a(b, y1.a_2.n)) {
                        return y0_2.REDO;
                    }
                    if (!y1.a_2.a(b, y1.a_2.o)) {
                        return null;
                    }
                    return y0_2.UNDO;
                }
                if (keyEvent.isCtrlPressed()) {
                    return null;
                }
                // Shift alone maps the movement keys to their SELECT_ counterparts. Shift with an
                // unlisted key, such as h (CENTER when unmodified), returns null rather than
                // falling through to the plain table.
                if (keyEvent.isShiftPressed()) {
                    int keyCode = keyEvent.getKeyCode();
                    long key = y1.c_2.a(keyCode);
                    if (y1.a_2.a(key, y1.a_2.f)) {
                        return y0_2.SELECT_LEFT_CHAR;
                    }
                    if (y1.a_2.a(key, y1.a_2.g)) {
                        return y0_2.SELECT_RIGHT_CHAR;
                    }
                    if (y1.a_2.a(key, y1.a_2.d)) {
                        return y0_2.SELECT_UP;
                    }
                    if (y1.a_2.a(key, y1.a_2.e)) {
                        return y0_2.SELECT_DOWN;
                    }
                    if (y1.a_2.a(key, y1.a_2.C)) {
                        return y0_2.SELECT_PAGE_UP;
                    }
                    if (y1.a_2.a(key, y1.a_2.D)) {
                        return y0_2.SELECT_PAGE_DOWN;
                    }
                    if (y1.a_2.a(key, y1.a_2.v)) {
                        return selectLineStart;
                    }
                    if (y1.a_2.a(key, y1.a_2.w)) {
                        return selectLineEnd;
                    }
                    long pasteKey = y1.a_2.x;
                    if (!y1.a_2.a(key, pasteKey)) {
                        return null;
                    }
                    return y0_2.PASTE;
                }
                // Reached only when neither Ctrl nor Shift is held; r and E both map to NEW_LINE.
                int keyCode2 = keyEvent.getKeyCode();
                long key = y1.c_2.a(keyCode2);
                if (y1.a_2.a(key, y1.a_2.f)) {
                    return y0_2.LEFT_CHAR;
                }
                if (y1.a_2.a(key, y1.a_2.g)) {
                    return y0_2.RIGHT_CHAR;
                }
                if (y1.a_2.a(key, y1.a_2.d)) {
                    return y0_2.UP;
                }
                if (y1.a_2.a(key, y1.a_2.e)) {
                    return y0_2.DOWN;
                }
                if (y1.a_2.a(key, y1.a_2.h)) {
                    return y0_2.CENTER;
                }
                if (y1.a_2.a(key, y1.a_2.C)) {
                    return y0_2.PAGE_UP;
                }
                if (y1.a_2.a(key, y1.a_2.D)) {
                    return y0_2.PAGE_DOWN;
                }
                if (y1.a_2.a(key, y1.a_2.v)) {
                    return y0_2.LINE_START;
                }
                if (y1.a_2.a(key, y1.a_2.w)) {
                    return y0_2.LINE_END;
                }
                if (y1.a_2.a(key, y1.a_2.r) || y1.a_2.a(key, y1.a_2.E)) {
                    return y0_2.NEW_LINE;
                }
                if (y1.a_2.a(key, y1.a_2.s)) {
                    return deletePrevChar;
                }
                if (y1.a_2.a(key, y1.a_2.t)) {
                    return y0_2.DELETE_NEXT_CHAR;
                }
                long altPasteKey = y1.a_2.A;
                if (y1.a_2.a(key, altPasteKey)) {
                    return y0_2.PASTE;
                }
                long cutKey = y1.a_2.y;
                if (y1.a_2.a(key, cutKey)) {
                    return y0_2.CUT;
                }
                long copyKey = y1.a_2.z;
                if (y1.a_2.a(key, copyKey)) {
                    return y0_2.COPY;
                }
                long tabKey = y1.a_2.p;
                if (!y1.a_2.a(key, tabKey)) {
                    return null;
                }
                return y0_2.TAB;
            default:
                // command stays null through each stage that finds no match, and each later stage
                // runs only while it is still null.
                y0_2 command = null;
                // Shift+Alt is tested before Alt alone, so Shift+Alt+d gives SELECT_HOME rather
                // than HOME. Holding Ctrl at the same time does not prevent this match.
                if (keyEvent.isShiftPressed() && keyEvent.isAltPressed()) {
                    int keyCode3 = keyEvent.getKeyCode();
                    long altShiftKey = y1.c_2.a(keyCode3);
                    if (y1.a_2.a(altShiftKey, y1.a_2.f)) {
                        command = y0_2.SELECT_LINE_LEFT;
                    } else if (y1.a_2.a(altShiftKey, y1.a_2.g)) {
                        command = y0_2.SELECT_LINE_RIGHT;
                    } else if (y1.a_2.a(altShiftKey, y1.a_2.d)) {
                        command = y0_2.SELECT_HOME;
                    } else if (y1.a_2.a(altShiftKey, y1.a_2.e)) {
                        command = y0_2.SELECT_END;
                    }
                } else if (keyEvent.isAltPressed()) {
                    int keyCode4 = keyEvent.getKeyCode();
                    long altKey = y1.c_2.a(keyCode4);
                    if (y1.a_2.a(altKey, y1.a_2.f)) {
                        command = y0_2.LINE_LEFT;
                    } else if (y1.a_2.a(altKey, y1.a_2.g)) {
                        command = y0_2.LINE_RIGHT;
                    } else if (y1.a_2.a(altKey, y1.a_2.d)) {
                        command = y0_2.HOME;
                    } else if (y1.a_2.a(altKey, y1.a_2.e)) {
                        command = y0_2.END;
                    }
                }
                // Ctrl+Shift is matched before Ctrl alone, and the Alt branch runs only when
                // neither Ctrl nor Shift is held. Alt+s and Alt+t therefore reach it after the Alt
                // stage above found nothing for them.
                if (command == null) {
                    a2.b0_2 fallbackHolder = b1_2.a;
                    // getClass throws NullPointerException if b1_2.a is null, and it runs before
                    // any key is inspected.
                    fallbackHolder.getClass();
                    if (keyEvent.isShiftPressed() && keyEvent.isCtrlPressed()) {
                        int keyCode5 = keyEvent.getKeyCode();
                        long ctrlShiftKey = y1.c_2.a(keyCode5);
                        if (y1.a_2.a(ctrlShiftKey, y1.a_2.f)) {
                            command = y0_2.SELECT_LEFT_WORD;
                        } else if (y1.a_2.a(ctrlShiftKey, y1.a_2.g)) {
                            command = y0_2.SELECT_RIGHT_WORD;
                        } else if (y1.a_2.a(ctrlShiftKey, y1.a_2.d)) {
                            command = y0_2.SELECT_PREV_PARAGRAPH;
                        } else if (y1.a_2.a(ctrlShiftKey, y1.a_2.e)) {
                            command = y0_2.SELECT_NEXT_PARAGRAPH;
                        }
                    } else if (keyEvent.isCtrlPressed()) {
                        int keyCode6 = keyEvent.getKeyCode();
                        long ctrlKey = y1.c_2.a(keyCode6);
                        if (y1.a_2.a(ctrlKey, y1.a_2.f)) {
                            command = y0_2.LEFT_WORD;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.g)) {
                            command = y0_2.RIGHT_WORD;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.d)) {
                            command = y0_2.PREV_PARAGRAPH;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.e)) {
                            command = y0_2.NEXT_PARAGRAPH;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.k)) {
                            // With Ctrl, k maps to DELETE_PREV_CHAR while s maps to
                            // DELETE_PREV_WORD; in variant 0, unmodified s is DELETE_PREV_CHAR.
                            command = deletePrevChar;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.t)) {
                            command = y0_2.DELETE_NEXT_WORD;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.s)) {
                            command = y0_2.DELETE_PREV_WORD;
                        } else if (y1.a_2.a(ctrlKey, y1.a_2.B)) {
                            command = y0_2.DESELECT;
                        }
                    } else if (keyEvent.isShiftPressed()) {
                        int keyCode7 = keyEvent.getKeyCode();
                        long shiftKey = y1.c_2.a(keyCode7);
                        if (y1.a_2.a(shiftKey, y1.a_2.v)) {
                            command = selectLineStart;
                        } else if (y1.a_2.a(shiftKey, y1.a_2.w)) {
                            command = selectLineEnd;
                        }
                    } else if (keyEvent.isAltPressed()) {
                        int keyCode8 = keyEvent.getKeyCode();
                        long altDeleteKey = y1.c_2.a(keyCode8);
                        if (y1.a_2.a(altDeleteKey, y1.a_2.s)) {
                            command = y0_2.DELETE_FROM_LINE_START;
                        } else if (y1.a_2.a(altDeleteKey, y1.a_2.t)) {
                            command = y0_2.DELETE_TO_LINE_END;
                        }
                    }
                    // Only when every stage fails is the event passed to the mapper in the
                    // holder's e field, and that mapper's own variant decides the answer. For
                    // Ctrl+Shift with a key outside f, g, d and e, the result therefore comes
                    // entirely from that mapper.
                    return command == null ? ((z0_2) fallbackHolder.e).a(keyEvent) : command;
                }
                return command;
        }
    }
}
