package com.zalnotra.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field for room numbers. While the user types, the characters are regrouped into blocks of
 * {@link #GROUP_SIZE} separated by single spaces ("12345678" shows as "1234 5678"), and the cursor
 * stays behind the same character it was behind before. Readers of the text remove the spaces.
 */
public class SpaceEditText extends EditText {

    /** Characters per block. */
    private static final int GROUP_SIZE = 4;

    public SpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                String grouped = group(current);
                // Replacing the text calls this method again; the second pass finds the text already
                // grouped and stops here.
                if (grouped.equals(current)) {
                    return;
                }
                int charsBeforeCursor = countNonSpace(current, getSelectionEnd());
                s.replace(0, s.length(), grouped);
                setSelection(positionAfter(grouped, charsBeforeCursor));
            }
        });
    }

    /** Removes all spaces from text and puts one space after every full block except the last. */
    private static String group(String text) {
        String plain = text.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                sb.append(' ');
            }
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }

    /** Number of characters other than spaces in the first end characters of text. */
    private static int countNonSpace(String text, int end) {
        int count = 0;
        for (int i = 0; i < end && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                count++;
            }
        }
        return count;
    }

    /** Index just behind the count-th non-space character of text (0 when count is 0). */
    private static int positionAfter(String text, int count) {
        if (count == 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                seen++;
                if (seen == count) {
                    return i + 1;
                }
            }
        }
        return text.length();
    }
}
