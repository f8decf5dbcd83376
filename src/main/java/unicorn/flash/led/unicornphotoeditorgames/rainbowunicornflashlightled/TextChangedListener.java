package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that keeps the view it watches and hands every change of its text to
 * onTextChanged together with that view.
 */
public abstract class TextChangedListener<T> implements TextWatcher {
    private final T target;

    public TextChangedListener(T target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.onTextChanged(target, s);
    }

    public abstract void onTextChanged(T target, Editable s);
}
