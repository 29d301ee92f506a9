/*
 * Keeps an MM/YY card expiry field's month and year in step with its text. filter reshapes each
 * edit: it pads a leading zero, inserts the slash and rejects impossible months or overlong text.
 * beforeTextChanged clears the state, and afterTextChanged reparses the text. isValid checks the
 * date against the current month, and getValue formats it back as MM/YY.
 */
package unnamed;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Date;

public class ExpiryDateField implements CardInputField {
    /**
     * Month is 1-based. Year holds four digits once parsed, and both are 0 after a reset.
     */
    public int month;
    public int year;
    public boolean valid;

    public ExpiryDateField() {
    }

    /**
     * valid is computed before the year is adjusted, so a year of 0 marks the field invalid even
     * though it becomes 2000.
     */
    public ExpiryDateField(int month, int year) {
        this.month = month;
        this.year = year;
        valid = this.month > 0 && this.year > 0;
        //a two digit year is taken as 20xx
        if(this.year < 2000){
            this.year += 2000;
        }
    }


    /*
     * Check that the date is valid.
     */
    @Override
    public boolean isValid() {
        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. A year more
        // than 15 years ahead is rejected. For example, if it is now May 2025, month 5 of 2025
        // passes and month 4 of 2025 fails.
        if (month < 1 || 12 < month) {
            return false;
        }
        Date date = new Date();
        if (year > (date.getYear() + 1900 + 15)) return false;
        return year > date.getYear() + 1900 || year == date.getYear() + 1900 && month >= date.getMonth() + 1;
    }

    public void afterTextChanged(Editable editable) {
        // Completeness depends only on length: five characters fit "MM/YY". The month and year
        // change only if the text parses.
        valid = editable.length() >= 5;
        String str = editable.toString();
        if (str == null) {
            return;
        }
        Date date = ExpiryDates.parse(str);
        if (date == null) {
            return;
        }
        month = date.getMonth() + 1;
        // Converts a years-since-1900 value to a full year, so 125 becomes 2025.
        year = date.getYear();
        if (year < 1900) {
            year += 1900;
        }
    }

    @Override
    public boolean isComplete() {
        return valid;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Clears the previous date, so an edit whose text fails to parse leaves month and year at
        // 0.
        month = 0;
        year = 0;
        valid = false;
    }

    public CharSequence filter(
            CharSequence charSequence,
            int start, int end,
            Spanned spanned,
            int destStart,
            int destEnd) {
        SpannableStringBuilder insertText = new SpannableStringBuilder(charSequence);

        //If the destination is empty
        if (destStart == 0
                //and we have input
                && insertText.length() > 0
                //and the first input is a digit between 2-9
                && '1' < insertText.charAt(0)
                && insertText.charAt(0) <= '9') {
            insertText.insert(0, "0");
            end++;
        }

        /*
         * Insert a "/" as necessary.
         */
        int destLength = destEnd - destStart;
        // Adds the slash when the edit reaches position 2. For example, typing "2" after "1" gives
        // destStart 1 and end 1, so slashIndex 1 equals end and the text becomes "12/".
        if (destStart - destLength <= 2 && destStart + end - destLength >= 2) {
            int slashIndex = 2 - destStart;
            if (slashIndex == end || (0 <= slashIndex && slashIndex < end && insertText.charAt(slashIndex) != '/')) {
                insertText.insert(slashIndex, "/");
                end++;
            }
        }

        /*
         * Check invalid entries.
         */
        SpannableStringBuilder toBeValidatedSpannableString = new SpannableStringBuilder(spanned);
        toBeValidatedSpannableString.replace(destStart, destEnd, insertText, start, end);
        String toBeValidated = toBeValidatedSpannableString.toString();

        // Returning "" drops the whole edit. The first character must be 0 or 1, a month starting
        // with 1 cannot continue past 2, and "00" is refused.
        if (toBeValidated.length() >= 1 && (toBeValidated.charAt(0) < '0' || '1' < toBeValidated.charAt(0))) {
            return "";
        }
        if (toBeValidated.length() >= 2) {
            if (toBeValidated.charAt(0) != '0' && toBeValidated.charAt(1) > '2') {
                return "";
            }

            if (toBeValidated.charAt(0) == '0' && toBeValidated.charAt(1) == '0') {
                return "";
            }
        }
        // More than five characters cannot fit MM/YY, so the edit is dropped.
        if (toBeValidated.length() > 5) {
            return "";
        } else {
            return insertText;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public String getValue() {
        // Always two digits each, so month 3 of 2027 gives "03/27".
        return String.format("%02d/%02d", month, year % 100);
    }
}
