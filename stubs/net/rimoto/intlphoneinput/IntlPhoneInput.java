// Stand-in for net.rimoto.intlphoneinput.IntlPhoneInput (IntlPhoneInput library, not served by any reachable registry):
// a small working phone field with the members this app calls. It holds one EditText (child 0), which shows the layout's
// android:hint; the number typed there is parsed with libphonenumber, with Colombia ("CO") as the region for numbers typed without a "+country" prefix.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class IntlPhoneInput extends LinearLayout {

    private static final String DEFAULT_REGION = "CO";

    private final EditText editText;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(attributes.getText(0));
        attributes.recycle();
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Whether the typed text is a valid phone number. */
    public boolean isValid() {
        return parse() != null;
    }

    /** The number in E.164 form (e.g. "+573001234567"), or null when it is not valid. */
    public String getText() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private Phonenumber.PhoneNumber parse() {
        String raw = editText.getText().toString().trim();
        if (raw.isEmpty()) {
            return null;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = util.parse(raw, DEFAULT_REGION);
            return util.isValidNumber(number) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }
}
