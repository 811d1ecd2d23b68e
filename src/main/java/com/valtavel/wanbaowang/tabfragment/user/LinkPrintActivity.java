/*
 * Keeps one static text buffer that the static print methods append to line by line, and shows the
 * whole buffer when the activity is created. Column layout rests on two helpers: width counts a
 * char below 0x80 as one column and any other char as two, and pad adds spaces until that count
 * reaches a target. Lines printed after the screen has opened appear only the next time it is
 * created.
 */
package com.valtavel.wanbaowang.tabfragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;

/**
 * Stand-in for the receipt printer, a device that is not here: the print calls write the receipt
 * lines, 32 columns wide (a CJK character takes two), to a paper roll that this screen shows.
 */
public class LinkPrintActivity extends Activity {

    private static final int LINE_WIDTH = 32;
    /**
     * Static, so it outlives the activity and gathers lines from every caller until the process
     * ends.
     */
    private static final StringBuilder paper = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_print);
        ((TextView) findViewById(R.id.print_paper)).setText(paper);
    }

    /**
     * Synchronized on the class, so lines from different threads are not mixed inside the buffer.
     */
    private static synchronized void line(String text) {
        paper.append(text).append('\n');
    }

    private static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // e.g. "A1" takes 2 columns, while two CJK characters take 4.
            w += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return w;
    }

    private static String pad(String s, int columns) {
        StringBuilder sb = new StringBuilder(s);
        // Never shortens: a string already at or past the target width comes back unchanged.
        for (int w = width(s); w < columns; w++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    public static void printnewline() {
        line("");
    }

    public static void printonelinestandard(String text) {
        // String.valueOf turns null into the text "null" instead of throwing.
        line(String.valueOf(text));
    }

    /**
     * Large print on the device; on the roll it is a line of its own.
     */
    public static void printsinglelinkbigword(String text) {
        line(String.valueOf(text));
    }

    /**
     * Medium print on the device; on the roll it is a line of its own.
     */
    public static void printsinglelinkmiddleword(String text) {
        line(String.valueOf(text));
    }

    public static void printonelinehrline() {
        // A full line of 32 dashes, made by padding an empty string and swapping its spaces for
        // dashes.
        line(pad("", LINE_WIDTH).replace(' ', '-'));
    }

    /**
     * left at the start of the line, right at its end.
     */
    public static void printtwolantandard(String left, String right) {
        String l = String.valueOf(left);
        String r = String.valueOf(right);
        // e.g. left "Total" and right "12.50": the target is 32-5=27, so "Total" is padded to 27
        // columns and the line is exactly 32 wide.
        line(pad(l, LINE_WIDTH - width(r)) + r);
    }

    /**
     * Three columns of 16, 8 and 8.
     */
    public static void printthreelantandard(String first, String second, String third) {
        String a = String.valueOf(first);
        String b = String.valueOf(second);
        String c = String.valueOf(third);
        // The third value is right-aligned in its 8 columns by padding in front of it, e.g. "3.5"
        // gets 5 leading spaces; a value wider than its column pushes the later ones to the right.
        line(pad(a, 16) + pad(b, 8) + pad("", 8 - width(c)) + c);
    }
}
