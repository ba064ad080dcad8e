// Stand-in for the CMBC PassGuard secure keyboard SDK (not served by any registry): a plain EditText
// that encrypts nothing; the "cipher" it hands out is the text typed, and its keyboard is the system one.
package cn.cmbc.passguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cfca.mobile.sipcryptor.CodeException;

public class PassGuardEdit extends EditText {
    private boolean keyBoardShowing = false;
    private String matchRegex = ".*";
    private doAction hideAction;

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isKeyBoardShowing() {
        return keyBoardShowing;
    }

    public void setSymbolKeyboardDisplay(boolean display) {}
    public void setEncrypt(boolean encrypt) {}
    public void setButtonPress(boolean press) {}
    public void useNumberPad(boolean numberPad) {}
    public void setCipherKey(String key) {}
    public void setPublicKey(int type, String key, String signature) {}
    public void setInputRegex(String regex) {}
    public void initPassGuardKeyBoard() {}

    public void setMaxLength(int maxLength) {
        setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(maxLength) });
    }

    public void setMatchRegex(String regex) {
        this.matchRegex = regex;
    }

    public void StartPassGuardKeyBoard() {
        keyBoardShowing = true;
    }

    public void StopPassGuardKeyBoard() {
        if (keyBoardShowing && hideAction != null) {
            keyBoardShowing = false;
            hideAction.doActionFunction();
        }
        keyBoardShowing = false;
    }

    public void setKeyBoardHideAction(doAction action) {
        this.hideAction = action;
    }

    public int getKeyBoardHeight() {
        return getHeight();
    }

    public void clear() {
        setText("");
    }

    public int getOutput3() {
        return getText().length();
    }

    public String getOutput1() {
        return getText().toString();
    }

    public boolean checkMatch() {
        return getText().toString().matches(matchRegex);
    }

    public int[] getPassLevel() {
        String text = getText().toString();
        int kinds = (text.matches(".*[0-9].*") ? 1 : 0) + (text.matches(".*[a-zA-Z].*") ? 1 : 0);
        return new int[] { kinds };
    }

    public boolean inputEqualsWith(PassGuardEdit other) throws CodeException {
        return getText().toString().equals(other.getText().toString());
    }
}
